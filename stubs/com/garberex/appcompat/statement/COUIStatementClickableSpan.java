// Stand-in for COUI's COUIStatementClickableSpan (vendor UI library, served by no registry): a link span of a
// statement text, in the theme's primary colour without underline.
package com.garberex.appcompat.statement;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIStatementClickableSpan extends ClickableSpan {
    private final int linkColor;

    public COUIStatementClickableSpan(Context context) {
        linkColor = COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary,
                context.getColor(android.R.color.holo_blue_dark));
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
