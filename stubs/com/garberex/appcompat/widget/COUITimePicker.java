// Stand-in for COUI's COUITimePicker (vendor UI library, served by no registry): date-and-time wheels for one
// Calendar time; a change goes to the time change listener with the new time.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class COUITimePicker extends FrameLayout {
    public interface OnTimeChangeListener {
        void onTimeChange(View view, Calendar time);
    }

    private final TimePicker timePicker;
    private final Calendar time = Calendar.getInstance();
    private OnTimeChangeListener onTimeChangeListener;

    public COUITimePicker(Context context) {
        this(context, null);
    }

    public COUITimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timePicker = new TimePicker(context);
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, minute);
            if (onTimeChangeListener != null) onTimeChangeListener.onTimeChange(this, (Calendar) time.clone());
        });
        addView(timePicker);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        onTimeChangeListener = listener;
    }

    /** Shows the given time on the wheels. */
    public void setTimePicker(Calendar calendar) {
        time.setTimeInMillis(calendar.getTimeInMillis());
        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));
    }

    /** Stops a wheel that is still scrolling; the platform wheels settle at once. */
    public void scrollForceFinished() {
    }
}
