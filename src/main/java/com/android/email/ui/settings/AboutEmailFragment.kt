/*
 * Builds the about screen from a preference XML, links its source code item to OpenSourceActivity
 * and writes the app version into a list row. onCreatePreferences adds the items first, then
 * onViewCreated sets up the toolbar, the version text and the side indent. Each UI config change
 * reruns setupToolbar and reapplies the indent.
 */
package com.android.email.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.preference.Preference
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.utils.AppUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.responsiveui.config.UIConfig

class AboutEmailFragment : BasePreferenceFragment() {

    companion object {
        private const val KEY_PREFERENCE_SOURCE_CODE = "source_code"
    }

    override fun getTitle(): String {
        return ResourcesUtils.getString(R.string.about_email)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferences()
    }

    private fun onSourceCodeClick(preference: Preference): Boolean {
        activity?.let {
            OpenSourceActivity.start(it)
        }
        // Returning true marks the click as handled, even when the fragment is detached and
        // nothing was started.
        return true
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    @VisibleForTesting
    fun addPreferences() {
        addPreferencesFromResource(R.xml.about_email_preference)
        // If the XML has no item with this key, the lookup gives null and no listener is attached.
        findPreference<COUIJumpPreference>(KEY_PREFERENCE_SOURCE_CODE)?.setOnPreferenceClickListener {
            onSourceCodeClick(it)
        }
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, changes: Int) {
        super.onUIConfigChanged(uiConfig, changes)
        // Rerun so that switching between a large and a small screen adds or removes the back
        // arrow.
        setupToolbar()
        listContainer?.let {
            ViewUtils.applyConfigIndentParams(uiConfig, changes, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    @VisibleForTesting
    fun initViews() {
        setupToolbar()
        // The item at position 1 shows the app version
        runOnItemAt(1) {
            // The callback may get null, and the safe calls then skip the update. The version name
            // fills the format slot of the about_version string.
            it?.findViewById<TextView>(R.id.tv_app_version)?.text =
                ResourcesUtils.getString(R.string.about_version).format(AppUtils.getPackageVersionName())
        }
        listContainer?.let {
            ViewUtils.applyIndent(activity, it)
        }
    }

    @VisibleForTesting
    fun setupToolbar() {
        val toolbar = toolbar
        // Small screens get a back arrow that goes back. On large screens the icon is cleared, so
        // no navigation button shows.
        if (!ScreenUtils.isLargeScreen(context)) {
            toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener {
                onNavigationClick(it)
            }
        } else {
            toolbar.setNavigationIcon(null)
        }
    }
}
