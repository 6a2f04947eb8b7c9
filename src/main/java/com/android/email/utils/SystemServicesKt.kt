/*
 * Typed getters for platform system services. Most look the service up through
 * ServiceUtils.getService, which uses the application context; the layout inflater and print
 * manager use a context the caller supplies. Each result is converted with a non-null `as` cast,
 * so a null or differently typed lookup result throws at the call instead of returning null.
 */
@file:JvmName("SystemServicesKt")

package com.android.email.utils

import android.app.AlarmManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.print.PrintManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager

fun getAccessibilityManager(): AccessibilityManager =
    ServiceUtils.getService<Any?>(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

fun getAlarmManager(): AlarmManager =
    ServiceUtils.getService<Any?>(Context.ALARM_SERVICE) as AlarmManager

fun getClipboardManager(): ClipboardManager =
    ServiceUtils.getService<Any?>(Context.CLIPBOARD_SERVICE) as ClipboardManager

fun getConnectivityManager(): ConnectivityManager =
    ServiceUtils.getService<Any?>(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun getDevicePolicyManager(): DevicePolicyManager =
    ServiceUtils.getService<Any?>(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

fun getDownloadManager(): DownloadManager =
    ServiceUtils.getService<Any?>(Context.DOWNLOAD_SERVICE) as DownloadManager

fun getInputMethodManager(): InputMethodManager =
    ServiceUtils.getService<Any?>(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * Looked up through this context rather than the application context, so the inflater belongs to
 * whichever context it is read from.
 */
val Context.layoutInflater: LayoutInflater
    get() = ServiceUtils.getSystemService<Any?>(this, Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

fun getNotificationManager(): NotificationManager =
    ServiceUtils.getService<Any?>(Context.NOTIFICATION_SERVICE) as NotificationManager

fun getPowerManager(): PowerManager =
    ServiceUtils.getService<Any?>(Context.POWER_SERVICE) as PowerManager

fun printManager(context: Context): PrintManager =
    ServiceUtils.getSystemService<Any?>(context, Context.PRINT_SERVICE) as PrintManager

fun getTelephonyManager(): TelephonyManager =
    ServiceUtils.getService<Any?>(Context.TELEPHONY_SERVICE) as TelephonyManager
