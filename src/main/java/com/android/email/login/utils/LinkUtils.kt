/*
 * Clipboard, cursor, link and raw-resource helpers for the email login screens, all stateless and
 * reached through one object. Copy and paste go through the clipboard obtained from ServiceUtils,
 * and pasteText edits the recipient field's Editable in place. moveCursorToEnd and openUrl need a
 * live window or activity, and fall back to the application's fragmentActivity or return early
 * when none is usable. readRawResourceText wraps the private readResourceStream extension and
 * turns resource and I/O failures into an empty string.
 */
package com.android.email.login.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.text.Editable
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.annotation.RawRes
import androidx.fragment.app.FragmentActivity
import com.android.email.EmailApplication
import com.android.email.chips.COUIRecipientEditTextView
import com.android.email.utils.ServiceUtils
import com.android.email.utils.logDebug
import com.android.email.utils.logError
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * 链接工具类，用于处理文本复制、粘贴、光标移动等操作
 */
object LinkUtils {
    
    /**
     * Tag passed to logError and logDebug for every message from this object.
     */
    private const val TAG = "LinkUtils"
    
    /**
     * 复制收件人文本到剪贴板，未选中收件人时复制空文本
     * 
     * @param view 收件人输入框
     */
    @JvmStatic
    fun copyRecipientText(view: View?) {
        // Any other view type, or null, makes the call a no-op; without a selected chip or address
        // the clipboard still receives an empty string, replacing what was copied before.
        val recipientView = view as? COUIRecipientEditTextView ?: return
        val text = recipientView.selectedChip?.entry?.address ?: ""
        copyText(text)
    }

