/*
 * Asks the user whether to leave a payment, using a titled dialog with two buttons that both close
 * it when clicked. Only the cancel button reports back: it dismisses the dialog and then calls the
 * listener's onContinue. The continue button just closes the dialog.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

public class ExitPayDialog extends BaseDialog<ExitPayDialog> {
	private BaseTitleView titleView;

	private Button cancelButton;
	private Button continueButton;

	private ExitPayListener listener;

	public ExitPayDialog(Context context) {
		super(context);
	}

	public void setListener(ExitPayListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancelButton.getId()) {
			this.dismiss();
			// The listener runs after dismiss has been called, so anything it opens follows the
			// closing of this dialog.
			listener.onContinue();
		} else if (v.getId() == continueButton.getId()) {
			this.dismiss();
		}
	}

	@Override
	public View onCreateView() {
		View view = LayoutInflater
				.from(mContext)
				.inflate(
						ResourcesUtils.getLayoutID("turing_sdk_dialog_exit_pay",
								mContext), null);
		titleView = (BaseTitleView) view.findViewById(ResourcesUtils.getID(
				"tr_title", mContext));

		cancelButton = (Button) view.findViewById(ResourcesUtils.getID(
				"tr_cancel", mContext));
		continueButton = (Button) view.findViewById(ResourcesUtils.getID(
				"tr_continue", mContext));
		return view;
	}

	@Override
	public void setUiBeforeShow() {
		cancelButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		// The title bar is reused with its logo hidden and the tip string as its text.
		titleView.setLogoShow(false);
		titleView.setTitle(ResourcesUtils.getString("turing_sdk_tip", mContext));
	}

	public interface ExitPayListener {
		public void onContinue();
	}
}
