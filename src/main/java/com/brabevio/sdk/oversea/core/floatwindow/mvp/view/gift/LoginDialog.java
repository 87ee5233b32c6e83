/*
 * Runs one login of a given type, either at once or through a form. The constructor fixes the type
 * from the bundle and takes whether TSdkCore already reports a login. show() then either skips the
 * dialog and starts the login, or shows it. Logged in, the dialog is a welcome view that closes
 * after two seconds or on a tap; otherwise it is the account form, whose login button closes it
 * and calls LoginChannelManager with TSdkCore as the receiver of the result.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.ResetPwdDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.manager.LoginChannelManager;

/**
 * Login of the type under "type" in the bundle. The account type shows the account and password
 * form; the other types start their login at once. Once logged in it only shows the account.
 */
public class LoginDialog extends BaseDialog<LoginDialog> {

    public static final int LOGIN_ACCOUNT = 1;
    public static final int LOGIN_DEVICE = 2;
    public static final int LOGIN_FACEBOOK = 3;
    public static final int LOGIN_LINE = 5;
    public static final int LOGIN_GOOGLE = 6;

    private final int type;
    /**
     * Captured once, so show(), onCreateView and setUiBeforeShow all branch on the same state even
     * if the login changes later.
     */
    private final boolean loggedIn;

    private EditText accountInput;
    private EditText pwdInput;
    private View loginButton;
    private View forgetPwdView;
    private TextView welcomeText;

    public LoginDialog(Activity activity, Bundle bundle) {
        super(activity);
        // getInt gives 0 when the key is missing, which matches no LOGIN_ constant. startLogin
        // would then show the loading dialog and start no login.
        type = bundle.getInt("type");
        loggedIn = TSdkCore.getInstance().loggedIn;
    }

    @Override
    public void show() {
        // Only a logged-out account login needs the form. For example, type LOGIN_GOOGLE while
        // logged out goes straight to the channel login and the dialog never appears; when logged
        // in, every type shows the welcome view.
        if (!loggedIn && type != LOGIN_ACCOUNT) {
            startLogin();
            return;
        }
        super.show();
    }

    private void startLogin() {
        TSdkCore core = TSdkCore.getInstance();
        // The loading dialog is shown before any channel starts, and TSdkCore, passed last,
        // receives each login's result.
        core.showLoadingDialog();
        if (type == LOGIN_ACCOUNT) {
            // Reads the form fields, so this branch relies on the account layout that onCreateView
            // builds when logged out.
            LoginChannelManager.getInstance().loginWithAccount(accountInput.getText().toString(),
                    pwdInput.getText().toString(), core);
        } else if (type == LOGIN_DEVICE) {
            LoginChannelManager.getInstance().loginWithDevice(mActivity, core);
        } else if (type == LOGIN_GOOGLE) {
            // Third-party channels are chosen by a name string, with the Activity passed along.
            LoginChannelManager.getInstance().channelLogin(mActivity, "Google", core);
        } else if (type == LOGIN_FACEBOOK) {
            LoginChannelManager.getInstance().channelLogin(mActivity, "Facebook", core);
        } else if (type == LOGIN_LINE) {
            LoginChannelManager.getInstance().channelLogin(mActivity, "Line", core);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // The form closes before the login starts, and startLogin then reads the typed values
            // from its views.
            dismiss();
            startLogin();
        } else if (v == forgetPwdView) {
            // Opens the reset dialog on top, and this dialog stays open behind it.
            new ResetPwdDialog(mActivity).show();
        } else if (v == welcomeText) {
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        // The loggedIn flag picks the layout, and only that layout's fields are set; the other
        // layout's fields stay null.
        if (loggedIn) {
            View view = LayoutInflater.from(mContext).inflate(
                    ResourcesUtils.getLayoutID("turing_sdk_dialog_welcome", mContext), null);
            welcomeText = (TextView) view.findViewById(ResourcesUtils.getID("tr_welcome_text", mContext));
            return view;
        }
        View view = LayoutInflater.from(mContext).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_login", mContext), null);
        BaseTitleView titleView = (BaseTitleView) view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        titleView.setLeftShow(false);
        accountInput = (EditText) view.findViewById(ResourcesUtils.getID("tr_input_account_et", mContext));
        pwdInput = (EditText) view.findViewById(ResourcesUtils.getID("tr_input_pwd_et", mContext));
        loginButton = view.findViewById(ResourcesUtils.getID("tr_login_btn", mContext));
        forgetPwdView = view.findViewById(ResourcesUtils.getID("tr_forget_pwd", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        if (loggedIn) {
            // Shows who is logged in and closes by itself after two seconds.
            LoginDate loginDate = LoginCache.getInstance().getLoginDate();
            welcomeText.setText(ResourcesUtils.getString("turing_sdk_welcome", mContext)
                    + (loginDate == null ? "" : loginDate.getAccount()));
            welcomeText.setOnClickListener(this);
            // Posted on the view, so it runs on the UI thread after 2000 ms. The isShowing check
            // skips dismiss when a tap already closed the dialog.
            welcomeText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, 2000);
            return;
        }
        // Form case: the login button and the forgotten-password view are the only click targets.
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }
}
