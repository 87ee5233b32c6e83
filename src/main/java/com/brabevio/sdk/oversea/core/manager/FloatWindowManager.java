/*
 * Runs the SDK's floating button: a single shared instance owns one FloatWindow, turns each click
 * type into an action and keeps the button placed sensibly when the screen turns. Click types lead
 * to order creation and a payment web page, a configured web page, the post page, a menu activity
 * or a gift dialog, and most send a tracking event. Actions that open an activity also hide the
 * button. init must run before the other methods: until then the window is null and they do
 * nothing or return false. release and wasWindowShownBefore let a caller hide the button and later
 * learn whether to show it again.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.OrientationEventListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.WebActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.GiftListDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.widget.FloatWindow;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.util.HashMap;

public class FloatWindowManager {

    private static FloatWindowManager instance;
    private Context context;

    /**
     * Null until init; each init replaces it with a new window and click listener.
     */
    private FloatWindow floatWindow;

    /**
     * Last configuration orientation seen, so that only real portrait/landscape switches are acted
     * on.
     */
    private int orientation;
    private OrientationEventListener orientationListener;

    /**
     * Set by release to whether the button was on screen when release ran.
     */
    public boolean wasWindowShown;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        // The null check and the creation both happen under the class lock, so threads calling at
        // the same time get one instance.
        synchronized (FloatWindowManager.class) {
            if (instance == null) {
                instance = new FloatWindowManager();
            }
        }
        return instance;
    }

    private void initOrientationListener(final Context context) {
        // Records the starting orientation, so the first sensor callback only acts if the screen
        // has turned since init.
        orientation = context.getResources().getConfiguration().orientation;
        // The listener is made only once; release sets it back to null so that a later init can
        // build a new one.
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context) {

                private int currentOrientation;

                @Override
                public void onOrientationChanged(int rotation) {
                    // Sensor callbacks come at every small change in angle, so the configuration
                    // orientation is compared instead; e.g. turning from portrait to landscape
                    // changes it once and triggers one move.
                    currentOrientation = context.getResources().getConfiguration().orientation;
                    if (orientation != currentOrientation) {
                        orientation = currentOrientation;
                        if (floatWindow.showing) {
                            // Puts the visible button at (0, half the screen width) and collapses
                            // its menu, so the old spot cannot fall off the new screen shape.
                            floatWindow.setPosition(0, ScreenUtils.getScreenWidth(context) / 2);
                            floatWindow.updateLayout(FloatWindow.MENU_CLOSED);
                        }
                    }
                }
            };

            // On devices with no usable sensor the listener stays disabled and the button is never
            // moved on rotation.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        this.floatWindow = new FloatWindow(context);
        this.floatWindow.setClickListener(new FloatWindow.FloatWindowClickListener() {
            @Override
            public void onClickType(int clickType) {
                LogUtils.d("onClickType -->" + clickType);
                switch (clickType) {
                    case 3:
                        // Needs PayInfo already stored in PayManager; without it only a toast is
                        // shown and no order is made.
                        PayInfo payInfo = PayManager.getInstance().getPayInfo();
                        if (payInfo != null) {
                            // The callback reuses payInfo to fill in the server id, role name and
                            // product id extras of the payment page.
                            PayManager.getInstance().createOrder(payInfo.getPid(), payInfo.getSid(), payInfo.getRemark(),
                                    payInfo.getRoleName(), payInfo.getProductId(), null, payInfo.getChannel_mark(), payInfo.getCurrency(),
                                    payInfo.getRoleId(), new TSdkCallback() {
                                        @Override
                                        public void onResult(SDKResult result) {
                                            // 5008: order created
                                            if (result.code == 5008) {
                                                OrderData orderBean;
                                                // Bad order JSON shows a toast and returns before
                                                // any page opens, so the button stays visible.
                                                try {
                                                    LogUtils.d("生成订单成功 --> " + result.data);
                                                    orderBean = new Gson().fromJson(result.data, OrderData.class);
                                                } catch (JsonSyntaxException e) {
                                                    LogUtils.d("handle create order data exception -> " + e.toString());
                                                    ToastUtils.showShort("create order data parse exception.");
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                // Gson returns null for empty input, and then
                                                // nothing opens and the button stays visible.
                                                if (orderBean != null) {
                                                    Intent intent = new Intent(FloatWindowManager.this.context, WebActivity.class);
                                                    intent.putExtra("url", orderBean.getUrl());
                                                    intent.putExtra("uid", orderBean.getUid());
                                                    intent.putExtra("order", orderBean.getOrder_id());
                                                    intent.putExtra("type", WebActivity.TYPE_PAY);
                                                    intent.putExtra("s_id", payInfo.getSid());
                                                    intent.putExtra("name", payInfo.getRoleName());
                                                    intent.putExtra("productId", payInfo.getProductId());
                                                    FloatWindowManager.this.context.startActivity(intent);
                                                    //隐藏浮标
                                                    hideFloatWindow();
                                                }
                                            } else {
                                                //生成订单失败
                                                ToastUtils.showShort(result.msg);
                                            }
                                        }
                                    });

                            // Runs as soon as the order request is sent, so it counts attempts
                            // whether or not the order succeeds.
                            TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_purchase",
                                    new HashMap<String, Object>());
                        } else {
                            ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_save_pay_info", FloatWindowManager.this.context));
                        }
                        break;
                    case 2:
                        // Opens GlobalConfig.fanUrl as a plain web page, so init data must have
                        // been applied first or the url may be unset.
                        Intent intent = new Intent(FloatWindowManager.this.context, WebActivity.class);
                        intent.putExtra("url", GlobalConfig.fanUrl);
                        intent.putExtra("type", WebActivity.TYPE_WEB);
                        FloatWindowManager.this.context.startActivity(intent);
                        hideFloatWindow();
                        TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_facebook",
                                new HashMap<String, Object>());
                        break;
                    case 6:
                        // The button is not hidden here, unlike the cases that start an activity.
                        ActionManager.getInstance().showPostPage();
                        TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_post",
                                new HashMap<String, Object>());
                        break;
                    case 5:
                        // This click type only sends the tracking event.
                        TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_kefu",
                                new HashMap<String, Object>());
                        break;
                    case 1:
                        Intent menuIntent = new Intent(FloatWindowManager.this.context, TRFloatWindowActivity.class);
                        menuIntent.putExtra("extra_flow_view_type",
                                TRFunctionViewType.TRFunctionTypeWelcome);
                        ((Activity) FloatWindowManager.this.context).startActivity(menuIntent);
                        hideFloatWindow();
                        break;
                    case 4:
                        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
                        // The gift list needs a logged-in user id; without a login only a toast
                        // shows, but the event below is still tracked.
                        if (loginDate != null) {
                            new GiftListDialog(FloatWindowManager.this.context, TSdkCore.getInstance().productId, loginDate.getUid()).show();
                        } else {
                            ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_login_first", FloatWindowManager.this.context));
                        }
                        TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_gift",
                                new HashMap<String, Object>());
                        break;
                    default:
                        // Any other click type is ignored.
                        break;
                }
            }
        });

        // Runs after the window is created, because the orientation callback reads floatWindow.
        initOrientationListener(context);
    }

    public void setVisible(boolean visible) {
        // Before init this does nothing.
        if (null != this.floatWindow) {
            this.floatWindow.setVisible(visible);
        }
    }

    public void showFloatWindow() {
        // Checking the showing flag keeps show from running twice on a button that is already on
        // screen.
        if (null != this.floatWindow && !this.floatWindow.showing) {
            this.floatWindow.show();
        }

    }

    public void hideFloatWindow() {
        // Same guard as showFloatWindow, so hide runs only while the button is on screen.
        if (null != this.floatWindow && this.floatWindow.showing) {
            this.floatWindow.hide();
        }

    }

    public void release() {
        if (orientationListener != null) {
            // Turns off the sensor callbacks; the next init will create and enable a new listener.
            orientationListener.disable();
            orientationListener = null;
        }
        // Reset first so the flag shows only whether the button was up at this release, not at an
        // earlier one.
        wasWindowShown = false;

        if (isFloatWindowShowing()) {
            wasWindowShown = true;
            // The window object is kept, so the caller can show it again without init.
            hideFloatWindow();
        }
    }

    public boolean isFloatWindowShowing() {
        // Reports the window's own showing flag, or false before init.
        if (floatWindow != null) {
            return floatWindow.showing;
        }

        return false;
    }

    // 是否应该 show
    public boolean wasWindowShownBefore() {
        // Returns false before init, whatever wasWindowShown holds.
        if (floatWindow != null) {
            return wasWindowShown;
        }

        return false;
    }

    public void recycle() {
        if (null != this.floatWindow) {
            // Frees the window's resources through FloatWindow.release but leaves the orientation
            // listener and wasWindowShown alone.
            this.floatWindow.release();
        }
    }
}
