/*
 * Lists the kinds of personal information the app collects and opens a detail page for each.
 * bindPreferenceClicks runs from onCreatePreferences after the XML is loaded and makes this
 * fragment the click listener of ten jump preferences. onPreferenceClick maps the clicked key to a
 * type code and a title resource and starts CollectPersonalInfoDetailActivity with them. Each time
 * the view is created, CollectionHandler is asked to schedule deletion of overdue data.
 */
package com.android.email.oplusui.activity

import com.android.email.oplusui.utils.NavigationBarUtil.applyFragmentNavigationBarFit
import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.preference.Preference
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.collection.CollectionHandler
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.responsiveui.config.UIConfig

class CollectPersonalInfoFragment : BasePreferenceFragment(),
    Preference.OnPreferenceClickListener {

    override fun getTitle(): String {
        return ResourcesUtils.getString(R.string.privacy_policy_collection_title)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.personal_collect_info_list_preference)
        bindPreferenceClicks()
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        // The detail fragment branches on these type codes: 0 is audio, 1 and 3 are contact
        // details, 4, 5, 6 and 9 are device data, and 7, 8 and 10 are error data. No key here
        // sends 2. The system-stability key uses the buried_data title, and unknown or null keys
        // open nothing.
        when(preference?.key) {
            "audio_info" -> openDetailPage(0, R.string.audio_info)
            "phone_number" -> openDetailPage(1, R.string.phone_number)
            "email_address" -> openDetailPage(3, R.string.email_address)
            "os_version" -> openDetailPage(4, R.string.os_version)
            "device_model" -> openDetailPage(5, R.string.device_model)
            "unique_device_id" -> openDetailPage(6, R.string.unique_device_id)
            "feedback_content_attachment" -> openDetailPage(7, R.string.feedback_content_attachment)
            "system_stability_improvement_data" -> openDetailPage(8, R.string.buried_data)
            "device_brand" -> openDetailPage(9, R.string.device_brand)
            "error_log_report" -> openDetailPage(10, R.string.error_log_report)
        }
        // Returns true for every key, which marks the click as handled.
        return true
    }

    override fun onRefreshUI() {
        applyFragmentNavigationBarFit(true, false, false, true)
    }

    @VisibleForTesting
    fun bindPreferenceClicks() {
        // Only keys bound here can reach onPreferenceClick. A key missing from the XML is skipped,
        // because findPreference returns null for it.
        findPreference<COUIJumpPreference>("phone_number")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("email_address")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("device_model")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("os_version")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("unique_device_id")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("audio_info")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("device_brand")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("error_log_report")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("feedback_content_attachment")?.onPreferenceClickListener = this
        findPreference<COUIJumpPreference>("system_stability_improvement_data")?.onPreferenceClickListener = this
    }

    @VisibleForTesting
    fun openDetailPage(type: Int, name: Int) {
        // requireActivity throws if the fragment is detached, so this works only while the
        // fragment is attached.
        CollectPersonalInfoDetailActivity.start(requireActivity(), type, name)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, uiMode: Int) {
        super.onUIConfigChanged(uiConfig, uiMode)
        listContainer?.let { ViewUtils.applyConfigIndentParams(uiConfig, uiMode, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer?.let { ViewUtils.applyInsets(requireContext(), it) }
        // Scheduled on every view creation, including after recreation, not only the first time.
        CollectionHandler.scheduleDeleteOverdueData()
    }

    companion object
}
