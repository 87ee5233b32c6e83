package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;

import java.util.ArrayList;

public interface GiftContract {

    interface View2 {
        void showToast(String msg);

        void onCodeReceived(String id, String code, String msg);

        void showGifts(ArrayList<GiftData> gifts);
    }

    interface Presenter {
        /** Lists the gifts of game scene for user configKey. */
        void loadGifts(int scene, String configKey);

        /** Receives gift id for user configKey of game scene and hands back its code. */
        void receiveGift(int scene, String configKey, String id);
    }
}
