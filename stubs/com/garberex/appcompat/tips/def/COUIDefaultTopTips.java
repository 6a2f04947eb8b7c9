// Stand-in for COUI's COUIDefaultTopTips (vendor UI library, served by no registry): a tip card (start icon, tip
// text, a positive and a negative text button; an empty button text hides that button).
package com.garberex.appcompat.tips.def;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIDefaultTopTips extends LinearLayout {
    private final ImageView startIcon;
    private final TextView tipsText;
    private final Button positiveButton;
    private final Button negativeButton;

    public COUIDefaultTopTips(Context context) {
        this(context, null);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        startIcon = new ImageView(context);
        startIcon.setId(com.android.email.R.id.image);
        addView(startIcon);
        tipsText = new TextView(context);
        tipsText.setId(com.android.email.R.id.title);
        addView(tipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        negativeButton = newButton(context);
        positiveButton = newButton(context);
    }

    private Button newButton(Context context) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(GONE);
        addView(button);
        return button;
    }

    public void setStartIcon(Drawable drawable) {
        startIcon.setImageDrawable(drawable);
    }

    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

    public void setTipsTextColor(int color) {
        tipsText.setTextColor(color);
    }

    public void setPositiveButton(CharSequence text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setNegativeButton(CharSequence text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
