/*
 * Feeds a RecyclerView of notice titles and highlights one selected row. Titles are URL-decoded as
 * UTF-8 before display. The selected row gets the blue background with white text, and every other
 * row the reverse. A tap reports the row's position to the registered listener, but the adapter
 * does not move the highlight itself; the host changes it through setSelectedPosition.
 */
package com.brabevio.sdk.oversea.core.floatwindow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter {
	private Context context;
	private ArrayList<NoticeData> notices = new ArrayList<NoticeData>();
	/**
	 * Starts at 0, so the first notice is highlighted until the host selects another.
	 */
	private int selectedPosition = 0;

	private OnNoticeClickListener clickListener;

	public NoticeAdapter(Context context, ArrayList<NoticeData> notices) {
		this.context = context;
		this.notices = notices;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createNoticeViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((NoticeViewHolder) holder, position);
	}

	public NoticeViewHolder createNoticeViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_notice_recycler_item", context), null);
		return new NoticeViewHolder(view);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Refreshes every row, so the old row loses its highlight as the new one gains it.
		notifyDataSetChanged();
	}

	public void bindViewHolder(NoticeViewHolder holder, final int position) {
		String title = notices.get(position).getTitle();
		try {
			// Turns percent escapes and plus signs back into characters; for example,
			// "Spring%20Event+News" becomes "Spring Event News". If the charset were refused, the
			// raw title would be shown.
			title = URLDecoder.decode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.titleView.setText(title);
		if (selectedPosition == position) {
			holder.titleView.setBackgroundColor(ResourcesUtils.getColor( "turing_sdk_color_blue_bg", context));
			holder.titleView.setTextColor(ResourcesUtils.getColor( "turing_sdk_color_white_bg", context));
		} else {
			holder.titleView.setBackgroundColor(ResourcesUtils.getColor(  "turing_sdk_color_white_bg", context));
			holder.titleView.setTextColor(ResourcesUtils.getColor( "turing_sdk_color_blue_bg", context));
		}

		holder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					// Only the position is reported; highlighting the tapped row is left to the
					// listener, which must call setSelectedPosition.
					clickListener.onItemClick(position);
				}
			}
		});
	}

	public void setClickListener(OnNoticeClickListener listener) {
		clickListener = listener;
	}

	@Override
	public int getItemCount() {
		return notices.size();
	}

	public class NoticeViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public NoticeViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(ResourcesUtils.getID("title_item", context));
		}
	}

	public interface OnNoticeClickListener {
		public void onItemClick(int position);
	}

}
