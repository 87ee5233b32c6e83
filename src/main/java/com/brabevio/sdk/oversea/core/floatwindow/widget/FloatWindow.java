/*
 * Shows a draggable button inside the activity's content view, with a menu of six entries. The
 * constructor inflates the layout, tags each entry 1 to 6 in ENTRY_IDS order, and routes clicks
 * and touches to this object. onTouch tells a drag from a tap. A drag moves the view by its
 * margins, and on release it stores the position and calls updateLayout to dock left or right. A
 * tap goes through onClick, which toggles the menu. An entry click closes the menu and passes its
 * tag to the FloatWindowClickListener, so the listener has to be set before any entry is tapped.
 */
package com.brabevio.sdk.oversea.core.floatwindow.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

/**
 * The floating button, laid over the game activity's content (no overlay permission needed). It
 * can be dragged and docks to the nearer side; a tap opens its menu, whose entries report their
 * click type: 1 menu, 2 fan page, 3 pay, 4 gifts, 5 customer service, 6 posts.
 */
public class FloatWindow implements View.OnClickListener, View.OnTouchListener {

    public static final int MENU_OPEN = 1;
    public static final int MENU_CLOSED = 2;

    /**
     * The order here fixes the click types: index i gets tag i + 1, so reordering this array
     * changes what listeners receive.
     */
    private static final String[] ENTRY_IDS = {"tr_float_user", "tr_float_fans", "tr_float_pay",
            "tr_float_gift", "tr_float_service", "tr_float_post"};

    public interface FloatWindowClickListener {
        void onClickType(int clickType);
    }

    /**
     * Set only by show and hide, so it reflects the requested visibility, not whether the view is
     * attached.
     */
    public boolean showing;

    private final Activity activity;
    private final View rootView;
    private final View logoView;
    private final View menuView;
    private final int touchSlop;
    private FloatWindowClickListener clickListener;
    /**
     * x and y are the docked position in pixels; x only chooses the side, and y becomes the top
     * margin.
     */
    private int x;
    private int y;
    private boolean menuOpen;
    private boolean dragging;
    /**
     * Raw screen coordinates at ACTION_DOWN, with the view's left and top at that moment. Moves
     * are applied as deltas from these, so the finger keeps its offset within the button.
     */
    private float downX, downY;
    private int startX, startY;

    public FloatWindow(Context context) {
        activity = (Activity) context;
        // Inflated with a null parent, so the view gets its layout params only from updateLayout
        // or when it is added.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_float_window", context), null);
        logoView = rootView.findViewById(ResourcesUtils.getID("tr_float_logo", context));
        menuView = rootView.findViewById(ResourcesUtils.getID("tr_float_menu", context));
        logoView.setOnClickListener(this);
        logoView.setOnTouchListener(this);
        for (int i = 0; i < ENTRY_IDS.length; i++) {
            View entry = rootView.findViewById(ResourcesUtils.getID(ENTRY_IDS[i], context));
            // The tag is a boxed Integer, which onClick casts back to report the click type.
            entry.setTag(i + 1);
            entry.setOnClickListener(this);
        }
        // Movement up to this many pixels still counts as a tap rather than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Starts a quarter of the way down the screen; x stays 0, so the button first docks on the
        // left.
        y = ScreenUtils.getScreenHeight(context) / 4;
    }

    public void setClickListener(FloatWindowClickListener listener) {
        clickListener = listener;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Places the button at its position, docked to the left or right edge and kept on screen, with
     * its menu MENU_OPEN or MENU_CLOSED.
     */
    public void updateLayout(int menuState) {
        menuOpen = menuState == MENU_OPEN;
        menuView.setVisibility(menuOpen ? View.VISIBLE : View.GONE);
        View parent = (View) rootView.getParent();
        if (parent != null && parent.getHeight() > 0) {
            // Keeps the button inside the parent. For example, with parent height 1000 and button
            // height 120, y 950 becomes 880 and y -30 becomes 0. This is skipped before the first
            // layout pass, while the parent height is still 0.
            y = Math.max(0, Math.min(y, parent.getHeight() - rootView.getHeight()));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Docks by comparing the button's centre with the screen's middle. For example, with width
        // 1080 and button width 120, x 500 gives 560 > 540, so it docks right. The new params
        // carry no side margin, so the button sits flush against that edge.
        params.gravity = Gravity.TOP | (x + rootView.getWidth() / 2 > ScreenUtils.getScreenWidth(activity) / 2
                ? Gravity.RIGHT : Gravity.LEFT);
        params.topMargin = y;
        rootView.setLayoutParams(params);
    }

    public void show() {
        if (rootView.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(rootView);
            // Runs only on first attach; later calls to show keep the current layout.
            updateLayout(MENU_CLOSED);
        }
        rootView.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
        showing = false;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    /** Takes the button off the activity; a later show() puts it back. */
    public void release() {
        hide();
        // Detaching lets the next show() re-add the view and lay it out closed again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == logoView) {
            // The logo toggles the menu; every other view that reaches here is a tagged menu
            // entry.
            updateLayout(menuOpen ? MENU_CLOSED : MENU_OPEN);
        } else {
            // Closes the menu before reporting, so the listener sees it closed.
            updateLayout(MENU_CLOSED);
            clickListener.onClickType((Integer) v.getTag());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = rootView.getLeft();
                startY = rootView.getTop();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Once dragging starts it stays on until the next ACTION_DOWN, so moving back
                // within the slop keeps the button moving.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    // Switches to left gravity while dragging so leftMargin takes effect even when
                    // the button was docked right. startX came from getLeft, so the view does not
                    // jump.
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = startX + dx;
                    params.topMargin = startY + dy;
                    rootView.setLayoutParams(params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The final position comes from the ACTION_UP coordinates; updateLayout then
                    // clamps it and re-docks it.
                    setPosition(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY));
                    updateLayout(MENU_CLOSED);
                } else {
                    // Because this method consumes every event, the view's own click handling
                    // never runs, so a tap has to be forwarded to onClick here.
                    v.performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
