/*
 * Confirmation dialog shown before the game exits, built on BaseDialog. onCreateView inflates the
 * layout and finds the title and two buttons, then setUiBeforeShow wires the clicks and sets the
 * title. A click always dismisses the dialog first and then reports to the callback, if one was
 * set.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Asks before the game exits: confirming calls onExit, cancelling calls onCancel.
 */
public class ExitDialog extends BaseDialog<ExitDialog> {

    private BaseTitleView titleView;
    private Button cancelButton;
    private Button confirmButton;

    private ExitCallback callback;

    public ExitDialog(Activity activity) {
        super(activity);
    }

    public void setCallback(ExitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so any click closes the dialog, with or without a callback.
        dismiss();
        if (callback == null) {
            return;
        }
        // Buttons are told apart by view id; a click from any other view only dismisses.
        if (v.getId() == confirmButton.getId()) {
            callback.onExit();
        } else if (v.getId() == cancelButton.getId()) {
            callback.onCancel();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_exit", mContext), null);
        titleView = (BaseTitleView) view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        cancelButton = (Button) view.findViewById(ResourcesUtils.getID("tr_cancel", mContext));
        confirmButton = (Button) view.findViewById(ResourcesUtils.getID("tr_confirm_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The title's back button is hidden, leaving the two buttons as the dialog's actions.
        titleView.setLeftShow(false);
        titleView.setTitle(ResourcesUtils.getString("turing_sdk_tip", mContext));
    }

    /**
     * onExit follows the confirm button and onCancel the cancel button; both run after the dialog
     * is already dismissed.
     */
    public interface ExitCallback {
        void onExit();

        void onCancel();
    }
}
