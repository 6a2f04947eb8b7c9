/*
 * Null-tolerant helpers around activities and intents. Launches wrap startActivity or
 * startActivityForResult in runCatching, so a failure shows an optional toast and is logged
 * instead of being thrown. The public startOut functions only reject a null receiver, then
 * delegate to their tryTo variants. Other helpers set the status bar color, resolve the default
 * handler package for an intent, and probe whether SMS or dial intents can be handled. One more
 * opens a statement page, guarded against rapid clicks. All of them log through the shared TAG.
 */
@file:JvmName("ActExtends")

package com.android.email.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.VisibleForTesting

/**
 * Does nothing when the activity or its window is null; the color is resolved without a theme.
 */
fun Activity?.setStatusBarColor(@ColorRes colorResId: Int) {
    if (this == null) {
        return
    }
    val window = this.window ?: return
    val barColor = resources.getColor(colorResId, null)
    window.statusBarColor = barColor
}

fun showToast(context: Context, messageResId: Int) {
    // Zero means no message resource, so the default errorToastRes of 0 suppresses the toast.
    if (messageResId == 0) {
        return
    }
    Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show()
}

/**
 * Context.startActivity 扩展函数
 */
@JvmOverloads
fun Context?.startOutActivity(
    intent: Intent,
    options: Bundle? = null,
    errorToastRes: Int = 0,
): Boolean {
    if (this == null) {
        LogUtils.info(TAG, "startOutActivity activity is null")
        return false
    }
    return this.tryToStartOutActivity(intent, options, errorToastRes)
}

@VisibleForTesting
fun Context.tryToStartOutActivity(
    intent: Intent,
    options: Bundle?,
    errorToastRes: Int,
): Boolean {
    // Any throwable from startActivity is caught, not only a missing activity. The return false
    // inside onFailure leaves the whole function, so true is reached only when startActivity did
    // not throw.
    runCatching {
        startActivity(intent, options)
    }.onFailure { throwable ->
        showToast(this, errorToastRes)
        LogUtils.error(TAG, "tryToStartOutActivity, error: ${throwable.message}")
        return false
    }
    return true
}

/**
 * Activity.startActivityForResult 扩展函数
 */
@JvmOverloads
fun Activity?.startOutActivityForResult(
    intent: Intent,
    requestCode: Int,
    options: Bundle? = null,
    errorToastRes: Int = 0,
) {
    if (this == null) {
        LogUtils.info(TAG, "startOutActivityForResult activity is null")
        return
    }
    // Unlike startOutActivity, no success flag reaches the caller.
    tryToStartOutActivityForResult(this, intent, requestCode, options, errorToastRes)
}

fun tryToStartOutActivityForResult(
    activity: Activity,
    intent: Intent,
    requestCode: Int,
    options: Bundle?,
    errorToastRes: Int,
) {
    // Failures are caught, toasted only when errorToastRes is non-zero, and logged; the caller is
    // not told.
    runCatching {
        activity.startActivityForResult(intent, requestCode, options)
    }.onFailure { throwable ->
        showToast(activity, errorToastRes)
        LogUtils.error(TAG, "tryToStartOutActivityForResult, error: ${throwable.message}")
    }
}

fun Context?.resolveDefaultPackageName(intent: Intent): String? {
    if (this == null) {
        LogUtils.info(TAG, "resolveDefaultPackageName, context is null")
        return null
    }
    runCatching {
        // MATCH_DEFAULT_ONLY limits resolution to default-category activities. A null result means
        // no activity handles the intent, so control falls through to null.
        this.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )?.let {
            val defaultPkgName = it.activityInfo.applicationInfo.packageName
            LogUtils.debug(TAG, "resolveDefaultPackageName, package=$defaultPkgName")
            // Rejects an empty package name and 'android', the package of the system chooser that
            // is resolved when several apps match and none is the default.
            if (!TextUtils.isEmpty(defaultPkgName) && !"android".equals(
                    defaultPkgName,
                    ignoreCase = true
                )
            ) {
                // Returns from the whole function; every other path ends in the null below.
                return defaultPkgName
            }
        }
    }.onFailure { throwable ->
        LogUtils.error(TAG, "resolveDefaultPackageName, exception ${throwable.message}")
    }
    return null
}

fun Context?.isSmsSupported(): Boolean {
    if (this == null) {
        LogUtils.info(TAG, "checkIfSupportSendSMS, context is null")
        return false
    }
    // Only whether some activity resolves for ACTION_SENDTO with an smsto URI is checked; nothing
    // is sent.
    val intent = ObjectConstructInjector.newIntentWithActionAndUri(
        Intent.ACTION_SENDTO,
        Uri.parse("smsto:0")
    )
    val componentName = intent.resolveActivity(this.packageManager)
    if (componentName == null) {
        LogUtils.debug(TAG, "checkIfSupportSendSMS, has no resolved activity")
    } else {
        LogUtils.debug(TAG, "checkIfSupportSendSMS, supportPackageName: ${componentName.packageName}")
    }
    return componentName != null
}

fun Context?.isDialSupported(): Boolean {
    if (this == null) {
        LogUtils.info(TAG, "checkIfSupportDial, context is null")
        return false
    }
    // Same resolution probe as isSmsSupported, using ACTION_DIAL with a tel URI; nothing is
    // dialed.
    val intent = ObjectConstructInjector.newIntentWithActionAndUri(Intent.ACTION_DIAL, Uri.parse("tel:0"))
    val componentName = intent.resolveActivity(this.packageManager)
    if (componentName == null) {
        LogUtils.debug(TAG, "checkIfSupportDial, has no resolved activity")
    } else {
        LogUtils.debug(TAG, "checkIfSupportDial, supportPackageName: ${componentName.packageName}")
    }
    return componentName != null
}

/**
 * 跳转到声明页
 */
fun Context?.jumpToStatementPage() {
    if (this == null) {
        LogUtils.info(TAG, "jumpToStatementPage, activity is null")
        return
    }
    // Rapid repeated taps are dropped before any intent is built.
    if (ClickEventUtils.isRapidClick) {
        LogUtils.info(TAG, "jumpToStatementPage, isFastClick")
        return
    }
    val intent = Intent("com.coloros.bootreg.activity.statementpage")
    intent.putExtra("statement_intent_flag", 2)
    // Unlike startOutActivity, a failure here shows no toast and is only logged.
    runCatching {
        this.startActivity(intent)
    }.onFailure { throwable ->
        LogUtils.error(TAG, "jumpToStatementPage, error: ${throwable.message}")
    }
}

private const val TAG = "ActExtends"
