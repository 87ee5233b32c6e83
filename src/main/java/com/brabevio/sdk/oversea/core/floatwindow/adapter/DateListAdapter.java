/*
 * Backs a ListView with rows built from TRListDate entries, each row holding a left and a right
 * text view. The list type fixed in the constructor decides what fills those views. A recycled row
 * view carries its DateViewHolder as a tag, so the lookups by resource name run only when a row is
 * first inflated.
 */
package com.brabevio.sdk.oversea.core.floatwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.list.ListType;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class DateListAdapter extends BaseAdapter {
	private ArrayList<TRListDate> dates = new ArrayList<TRListDate>();;
	/**
	 * Holds the holder of whichever row getView handled most recently; each call overwrites it,
	 * and it keeps no per-row state.
	 */
	private DateViewHolder currentHolder;
	/**
	 * Compared against the ListType constants in getView; a row whose type matches none of them
	 * keeps whatever text it showed before it was recycled.
	 */
	private int listType;
	private Context context;

	class DateViewHolder {
		public LinearLayout listView;
		public TextView leftView;
		public TextView rightView;
	}

	public DateListAdapter(Context context, int type,
			ArrayList<TRListDate> dates) {
		this.context = context;
		listType = type;
		this.dates = dates;
	}

	public TRListDate getDate(int position) {
		return dates.get(position);
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return getDate(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					ResourcesUtils.getLayoutID("turing_sdk_list_date", context), null);
			currentHolder = new DateViewHolder();
			currentHolder.listView = (LinearLayout) view.findViewById(ResourcesUtils
					.getID("tr_list_date", context));

			currentHolder.leftView = (TextView) view.findViewById(ResourcesUtils
					.getID("tr_date_left", context));
			currentHolder.rightView = (TextView) view.findViewById(ResourcesUtils
					.getID("tr_date_right", context));

			view.setTag(currentHolder);
		} else {
			currentHolder = (DateViewHolder) view.getTag();
		}

		if (listType == ListType.COUNTRY) {
			currentHolder.leftView.setText(dates.get(position).getCountry());
			currentHolder.rightView.setText("");
		} else if (listType == ListType.NUMBER) {
			currentHolder.leftView.setText(dates.get(position).getCountry());
			// Appending an empty string hands setText text rather than the raw number, while the
			// country stays in the left view.
			currentHolder.rightView.setText(dates.get(position).getNumber()
					+ "");
		} else if (listType == ListType.COMMUNICATION) {
			currentHolder.leftView.setText(dates.get(position)
					.getCommunication());
			currentHolder.rightView.setText("");
		}

		return view;
	}

}
