package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip bar of the WPS reading screen (above or below a message): its text, which runs the tip's action
 * when tapped, and a close button, which hides the bar and tells the listener. Shown or hidden by its page.
 */
public class MessageTipsView extends LinearLayout {

    /** What a tap on the tip and a tap on its close button do. */
    public interface OnClickListener {
        void onClick();

        void onClose();
    }

    private final TextView textView;
    private final ImageView closeView;
    private OnClickListener listener;

    public MessageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        closeView.setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /** The tip's text. */
    public void bind(String text) {
        textView.setText(text);
    }

    /** A tip that cannot be closed. */
    public void setCloseGone() {
        closeView.setVisibility(View.GONE);
    }

    public void setOnclick(OnClickListener listener) {
        this.listener = listener;
    }
}
