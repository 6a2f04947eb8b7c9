/*
 * Shows a bottom-sheet panel where the user picks a reminder time for a mail message, then opens
 * the calendar app's insert-event screen for that message. bindData supplies the context, cursor
 * and event handler, and setupAdapter builds a five-row preset list with a custom-time footer row;
 * picking a preset runs calculateTimeToCalendar, while checking the custom row shows a time picker
 * whose value goes into the shared calendar field and is copied to startTime by
 * syncTimeToCalendar. selectedPosition links the pieces: -1 means nothing chosen yet (the evening
 * preset is the default), 0–4 are presets and 5 is custom. Saving calls createSchedule, and the
 * message, times and selection are kept across recreation through the saved-state bundle.
 */
package com.android.email.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.CalendarContract
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.android.email.R
import com.android.email.browse.ConversationMessage
import com.android.email.browse.MessageCursor
import com.android.email.event.ConversationEventHandler
import com.android.email.install.isPackageInstalled
import com.android.email.oplusui.utils.FormatUtil
import com.android.email.providers.Account
import com.android.email.utils.HtmlDataExtraction
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.applyRoundedOutline
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.picker.COUITimePicker
import com.garberex.appcompat.toolbar.COUIToolbar
import java.text.SimpleDateFormat
import java.util.Calendar

class RemindLaterPanelFragment : COUIPanelFragment() {
    private var message: ConversationMessage? = null
    private var cursor: MessageCursor? = null
    private var radioButton: RadioButton? = null
    private var listView: ListView? = null
    /**
     * -1 means no choice yet, 0–4 index the preset rows, 5 means the custom-time footer row; it is
     * written to and restored from the saved-state bundle.
     */
    private var selectedPosition = -1
    /**
     * Epoch milliseconds sent as the event begin time; each computed assignment in this class also
     * sets endTime to the same value, so the event has zero length.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Holds the time chosen in the time picker; setupAdapter resets it to now, and
     * syncTimeToCalendar copies it into startTime.
     */
    private var calendar = Calendar.getInstance()
    private lateinit var singleChoiceListAdapter: RemindSingleChoiceListAdapter
    private var customTimeLayout: RelativeLayout? = null
    private var remindTimeText: TextView? = null
    private var timePickerLayout: FrameLayout? = null
    private var timePicker: COUITimePicker? = null
    private var eventHandler: ConversationEventHandler? = null
    /**
     * Set by setupAdapter and bindData; createSchedule dereferences it with !!, so one of them
     * must have run before Save is tapped.
     */
    private var context: Context? = null

    /**
     * Registered with the dialog's back dispatcher in onStart on API 33+ and unregistered in
     * onStop.
     */
    private val backCallback = OnBackInvokedCallback { onBackInvoked() }

