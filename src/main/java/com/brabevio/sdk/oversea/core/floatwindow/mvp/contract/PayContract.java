/*
 * Pairs a view that shows a pay status message or an error with a presenter that submits a pay
 * result.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

public interface PayContract {

    interface View {
        void setDialogMessage(String msg);

        void showError(String error);
    }

    interface Presenter {
        void submitPayResult(String uid, String order);
    }
}
