/*
 * A base for flow screens that reaches its host as a BaseFlowActivity to show the next screen, go
 * back, or close the flow, and finds views by resource name.
 */
package com.brabevio.sdk.oversea.core.base;

import android.app.Fragment;
import android.view.View;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * A screen of a BaseFlowActivity.
 */
public class BaseFlowFragment extends Fragment {

    protected BaseFlowActivity getFlowActivity() {
        // Throws ClassCastException if the fragment is hosted by anything other than a
        // BaseFlowActivity.
        return (BaseFlowActivity) getActivity();
    }

    protected View findView(View root, String idName) {
        // The id is resolved from its name at runtime through ResourcesUtils, not from a generated
        // R constant.
        return root.findViewById(ResourcesUtils.getID(idName, getActivity()));
    }

    protected void showFragment(BaseFlowFragment fragment) {
        getFlowActivity().showFragment(fragment);
    }

    /** Goes back one screen; false on the first screen of the flow. */
    public boolean handleBack() {
        // The count only includes screens that showFragment added to the back stack. popBackStack
        // is asynchronous, so the previous screen returns after this call.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** The title's back button: one screen back, or out of the flow from its first screen. */
    public void goBack() {
        if (!handleBack()) {
            getFlowActivity().closeActivity();
        }
    }
}
