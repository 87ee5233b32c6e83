/*
 * Feeds a RecyclerView of gift rows from a list of GiftData, showing each gift's name, its
 * contents and an action label. Binding sets the label and its background from the gift's status.
 * It also wires two clicks, one on the label and one on the whole row, to listeners that the host
 * registers through the setters. Either listener may be left unset, and then that click does
 * nothing.
 */
package com.brabevio.sdk.oversea.core.floatwindow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter {
	private Context context;
	private ArrayList<GiftData> gifts = new ArrayList<GiftData>();

	private OnCopyClickListener copyListener;

	private OnDetailClickListener detailListener;

	public GiftAdapter(Context context, ArrayList<GiftData> gifts) {
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGiftViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((GiftViewHolder) holder, position);
	}

	/**
	 * Inflates without a parent, so the row is not attached here; the RecyclerView adds it when
	 * the holder is placed.
	 */
	public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_gift_item", context),null);
		return new GiftViewHolder(view);
	}

	public void bindViewHolder(GiftViewHolder holder, final int position) {
		// A status of "0" shows the receive label on a blue background; any other value shows the
		// copy label on a gray one.
		if (gifts.get(position).getRe_status().equals("0")) {
			holder.copyView.setText(ResourcesUtils.getString("turing_sdk_receive",context));
			holder.copyView.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_blue_bg", context));
		} else {
			holder.copyView.setText(ResourcesUtils.getString("turing_sdk_copy", context));
			holder.copyView.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_gray_bg", context));
		}
		holder.titleView.setText(gifts.get(position).getPack_name());
		holder.infoView.setText(gifts.get(position).getPack_contact());
		// The position is captured when the row is bound. A click reads the gift at that index in
		// whatever list the adapter holds when tapped, and passes on only its id.
		holder.copyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(copyListener != null) {
					copyListener.onCopyClick(gifts.get(position).getId());
				}
			}
		});

		holder.layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detailListener != null) {
					detailListener.onDetailClick(gifts.get(position));
				}
			}
		});
	}

	public void setCopyClickListener(OnCopyClickListener listener) {
		this.copyListener = listener;
	}

	public void setDetailClickListener(OnDetailClickListener listener) {
		this.detailListener = listener;
	}

	/**
	 * Replaces the whole list and redraws every row, which also rebinds the click handlers to the
	 * new entries.
	 */
	public void setGifts(ArrayList<GiftData> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return gifts.size();
	}

	
	/**
	 * Declared as an inner class so it can use the adapter's context to look up view ids by name.
	 */
	public class GiftViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView infoView;
		private TextView copyView;
		private LinearLayout layoutView;

		public GiftViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(ResourcesUtils.getID("gift_title",context));
			copyView = (TextView) view.findViewById(ResourcesUtils.getID("copy",context));
			infoView = (TextView) view.findViewById(ResourcesUtils.getID("gift_info",context));
			layoutView = (LinearLayout) view.findViewById(ResourcesUtils.getID("item_layout",context));
		}
	}
	
	public interface OnCopyClickListener
	{
		public void onCopyClick(String giftId);
	}
	
	public interface OnDetailClickListener
	{
		public void onDetailClick(GiftData gift);
	}

}
