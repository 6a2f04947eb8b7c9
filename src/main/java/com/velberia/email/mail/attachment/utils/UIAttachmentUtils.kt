/*
 * Supports the mail app's attachment screens. It measures free storage, maps MIME types to icon
 * indexes and display labels, formats byte counts, launches viewers, copies attachment content
 * into the app cache, and looks up attachment rows through the email content provider. Viewing
 * goes to an external app through an ACTION_VIEW intent, or, for PDFs, to the in-app viewer
 * through the navigation controller, with a confirmation dialog first when the attachment is
 * signed. Caching checks free space before and after the copy and trims the cache directory
 * between the pre-check and the write. The only shared state is the MIME label map, which is built
 * lazily once under the object's lock.
 */
package com.velberia.email.mail.attachment.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.text.TextUtils
import androidx.navigation.NavOptions
import com.android.email.R
import com.email.sdk.api.Account2 as Account
import com.email.sdk.api.Attachment
import com.email.sdk.core.MailDataSource
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2 as EmailAttachment
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.IDataProvider
import com.email.sdk.utils.CursorUtils
import com.google.common.collect.ImmutableMap
import com.velberia.email.mail.attachment.AttachmentContants
import com.velberia.email.mail.attachment.AttachmentManagerUtilities
import com.velberia.email.provider.AttachmentDragProvider
import com.velberia.email.retrofit.NetworkUtils
import com.velberia.email.statistics.event.PageClickEvent
import com.velberia.mail.providers.ProviderRegistry
import com.velberia.mail.utils.ActionBarUtils
import com.squareup.sqldelight.db.SqlCursor
import com.norvavio.mail.serialize.wrapProviderAttachment
import common.AttachmentTypeChecker
import util.ToastUtils
import com.velberia.email.mail.attachment.AttachmentDialogFragment
import org.apache.commons.io.FileUtils
import fragmentchecks.FragmentChecks
import fragmentsupport.FragmentSupportUtils
import logging.Logger2 as Logger
import com.norvavio.multiwindow.utils.NavigationUtils
import nav.NavigationHelper
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper as RightNavController
import statistics.StatisticsTracker
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.WpsAlertDialog
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

/**
 * Being a Kotlin object, this is a single process-wide instance, so mimeLabels is shared by every
 * caller.
 */
object UIAttachmentUtils {
    /**
     * Stays null until the first getMimeLabel call builds it. After that, the same map serves
     * every caller, with labels resolved from the Context passed on that first call.
     */
    private var mimeLabels: Map<String?, String>? = null

    /**
     * 外部存储器是否正常挂载
     *
     * @return
     */
    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 获取外部存储器的路径
     *
     * @return
     */
    fun getExternalStoragePath(): String {
        // 获取外部存储目录即 SDCard
        return Environment.getExternalStorageDirectory().path
    }

    /**
     * 创建 StatFs
     *
     * @param dir sdcard 路径
     * @return
     */
    fun createStatFs(dir: String?): StatFs? {
        // Null means StatFs could not be built for this path; getAvailableBytes and
        // getAvailableMegabytes turn a null into 0.
        var statFs: StatFs? = null
        try {
            statFs = StatFs(dir)
        } catch (e: Exception) {
            // The failure is only printed; the caller sees it as a null result.
            e.printStackTrace()
        }
        return statFs
    }

    /**
     * 获取可用空间大小
     *
     */
    fun getAvailableBytes(statFs: StatFs?): Float {
        // Multiplies free blocks by block size as a Float; for example, 1000 free blocks of 4096
        // bytes give 4096000.0.
        if (statFs != null) {
            // 获取可用区块的个数 * 区块大小 = 可用空间/可用存储空间
            return (statFs.availableBlocksLong * 1f * statFs.blockSizeLong)
        }
        return 0f
    }

    /**
     * 获取兆为单位可用空间大小
     */
    fun getAvailableMegabytes(statFs: StatFs?): Float {
        if (statFs != null) {
            // The block size is converted to megabytes before multiplying. For example, 4096-byte
            // blocks are 0.00390625 MB each, so 1000 free blocks give 3.90625.
            val availableSpace: Float =
                (statFs.availableBlocksLong * (statFs.blockSizeLong / (1024f * 1024f)))
            return availableSpace
        }
        return 0f
    }

