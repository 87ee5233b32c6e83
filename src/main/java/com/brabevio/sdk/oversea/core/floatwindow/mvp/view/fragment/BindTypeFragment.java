/*
 * Binds or unbinds an email on the logged-in account in two steps: the send-code button asks the
 * platform to mail a code, and the confirm button sends that code back. Tab clicks only flip the
 * status field and the tabs' selected state. Every other click reads the cached login, checks the
 * inputs and shows a progress indicator. It then calls one of three AccountManager2 methods, and
 * each callback hides the progress and toasts the message it gets.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.base.BaseFlowActivity;
import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.utils.EmailUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

/**
 * Binds an email to the logged-in account or unbinds it: the chosen tab sets which, the platform
 * mails a code to the email and the code confirms it.
 */
public class BindTypeFragment extends BaseFlowFragment implements View.OnClickListener {

    private View bindTab, unbindTab, sendCodeView;
    private EditText emailInput, codeInput;
    /** 1 binds, 0 unbinds (the status AccountManager2.sendEmailCode takes). */
    private int status = 1;

    public static BindTypeFragment newInstance(Bundle args) {
        BindTypeFragment fragment = new BindTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_bind_type", getActivity()), container, false);
        bindTab = findView(root, "tr_bind_tab");
        unbindTab = findView(root, "tr_unbind_tab");
        sendCodeView = findView(root, "tr_send_code");
        emailInput = (EditText) findView(root, "tr_input_email_et");
        codeInput = (EditText) findView(root, "tr_input_code_et");
        bindTab.setOnClickListener(this);
        unbindTab.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        findView(root, "tr_confirm_btn").setOnClickListener(this);
        // Matches the default status of 1, so the bind tab shows as chosen before any tab is
        // clicked.
        bindTab.setSelected(true);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Tabs only switch mode, and nothing is checked or sent. Clicking the unbind tab sets
        // status 0, selects that tab and deselects the bind tab.
        if (v == bindTab || v == unbindTab) {
            status = v == bindTab ? 1 : 0;
            bindTab.setSelected(status == 1);
            unbindTab.setSelected(status == 0);
            return;
        }
        // Both send-code and confirm need the account of the cached login; without one the user is
        // told to log in and no request goes out.
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        if (loginDate == null) {
            toast("turing_sdk_login_first");
            return;
        }
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The email is checked for both buttons, since the send-code request carries it too.
        if (!EmailUtils.isEmail(email)) {
            toast("turing_sdk_input_right_email");
            return;
        }
        // Only confirming needs the code; sending a code works with the code field empty.
        if (v != sendCodeView && TextUtils.isEmpty(code)) {
            toast("turing_sdk_code_empty");
            return;
        }
        // Captured before the request so the callbacks, which run later, hide the progress on this
        // same activity.
        final BaseFlowActivity activity = getFlowActivity();
        AccountManager2.AccountCallback callback = new AccountManager2.AccountCallback() {
            @Override
            public void onSuccess(String msg) {
                activity.hideProgress();
                ToastUtils.showShort(msg);
            }

            @Override
            public void onFailure(String msg) {
                activity.hideProgress();
                ToastUtils.showShort(msg);
            }
        };
        // Every branch below ends in a callback that hides this progress again.
        activity.showProgress();
        // The status passed here tells the platform whether the code is for binding (1) or
        // unbinding (0). Confirming with status 1 goes through verifyEmailWithListener, and with
        // status 0 through verifyEmailCode.
        if (v == sendCodeView) {
            AccountManager2.getInstance().sendEmailCode(loginDate.getAccount(), email, status, callback);
        } else if (status == 1) {
            AccountManager2.getInstance().verifyEmailWithListener(loginDate.getAccount(), code, email, callback);
        } else {
            // Unbinding reports through a TSdkCallback instead of the shared AccountCallback, so
            // the progress and toast are handled here from the SDKResult's msg.
            AccountManager2.getInstance().verifyEmailCode(loginDate.getAccount(), code, email, new TSdkCallback() {
                @Override
                public void onResult(SDKResult result) {
                    activity.hideProgress();
                    ToastUtils.showShort(result.msg);
                }
            });
        }
    }

    private void toast(String stringName) {
        ToastUtils.showShort(ResourcesUtils.getString(stringName, getActivity()));
    }
}
