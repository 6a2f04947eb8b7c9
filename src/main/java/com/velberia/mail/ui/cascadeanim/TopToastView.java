/*
 * Message bar at the top of the list. Its show or hide state is tracked separately from its
 * visibility. show2() and hide2() change that state and request a layout, and RecyclerViewBehavior
 * reads isShowing() to decide whether to add the bar's height to the list offset. setErrorMode()
 * restyles the bar from one of two styles and swaps its end icon.
 */
package com.velberia.mail.ui.cascadeanim;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.email.R;
import com.velberia.mail.ui.cascadeanim.behavior.IToastView;

import logging.Logger2;

import miuix.miuixbasewidget.widget.MessageView;

public class TopToastView extends MessageView implements IToastView{

    //toast-bar state 0-show 1-hide
    private int state = 1;

    public TopToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the text-colour and background resource ids from the chosen style. Indices 0 and 1
     * follow the order of the attrs array, and recycle() must come after both reads.
     */
    private void applyStyle(boolean isErrorMode) {
        int styleResId = isErrorMode ? R.style.miuix_message_view_error : R.style.miuix_message_view_guide;
        final int[] attrs = new int[]{android.R.attr.textColor, android.R.attr.background};
        TypedArray typedArray = getContext().obtainStyledAttributes(styleResId, attrs);
        int textColos = typedArray.getResourceId(0, 0);
        int backgroundId= typedArray.getResourceId(1, 0);
        typedArray.recycle();

        setBackgroundResource(backgroundId);
        setTextColor(ContextCompat.getColor(getContext(), textColos));
    }

    /**
     * Only the state changes here. The layout request lets dependent behaviors lay the list out
     * again without the bar's height.
     */
    public void hide2() {
        Logger2.log("toast_bar", "%s hide() current state: %d", this, state);
        setState(1);
        requestLayout();
    }

    public int getState() {
        return state;
    }

    @Override
    public View getView() {
        return this;
    }

    public boolean isShowing() {
        return state == 0;
    }

    public void setCloseVisible(boolean visible) {
        setClosable(visible);
    }

    public void setDescription(String message) {
        setMessage(message);
    }

    public void setErrorMode(boolean isErrorMode) {
        applyStyle(isErrorMode);
        // Error mode uses the alert icon, labelled with the quick_reply_expend string. The other
        // mode uses a close icon labelled "close".
        if (isErrorMode) {
            setEndIcon(R.drawable.error_toast_alert_bar, getContext().getString(R.string.quick_reply_expend));
        } else {
            setEndIcon(R.drawable.error_toast_bar_selector, getContext().getString(R.string.close));
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        // Wraps the end-icon callback as a View click listener and passes this bar as the clicked
        // view.
        setOnMessageViewEndIconClickListener(() -> listener.onClick(TopToastView.this));
    }

    public void setOnDescriptionClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void show2() {
        Logger2.log("toast_bar", "%s show() current state: %d", this, state);
        setState(0);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger2.log("toast_bar", "TopToastView.onLayout(%b,%d,%d,%d,%d)", changed, left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setState(int state) {
        this.state = state;
    }
}
