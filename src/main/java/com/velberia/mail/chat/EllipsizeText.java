/*
 * TextView that, when its text needs more than maxLines lines, cuts it to linesIfExceed lines and
 * appends a coloured see-more string from resources after a newline. The full text is stored in
 * onTextChanged and marked stale, and the cut is worked out on the next onDraw, when the view
 * width is known. A changed flag stops the view's own setText from replacing the stored full text,
 * and listeners are told each time the truncated state flips.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.email.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EllipsizeText extends TextView {

    /**
     * Static, so the string from the most recently constructed instance's context is shared by all
     * instances.
     */
    private static String Ellipsis;
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    private boolean isStale;
    private int maxLines;
    private boolean maxLinesSet;
    /**
     * A value of -1 makes resetText fall back to maxLines.
     */
    private int linesIfExceed = 6;
    private CharSequence fullText;

    private float spacingadd = 1.0f;
    private float spacingmult = 0.0f;

    private boolean changed;

    public EllipsizeText(Context context) {
        this(context, null);
    }

    public EllipsizeText(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EllipsizeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // maxLinesSet is true here only if the super constructor already called the overridden
        // setMaxLines; otherwise 6 becomes the default.
        if(!maxLinesSet)
            maxLines = 6;
        Ellipsis = "\n" + context.getString(R.string.see_more_content);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        // Nulls are rejected here so that the notification loop in resetText never meets one.
        if(listener == null)
            throw new NullPointerException();
        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        maxLinesSet = true;
        isStale = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public void setLinesIfExceed(int linesIfExceed) {
        this.linesIfExceed = linesIfExceed;
    }

    public int getLinesIfExceed() {
        return linesIfExceed;
    }

    /**
     * Stores the values so the measuring layouts in createLayout use the same spacing as the drawn
     * text.
     */
    @Override
    public void setLineSpacing(float mult, float add) {
        spacingmult = mult;
        spacingadd = add;
        super.setLineSpacing(mult, add);
    }

    /**
     * Left empty, so ellipsize settings from callers are ignored; onDraw calls the super method
     * directly to clear it.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // changed is true only during resetText's own setText, so the truncated text never
        // replaces fullText.
        if(!changed) {
            fullText = text;
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Measuring needs getWidth, which is only meaningful after layout, so the work waits until
        // drawing.
        if(isStale) {
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        CharSequence text = fullText;
        boolean flag = false;
        // A maxLines of -1 turns truncation off and shows fullText unchanged.
        if(maxLines != -1) {
            Layout layout = createLayout(text);
            if(layout.getLineCount() > maxLines) {
                // Example: with maxLines 6, linesIfExceed 4 and a 10-line layout, lines is 4 and
                // text ends one character before the end of line index 3.
                int lines = linesIfExceed == -1 ? maxLines : linesIfExceed;
                text = fullText.subSequence(0, layout.getLineEnd(lines - 1) - 1);
                Layout subLayout = createLayout(text + Ellipsis);
                int count = 1;
                // Trim characters until the text plus the ellipsis fits in linesIfExceed lines
                while (subLayout.getLineCount() > lines) {
                    int strLength = text.length();
                    text = text.subSequence(0, strLength - count++);
                    subLayout = createLayout(text + Ellipsis);
                    if(count > Ellipsis.length()) break;
                }
                SpannableString spanStr = new SpannableString(Ellipsis);
                // The colour span covers the whole suffix, including its leading newline.
                spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.miui_theme_text_color)), 0, Ellipsis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text = new SpannableStringBuilder(text).append(supply(text)).append(spanStr);
                flag = true;
            }
        }
        // Skips setText when nothing differs, avoiding another text-change and layout cycle.
        if(!text.equals(getText())) {
            changed = true;
            // The finally block clears the guard even if setText throws, so later external text
            // changes are still recorded.
            try {
                setText(text);
            } finally {
                changed = false;
            }
        }
        // Further draws skip the recomputation until the text or maxLines changes again.
        isStale = false;
        // Listeners are called only on a change of state, not on every recomputation.
        if(flag != isEllipsized) {
            isEllipsized = flag;
            Iterator<EllipsizeListener> iterator = ellipsizeListeners.iterator();
            while (iterator.hasNext()) {
                EllipsizeListener listener = iterator.next();
                listener.onChanged(flag);
            }
        }
    }

    // Spaces that fill the rest of the last line so the ellipsis starts on a new line
    private StringBuffer supply(CharSequence text) {
        Layout temLayout = createLayout(text);
        int last = temLayout.getLineCount() - 1;

        float width = getWidth() - temLayout.getLineWidth(last) - createLayout(Ellipsis).getLineWidth(0);
        int count = (int) Math.floor(width / createLayout(" ").getLineWidth(0));

        StringBuffer spaces = new StringBuffer();
        for (int i = 0; i < count; i++) {
            spaces.append(" ");
        }
        return spaces;
    }

    private Layout createLayout(CharSequence text) {
        // Wraps at the view width minus horizontal padding, with no extra font padding, so its
        // line counts can be compared with maxLines.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, spacingmult, spacingadd, false);
    }

    public static interface EllipsizeListener {

        /**
         * Receives the new state: true when the text is now truncated.
         */
        public abstract void onChanged(boolean flag);
    }



}
