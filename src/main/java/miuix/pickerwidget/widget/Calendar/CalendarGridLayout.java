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

/**
 * Month grid of row × column day cells. Cells are inflated once in init and reused for every
 * month. The cell at (row r, column c) is child index column * r + c.
 */
class CalendarGridLayout extends GridLayout {
    private int calendarRowGap = 0;
    private int calendarRowGapLarge;
    private int calendarRowGapMedium;
    private int calendarRowGapSmall;
    private Calendar calendar;
    private int childPadding;
    private int column;
    private CalendarCellHelper dateHelper;
    private boolean hide;
    private int month;
    private int monthDays;
    private int row;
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
     * Maps row-major coordinates to a child index. With 7 columns, (2, 3) is child 17. This
     * assumes the children are exactly the row × column cells inflated in init.
     */
    private View getBackground(int i, int i2) {
        return getChildAt((this.column * i) + i2);
    }

    private int getFirstDayOfWeek(int i, int i2) {
        return this.dateHelper.getFirstDayOfWeek(i, i2);
    }

    /**
     * The lunarMode attribute seeds hide. Row and column counts are read after the super
     * constructor applied the styled attributes, and one cell is inflated per slot in row-major
     * order.
     */
    private void init(Context context, AttributeSet attributeSet, int i, int i2) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CalendarGridLayout, i, i2);
        this.hide = obtainStyledAttributes.getBoolean(R.styleable.CalendarGridLayout_lunarMode, false);
        obtainStyledAttributes.recycle();
        this.row = getRowCount();
        this.column = getColumnCount();
        this.dateHelper = new CalendarCellHelper(context);
        this.calendar = new Calendar();
        this.calendarRowGapSmall = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_small);
        this.calendarRowGapMedium = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_medium);
        this.calendarRowGapLarge = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_row_gap_large);
        this.childPadding = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_calendar_grid_layout_child_padding);
        LayoutInflater from = LayoutInflater.from(context);
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        for (int i3 = 0; i3 < rowCount; i3++) {
            for (int i4 = 0; i4 < columnCount; i4++) {
                from.inflate(R.layout.miuix_appcompat_calendar_grid_child_layout, this, true);
            }
        }
    }

    private void refreshChildPadding(int i, int i2) {
        View background = getBackground(i, i2);
        // In lunar mode (hide true) the lunar line is VISIBLE and padding is 0. Otherwise the
        // lunar line is GONE and each side gets childPadding.
        int i3 = this.hide ? 0 : this.childPadding;
        View findViewById = background.findViewById(R.id.calendar_date_picker_lunar_message);
        View findViewById2 = background.findViewById(R.id.calendar_date_picker_child_container);
        if (findViewById != null) {
            findViewById.setVisibility(this.hide ? 0 : 8);
        }
        if (findViewById2 != null) {
            findViewById2.setPadding(i3, i3, i3, i3);
        }
    }

    /**
     * The argument is the number of rows that hold days. 4 rows use the large gap, 5 the medium
     * gap, anything else the small one.
     */
    private void setRowsCount(int i) {
        int i2;
        switch (i) {
            case 4:
                i2 = this.calendarRowGapLarge;
                break;
            case 5:
                i2 = this.calendarRowGapMedium;
                break;
            default:
                i2 = this.calendarRowGapSmall;
                break;
        }
        // calendarRowGap starts at 0, so the first call applies the gap unless the chosen
        // dimension is itself 0.
        if (this.calendarRowGap == i2) {
            return;
        }

        for (int i3 = 0; i3 < this.row; i3++) {
            for (int i4 = 0; i4 < this.column; i4++) {
                View background = getBackground(i3, i4);
                if (i3 < i) {
                    background.setVisibility(View.VISIBLE);
                    // The gap is set only through the first cell of each row. The last visible row
                    // gets 0 so nothing trails below it.
                    if (i4 == 0) {
                        setGapLayout(background, i3 == i - 1 ? 0 : i2);
                    }
                } else {
                    // Rows beyond the day-bearing ones are GONE, so they take no space.
                    background.setVisibility(View.GONE);
                }
            }
        }
        this.calendarRowGap = i2;
    }

    private void selectCell(int i, int i2) {
        setDateSelected(getBackground(i, i2));
    }

    /**
     * At most one cell stays selected. A null or already-selected view is a no-op.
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

    private void setGapLayout(View view, int i) {
        this.dateHelper.setGap(view, i);
    }

    /**
     * Arguments are row, column, month and day. Day 0 gives an empty, disabled cell with
     * importantForAccessibility 2 (no). A negative month or a day of 0 leaves the lunar text null.
     */
    private void updateSingleDay(int i, int i2, int i3, int i4) {
        Context context = getContext();
        View background = getBackground(i, i2);
        CharSequence charSequence = null;

        TextView textView = (TextView) background.findViewById(R.id.calendar_date_picker_date);
        TextView lunarView = (TextView) background.findViewById(R.id.calendar_date_picker_lunar_message);
        if (i4 != 0) {
            textView.setText(String.valueOf(i4));
            background.setEnabled(true);
            background.setImportantForAccessibility(1);
        } else {
            textView.setText(null);
            background.setEnabled(false);
            background.setImportantForAccessibility(2);
        }
        // Device type 2 is treated as a pad and gets 20/12 text sizes instead of 18/10.
        boolean isPad = DeviceHelper.getDeviceType(context) == 2;
        miuix.view.TextSizeHelper.setTextSize(textView, isPad ? 20 : 18);
        if (i3 >= 0 && i4 > 0) {
            charSequence = getString(this.year, i3, i4);
        }
        lunarView.setText(charSequence);
        miuix.view.TextSizeHelper.setTextSize(lunarView, isPad ? 12 : 10);
    }

    String getString(int i, int i2, int i3) {
        return this.dateHelper.getLunarText(i, i2, i3);
    }

    /**
     * Only GradientDrawable backgrounds take the color. Other drawables are left unchanged.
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
     * Redraws from the stored year, month and monthDays, so setViewData must run first.
     */
    void setHide(boolean z) {
        this.hide = z;
        fillData(this.year, this.month, this.monthDays);
    }

    /**
     * Only stores values. Nothing is drawn until setHide calls fillData.
     */
    void setViewData(int i, int i2, int i3) {
        this.year = i;
        this.month = i2;
        this.monthDays = i3;
    }

    /**
     * i3 is the day to select, clamped to the month length. Asking for 31 in a 30-day month
     * selects 30, and monthDays keeps the clamped value.
     */
    private void fillData(int i, int i2, int i3) {
        this.year = i;
        this.month = i2;
        // Column index of day 1. Earlier columns in the first row are blank.
        int firstDayOfWeek = getFirstDayOfWeek(i, i2);
        int daysInMonth = this.calendar.daysInMonth(i, i2);
        int selectedDay = Math.min(i3, daysInMonth);
        this.monthDays = selectedDay;
        int day = 1;
        // The first row starts at the first day of the week of the month
        for (int i4 = 0; i4 < this.column; i4++) {
            if (i4 < firstDayOfWeek) {
                updateSingleDay(0, i4, 0, 0);
            } else {
                updateSingleDay(0, i4, i2, day);
                if (day == selectedDay) {
                    selectCell(0, i4);
                }
                day++;
            }
            refreshChildPadding(0, i4);
        }
        // The first row always counts. Example with 7 columns, 31 days and day 1 in column 5: row
        // 0 holds days 1–2, rows 1–4 hold days 3–30, and row 5 holds day 31. That makes 6 rows and
        // the small gap.
        int rowsWithDays = 1;
        for (int rowIndex = 1; rowIndex < this.row; rowIndex++) {
            boolean hasDays = false;
            for (int i5 = 0; i5 < this.column; i5++) {
                // Once the month runs out, every remaining cell is blanked.
                if (day > daysInMonth) {
                    updateSingleDay(rowIndex, i5, 0, 0);
                } else {
                    updateSingleDay(rowIndex, i5, i2, day);
                    if (day == selectedDay) {
                        selectCell(rowIndex, i5);
                    }
                    day++;
                    hasDays = true;
                }
                refreshChildPadding(rowIndex, i5);
            }
            if (hasDays) {
                rowsWithDays++;
            }
        }
        setRowsCount(rowsWithDays);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Height of all rows plus the small gap between them
        i2 = MeasureSpec.getSize(i);
        // Uses all row rows, not only the visible ones, and needs at least one child. Six rows of
        // 40 px with a 10 px gap give 240 + 50 = 290.
        setMeasuredDimension(i2, this.row * getChildAt(0).getMeasuredHeight() + (this.row - 1) * this.calendarRowGapSmall);
    }
}
