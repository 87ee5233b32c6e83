/*
 * Dialog listing five login buttons; a tap dismisses it and passes the chosen type to the
 * callback. BUTTONS and TYPES are parallel arrays, so the button at index i stands for the type at
 * index i. The buttons are wired in setUiBeforeShow, after onCreateView has kept the inflated
 * root.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * The login type chooser. A choice is handed on with its LoginDialog type, also under "type" in
 * the bundle; cancelling the chooser is reported as a failure.
 */
public class LoginTypeDialog extends BaseDialog<LoginTypeDialog> {

    private static final String[] BUTTONS = {"tr_login_account", "tr_login_device", "tr_login_google",
            "tr_login_facebook", "tr_login_line"};
    /**
     * Same order as BUTTONS: for example, index 2 pairs tr_login_google with LOGIN_GOOGLE, which
     * is 6. A new button needs its type at the same index.
     */
    private static final int[] TYPES = {LoginDialog.LOGIN_ACCOUNT, LoginDialog.LOGIN_DEVICE,
            LoginDialog.LOGIN_GOOGLE, LoginDialog.LOGIN_FACEBOOK, LoginDialog.LOGIN_LINE};

    private View root;
    private LoginTypeCallback callback;

    public LoginTypeDialog(Activity activity) {
        super(activity);
        // Set in the constructor so it holds for every show. The callback field is read when the
        // cancel happens, so a callback set later still hears it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onFailure("login canceled");
                }
            }
        });
    }

    public void setCallback(LoginTypeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Each click looks up the five ids by name again and compares them in turn; a view that
        // matches none is ignored and the dialog stays open.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (v.getId() == ResourcesUtils.getID(BUTTONS[i], mContext)) {
                // dismiss() is not a cancel, so the cancel listener does not report a failure when
                // a type is chosen.
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("type", TYPES[i]);
                if (callback != null) {
                    callback.onLoginTypeSelected(TYPES[i], bundle);
                }
                return;
            }
        }
    }

    @Override
    public View onCreateView() {
        root = LayoutInflater.from(mContext).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_login_type", mContext), null);
        return root;
    }

    @Override
    public void setUiBeforeShow() {
        BaseTitleView titleView = (BaseTitleView) root.findViewById(ResourcesUtils.getID("tr_title", mContext));
        titleView.setLeftShow(false);
        titleView.setTitle(ResourcesUtils.getString("turing_sdk_login_type_title", mContext));
        // Every listed id must exist in the layout, because the findViewById result is used
        // directly.
        for (String name : BUTTONS) {
            root.findViewById(ResourcesUtils.getID(name, mContext)).setOnClickListener(this);
        }
    }

    public interface LoginTypeCallback {
        void onFailure(String msg);

        void onLoginTypeSelected(int type, Bundle bundle);
    }
}
