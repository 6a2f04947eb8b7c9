/*
 * Drives a screen for composing a meeting invitation, with title and location fields, start and
 * end date/time buttons and a reminder picker, all kept in step with an EventViewModel shared by
 * the activity. Text watchers push edits into the view model's LiveData, and observers write
 * values back only when the text differs, so the two directions do not feed each other. Each time
 * button opens a bottom dialog around a HighCalendarPicker. Picks are held in
 * startCalendar/endCalendar and reach the view model only on confirm, and the view model observers
 * then relabel the buttons and refresh the cached startTimeMillis/endTimeMillis. The toolbar's
 * save or cancel item finishes the activity with a result, and focus, the entered flag, the
 * selected button and whether the reminder popup was open are carried across recreation through
 * the saved-state bundle.
 */
package com.android.email.compose.event

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.android.email.R
import com.android.email.base.BaseFragment
import com.android.email.compose.EnterSubject
import com.android.email.databinding.ComposeEventFragmentBinding
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.oplusui.utils.DateUtil
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.applyRoundedBackground
import com.android.email.utils.helper.ToolbarEdtHelper
import com.android.email.view.HighCalendarPicker
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.responsiveui.config.UIConfig
import java.util.Calendar

class ComposeEventFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the hosting activity, so this fragment reads and writes the same instance as the
     * activity and any of its other fragments.
     */
    val viewModel by activityViewModels<EventViewModel>()
    /**
     * Assigned near the end of onCreateView, after the UI config listener is registered, which is
     * why adjustContentPadding checks isInitialized first.
     */
    lateinit var binding: ComposeEventFragmentBinding

    private var popupListWindow: COUIPopupListWindow? = null
    /**
     * Rebuilt from the reminder strings each time the popup is created, so the checked entry
     * follows the current reminder value.
     */
    private  var popupItems = arrayListOf<PopupListItem>()

    private var startTimeBuilder: COUIAlertDialogBuilder? = null
    private var startTimeDialog: AlertDialog? = null
    private var startCalendarPicker: HighCalendarPicker? = null
    private var startDateRadio: RadioButton? = null
    private var startTimeRadio: RadioButton? = null
    private var startRadioGroup: RadioGroup? = null

    private var endTimeBuilder: COUIAlertDialogBuilder? = null
    private var endTimeDialog: AlertDialog? = null
    private var endCalendarPicker: HighCalendarPicker? = null
    private var endDateRadio: RadioButton? = null
    private var endTimeRadio: RadioButton? = null
    private var endRadioGroup: RadioGroup? = null

    /**
     * Last value reported by the open picker; copied into the view model only when the dialog's
     * confirm button is pressed, so cancelling leaves the event unchanged.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    /**
     * Cached copies of the view model's start and end values, set by the observers in
     * onCreateView, used to seed the pickers and to check that a confirmed end lies after the
     * start.
     */
    private var startTimeMillis: Long? = null
    private var endTimeMillis: Long? = null

    private var startTimeLabel: TextView? = null
    private var endTimeLabel: TextView? = null

    /**
     * When false, toolbar items are ignored and onRefreshUI does nothing; resetEditState clears
     * it, and it is saved and restored with instance state.
     */
    var hasEntered = true
    /**
     * Decides which field adjustContentPadding focuses and opens the keyboard on; on save it is
     * taken from the title field's current focus.
     */
    private var titleHasFocus = true
    /**
     * Carried across recreation under the key selected_button and reset to 0 by resetEditState.
     */
    var selectedButton = 0


    /**
     * Resolved lazily from the binding, so none of these may be read before onCreateView assigns
     * binding.
     */
    private val btnStartCalendar: COUIButton by lazy { binding.layoutStartTime.btnDate }
    val btnStartTime: COUIButton by lazy { binding.layoutStartTime.btnTime }
    private val btnEndCalendar: COUIButton by lazy { binding.layoutEndTime.btnDate }
    val btnEndTime: COUIButton by lazy { binding.layoutEndTime.btnTime }
    val edtLocation: EnterSubject by lazy { binding.editLocation }

    /**
     * Writes to subjectLiveData only when the text differs, so the observer in
     * bindEditTextWatchers that writes LiveData back into the field does not start a cycle of
     * updates.
     */
    private val titleChangeWatcher: BaseLoginFragment.DefaultTextWatcher by lazy {
        object : BaseLoginFragment.DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val title = s.toString()
                val data = viewModel.subjectLiveData
                if (data.value != title) {
                    data.value = title
                }
            }
        }
    }

    /**
     * Same guard as the title watcher, applied to the location field and locationLiveData.
     */
    private val locationChangeWatcher: BaseLoginFragment.DefaultTextWatcher by lazy {
        object : BaseLoginFragment.DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val location = s.toString()
                val data = viewModel.locationLiveData
                if (data.value != location) {
                    data.value = location
                }
            }
        }
    }

    /**
     * Installs the edit-mode menu and inserts a status-bar view at index 0 of the toolbar
     * container so it sits above the toolbar, then focuses a field and shows the keyboard.
     */
    private fun setupToolbar() {
        val toolbar = binding.toolbarLayout.toolbar
        val title = ResourcesUtils.getString(R.string.invite_meeting)

        ToolbarEdtHelper.setupToolbar(
            activity as AppCompatActivity,
            toolbar,
            true,
            R.menu.menu_edit_mode,
            title
        )
        toolbar.setOnMenuItemClickListener { onToolbarMenuItemClick(it) }
        val statusBarViewGroup = binding.toolbarLayout.toolbarContainer
        val statusBarView = StatusBarUtil.createStatusBarView(requireActivity())
        statusBarViewGroup.addView(statusBarView, 0, statusBarView.layoutParams)
        adjustContentPadding(true)
    }

    /**
     * Once hasEntered is false, taps are ignored, so a second tap after finishing has begun does
     * nothing. Cancel finishes with RESULT_CANCELED and no data; save asks the view model to save,
     * then returns RESULT_OK carrying the current event.
     */
    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        LogUtils.debug("ComposeEventFragment", "setOnMenuItemClickListener hasEntered: $hasEntered")
        if (!hasEntered) return false
        resetEditState()
        when (item.itemId) {
            R.id.menu_edit_cancel -> {
                LogUtils.debug("ComposeEventFragment", "setNavigationOnClickListener hasEntered: $hasEntered")
                resetEditState()
                finishWithResult(true)
            }

            R.id.menu_edit_save -> {
                viewModel.saveEvent()
                finishWithResult(false)
            }
            else -> return false
        }
        return true
    }

    /**
     * Re-applies indentation only, without moving focus or showing the keyboard; posted after
     * configuration changes.
     */
    private fun adjustPaddingDelayed() {
        adjustContentPadding(false)
    }

    /**
     * Bound to the title field: the IME_NULL action, which a hardware Enter key produces, moves
     * focus to the location field and consumes the event; any other action is left to default
     * handling.
     */
    private fun onLocationEditorAction(binding: ComposeEventFragmentBinding, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_NULL) {
            if (!binding.editLocation.hasFocus()) {
                binding.editLocation.requestFocus()
            }
            return true
        }
        return false
    }

    /**
     * Reuses one popup window across calls and rebuilds its items each time, checking the entry
     * whose index EventUtils maps from the current reminder; an index outside the list leaves
     * nothing checked. It then shows the popup, or dismisses it if it is already showing.
     */
    private fun createPopupWindow(view: View?) {
        if (view == null) {
            LogUtils.debug(TAG, "createPopupWindow  view is null")
            return
        }
        if (popupListWindow == null) {
            popupListWindow = COUIPopupListWindow(activity)
        }
        val reminders = ResourcesUtils.getStringArray(R.array.compose_reminders)
        val selectedIndex = EventUtils.getReminderIndex(viewModel.reminderLiveData.value)

        val listDataArray = BooleanArray(6)
        if (selectedIndex in 0..5) {
            listDataArray[selectedIndex] = true
        }

        popupItems.clear()
        for (index in reminders.indices) {
            val title = reminders[index]
            val isChecked = index == selectedIndex
            popupItems.add(PopupListItem(null, title, true, isChecked, true))
        }
        popupListWindow?.setItemList(popupItems)
        popupListWindow?.setDismissTouchOutside(true)
        popupListWindow?.setDismissWhenLayoutChange(false)
        popupListWindow?.setOnItemClickListener { parent, itemView, position, id ->
            onReminderItemClick(parent, itemView, position, id)
        }

        // The popup does not interact with the input method, so it can be shown over the soft
        // keyboard.
        popupListWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupListWindow?.setMaxShowItemCount(8)
        togglePopupWindow(view)
    }

    /**
     * position indexes EventUtils.getReminderValues(), so that list and the compose_reminders
     * string array must stay in the same order and length.
     */
    private fun onReminderItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        if (popupListWindow != null && popupListWindow!!.isShowing) {
            popupListWindow?.dismiss()
        }
        val selectedValue = EventUtils.getReminderValues()[position]
        viewModel.reminderLiveData.value = selectedValue
    }

    /**
     * Must run after binding is assigned. Once the view lifecycle starts, the observers write the
     * current LiveData values into the fields; the watchers added first then see text equal to
     * LiveData and do not write it back.
     */
    private fun bindEditTextWatchers() {
        val binding = binding
        binding.editTitle.addTextChangedListener(titleChangeWatcher)
        binding.editLocation.addTextChangedListener(locationChangeWatcher)

        viewModel.subjectLiveData.observe(viewLifecycleOwner) { title ->
            if (binding.editTitle.getText().toString() != title) {
                binding.editTitle.setText(title)
            }
        }

        viewModel.locationLiveData.observe(viewLifecycleOwner) { location ->
            if (binding.editLocation.getText().toString() != location) {
                binding.editLocation.setText(location)
            }
        }
    }

    /**
     * Builds a new dialog body on every call and rebinds the end-* view fields to it, so those
     * fields refer to the most recently opened dialog. pickerMode 1 checks the date radio and 2
     * the time radio, matching onEndRadioChecked.
     */
    private fun showEndTimeDialog(pickerMode: Int) {
        val context = activity ?: return
        val body = layoutInflater.inflate(R.layout.date_time_picker_bottom_alert_dialog_layout, null)
        endCalendarPicker = body.findViewById(R.id.high_calendar_picker)
        endDateRadio = body.findViewById<View>(R.id.tv_date) as RadioButton
        endTimeRadio = body.findViewById<View>(R.id.tv_time) as RadioButton
        endTimeLabel = body.findViewById<View>(R.id.tv_time_label) as TextView
        endTimeLabel?.text = ResourcesUtils.getString(R.string.end)
        endRadioGroup = body.findViewById<View>(R.id.rg_date_time) as RadioGroup
        endCalendarPicker?.setPickerMode(1)

        endCalendarPicker?.setListener(object : HighCalendarPicker.Listener {
            // Relabels both radios as the user moves the picker and keeps the latest Calendar;
            // nothing reaches the view model until confirm.
            override fun onTimeSelected(time: Calendar, byUser: Boolean) {
                endDateRadio?.text = EventUtils.formatDate(time.timeInMillis)
                endTimeRadio?.text = DateUtil.formatDateOrTime(time.timeInMillis)
                endCalendar = time
            }
        })

        endRadioGroup!!.setOnCheckedChangeListener { group, checkedId -> onEndRadioChecked(group, checkedId) }

        // Seeds the picker with the cached end time before showing; with no end time yet, the
        // picker is left as created.
        updateEndTimeViews(pickerMode)

        val builder = COUIAlertDialogBuilder(context).apply {
            setView(body)
            setTitle(ResourcesUtils.getString(R.string.select_end_time))
            setPositiveButton(ResourcesUtils.getString(R.string.confirm)) { dialog, which -> confirmEndTime(dialog, which) }
            setNegativeButton(ResourcesUtils.getString(R.string.cancel_action), null)
        }
        // The shown dialog is kept so onDestroy can dismiss it.
        endTimeDialog = builder.show()
        endTimeBuilder = builder
    }

    /**
     * Accepts the picked end only if it is strictly later than the cached start; for example, with
     * a 10:00 start, a pick of 09:30 or 10:00 is dropped without notice. Nothing is stored if no
     * start is known or no time has been picked yet.
     */
    private fun confirmEndTime(dialog: DialogInterface?, which: Int) {
        if (endCalendar != null && startTimeMillis != null) {
            if (endCalendar!!.timeInMillis - startTimeMillis!! > 0) {
                viewModel.dtEndLiveData.value = endCalendar?.timeInMillis
            }
        }
    }

    private fun onEndRadioChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.tv_date -> endCalendarPicker?.setPickerMode(1)
            R.id.tv_time -> endCalendarPicker?.setPickerMode(2)
        }
    }

    /**
     * Copies the cached end time into the radio labels and the picker. Before any end dialog has
     * been built these views are null, and the null-safe calls skip every update.
     */
    private fun updateEndTimeViews(pickerMode: Int) {
        val time = endTimeMillis
        if (time != null) {
            endDateRadio?.text = EventUtils.formatDate(time)
            endTimeRadio?.text = DateUtil.formatDateOrTime(time)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            endCalendarPicker?.setTime(calendar)
        }
        if (pickerMode == 1) {
            endDateRadio?.isChecked = true
            endTimeRadio?.isChecked = false
            endCalendarPicker?.setPickerMode(1)
        } else {
            endDateRadio?.isChecked = false
            endTimeRadio?.isChecked = true
            endCalendarPicker?.setPickerMode(2)
        }
    }

    /**
     * Counterpart of updateEndTimeViews for the start dialog's views and the cached start time.
     */
    private fun updateStartTimeViews(pickerMode: Int) {
        val time = startTimeMillis
        if (time != null) {
            startDateRadio?.text = EventUtils.formatDate(time)
            startTimeRadio?.text = DateUtil.formatDateOrTime(time)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            startCalendarPicker?.setTime(calendar)
        }
        if (pickerMode == 1) {
            startDateRadio?.isChecked = true
            startTimeRadio?.isChecked = false
            startCalendarPicker?.setPickerMode(1)
        } else {
            startDateRadio?.isChecked = false
            startTimeRadio?.isChecked = true
            startCalendarPicker?.setPickerMode(2)
        }
    }

    /**
     * Built the same way as showEndTimeDialog. The confirmed value goes to dtStartLiveData with no
     * ordering check, and the dtStart observer then moves the end forward when needed.
     */
    private fun showStartTimeDialog(pickerMode: Int) {
        val context = activity ?: return
        val body = layoutInflater.inflate(R.layout.date_time_picker_bottom_alert_dialog_layout, null)
        startCalendarPicker = body.findViewById(R.id.high_calendar_picker)
        startDateRadio = body.findViewById<View>(R.id.tv_date) as RadioButton
        startTimeRadio = body.findViewById<View>(R.id.tv_time) as RadioButton
        startTimeLabel = body.findViewById<View>(R.id.tv_time_label) as TextView
        startTimeLabel?.text = ResourcesUtils.getString(R.string.start)
        startRadioGroup = body.findViewById<View>(R.id.rg_date_time) as RadioGroup
        startCalendarPicker?.setPickerMode(1)

        startCalendarPicker?.setListener(object : HighCalendarPicker.Listener {
            override fun onTimeSelected(time: Calendar, byUser: Boolean) {
                startDateRadio?.text = EventUtils.formatDate(time.timeInMillis)
                startTimeRadio?.text = DateUtil.formatDateOrTime(time.timeInMillis)
                startCalendar = time
            }
        })

        startRadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            onStartRadioChecked(group, checkedId)
        }

        updateStartTimeViews(pickerMode)

        val builder = COUIAlertDialogBuilder(context).apply {
            setView(body)
            setTitle(ResourcesUtils.getString(R.string.select_start_time))
            setPositiveButton(ResourcesUtils.getString(R.string.confirm)) { dialog, which -> confirmStartTime(dialog, which) }
            setNegativeButton(ResourcesUtils.getString(R.string.cancel_action), null)
        }
        startTimeDialog = builder.show()
        startTimeBuilder = builder
    }

    /**
     * Stores the last picked start. The observer in onCreateView reacts by relabelling the buttons
     * and, when isWithinOneMinute reports the end as too close, setting the end one hour later.
     */
    private fun confirmStartTime(dialog: DialogInterface?, which: Int) {
        if (startCalendar != null) viewModel.dtStartLiveData.value = startCalendar!!.timeInMillis
    }

    /**
     * Marks the screen as left: later toolbar taps are ignored, focus preference returns to the
     * title, and the view model's picker selection is cleared to -1.
     */
    fun resetEditState() {
        hasEntered = false
        titleHasFocus = true
        viewModel.selectedPickerLiveData.value = -1
        selectedButton = 0
    }

    /**
     * Does nothing once the screen is being left; only a resumed fragment updates the navigation
     * bar fit.
     */
    override fun onRefreshUI() {
        if (!hasEntered) {
            return
        }
        if (this.isResumed) {
            val isDismiss = true
            with(NavigationBarUtil) { applyFragmentNavigationBarFit(true, false, false, isDismiss) }
            LogUtils.debug("ComposeEventFragment", "updateNavigationBarColor isToolDismiss: $isDismiss")
        } else {
            LogUtils.debug("ComposeEventFragment", "updateNavigationBarColor not isResumed")
        }
    }

    /**
     * Handler type given to the start and end time layouts; each instance forwards the index of
     * its row to onTimeButtonClicked.
     */
    interface ClickCallback {
        fun onClick(view: View)
    }

    /**
     * Routes a click from either time row: index 0 is the start row and 1 the end row, and the
     * button id selects date mode (1) or time mode (2). The keyboard is hidden before the dialog
     * opens.
     */
    @VisibleForTesting
    fun onTimeButtonClicked(view: View, index: Int) {
        KeyboardUtils.hideSoftInput(view)

        val clickId = view.id

        // -1 stands for no selection, the same value resetEditState writes.
        val selectedInPicker = viewModel.selectedPickerLiveData.value ?: -1

        if (clickId == R.id.btn_date && index == 0) {
            viewModel.toggleSelection(selectedInPicker, 3)
            updateStartTimeViews(1)
            openStartTimeDialog(1)
        } else if (clickId == R.id.btn_time && index == 0) {
            viewModel.toggleSelection(selectedInPicker, 3)
            updateStartTimeViews(2)
            openStartTimeDialog(2)
        } else if (clickId == R.id.btn_date && index == 1) {
            viewModel.toggleSelection(selectedInPicker, 3)
            updateEndTimeViews(1)
            openEndTimeDialog(1)
        } else if (clickId == R.id.btn_time && index == 1) {
            viewModel.toggleSelection(selectedInPicker, 4)
            updateEndTimeViews(2)
            openEndTimeDialog(2)
        }
    }

    private fun openEndTimeDialog(index: Int) {
        showEndTimeDialog(index)
    }

    private fun openStartTimeDialog(index: Int) {
        showStartTimeDialog(index)
    }

    var startTimeChanged = false
    var endTimeChanged = false

    @VisibleForTesting
    fun notifyTimeChanged(index: Int, millis: Long) {
        when (index) {
            0 -> {
                startTimeChanged = true
                startTimeChanged = false
            }
            1 -> {
                endTimeChanged = true
                endTimeChanged = false
            }
        }
    }

    /**
     * Runs on every resume so a change to the system 12/24-hour setting reaches the pickers and
     * all time labels. The picker offers only a toggle, so it is flipped only when its mode
     * differs. With no start picker yet, the labels are still refreshed from the view model and
     * the start toggle is skipped.
     */
    @VisibleForTesting
    fun refreshTimeFormat() {
        val is24Hour = DateFormat.is24HourFormat(ResourcesUtils.getApplicationContext())
        if (startCalendarPicker == null || startCalendarPicker!!.getIs24Hour() != is24Hour) {
            startCalendarPicker?.toggleIs24Hour()
            endCalendarPicker?.toggleIs24Hour()
            startTimeRadio?.text = DateUtil.formatDateOrTime(viewModel.dtStartLiveData.value)
            endTimeRadio?.text = DateUtil.formatDateOrTime(viewModel.dtEndLiveData.value)
            btnStartTime.text = DateUtil.formatDateOrTime(viewModel.dtStartLiveData.value)
            btnEndTime.text = DateUtil.formatDateOrTime(viewModel.dtEndLiveData.value)
        }
    }

    /**
     * Posts to the root view so the work runs after layout. It applies indentation to the content;
     * when showKeyboard is true, it also focuses the title or location field according to
     * titleHasFocus and opens the keyboard 150 ms later.
     */
    fun adjustContentPadding(showKeyboard: Boolean) {
        if (!::binding.isInitialized) {
            return
        }
        val binding = binding
        binding.root.post {
            ViewUtils.applyIndent(activity, binding.contentLayout)
            if (!showKeyboard) {
                LogUtils.debug("ComposeEventFragment", "adjustContentPadding showKeyboard is false")
                return@post
            }
            val improvedEditText = if (titleHasFocus) binding.editTitle else binding.editLocation
            improvedEditText.requestFocus()
            improvedEditText.postDelayed({ KeyboardUtils.showSoftInputWithFlags(improvedEditText, 0) }, 150)
        }
    }

    /**
     * This fragment is the data-binding clickHandler, so layout clicks arrive here; only the
     * reminder row is handled.
     */
    override fun onClick(view: View?) {
        KeyboardUtils.hideSoftInput(view)
        if (view?.id == R.id.time_remind) {
            showReminderPopup(view)
        }
    }

    private fun showReminderPopup(v: View?) {
        createPopupWindow(v)
    }

    /**
     * Re-applies indentation 50 ms after a configuration change, without touching focus or the
     * keyboard.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.toolbarLayout.toolbarContainer.postDelayed({ adjustPaddingDelayed() }, 50)
    }

    /**
     * Order matters: observers and click handlers are wired on the local binding, then the field
     * is assigned and the saved flags are read. Only after that are the toolbar, editor actions
     * and text watchers set up, since those read the field.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<ComposeEventFragmentBinding>(inflater, R.layout.compose_event_fragment, container, false)
        binding.lifecycleOwner = this
        binding.clickHandler = this
        binding.viewModel = viewModel

        // Called before any observer is attached, so the observers start from the state
        // revertEvent leaves.
        viewModel.revertEvent()

        // Null starts are ignored. After relabelling, if isWithinOneMinute reports the end as too
        // close to the new start, the end is moved to start plus 3600000 ms, one hour; for
        // example, a 10:00 start with a 10:00 end gives an 11:00 end.
        viewModel.dtStartLiveData.observe(viewLifecycleOwner) { millis ->
            if (null == millis) return@observe
            binding.layoutStartTime.btnDate.text = EventUtils.formatDate(millis)
            binding.layoutStartTime.btnTime.text = DateUtil.formatDateOrTime(millis)
            startTimeMillis = millis
            notifyTimeChanged(0, millis)
            if (viewModel.isWithinOneMinute(viewModel.dtStartLiveData.value, viewModel.dtEndLiveData.value)) {
                viewModel.dtEndLiveData.value = viewModel.dtStartLiveData.value?.plus(3600000)
            }
        }
        // Skips relabelling while the end is reported as too close to the start. A new end set by
        // the start observer's one-hour correction runs this observer again with the corrected
        // value.
        viewModel.dtEndLiveData.observe(viewLifecycleOwner) { millis ->
            if (viewModel.isWithinOneMinute(viewModel.dtStartLiveData.value, viewModel.dtEndLiveData.value)) {
                return@observe
            }
            binding.layoutEndTime.btnDate.text = EventUtils.formatDate(millis)
            binding.layoutEndTime.btnTime.text = DateUtil.formatDateOrTime(millis)
            endTimeMillis = millis
            notifyTimeChanged(1, millis)
        }

        viewModel.reminderLiveData.observe(viewLifecycleOwner) { minute ->
            binding.layoutReminder.reminderText.text = EventUtils.getReminderText(minute)
        }

        // Save stays disabled while the title is empty or only whitespace.
        viewModel.subjectLiveData.observe(viewLifecycleOwner) {
            binding.toolbarLayout.toolbar.menu.findItem(R.id.menu_edit_save).isEnabled = it.isNotBlank()
        }

        viewModel.locationLiveData.observe(viewLifecycleOwner) { location ->
            binding.editLocation.updateLabelState(false)
        }

        binding.layoutStartTime.setClickHandler(object : ClickCallback {
            override fun onClick(v: View) {
                onTimeButtonClicked(v, 0)
            }
        })

        binding.layoutEndTime.setClickHandler(object : ClickCallback {
            override fun onClick(v: View) {
                onTimeButtonClicked(v, 1)
            }
        })

        registerUIConfigListener()
        // Despite the names, onLocationEditorAction handles the title field and
        // onTitleEditorAction handles the location field, which is wired in setupTitleEditor.
        binding.editTitle.setOnEditorActionListener { view, actionId , event -> onLocationEditorAction(binding, view, actionId, event) }
        COUICardListHelper.setItemCardBackground(binding.layoutReminder.timeRemind, 4)

        binding.scheduleNameCardBg.applyRoundedBackground(
            com.oplus.sauaar.R.color.coui_color_card_background,
            R.dimen.login_choose_content_item_radius,
            R.dimen.folder_list_item_background_radius,
            0.98f
        )
        binding.dateCardBg.applyRoundedBackground(
            com.oplus.sauaar.R.color.coui_color_card_background,
            R.dimen.login_choose_content_item_radius,
            R.dimen.folder_list_item_background_radius,
            0.98f
        )

        binding.locationCardBg.applyRoundedBackground(
            com.oplus.sauaar.R.color.coui_color_card_background,
            R.dimen.login_choose_content_item_radius,
            R.dimen.folder_list_item_background_radius,
            0.98f
        )
        // Assigned only after the binding is fully configured, so the lazy view properties and
        // adjustContentPadding see a ready binding.
        this.binding = binding

        // On first launch these default to title focused, screen entered, and button 0.
        titleHasFocus = savedInstanceState?.getBoolean("title_has_focus") ?: true
        hasEntered = savedInstanceState?.getBoolean("has_entered") ?: true
        selectedButton = savedInstanceState?.getInt("selected_button") ?: 0

        setupToolbar()
        setupTitleEditor()
        bindEditTextWatchers()
        return binding.root
    }

    /**
     * Dismisses any open popup and time dialogs so no window outlives the activity.
     */
    override fun onDestroy() {
        popupListWindow?.dismiss()
        if (startTimeDialog != null) {
            startTimeDialog?.dismiss()
            startTimeDialog = null
        }
        if (endTimeDialog != null) {
            endTimeDialog?.dismiss()
            endTimeDialog = null
        }
        super.onDestroy()
    }

    /**
     * Detaches the listeners added in onCreateView; edtLocation is the same view as
     * binding.editLocation, so its editor action is cleared twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregisterUIConfigListener()
        edtLocation.setOnEditorActionListener(null)
        binding.editTitle.setOnEditorActionListener(null)
        binding.editLocation.setOnEditorActionListener(null)
        binding.editTitle.removeTextChangedListener(titleChangeWatcher)
        binding.editLocation.removeTextChangedListener(locationChangeWatcher)
    }

    override fun onResume() {
        super.onResume()
        refreshTimeFormat()
    }

    /**
     * Records whether the reminder popup is open so onViewStateRestored can reopen it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
        outState.putBoolean("title_has_focus", binding.editTitle.hasFocus())
        outState.putBoolean("reminder_dialog_display", popupListWindow?.isShowing ?: false)
        outState.putBoolean("has_entered", hasEntered)
        outState.putInt("selected_button", selectedButton)
    }

    /**
     * Layout-only refresh: indentation is re-applied without refocusing.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, changesMask: Int) {
        super.onUIConfigChanged(uiConfig, changesMask)
        adjustContentPadding(false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Called even when the bundle is null, before the early return below.
        viewModel.restoreState(savedInstanceState)
        savedInstanceState ?: return
        val showReminderDialog = savedInstanceState.getBoolean("reminder_dialog_display")
        // Reopens the reminder list when it was showing before recreation, once the view is
        // attached, since a popup needs the window's token.
        if (showReminderDialog) {
            view?.post { showReminderPopup(view) }
        }
    }

    /**
     * Despite its name, attaches the editor action handler to the location field: Next or Done
     * hides the keyboard and consumes the action.
     */
    @VisibleForTesting
    fun setupTitleEditor() {
        edtLocation.setOnEditorActionListener { view, actionId, event ->
            onTitleEditorAction(view, actionId, event)
        }
    }

    private fun onTitleEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideSoftInput(view)
            return true
        }
        return false
    }

    /**
     * Works as a toggle, dismissing the popup if it is already showing. It is shown with a
     * negative y offset of half the anchor's height plus a spacing dimension; for example, a 120
     * px row and 24 px spacing give -84.
     */
    private fun togglePopupWindow(anchorView: View) {
        val popupWindow = popupListWindow
        if (popupWindow == null || popupWindow.isShowing) {
            popupWindow?.dismiss()
        } else {
            val yOffset = -(anchorView.height / 2) - ResourcesUtils.getDimensionPixelSize(R.dimen.common_footer_horizontal_spacing)
            popupWindow.setOffset(0, yOffset, 0, 0)
            popupWindow.show(anchorView)
        }
    }

    companion object


    /**
     * Cancel returns RESULT_CANCELED with no intent. Otherwise it returns RESULT_OK with
     * eventLiveData's value, possibly null, under current_event. The activity is finished in both
     * cases.
     */
    private fun finishWithResult(isCanceled: Boolean) {
        val currentEvent = viewModel.eventLiveData.value
        val intent = Intent().apply {
            putExtra("current_event", currentEvent as Parcelable?)
        }
        activity?.run {
            setResult(if (isCanceled) Activity.RESULT_CANCELED else Activity.RESULT_OK, if (isCanceled) null else intent)
        }
        activity?.finish()
    }

    /**
     * Mode 1 shows the date picker and 2 the time picker, matching the radios checked by
     * updateStartTimeViews.
     */
    private fun onStartRadioChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.tv_date -> startCalendarPicker?.setPickerMode(1)
            R.id.tv_time -> startCalendarPicker?.setPickerMode(2)
        }
    }
}
