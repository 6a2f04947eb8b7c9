/*
 * Binds InfoMessage rows into list cards whose layout is picked per item, and opens a detail
 * fragment when a card is tapped. getView inflates info_message_item_layout only for a new row,
 * caches its child views in a ViewHolder through initViewHolder, then calls fillData to set
 * visibility, text and images from the item's channel type and data type. Because rows are
 * recycled, fillData sets each child's visibility on every bind rather than relying on layout
 * defaults. Taps and the binding of the first five positions report events to KingsoftAgent.
 */
package com.velberia.info.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.info.db.InfoContent.InfoMessage;
import com.velberia.info.utils.InfoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import miui.app.Activity;

public class InfoMessageAdapter extends ArrayAdapter<InfoMessage> {
	private final String TAG = "InfoMessageAdapter";
	/**
	 * Must refer to an Activity: the click handler casts it. It can be replaced later through
	 * setActivity.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	public InfoMessageAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Configures the shared ImageLoader with the application context each time an adapter is
		// built.
		InfoUtils.configImageLoader(mContext.getApplicationContext());
	}
	
	private void fillData(final InfoMessage item,final ViewHolder holder) {
		final String sender = item.mSource;
		long sendTime = item.mDate;
		int dataType = item.mDataType;
		int channelType = item.mChannelType;
		
		String newsTitle = item.mTitle;   
		String newsSummary = item.mSummary;
		// An item with an empty summary shows its title in the summary view instead, for example
		// in dataType 0 where only the summary view is visible.
		if (TextUtils.isEmpty(newsSummary)) {
			newsSummary = newsTitle;
		}
		
		final String click_url = item.mWebUrl;
		String[] summaryPictures = item.mPictureUrl;
		// Reset on every bind because dataType 2 hides it; a recycled row that last showed a
		// type-2 item would otherwise stay hidden.
		holder.extraMessage.setVisibility(View.VISIBLE);
		
		holder.infoMessageItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.mDataType == 1){
					KingsoftAgent.onEventHappened("WPSMAIL_MIAD_29");
				}
				// Clicks do nothing once the activity is finishing or destroyed, so no fragment
				// transaction is started on a closing activity.
				Activity activity = (Activity) mContext;
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				if (item.mIsEntrance){
					KingsoftAgent.foundArticleDisplay(item.mServerID, KingsoftAgent.ArticleAction.CLICK,KingsoftAgent.PageName.NEWS_LIST);
				}
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_25");
					// The detail fragment receives the item's web URL under the key "url" and
					// replaces the container content. Adding it to the back stack lets Back return
					// to this list. commitAllowingStateLoss still commits after state was saved,
					// but the change may be lost if the activity is restored.
					InformationDetailFragment controlFragment = new InformationDetailFragment();
			        Bundle controlBundle = new Bundle();
			        controlBundle.putString("url", click_url);
			        controlFragment.setArguments(controlBundle);
			   
			        FragmentTransaction controlFt = activity.getFragmentManager().beginTransaction();
			        controlFt.replace(R.id.info_fragment_container, controlFragment);
			        controlFt.addToBackStack("");
			        controlFt.commitAllowingStateLoss();
			}
		});
		
		// Channel type 2 shows only channelImage; the text views are hidden and not updated in
		// this branch.
		if (channelType == 2) {
			//it shows a full image.
			holder.newsSource.setVisibility(View.GONE);
			holder.newsTitle.setVisibility(View.GONE);
			holder.newsSummary.setVisibility(View.GONE);
			holder.singleLargeImage.setVisibility(View.GONE);
			holder.singleImage.setVisibility(View.GONE);
			holder.multiImageContainer.setVisibility(View.GONE);
			holder.sendTime.setVisibility(View.GONE);
			holder.fromSender.setVisibility(View.GONE);
			holder.channelImage.setVisibility(View.VISIBLE);
			if(summaryPictures != null
				&& summaryPictures.length > 0
				&& !TextUtils.isEmpty(summaryPictures[0])){
				ImageLoader.getInstance().displayImage(summaryPictures[0], holder.channelImage,InfoUtils.getPictureDisplayOption());
			}

		}else {
			// Layout per dataType: 0 shows summary only, 1 shows title and small image, 2 shows
			// summary and large image without the extra row, 3 shows title and up to three images,
			// and any other value shows the title alone.
			switch (dataType) {
			case 0:
				holder.singleImage.setVisibility(View.GONE);
				holder.newsTitle.setVisibility(View.GONE);
				holder.singleLargeImage.setVisibility(View.GONE);
				holder.newsSummary.setVisibility(View.VISIBLE);
				holder.multiImageContainer.setVisibility(View.GONE);
				break;
			case 1:
				holder.newsTitle.setVisibility(View.VISIBLE);
				holder.newsSummary.setVisibility(View.GONE);
				holder.singleLargeImage.setVisibility(View.GONE);
				holder.singleImage.setVisibility(View.VISIBLE);
				holder.multiImageContainer.setVisibility(View.GONE);
				if (summaryPictures != null
						&& summaryPictures.length > 0
						&& !TextUtils.isEmpty(summaryPictures[0])) {
					ImageLoader.getInstance().displayImage(summaryPictures[0],
							holder.singleImage, InfoUtils.getPictureDisplayOption());
				}
				break;
			case 2:
				holder.singleImage.setVisibility(View.GONE);
				holder.newsTitle.setVisibility(View.GONE);
				holder.multiImageContainer.setVisibility(View.GONE);
				holder.extraMessage.setVisibility(View.GONE);
				holder.newsSummary.setVisibility(View.VISIBLE);
				holder.singleLargeImage.setVisibility(View.VISIBLE);
				if (summaryPictures != null
						&& summaryPictures.length > 0
						&& !TextUtils.isEmpty(summaryPictures[0])) {
					ImageLoader.getInstance().displayImage(summaryPictures[0],
							holder.singleLargeImage, InfoUtils.getPictureDisplayOption());
				}
				break;
			case 3:
				holder.newsTitle.setVisibility(View.VISIBLE);
				holder.newsSummary.setVisibility(View.GONE);
				holder.singleLargeImage.setVisibility(View.GONE);
				holder.singleImage.setVisibility(View.GONE);
				holder.multiImageContainer.setVisibility(View.VISIBLE);
				// Only as many slots as there are URLs are loaded, capped by the slot array. For
				// example, five URLs fill all three slots, and two URLs fill slots 0 and 1.
				if(summaryPictures != null
					&& summaryPictures.length > 0){
					// Bounded by both arrays: 5 URLs fill the 3 slots, and 2 URLs fill slots 0 and
					// 1. Unfilled slots are cleared below.
					for(int i =0; i< summaryPictures.length && i < holder.multiImage.length; i++){
						ImageLoader.getInstance().displayImage(summaryPictures[i],holder.multiImage[i],InfoUtils.getPictureDisplayOption());
					}
				}
				// Clears the slots left unused, starting at the URL count: two URLs clear slot 2,
				// a null array clears all three, five URLs skip the loop. Cancelling first stops a
				// pending load started for the row's earlier item from filling the slot
				// afterwards.
				for (int i = (summaryPictures == null ? 0 : summaryPictures.length); i < holder.multiImage.length; i++) {
					ImageLoader.getInstance().cancelDisplayTask(holder.multiImage[i]);
					holder.multiImage[i].setImageDrawable(null);
				}
				break;
			default:
				holder.newsTitle.setVisibility(View.VISIBLE);
				holder.newsSummary.setVisibility(View.GONE);
				holder.singleLargeImage.setVisibility(View.GONE);
				holder.singleImage.setVisibility(View.GONE);
				holder.multiImageContainer.setVisibility(View.GONE);
				break;
			}
			// Shared by every non-channel layout: source, time and texts are set even for views
			// the switch hid.
			holder.fromSender.setVisibility(View.VISIBLE);
			holder.channelImage.setVisibility(View.GONE);
			holder.newsSource.setVisibility(View.VISIBLE);
			holder.sendTime.setVisibility(View.VISIBLE);
			holder.newsSource.setText(sender);
			holder.newsTitle.setText(newsTitle);
			holder.newsSummary.setText(newsSummary);
			holder.sendTime.setText(InfoUtils.getDateShort(mContext, sendTime));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so lookups by id happen only
		// once per inflated row.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.info_message_item_layout, null);
			holder = new ViewHolder();
			initViewHolder(holder, view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		InfoMessage item = getItem(position);
		fillData(item,holder);
		// Each of positions 0 to 4 reports its own event id. This runs on every bind, so a row
		// scrolled back into view reports again.
		if(position >= 0 && position < 5)
		{
			switch(position)
			{
			case 0:
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_0D");
				break;
			case 1:
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_0E");
				break;
			case 2:
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_0F");
				break;
			case 3:
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_10");
				break;
			case 4:
				KingsoftAgent.onEventHappened("WPSMAIL_MIAD_11");
				break;
			default:
				break;
			}
		}
		return view;
	}

	/**
	 * Looks up every child the binding code uses and fills the three multiImage slots in order. It
	 * fills and returns the same holder it was given.
	 */
	ViewHolder initViewHolder(ViewHolder holder, View view) {
	
		holder.infoMessageItem = (RelativeLayout) view.findViewById(R.id.info_message_item);
		holder.singleImage = (ImageView) view.findViewById(R.id.info_message_item_single_picture);
		holder.singleLargeImage = (ImageView) view.findViewById(R.id.info_message_item_single_large_picture);
		holder.channelImage = (ImageView) view.findViewById(R.id.info_message_item_channel_picture);
		holder.mainContent = (LinearLayout) view.findViewById(R.id.info_item_main_content);
		holder.extraMessage = (LinearLayout) view.findViewById(R.id.extra_message);
		holder.fromSender = (TextView) view.findViewById(R.id.circle_message_item_from);
		holder.newsSource = (TextView) view.findViewById(R.id.info_message_item_source);
		holder.newsTitle = (TextView) view.findViewById(R.id.info_message_item_title);
		holder.newsSummary = (TextView) view.findViewById(R.id.info_message_item_summary);
		holder.sendTime = (TextView) view.findViewById(R.id.info_messgae_item_time);
		holder.multiImageContainer = (LinearLayout)view.findViewById(R.id.multi_image_container);
		holder.multiImage[0] = (ImageView) view.findViewById(R.id.multi_image0);
		holder.multiImage[1] = (ImageView) view.findViewById(R.id.multi_image1);
		holder.multiImage[2] = (ImageView) view.findViewById(R.id.multi_image2);
		return holder;
	}

	/**
	 * Replaces the context used by the click handler and by date formatting; it must be an
	 * Activity for clicks to work.
	 */
	public void setActivity(Context context) {
		this.mContext = context;
	}

	public static class ViewHolder {
	    public RelativeLayout infoMessageItem;
	    public ImageView  singleImage;
	    public ImageView  singleLargeImage;
		public ImageView  channelImage;
		public LinearLayout multiImageContainer;
		/**
		 * Fixed at three slots; this length bounds both image loops in dataType 3.
		 */
		public ImageView[]  multiImage = new ImageView[3];
		public LinearLayout mainContent;
	    public LinearLayout extraMessage;
		public TextView  fromSender;
	    public TextView newsSource;
		public TextView newsTitle;
		public TextView newsSummary;
		public TextView sendTime;
	}
}
