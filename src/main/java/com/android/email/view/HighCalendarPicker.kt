/*
 * A FrameLayout that holds a calendar date picker and a time picker that is inflated only when
 * first needed, and shows one of them at a time according to the picker mode. The chosen moment
 * lives in one Calendar. Edits from either picker write their own fields into it and pass it to
 * the Listener with synchronize false. updateTime and setTime push a Calendar into the active
 * picker, and updateTime notifies with synchronize true only when asked. A time set before the
 * time picker exists still appears, because the picker is seeded from that Calendar when it is
 * inflated.
 */
package com.android.email.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.AbsSavedState
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.android.email.R
import com.android.email.utils.LogUtils
import com.garberex.appcompat.calendar.COUICalendarPicker
import com.garberex.appcompat.picker.COUITimeLimitPicker

import java.util.Calendar

class HighCalendarPicker(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), COUICalendarPicker.OnDateChangedListener {

    private lateinit var rootView: LinearLayout
    private lateinit var calendarPicker: COUICalendarPicker
    private lateinit var line: View
    private lateinit var contentLayout: LinearLayout
    private var timePickerStub: ViewStub? = null
    private var timePicker: COUITimeLimitPicker? = null
    /**
     * The selected moment. updateTime replaces it by reference, so it can be the caller's own
     * Calendar, and both pickers then change that object in place.
     */
    private lateinit var time: Calendar

    private var listener: Listener? = null
    private var sizeListener: OnSizeChangedListener? = null

    private var firstFlag = false
    private var secondFlag = false

    /**
     * This starts as MODE_DATE_TIME even though no time picker exists yet, which is why the early
     * return in setPickerMode also checks timePicker.
     */
    private var pickerMode = MODE_DATE_TIME

