/*
 * Adds a fixed bottom gap, in pixels, after each item of a RecyclerView.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels below every row of a list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so the last item gets the gap too and nothing is added above the
        // first.
        outRect.bottom = space;
    }
}
