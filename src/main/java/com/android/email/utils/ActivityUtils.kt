/*
 * Static helpers for checking whether dial or SMS intents can be handled, reading a task id,
 * tinting the status bar and starting external activities. Every start call funnels through
 * startOutActivityWithOptions or startOutActivityForResultWithOptions. Those drop a null context
 * or activity with a warning log. They then go into tryStartOutActivity or
 * tryStartOutActivityForResult, which catch any failure, show an optional toast and log the error.
 */
package com.android.email.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.VisibleForTesting

object ActivityUtils {
    private const val TAG = "ActivityUtils"

    @JvmStatic
    @VisibleForTesting
    @JvmOverloads
    fun isDialSupported(context: Context?): Boolean {
        // A null context counts as unsupported rather than throwing.
        if (context == null) {
            LogUtils.warn(TAG, "checkIfSupportDial context is null")
            return false
        }
        // Only whether some activity resolves ACTION_DIAL for a tel: URI is checked; nothing is
        // launched.
        val uri = Uri.parse("tel:0")
        val intent = createIntent(Intent.ACTION_DIAL, uri)
        val resolveInfo = intent.resolveActivity(context.packageManager)
        if (resolveInfo == null) {
            LogUtils.debug(
                TAG,
                "checkIfSupportDial has no resolved activity"
            )
            return false
        }
        LogUtils.debug(
            TAG,
            "checkIfSupportDial supportPackageName: " + resolveInfo.packageName
        )
        return true
    }

    @JvmStatic
    fun isSmsSupported(context: Context?): Boolean {
        if (context == null) {
            LogUtils.warn(TAG, "checkIfSupportSendSMS context is null")
            return false
        }
        // Same resolution check as isDialSupported, here for ACTION_SENDTO with an smsto: URI.
        val uri = Uri.parse("smsto:0")
        val intent = createIntent(Intent.ACTION_SENDTO, uri)
        val resolveInfo = intent.resolveActivity(context.packageManager)
        if (resolveInfo == null) {
            LogUtils.debug(
                TAG,
                "checkIfSupportSendSMS has no resolved activity"
            )
            return false
        }
        LogUtils.debug(
            TAG,
            "checkIfSupportSendSMS supportPackageName: " + resolveInfo.packageName
        )
        return true
    }

    @JvmStatic
    fun getTaskId(activity: Activity?): Int {
        // A null activity yields 0.
        return activity?.taskId ?: 0
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity?, @ColorRes colorId: Int) {
        // Returns silently on a null activity or window. getColor with a null theme resolves the
        // color without theme attributes.
        if (activity == null || activity.window == null) return
        activity.window.statusBarColor = activity.resources.getColor(colorId, null)
    }

    @JvmOverloads
    @JvmStatic
    fun startOutActivityWithOptions(
        context: Context?,
        intent: Intent,
        options: Bundle? = null,
        errorMessage: Int = Resources.ID_NULL
    ) {
        if (context == null) {
            LogUtils.warn(
                TAG,
                "startOutActivity activity is null"
            )
            return
        }
        tryStartOutActivity(context, intent, options, errorMessage)
    }

    @JvmOverloads
    @JvmStatic
    fun startOutActivityForResultWithOptions(
        activity: Activity?,
        intent: Intent,
        requestCode: Int,
        options: Bundle? = null,
        errorMessage: Int = Resources.ID_NULL
    ) {
        // Unlike the non-result variant, this requires an Activity, because startActivityForResult
        // is an Activity method.
        if (activity == null) {
            LogUtils.warn(
                TAG,
                "startOutActivityForResult activity is null"
            )
            return
        }
        tryStartOutActivityForResult(activity, intent, requestCode, options, errorMessage)
    }

    @VisibleForTesting
    fun tryStartOutActivity(
        activity: Context,
        intent: Intent,
        options: Bundle?,
        errorMessage: Int
    ) {
        // There could be a case where no app is able to handle the intent.
        val exception = runCatching {
            // runCatching captures any Throwable, for example ActivityNotFoundException, so the
            // caller never sees an exception from this call.
            activity.startActivity(intent, options)
        }.exceptionOrNull()
        if (exception != null) {
            // The toast comes before the log. It is skipped inside showToast when errorMessage is
            // ID_NULL.
            showToast(activity, errorMessage)
            LogUtils.error(TAG, "tryToStartOutActivity, error: " + exception.message)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun tryStartOutActivityForResult(
        activity: Activity,
        intent: Intent,
        requestCode: Int,
        options: Bundle?,
        errorMessage: Int
    ) {
        // There could be a case where no app is able to handle the intent.
        val exception = runCatching {
            // requestCode is returned to the activity's onActivityResult; failures are handled
            // exactly as in tryStartOutActivity.
            activity.startActivityForResult(intent, requestCode, options)
        }.exceptionOrNull()
        if (exception != null) {
            showToast(activity, errorMessage)
            LogUtils.error(TAG, "tryToStartOutActivityForResult, error: " + exception.message)
        }
    }

    @VisibleForTesting
    fun createIntent(action: String, uri: Uri): Intent {
        // Used by both support checks to build the intent that is resolved.
        return Intent(action, uri)
    }

    @VisibleForTesting
    fun showToast(context: Context, errorMessage: Int) {
        // ID_NULL (0) means no message was requested, so nothing is shown.
        if (errorMessage == Resources.ID_NULL) return
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    @JvmOverloads
    @JvmStatic
    fun startOutActivity(context: Context?, intent: Intent) {
        // Passes no options and the default errorMessage, so a failure only logs.
        startOutActivityWithOptions(context, intent, null)
    }

    @JvmOverloads
    @JvmStatic
    fun startOutActivityWithBundle(context: Context?, intent: Intent, bundle: Bundle?) {
        // The bundle is passed as activity start options, not as intent extras.
        startOutActivityWithOptions(context, intent, bundle)
    }

    @JvmOverloads
    @JvmStatic
    fun startOutActivityForResult(activity: Activity?, intent: Intent, requestCode: Int) {
        // Passes no options and the default errorMessage, so a failed start only logs.
        startOutActivityForResultWithOptions(activity, intent, requestCode, null)
    }
}
