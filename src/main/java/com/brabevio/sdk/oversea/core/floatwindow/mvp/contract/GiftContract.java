/*
 * Splits gift handling into a view that shows gifts, codes and toast messages and a presenter that
 * loads and receives gifts; GiftPresenter reports every result through View2.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;

import java.util.ArrayList;

public interface GiftContract {

    interface View2 {
        void showToast(String msg);

        /**
         * id is the received gift, so the view can tell which row the code belongs to; msg is the
         * server's message.
         */
        void onCodeReceived(String id, String code, String msg);

        void showGifts(ArrayList<GiftData> gifts);
    }

    interface Presenter {
        /** Lists the gifts of game productId for user uid. */
        void loadGifts(int productId, String uid);

        /** Receives gift id for user uid of game productId and hands back its code. */
        void receiveGift(int productId, String uid, String id);
    }
}
