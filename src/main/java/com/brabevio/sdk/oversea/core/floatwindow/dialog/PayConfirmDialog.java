/*
 * Lets the player choose how to pay an order. The app button pays through Google when
 * googlePermission is set and through VIVO otherwise; the web button pays on the web. setPayInfo
 * must be called before a button is pressed, because onClick hands the held PayInfo to PayManager
 * as it stands. The buttons get their listener in setUiBeforeShow, which runs after onCreateView
 * has found them.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.pay.TRPayType;

/**
 * Shown when both an app pay (Google or VIVO) and web pay are on: the player picks one and pays.
 */
public class PayConfirmDialog extends BaseDialog<PayConfirmDialog> {
    private BaseTitleView titleView;
    private Button appPayButton;
    private Button webPayButton;

    private PayInfo payInfo;

    public PayConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the pay flow starts, so that flow opens with this dialog gone.
        dismiss();
        // Buttons are matched by id, so the two must have different ids in the layout. With
        // googlePermission false the app button always goes to VIVO, whatever vivoPermission
        // holds.
        if (v.getId() == appPayButton.getId()) {
            PayManager.getInstance().pay(mActivity, payInfo, GlobalConfig.googlePermission ? TRPayType.Google : TRPayType.VIVO);
        } else if (v.getId() == webPayButton.getId()) {
            PayManager.getInstance().pay(mActivity, payInfo, TRPayType.Web);
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext)
                .inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_pay_confirm", mContext), null);
        titleView = (BaseTitleView) view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        appPayButton = (Button) view.findViewById(ResourcesUtils.getID("tr_pay_app", mContext));
        webPayButton = (Button) view.findViewById(ResourcesUtils.getID("tr_pay_web", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        appPayButton.setOnClickListener(this);
        webPayButton.setOnClickListener(this);
        titleView.setLogoShow(false);
        titleView.setTitle(ResourcesUtils.getString("turing_sdk_tip", mContext));
    }
}
