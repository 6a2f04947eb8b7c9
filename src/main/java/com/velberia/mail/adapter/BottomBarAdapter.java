/*
 * Supplies the ten cells of the bottom bar's "more" grid, each pairing a drawable and a label
 * stored at the same position index. The constructor chooses the starting icons from the starred,
 * move-to, quick-reply, print and search flags, and refresh later swaps one entry and asks the
 * grid to redraw. isEnabled rejects the same positions that get disabled drawables, so greyed
 * cells also ignore taps. getView sizes each new cell from the quick reply bar's current height.
 */
package com.velberia.mail.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.ui.QuickReplyBottomBar;

public class BottomBarAdapter extends BaseAdapter{


	/**
	 * Indexed by the position constants below; both arrays must keep the same order, since
	 * getCount uses this array's length and getView reads both at one position.
	 */
	private int[] imageSource = {
			R.drawable.bottom_more_reply_selector,
			R.drawable.bottom_more_reply_all_selector,
			R.drawable.bottom_more_forward_selector,
			R.drawable.bottom_more_delete_selector,
			R.drawable.menu_mark_cancel_start,
			R.drawable.menu_mark_unread,
			R.drawable.menu_move,
			R.drawable.menu_share,
			R.drawable.menu_print,
			R.drawable.bottom_more_quick_reply_selector,
	};

	private int[] textSource={
			R.string.reply,
			R.string.reply_all,
			R.string.forward,
			R.string.delete,
			R.string.add_star,
			R.string.mark_unread,
			R.string.menu_move_to,
			R.string.bottom_bar_more_share,
			R.string.print,
			R.string.bottom_bar_more_quickreply,
	};

	public interface IMoreMenuLogic{
		public void reply();
		public void replyAll();
		public void forward();
		public void delete();
		public void star();
		public void markUnRead();
		public void moveTo();
		public void share();
		public void print();
		public void quickReply();

	}

	private Context mContext;
	private boolean enableMoveTo;
	private boolean mSearching;
	private boolean mIsEnablePrint;

	
	/**
	 * Cached in each inflated cell's tag; textColors and textSize keep the layout's own style so a
	 * recycled cell can drop the disabled move-to style.
	 */
	static class ViewHolder{
		ImageView imageView;
		TextView  textView;
		ColorStateList textColors;
		float textSize;
	}

	/**
	 * Positions into imageSource and textSource, also used by refresh and isEnabled.
	 */
	public final static int REPLY 		= 0;
	public final static int REPLYALL 	= 1;
	public final static int FORWARD 	= 2;
	public final static int DELETE 		= 3;
	public final static int STAR		= 4;
	public final static int UNREAD 		= 5;
	public final static int MOVE_TO 	= 6;
	public final static int SHARE 		= 7;
	public final static int PRINT 		= 8;
	public final static int QUICK_REPLY	= 9;

	public BottomBarAdapter(Context context,boolean starred,boolean enableMoveTo,boolean isSearching,boolean quickReplyPressed,boolean isCheckPrintSupport) {
		mContext = context;
		init(starred);
		this.enableMoveTo = enableMoveTo;
		this.mSearching = isSearching;
		// Print is enabled only when the caller asks for it and the system reports print support.
		this.mIsEnablePrint = (isCheckPrintSupport && Utility.isSupportSystemPrint(context))?true:false;
		if (enableMoveTo) {
			imageSource[MOVE_TO]=R.drawable.menu_move;
		}else{
			imageSource[MOVE_TO]=R.drawable.v6_bottom_btn_moveto_disable;
		}
		
		if (quickReplyPressed) {
			imageSource[QUICK_REPLY] = R.drawable.bottom_more_quick_reply_pressed;
		}
		if (!mIsEnablePrint) {
			imageSource[PRINT]=R.drawable.bottom_more_print_disable;
		}
		
		// Runs last so the search drawables override the move-to icon chosen above.
		if(isSearching) {
			disableForSearch();
		}
		
	}

	/** Search mode shows delete, star, unread and move-to with their disabled drawables. */
	private void disableForSearch() {
		imageSource[DELETE]=R.drawable.v6_bottom_btn_emtpytrash_disable;
		imageSource[STAR]=R.drawable.v6_bottom_btn_star_disable;
		imageSource[UNREAD]=R.drawable.bottom_more_unread_disable;
		imageSource[MOVE_TO]=R.drawable.v6_bottom_btn_moveto_disable;
	}

