// Stand-in for COUI's COUITimeLimitPicker (vendor UI library, served by no registry): hour and minute wheels (a
// platform spinner TimePicker as its first child); a change goes to the time changed listener.
package com.garberex.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class COUITimeLimitPicker extends FrameLayout {
    public interface OnTimeChangedListener {
        void onTimeChanged(COUITimeLimitPicker picker, int hourOfDay, int minute);
    }

    private final TimePicker timePicker;
    private OnTimeChangedListener onTimeChangedListener;
    private boolean textVisible = true;

    public COUITimeLimitPicker(Context context) {
        this(context, null);
    }

    public COUITimeLimitPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITimeLimitPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timePicker = new TimePicker(context);
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            if (onTimeChangedListener != null) onTimeChangedListener.onTimeChanged(this, hour, minute);
        });
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        onTimeChangedListener = listener;
    }

    public boolean is24HourView() {
        return timePicker.is24HourView();
    }

    public void setIs24HourView(Boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    public void setCurrentHour(Integer hour) {
        timePicker.setHour(hour);
    }

    public void setCurrentMinute(Integer minute) {
        timePicker.setMinute(minute);
    }

    public int getCurrentHour() {
        return timePicker.getHour();
    }

    public int getCurrentMinute() {
        return timePicker.getMinute();
    }

    /** Whether the unit texts beside the wheels show. */
    public void setTextVisibility(boolean visible) {
        textVisible = visible;
    }
}
