/*
 * Shows a label followed by recipient names, each drawn by its own replacement span, and opens a
 * contact dialog when a name is tapped. init must run before expand, since it loads the sizes,
 * colour and width the spans measure against. setAddressList builds ';'-separated text, and expand
 * turns it into spans once. onDraw rebuilds the spans when the width changes. The label's width,
 * mOffset, is reserved before the first name so both share a line, and touch handling applies the
 * same offset.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.MessageScrollView;
import com.huawei.emailcommon.utility.ChipsInterface;
import com.huawei.mail.utils.CommonHelper;

import java.util.List;

public class AddressView<E extends ChipsInterface> extends FrameLayout implements MessageScrollView.Touchable {
    private Context mContext;

    private int mLabelTextSize;

    private TextView mAddressLabel;

    private TextView mAddressView;

    private int mAddressTextSize;

    private int mAddressColor;

    private String mAddressText = "";

    private String mLableText;

    private int mMaxWidth;

    private EmailChipsContainer mChipsContainer;

    private List<E> mList;

    private SpannableStringBuilder mSpannableStringBuilder;

    /**
     * Set on ACTION_DOWN and reported through wasTouched until clearTouched resets it.
     */
    private boolean mTouched;

    /**
     * Bottom of the first text line, recorded while first-line spans draw; touches above it get
     * the RTL offset correction.
     */
    private int mFirstLineBottom;

    /**
     * Label width in pixels, measured lazily by getFirstLineOffset and then kept; 0 means not yet
     * measured.
     */
    private int mOffset = 0;

    public AddressView(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAddressLabel = (TextView) findViewById(R.id.label);
        mAddressView = (TextView) findViewById(R.id.address);
    }

    /**
     * A space is appended to the label so the first name does not touch it. mMaxWidth from
     * resources is only a starting width until onDraw sees the real one.
     */
    public void init(String labelString, CharSequence contentDescription, EmailChipsContainer container) {
        Resources res = mContext.getResources();
        mAddressColor = mContext.getColor(R.color.grayish_blue);
        mLabelTextSize = res.getDimensionPixelSize(R.dimen.email_header_label_and_detail_label_text_size);
        mAddressTextSize = res.getDimensionPixelSize(R.dimen.email_header_address_text_size);
        mMaxWidth = res.getDimensionPixelSize(R.dimen.max_address_view_width);
        mChipsContainer = container;
        mLableText = labelString + " ";
        setContentDescription(contentDescription);
    }

    public void setAddressList(List<E> list) {
        mList = list;
        mAddressText = initAddressText();
    }

    /**
     * Spans are built on the first expand only; later calls just show the view again and leave
     * onDraw to rebuild on a width change.
     */
    public void expand() {
        if (mSpannableStringBuilder == null) {
            mAddressLabel.setText(mLableText);
            mAddressView.setText(getAddressesText());
        }
        setVisibility(View.VISIBLE);
    }

    public void shrink() {
        setVisibility(View.GONE);
    }

    /**
     * Each span covers one name plus its ';'. Example: "A; B;" gives spans [0,2) and [3,5) with
     * indices 0 and 1, then start passes the length and the loop ends. A ';' at position 0 also
     * ends the loop, as does text after the last ';'.
     */
    private SpannableStringBuilder getAddressesText() {
        mSpannableStringBuilder = new SpannableStringBuilder(mAddressText);
        int start = 0;
        int index = 0;
        int count = 0;
        while (start < mAddressText.length()) {
            index = mAddressText.indexOf(";", start);
            if (index > 0) {
                AddressSpan addressSpan = new AddressSpan(mAddressText.substring(start, index + 1), count);
                mSpannableStringBuilder.setSpan(addressSpan, start, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // skip the separator and the space after it
                start = index + 2;
                count++;
            } else {
                break;
            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * Each name gets "; " except the last, which gets ";", though a single name keeps "; ".
     * Example: ["A","B"] becomes "A; B;" and ["A"] becomes "A; ".
     */
    private String initAddressText() {
        if (null == mList) {
            return "";
        }
        int addressSize = mList.size();
        StringBuilder addressBuilder = new StringBuilder();
        for (int i = 0; i < addressSize; i++) {
            E personalAddress = mList.get(i);
            String personAlAddressText = personalAddress.getDisplayPersonal();
            addressBuilder.append(personAlAddressText);
            if (i != addressSize - 1 || i == 0) {
                addressBuilder.append("; ");
            } else {
                addressBuilder.append(";");
            }
        }
        return addressBuilder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth is 0 before layout. The first real width, and any later change, rebuilds the
        // spans so ellipsizing uses that width.
        int self_width = getWidth();
        if (0 != self_width && mMaxWidth != self_width) {
            mMaxWidth = self_width;
            mAddressView.setText(getAddressesText());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN makes the following move and up events come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouched = true;
            return true;
        }
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // On the first line in RTL, the tap's x is shifted by the label width, as the spans were
        // placed.
        if (touchY < mFirstLineBottom && CommonHelper.isDeviceUsingRtlLanguage(getContext())) {
            touchX += mOffset;
        }
        int pos = mAddressView.getOffsetForPosition(touchX, touchY);
        AddressSpan span = getSpan(pos);
        if (span == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Only a lift over a span opens the dialog, passing the span's count index.
        if (action == MotionEvent.ACTION_UP) {
            LogUtils.d("AddressView", "onTouchEvent : ACTION_UP gonna to create a contact dialog");
            mChipsContainer.createContactDialog(span.getIndex());
            return true;
        }
        return super.onTouchEvent(event);
    }

    private class AddressSpan extends ReplacementSpan {

        private int mIndex;

        private CharSequence mText;

        private int mTextWidth;

        private float mAvailableWidth;

        private boolean mIsFristAddress;

        public AddressSpan(CharSequence string, int index) {
            this.mIndex = index;
            mAvailableWidth = calculateAvailableWidth();
            mIsFristAddress = (index == 0);
            mText = ellipsizeText(string, mIsFristAddress);
            mTextWidth = measuereWidth(mAddressTextSize, mText);
        }

        /**
         * The first name loses the label width from its room and, in RTL, gets a leading space.
         * Text past the limit ends in an ellipsis.
         */
        private CharSequence ellipsizeText(CharSequence oText, boolean isFirstLine) {
            float ellipsizedWidth = mAvailableWidth;
            mOffset = getFirstLineOffset();
            if (isFirstLine) {
                ellipsizedWidth = ellipsizedWidth - mOffset;
                if (isRtlLanguages()) {
                    oText = " " + oText;
                }
            }
            TextPaint textPaint = getTextPaint();
            textPaint.setTextSize(mAddressTextSize);
            return TextUtils.ellipsize(oText, textPaint, ellipsizedWidth, TextUtils.TruncateAt.END);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The first span reports the label width on top of its text width, so the layout
            // leaves room for the label.
            return mIsFristAddress ? mTextWidth + mOffset : mTextWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
            // save and restore keep this span's translation from carrying over to the next span.
            canvas.save();
            paint.setTextSize(mAddressTextSize);
            paint.setColor(mAddressColor);
            // A top of 0 means the span is on the first line. There the first name shifts right by
            // the label width in LTR, and other names shift left by it in RTL.
            if (top == 0) {
                mFirstLineBottom = bottom;
                float tranX = getTranslateX();
                if (tranX != 0) {
                    canvas.translate(tranX, 0);
                }
            }
            canvas.drawText(mText, 0, mText.length(), x, y, paint);
            canvas.restore();
        }

        public int getIndex() {
            return mIndex;
        }

        private float getTranslateX() {
            float tranX = 0;
            if (isRtlLanguages()) {
                if (!mIsFristAddress) {
                    tranX = -mOffset;
                }
            } else {
                if (mIsFristAddress) {
                    tranX = mOffset;
                }
            }
            return tranX;
        }
    }

    /**
     * A position equal to a span's end still matches, so a tap just after a ';' resolves to that
     * name.
     */
    private AddressSpan getSpan(int pos) {
        if (mSpannableStringBuilder == null) {
            return null;
        }
        SpannableStringBuilder builder = mSpannableStringBuilder;
        AddressSpan[] addressSpans = builder.getSpans(0, builder.length(), AddressSpan.class);
        for (AddressSpan span : addressSpans) {
            if (span == null) {
                break;
            }
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            if (pos >= start && pos <= end) {
                return span;
            }
        }
        return null;
    }

    private TextPaint getTextPaint() {
        return mAddressView.getPaint();
    }

    /**
     * Sets the size on the TextView's own paint before measuring and floors the result to whole
     * pixels.
     */
    private int measuereWidth(int textsize, CharSequence text) {
        TextPaint textPaint = getTextPaint();
        textPaint.setTextSize(textsize);
        return (int) Math.floor(textPaint.measureText(text, 0, text.length()));
    }

    private float calculateAvailableWidth() {
        return mMaxWidth - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Null or one-name lists count as one line; otherwise label plus names must be narrower than
     * the available width. Example: with 300 px free, a 120 px label and 190 px of names make 310,
     * so false.
     */
    public boolean isOnlyOneLine() {
        if (mList == null) {
            return true;
        }
        if (mList.size() == 1) {
            return true;
        }
        int widget = measuereWidth(mAddressTextSize, mAddressText) + measuereWidth(mLabelTextSize, mLableText);
        boolean result = true;
        float available = calculateAvailableWidth();

        if (available > widget) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean wasTouched() {
        return mTouched;
    }

    @Override
    public void clearTouched() {
        mTouched = false;
    }

    private boolean isRtlLanguages() {
        return CommonHelper.isDeviceUsingRtlLanguage(getContext());
    }

    /**
     * Measured once with the label's text size, not the address size, then cached.
     */
    private int getFirstLineOffset() {
        if (mOffset == 0) {
            mOffset = measuereWidth(mLabelTextSize, mLableText);
        }
        return mOffset;
    }

}