    init {
        initView(context)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun initView(context: Context) {
        // Because this view is passed as the root, the layout's views are attached straight under
        // the FrameLayout.
        View.inflate(context, R.layout.view_high_calendar_picker, this)
        rootView = findViewById(R.id.root_view)
        line = findViewById(R.id.line)
        contentLayout = findViewById(R.id.content_layout)
        calendarPicker = findViewById(R.id.calendar_picker)
        timePickerStub = findViewById(R.id.time_picker_importer)
        time = Calendar.getInstance()
        calendarPicker.setOnDateChangedListener(this)
    }

    private fun initTimePicker() {
        // inflate() swaps the stub for its layout root, and the rest only works if that root is a
        // COUITimeLimitPicker.
        val importer = timePickerStub?.inflate()
        timePicker = importer as? COUITimeLimitPicker
        val timeLimitPickerImpl = timePicker?.getChildAt(0)
        // This centres the picker's first child inside it, and the cast expects that child to
        // carry FrameLayout params.
        val layoutParams = (timeLimitPickerImpl?.layoutParams as FrameLayout.LayoutParams)
        layoutParams.gravity = Gravity.CENTER
        timeLimitPickerImpl.layoutParams = layoutParams
        // The 12/24-hour format follows the system setting at inflation, and toggleIs24Hour can
        // flip it later.
        val is24Hour = DateFormat.is24HourFormat(context)
        timePicker?.setIs24HourView(is24Hour)
        timePicker?.setTextVisibility(false)
        // The picker is seeded from time, so a value given earlier through updateTime shows up at
        // once.
        timePicker?.setCurrentHour(time.get(Calendar.HOUR_OF_DAY))
        timePicker?.setCurrentMinute(time.get(Calendar.MINUTE))
        timePicker?.setOnTimeChangedListener { picker, hourOfDay, minute ->
            onTimeChanged(picker, hourOfDay, minute)
        }
    }

    /**
     * Only hour and minute are replaced and the date fields stay. For example, a day at 09:15
     * becomes the same day at 14:30 when the user picks 14:30.
     */
    private fun onTimeChanged(picker: COUITimeLimitPicker, hour: Int, minute: Int) {
        time.set(Calendar.HOUR_OF_DAY, hour)
        time.set(Calendar.MINUTE, minute)
        LogUtils.debug(TAG, "setOnTimeChangedListener hour:$hour  minute:$minute")
        LogUtils.debug(TAG, "setOnTimeChangedListener time:${time.toString()}")
        // synchronize false marks a user edit, while updateTime passes true.
        notifyListener(time, false)
    }

    private fun notifyListener(date: Calendar, synchronize: Boolean) {
        LogUtils.debug(TAG, "${date.timeInMillis} ===== ${date.timeZone}")
        listener?.onTimeSelected(date, synchronize)
    }

    /**
     * In MODE_DATE only the calendar is re-initialised. In MODE_DATE_TIME only hour and minute are
     * pushed, and that does nothing while timePicker is null.
     */
    private fun setTimeToPicker(cal: Calendar) {
        when (pickerMode) {
            MODE_DATE -> {
                // Passing this sets the view as the date listener again, alongside the call made
                // in initView.
                calendarPicker.init(
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), this
                )
            }
            MODE_DATE_TIME -> {
                timePicker?.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY))
                timePicker?.setCurrentMinute(cal.get(Calendar.MINUTE))
            }
        }
    }

    fun updateTime(date: Calendar, synchronize: Boolean) {
        time = date
        // The picker reads from a clone, but time keeps the caller's instance.
        val cal = date.clone() as Calendar
        setTimeToPicker(cal)
        if (synchronize) {
            notifyListener(date, true)
        }
    }

    fun setPickerMode(mode: Int) {
        // Switching to the current mode is a no-op once its picker exists, so nothing is hidden or inflated.
        if (pickerMode == mode && (mode != MODE_DATE_TIME || timePicker != null)) {
            return
        }
        // Whatever the old mode showed is hidden before the new one is applied. For example, the
        // first setPickerMode(MODE_DATE) hides a null time picker, which does nothing, and then
        // shows the calendar.
        when (pickerMode) {
            MODE_DATE -> {
                calendarPicker.visibility = View.GONE
            }
            MODE_DATE_TIME -> {
                timePicker?.visibility = View.GONE
            }
        }
        pickerMode = mode
        when (mode) {
            MODE_DATE -> {
                calendarPicker.visibility = View.VISIBLE
                line.visibility = View.GONE
            }
            MODE_DATE_TIME -> {
                // The time picker is inflated lazily on first entry into this mode. The calendar
                // shows until a first mode is set, so it is hidden here as well.
                if (timePicker == null) {
                    initTimePicker()
                    calendarPicker.visibility = View.GONE
                }
                timePicker?.visibility = View.VISIBLE
                line.visibility = View.GONE
            }
        }
    }

    /**
     * Returns null until the time picker has been inflated.
     */
    fun getIs24Hour(): Boolean? {
        return timePicker?.is24HourView()
    }

    fun toggleIs24Hour() {
        // Does nothing before the time picker has been inflated.
        timePicker?.run {
            setIs24HourView(!is24HourView())
        }
    }

    //日期选择监听
    override fun onDateChanged(
        couiCalendarPicker: COUICalendarPicker,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        LogUtils.error(TAG, "onDateChanged year:$year  month:$month  day:$dayOfMonth")
        LogUtils.error(TAG, "onDateChanged time:${time.toString()}")
        // Year, month and day are replaced while the hour and minute already in time are kept.
        // month is zero-based, as Calendar expects.
        time.set(Calendar.YEAR, year)
        time.set(Calendar.MONTH, month)
        time.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        notifyListener(time, false)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Only a state written by onSaveInstanceState carries the flags, and any other parcel is
        // handed to super unchanged.
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            firstFlag = state.firstFlag
            secondFlag = state.secondFlag
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = SavedState(super.onSaveInstanceState())
        state.firstFlag = firstFlag
        state.secondFlag = secondFlag
        return state
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Listeners receive only the new width and height, after the framework has handled the
        // change.
        sizeListener?.onSizeChanged2(w, h)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setOnSizeChangedListener(listener: OnSizeChangedListener?) {
        this.sizeListener = listener
    }

    interface Listener {
        fun onTimeSelected(date: Calendar, synchronize: Boolean)
    }

    interface OnSizeChangedListener {
        fun onSizeChanged2(w: Int, h: Int)
    }

    /**
     * Stores the two flags after the superclass state, and the parcel constructor must read them
     * in the same order that writeToParcel writes them.
     */
    class SavedState : AbsSavedState {
        var firstFlag = false

        var secondFlag = false

        constructor(superState: Parcelable?) : super(superState) {
        }

        private constructor(source: Parcel) : super(source) {
            firstFlag = source.readBoolean()
            secondFlag = source.readBoolean()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeBoolean(firstFlag)
            dest.writeBoolean(secondFlag)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private const val TAG = "HighCalendarPicker"

        private const val MODE_DATE = 1
        private const val MODE_DATE_TIME = 2
    }

    fun setTime(instance: Calendar) {
        // Pushes the value into the picker without notifying the listener.
        updateTime(instance, false)
    }
}
