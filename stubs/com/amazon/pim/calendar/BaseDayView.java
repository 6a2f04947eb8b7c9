// Stand-in for the Amazon calendar library's BaseDayView (served by no registry). The library's day renderer is not
// rebuilt: this plain view lists the shown day's events (all-day ones first, then each timed one from the first
// visible hour with its start time), the highlighted event in another colour, under an optional date header.
package com.amazon.pim.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseDayView extends View {
    /** The event to single out (the meeting the view is shown for): its title and start. */
    public static class HighlightEventInfo {
        final String mTitle;
        final long mStartMillis;

        public HighlightEventInfo(String title, long startMillis) {
            mTitle = title;
            mStartMillis = startMillis;
        }
    }

    private static final long MINUTE = 60000L;

    protected HighlightEventInfo mHighlightEventInfo;
    final int mNumDays;
    int mLoadGeneration;
    private final EventLoaderController mController;
    private final Time mSelected = new Time();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<EventLoader.Event> mEvents = new ArrayList<>();
    private int mFirstVisibleHour;
    private boolean mAdjustCutoffHours;
    private boolean mShowBorder;
    private boolean mShowMoreEventsText;
    private boolean mShowExpandCollapseIcon;
    private boolean mShowHeaderOneDay;
    private String mTitle;
    private final Runnable mCurrentTimeUpdater = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, MINUTE);
        }
    };

    public BaseDayView(Context context, EventLoaderController controller, int numDays) {
        super(context);
        mController = controller;
        mNumDays = numDays;
        mSelected.setToNow();
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdjustCutoffHours(boolean adjust) {
        mAdjustCutoffHours = adjust;
    }

    public void showBorder(boolean show) {
        mShowBorder = show;
    }

    public void showAllDayMoreEventsText(boolean show) {
        mShowMoreEventsText = show;
    }

    public void showAllDayExpandCollapseIcon(boolean show) {
        mShowExpandCollapseIcon = show;
    }

    public void showDayHeaderForOneDay(boolean show) {
        mShowHeaderOneDay = show;
    }

    /** The first hour shown becomes the selected time's hour again. */
    public void reInitializeFirstVisibleHour() {
        mFirstVisibleHour = mSelected.hour;
        invalidate();
    }

    /** Shows the day (and hour) of the given time; the events of a changed day are loaded again. */
    public void setSelected(Time time, boolean ignoreTime, boolean animate) {
        boolean dayChanged = mSelected.yearDay != time.yearDay || mSelected.year != time.year;
        mSelected.set(time);
        if (!ignoreTime) {
            mFirstVisibleHour = time.hour;
        }
        if (dayChanged && mController != null) {
            mController.loadView(this);
        }
        updateTitle();
        invalidate();
    }

    /** The shown day in words, as the view's title and description. */
    public void updateTitle() {
        mTitle = DateUtils.formatDateTime(getContext(), mSelected.toMillis(false),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        setContentDescription(mTitle);
    }

    /** Redraws every minute (the time passes) while the view is attached. */
    public void restartCurrentTimeUpdates() {
        removeCallbacks(mCurrentTimeUpdater);
        post(mCurrentTimeUpdater);
    }

    /** Cancels a load of this view's events that is under way. */
    public void cancelEventsLoad() {
        mLoadGeneration++;
    }

    long getFirstDayMillis() {
        Time day = new Time(mSelected);
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        return day.toMillis(false);
    }

    void setEvents(List<EventLoader.Event> events) {
        mEvents = events;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCurrentTimeUpdater);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = mPaint.getTextSize() * 1.5f;
        float y = line;
        mPaint.setColor(Color.DKGRAY);
        if (mShowHeaderOneDay && mTitle != null) {
            canvas.drawText(mTitle, line / 2, y, mPaint);
            y += line;
        }
        long firstVisible = getFirstDayMillis() + (mAdjustCutoffHours ? mFirstVisibleHour : 0) * 3600000L;
        for (EventLoader.Event event : mEvents) {
            if (!event.allDay && event.end < firstVisible) {
                continue;
            }
            boolean highlighted = mHighlightEventInfo != null && event.begin == mHighlightEventInfo.mStartMillis
                    && (mHighlightEventInfo.mTitle == null || mHighlightEventInfo.mTitle.equals(event.title));
            mPaint.setColor(highlighted ? Color.rgb(0, 90, 200) : Color.BLACK);
            String when = event.allDay ? "" : DateUtils.formatDateTime(getContext(), event.begin,
                    DateUtils.FORMAT_SHOW_TIME) + "  ";
            canvas.drawText(when + (event.title == null ? "" : event.title), line / 2, y, mPaint);
            y += line;
        }
        if (mShowBorder) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    /** The selected time (the hour the view was moved to). */
    public long getSelectedTimeInMillis() {
        return mSelected.toMillis(false);
    }
}
