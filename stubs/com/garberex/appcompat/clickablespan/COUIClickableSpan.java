// Stand-in for COUI's COUIClickableSpan (vendor UI library, served by no registry): a link span in the theme's
// primary colour that calls its click listener.
package com.garberex.appcompat.clickablespan;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIClickableSpan extends ClickableSpan {
    public interface SpannableStrClickListener {
        void onClick();
    }

    private final int linkColor;
    private SpannableStrClickListener listener;

    public COUIClickableSpan(Context context) {
        linkColor = COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary,
                context.getColor(android.R.color.holo_blue_dark));
    }

    public void setStatusBarClickListener(SpannableStrClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
