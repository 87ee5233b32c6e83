/*
 * Fetches the platform's notices and shows one at a time. onCreateView builds the list, whose
 * adapter reads the shared notices list. setNoticeType posts a signed request carrying product,
 * channel, type and an optional language, and its reply fills notices before showNotice(0) selects
 * the first. Clicking a title calls showNotice with its position. Because the adapter and
 * contentView only exist after onCreateView, the reply must arrive after the view is built.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.adapter.NoticeAdapter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The platform's notices: their titles in a list and the chosen one's content beside it. The
 * notices are requested by setNoticeType, after show(); without any the dialog closes.
 */
public class AnnouncementDialog extends BaseDialog<AnnouncementDialog> {

    private BaseTitleView titleView;
    private TextView contentView;
    private NoticeAdapter adapter;
    /**
     * The adapter reads this same list, so entries added here are what it shows; each successful
     * reply appends to it.
     */
    private ArrayList<NoticeData> notices = new ArrayList<>();

    public AnnouncementDialog(Activity activity) {
        super(activity);
    }

    public void setNoticeType(int noticeType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", TSdkCore.getInstance().productId + "");
        params.put("channel_mark", TSdkCore.getInstance().channelMark);
        params.put("type", noticeType + "");
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        ApiHttpClient.getInstance().postSignedArray(ApiUrls.noticeListUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate response) {
                // Only ret 1 with non-empty data is parsed as a list; otherwise notices stays as
                // it was and the empty check below decides.
                if (response.getRet() == 1 && !TextUtils.isEmpty(response.getDate())) {
                    List<NoticeData> list = new Gson().fromJson(response.getDate(), new TypeToken<ArrayList<NoticeData>>() {
                    }.getType());
                    notices.addAll(list);
                }
                // No notices, whether from an empty array, a ret other than 1 or empty data,
                // closes the dialog instead of showing a blank one.
                if (notices.isEmpty()) {
                    dismiss();
                    return;
                }
                showNotice(0);
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d("notice list failure -->" + error);
                // A failed request also closes the dialog.
                dismiss();
            }
        });
    }

    private void showNotice(int position) {
        // Marks the row as selected in the adapter before its content is shown.
        adapter.setSelectedPosition(position);
        String content = notices.get(position).getContent();
        try {
            // The content arrives URL-encoded, e.g. %3Cb%3EHi%3C%2Fb%3E becomes <b>Hi</b>, which
            // Html.fromHtml then renders bold; a plus sign decodes to a space. Java always
            // supports UTF-8, so the catch is not reached in practice.
            content = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        contentView.setText(Html.fromHtml(content));
    }

    @Override
    public View onCreateView() {
        // The layout and view ids are looked up by name at run time through ResourcesUtils.
        View root = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_announcement", mContext), null);
        titleView = (BaseTitleView) root.findViewById(ResourcesUtils.getID("tr_title", mContext));
        RecyclerView recyclerView = (RecyclerView) root.findViewById(ResourcesUtils.getID("tr_recycler", mContext));
        contentView = (TextView) root.findViewById(ResourcesUtils.getID("tr_notice_content", mContext));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built over the notices field, which is how replies reach the list.
        adapter = new NoticeAdapter(mContext, notices);
        adapter.setClickListener(new NoticeAdapter.OnNoticeClickListener() {
            @Override
            public void onItemClick(int position) {
                showNotice(position);
            }
        });
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void setUiBeforeShow() {
        titleView.setLeftShow(true);
        titleView.setLogoShow(true);
        // The left title button closes the dialog.
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Clicks are handled by the list listener and the title button, so this method does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
