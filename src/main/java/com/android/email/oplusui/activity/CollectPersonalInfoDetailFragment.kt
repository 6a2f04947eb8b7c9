/*
 * Shows details for one kind of collected personal information and how often it was collected
 * within a chosen time range. onCreatePreferences loads the XML and reads the type argument, which
 * picks the purpose summary. onViewCreated then loads the interval labels, restores the saved
 * interval index and starts the first query. Picking a range from the popup on the category header
 * updates the index and header text and runs a new query. The result arrives through a callback,
 * moves to the main thread and fills the count and content summaries.
 */
package com.android.email.oplusui.activity

import com.android.email.oplusui.utils.NavigationBarUtil.applyFragmentNavigationBarFit
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.annotation.VisibleForTesting
import androidx.preference.Preference
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.collection.CollectionHandler
import com.android.email.collection.QueryCollectionResult
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.threadpool.Future
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.responsiveui.config.UIConfig

class CollectPersonalInfoDetailFragment : BasePreferenceFragment(),
    Preference.OnPreferenceClickListener {

    companion object {
        private const val PREF_COLLECTION_STATUS = "personal_detail_collection_status"
        private const val PREF_COLLECTION_CATEGORY = "personal_detail_collection_status_title"
        private const val KEY_CURRENT_INTERVAL = "key_current_interval"
    }

    private var collectionStatusPreference: COUIPreference? = null
    private var infoContentPreference: COUIPreference? = null
    private var collectStatusCategory: COUIPreferenceCategory? = null
    /**
     * Index into both queryDateIntervalArray and queryIntervals, so the two must keep the same
     * length and order; 0 selects the 7-day range.
     */
    private var currentInterval = 0
    private var infoType = -1
    /**
     * Set in restoreIntervalSelection, which is called from onViewCreated; showIntervalPopup reads
     * it and would throw if it ran first.
     */
    private lateinit var queryDateIntervalArray: Array<String>

    /**
     * Falls back to the general collection title both when there are no arguments and when the
     * name key is absent.
     */
    override fun getTitle(): String {
        return ResourcesUtils.getString(arguments
            ?.getInt(CollectPersonalInfoDetailActivity.EXTRA_COLLECT_INFO_NAME, R.string.privacy_policy_collection_title)
            ?: R.string.privacy_policy_collection_title)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.collect_info_detail_preference)
        initPreferences()
    }

    // query ranges in days, indexed by the selected interval
    private val queryIntervals = intArrayOf(7, 30, 90, 365)

    @VisibleForTesting
    fun initPreferences() {
        collectStatusCategory =
            findPreference<COUIPreferenceCategory>(PREF_COLLECTION_CATEGORY)?.apply {
                setWidgetLayoutClickListener { v -> onCollectStatusCategoryClick(this, v) }
            }
        // Read before updatePurposeSummary, which branches on it.
        infoType = arguments?.getInt(
            CollectPersonalInfoDetailActivity.EXTRA_COLLECT_INFO_TYPE,
            infoType,
        ) ?: infoType
        updatePurposeSummary()
        collectionStatusPreference =
            findPreference<COUIPreference>(PREF_COLLECTION_STATUS)
        infoContentPreference =
            findPreference<COUIPreference>("personal_detail_info_content")
    }

    override fun onRefreshUI() {
        applyFragmentNavigationBarFit(true, false, false, true)
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        return true
    }

    private fun updatePurposeSummary() {
        // The codes are the ones CollectPersonalInfoFragment sends; for example, device_brand
        // sends 9 and gets the device-info text. A code that matches no branch, such as -1, leaves
        // the XML summaries unchanged.
        when (infoType) {
            0 -> {
                findPreference<COUIPreference>("personal_detail_purpose_of_use")?.
                setSummary(R.string.audio_info_desc)
                findPreference<COUIPreference>("personal_detail_usage_scenarios")?.
                setSummary(R.string.mail_service)
            }
            1,3 -> {
                findPreference<COUIPreference>("personal_detail_purpose_of_use")?.
                setSummary(R.string.contact_info_use_desc)
            }
            4,5,6,9 -> {
                findPreference<COUIPreference>("personal_detail_purpose_of_use")?.
                setSummary(R.string.device_info_use_desc)
            }
            7,8,10 -> {
                findPreference<COUIPreference>("personal_detail_purpose_of_use")?.
                setSummary(R.string.error_log_use_desc)
            }
        }
    }

    @VisibleForTesting
    fun restoreIntervalSelection(savedInstanceState: Bundle?) {
        queryDateIntervalArray = ResourcesUtils.getStringArray(R.array.collect_interval)
        // With no saved state the index stays 0, so the first query covers queryIntervals[0],
        // which is 7 days, and the header text stays as the XML sets it.
        savedInstanceState?.let {
            currentInterval = it.getInt(KEY_CURRENT_INTERVAL)
            collectStatusCategory?.setTextInRight(queryDateIntervalArray[currentInterval])
        }
        queryCollection(queryIntervals[currentInterval])
    }

    private fun onCollectStatusCategoryClick(category: COUIPreferenceCategory, view: View) {
        // Ignores taps that ClickEventUtils flags as too quick, so repeated taps do not open
        // several popups.
        if (ClickEventUtils.isRapidClick) {
            LogUtils.debug("BasePreferenceFragment", "initPreferences collectStatusCategory isFastClick")
            return
        }
        val windowLocation: IntArray = intArrayOf(0, 0)
        // Window coordinates of the tapped widget. The popup is anchored at its left edge and
        // bottom: a view at (40, 300) with height 60 opens it at (40, 360).
        view.getLocationInWindow(windowLocation)
        showIntervalPopup(requireView(), windowLocation[0], windowLocation[1] + view.height)
        // The arrow points up while the popup is open; onPopupDismiss turns it back down.
        category.setIconInRight(R.drawable.ic_arrow_up)
    }

    private fun showIntervalPopup(contentView: View, x: Int, y: Int) {
        val lists = ArrayList<PopupListItem>()
        val n = queryDateIntervalArray.size
        val descOperators = arrayOfNulls<CharSequence>(n)
        val operatorIds = arrayOfNulls<CharSequence>(n)
        val menuItem = PopupListItem.Builder()
        for (i in 0 until n) {
            menuItem.reset()
                .setTitle(queryDateIntervalArray[i])
                .setIsChecked(i == currentInterval)
            lists.add(menuItem.build())
            descOperators[i] = queryDateIntervalArray[i]
            operatorIds[i] = queryDateIntervalArray[i]
        }
        val popupWindow = COUIPopupListWindow(context)
        popupWindow.setItemList(lists)
        popupWindow.setOnItemClickListener { parent, view, position, id ->
            onIntervalSelected(popupWindow, parent, view, position, id)
        }
        popupWindow.setOnDismissListener { onPopupDismiss() }
        popupWindow.show(contentView, x, y)
    }

    private fun onPopupDismiss() {
        collectStatusCategory?.setIconInRight(R.drawable.ic_arrow_down)
    }

    private fun onIntervalSelected(
        popupWindow: COUIPopupListWindow,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // The popup position is used directly as the shared index. The header label is updated
        // first, then the popup is dismissed, then the query runs.
        currentInterval = position
        collectStatusCategory?.setTextInRight(queryDateIntervalArray[currentInterval])
        popupWindow.dismiss()
        queryCollection(queryIntervals[currentInterval])
    }

    private fun queryCollection(i: Int) {
        // CollectionHandler turns the day count into a start and end pair, and both ends are
        // passed with the type to the async query.
        val timeRange = CollectionHandler.getTimeRange(i)
        CollectionHandler.queryCollectionDataAsync(
            infoType,
            timeRange.first,
            timeRange.second,
        ) {
            result -> onQueryResultReady(result)
        }
    }

    private fun onQueryResultReady(future: Future<out Any>?) {
        // get is called on whichever thread runs the callback. A null future or a null result ends
        // here with no UI change.
        val result = future?.get() as QueryCollectionResult?
        result?.let {
            // Summary updates are posted to the main thread because they change the displayed
            // preferences.
            ThreadPool.runOnMainThread {
                onQueryResultOnMainThread(it)
            }
        }
    }

    private fun onQueryResultOnMainThread(result: QueryCollectionResult) {
        updateSummaries(result)
    }

    private fun updateSummaries(result: QueryCollectionResult) {
        collectionStatusPreference?.setSummary(
            ResourcesUtils.getStringWithArgs(
                R.string.collection_times,
                result.times
            )
        )
        infoContentPreference?.setSummary(result.content)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, uiMode: Int) {
        super.onUIConfigChanged(uiConfig, uiMode)
        listContainer?.let { ViewUtils.applyConfigIndentParams(uiConfig, uiMode, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreatePreferences, so initPreferences has already set
        // infoType and found the category that the label is written to.
        restoreIntervalSelection(savedInstanceState)
        listContainer?.let { ViewUtils.applyInsets(requireContext(), it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_INTERVAL, currentInterval)
    }
}
