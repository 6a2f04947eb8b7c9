/*
 * Adapts a range of years to a RecyclerView with one item per month, from month 0 of minYear to
 * month 11 of maxYear. Positions map to a year and month by arithmetic, and binding pushes the
 * year, month, selected day, lunar flag and highlight color into the item's CalendarGridLayout.
 * Each setter refreshes all items only when its value changes. Clicks on any day cell go to the
 * OnDayClickListener together with the grid and this adapter.
 */
package miuix.pickerwidget.widget.Calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pickerres.R;

import miuix.pickerwidget.date.Calendar;

class MonthsPagerAdapter extends RecyclerView.Adapter {

    private Calendar calendar = new Calendar();

    private boolean hide;

    private OnDayClickListener onDayClickListener;
    private int[] tmpPos;
    private int selectedDay;


    private long minTime;
    private long maxTime;

    public MonthsPagerAdapter(Context context, long startTime,
                              long endTime, OnDayClickListener listener) {
        inflater = LayoutInflater.from(context);
        tmpPos = new int[2];
        // Read before the calendar is moved, so it is the day of month the fresh Calendar reports,
        // not one taken from startTime.
        selectedDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        minTime=startTime;
        maxTime=endTime;
        this.calendar.setTimeInMillis(startTime);
        minYear = this.calendar.get(Calendar.YEAR);
        // setTimeInMillis returns the calendar, so the call chains; the shared calendar is left at
        // endTime.
        maxYear = this.calendar.setTimeInMillis(endTime).get(Calendar.YEAR);
        onDayClickListener = listener;
    }


    /**
     * Inverse of getMonthAndYearFromPos: year minYear + 2 with month 3 gives 27, and 27 gives back
     * minYear + 2 and 3.
     */
    int getPositionFromDate(int year, int month) {
        return ((year - minYear) * 12) + month;
    }

    /**
     * Index 0 holds the year and index 1 the month. The same array is returned on every call, so
     * callers must read it before calling again.
     */
    int[] getMonthAndYearFromPos(int pos) {
        this.tmpPos[0] = this.minYear + (pos / 12);
        this.tmpPos[1] = (pos % 12);
        return this.tmpPos;
    }

    boolean isLunarMode() {
        return this.hide;
    }


    void setSelectedDay(int day) {
        if (this.selectedDay != day) {
            this.selectedDay = day;
            notifyDataSetChanged();
        }
    }

    private int highlightColor;

    void setHighlightColor(int color) {
        if (this.highlightColor != color) {
            this.highlightColor = color;
            notifyDataSetChanged();
        }
    }

    void setLunarMode(boolean hide) {
        if (this.hide != hide) {
            this.hide = hide;
            notifyDataSetChanged();
        }
    }



    private int minYear;
    private int maxYear;
    private final LayoutInflater inflater;

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup layoutParams, int type) {
        return new MonthViewHolder(inflater.inflate(R.layout.miuix_appcompat_calendar_date_picker_grid_layout, layoutParams, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindMonth((MonthViewHolder) viewHolder, pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * setViewData must come before setHide, since setHide redraws from the stored values. A
     * highlight color of 0 is not applied, so a reused grid keeps its earlier color.
     */
    public void bindMonth(MonthViewHolder holder, int pos) {
        int[] result = getMonthAndYearFromPos(pos);
        int year = result[0];
        int month = result[1];
        if (this.highlightColor != 0) {
            holder.gridLayout.setCloseSolar(this.highlightColor);
        }
        holder.gridLayout.setViewData(year, month, this.selectedDay);
        holder.gridLayout.setHide(this.hide);
    }

    interface OnDayClickListener {
        void onDayClick(CalendarGridLayout calendarGridLayout, View v, MonthsPagerAdapter adapter);
    }

    void setMaxDate(long maxDate) {
        if (this.maxTime != maxDate) {
            calendar.setTimeInMillis(maxDate);
            this.maxYear = calendar.get(Calendar.YEAR);
            this.maxTime = maxDate;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the year of the bound affects positions; a new minimum year shifts every position, and
     * a year change on either bound changes getItemCount.
     */
    void setMinDate(long minDate) {
        if (this.minTime != minDate) {
            calendar.setTimeInMillis(minDate);
            this.minYear = calendar.get(Calendar.YEAR);
            this.minTime = minDate;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // Counts whole years only: equal minimum and maximum years give 12 items, and years two
        // apart give 36.
        return (this.maxYear - this.minYear + 1) * 12;
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        final CalendarGridLayout gridLayout;

        public MonthViewHolder(View itemView) {
            super(itemView);

            // The inflated item root is the grid itself; a listener is set on each cell once here
            // and stays through recycling.
            this.gridLayout = (CalendarGridLayout) itemView;
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                gridLayout.getChildAt(i).setOnClickListener(this::onCellClick);
            }
        }

        private void onCellClick(View v) {
            if (onDayClickListener != null) {
                onDayClickListener.onDayClick(gridLayout, v, MonthsPagerAdapter.this);
            }
        }
    }
}
