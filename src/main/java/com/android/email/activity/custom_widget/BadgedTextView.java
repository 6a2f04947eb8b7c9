/*
 * Pairs a text line with an optional count badge inflated from a layout, with setters that route
 * each value to the text view or the badge view. On layout with the badge visible, the badge is
 * measured at a fixed height. If text plus badge overflow the width, the text is remeasured to the
 * space the badge leaves, so the badge stays in view. Layout direction and the mirroring of the
 * badge background follow the app's RTL check once, at construction.
 */
package com.android.email.activity.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.util.EmailFeature;

/**
 * A text view with an optional badge showing a number next to the text.
 */
public class BadgedTextView extends LinearLayout {
	TextView mTextView = null;
	TextView mBadgeView = null;
	Drawable mBadgeDrawable = null;

	private int mBadgeLayoutHeight;
	
	public BadgedTextView(Context context) {
		super(context, null);
		init(context, null);
	}

	/**
	 * Inflates into this view itself, so the text and badge children must exist in that layout
	 * under these ids.
	 */
	private void init(Context context, AttributeSet attr) {
		LayoutInflater.from(context).inflate(R.layout.badged_textview, this, true);
		
		mTextView = (TextView)findViewById(R.id.text);
		mBadgeView = (TextView)findViewById(R.id.badge);
		mBadgeDrawable = getResources().getDrawable(R.drawable.email_bg_numberbox_sel);
		int badgeLeftPadding = getResources().getDimensionPixelSize(R.dimen.message_list_item_count_icon_more_padding_left);
		int badgeRightPadding = getResources().getDimensionPixelSize(R.dimen.message_list_item_count_icon_more_padding_right);
		// Used in onLayout as the exact height the badge is measured to.
		mBadgeLayoutHeight = getResources().getDimensionPixelSize(R.dimen.message_list_item_thread_layout_height);
		// The badge keeps this container's top and bottom padding but gets its own start and end
		// padding.
		mBadgeView.setPaddingRelative(badgeLeftPadding, getPaddingTop(), badgeRightPadding, getPaddingBottom());
		mBadgeView.setHorizontallyScrolling(false);

		if (EmailFeature.isRTLLanguage()) {
			mBadgeDrawable.setAutoMirrored(true);
			setLayoutDirection(LAYOUT_DIRECTION_RTL);
		} else {
			mBadgeDrawable.setAutoMirrored(false);
			setLayoutDirection(LAYOUT_DIRECTION_LTR);
		}
	}
	
	public void setText(CharSequence text, CharSequence badge) {
		mTextView.setText(text);
		mBadgeView.setText(badge);
	}
	
	/**
	 * Both sizes are raw pixels, not scaled units.
	 */
	public void setTextSize(int textSize, int badgeSize) {
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeSize);
	}
	
	public void setTextColor(int textColor, int badgeColor) {
		mTextView.setTextColor(textColor);
		mBadgeView.setTextColor(badgeColor);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden badge takes no room and onLayout skips the
	 * remeasure.
	 */
	public void showBadge(boolean show) {
		if (show)
			mBadgeView.setVisibility(View.VISIBLE);
		else
			mBadgeView.setVisibility(View.GONE);
	}
	
	public void setTypeface(Typeface typeface) {
		mTextView.setTypeface(typeface);
		return;
	}
	
	public Paint getPaint() {
		return mTextView.getPaint();
	}
	
	public void setHorizontallyScrolling(boolean whether) {
		mTextView.setHorizontallyScrolling(whether);
	}

	/**
	 * Re-measures the text so that it leaves room for a visible badge.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Clamping keeps the width specs below from going negative when the bounds are inverted.
		if (r < l) {
			r = l;
		}
		if(mBadgeView.getVisibility() == VISIBLE) {
			mBadgeView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mBadgeLayoutHeight, MeasureSpec.EXACTLY));

			// Text not yet measured gets a first pass at the full width, so the overflow check
			// below compares a real width.
			if (mTextView.getMeasuredWidth() == 0) {
				mTextView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			}

			int availableWidth = r - l - getPaddingLeft() - getPaddingRight();
			int badgeWidth = mBadgeView.getMeasuredWidth();
			// Example: 300 px available, badge 60, text 280; 340 exceeds 300, so the text is
			// remeasured to at most 240 px.
			if (mBadgeView.getMeasuredWidth() + mTextView.getMeasuredWidth() > availableWidth)
				mTextView.measure(MeasureSpec.makeMeasureSpec(availableWidth - badgeWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
	    super.onLayout(changed, l, t, r, b);
	}

	public boolean isEllipsis() {
		// The Samsung TextView.isEllipsis: the platform layout cut the text's last line.
		return mTextView.getLayout() != null
				&& mTextView.getLayout().getEllipsisCount(mTextView.getLineCount() - 1) > 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Skips drawing children until the view has a width.
		if (getWidth() > 0) super.dispatchDraw(canvas);
	}
}