    /**
     * 获取sdcard可用空间的大小
     * flag => BYTE-表示B单位大小，MB-表示兆为单位
     *
     * @return
     */
    fun getAvailableSpace(flag: SIZE_UNIT): Float {
        // 检测当前设备外界存储器是否正常挂载使用
        if (!isExternalStorageMounted()) {
            // Unmounted storage yields 0 in either unit, so hasEnoughSpace then fails for every
            // positive size.
            Logger.debug("AttachmentUtils", "sdcard is not exist")
            return 0f
        }

        // 通过 StatFs 获取 sdcard 可用剩余空间
        val path = getExternalStoragePath()
        // Measures the external storage root, which is not the cache directory that
        // cacheAttachment checks.
        val statFs = createStatFs(path)
        // Any flag other than BYTE, that is MB, selects the megabyte figure.
        return if (flag == SIZE_UNIT.BYTE) getAvailableBytes(statFs) else getAvailableMegabytes(
            statFs
        )
    }

    /**
     * Selects the unit that getAvailableSpace returns.
     */
    enum class SIZE_UNIT {
        BYTE, MB
    }

    /**
     * 邮件中是否存在inline图片
     */
    fun hasInlineImages(html: StringBuffer?): Boolean {
        // The (?-i) switches case-insensitivity off after "cid", so the tag name, src and cid may
        // be in any case while the rest is case-sensitive. Only double-quoted src values count,
        // and [^>]* keeps the match inside one tag, including across line breaks. For example,
        // <IMG SRC="cid:logo"> returns true, but src='cid:logo' does not.
        return html != null && html.isNotEmpty() && Pattern.compile(
            "<img[^>]*src=\"cid(?-i):([^\"]*)\"",
            Pattern.CASE_INSENSITIVE or Pattern.MULTILINE
        )
            .matcher(html).find()
    }

    /**
     * The result indexes AttachmentContants.ATTACHMENT_FORMART_ICON_RES, so 0..29 must follow that table's order.
     * Null, empty and unrecognised types all map to 3.
     */
    fun getMimeTypeIndex(mineType: String?, fileName: String): Int {
        // Branches are tested top to bottom with exact string equality, and the first match wins.
        // The file name matters only for application/vnd.ms-powerpoint: ".pps" gives 13, ".ppt" or
        // ".pot" gives 14, and anything else, such as ".pptx" or an upper-case ".PPT", falls
        // through to 3. Any type starting with "video", such as video/mp4, gives 19, while
        // audio/mp4 gives 3.
        return if ("audio/amr" == mineType) {
            //amr
            0
        } else if ("application/vnd.android.package-archive" == mineType) {
            //APP
            1
        } else if ("application/audio" == mineType) {
            //音频文件
            2
        } else if ("" == mineType) {
            //其它文件
            3
        } else if (("application/msword" == mineType) || ("application/vnd.openxmlformats-officedocument.wordprocessingml.document" == mineType)) {
            //WORD
            4
        } else if ("application/dps" == mineType) {
            //wps演示
            5
        } else if ("application/dpt" == mineType) {
            //wps演示模板
            6
        } else if ("application/et" == mineType) {
            //wps表格
            7
        } else if ("application/ett" == mineType) {
            //wps表格模板
            8
        } else if ("audio/midi" == mineType) {
            //midi 文件
            9
        } else if ("audio/mpeg" == mineType || "application/acc" == mineType || "mp3" == mineType) {
            //AAC mp3
            10
        } else if ("application/pdf" == mineType) {
            //pdf
            11
        } else if ("application/pic" == mineType || "image/jpeg" == mineType || "image/x-ms-bmp" == mineType || "image/gif" == mineType || "image/png" == mineType) {
            //jpg bmp gif png
            12
        } else if ("application/vnd.ms-powerpoint" == mineType && fileName.endsWith(".pps")) {
            13
        } else if (("application/vnd.ms-powerpoint" == mineType && fileName.endsWith(".ppt")) || ("application/vnd.ms-powerpoint" == mineType && fileName.endsWith(
                ".pot"
            )) || ("application/vnd.openxmlformats-officedocument.presentationml.presentation" == mineType)
        ) {
            //PPT
            14
        } else if ("application/rar" == mineType) {
            //RAR
            15
        } else if ("application/theme" == mineType) {
            //皮肤
            16
        } else if ("text/plain" == mineType) {
            //TXT
            17
        } else if ("text/x-vcard" == mineType) {
            //CARD
            18
        } else if ("application/video" == mineType || "application/rmvb" == mineType || "audio/x-pn-realaudio" == mineType || "application/flv" == mineType || "application/mkv" == mineType || mineType?.startsWith(
                "video"
            ) == true
        ) {
            //video
            19
        } else if ("audio/x-wav" == mineType) {
            //wav
            20
        } else if ("audio/x-ms-wma" == mineType) {
            //wma
            21
        } else if ("application/wps" == mineType) {
            //WPS
            22
        } else if ("application/wpt" == mineType) {
            //WPT
            23
        } else if ("text/xml" == mineType) {
            //XML
            24
        } else if ("text/html" == mineType) {
            //html
            25
        } else if ("application/zip" == mineType || "application/x-zip-compressed" == mineType) {
            //zip
            26
        } else if (("application/vnd.ms-excel" == mineType) || ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" == mineType)) {
            //excel
            27
        } else if ("application/ogg" == mineType) {
            //ogg
            28
        } else if ("application/x-msdos-program" == mineType) {
            //EXE
            29
        } else {
            3//defaultIcon
        }
    }

