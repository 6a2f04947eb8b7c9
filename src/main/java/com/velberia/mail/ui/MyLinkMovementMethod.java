/*
 * Turns touches on clickable spans in a TextView into link clicks with a pressed highlight.
 * onTouchEvent maps the touch point to a character offset and looks for a ClickableSpan there. On
 * down it tints and selects the link. On move it lays a transparent background over the link and
 * drops the selection. On up it fires the link's onClick and then clears the tint and selection
 * the same way. getInstance hands out one lazily created shared instance.
 */
package com.velberia.mail.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.email.R;

public class MyLinkMovementMethod extends LinkMovementMethod
{
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static LinkMovementMethod sInstance;
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by subtracting padding and adding
            // scroll; for example, a touch at x=100 with 16 px left padding and scrollX 40 gives
            // 100 - 16 + 40 = 124.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns every ClickableSpan covering that offset; only the first
            // is used below.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    // A color of 0 is fully transparent ARGB, so the link's range gets no visible
                    // tint from this span.
                    buffer.setSpan(
                            new BackgroundColorSpan(0),
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    buffer.setSpan(
                            new BackgroundColorSpan(widget.getContext().getResources().getColor(R.color.miui_common_btn_bg_color_press_dark)),
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    buffer.setSpan(
                            new BackgroundColorSpan(0),
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                // Consuming the event keeps the whole gesture on the link; without a link the
                // selection is cleared and false is returned.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        // Other actions, such as cancel, return false without calling the superclass handler.
        return false;
    }
}
