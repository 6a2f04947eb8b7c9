/*
 * Offers the user a bottom dialog for event text found in a conversation, with two choices: add it
 * to the calendar or copy it. Adding first records a tracking event. It then either sends an
 * ACTION_INSERT intent, built from the subject and the parsed time JSON, to the calendar package,
 * or shows the installer's install dialog when that package is missing. The installer is built
 * lazily from an install entity naming the calendar package and its strings, and launchInstaller
 * is its callback, which shows the install success dialog.
 */
package com.android.email.event

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.widget.Toast

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.install.EmailInstaller
import com.android.email.install.InstallEntity
import com.android.email.install.isPackageInstalled
import com.android.email.nlp.NLPDateTime
import com.android.email.nlp.fromJson
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ServiceUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.DialogHelper

import kotlin.jvm.JvmOverloads

/**
 * 邮件会话事件处理器
 *
 * 负责处理邮件会话中的事件，如添加日历事件、复制到剪贴板等操作
 *
 * @property context 上下文，用于启动活动和显示 UI 元素
 */
class ConversationEventHandler(private val context: Context) {
    /**
     * Lazy, so the installer and its entity strings are built only when an install or success
     * dialog is first needed; every later call reuses that one instance.
     */
    val installer: EmailInstaller by lazy { createEmailInstaller() }

    /**
     * 添加日历事件到日历应用，未安装日历时提示安装
     * @param subject 事件标题
     * @param time 事件时间 JSON
     */
    @VisibleForTesting
    fun addCalendarEvent(context: Context, subject: String, time: String) {
        // Checks the calendar package through the passed context, not the constructor's one; only
        // the insert branch then starts the activity, and it uses the constructor's context.
        if("com.coloros.calendar".isPackageInstalled(context)) {
            startCalendarInsert(subject, time)
        } else {
            installer.showInstallDialog()
        }
    }

    /**
     * 复制文本到剪贴板
     * @param context 上下文对象。
     * @param text 要复制到剪贴板的文本
     */
    @VisibleForTesting
    @SuppressLint("ClipboardManagerDetector")
    fun copyToClipboard(context: Context, text: String) {
        // The `as` cast throws ClassCastException if the lookup returns anything but a
        // ClipboardManager; the clip gets an empty label and carries only the plain text.
        val clipboard = ServiceUtils.getService<Any>("clipboard") as ClipboardManager
        val clip = ClipData.newPlainText("", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
    }

    @VisibleForTesting
    fun createEmailInstaller(): EmailInstaller = getEmailInstaller {
        launchInstaller()
    }

    fun startInstaller() {
        installer.release()
    }

    /**
     * Arguments are positional: package name, title, message, icon and success message, so
     * reordering them hands the wrong strings to the installer.
     */
    fun buildInstallEntity(): InstallEntity {
        return InstallEntity(
            "com.coloros.calendar",
            ResourcesUtils.getString(R.string.install_calendar_title),
            ResourcesUtils.getString(R.string.install_calendar_message),
            R.drawable.ic_calendar,
            ResourcesUtils.getString(R.string.install_calendar_success_message)
        )
    }

    @VisibleForTesting
    fun getEmailInstaller(block: () -> Unit): EmailInstaller =
        EmailInstaller(context, buildInstallEntity()) { block() }

    /**
     * 日历事件的 Uri
     */
    fun getEventsUri(): Uri = CalendarContract.Events.CONTENT_URI

    /**
     * 解析时间字符串
     * @param time 时间字符串
     * @return NLPDateTime 对象
     */
    @VisibleForTesting
    fun parseTime(time: String): NLPDateTime {
        // 解析时间失败时，返回默认的 NLPDateTime
        return try { time.fromJson() } catch(t: Throwable) { NLPDateTime() }
    }

    /**
     * 启动日历插入活动
     * @param subject 事件标题
     * @param time 事件时间
     */
    @VisibleForTesting
    fun startCalendarInsert(subject: String, time: String) {
        // Bad JSON never throws here, because parseTime catches every Throwable and returns a
        // default NLPDateTime, so the calendar screen still opens.
        val dateTime = parseTime(time = time)
        val timeMillis = dateTime.time
        val rrule = dateTime.rrule
        val beginTime = timeMillis
        // 3600000 ms is one hour; for example, a begin of 1,000,000 gives an end of 4,600,000.
        val endTime = beginTime + 3600000
        val intent = Intent().apply {
            setAction(Intent.ACTION_INSERT)
            setData(getEventsUri())
            setPackage("com.coloros.calendar")
            // 日历标题
            putExtra(CalendarContract.Events.TITLE, subject)
            // 日历描述
            putExtra(CalendarContract.Events.DESCRIPTION,
                ResourcesUtils.getString(R.string.add_event_description))
            // 重复规则
            putExtra(CalendarContract.Events.RRULE, rrule)
            // 日历开始时间
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
            // 日历结束时间, 默认为开始时间加一小时
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
        }
        context.startActivity(intent)
    }

    /***
     * 在指定弹窗上下文中展示添加事件的对话框
     *
     * @param context 上下文
     * @param subject 事件的标题
     * @param time 事件的时间JSON
     * @param text 事件的字符串描述
     */
    @JvmOverloads
    fun showEventDialogInContext(context: Context = this.context,
                                 subject: String, time: String, text: String) {
        // Item index 0 is add event and any other index is copy; both handlers get this method's
        // context argument, so the install check and the toast follow the dialog's context.
        DialogHelper.createAlertDialogBuilder(context,
            com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
            .setMessage(text)
            .setItems(arrayOf(
                ResourcesUtils.getString(R.string.add_event),
                ResourcesUtils.getString(android.R.string.copy))
            ) { dialog, which ->
                if (which == 0) {
                    DcsUtils.trackEvent("Receive", "email_detail_event_click", null)
                    addCalendarEvent(context, subject, time)
                } else {
                    copyToClipboard(context, text)
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                dialog.dismiss()
            }
            .show()

    }

    /***
     * 展示添加事件的对话框
     *
     * @param subject 事件的标题
     * @param time 事件的时间JSON
     * @param text 事件的字符串描述
     */
    @JvmOverloads
    fun showEventDialog(subject: String, time: String, text: String) {
        // Leaves out context, so @JvmOverloads' default, the constructor's context, is used.
        showEventDialogInContext(subject = subject, time = time, text = text)
    }

    fun promptInstall() {
        installer.showInstallDialog()
    }

    @VisibleForTesting
    fun launchInstaller() {
        // Reached through the callback given to EmailInstaller in createEmailInstaller.
        installer.showInstallSuccessDialog()
    }

    companion object
}
