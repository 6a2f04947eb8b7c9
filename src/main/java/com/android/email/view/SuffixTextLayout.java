/*
 * Shows a single line of text followed by a small suffix badge, both created in code and placed
 * side by side, centred vertically. onMeasure sizes each child at its natural size first and, when
 * the pair doesn't fit the allowed width, shrinks only the text, so it is cut with an ellipsis
 * while the badge keeps its full width. setContent and setSuffix change the two texts; a null
 * suffix hides the badge, which then takes no room.
 */
package com.android.email.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

import org.joor.Reflect;

public class SuffixTextLayout extends LinearLayout {
    TextView contentView;
    TextView suffixView;

    public SuffixTextLayout(Context context) {
        this(context, null);
    }

    public SuffixTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuffixTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    private void setupViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        contentView = new TextView(getContext());
        // Called by name through jOOR, so the method is looked up on the TextView instance at run
        // time rather than at compile time.
        Reflect.on(contentView).call("setEllipsisSmall", true);

        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setIncludeFontPadding(false);
        contentView.setSingleLine(true);
        contentView.setTextColor(getResources().getColor(R.color.text_black_50_color));

        suffixView = new TextView(getContext());
        suffixView.setBackgroundColor(getResources().getColor(R.color.suffix_background_color));
        suffixView.setGravity(Gravity.CENTER);
        suffixView.setIncludeFontPadding(false);
        suffixView.setTextColor(getResources().getColor(R.color.text_forth_color));
        suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_smaller_size));
        // Minimum width and height share one dimension, so a short suffix shows as a square badge
        // at least that size.
        suffixView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.message_list_item_suffix_minwidth));
        suffixView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.message_list_item_suffix_minwidth));

        addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gap between text and badge, set as the badge's left margin so onMeasure counts it in the
        // badge's width.
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_extend_margin_right);

        addView(suffixView, layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures both children itself instead of running LinearLayout's pass, so the rules below
        // decide every size.
        LayoutParams contentParam = (LayoutParams) contentView.getLayoutParams();
        LayoutParams suffixParam = (LayoutParams) suffixView.getLayoutParams();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = 0;
        int heightWith = 0;

        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // An unconstrained first pass gives each child its natural size, used for the desired
        // width and as upper bounds later.
        contentView.measure(unspecifiedSpec, unspecifiedSpec);

        int contentWidth = contentParam.leftMargin + contentParam.rightMargin + contentView.getMeasuredWidth();
        int contentHeight = contentParam.topMargin + contentParam.bottomMargin + contentView.getMeasuredHeight();

        suffixView.measure(unspecifiedSpec, unspecifiedSpec);

        // A gone suffix is still measured but adds nothing to width or height.
        boolean suffixGone = suffixView.getVisibility() == View.GONE;
        int suffixWidth = suffixGone ? 0 : suffixParam.leftMargin + suffixParam.rightMargin + suffixView.getMeasuredWidth();
        int suffixHeight = suffixGone ? 0 : suffixParam.topMargin + suffixParam.bottomMargin + suffixView.getMeasuredHeight();

        int desiredWidth = contentWidth + suffixWidth + getPaddingLeft() + getPaddingRight();
        measuredWidth = desiredWidth;
        heightWith = Math.max(contentHeight, suffixHeight) + getPaddingTop() + getPaddingBottom();

        // An exact width is always used; an at-most width only caps a larger desired width; an
        // unspecified width keeps the desired one.
        if (widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && measuredWidth > widthSize)) {
            measuredWidth = widthSize;
        }

        int contentWMesure;
        int contentHMesure;

        // When the row overflows, the text gets what is left after padding, the badge and the
        // text's own margins. E.g. width 300, no padding or margins, badge 40, text 320: desired
        // 360 exceeds 300, so the text is measured at 260 and ellipsized.
        if (desiredWidth > widthSize && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY)) {
            // 超出大小，需要重新设置
            contentWMesure = MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight() - suffixWidth - contentParam.leftMargin - contentParam.rightMargin, widthMode);
        } else {
            // Otherwise the text keeps its natural width, under the caller's width mode.
            contentWMesure = MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), widthMode);
        }

        // The badge is always measured at its natural width with no limit, so it never shrinks.
        int suffixWMesure = MeasureSpec.makeMeasureSpec(suffixView.getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
        int suffixHMesure;
        // Height counts as limited when exact, or when at-most and smaller than the natural
        // height; in that case the layout takes all of heightSize.
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && heightWith > heightSize)) {
            // 高度受限时，取可用高度与自身高度的较小值
            suffixHMesure = Math.min(heightSize - getPaddingTop() - getPaddingBottom(), suffixView.getMeasuredHeight());
            contentHMesure = Math.min(heightSize - getPaddingTop() - getPaddingBottom(), contentView.getMeasuredHeight());

            heightWith = heightSize;
        } else {
            // 高度自适应，content取default
            suffixHMesure = suffixView.getMeasuredHeight();
            contentHMesure = contentView.getMeasuredHeight();
        }

        // The caller's height mode is reused for both children, so under EXACTLY each is forced to
        // the height computed above.
        suffixHMesure = MeasureSpec.makeMeasureSpec(suffixHMesure, heightMode);
        contentHMesure = MeasureSpec.makeMeasureSpec(contentHMesure, heightMode);

        contentView.measure(contentWMesure, contentHMesure);
        suffixView.measure(suffixWMesure, suffixHMesure);

        setMeasuredDimension(measuredWidth, heightWith);
    }

    /**
     * 设置内容
     *
     * @param content content
     */
    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * 设置后缀内容
     *
     * @param suffix suffix
     */
    public void setSuffix(String suffix) {
        // A null suffix hides the badge; any string, even an empty one, shows it.
        if (suffix != null) {
            // Suffixes longer than two characters get side padding; one or two characters get none
            // and are centred within the badge's minimum size.
            if (suffix.length() > 2) {
                int paddingValue = getResources().getDimensionPixelSize(R.dimen.message_list_item_suffix_padding);
                suffixView.setPadding(paddingValue, 0, paddingValue, 0);
            } else {
                suffixView.setPadding(0, 0, 0, 0);
            }

            suffixView.setText(suffix);
            suffixView.setVisibility(View.VISIBLE);
        } else {
            suffixView.setVisibility(View.GONE);
        }
    }
}
