/*
 * Wraps Android's ProgressDialog for an Activity, with no added behaviour or settings.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }
}