    private fun onBackInvoked() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.isCancelable = true
        dismissPanel()
    }

    //在日历中创建日程
    private fun createSchedule() {
        // The panel is dismissed first, so it closes whether or not the calendar screen can then
        // be opened.
        dismissPanel()
        if ("com.coloros.calendar".isPackageInstalled(context!!)) {
            // After recreation the message may come from the saved state; otherwise the first row
            // of the cursor supplies it.
            if (message == null) {
                if (cursor == null) {
                    LogUtils.error(TAG, "CreateSchedule failed owe to cursor is null")
                    return
                }
                if (cursor!!.isClosed) {
                    LogUtils.error(TAG, "CreateSchedule failed owe to cursor is null")
                    return
                }
                // The result of moveToFirst is not checked, so an empty cursor leads to whatever
                // getMessage returns for it.
                cursor?.moveToFirst()
                message = cursor?.getMessage()
                LogUtils.debug(TAG, "onSaveInstanceState  mMessage!=null is " + (message != null))
            }
            //获取邮件正文
            val text = message?.bodyHtml?.let { HtmlDataExtraction.extractText(it, context) }
                ?: message?.bodyText
            // The description is the plain text extracted from bodyHtml, or bodyText when bodyHtml
            // is null; begin and end are both startTime and endTime.
            val intent = Intent(Intent.ACTION_INSERT)
            intent.setData(CalendarContract.Events.CONTENT_URI)
            intent.putExtra(CalendarContract.Events.TITLE, message?.subject)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, text)
            context?.startActivity(intent)
        } else {
            // Without the calendar package installed, the event handler is asked to prompt for
            // installation instead.
            eventHandler?.promptInstall()
        }
    }

    private fun dismissPanel() {
        // Any exception from dismissing is logged and swallowed so callers carry on.
        try {
            (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
        } catch (e: Exception) {
            LogUtils.error(TAG, "dismissPanel, dismiss error:$e")
        }
    }

    private fun updateCustomChecked(checked: Boolean) {
        // Only checking has an effect: it selects position 5, clears the preset rows and takes the
        // picker's time; unchecking leaves all state unchanged.
        if (checked) {
            selectedPosition = 5
            singleChoiceListAdapter.clearSelection()
            syncTimeToCalendar()
        }
    }

    // 计算“本周”的时间参数
    private fun computeThisWeekEnd(calendar: Calendar): Long {
        // SUNDAY - SATURDAY : 1 - 7
        return if (calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
            // On Sunday the reminder is the current moment.
            System.currentTimeMillis()
        } else {
            // Moves to Saturday of the same Calendar week and keeps the time of day, e.g.
            // Wednesday 10:30 becomes Saturday 10:30.
            calendar[Calendar.DAY_OF_WEEK] = Calendar.SATURDAY
            calendar.timeInMillis
        }
    }

    // 计算一个月后的时间参数
    private fun computeNextMonth(calendar: Calendar): Long {
        // Calendar.add clamps to the month's length, e.g. 31 January plus one month gives the last
        // day of February.
        calendar.add(Calendar.MONTH, 1)
        return calendar.timeInMillis
    }

    // 计算“下周”的时间参数
    private fun computeNextWeek(calendar: Calendar): Long {
        // The default lenient Calendar rolls an overflowing day into the next month, e.g. day 28
        // of a 30-day month plus 7 gives day 35, which is the 5th of the next month.
        calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] + 7
        return calendar.timeInMillis
    }

    // 计算“明天”相关的时间参数
    private fun computeTomorrow(calendar: Calendar): Long {
        // Same time of day, one day later.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis
    }

    //计算“今天”相关的时间参数
    private fun computeEveningTime(calendar: Calendar): Long {
        // Today at 18:00, unless that has already passed: at 20:15 the result is max(18:00,
        // 20:15), i.e. now.
        val now = calendar.timeInMillis
        //默认18:00
        calendar[Calendar.HOUR_OF_DAY] = 18
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return Math.max(calendar.timeInMillis, now)
    }

    override fun initView(contentView: View?) {
        val activity = requireActivity()
        eventHandler = ConversationEventHandler(activity)
        val toolbar = toolbar
        // The built-in panel toolbar is hidden because the inflated layout provides its own
        // toolbar.
        toolbar.visibility = View.GONE
        //加载panel的view
        val contentRootView = LayoutInflater.from(activity).inflate(R.layout.panel_remind_later_layout, null, false)
        val toolBar = contentRootView.findViewById<COUIToolbar>(R.id.toolbar)
        if (toolBar != null) {
            initToolbar(toolBar)
        }
        listView = contentRootView.findViewById<ListView>(R.id.recycler_view)
        if (listView != null) {
            // The same radius is passed for both corner arguments.
            listView!!.applyRoundedOutline(
                R.dimen.conv_view_meeting_corners_listview_radius,
                R.dimen.conv_view_meeting_corners_listview_radius,
                0.98f
            )
        }
        (getContentView() as? ViewGroup)?.addView(contentRootView)
        // setupAdapter receives the activity here, so the list is built even when bindData has not
        // run.
        hideDragView()
        registerListeners()
        setupAdapter(activity)
    }

    //加载toolbar
    private fun initToolbar(toolBar: COUIToolbar) {
        val calendar = Calendar.getInstance()
        // The evening default is applied only when nothing is selected, so times restored in
        // onCreate are not overwritten.
        if (selectedPosition == -1) {
            startTime = computeEveningTime(calendar)
            endTime = startTime
        }
        toolBar.title = toolBar.context.getString(R.string.calendar_remind_dialog_title)
        toolBar.setIsTitleCenterStyle(true)
        toolBar.inflateMenu(R.menu.menu_edit_mode_remind)
        // Cancel only closes the panel; Save also creates the calendar event.
        toolBar.menu.findItem(R.id.menu_edit_cancel)
            .setOnMenuItemClickListener { item: MenuItem ->
                // 点击取消按钮，关闭面板
                dismissPanel()
                true
            }
        toolBar.menu.findItem(R.id.menu_edit_save).setOnMenuItemClickListener { item: MenuItem ->
            // 点击保存按钮，创建日程
            createSchedule()
            true
        }
    }

    private fun setupAdapter(context: Context?) {
        // With a null context nothing is built, and context stays as it was.
        if (context == null) {
            LogUtils.info(TAG, "context  is null")
            return
        }
        this.context = context
        var itemArray = ResourcesUtils.getStringArray(R.array.calendar_remind_string_array)
        // 去除数组最后一项，不加载
        itemArray = itemArray.copyOfRange(0, itemArray.size - 1)
        var isCheckedArray: BooleanArray
        if (selectedPosition == -1) {
            // With no choice yet the first (evening) row is pre-checked, matching the default time
            // set in initToolbar.
            isCheckedArray = booleanArrayOf(true, false, false, false, false)
        } else {
            isCheckedArray = booleanArrayOf(false, false, false, false, false)
        }
        // A restored preset index is checked again; position 5 leaves every row unchecked because
        // the custom choice lives in the footer.
        if (selectedPosition != -1
            && selectedPosition != 5
            && selectedPosition < isCheckedArray.size
        ) {
            isCheckedArray[selectedPosition] = true
        }
        singleChoiceListAdapter = RemindSingleChoiceListAdapter(
            this.context,
            R.layout.layout_select_dialog_singlechoice,
            itemArray,
            null,
            isCheckedArray,
            false
        )
        listView?.adapter = singleChoiceListAdapter
        // Choosing a preset recomputes the times, unchecks the custom row, hides the picker and
        // then records the position.
        singleChoiceListAdapter.setItemClickListener { position, isChecked ->
            // 处理不同的时间逻辑
            calculateTimeToCalendar(position)
            // 取消自定义选项，隐藏自定义时间TimePicker
            radioButton?.isChecked = false
            removeFooterView()
            selectedPosition = position
        }
        // The footer rows are added after the adapter is set, and the custom time starts at the
        // current moment.
        initCustomTimeLayout()
        initTimePicker()
        val nowTime = Calendar.getInstance().timeInMillis
        calendar.timeInMillis = nowTime
        // Passing true also resets the picker to the current time.
        updateTimeText(nowTime, true)
    }

    //根据选择的时间项，加载默认的时间
    private fun calculateTimeToCalendar(position: Int) {
        // Each preset starts from a fresh Calendar at the current time; positions outside 0–4
        // leave startTime and endTime unchanged.
        val calendar = Calendar.getInstance()
        DcsUtils.trackIntEvent("Receive", "read_reminder", position)
        when (position) {
            0 -> {
                startTime = computeEveningTime(calendar)
                endTime = startTime
            }

            1 -> {
                startTime = computeTomorrow(calendar)
                endTime = startTime
            }

            2 -> {
                startTime = computeThisWeekEnd(calendar)
                endTime = startTime
            }

            3 -> {
                startTime = computeNextWeek(calendar)
                endTime = startTime
            }

            4 -> {
                startTime = computeNextMonth(calendar)
                endTime = startTime
            }
        }
    }

    //初始化自定义时间View
    private fun initCustomTimeLayout() {
        // The custom row is inflated only once and reused, but it is added as a footer on every
        // call.
        if (customTimeLayout == null) {
            customTimeLayout = LayoutInflater.from(context)
                .inflate(R.layout.reminder_customize_time_layout, null, false) as RelativeLayout
            customTimeLayout!!.setOnClickListener {
                // A tap on an already checked custom row does nothing; otherwise it checks the
                // radio, which runs updateCustomChecked, and reveals the picker.
                if (radioButton != null && radioButton!!.isChecked) {
                    return@setOnClickListener
                }
                if (radioButton != null) {
                    radioButton!!.isChecked = !radioButton!!.isChecked
                }
                toggleFooterView()
            }
            remindTimeText = customTimeLayout!!.findViewById<TextView>(R.id.tv_remind_time)
            radioButton = customTimeLayout!!.findViewById<RadioButton>(R.id.radio_button)
            radioButton?.isChecked = selectedPosition == 5
            // The radio button ignores direct taps so that only the row's click handler changes
            // it.
            radioButton?.isClickable = false
            radioButton?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                updateCustomChecked(
                    isChecked
                )
            }
        }
        listView?.addFooterView(customTimeLayout)
    }

    @SuppressLint("ClickableViewAccessibility", "TooGenericExceptionCaught")
    private fun registerListeners() {
        // 监听返回按键
        setDialogOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                (parentFragment as? COUIBottomSheetDialogFragment)?.isCancelable = true
                dismissPanel()
            }
            false
        }
        // 处理外部区域点击事件
        setOutSideViewOnTouchListener { view, event: MotionEvent ->
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> dismissPanel()
            }
            true
        }
        // 监听面板拖动事件
        setPanelDragListener {
            // Any drag of the panel closes it.
            dismissPanel()
            false
        }
    }

    //初始化时间选择器
    private fun initTimePicker() {
        // A new picker layout is inflated on each call and replaces the previous reference.
        timePickerLayout = LayoutInflater.from(this.context)
            .inflate(R.layout.reminder_time_picker_layout, null, false) as FrameLayout
        timePicker = timePickerLayout!!.findViewById<COUITimePicker>(R.id.remind_time_picker)
        timePicker?.setTimePicker(Calendar.getInstance())
        timePicker?.setOnTimeChangeListener { view: View?, calendar: Calendar ->
            this@RemindLaterPanelFragment.calendar.timeInMillis = calendar.timeInMillis
            val selectTimeInMS = calendar.timeInMillis
            updateTimeText(selectTimeInMS, false)
            if (radioButton?.isChecked == true) {
                syncTimeToCalendar()
            }
        }
        // When the restored selection is the custom row, the picker is shown at once.
        if (radioButton?.isChecked == true) {
            showFooterView()
        }
    }

    private fun toggleFooterView() {
        if (timePickerLayout == null || listView == null) {
            return
        }
        // A null parent is used as the sign that the picker is not attached; after adding it, the
        // list scrolls to its last item so the picker is visible.
        if (timePickerLayout!!.parent == null) {
            listView!!.addFooterView(timePickerLayout)
            listView!!.smoothScrollToPosition(listView!!.adapter.count - 1)
        } else {
            listView!!.removeFooterView(timePickerLayout)
        }
    }

    /**
     * Unlike toggleFooterView, this only adds, so repeated calls do not hide the picker.
     */
    private fun showFooterView() {
        if (timePickerLayout == null || listView == null) {
            return
        }
        if (timePickerLayout!!.parent == null) {
            listView!!.addFooterView(timePickerLayout)
            listView!!.smoothScrollToPosition(listView!!.adapter.count - 1)
        }
    }

    /**
     * Only removes, and does nothing when the picker is already detached.
     */
    private fun removeFooterView() {
        if (timePickerLayout == null || listView == null) {
            return
        }
        if (timePickerLayout!!.parent != null) {
            listView!!.removeFooterView(timePickerLayout)
        }
    }

    private fun isFooterViewAttached(): Boolean {
        if (timePickerLayout == null) {
            return false
        }
        return timePickerLayout!!.parent != null
    }

    private fun syncTimeToCalendar() {
        startTime = calendar.timeInMillis
        endTime = startTime
    }

    private fun updateTimeText(selectTimeInMS: Long, isNeedUpdateTimePicker: Boolean) {
        // Chinese locales use a pattern with the day-suffix string and either 24-hour HH:mm or the
        // a h:mm form; other locales use DateUtils with abbreviated weekday, date without year,
        // and time.
        if (remindTimeText != null) {
            when {
                FormatUtil.isChineseLocale() -> {
                    val parseId = ResourcesUtils.getString(com.oplus.sauaar.R.string.coui_time_picker_day)
                    val yMdFormat = if (DateFormat.is24HourFormat(context)) {
                        String.format("MMMd%s E HH:mm", parseId)
                    } else {
                        String.format("MMMd%s E a h:mm", parseId)
                    }
                    val simpleDateFormat = SimpleDateFormat(yMdFormat, FormatUtil.defaultLocale)
                    val reminderTimeText = simpleDateFormat.format(selectTimeInMS)
                    remindTimeText?.text = reminderTimeText
                }
                else -> {
                    val formatFlag =
                        (DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_SHOW_DATE
                                or DateUtils.FORMAT_NO_YEAR
                                or DateUtils.FORMAT_SHOW_WEEKDAY
                                or DateUtils.FORMAT_SHOW_TIME)
                    remindTimeText?.text =
                        DateUtils.formatDateTime(context, selectTimeInMS, formatFlag)
                }
            }
        }
        // The picker is reset to the current time, not to selectTimeInMS.
        if (isNeedUpdateTimePicker) {
            //时间选择View，根据是否拖动进行判断
            timePicker?.setTimePicker(Calendar.getInstance())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            message = savedInstanceState.getParcelable<Parcelable>(ARG_MESSAGE) as? ConversationMessage
            startTime = savedInstanceState.getLong(ARG_START_TIME)
            endTime = savedInstanceState.getLong(ARG_END_TIME)
            // The current selectedPosition is kept when the bundle lacks that key.
            selectedPosition = savedInstanceState.getInt(ARG_RADIO_SELECT_POSITION, selectedPosition)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the decor view's insets listener.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the picker and unchecks the custom row; unchecking makes updateCustomChecked do
        // nothing, so the reminder times are left unchanged.
        resetCustomCheck()
    }

    /**
     * 将自定义选项的选中状态跟底部时间layout还原
     */
    private fun resetCustomCheck() {
        if (isFooterViewAttached()) {
            toggleFooterView()
        }
        //让customRadio未被选中
        radioButton?.isChecked = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.debug(TAG, "onSaveInstanceState")
        // The message is taken from the cursor here so a recreated panel can still create the
        // event without a cursor.
        if (message == null) {
            val currentCursor = cursor
            if (currentCursor != null && !currentCursor.isClosed && currentCursor.moveToFirst()) {
                message = currentCursor.getMessage()
            }
        }
        outState.putParcelable(ARG_MESSAGE, message)
        outState.putLong(ARG_START_TIME, startTime)
        outState.putLong(ARG_END_TIME, endTime)
        outState.putInt(ARG_RADIO_SELECT_POSITION, selectedPosition)
    }

    override fun onStart() {
        super.onStart()
        // The back-dispatcher API exists only from API 33 on; the callback is attached only when
        // the parent is a COUIBottomSheetDialogFragment with a dialog.
        if (Build.VERSION.SDK_INT >= 33) {
            ((parentFragment as? COUIBottomSheetDialogFragment)?.bottomSheetDialog)
                ?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backCallback
                )
        }
    }

    override fun onStop() {
        super.onStop()
        // An IllegalArgumentException from unregistering is logged and not rethrown.
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                ((parentFragment as? COUIBottomSheetDialogFragment)?.bottomSheetDialog)
                    ?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(backCallback)
            }
        } catch (e: IllegalArgumentException) {
            LogUtils.debug(TAG, "Callback was not registered: ${e.message}")
        }
    }

    override fun onShow(showImmediately: Boolean?) {
        super.onShow(showImmediately)
        // 修改COUIBottomSheetDialog的背景色
        (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.let {
            (it as? COUIBottomSheetDialog)?.setPanelBackgroundTintColor(
                COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorSurfaceWithCard)
            )
        }
    }

    fun bindData(context: Context?, cursor: MessageCursor?, currentAccount: Account?) {
        // With a null context nothing is stored or rebuilt; otherwise the cursor and handler are
        // stored and the list is rebuilt.
        if (context == null) {
            LogUtils.info(TAG, "context  is null")
            return
        }
        this.context = context
        this.cursor = cursor
        eventHandler = ConversationEventHandler(context)
        setupAdapter(context)
    }

    companion object {
        private const val TAG = "RemindLaterPanelFragment"
        /**
         * Keys used by onSaveInstanceState and onCreate for the saved-state bundle.
         */
        private const val ARG_MESSAGE = "message"
        private const val ARG_START_TIME = "startTime"
        private const val ARG_END_TIME = "endTime"
        private const val ARG_RADIO_SELECT_POSITION = "radio_select_position"
        /**
         * Takes no arguments; the data arrives later through bindData.
         */
        fun newInstance(): RemindLaterPanelFragment {
            return RemindLaterPanelFragment()
        }
    }
}
