/*
 * Draws one month as a grid of day cells, inflating rows times columns cells once at construction
 * and reusing them for every month shown. setViewData stores the year, month and wanted day, and
 * setHide then records the lunar flag and calls fillData. fillData writes day numbers and lunar
 * text into the cells in row-major order, selects the wanted day and passes the count of rows
 * holding days to setRowsCount. setRowsCount shows those rows, hides the rest and picks the row
 * gap. The year, month, selected cell and last applied gap stay in fields between redraws.
 */
package miuix.pickerwidget.widget.Calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import pickerres.R;

import miuix.core.util.DeviceHelper;
import miuix.pickerwidget.date.Calendar;

class CalendarGridLayout extends GridLayout {
    /**
     * Gap last applied by setRowsCount; because it starts at 0, the first pass runs unless the
     * chosen gap is itself 0.
     */
    private int calendarRowGap = 0;
    private int calendarRowGapLarge;
    private int calendarRowGapMedium;
    private int calendarRowGapSmall;
    private Calendar calendar;
    private int childPadding;
    private int column;
    private CalendarCellHelper dateHelper;
    /**
     * Lunar flag read from the lunarMode attribute and later overwritten by setHide; when true,
     * each cell shows its lunar message and its container padding drops to zero.
     */
    private boolean hide;
    private int month;
    private int selectedDay;
    private int row;
    /**
     * Cell currently marked selected, kept so the next selection can clear it; it survives redraws
     * of other months.
     */
    private View selectDate;
    private int year;

