/*
 * A clickable text span that passes clicks to an IHyperlinkToActivity callback. It draws the link
 * in the privacy hyperlink color, in the medium Chinese typeface when one is available, and
 * without an underline.
 */
package com.huawei.aitranslation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.emailcommon.utility.HwUtils;

public class NoUnderlineSpan extends ClickableSpan {
    private Context mContext;
    private IHyperlinkToActivity mHyperlinkToActivity;
    private Typeface mHwChineseMediumFont;

    public interface IHyperlinkToActivity {
        public void startAction();
    }

    public NoUnderlineSpan(Context context, IHyperlinkToActivity iHyperlinkToActivity) {
        this.mContext = context;
        this.mHyperlinkToActivity = iHyperlinkToActivity;
        this.mHwChineseMediumFont = HwUtils.getHwChineseMediumTypeface();
    }

    public void onClick(View widget) {
        // A null callback makes the span inert on click.
        if (this.mHyperlinkToActivity != null) {
            this.mHyperlinkToActivity.startAction();
        }
    }

    public void updateDrawState(TextPaint ds) {
        // The parent call sets the link color and the underline first, so the color, typeface and
        // underline-off written after it are the ones that apply.
        super.updateDrawState(ds);
        if (this.mContext != null) {
            ds.setColor(this.mContext.getColor(R.color.privacy_hyperlink_color));
        }
        if (this.mHwChineseMediumFont != null) {
            ds.setTypeface(this.mHwChineseMediumFont);
        }
        ds.setUnderlineText(false);
    }
}