    /**
     * 复制文本到剪贴板
     * 
     * @param text 要复制的文本
     */
    @JvmStatic
    fun copyText(text: String?) {
        val clipboard = ServiceUtils.getService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is left empty; only the text matters, and pasteText reads it back through
        // getItemAt(0).
        val clip = ClipData.newPlainText("", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * 将光标移到选区末尾
     * 
     * @param window 窗口，为null时尝试从当前Activity获取
     */
    @JvmStatic
    fun moveCursorToEnd(window: Window?) {
        if (window != null) {
            val edit: EditText? = window.decorView.findFocus() as? EditText
            // Setting the selection to its own end collapses any range, e.g. a selection from 3 to
            // 7 leaves the cursor at 7.
            edit?.let { it.setSelection(it.selectionEnd) }
        } else {
            // Without a window, focus is looked up on the application's current fragment activity
            // instead.
            val activity = EmailApplication.getApplication().fragmentActivity
            if (activity == null || !isActivityUsable(activity)) {
                return
            }
            val edit: EditText? = activity.currentFocus as? EditText
            edit?.let { it.setSelection(it.selectionEnd) }
        }
    }

    /**
     * 检查Activity是否可用
     * 
     * @param activity Activity实例
     * @return 如果Activity可用返回true，否则返回false
     */
    @JvmStatic
    private fun isActivityUsable(activity: FragmentActivity): Boolean {
        // True only while the activity is not finishing, not destroyed, and its fragment manager
        // has not yet saved state.
        return !activity.isFinishing
                && !activity.isDestroyed
                && !activity.supportFragmentManager.isStateSaved
    }

    /**
     * 粘贴文本到收件人输入框
     * 
     * @param view 收件人输入框
     * @param contents 要粘贴的内容，为null时从剪贴板获取
     */
    @JvmStatic
    fun pasteText(view: View?, contents: String?) {
        // Non-recipient views and null end the call before the clipboard is read.
        val recipientView = view as? COUIRecipientEditTextView ?: return
        // An explicit contents argument, even an empty one, takes precedence; the clipboard is
        // consulted only when it is null.
        var text = contents ?: run {
            val clipboard = ServiceUtils.getService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the first clip item is used, converted to plain text; an empty clipboard yields
            // null.
            if (clipboard.hasPrimaryClip()) {
                (ServiceUtils.getService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .primaryClip?.getItemAt(0)?.text?.toString()
            } else {
                null
            }
        }

        // Null or empty text leaves the field untouched.
        text?.takeIf { it.isNotEmpty() }?.let { paste ->
            val editText: Editable = recipientView.text ?: return
            // A negative selectionStart, meaning no cursor, falls back to the end of the text.
            val start = recipientView.selectionStart.takeIf { it >= 0 } ?: editText.length
            val end = recipientView.selectionEnd.takeIf { it >= 0 } ?: start
            // With no selection the text is appended; an empty selection inserts at start and
            // nothing is replaced; otherwise the selected range is replaced.
            if (start == end) {
                editText.insert(start, paste)
            } else {
                editText.replace(start, end, paste)
            }
            // Puts the cursor right after the pasted text, e.g. "abcd" with 1..3 selected and
            // paste "z" becomes "azd" with the cursor at 2.
            recipientView.setSelection(start + paste.length)
        }
    }

    /**
     * 通过浏览器打开URL
     * 
     * @param activity Activity实例
     * @param url 要打开的URL
     */
    @JvmStatic
    fun openUrl(activity: Activity?, url: String?) {
        // 验证参数
        if (activity == null || url.isNullOrBlank()) {
            // Logs and returns without launching anything.
            logError(TAG, "Invalid params: activity=$activity, url=$url")
            return
        }
        
        try {
            // 只处理http/https链接
            if (url.startsWith("http://") || url.startsWith("https://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // Assigning flags replaces any set before; FLAG_ACTIVITY_REQUIRE_DEFAULT makes
                    // startActivity throw ActivityNotFoundException instead of showing a chooser
                    // when no default handler exists.
                    flags = Intent.FLAG_ACTIVITY_REQUIRE_DEFAULT
                    addCategory(Intent.CATEGORY_BROWSABLE)
                }
                // 查找处理该链接的Activity
                val resolveInfo = activity.packageManager.resolveActivity(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_ALL
                )
                
                if (resolveInfo != null) {
                    // 如果找到了Activity，设置组件以直接启动
                    val activityInfo = resolveInfo.activityInfo
                    // Pins the intent to the resolved component so the launch goes to that
                    // activity.
                    intent.setClassName(activityInfo.packageName, activityInfo.name)
                    activity.startActivity(intent)
                } else {
                    // 发送错误日志
                    logError(TAG, "No browser available")
                    // Thrown only to reach the catch below, so a missing browser ends in two log
                    // lines and no crash.
                    throw ActivityNotFoundException("No browser available")
                }
            }
        } catch (e: ActivityNotFoundException) {
            // Launch failures and the no-browser case are logged and swallowed; the caller gets no
            // signal.
            logError(TAG, "openUrl err")
        } catch (e: SecurityException) {
            // Raised for example when the resolved activity is not exported or needs a permission;
            // also only logged.
            logError(TAG, "Security exception when opening URL")
        }
    }
    
    /**
     * 读取raw资源文件内容
     * 
     * @param resId 资源ID
     * @return 资源文件内容，如果读取失败返回空字符串
     */
    @JvmStatic
    fun readRawResourceText(@RawRes resId: Int): String {
        // runCatching catches every Throwable; missing resources and I/O errors become "" while
        // anything else is rethrown unchanged.
        return runCatching {
            EmailApplication.getApplication().resources.readResourceStream(resId)
        }.getOrElse { exception ->
            when (exception) {
                is Resources.NotFoundException -> {
                    logError(TAG, "Resource $resId not found")
                    ""
                }
                is IOException -> {
                    logDebug(TAG, "Error reading resource $resId", exception)
                    ""
                }
                else -> throw exception
            }
        }
    }
    
    /**
     * 读取raw资源内容
     * 
     * @param id 资源ID
     * @param charset 字符集编码，默认UTF-8
     * @return 文件内容字符串
     */
    @JvmStatic
    private fun Resources.readResourceStream(
        @RawRes id: Int,
        charset: Charset = StandardCharsets.UTF_8
    ): String {
        // use closes the reader even if readText throws; the whole resource is decoded with the
        // given charset, UTF-8 unless overridden.
        return openRawResource(id).bufferedReader(charset).use { it.readText() }
    }
}