    /**
     * 获取附件的类型图标
     */
    fun getAttachmentIconRes(mineType: String?, fileName: String): Int {
        // The index is always in 0..29, so the icon table needs at least 30 entries for this
        // lookup to stay in bounds.
        val mineTypeIndex: Int = getMimeTypeIndex(mineType, fileName)
        val icons: IntArray = AttachmentContants.ATTACHMENT_FORMART_ICON_RES
        return icons[mineTypeIndex]
    }

    /**
     * 根据 flag 返回存储图标: true 取下标1，false 取下标0
     */
    fun getStorageIcon(flag: Boolean): Int {
        return if (flag) AttachmentContants.ATTACHMENT_SAVE_STATES_ICON_RES.get(1) else AttachmentContants.ATTACHMENT_SAVE_STATES_ICON_RES.get(0)
    }

    /**
     * @param context           Context
     * @param bytes             字节数
     * @return
     */
    fun formatFileSize(context: Context, bytes: Long): String {
        // Below 1024 the raw byte count is shown; below 1048576 the value is rounded half-up to
        // whole kilobytes; above that it is shown in megabytes with two decimals. For example, 500
        // gives "500", 1536 gives "2" and 1572864 gives "1.50", each placed into its own string
        // resource.
        var formatSize: String
        val df: DecimalFormat = DecimalFormat("#.00")
        df.roundingMode = RoundingMode.HALF_UP
        if (bytes < KILO) {
            formatSize = context.getString(R.string.bytes, bytes.toString())
        } else if (bytes < KILO * KILO) {
            // The "#" pattern prints no decimals, so 1.5 KB rounds half-up to 2.
            val dfs: DecimalFormat = DecimalFormat("#")
            dfs.roundingMode = RoundingMode.HALF_UP
            formatSize = context.getString(R.string.kilobytes, dfs.format(bytes / KILO.toDouble()))
        } else {
            formatSize =
                context.getString(R.string.megabytes, df.format(bytes / (KILO * KILO).toDouble()))
        }

        return formatSize
    }

    /**
     * Estimates the number of addresses in a header string by splitting it on "@".
     *
     * @param headerString The (unparsed) header string.
     * @return an estimate of the number of addresses in the string.
     */
    fun countAddresses(headerString: String?): Int {
        // A null header counts as no addresses.
        if (headerString == null) {
            return 0
        }
        val addressSplit: List<String> = headerString.split("@")
        return addressSplit.size - 1
    }

    /**
     * Sums the "@" counts of To, Cc and Bcc, so one address in To plus one in Cc already gives
     * true. The result feeds the reply_all_btn_enable argument in showDialogConfirmPdfFile.
     */
    fun hasMultipleRecipients(emailMessage: EmailMessage): Boolean {
        var emailAddresses: Int = 0
        emailAddresses = emailAddresses + countAddresses(emailMessage.toList)
        emailAddresses += countAddresses(emailMessage.ccList)
        emailAddresses += countAddresses(emailMessage.bccList)
        return emailAddresses > 1
    }


