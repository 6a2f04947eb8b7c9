// Stand-in for COUI's COUISnackBar (vendor UI library, served by no registry): a message bar with one action, laid
// over the bottom of the nearest frame above the given view; it hides itself after its duration and tells its status
// listener when shown and dismissed.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUISnackBar extends LinearLayout {
    public interface OnStatusChangeListener {
        void onShown(COUISnackBar snackBar);

        void onDismissed(COUISnackBar snackBar);
    }

    private final ViewGroup parentView;
    private final TextView messageView;
    private final Button actionView;
    private final int duration;
    private final int bottomMargin;
    private OnStatusChangeListener onStatusChangeListener;
    private final Runnable dismissRunnable = this::dismiss;

    private COUISnackBar(Context context, ViewGroup parentView, int duration, int bottomMargin) {
        super(context);
        this.parentView = parentView;
        this.duration = duration;
        this.bottomMargin = bottomMargin;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad / 2, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF323232);
        background.setCornerRadius(pad);
        setBackground(background);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context, null, android.R.attr.borderlessButtonStyle);
        actionView.setVisibility(GONE);
        addView(actionView);
    }

    public static COUISnackBar make(View view, String text, int duration) {
        return make(view, text, duration, 0);
    }

    public static COUISnackBar make(View view, String text, int duration, int bottomMargin) {
        COUISnackBar bar = new COUISnackBar(view.getContext(), findParent(view), duration, bottomMargin);
        bar.messageView.setText(text);
        return bar;
    }

    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) return (ViewGroup) current;
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback != null ? fallback : view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getRootView();
    }

    public String getContentText() {
        return messageView.getText().toString();
    }

    public void setOnAction(int textResId, View.OnClickListener listener) {
        setOnAction(getContext().getString(textResId), listener);
    }

    public void setOnAction(String text, View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(text == null || text.isEmpty() || listener == null ? GONE : VISIBLE);
        actionView.setOnClickListener(listener == null ? null : v -> {
            listener.onClick(v);
            dismiss();
        });
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        onStatusChangeListener = listener;
    }

    public void show() {
        if (getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            int margin = (int) (16 * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, 0, margin, bottomMargin + margin);
            parentView.addView(this, lp);
            if (onStatusChangeListener != null) onStatusChangeListener.onShown(this);
        }
        removeCallbacks(dismissRunnable);
        if (duration > 0) postDelayed(dismissRunnable, duration);
    }

    public void dismiss() {
        removeCallbacks(dismissRunnable);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (onStatusChangeListener != null) onStatusChangeListener.onDismissed(this);
        }
    }
}