    public CalendarGridLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Constructor that applies the default CalendarGridLayout style.
     *
     * @param context  The application environment, used to access resources
     * @param attrs    The attribute set containing style information
     * @param defStyle An attribute in the current theme that refers to a default style
     */
    public CalendarGridLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.Widget_CalendarGridLayout);
    }

    /**
     * Constructor that accepts a custom style resource.
     *
     * @param context   The application environment, used to access resources
     * @param attrs     The attribute set containing style information
     * @param defStyle  An attribute in the current theme that refers to a default style
     * @param defStyleRes A resource ID specifying a style resource
     */
    public CalendarGridLayout(Context context, AttributeSet attrs, int defStyle,
                              int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private Drawable getBackGround(View v) {
        return this.dateHelper.getBackground(v);
    }

    /**
     * Maps a grid position to a child index in row-major order, the order init inflated cells in;
     * with 7 columns, row 2 column 3 is child 17.
     */
    private View getBackground(int rowIndex, int columnIndex) {
        return getChildAt((this.column * rowIndex) + columnIndex);
    }

    private int getFirstDayOfWeek(int year, int month) {
        return this.dateHelper.getFirstDayOfWeek(year, month);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CalendarGridLayout, defStyle, defStyleRes);
        this.hide = typedArray.getBoolean(R.styleable.CalendarGridLayout_lunarMode, false);
        typedArray.recycle();
        // Row and column counts come from the grid attributes the super constructor applied; they
        // fix the number of cells and the index math of getBackground.
        this.row = getRowCount();
        this.column = getColumnCount();
        this.dateHelper = new CalendarCellHelper(context);
        this.calendar = new Calendar();
        this.calendarRowGapSmall = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_small);
        this.calendarRowGapMedium = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_medium);
        this.calendarRowGapLarge = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_large);
        this.childPadding = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_child_padding);
        LayoutInflater inflater = LayoutInflater.from(context);
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                // attachToRoot true adds each inflated cell straight to this grid, so children end
                // up in row-major order.
                inflater.inflate(R.layout.miuix_appcompat_calendar_grid_child_layout, this, true);
            }
        }
    }

    private void refreshChildPadding(int rowIndex, int columnIndex) {
        View background = getBackground(rowIndex, columnIndex);
        int padding = this.hide ? 0 : this.childPadding;
        View lunarMessage = background.findViewById(R.id.calendar_date_picker_lunar_message);
        View childContainer = background.findViewById(R.id.calendar_date_picker_child_container);
        // Either lookup may find nothing in a cell layout lacking that view, and that step is then
        // skipped.
        if (lunarMessage != null) {
            lunarMessage.setVisibility(this.hide ? View.VISIBLE : View.GONE);
        }
        if (childContainer != null) {
            childContainer.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Four rows of days take the large gap, five the medium one, and any other count the small
     * one. The last row with days gets no gap below it, and only column 0 of each row receives the
     * gap through dateHelper.setGap. Rows past rowsWithDays are set GONE.
     */
    private void setRowsCount(int rowsWithDays) {
        int rowGap;
        switch (rowsWithDays) {
            case 4:
                rowGap = this.calendarRowGapLarge;
                break;
            case 5:
                rowGap = this.calendarRowGapMedium;
                break;
            default:
                rowGap = this.calendarRowGapSmall;
                break;
        }
        // When the chosen gap equals the one last applied, the whole pass is skipped, including
        // the visibility updates.
        if (this.calendarRowGap == rowGap) {
            return;
        }

        for (int rowIndex = 0; rowIndex < this.row; rowIndex++) {
            for (int columnIndex = 0; columnIndex < this.column; columnIndex++) {
                View background = getBackground(rowIndex, columnIndex);
                if (rowIndex < rowsWithDays) {
                    background.setVisibility(View.VISIBLE);
                    if (columnIndex == 0) {
                        setGapLayout(background, rowIndex == rowsWithDays - 1 ? 0 : rowGap);
                    }
                } else {
                    background.setVisibility(View.GONE);
                }
            }
        }
        this.calendarRowGap = rowGap;
    }

    private void selectCell(int rowIndex, int columnIndex) {
        setDateSelected(getBackground(rowIndex, columnIndex));
    }

    /**
     * Does nothing for null or an already selected view; otherwise it clears the previous
     * selection first, so at most one cell tracked here stays selected.
     */
    void setDateSelected(View view) {
        if (view != null && !view.isSelected()) {
            if (this.selectDate != null) {
                this.selectDate.setSelected(false);
            }
            view.setSelected(true);
            this.selectDate = view;
        }
    }

    private void setGapLayout(View view, int gap) {
        this.dateHelper.setGap(view, gap);
    }

    /**
     * A day of 0 marks a blank cell: no text, disabled and hidden from accessibility. Lunar text
     * is fetched only for a positive day and non-negative month, using the stored year, and is
     * cleared otherwise. Date text is 20 on a pad and 18 elsewhere; lunar text is 12 and 10.
     */
    private void updateSingleDay(int rowIndex, int columnIndex, int month, int day) {
        Context context = getContext();
        View background = getBackground(rowIndex, columnIndex);
        CharSequence lunarText = null;

        TextView textView = (TextView) background.findViewById(R.id.calendar_date_picker_date);
        TextView lunarView = (TextView) background.findViewById(R.id.calendar_date_picker_lunar_message);
        if (day != 0) {
            textView.setText(String.valueOf(day));
            background.setEnabled(true);
            background.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            textView.setText(null);
            background.setEnabled(false);
            background.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        boolean isPad = DeviceHelper.getDeviceType(context) == DeviceHelper.DEVICE_PAD;
        miuix.view.TextSizeHelper.setTextSize(textView, isPad ? 20 : 18);
        if (month >= 0 && day > 0) {
            lunarText = getString(this.year, month, day);
        }
        lunarView.setText(lunarText);
        miuix.view.TextSizeHelper.setTextSize(lunarView, isPad ? 12 : 10);
    }

    String getString(int year, int month, int day) {
        return this.dateHelper.getLunarText(year, month, day);
    }

    /**
     * Sets the fill color of each cell's single-date container when dateHelper returns a
     * GradientDrawable for it; other drawable types are left as they are.
     */
    void setCloseSolar(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            Drawable drawable = getBackGround(getChildAt(i).findViewById(R.id.calendar_date_picker_single_date_container));
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(color);
            }
        }
    }

    /**
     * Redraws from the stored year, month and selectedDay, so setViewData must run first.
     */
    void setHide(boolean hide) {
        this.hide = hide;
        fillData(this.year, this.month, this.selectedDay);
    }

    /**
     * Only stores the values; nothing is redrawn until setHide runs fillData.
     */
    void setViewData(int year, int month, int selectedDay) {
        this.year = year;
        this.month = month;
        this.selectedDay = selectedDay;
    }

    /**
     * requestedDay is the day to select, clamped to the month length. Asking for 31 in a 30-day month
     * selects 30, and selectedDay keeps the clamped value.
     */
    private void fillData(int year, int month, int requestedDay) {
        this.year = year;
        this.month = month;
        int firstDayOfWeek = getFirstDayOfWeek(year, month);
        int daysInMonth = this.calendar.daysInMonth(year, month);
        int selectedDay = Math.min(requestedDay, daysInMonth);
        this.selectedDay = selectedDay;
        int day = 1;
        // The first row starts at the first day of the week of the month
        for (int columnIndex = 0; columnIndex < this.column; columnIndex++) {
            // Columns before firstDayOfWeek are blank cells.
            if (columnIndex < firstDayOfWeek) {
                updateSingleDay(0, columnIndex, 0, 0);
            } else {
                updateSingleDay(0, columnIndex, month, day);
                if (day == selectedDay) {
                    // The selected day is marked wherever it falls; a requestedDay of 0 or less
                    // matches no cell, so no new cell is selected.
                    selectCell(0, columnIndex);
                }
                day++;
            }
            refreshChildPadding(0, columnIndex);
        }
        // Row 0 is counted as holding days. With 7 columns, a 31-day month starting at column 3
        // puts days 1 to 4 in row 0, days 5 to 25 in rows 1 to 3, and days 26 to 31 in row 4, so
        // rowsWithDays is 5 and the medium gap is used.
        int rowsWithDays = 1;
        for (int rowIndex = 1; rowIndex < this.row; rowIndex++) {
            boolean hasDays = false;
            for (int columnIndex = 0; columnIndex < this.column; columnIndex++) {
                // Once day passes daysInMonth, every remaining cell is blank, and a row holding
                // only blanks is not counted.
                if (day > daysInMonth) {
                    updateSingleDay(rowIndex, columnIndex, 0, 0);
                } else {
                    updateSingleDay(rowIndex, columnIndex, month, day);
                    if (day == selectedDay) {
                        selectCell(rowIndex, columnIndex);
                    }
                    day++;
                    hasDays = true;
                }
                refreshChildPadding(rowIndex, columnIndex);
            }
            if (hasDays) {
                rowsWithDays++;
            }
        }
        setRowsCount(rowsWithDays);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Measures the cells first so the first child's measured height used below is current; the
        // grid needs at least one child here.
        super.onMeasure(i, i2);
        // Height of all rows plus the small gap between them
        i2 = MeasureSpec.getSize(i);
        // Width is the size of the width spec, and height counts every row, hidden or not. With 6
        // rows of 40 px cells and an 8 px small gap, the height is 240 + 40 = 280.
        setMeasuredDimension(i2, this.row * getChildAt(0).getMeasuredHeight() + (this.row - 1) * this.calendarRowGapSmall);
    }
}
