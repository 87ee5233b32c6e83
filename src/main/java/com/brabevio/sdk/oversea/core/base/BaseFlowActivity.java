/*
 * A base Activity that runs a flow of BaseFlowFragment screens in one container. Subclasses set
 * containerId and implement the progress, dialog and back-button hooks. Fragments move forward
 * through showFragment, and they leave through closeActivity once handleBack finds nothing to pop.
 */
package com.brabevio.sdk.oversea.core.base;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;

import com.brabevio.sdk.oversea.core.utils.LogUtils;

/**
 * A flow of screens in one container: the first fragment shown fills it, every later one replaces
 * it on the back stack, so BaseFlowFragment can go back through them.
 */
public abstract class BaseFlowActivity extends Activity implements View.OnClickListener {

    /**
     * Defaults to 0, so a subclass must set it to its container's id before the first
     * showFragment.
     */
    protected int containerId;

    public void showFragment(BaseFlowFragment fragment) {
        // Switching accounts opens the flow without a fragment
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(containerId, fragment);
        // Checked before the commit, so the first screen is never put on the back stack. For
        // example: show A (stack 0), show B (stack 1), back pops to A, and a second back finds 0
        // and leaves the flow.
        if (getFragmentManager().findFragmentById(containerId) != null) {
            transaction.addToBackStack(null);
        }
        // commit() runs later on the main thread, so the new fragment is not in the container when
        // this returns.
        transaction.commit();
    }

    /** The flow ends; subclasses finish the activity. */
    public void closeActivity() {
        LogUtils.d("closeActivity -->" + getClass().getSimpleName());
    }

    /**
     * The back key goes through the fragment in onKeyDown, so the key-up must not go back once
     * more.
     */
    @Override
    public void onBackPressed() {
    }

    public abstract void setDialogMessage(String msg);

    public abstract void showBackButton();

    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract void showLoadingDialog();

    public abstract void dismissLoadingDialog();
}
