/*
 * Lazily created singleton. reportInit sends an "af_sdk_init" event with the product id and
 * channel mark through TrackManager to the Appsflyer channel, and showPostPage opens an
 * AnnouncementDialog on the core's current activity.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.AnnouncementDialog;

import java.util.HashMap;

/**
 * Player-facing actions outside the float menu's own screens: the init report and the posts
 * (the platform's notices).
 */
public class ActionManager {

    private static ActionManager instance;

    private ActionManager() {
    }

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public void reportInit(String productId, String channelMark) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("p_id", productId);
        data.put("channel_mark", channelMark);
        TrackManager.getInstance().eventTracking(TRChannelType.Appsflyer, "af_sdk_init", data);
    }

    public void showPostPage() {
        AnnouncementDialog dialog = new AnnouncementDialog(TSdkCore.getInstance().activity);
        // The notice type is set only after show, so the dialog receives it while already
        // displayed.
        dialog.show();
        dialog.setNoticeType(GlobalConfig.noticeType);
    }
}