    /**
     * Returns silently when there is no context, no content URI, or AttachmentUtils reports the
     * content missing. Otherwise it tries the WPS path first, then a video viewer, and only then a
     * plain ACTION_VIEW with the attachment's MIME type.
     */
    fun openAttachment(context: Context?, attachment: EmailAttachment) {
        if (context == null || attachment.contentUri == null) {
            return
        }

        if (!AttachmentUtils.attachmentExists(attachment.contentUri!!)) {
            return
        }

        val intent: Intent = Intent(Intent.ACTION_VIEW)
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI it is handed;
        // NEW_DOCUMENT opens the target as its own document task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // When this returns true, the method stops here and starts no activity itself.
        if (AttachmentManagerUtilities.tryOpenWithWps(
                context,
                intent,
                AttachmentUtils.toUiAttachment(attachment),
                null,
                null,
                null
            )
        ) {
            return
        }
        var uri: Uri? = Uri.parse(attachment.contentUri)
        // The stored content URI is rewritten through AttachmentDragProvider, so every later path
        // gets that provider's URI.
        uri = AttachmentDragProvider.toDragProviderUri(uri)

        // When the video path returns false, data and type are set here; when it returns true,
        // they are not set in this method.
        if (!AttachmentManagerUtilities.tryOpenWithMiuiVideoViewer(
                context,
                intent,
                attachment.mimeType,
                uri
            )
        ) {
            ActionBarUtils.applyDataAndType(intent, uri, attachment.mimeType)
        }

        // Reached by both the video path and the generic path.
        context.startActivity(intent)
    }

