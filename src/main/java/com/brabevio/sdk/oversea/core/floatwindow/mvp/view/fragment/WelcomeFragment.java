/*
 * Entry screen of the float menu: four clickable views, each of which opens another screen through
 * showFragment. Three screens are created with no arguments. The fan entry builds a PayFragment
 * bundle with TYPE_FANS and the URL held in GlobalConfig.fanUrl.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * The first screen of the float menu: entries to the account screens and the fan page.
 */
public class WelcomeFragment extends BaseFlowFragment implements View.OnClickListener {

    private View userInfoEntry, passwordEntry, bindEmailEntry, fansEntry;

    public static WelcomeFragment newInstance(Bundle args) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_welcome", getActivity()), container, false);
        userInfoEntry = findView(root, "tr_welcome_user_info");
        passwordEntry = findView(root, "tr_welcome_password");
        bindEmailEntry = findView(root, "tr_welcome_bind_email");
        fansEntry = findView(root, "tr_welcome_fans");
        // All four entries share this fragment as listener; onClick tells them apart.
        userInfoEntry.setOnClickListener(this);
        passwordEntry.setOnClickListener(this);
        bindEmailEntry.setOnClickListener(this);
        fansEntry.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the stored fields, so only the four views
        // bound in onCreateView lead anywhere; any other view does nothing.
        if (v == userInfoEntry) {
            showFragment(UserInfoFragment.newInstance(null));
        } else if (v == passwordEntry) {
            showFragment(PasswordFragment.newInstance(null));
        } else if (v == bindEmailEntry) {
            showFragment(BindTypeFragment.newInstance(null));
        } else if (v == fansEntry) {
            // PayFragment loads whatever KEY_URL holds, and GlobalConfig.fanUrl is read at click
            // time, not when the screen is built.
            Bundle bundle = new Bundle();
            bundle.putInt(PayFragment.KEY_TYPE, PayFragment.TYPE_FANS);
            bundle.putString(PayFragment.KEY_URL, GlobalConfig.fanUrl);
            showFragment(PayFragment.newInstance(bundle));
        }
    }
}
