/*
 * Fills channel rows for a subscription list in one of two display modes and sends clicks to a
 * ChannelItemSelector. In selected mode, channels with id TOP or RECOMMENDATION are shown as fixed
 * and cannot be clicked, and all others get the chosen style. In unselected mode every row gets
 * the unchosen style and can be clicked. Rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.velberia.info.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.info.model.Channel;

public class SubscribeAdapter extends ArrayAdapter<Channel> {
	public static final int DISPLAY_MODE_SELECTED = 0;
	public static final String TOP = "1";
	public static final String RECOMMENDATION = "2";

	public static final int DISPLAY_MODE_UNSELECTED = 1;
	private static final String TAG = "SubscribeAdapter"; 

	private LayoutInflater mInflater;
	private Context mContext;
	private final int mDisplayMode;
	private ChannelItemSelector channelItemSelector;

	/**
	 * textViewResourceId goes only to the superclass; getView inflates its own row layout.
	 */
	public SubscribeAdapter(Context context, int textViewResourceId,
			int displayMode, ChannelItemSelector selector) {
		super(context, textViewResourceId);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDisplayMode = displayMode;
		channelItemSelector = selector;
	}

	static class ViewHolder {
		ImageView mImage;
		ImageView mSelected;
		TextView mChannelName;
	}

	private ViewHolder initViewHolder(ViewHolder viewHolder,
			RelativeLayout item_view) {
		viewHolder.mImage = (ImageView) item_view.findViewById(R.id.data);
		viewHolder.mSelected = (ImageView) item_view
				.findViewById(R.id.selected);
		viewHolder.mChannelName = (TextView) item_view
				.findViewById(R.id.channel_name);
		return viewHolder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout item_view = null;
		final ViewHolder viewHolder;
		// A new row is inflated and tagged with its holder; a recycled row reuses the holder from
		// its tag.
		if (null == convertView) {
			item_view = (RelativeLayout) mInflater.inflate(
					R.layout.subscribe_item_view, null);

			viewHolder = new ViewHolder();
			initViewHolder(viewHolder, item_view);
			item_view.setTag(viewHolder);
		} else { // 否则进行优化

			item_view = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) item_view.getTag();
		}
		final Channel item = getItem(position);
		viewHolder.mChannelName.setText(item.getName());
		// 操作模块
		switch (mDisplayMode) {
		case DISPLAY_MODE_SELECTED:
			// Requires a non-null channel id, since equals is called on it.
			if (item.getId().equals(TOP)
					|| item.getId().equals(RECOMMENDATION)) {
				viewHolder.mChannelName.setTextColor(mContext.getResources()
						.getColor(R.color.subscribe_item_default_color));
				viewHolder.mSelected
						.setImageResource(R.drawable.subscribe_default);
				// A recycled row may still hold a listener from an earlier channel;
				// setClickable(false) stops it from firing.
				item_view.setClickable(false);
			} else {
				viewHolder.mChannelName.setTextColor(mContext.getResources()
						.getColor(R.color.subscribe_item_selected_color));
				viewHolder.mSelected
						.setImageResource(R.drawable.subscribe_chose);
				item_view.setClickable(true);
				item_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(item);
					}
				});
			}
			break;
		case DISPLAY_MODE_UNSELECTED:
			viewHolder.mChannelName.setTextColor(mContext.getResources()
					.getColor(R.color.subscribe_item_unselected_color));
			viewHolder.mSelected.setImageResource(R.drawable.subscribe_unchose);
			// Setting a listener also makes the row clickable, which undoes any
			// setClickable(false) left from the other mode.
			item_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(item);
				}

			});

			break;
		default:
			break;
		}
		return item_view;
	}

	/**
	 * A null selector ignores the click.
	 */
	public void onItemClick(Channel item) {
		if (channelItemSelector != null) {
			channelItemSelector.onClick(item);
		}
	}
}
