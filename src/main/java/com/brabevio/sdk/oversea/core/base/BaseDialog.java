/*
 * A base for the SDK's untitled, transparent-background dialogs. Subclasses supply the content
 * view and wire it up, and this class calls both hooks once, inside onCreate, in a fixed order.
 */
package com.brabevio.sdk.oversea.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the SDK dialogs: the content view comes from onCreateView() and is wired up in
 * setUiBeforeShow(), both on the first show().
 */
public abstract class BaseDialog<T> extends Dialog implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;

    public BaseDialog(Context context) {
        super(context);
        // mActivity stays null when the dialog is built from a non-Activity Context, so subclasses
        // must check it before use.
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(onCreateView());
        // Runs only after setContentView, so the views that onCreateView returned can already be
        // found.
        setUiBeforeShow();
    }
}
