/*
 * Shows the cached login's account and uid in two text views, read once when the view is created.
 * Nothing updates them later, so a login that changes while the screen is open shows only after
 * the view is rebuilt. With no cached login both views keep their layout text.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.LoginCache;

/**
 * The logged-in account and its uid, as the login cache keeps them.
 */
public class UserInfoFragment extends BaseFlowFragment {

    public static UserInfoFragment newInstance(Bundle args) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No arguments are read, so newInstance(null) is enough.
        View root = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_user_info", getActivity()), container, false);
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        // A channel login (Google, Facebook, ...) leaves no account in the cache
        if (loginDate != null) {
            ((TextView) findView(root, "tr_user_account")).setText(loginDate.getAccount());
            ((TextView) findView(root, "tr_user_uid")).setText(loginDate.getUid());
        }
        return root;
    }
}
