/*
 * Builds, in code, a vertical strip: a 2-pixel divider above and below a centered blue status
 * text. Only setLoadInfo changes the text afterwards. All three constructors run initViews, so the
 * children exist however the view is created.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

public class MessageLoadInfoView extends LinearLayout {

    private TextView infoText;

    public MessageLoadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MessageLoadInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MessageLoadInfoView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The minimum height comes from a dimension resource; through its weight of 1, the text
        // takes whatever height the two dividers leave.
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.message_view_footer_load_info_height));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.background_pressed_enable);

        View topDivider = new View(getContext());
        topDivider.setBackgroundResource(R.color.text_black_10_color);
        View bottomDivider = new View(getContext());
        bottomDivider.setBackgroundResource(R.color.text_black_10_color);
        // Children are added top divider, text, bottom divider; the bottom divider is created
        // early but added last.
        addView(topDivider, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        infoText = new TextView(getContext());
        // The size is set in raw pixels because getDimensionPixelSize has already converted the
        // dimension to pixels.
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.mz_text_size_normal));
        infoText.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
        Typeface font = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        infoText.setTypeface(font);
        infoText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        addView(infoText,params);
        addView(bottomDivider, LinearLayout.LayoutParams.MATCH_PARENT, 2);
    }

    public void setLoadInfo(String text) {
        infoText.setText(text);
    }
}
