/*
 * Builds the debug settings preference screen from XML and connects its entries to a
 * DebugSettingsController, for which it also acts as ExportListener by showing the progress
 * dialog. The permission dispatcher is created in onActivityCreated and handed to the controller,
 * and permission results are forwarded to the controller as well. On pause the stored logging
 * choice is applied to LogUtils. On destroy the controller's work is cancelled and any dialog that
 * was created is closed.
 */
package com.android.email.debug

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.android.email.R
import com.android.email.permissions.helper.FragmentPermissionDispatcher
import com.android.email.widget.EmailAlertDialogBuilder
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.preference.COUISpannablePreference
import com.garberex.appcompat.preference.COUISwitchPreference

class DebugSettingsFragment : COUIPreferenceFragment(), ExportListener {

    companion object {
    }

    private var permissionDispatcher: FragmentPermissionDispatcher? = null
    private val controller = DebugSettingsController(this)
    /**
     * The dialog is created on first access, and the builder's show() both builds and displays it,
     * so the first showDialog call puts it on screen at once.
     */
    private val dialogDelegate = lazy {
        val builder = EmailAlertDialogBuilder(requireContext())
            .setTitle(R.string.output_email_message)
            .setPositiveButton(R.string.ok, null)
        builder.show()
    }
    private val currentDialog: AlertDialog by dialogDelegate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        permissionDispatcher = FragmentPermissionDispatcher(this)
        controller.permissionDispatcher = permissionDispatcher!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.debug_settings_preferences)
        // Each switch gets the controller as its change listener and then shows its stored state;
        // a missing preference is skipped by the safe call.
        findPreference<COUISwitchPreference>("output_all_log")?.let {
            it.onPreferenceChangeListener = controller
            controller.updatePreference(it)
        }
        findPreference<COUIPreference?>("export_db")?.onPreferenceClickListener = controller
        findPreference<COUISpannablePreference?>("export_db_description")?.let {
            controller.updatePreference(it)
        }
        findPreference<COUISwitchPreference>("output_email_details")?.let {
            it.onPreferenceChangeListener = controller
            controller.updatePreference(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.cancel()
        // Checking isInitialized keeps teardown from creating and showing a dialog only to dismiss
        // it.
        if (dialogDelegate.isInitialized()) {
            currentDialog.dismiss()
        }
    }

    /**
     * Applies the stored full-log choice to LogUtils whenever the screen pauses, not on each
     * toggle.
     */
    override fun onPause() {
        super.onPause()
        controller.logOutputState()
    }

    override fun showDialog() {
        currentDialog.show()
    }

    override fun dismissDialog() {
        currentDialog.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
