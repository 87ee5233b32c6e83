/*
 * Shows one gift's details in a dialog and gets its code, caching claimed codes per uid.
 * onCreateView inflates the layout, binds the views, opens the "gift_config" preferences and
 * creates the presenter. setUiBeforeShow then fills the views from the constructor's gift, so it
 * depends on onCreateView having run. A copy tap first looks for a cached "id_code" entry under
 * uid. Only when none matches does it call the presenter, whose answer in onCodeReceived caches
 * the pair, greys the button and shows the code. The back button replaces this dialog with a new
 * GiftListDialog.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.GiftContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.GiftPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftInfoDialog extends BaseDialog<GiftInfoDialog> implements GiftContract.View2 {

    private BaseTitleView titleView;
    private TextView giftTitle, giftTime, giftRemain, giftInfo, giftMethod, receiveMethod;
    private Button copyButton;
    /**
     * The gift being shown; setUiBeforeShow dereferences it and its begin and close times, so it
     * must not be null.
     */
    private GiftData gift;
    /**
     * Opened in onCreateView under the name "gift_config", the same name GiftListDialog uses, so a
     * code cached by either dialog is found by the other.
     */
    private PreferenceHelper preferences;
    /**
     * productId and uid go to the presenter and to the GiftListDialog opened on back; uid is also
     * the preferences key of the cached code set.
     */
    private int productId;
    private String uid;

    /**
     * Created in onCreateView, together with the copy button whose taps call it.
     */
    private GiftContract.Presenter presenter;


    public GiftInfoDialog(Context context, int productId, String uid, GiftData gift) {
        super(context);
        this.gift = gift;
        this.productId = productId;
        this.uid = uid;
    }


    /**
     * The left button closes this dialog and opens a new GiftListDialog for the same productId and
     * uid, which loads its list again when shown.
     */
    private void initTitle() {
        titleView.setLeftShow(true);
        titleView.setLogoShow(true);
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftInfoDialog.this.dismiss();
                new GiftListDialog(mContext, productId, uid).show();
            }
        });
    }

    /**
     * Puts the code on the system clipboard under the label "code", then shows an alert titled
     * with the gift-code text, a colon and the code; its one button only closes the alert. Used
     * for both cached and newly received codes.
     */
    private void showCode(String code) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("code", code);
        cm.setPrimaryClip(clipData);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(ResourcesUtils.getString("turing_sdk_gift_code", mContext) + ":" + code)
                .setMessage(ResourcesUtils.getString("turing_sdk_copy_tip", mContext))
                .setNegativeButton(ResourcesUtils.getString("turing_sdk_confirm", mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public void setPresenter(GiftContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showGifts(ArrayList<GiftData> gifts) {

    }

    @Override
    public void onCodeReceived(String id, String code, String msg) {
        // The set read from preferences is copied into a new HashSet before adding, so it is not
        // changed in place and a whole new set is written back. Pairs are joined with "_", e.g. id
        // 42 and code AB_C give "42_AB_C".
        Set<String> set = preferences.getStringSet(uid, null);
        if (set != null) {
            set = new HashSet<>(set);
            set.add(id + "_" + code);
        } else {
            set = new HashSet<>();
            set.add(id + "_" + code);
        }
        preferences.putStringSet(uid, set);
        // Same gray background that setUiBeforeShow uses when re_status is not "0".
        copyButton.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_gray_bg", mContext));

        showCode(code);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == copyButton.getId()) {
            // Saved codes are stored as "id_code"; reuse one before asking the server
            Map<String, ?> map = preferences.getAll();
            // With no key for uid nothing has been cached yet, so the request goes straight to the
            // presenter.
            if (map.containsKey(uid)) {
                String code = "";
                for (Map.Entry<String, ?> item : map.entrySet()) {
                    if (item.getKey().equals(uid)) {
                        Set<String> set = (Set<String>) item.getValue();
                        for (String s : set) {
                            // A limit of 2 splits at the first underscore only, so "42_AB_C" gives
                            // id "42" and code "AB_C"; codes may hold underscores. The loop keeps
                            // going, so if several entries share this id the last one iterated
                            // wins.
                            String[] split = s.split("_", 2);
                            if (gift.getId().equals(split[0])) {
                                code = split[1];
                            }
                        }
                    }
                }
                // An empty code means no cached entry matched this gift's id, and control falls
                // through to the presenter request.
                if (!TextUtils.isEmpty(code)) {
                    LogUtils.d("读取到数据 -->" + code);
                    showCode(code);
                    return;
                }
            }
            presenter.receiveGift(productId, uid, gift.getId());
        }
    }


    @Override
    public View onCreateView() {
        View root = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_gift_info", mContext), null);
        titleView = (BaseTitleView) root.findViewById(ResourcesUtils.getID("tr_title", mContext));
        giftTitle = (TextView) root.findViewById(ResourcesUtils.getID("gift_title", mContext));
        giftTime = (TextView) root.findViewById(ResourcesUtils.getID("gift_time", mContext));
        giftRemain = (TextView) root.findViewById(ResourcesUtils.getID("gift_remain", mContext));
        giftInfo = (TextView) root.findViewById(ResourcesUtils.getID("gift_info", mContext));
        giftMethod = (TextView) root.findViewById(ResourcesUtils.getID("gift_method", mContext));
        receiveMethod = (TextView) root.findViewById(ResourcesUtils.getID("receive_method", mContext));
        copyButton = (Button) root.findViewById(ResourcesUtils.getID("copy", mContext));
        copyButton.setOnClickListener(this);
        preferences = new PreferenceHelper("gift_config");
        setPresenter(new GiftPresenter(this));
        return root;
    }

    @Override
    public void setUiBeforeShow() {
        initTitle();
        // Hyphens become dots and only the first ten characters are kept, so a value shaped like
        // yyyy-MM-dd hh:mm:ss shows as yyyy.MM.dd. Both times must be non-null and at least ten
        // characters long, or this throws.
        String begin = gift.getBegin_times().replaceAll("-", ".").substring(0, 10);
        String close = gift.getClose_times().replaceAll("-", ".").substring(0, 10);
        giftTitle.setText(gift.getPack_name());
        // The range is shown as the label, then begin, a hyphen and close.
        giftTime.setText(ResourcesUtils.getString("turing_sdk_receive_time", mContext) + begin + "-" + close);
        giftRemain.setText(ResourcesUtils.getString("turing_sdk_remain", mContext) + gift.getS_count());
        giftInfo.setText(gift.getPack_contact());
        giftMethod.setText(gift.getPack_use());
        // pack_method values "1" to "5" pick matching text resources; any other value, null
        // included, leaves method empty so the receive text starts with the one-time note.
        String method = "";
        if ("1".equals(gift.getPack_method())) {
            method = ResourcesUtils.getString("turing_sdk_pack_method1", mContext);
        } else if ("2".equals(gift.getPack_method())) {
            method = ResourcesUtils.getString("turing_sdk_pack_method2", mContext);
        } else if ("3".equals(gift.getPack_method())) {
            method = ResourcesUtils.getString("turing_sdk_pack_method3", mContext);
        } else if ("4".equals(gift.getPack_method())) {
            method = ResourcesUtils.getString("turing_sdk_pack_method4", mContext);
        } else if ("5".equals(gift.getPack_method())) {
            method = ResourcesUtils.getString("turing_sdk_pack_method5", mContext);
        }

        // Unlike the range above, these lines use the full unformatted begin and close times, each
        // line ending with a newline.
        String rcvMethod = method + ResourcesUtils.getString("turing_sdk_receive_one_time", mContext) + "\n"
                + ResourcesUtils.getString("turing_sdk_start_time", mContext) + gift.getBegin_times() + "\n"
                + ResourcesUtils.getString("turing_sdk_end_time", mContext) + gift.getClose_times() + "\n";
        receiveMethod.setText(rcvMethod);
        // Only re_status "0" gets the blue background; every other value, null included, gets
        // gray.
        if ("0".equals(gift.getRe_status())) {
            copyButton.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_blue_bg", mContext));
        } else {
            copyButton.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_gray_bg", mContext));
        }
        // In portrait the time and remaining-count texts are set to size 12, in sp, the unit
        // TextView.setTextSize(float) uses.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            giftTime.setTextSize(12);
            giftRemain.setTextSize(12);
        }

    }

    @Override
    public void show() {
        // After super.show() the window is sized from the screen: 80% of width in both
        // orientations, and 50% of height in portrait or 85% in landscape. The int cast truncates,
        // e.g. a 1080 by 1920 portrait screen gives 864 by 960.
        super.show();
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8f);
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.5f);
        } else {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8f);
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.85f);
        }
        getWindow().setAttributes(layoutParams);
    }
}
