/*
 * Inflates the SDK title-bar layout into itself and exposes setters for its left button, logo and
 * title text. Every layout and id is resolved by name at run time through ResourcesUtils, so the
 * three views are found only if the app's resources hold those names.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Title bar of the SDK screens: a back button on the left, the logo and a title text.
 */
public class BaseTitleView extends FrameLayout {

    private View leftButton;
    private View logoView;
    private TextView titleText;

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_view_title", context), this, true);
        leftButton = findViewById(ResourcesUtils.getID("tr_title_left", context));
        logoView = findViewById(ResourcesUtils.getID("tr_title_logo", context));
        titleText = (TextView) findViewById(ResourcesUtils.getID("tr_title_text", context));
    }

    public void setLeftShow(boolean show) {
        // INVISIBLE keeps the button's space, unlike the logo's GONE below, so the logo and title
        // do not shift when the button is hidden.
        leftButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLogoShow(boolean show) {
        logoView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
