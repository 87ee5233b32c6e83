/*
 * Plays the same role as the RecyclerView notice adapter, but for a ListView: it shows URL-decoded
 * notice titles and draws the row at selectedPosition in inverted colors. It has no click handling
 * of its own, so the hosting ListView's item listener must read the notice through getNotice and
 * call setSelectedPosition. Row views are recycled, with their holder stored as the view tag.
 */
package com.brabevio.sdk.oversea.core.floatwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
	private ArrayList<NoticeData> notices = new ArrayList<NoticeData>();;
	private Context context;
	/**
	 * Points at the holder of the row most recently bound; each getView call replaces it.
	 */
	private NoticeListViewHolder holder;

	private int selectedPosition = 0;

	public NoticeListAdapter(Context context, ArrayList<NoticeData> notices) {
		this.context = context;
		this.notices = notices;
	}

	public NoticeData getNotice(int position) {
		return notices.get(position);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					ResourcesUtils.getLayoutID("turing_sdk_notice_item", context), null);
			holder = new NoticeListViewHolder();
			holder.titleView = (TextView) view.findViewById(ResourcesUtils
					.getID("title_item", context));
			view.setTag(holder);
		} else {
			holder = (NoticeListViewHolder) view.getTag();
		}

		String title = notices.get(position).getTitle();
		try {
			title = URLDecoder.decode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		holder.titleView.setText(title);
		// Both colors are set on every bind, so a recycled view never keeps the highlight of the
		// row it showed before.
		if (selectedPosition == position) {
			holder.titleView.setBackgroundColor(ResourcesUtils.getColor(
					"turing_sdk_color_blue_bg", context));
			holder.titleView.setTextColor(ResourcesUtils.getColor(
					"turing_sdk_color_white_bg", context));
		} else {

			holder.titleView.setBackgroundColor(ResourcesUtils.getColor(
					"turing_sdk_color_white_bg", context));
			holder.titleView.setTextColor(ResourcesUtils.getColor(
					"turing_sdk_color_blue_bg", context));
		}

		return view;
	}

	public class NoticeListViewHolder {
		public TextView titleView;
	}
}
