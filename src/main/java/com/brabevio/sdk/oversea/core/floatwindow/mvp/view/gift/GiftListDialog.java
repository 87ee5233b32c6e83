/*
 * Shows the gift list for one product and user and handles code claims from its rows. The
 * constructor creates the presenter. onCreateView binds the views, opens the "gift_config"
 * preferences and builds the adapter over the gifts field. setUiBeforeShow asks the presenter to
 * load gifts, and showGifts swaps in the returned list. A row's copy action reuses a cached code
 * or requests one, and onCodeReceived caches the pair, marks that gift received and updates the
 * adapter. A row's detail action opens GiftInfoDialog and closes this one; that dialog's back
 * button opens a new list dialog.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.floatwindow.adapter.GiftAdapter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.GiftContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.GiftPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.utils.SpaceItemDecoration;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lists the gifts for one productId and uid. Codes already claimed are cached in the
 * "gift_config" preferences under uid, so a gift claimed earlier is shown again without a
 * new server request.
 */
public class GiftListDialog extends BaseDialog<GiftListDialog> implements GiftContract.View2 {

    private BaseTitleView titleView;
    private RecyclerView recyclerView;
    private PreferenceHelper preferences;
    private GiftAdapter adapter;
    /**
     * Starts empty so the adapter built in initList has a list before the first load; showGifts
     * replaces this reference and onCodeReceived edits its items in place.
     */
    private ArrayList<GiftData> gifts = new ArrayList<>();
    private int productId;
    private String uid;

    private GiftContract.Presenter presenter;

    public GiftListDialog(Context context, int productId, String uid) {
        super(context);
        this.productId = productId;
        this.uid = uid;
        LogUtils.d("GiftDialog init");
        // Created here rather than in onCreateView, so the presenter exists as soon as the dialog
        // is constructed.
        setPresenter(new GiftPresenter(this));
    }


    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));

        adapter = new GiftAdapter(mContext, gifts);

        // Same lookup as the copy button in GiftInfoDialog, keyed by the row's gift id instead of
        // one fixed gift.
        adapter.setCopyClickListener(new GiftAdapter.OnCopyClickListener() {
            @Override
            public void onCopyClick(String id) {
                // Saved codes are stored as "id_code"; reuse one before asking the server
                Map<String, ?> map = preferences.getAll();
                if (map.containsKey(uid)) {
                    String code = "";
                    for (Map.Entry<String, ?> item : map.entrySet()) {
                        if (item.getKey().equals(uid)) {
                            Set<String> set = (Set<String>) item.getValue();
                            for (String s : set) {
                                // Splitting at the first underscore only lets the code hold
                                // underscores, but the id must not; with several entries for one
                                // id, the last one iterated wins.
                                String[] split = s.split("_", 2);
                                if (id.equals(split[0])) {
                                    code = split[1];
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(code)) {
                        LogUtils.d("读取到数据 -->" + code);
                        showCode(code);
                        return;
                    }
                }
                // Reached when uid has no cached set or no entry matches this id.
                presenter.receiveGift(productId, uid, id);
            }
        });
        adapter.setDetailClickListener(new GiftAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(GiftData data) {
                // The detail dialog is shown before this one is dismissed; its back button builds
                // a new GiftListDialog instead of returning to this instance.
                new GiftInfoDialog(mContext, productId, uid, data).show();
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void initTitle() {
        titleView.setLeftShow(true);
        titleView.setLogoShow(true);
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the list, whereas GiftInfoDialog's back opens the list again.
                GiftListDialog.this.dismiss();
            }
        });
    }

    /**
     * Same as GiftInfoDialog.showCode: copies the code to the clipboard, then shows it in an alert
     * with a single closing button.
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
    public void onClick(View v) {

    }

    @Override
    public void onCodeReceived(String id, String code, String msg) {
        // Adds "id_code" to the cached set for uid. Because it is a Set, saving the same
        // pair twice keeps a single entry.
        Set<String> set = preferences.getStringSet(uid, null);
        // The stored set is copied before adding, so a fresh set is written back and the returned
        // one is not changed in place.
        if (set != null) {
            set = new HashSet<>(set);
            set.add(id + "_" + code);
        } else {
            set = new HashSet<>();
            set.add(id + "_" + code);
        }
        preferences.putStringSet(uid, set);
        // Every gift with this id gets re_status "1", and the adapter is then given the updated
        // list.
        for (int i = 0; i < gifts.size(); i++) {
            if (id.equals(gifts.get(i).getId())) {
                gifts.get(i).setRe_status("1");
                gifts.set(i, gifts.get(i));
            }
        }
        adapter.setGifts(gifts);
        LogUtils.d("code :" + code + ",msg:" + msg);
        showCode(code);
    }

    @Override
    public void showGifts(ArrayList<GiftData> giftList) {
        // The returned list replaces the field, so later onCodeReceived calls mark items in this
        // new list; it relies on onCreateView having built the adapter.
        gifts = giftList;
        adapter.setGifts(gifts);
    }


    @Override
    public View onCreateView() {
        View root = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_gift_list", mContext), null);
        titleView = (BaseTitleView) root.findViewById(ResourcesUtils.getID("tr_title", mContext));
        recyclerView = (RecyclerView) root.findViewById(ResourcesUtils.getID("tr_recycler", mContext));
        preferences = new PreferenceHelper("gift_config");
        initList();
        return root;
    }

    @Override
    public void setUiBeforeShow() {
        initTitle();
        // Loading starts each time this runs, after initTitle has wired the back button.
        presenter.loadGifts(productId, uid);
    }

    @Override
    public void show() {
        // Sized after super.show() just as in GiftInfoDialog: 80% of screen width, with 50% of
        // height in portrait and 85% in landscape, e.g. a 1920 by 1080 landscape screen gives 1536
        // by 918.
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