	public int getCount() {
		return imageSource.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Search mode blocks the four positions that disableForSearch greys out.
		if(mSearching) {
			if (DELETE == position || STAR == position || UNREAD == position || MOVE_TO == position) {
				return false;
			}
		}
		if (!enableMoveTo) {
			if (MOVE_TO == position) {
				return false;
			}
		}
		if (PRINT ==  position && !mIsEnablePrint) {
			return false;
		}
		// All other positions fall back to BaseAdapter, which treats them as enabled.
		return super.isEnabled(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// When this height is zero, the cell keeps the margins from its layout file.
		int height = QuickReplyBottomBar.sQuickReplyBottomHeight;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bottom_more_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.bottom_more_image);
			holder.textView = (TextView)convertView.findViewById(R.id.bottom_more_text);
			holder.textColors = holder.textView.getTextColors();
			holder.textSize = holder.textView.getTextSize();
			// Spread the items evenly over the height of the quick reply bar
			if (height != 0) {
				// Four rows of cells in portrait and two in landscape share the bar's height.
				int rows = 4;
				int orientation = mContext.getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					rows = 2;
				}
				int image_height = mContext.getResources().getDimensionPixelSize(R.dimen.quick_reply_imageview_height);
				int text_height = mContext.getResources().getDimensionPixelSize(R.dimen.bottom_btn_text_size);
				// Leftover height is split into a top and bottom margin per row; for example
				// height 800, image 60, text 20 and 4 rows give (800 - 320) / 8 = 60 px.
				int margin_height = (height - (image_height+text_height)*rows)/(2*rows);
				
				// A bar too short for the content would give a negative margin, so it is clamped
				// to zero.
				margin_height=margin_height>0?margin_height:0;
				
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				imageParams.setMargins(0, margin_height, 0, 0);
				holder.imageView.setLayoutParams(imageParams);
				
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				margin_height=margin_height>0?margin_height:0;
				
				textParams.setMargins(0, 0, 0, margin_height);
				holder.textView.setLayoutParams(textParams);

			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The drawable is set as the background, not as the image source.
		holder.imageView.setBackgroundResource(imageSource[position]);
		holder.textView.setText(textSource[position]);
		// Only a disabled move-to gets the disabled text style; every other cell restores the
		// saved colour and size, because a recycled view may still carry that style.
		if (MOVE_TO == position && !enableMoveTo) {
			holder.textView.setTextAppearance(mContext, R.style.menu_text_disable_style);
		} else {
			holder.textView.setTextColor(holder.textColors);
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
		}
		return convertView;
	}

	/**
	 * A starred message shows the remove-star icon and label; otherwise the add-star ones.
	 */
	private void init(boolean starred){
		if (starred) {
			imageSource[STAR] = R.drawable.menu_mark_start;
			textSource[STAR] = R.string.remove_star;
		}else {
			imageSource[STAR] = R.drawable.menu_mark_cancel_start;
			textSource[STAR] = R.string.add_star;
		}
	}

	/**
	 * index is a position constant, and value means starred for STAR, unread for UNREAD (which
	 * then offers "mark read"), and enabled for MOVE_TO; other indices only reapply search mode
	 * and redraw.
	 */
	public void refresh(int index,boolean value) {
		switch(index) {
		case STAR:
			init(value);
			break;
		case UNREAD:
			if (value) {
				imageSource[UNREAD] = R.drawable.menu_mark_unread;
				textSource[UNREAD] = R.string.mark_unread;
			}else{
				imageSource[UNREAD] = R.drawable.menu_mark_read;
				textSource[UNREAD] = R.string.mark_read;
			}
			break;
		case MOVE_TO:
			enableMoveTo = value;
			if (value) {
				imageSource[MOVE_TO]=R.drawable.menu_move;
			}else{
				imageSource[MOVE_TO]=R.drawable.v6_bottom_btn_moveto_disable;
			}
			break;
		default:
			break;
		} 
		// Reapplied because the cases above can restore enabled drawables that search mode must
		// keep disabled.
		if (mSearching) {
			disableForSearch();
		}
		notifyDataSetChanged();
	}
}
