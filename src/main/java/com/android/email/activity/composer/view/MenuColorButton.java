/*
 * Toolbar button that shows a colour swatch: the constructor inflates its layout into itself and
 * starts the swatch white, and setColor repaints it. When Email.VEGA_GUI_FOR_EF52SKL is set and
 * the text element is an ImageView, the frame's own background drawable is moved into that image
 * and removed from the frame.
 */
package com.android.email.activity.composer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.email.Email;
import com.android.email.R;

public class MenuColorButton extends FrameLayout {
    private ImageView mImage;
    private View mColor_view;

    public MenuColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.menu_color_button, this);
        mColor_view = findViewById(R.id.bt_spinner_color_view);
        mColor_view.setBackgroundColor(Color.WHITE);
        if (Email.VEGA_GUI_FOR_EF52SKL) {
            final View sc = findViewById(R.id.bt_spinner_color_text);
            if (sc instanceof ImageView) {
                mImage = (ImageView) sc;
                final Drawable drawable = getBackground();
                setBackgroundDrawable(null);
                mImage.setImageDrawable(drawable);
            }
        }
    }

    public MenuColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Delegates with null attrs, which in turn reaches the main constructor with defStyle 0.
     */
    public MenuColorButton(Context context) {
        this(context, null);
    }

    public void setColor(int color) {
        mColor_view.setBackgroundColor(color);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }
}
