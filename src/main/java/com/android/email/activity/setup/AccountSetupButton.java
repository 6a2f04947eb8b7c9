/*
 * Draws a button that adds a "next" arrow after its label whenever the text equals the next_action
 * string. Label and arrow are shifted together so the pair stays centred, and the arrow is
 * mirrored for right-to-left languages. onFinishInflate measures the label, loads the icon and
 * reads the RTL flag once, and onDraw uses those values on every frame.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.email.R;
import com.android.email.util.EmailFeature;

public class AccountSetupButton extends Button {

    private boolean mIsNext = false;
    private Drawable mNextIcon;
    /**
     * Width of the label measured once at inflation; later text changes are not remeasured.
     */
    private int mTextPaintLength = 0;
    private int mTextMargin = 0;
    private boolean mRtlEnabled = false;

    public AccountSetupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsNext = false;
    }

    public AccountSetupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsNext = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String text = getText().toString();
        Paint p = this.getPaint();
        // Measured on the upper-cased label.
        mTextPaintLength = (int) p.measureText(text.toUpperCase());
        mNextIcon = this.getResources().getDrawable(R.drawable.tw_btn_icon_next_holo_light);
        // An 8dp gap between the label and the icon.
        mTextMargin = convertDipToPixels(8);
        mRtlEnabled = EmailFeature.isRTLLanguage();
    }

    @Override
    public void onDraw(Canvas canvas) {

        int textX = 0;
        int iconX = 0;
        int iconY = 0;
        int tranx;

        String text = getText().toString();
        // mIsNext follows the current text on every draw.
        mIsNext = text.equals(this.getResources().getString(R.string.next_action));
        int width = getWidth();
        int height = getHeight();

        // Example: width 300 and label width 100 give textX 100, and with a 16px margin iconX is
        // 216.
        textX = (width - mTextPaintLength) / 2;
        iconX = textX + mTextPaintLength + mTextMargin;

        iconY = (height - mNextIcon.getIntrinsicHeight()) / 2;
        // Shift the text by half the icon width so text and icon stay centered together
        tranx = -(mNextIcon.getIntrinsicWidth() / 2);
        if (mRtlEnabled) {
            // In RTL the shift goes right instead of left.
            tranx = -tranx;
        }

        if (mIsNext) {
            // The translate happens before super.onDraw, so the label itself moves by half the
            // icon width.
            canvas.translate(tranx, 0);

        }

        super.onDraw(canvas);

        if (mIsNext) {

            if (isEnabled()) {
                // A disabled button draws the icon at alpha 102 of 255, about 40%.
                mNextIcon.setAlpha(255);
            } else {
                mNextIcon.setAlpha(102);
            }
            mNextIcon.setBounds(iconX, iconY,
                    iconX + mNextIcon.getIntrinsicWidth(), iconY + mNextIcon.getIntrinsicHeight());

            if (mRtlEnabled) {
                // In RTL the icon's right edge sits at iconX instead of its left edge.
                mNextIcon.setBounds(iconX - mNextIcon.getIntrinsicWidth(), iconY,
                        iconX,
                        iconY + mNextIcon.getIntrinsicHeight());
                // After the translate, the point width/2 - tranx is the view's centre, so the 180°
                // turn mirrors the icon to the other side and flips the arrow.
                canvas.rotate(180, (width / 2) - tranx, height / 2);
            }

            mNextIcon.draw(canvas);
            // Undoes the earlier translate.
            canvas.translate(-tranx, 0);
        }
    }

    private int convertDipToPixels(float dips) {
        // Rounds to the nearest pixel: 8dp at density 1.5 gives 12.5, which becomes 12, and at
        // density 2.0 it gives 16.5, which becomes 16.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }
}
