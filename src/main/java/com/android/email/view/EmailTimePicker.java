/*
 * A three-column scroll picker for hour, minute and day that keeps the selected values in its own
 * fields. The constructor inflates the column layout through adjustPadding and initColumns, which
 * gives each ScrollTextView a TimeAdapter tagged 1, 2 or 3. A scroll change comes back through
 * TimeAdapter.onChanged, which writes the matching field, notifies the listener and refreshes the
 * accessibility description. Programmatic changes go the other way through setCurrentTime, which
 * pushes only the changed values into the scroll views. Optional divider lines are drawn in
 * onDraw, and the three values survive state saving through SavedState.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.meizu.common.widget.ScrollTextView;

import java.text.DateFormatSymbols;

public class EmailTimePicker extends FrameLayout {

    private ScrollTextView hourScroll;
    private ScrollTextView minuteScroll;
    private ScrollTextView dayScroll;
    private TextView hourText;
    private TextView minuteText;
    private TextView dayText;
    /**
     * Selected values, written both by setCurrentTime and by TimeAdapter.onChanged, and read by
     * getColumnText, the getters and onSaveInstanceState.
     */
    private int currentHour = 0;
    private int currentMinute = 0;
    private int currentDay = 0;
    /**
     * Read once in the constructor; when false, updateContentDescription and the accessibility
     * event override add nothing.
     */
    private boolean accessibilityEnabled = false;
    private OnTimeChangedListener timeChangedListener;
    private LinearLayout columnParent;
    /**
     * Y positions of the two divider lines; both stay 0 until setLineHeight is called.
     */
    private int lineTop;
    private int lineBottom;
    private Paint linePaint;
    /**
     * Trimmed from each end of the column parent's width when the lines are drawn.
     */
    private int linePadding;
    private boolean drawLines;

    public interface OnTimeChangedListener {
        void onTimeChanged(EmailTimePicker view, int hour, int minute, int day);
    }

    public EmailTimePicker(Context context) {
        this(context, null);
    }

    /**
     * Maps the adapter column ids 1, 2 and 3 to the current hour, minute and day as plain decimal
     * strings; any other id yields an empty string.
     */
    private String getColumnText(int column){
        switch (column) {
            case 1:
                return String.valueOf(currentHour);
            case 2:
                return String.valueOf(currentMinute);
            case 3:
                return String.valueOf(currentDay);
            default:
                return "";
        }
    }

    /**
     * Rebuilds the columns from scratch, so it must run before anything touches the label or
     * scroll views; removing existing children first keeps a second call from adding another copy
     * of the inflated layout.
     */
    private void adjustPadding() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        initColumns();
        // Shift the labels up to compensate for a font scale above the default
        int pTop = hourText.getPaddingTop();
        DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        float originScale = dm.scaledDensity;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The label's text size is brought back to unscaled units and multiplied by the density
        // gained from the font scale. With a default of 3.0, a current 3.3, a text size of 33 px
        // and a top padding of 10, padding is 0.3 × 10 = 3 and t = (int)(10 − 3/1.3) = 7. A
        // current density below the default makes padding negative and raises the top padding.
        // Only the hour and minute labels are adjusted.
        float padding = (scaledDensity - originScale) * (hourText.getTextSize() / scaledDensity);
        int t = (int) (pTop - padding / 1.3f);
        hourText.setPadding(hourText.getPaddingLeft(), t, hourText.getPaddingRight(), hourText.getPaddingBottom());
        minuteText.setPadding(minuteText.getPaddingLeft(), t, minuteText.getPaddingRight(), minuteText.getPaddingBottom());
        // setEnabled reaches into all three scroll views, so it can only run after initColumns has
        // assigned them; here it pushes a disabled state down to the freshly inflated columns.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    private void initColumns() {
        inflate(getContext(), R.layout.email_time_picker_column, this);
        hourText = (TextView) findViewById(R.id.hour_scroll_text);
        hourText.setText(R.string.date_pick_time_hour);
        minuteText = (TextView) findViewById(R.id.minute_scroll_text);
        minuteText.setText(R.string.date_pick_time_min);
        dayText = (TextView) findViewById(R.id.day_scroll_text);
        dayText.setText(R.string.date_pick_time_day);
        hourScroll = (ScrollTextView) findViewById(R.id.hour_scroll);
        // Each column gets its own TimeAdapter whose id matches getColumnText, so that scroll
        // callbacks know which field to write.
        hourScroll.setData(new TimeAdapter(1), -1f, currentHour, 24, 5, 0, 23, true);

        minuteScroll = (ScrollTextView) findViewById(R.id.minute_scroll);
        minuteScroll.setData(new TimeAdapter(2), -1f, currentMinute, 60, 5, 0, 59, true);

        dayScroll = (ScrollTextView) findViewById(R.id.day_scroll);
        dayScroll.setData(new TimeAdapter(3), -1f, currentDay, 8, 5, 0, 7, true);
    }
    /**
     * Only hour and minute go into the spoken text, each followed by its label: hour 9 and minute
     * 30 give "9", the hour label, "30" and the minute label.
     */
    private void updateContentDescription() {
        if (accessibilityEnabled) {
            setContentDescription(getColumnText(1) + hourText.getText() + getColumnText(2) + minuteText.getText());
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    /**
     * For window-state-changed events, adds the same hour and minute text and returns false
     * without calling super, so the child views add no text to that event; every other event takes
     * the default path.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (accessibilityEnabled) {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                String selectedDate = getColumnText(1) + hourText.getText() + getColumnText(2) + minuteText.getText();
                event.getText().add(selectedDate);
                return false;
            }
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public Integer getCurrentDay() {
        return Integer.valueOf(this.currentDay);
    }

    public int getCurrentHour() {
        return this.currentHour;
    }

    public Integer getCurrentMinute() {
        return Integer.valueOf(this.currentMinute);
    }

    /**
     * Stores each value that differs and refreshes only those scroll views. It does not call the
     * listener directly. Calling it before initColumns would hit null scroll views, which the
     * constructor order prevents.
     */
    public void setCurrentTime(int hour, int minute, int dayIndex) {
        boolean hourChanged = false;
        boolean minuteChanged = false;
        boolean dayChanged = false;
        if (this.currentHour != hour) {
            this.currentHour = hour;
            hourChanged = true;
        }
        if (this.currentMinute != minute) {
            this.currentMinute = minute;
            minuteChanged = true;
        }
        if (this.currentDay != dayIndex) {
            this.currentDay = dayIndex;
            dayChanged = true;
        }
        if (hourChanged) {
            hourScroll.refreshCurrent(currentHour);
        }
        if (minuteChanged) {
            minuteScroll.refreshCurrent(currentMinute);
        }
        if (dayChanged) {
            dayScroll.refreshCurrent(currentDay);
        }
    }

    /**
     * Both lines span the column parent's width minus linePadding at each end and are centred in
     * this view. A width of 1000, a column parent of 800 and a padding of 20 give a 760 px line
     * from x 120 to 880, drawn at lineTop and then at lineBottom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLines) {
            int width = getWidth();
            int columnParentWidth = columnParent.getWidth();
            int startX = (width - (columnParentWidth - linePadding * 2)) / 2;
            int stopX = startX + (columnParentWidth - linePadding * 2);
            int startY = lineTop;
            int stopY = lineTop;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
            startY = lineBottom;
            stopY = lineBottom;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(EmailTimePicker.class.getName());
    }

    /**
     * Assumes the state came from onSaveInstanceState; setCurrentTime then moves only the columns
     * whose values differ.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        EmailTimePicker.SavedState ss = (EmailTimePicker.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentTime(ss.hour, ss.minute, ss.day);
    }

    /**
     * Hour, minute and day are captured in the order SavedState expects in its constructor.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new EmailTimePicker.SavedState(superState, this.getCurrentHour(), this.currentMinute, this.getCurrentDay());
    }

    /**
     * Reuses setCurrentTime and keeps the other two values as they are; setCurrentMinute does the
     * same.
     */
    public void setCurrentDay(Integer day) {
        setCurrentTime(getCurrentHour(), getCurrentMinute(), day);
    }

    /**
     * A null hour is ignored, and an unchanged hour skips setCurrentTime altogether.
     */
    public void setCurrentHour(Integer hour) {
        if(hour == null){
            return;
        }
        int currentHour = getCurrentHour();
        if (hour != currentHour) {
            int currentMinute = getCurrentMinute();
            int currentDay = getCurrentDay();
            setCurrentTime(hour, currentMinute, currentDay);
        }
    }

    public void setCurrentMinute(Integer minute) {
        int currentHour = getCurrentHour();
        int currentDay = getCurrentDay();
        setCurrentTime(currentHour, minute, currentDay);
    }

    /**
     * Forwards the state to all three scroll columns and leaves the labels as they are.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        minuteScroll.setEnabled(enabled);
        hourScroll.setEnabled(enabled);
        dayScroll.setEnabled(enabled);
    }
    /**
     * Takes effect on the next draw; nothing here invalidates the view.
     */
    public void setIsDrawLine(boolean isDrawLine) {
        drawLines = isDrawLine;
    }

    public void setLineHeight(int top, int bottom) {
        lineTop = top;
        lineBottom = bottom;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    /**
     * The scroll columns take the normal and selected colours, and the labels take the third one.
     */
    public void setTextColor(int normalColor, int selectedColor, int labelColor){
        hourScroll.setTextColor(normalColor, selectedColor);
        minuteScroll.setTextColor(normalColor, selectedColor);
        dayScroll.setTextColor(normalColor, selectedColor);
        hourText.setTextColor(labelColor);
        minuteText.setTextColor(labelColor);
        dayText.setTextColor(labelColor);
    }

    public EmailTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set before adjustPadding because initColumns passes these values into each setData call.
        currentHour = 0;
        currentMinute = 0;
        currentDay = 0;
        new DateFormatSymbols().getAmPmStrings();
        adjustPadding();
        lineTop = 0;
        lineBottom = 0;
        linePadding = context.getResources().getDimensionPixelSize(R.dimen.mc_custom_time_picker_line_width_padding);
        linePaint = new Paint();
        // The line colour comes from the theme attributes and falls back to the colour resource
        // when the theme leaves it unset.
        TypedArray mThemeWrapper = context.obtainStyledAttributes(com.meizu.common.R.styleable.MZTheme);
        int lineColor = mThemeWrapper.getInt(11,
                context.getResources().getColor(R.color.mc_custom_date_picker_selected_gregorian_color));
        mThemeWrapper.recycle();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.mc_custom_time_picker_line_stroke_width));
        drawLines = false;
        // FrameLayout skips onDraw by default; clearing that flag lets the divider lines be drawn.
        setWillNotDraw(false);
        // This lookup works only because adjustPadding has already inflated the column layout into
        // this view.
        columnParent = (LinearLayout) findViewById(R.id.mc_column_parent);

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityEnabled = accessibilityManager.isEnabled();
        }
        // The view becomes focusable only when accessibility was on at construction.
        if (accessibilityEnabled) {
            this.setFocusable(true);
        }
        updateContentDescription();
    }

    /**
     * Connects one scroll column back to the picker; column selects the field it writes, with 1
     * for hour, 2 for minute and 3 for day.
     */
    private class TimeAdapter implements ScrollTextView.IDataAdapter {

        int column = 0;

        TimeAdapter(int column) {
            this.column = column;
        }

        /**
         * Items are labelled with their index in plain decimal without zero padding, so index 5
         * shows "5".
         */
        @Override
        public String getItemText(int index) {
            return String.valueOf(index);
        }

        /**
         * The field receives hoverArea, not index. An unknown column returns before the listener
         * or the description is touched. The listener always receives all three current values,
         * not only the one that changed.
         */
        @Override
        public void onChanged(View view, int index, int hoverArea) {
            switch (column) {
                case 1:
                    currentHour = hoverArea;
                    break;
                case 2:
                    currentMinute = hoverArea;
                    break;
                case 3:
                    currentDay = hoverArea;
                    break;
                default:
                    return;
            }
            if (timeChangedListener != null) {
                OnTimeChangedListener timeChangedListener = EmailTimePicker.this.timeChangedListener;
                timeChangedListener.onTimeChanged(EmailTimePicker.this, getCurrentHour(),
                        getCurrentMinute(), getCurrentDay());
            }
            updateContentDescription();
        }
    }

    /**
     * Parcels the three values after the superclass state. writeToParcel and the Parcel
     * constructor must keep the same hour, minute, day order, or restored values land in the wrong
     * fields.
     */
    private static class SavedState extends View.BaseSavedState {

        private final int day;

        private final int hour;

        private final int minute;

        /**
         * The framework uses this to rebuild the state from a parcel, as the Parcelable contract
         * requires.
         */
        public static final Creator<EmailTimePicker.SavedState> CREATOR = new Creator<EmailTimePicker.SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.hour);
            dest.writeInt(this.minute);
            dest.writeInt(this.day);
        }

        private SavedState(Parcelable superState, int hour, int minute, int day) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
            this.day = day;
        }

        private SavedState(Parcel in) {
            super(in);
            this.hour = in.readInt();
            this.minute = in.readInt();
            this.day = in.readInt();
        }
    }
}
