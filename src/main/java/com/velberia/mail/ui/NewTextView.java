/*
 * Keeps the full text set by callers. On each measure with a nonzero width, it shows that text
 * ellipsized to the space left after compound padding, using the view's ellipsize mode.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NewTextView extends TextView{
    private CharSequence fullText;
    public NewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CharSequence getRealText(){
        return fullText;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != 0) {
            final CharSequence realText = getRealText();
            // The space excludes compound padding on both sides. For example, a width of 200 with
            // 16 px on each side ellipsizes into 168 px.
            CharSequence ellipsizeText = TextUtils.ellipsize(realText, getPaint(),
                    width - getCompoundPaddingLeft() - getCompoundPaddingRight(), getEllipsize());
            setText(ellipsizeText);
            fullText=realText;  //避免重新设置TEXT的时候，再次进来当作真实文本。
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText replaces the stored full text, including the call made during measuring.
        fullText=text;
        super.setText(text, type);
    }
}
