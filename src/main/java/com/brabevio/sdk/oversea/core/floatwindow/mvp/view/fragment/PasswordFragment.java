/*
 * Form that binds the logged-in account to a new account name and password. It reads the name and
 * two password fields and sends them to AccountManager2.changePassword when confirm is clicked.
 * Only the cached login and a non-empty name are checked here. A progress indicator covers the
 * request and is hidden on either result.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brabevio.sdk.oversea.core.base.BaseFlowActivity;
import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

/**
 * Binds the logged-in account (a guest account) to a new account name and password; the platform
 * checks the two passwords.
 */
public class PasswordFragment extends BaseFlowFragment implements View.OnClickListener {

    private EditText accountInput, pwdInput, confirmPwdInput;

    public static PasswordFragment newInstance(Bundle args) {
        PasswordFragment fragment = new PasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_password", getActivity()), container, false);
        accountInput = (EditText) findView(root, "tr_input_account_et");
        pwdInput = (EditText) findView(root, "tr_input_pwd_et");
        confirmPwdInput = (EditText) findView(root, "tr_input_confirm_pwd_et");
        findView(root, "tr_confirm_btn").setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a name of only spaces counts as empty below.
        String newAccount = accountInput.getText().toString().trim();
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        // The current account comes from the cached login; with none the user is asked to log in
        // first and nothing is sent.
        if (loginDate == null) {
            ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_login_first", getActivity()));
            return;
        }
        if (TextUtils.isEmpty(newAccount)) {
            ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_account_empty", getActivity()));
            return;
        }
        final BaseFlowActivity activity = getFlowActivity();
        activity.showProgress();
        // The trimmed new name is passed twice, as the second and the last argument. The passwords
        // are sent exactly as typed, untrimmed.
        AccountManager2.getInstance().changePassword(loginDate.getAccount(), newAccount, pwdInput.getText().toString(),
                confirmPwdInput.getText().toString(), newAccount, new AccountManager2.AccountCallback() {
                    @Override
                    public void onSuccess(String respondTransData) {
                        activity.hideProgress();
                        // The response data is not used; success always shows the fixed
                        // bind-success string.
                        ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_bind_success", activity));
                    }

                    @Override
                    public void onFailure(String msg) {
                        activity.hideProgress();
                        // Failures show the message from the callback as given.
                        ToastUtils.showShort(msg);
                    }
                });
    }
}
