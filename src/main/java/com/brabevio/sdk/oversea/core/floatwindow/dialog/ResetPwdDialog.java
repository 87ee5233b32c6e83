/*
 * Collects an account, an email and a verification code to reset a password. The work goes to a
 * presenter created in onCreate, and its results come back through the ResetPwdView callbacks. The
 * send-code link validates the account and email, asks the presenter to send a code and starts a
 * countdown, ticking once a second, that keeps the link disabled. The confirm button validates all
 * three fields before asking for the reset. On success this dialog closes and a NewPasswordDialog
 * shows the new password.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ResetPwdContract.ResetPwdPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ResetPwdContract.ResetPwdView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.ResetPwdPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.EmailUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

public class ResetPwdDialog extends BaseDialog<ResetPwdDialog> implements
		ResetPwdView {

	private EditText accountInput;
	private EditText emailInput;
	private EditText codeInput;
	private TextView sendCodeView;
	private Button confirmButton;

	private ResetPwdPresenter presenter;

	/**
	 * Seconds left before another code may be requested; countdownTask lowers it and sets it back
	 * to 60 when it runs out.
	 */
	private int countdown = 60;

	public ResetPwdDialog(Context context) {
		super(context);
	}

	public void setPresenter(ResetPwdPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onClick calls the presenter directly, so it is created here, with this dialog as its
		// view.
		setPresenter(new ResetPwdPresenterImpl(this));
	}

	@Override
	public void onClick(View v) {
		String tip;
		// Each branch checks the fields in order and stops at the first failure, leaving tip set
		// to the single message shown at the end. Branches that reach the presenter return early,
		// so no toast appears.
		if (v.getId() == sendCodeView.getId()) {
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				tip = ResourcesUtils.getString("turing_sdk_account_empty",
						mContext);
			} else if (EmailUtils.isEmail(emailInput.getText().toString())) {
				presenter.sendCode(accountInput.getText().toString(), emailInput
						.getText().toString());
				// The countdown starts as soon as the request is made, without waiting for
				// onSendCodeSuccess.
				handler.post(countdownTask);
				return;
			} else {
				tip = ResourcesUtils.getString("turing_sdk_input_right_email",
						mContext);
			}

		} else if (v.getId() == confirmButton.getId()) {
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				tip = ResourcesUtils.getString("turing_sdk_account_empty",
						mContext);
			} else if (!EmailUtils.isEmail(emailInput.getText().toString())) {
				tip = ResourcesUtils.getString("turing_sdk_input_right_email",
						mContext);
			} else if (TextUtils.isEmpty(codeInput.getText().toString())) {
				tip = ResourcesUtils.getString("turing_sdk_code_empty",
						mContext);
			} else {
				presenter.resetPassword(accountInput.getText().toString(), emailInput
						.getText().toString(), codeInput.getText().toString());
				return;
			}
		} else {
			return;
		}
		ToastUtils.showShort(tip);
	}

	@Override
	public View onCreateView() {
		View view = LayoutInflater.from(mContext).inflate(
				ResourcesUtils
						.getLayoutID("turing_sdk_dialog_reset_pwd", mContext),
				null);
		accountInput = (EditText) view.findViewById(ResourcesUtils.getID(
				"tr_input_account_et", mContext));
		emailInput = (EditText) view.findViewById(ResourcesUtils.getID(
				"tr_input_email_et", mContext));
		codeInput = (EditText) view.findViewById(ResourcesUtils.getID(
				"tr_input_code_et", mContext));
		sendCodeView = (TextView) view.findViewById(ResourcesUtils.getID(
				"tr_send_code", mContext));
		confirmButton = (Button) view.findViewById(ResourcesUtils.getID(
				"tr_confirm_btn", mContext));

		return view;
	}

	@Override
	public void setUiBeforeShow() {
		sendCodeView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void showMessage(String tip) {
		ToastUtils.showShort(tip);
	}

	private Handler handler = new Handler();
	// counts down once per second before another code may be requested
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Tracing from 60: the first run shows "60s" and later runs show 59s down to 1s. The
			// run after "1s" finds 0, resets the counter and re-enables the link, about 60 seconds
			// after the tap.
			if (countdown > 0) {
				sendCodeView.setText(countdown + "s");
				handler.postDelayed(this, 1000);
				sendCodeView.setClickable(false);
				countdown--;
			} else {
				countdown = 60;
				sendCodeView.setClickable(true);
				sendCodeView.setText(ResourcesUtils.getString(
						"turing_sdk_text_repeat_code", mContext));
			}
		}
	};

	@Override
	public void onResetSuccess(final String account, final String newPwd) {
		ResetPwdDialog.this.dismiss();
		// This dialog is dismissed before the new-password dialog opens; the account shown there
		// is the text still in the account field.
		new NewPasswordDialog(mContext, accountInput.getText().toString(), newPwd)
				.show();
	}

	@Override
	public void onSendCodeSuccess() {
		ToastUtils.showShort(ResourcesUtils.getString(
				"turing_sdk_text_send_success", mContext));
	}

	@Override
	public void show() {
		super.show();
		// Width is set after super.show(), so it replaces any width applied during showing. It is
		// 80% of the screen width in portrait and 50% otherwise; for example, a portrait screen
		// 1080 pixels wide gives 864.
		int orientation = mActivity.getResources().getConfiguration().orientation;
		WindowManager.LayoutParams windowParams = this.getWindow()
				.getAttributes();
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			windowParams.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8F);
		} else {
			windowParams.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.5F);
		}
		this.getWindow().setAttributes(windowParams);
	}
}
