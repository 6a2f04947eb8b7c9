/*
 * Backs the debug settings preferences. It copies stored switch values into the UI, writes switch
 * changes to DebugSettingsPrefs, and runs the log export when the export entry is clicked. The
 * fragment must assign permissionDispatcher before any click or cancel, because that lateinit
 * field is used on the permission path and on teardown. Export work runs in a scope tied to the
 * main thread and to a job that cancel() ends. Progress is reported through the ExportListener
 * dialog callbacks, and permission results reach onRequestPermissionsResult from the fragment.
 */
package com.android.email.debug

import android.Manifest
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.preference.Preference
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.permissions.EmailPermissions
import com.android.email.permissions.helper.FragmentPermissionDispatcher
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.AndroidVersion
import com.android.email.utils.LogUtils
import com.garberex.appcompat.preference.COUISwitchPreference
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugSettingsController(
    val listener: ExportListener
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
    CoroutineScope,
    EmailPermissions.PermissionCallbacks {
    companion object {
        private const val STORAGE_PERMISSION_REQUEST_CODE = 10001
        /**
         * These strings match the keys the fragment looks up; the two switch keys also match the
         * ones DebugSettingsPrefs stores.
         */
        private const val OUTPUT_ALL_LOG = "output_all_log"
        private const val OUTPUT_EMAIL_DETAILS = "output_email_details"
        private const val EXPORT_DB = "export_db"
        private const val EXPORT_DB_DESCRIPTION = "export_db_description"
    }

    val context: Context = EmailApplication.getApplication()
    lateinit var permissionDispatcher: FragmentPermissionDispatcher
    private val job: CompletableJob = Job()

    /**
     * Main dispatcher plus job: launched work resumes on the main thread by default and stops when
     * cancel() cancels the job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Only the three known keys are handled, and other preferences are left unchanged. The casts
     * assume the two switch keys belong to COUISwitchPreference instances.
     */
    fun updatePreference(preference: Preference) {
        when (preference.key) {
            OUTPUT_ALL_LOG -> (preference as COUISwitchPreference).isChecked =
                DebugSettingsPrefs.getOutputAllLog()
            OUTPUT_EMAIL_DETAILS -> (preference as COUISwitchPreference).isChecked =
                DebugSettingsPrefs.getOutputEmailDetails()
            EXPORT_DB_DESCRIPTION -> {
                // This is null when external storage is unavailable, and the summary then keeps
                // its previous value.
                val externalDir: File? = context.getExternalFilesDir("email")
                externalDir?.let {
                    // The summary is the description text with the directory path, a separator and
                    // email.log appended directly, with no space inserted.
                    preference.summary = context.resources.getString(R.string.export_db_description) +
                            it.path + File.separator + "email.log"
                }
            }
        }
    }

    fun logOutputState() {
        LogUtils.setLogging(DebugSettingsPrefs.getOutputAllLog())
    }

    /**
     * Stores the new value before returning true, which lets the switch accept the change; unknown
     * keys are accepted as well.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        when (preference?.key) {
            OUTPUT_ALL_LOG -> {
                // The cast assumes the switch delivers a Boolean; any other type throws.
                val outputAllLog = newValue as Boolean
                DebugSettingsPrefs.setOutputAllLog(outputAllLog)
                // Service logging follows the switch at once, while LogUtils is updated only by
                // logOutputState when the fragment pauses.
                if (outputAllLog) {
                    EmailServiceUtils.setServicesLogging(context, 15)
                } else {
                    EmailServiceUtils.setServicesLogging(context, 0)
                }
            }
            OUTPUT_EMAIL_DETAILS -> {
                val outputEmailDetailsLog = newValue as Boolean
                DebugSettingsPrefs.setOutputEmailDetails(outputEmailDetailsLog)
            }
        }
        return true
    }

    /**
     * Only the export_db entry does anything, and returning true marks every click as handled.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference?.key == EXPORT_DB) {
            // With permission the export starts right away; otherwise it continues in
            // onPermissionsGranted after the user answers the request.
            if (hasStoragePermission()) {
                exportLog()
            } else {
                permissionDispatcher.requestPermissions(
                    STORAGE_PERMISSION_REQUEST_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
        return true
    }

    /**
     * The dialog is shown on the calling thread before the IO work starts. It is dismissed and the
     * success toast shown back on the main thread once packLogs returns. If the job is cancelled
     * first, the main-thread block does not run.
     */
    private fun exportLog() {
        listener.showDialog()
        launch(Dispatchers.IO) {
            LogZipUtils.packLogs()
            withContext(Dispatchers.Main) {
                listener.dismissDialog()
                Toast.makeText(context, context.getString(R.string.export_db_success),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun hasStoragePermission(): Boolean {
        // From TIRAMISU on, this check always passes, so export proceeds without a permission
        // request.
        return if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            true
        } else {
            EmailPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Other request codes are ignored, so only this controller's storage request triggers an
     * export.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            exportLog()
        }
    }

    /**
     * A denied storage request gets a toast instead of an export; other codes are ignored.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            Toast.makeText(context,
                context.getString(R.string.att_download_failed_permission_denied),
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passes this object to EmailPermissions as the callbacks for the granted and denied
        // results.
        EmailPermissions.onRequestPermissionsResult(requestCode, permissions,
            grantResults, this)
    }

    /**
     * Called from the fragment's onDestroy. Cancelling the job stops a running export, and
     * permissionDispatcher must already be set or this throws.
     */
    fun cancel() {
        job.cancel()
        permissionDispatcher.reset()
    }
}
