/*
 * Wraps activity launches in flexible windows: a version check decides whether flexible options
 * apply, createFlexibleOptions builds an ActivityOptions bundle with extra launch flags through
 * FlexibleWindowManager, and the start functions pass it to startActivity or
 * startActivityForResult. A failure while building options gives a null bundle, so the launch goes
 * ahead with default options. It also checks whether a configuration suits a flexible window and
 * whether a touch falls outside the window.
 */
@file:JvmName("Flexible")

package com.android.email.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.annotation.VisibleForTesting

import com.android.email.contact.MainContactListActivity
import com.android.email.oplusui.activity.SettingsAct
import com.android.email.ui.MailActivity
import com.oplus.flexiblewindow.FlexibleWindowManager

/**
 * 判断是否支持新控件
 */
val isFlexibleSupported: Boolean
    get() = when {
        // Every release after API 33 reports unsupported, sending the start calls down the
        // non-flexible path.
        AndroidVersion.isAfter(33) -> {
            LogUtils.debug("Flexible", "Versions above android T are not supported yet")
            false
        }
        else -> true
    }

/**
 * 启动 MailActivity
 */
fun launchMailOrFinish(activity: Activity?) {
    if (activity == null) return
    // Settings and contact list screens are just closed; any other activity relaunches
    // MailActivity with CLEAR_TOP and a close_flexible_activity extra.
    if (activity is SettingsAct || activity is MainContactListActivity) {
        activity.finish()
    } else {
        val intent = ObjectConstructInjector.newIntent(activity, MailActivity::class.java)
        intent.putExtra("close_flexible_activity", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }
}

@get:JvmName("isFlexibleSuitable")
val Context.isFlexibleSuitable: Boolean
    get() = try {
        // Any Throwable from the check is swallowed and reported as false.
        FlexibleWindowManager.isFlexibleActivitySuitable(resources.configuration)
    } catch (e: Throwable) {
        false
    }

/**
 * 判断当前动作是否超出边界
 */
@JvmName("isTouchOutsideWindow")
fun isTouchOutsideWindow(activity: Activity?, event: MotionEvent): Boolean {
    if (activity == null) return false
    var outsideWindow = false
    val x = event.x.toInt()
    val y = event.y.toInt()
    // The decor view's size is widened by the touch slop on every side; with a 1080 wide window
    // and a slop of 16, x = 1100 is outside and x = 1090 is not.
    val windowTouchSlop = ViewConfiguration.get(activity).scaledWindowTouchSlop
    val decorView = activity.window.decorView
    if (x < -windowTouchSlop || y < -windowTouchSlop || x > decorView.width + windowTouchSlop || y > decorView.height + windowTouchSlop) {
        outsideWindow = true
    }

    return outsideWindow
}


/**
 * 创建 Flexible 窗口的启动参数
 */
@VisibleForTesting
internal fun createFlexibleOptions(position: Int = 2,
                                   bounds: Rect? = null,
                                   mayLaunchSingleTask: Boolean = true
): Bundle? = try {
    // The position key is written only when bounds is null, so explicit bounds take precedence
    // over a position.
    FlexibleWindowManager.getInstance()
            .setExtraBundle(
                    ActivityOptions.makeBasic().setLaunchBounds(bounds),
                    ObjectConstructInjector.newBundle().apply {
                        putBoolean("androidx.activity.StartFlexibleActivity", mayLaunchSingleTask)
                        putBoolean("androidx.activity.FlexibleDescendant", false)
                        if (bounds == null) {
                            putInt("androidx.activity.FlexiblePosition", position)
                        }
                    }
            )
} catch (e: Throwable) {
    null
}

@JvmOverloads
fun startFlexibleActivity(context: Context?, intent: Intent, position: Int = 1, bounds: Rect? = null) {
    try {
        when {
            // A null context starts nothing, and exceptions from the launch are logged rather than
            // thrown.
            isFlexibleSupported -> context?.startActivity(intent, createFlexibleOptions(position, bounds))
            else -> startNotFlexibleActivity(context, intent)
        }
    } catch (e: Throwable) {
        LogUtils.debug("Flexible", "startFlexibleActivity error: ${e.message}")
    }
}

fun startNotFlexibleActivity(context: Context?, intent: Intent) {
    try {
        // Non-flexible launches still pass a bundle, built with position 2, no bounds and the
        // single-task flag false.
        context?.startActivity(intent, createFlexibleOptions(2, null, false))
    } catch (e: Throwable) {
        LogUtils.debug("Flexible", "startNotFlexibleActivity error: ${e.message}")
    }
}

@JvmOverloads
fun startFlexibleActivityForResult(activity: Activity?, intent: Intent, requestCode: Int, position: Int = 2, bounds: Rect? = null) {
    // Unlike startFlexibleActivity, neither this nor startNotFlexibleActivityForResult catches
    // launch exceptions, so they reach the caller.
    when {
        isFlexibleSupported -> activity?.startActivityForResult(intent, requestCode, createFlexibleOptions(position, bounds))
        else -> startNotFlexibleActivityForResult(activity, intent, requestCode)
    }
}

fun startNotFlexibleActivityForResult(activity: Activity?, intent: Intent, requestCode: Int) {
    activity?.startActivityForResult(intent, requestCode, createFlexibleOptions(2, null, false))
}
