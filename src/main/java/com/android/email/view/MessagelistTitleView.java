/*
 * Shows a title and a subtitle side by side on one line, each limited to one line and ellipsized
 * at the end; this ViewGroup measures and places them itself. onMeasure gives the subtitle its
 * natural width first and lets the title shrink into what remains, so a long title is cut before
 * the subtitle is. onLayout centers the title vertically and aligns the subtitle's center with the
 * title's. It mirrors their horizontal places when the layout direction is right to left.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

public class MessagelistTitleView extends ViewGroup {

    private TextView titleView;
    private TextView subTitleView;

    public MessagelistTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessagelistTitleView(Context context) {
        this(context, null);
    }

    public MessagelistTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        Resources res = context.getResources();

        titleView = new TextView(context);
        styleText(titleView, res.getColor(R.color.text_black_90_color),
                res.getDimensionPixelSize(R.dimen.mz_text_size_h8),
                TextUtils.TruncateAt.END);

        subTitleView = new TextView(context);
        styleText(subTitleView, res.getColor(R.color.text_black_90_color),
                res.getDimensionPixelSize(R.dimen.mz_text_size_h8),
                TextUtils.TruncateAt.END);


        addView(titleView);
        addView(subTitleView);
    }

    private void styleText(TextView textView, int textColor,
                           int textSize, TextUtils.TruncateAt ellipsize) {
        // Font padding is excluded, so the measured heights used for centering in onLayout cover
        // the text line alone.
        textView.setMaxLines(1);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setEllipsize(ellipsize);
        Typeface font = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        textView.setTypeface(font);
    }


    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        // childLeft moves from the start padding across each visible child in turn.
        int childLeft = getPaddingStart();
        final int width = getMeasuredWidth();
        if (titleView.getVisibility() == View.VISIBLE) {
            // The title is centered in the view's own height; for example, a height of 56 and a
            // title of 20 give a top of 18.
            top = (height - titleView.getMeasuredHeight()) / 2;
            // In RTL the title is placed against the right edge, moved in from it by the start
            // padding.
            int titleLeft = isRtl() ? width - titleView.getMeasuredWidth() - childLeft : childLeft;
            titleView.layout(titleLeft, top, titleLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            childLeft += titleView.getMeasuredWidth();
        }

        if (subTitleView.getVisibility() == View.VISIBLE) {
            // The subtitle's center matches the title's; for example, a title of 20 and a subtitle
            // of 14 at top 18 give 18 + 3 = 21.
            int topTemp = top + (titleView.getMeasuredHeight() - subTitleView.getMeasuredHeight()) / 2;
            // In RTL the subtitle's left edge is the width minus the running offset and its own
            // width, which puts it just left of the title.
            childLeft = isRtl() ? width - (childLeft + +subTitleView.getMeasuredWidth()) : childLeft;
            subTitleView.layout(childLeft, topTemp, childLeft + subTitleView.getMeasuredWidth(), topTemp + subTitleView.getMeasuredHeight());
            childLeft += subTitleView.getMeasuredWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingStart() + getPaddingEnd();
        // This is the width left for the title: the given width minus horizontal padding and, when
        // shown, the subtitle's natural width. For example, 400 − 32 − 80 leaves 288.
        int width = MeasureSpec.getSize(widthMeasureSpec) - paddingH;
        if (subTitleView.getVisibility() == View.VISIBLE) {
            // The subtitle is measured without constraints, so it is never ellipsized here.
            subTitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width -= subTitleView.getMeasuredWidth();
        }
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // super.onMeasure sets this view's own size from the specs and its minimums; it does not
        // measure the children again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setTitle(String title) {
        // Any title that Utility.isEmpty reports as empty is shown as a single space.
        if (Utility.isEmpty(title)) {
            title = " ";
        }
        titleView.setText(title);
    }
}