    /**
     * Unlike openAttachment, this uses the SDK Attachment's content URI and type directly, with no
     * existence check, no WPS attempt and no provider rewrite.
     */
    fun viewAttachment(
        context: Context,
        attachment: Attachment
    ) {
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            ActionBarUtils.applyDataAndType(
                intent, ToastUtils.toUri(attachment.contentUri), attachment.contentType
            )

            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no app handles the type, the not-found dialog appears only when the context is an
            // AppCompatActivity; from any other context nothing is shown.
            val activity: AppCompatActivity? = if ((context is AppCompatActivity)) context else null
            activity?.let {
                AttachmentDialogFragment.showActivityNotFoundDialog(it.supportFragmentManager)
            }
        }
    }

    fun openPdfViewer(
        navController: RightNavController,
        context: Context?,
        attachment: EmailAttachment,
        isFromEmailDetail: Boolean
    ) {
        // Always goes through showDialogConfirmPdfFile with isFromWpsLatest false, so no
        // destination is popped.
        showDialogConfirmPdfFile(navController, context, attachment, isFromEmailDetail, false)
    }

    fun showDialogConfirmPdfFile(
        navController: RightNavController,
        context: Context?,
        attachment: EmailAttachment,
        isFromEmailDetail: Boolean,
        isFromWpsLatest: Boolean,
    ) {
        // Loads the parent message only to compute the reply-all flag; a missing message counts as
        // a single recipient.
        val emailMessage = EmailMessage.restoreWithId(attachment.messageKey)
        val multipleRecipients = if ((emailMessage != null)) hasMultipleRecipients(emailMessage) else false
        // Single-top prevents stacking a second viewer when one is already on top. Coming from the
        // WPS recent list, popUpTo nav_right inclusive first pops that destination and everything
        // above it.
        val builder: NavOptions.Builder = NavigationUtils.getNavOptions()
        builder.setLaunchSingleTop(true)
        if (isFromWpsLatest) {
            builder.setPopUpTo(R.id.nav_right, true)
        }
        val options: NavOptions = builder.build()
        // Both navigation paths below share this one Bundle, and the dialog listener changes it
        // before navigating.
        val args: Bundle = Bundle()
        args.putParcelable(
            "intentAttachment",
            attachment.wrapProviderAttachment()
        )
        // 将pdf附件传给PDF查看器
        args.putBoolean("intentIsOpenSignPdf", false)
        args.putBoolean("intentIsFromEmailDetail", isFromEmailDetail)
        args.putBoolean("reply_all_btn_enable", multipleRecipients)
        // Unsigned PDFs skip the prompt and open with intentIsOpenSignPdf still false.
        if (!attachment.signed) {
            // The guard is installed on the controller just before navigate; it wraps a check that
            // the context is still active.
            NavigationHelper.setNavigateGuard(
                navController,
                FragmentChecks.guard {
                    FragmentSupportUtils.isActive(context)
                }
            )
            navController.navigate(R.id.pdfViewerFragment, args, options)
            return
        }
        // A single listener serves both buttons. Positive sets intentIsOpenSignPdf to true;
        // negative still opens the viewer with the flag left false. The dialog is dismissed only
        // after navigating.
        val listener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { di: DialogInterface, btn: Int ->
                if (btn == DialogInterface.BUTTON_POSITIVE) {
                    args.putBoolean("intentIsOpenSignPdf", true)
                }
                NavigationHelper.setNavigateGuard(
                    navController,
                    FragmentChecks.guard {
                        FragmentSupportUtils.isActive(context)
                    }
                )
                navController.navigate(R.id.pdfViewerFragment, args, options)
                di.dismiss()
            }
        val dialogBuilder: WpsAlertDialog.Builder =
            WpsAlertDialog.Builder(context!!)
        dialogBuilder.setMessage(R.string.pdf_has_signature_prompt_message)
        dialogBuilder.setNegativeButton(R.string.pdf_has_signature_prompt_cancel, listener)
        dialogBuilder.setPositiveButton(R.string.pdf_has_signature_prompt_confirm, listener)
        dialogBuilder.show()
    }

    /**
     * 通过不同排序设置title和sub title
     *
     * @param order
     * @param sender
     */
    fun updateActionBarTitle(actionBar: ActionBar?, order: Int, sender: String?) {
        // Order values 0..4 select the subtitle resource; any other value leaves the action bar
        // untouched.
        if (actionBar == null) return
        var titleResId: Int = -1
        when (order) {
            0 -> titleResId =
                R.string.menu_att_mgr_order_default

            1 -> titleResId =
                R.string.att_mgr_title_order_mime

            2 -> titleResId =
                R.string.att_mgr_title_order_name

            3 -> titleResId =
                R.string.att_mgr_title_order_sender

            4 -> titleResId =
                R.string.att_mgr_title_order_rev_date
        }
        if (titleResId != -1) {
            val subTitle: String =
                actionBar.actionBarView.context.getString(titleResId)
            val context: Context = actionBar.actionBarView.context
            // When a sender is given, the title becomes the search-result string and the subtitle
            // the sender, so the order label appears only when the sender is null or empty. For
            // example, order 2 with sender "" shows the manager name over the name-order label.
            actionBar.title = resolveTitle(
                context,
                sender
            )
            actionBar.subtitle = nonEmptyOr(sender, subTitle)
        }
    }

    /**
     * 查询附件记录，判断其文件名与类型是否匹配
     *
     * @return
     */
    fun isAttachmentStored(id: Long): Boolean {
        // Reads only the fileName and mimeType columns of the row with this id.
        val uri: Uri2 = Uri2.withAppendedId(EmailAttachment.CONTENT_URI, id)
        val projection: Array<String> = arrayOf("fileName", "mimeType")
        EmailContent.getProvider().query(uri, projection, null, null, null).use { cursor ->
            if (cursor == null) {
                return false
            }
            // Returns at the first row that satisfies AttachmentTypeChecker. No rows or no match
            // gives false, and use closes the cursor on every return.
            while (CursorUtils.moveToNext(cursor)) {
                val fileName: String? = cursor.getString(0)
                val mimeType: String? = cursor.getString(1)
                if (AttachmentTypeChecker.isMatchingType(mimeType, fileName)) {
                    return true
                }
            }
            return false
        }
    }


    /**
     * Copies the attachment into the external cache directory (or the internal one if there is
     * none).
     *
     * @return The filename of the resulting data in the cache, or null on any failure
     */
    fun cacheAttachment(context: Context, attachment: Attachment): String? {
        // Falls back to the internal cache when the external cache directory is unavailable.
        var dir = context.externalCacheDir
        if (dir == null) {
            dir = context.cacheDir
        }
        val totalSpace = dir!!.totalSpace
        // The pre-check is skipped for sizes of 0 or less. With 64 GB total the margin is 100 MB,
        // so 150 MB usable minus a 60 MB attachment leaves 90 MB and the copy is refused.
        if (attachment.size > 0) {
            val avaiSpace = dir.usableSpace - attachment.size
            if (isLowSpace(totalSpace, avaiSpace)) {
                Logger.warn(
                    "AttachmentUtils",
                    "Low memory (%d/%d). Can't cache attachment %s",
                    avaiSpace,
                    totalSpace,
                    attachment
                )

                return null
            }
        }
        // Runs after the pre-check and before the new file exists, so a refused attachment never
        // trims old cache files.
        trimCacheDir(dir)

        var saveFile: File? = null
        var pfd: ParcelFileDescriptor? = null
        var inStream: InputStream? = null
        var out: FileOutputStream? = null
        try {
            val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss")
            // The timestamp is only a prefix; createTempFile adds its own unique part, so two
            // copies made in the same second still get distinct names.
            saveFile = File.createTempFile(LocalDateTime.now().format(dtf), ".attachment", dir)

            // Now open an input stream to the source
            try {
                // Failures here are logged rather than thrown, which leaves pfd null so the
                // input-stream fallback below is tried.
                pfd =
                    context.getContentResolver().openFileDescriptor(ToastUtils.toUri(attachment.contentUri), "r", null)
            } catch (e: FileNotFoundException) {
                Logger.error("AttachmentUtils", e, "Exception attempting to open attachment")
            } catch (e: SecurityException) {
                Logger.error(
                    "AttachmentUtils",
                    e,
                    "Security Exception attempting to open attachment"
                )
            }
            inStream = if (pfd != null)
                FileInputStream(pfd.fileDescriptor)
            else {
                // With no URI there is nothing to fall back to. FileNotFoundException is an
                // IOException, so it reaches the catch below, which deletes the empty temp file
                // and returns null.
                if (attachment.contentUri == null) {
                    Logger.debug(
                        "AttachmentUtils",
                        "contentUri is null in attachment: %s",
                        attachment
                    )
                    throw FileNotFoundException("Missing contentUri in attachment")
                }
                context.getContentResolver().openInputStream(ToastUtils.toUri(attachment.contentUri))
            }
            out = FileOutputStream(saveFile)

            // Copy from the source to the destination
            val source = inStream!!.source().buffer()
            val sink = out.sink().buffer()
            sink.writeAll(source)
            sink.close()
            source.close()
            out.flush()
            val result = saveFile.absolutePath
            Logger.debug(
                "AttachmentUtils",
                "Cached %s to %s",
                attachment.contentUri,
                result
            )

            // Space is measured again after the copy, because the pre-check used the declared size
            // and was skipped when that size was 0 or less. A result below the margin deletes the
            // new file and returns null.
            val usableSpace = dir.usableSpace
            if (isLowSpace(totalSpace, usableSpace)) {
                saveFile.delete()
                Logger.warn(
                    "AttachmentUtils",
                    "Low memory (%d/%d). Can't cache attachment %s",
                    usableSpace,
                    totalSpace,
                    attachment
                )

                return null
            }
            return result
        } catch (e: IOException) {
            Logger.error("AttachmentUtils", e, "Failed to cache attachment %s", attachment)
            if (saveFile != null) {
                saveFile.delete()
            }
            return null
        } finally {
            // Errors while closing are only logged; the result already chosen above stands.
            try {
                pfd?.close()
                inStream?.close()
                out?.close()
            } catch (e: IOException) {
                Logger.warnWithException("AttachmentUtils", e, "Failed to close stream")
            }
        }
    }

    /**
     * Null inputs only show the not-exists toast; otherwise saving is handed to MailDataSource by
     * attachment id.
     */
    fun saveAttachment(context: Context?, attachment: Attachment?) {
        if (attachment == null || context == null) {
            ToastUtils.showToastRes(R.string.attachment_not_exists)
            return
        }

        val attachmentId = attachment.id

        MailDataSource.save(attachmentId)
    }

    /**
     * 判断下载邮件空间是否满足要求
     */
    fun hasEnoughSpace(size: Long): Boolean {
        // Compares bytes as a Float. With storage unmounted the value is 0, which passes only for
        // a size of 0.
        val avliable: Float = getAvailableSpace(SIZE_UNIT.BYTE)
        Logger.info(
            "AttachmentUtils",
            "SD card size:%f bytes, target size:%d",
            avliable,
            size
        )
        // A negative size is replaced by a fixed requirement of 1024 free bytes.
        return if (size < 0) {
            //大小为负时，判断SDCARD空间大小>=1kb
            avliable >= 1024
        } else avliable >= size
    }

    /**
     * 是否没有超过允许下载最大尺寸
     */
    fun isWithinSizeLimit(size: Long): Boolean {
        // Wi-Fi lifts the limit entirely; otherwise the cap is 50 * 1024 * 1024 = 52428800 bytes,
        // and a size equal to it passes.
        return if (NetworkUtils.isWifiAvailable()) {
            true
        } else size <= 50f * 1024 * 1024
    }

    fun stripFileScheme(fileName: String?): String? {
        var fileName: String? = fileName
        if (fileName != null && fileName.startsWith("file://")) {
            fileName = fileName.substring(7)
        }
        return fileName
    }

    /**
     * Gets the mime type label corresponding to the given mime type,
     *
     * @param mimeType the mime type, which might be a fully specified leaf type or generic type.
     * @return the label to display for the type, or `null` if no such label is
     * registered.
     */
    @Synchronized
    fun getMimeLabel(context: Context, mimeType: String?): String? {
        // The check and build run under the object lock taken by @Synchronized, so concurrent
        // first calls build the map only once.
        if (mimeLabels == null) {
            // Includes leaf and generic mime-type/label mappings that we care about
            val MSWORD_LABEL: String =
                context.getString(R.string.attachment_application_msword)
            val PPT_LABEL: String =
                context.getString(R.string.attachment_application_vnd_ms_powerpoint)
            val EXCEL_LABEL: String =
                context.getString(R.string.attachment_application_vnd_ms_excel)
            // Keys are either full types or bare top-level types such as "image", which
            // getAttachmentTypeLabel uses as its fallback lookup. Both Word types share one label,
            // as do both PowerPoint types and both Excel types.
            mimeLabels = ImmutableMap.Builder<String?, String>()
                // 泛型 - 图片
                .put(
                    "image",
                    context.getString(R.string.attachment_image)
                )  // 泛型 - 音频
                .put(
                    "audio",
                    context.getString(R.string.attachment_audio)
                ) // 泛型 - 视频
                .put("video", context.getString(R.string.attachment_video))  // 泛型 - 文本
                .put(
                    "text",
                    context.getString(R.string.attachment_text)
                )  // 特定类型 - PDF
                .put(
                    "application/pdf",
                    context.getString(R.string.attachment_application_pdf)
                )  // 特定类型 - word doc
                .put("application/msword", MSWORD_LABEL)
                .put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", MSWORD_LABEL)  // 特定类型 - powerpoint
                .put("application/vnd.ms-powerpoint", PPT_LABEL)
                .put("application/vnd.openxmlformats-officedocument.presentationml.presentation", PPT_LABEL)  // 特定类型 - excel
                .put("application/vnd.ms-excel", EXCEL_LABEL)
                .put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", EXCEL_LABEL)
                .build()
        }
        // An unknown or null type yields null, which callers treat as no match.
        return mimeLabels!!.get(mimeType)
    }

    fun getAttachmentTypeLabel(
        context: Context,
        attachment: Attachment
    ): String? {
        // 带 0x400 标记的附件不显示类型
        if ((attachment.flags and 0x400) != 0) {
            // Returning null, not the empty string, separates this case from an attachment whose
            // type could not be determined.
            return null
        }

        // 优先使用Mimetype来确定类型
        // Try to look up a label using the mime type.
        val mimeType: String? = attachment.contentType
        var label: String? = getMimeLabel(context, mimeType)

        // If no exact match, try to look up a generic type label (e.g. image/*)
        var index: Int = if (TextUtils.isEmpty(mimeType)) -1 else mimeType!!.indexOf('/')
        // index > 0 also rejects a type beginning with '/'. For example, "image/png" has no exact
        // entry, so "image" is looked up and the generic image label is used, while
        // "application/zip" finds neither.
        if ((label == null) && (index > 0)) {
            label = getMimeLabel(context, mimeType!!.substring(0, index))
        }

        // If neither approach resulted in a label, use the file extension string.
        if (label == null) {
            // 无法根据Mimetype获取类型, 根据文件后缀名来显示类型
            val extension: String? = ActionBarUtils.getFileExtension(attachment.name)
            // The extension is expected with its leading dot: ".zip" gives "ZIP" inside the
            // unknown-type string, while a bare "." or an extension without a dot gives no label.
            if ((extension != null) && (extension.length > 1) && (extension.indexOf('.') == 0)) {
                label = context.getString(
                    R.string.attachment_unknown,
                    extension.substring(1).uppercase(Locale.getDefault())
                )
            }
        }
        // When all three lookups fail, callers get an empty string, never null.
        return if ((label != null)) label else ""
    }

    // 如果text非空，就用text，否则就用other.
    private fun nonEmptyOr(text: String?, other: String): String {
        // An empty string counts like null, so "" falls back to other.
        return text?.takeIf { it.isNotEmpty() } ?: (other)
    }

    // 如果senderName非空，就显示search_result字符串，否则显示attachment_mgr_name.
    private fun resolveTitle(context: Context, senderName: String?): String {
        return when {
            senderName.isNullOrEmpty() -> context.getString(R.string.attachment_mgr_name)
            else -> context.getString(R.string.search_result)
        }
    }

    /**
     * Reads the current account URI from the registry; when none is set it returns null without
     * looking up any account.
     */
    fun getDefaultAccount(): Account? {
        val accStringUri: String? =
            ProviderRegistry.getInstance().getCurrentAccountUri()
        if (accStringUri == null) return null
        return ProviderRegistry.getInstance().getAccount(Uri2.parse(accStringUri))
    }

    /** Once the cache directory exceeds 2 GB, deletes its oldest files until more than 429496736 bytes are freed  */
    private fun trimCacheDir(cacheDir: File) {
        // The limit is 2048 * 1024 * 1024 = 2147483648 bytes. The measured size includes
        // subdirectories, but only top-level plain files can be deleted.
        val limit: Long = 2048L * 1024L * 1024L
        val size = FileUtils.sizeOfDirectory(cacheDir)
        if (size > limit) {
            val files: ArrayList<File> = ArrayList()
            // Subdirectories are skipped, so a cache filled mostly by nested files can stay above
            // the limit after trimming.
            for (f in Objects.requireNonNull(cacheDir.listFiles())) {
                if (!f.isDirectory) {
                    files.add(f)
                }
            }
            // sort oldest to newest
            files.sortWith { lval, rval ->
                lval.lastModified().compareTo(
                    rval.lastModified()
                )
            }

            // Only files whose delete succeeded add to the freed total. The threshold is checked
            // after each file, so the total freed can overshoot by up to one file's size.
            var reduced = 0L
            for (f in files) {
                if (f.exists()) {
                    val fileSize = f.length()
                    if (f.delete()) {
                        reduced += fileSize
                    }
                    if (reduced > 429496736L) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Sets the unit for formatFileSize, whose thresholds are KILO and KILO * KILO, that is 1024
     * and 1048576 bytes.
     */
    private const val KILO = 1024L

    /**
     * Returns true if there is less space in the target directory than the margin
     * threshold: the smaller of 100 MB and 25% of the total space
     */
    private fun isLowSpace(total: Long, avail: Long): Boolean {
        // For example, 200 MB total gives a 50 MB margin, while 1 GB total gives 256 MB, which is
        // capped to 104857600 bytes (100 MB).
        val margin = minOf((total * 0.25f), 104857600f)
        return avail < margin
    }

    /**
     * 下载附件
     */
    fun downloadAttachment(context: Context?, attachment: Attachment?) {
        // Same null handling as saveAttachment. A click event tagged with the content type is
        // recorded before the download is requested by id.
        if (attachment == null || context == null) {
            ToastUtils.showToastRes(R.string.attachment_not_exists)
            return
        }

        val attachmentId = attachment.id

        StatisticsTracker.getInstance().track(
            PageClickEvent(
                "root",
                "download",
                attachment.contentType
            )
        )

        MailDataSource.download(attachmentId)
    }

    /**
     * 根据contentId查找附件
     */
    @Throws(IOException::class)
    fun findByContentId(contentId: String, messageKey: Long): EmailAttachment? {
        // Only the first matching row is restored; no cursor or no row gives null, and use closes
        // the cursor either way.
        val resolver: IDataProvider = EmailContent.getProvider()
        val cursor: SqlCursor? = resolver.query(
            EmailAttachment.CONTENT_URI,
            EmailAttachment.CONTENT_PROJECTION,
            "contentId= ? AND messageKey = ? ",
            arrayOf(contentId, messageKey.toString()),
            null
        )

        var attachment: EmailAttachment? = null
        if (cursor != null) {
            cursor.use {
                if (CursorUtils.moveToFirst(it)) {
                    attachment = EmailAttachment()
                    attachment!!.restore(it)
                }
            }
        }
        return attachment
    }

    /**
     * 根据contentUri查找附件
     */
    @Throws(IOException::class)
    fun findByContentUri(contentUri: String): EmailAttachment? {
        // Matches contentUri by exact string equality in the selection, so only an identically
        // written URI finds the row.
        val resolver: IDataProvider = EmailContent.getProvider()
        val cursor: SqlCursor? = resolver.query(
            EmailAttachment.CONTENT_URI,
            EmailAttachment.CONTENT_PROJECTION,
            "contentUri= ?",
            arrayOf(contentUri),
            null
        )

        var attachment: EmailAttachment? = null
        if (cursor != null) {
            cursor.use {
                if (CursorUtils.moveToFirst(it)) {
                    attachment = EmailAttachment()
                    attachment!!.restore(it)
                }
            }
        }
        return attachment
    }
}
