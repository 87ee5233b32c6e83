/*
 * Shows an account and its new password after a reset, with a confirm button that closes the
 * dialog. Both strings are fixed at construction. onCreateView finds the views and setUiBeforeShow
 * fills them, so setUiBeforeShow depends on onCreateView having run first.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Shows the account and the new password after a reset.
 */
public class NewPasswordDialog extends BaseDialog<NewPasswordDialog> {

    private final String account;
    private final String newPwd;

    private TextView accountText;
    private TextView pwdText;
    private View confirmButton;
    private BaseTitleView titleView;

    public NewPasswordDialog(Context context, String account, String newPwd) {
        super(context);
        this.account = account;
        this.newPwd = newPwd;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is given this listener, and it is matched by view identity.
        if (v == confirmButton) {
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_new_pwd", mContext), null);
        titleView = (BaseTitleView) view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        accountText = (TextView) view.findViewById(ResourcesUtils.getID("tr_account_tv", mContext));
        pwdText = (TextView) view.findViewById(ResourcesUtils.getID("tr_new_pwd_tv", mContext));
        confirmButton = view.findViewById(ResourcesUtils.getID("tr_confirm_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The back button in the title is hidden, so confirm is the visible way to close.
        titleView.setLeftShow(false);
        titleView.setTitle(ResourcesUtils.getString("turing_sdk_new_pwd_title", mContext));
        // Each line is a localised label followed directly by the value, with nothing between
        // them, so any separator must be part of the string resource.
        accountText.setText(ResourcesUtils.getString("turing_sdk_text_account", mContext) + account);
        pwdText.setText(ResourcesUtils.getString("turing_sdk_text_new_pwd", mContext) + newPwd);
        confirmButton.setOnClickListener(this);
    }
}
