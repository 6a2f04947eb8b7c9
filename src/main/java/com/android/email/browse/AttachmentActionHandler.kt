/*
 * Opens an email attachment by building an Intent for it and starting another activity, with the
 * route chosen by MIME type and file name in openAttachment. Packages to install go through the
 * unknown-sources permission, archives go through a compress-preview intent or a plain zip viewer,
 * and the rest go through openApp. getAttachmentUri finds the file on disk by trying the private
 * file, then a cached file, then the external files directory, and exposes it through
 * FileProvider. launchIntent then starts the activity normally, in a zoom window, or after asking
 * the user, and remembers the choice in MailPrefs. When no archive viewer exists, the handler
 * binds a removable-app system service to restore a file manager and resumes the preview from its
 * callback, so the attachment and account fields must be set before any permission or install
 * result arrives.
 */
package com.android.email.browse

import com.android.email.utils.resolveDefaultPackageName
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.android.email.R
import com.android.email.preferences.MailPrefs
import com.android.email.providers.Account
import com.android.email.providers.Attachment
import com.android.email.ui.AbstractConversationViewFragment
import com.android.email.ui.attachment.AttachmentManagerRecyclerAdapter
import com.android.email.utils.AndroidVersion
import com.android.email.utils.Converter
import com.android.email.utils.LogUtils
import com.android.email.utils.MimeType
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.OpenDocumentsReaderManager
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.Utils
import com.android.email.utils.WpsManager
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.AttachmentHelper
import com.android.email.utils.helper.DialogHelper
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.utility.AttachmentUtilities
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.os.OplusBuild
import com.oplus.safecenter.removableapp.aidl.IRemovableApp
import com.oplus.safecenter.removableapp.aidl.IRemovableAppClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import com.android.email.utils.resolveDefaultPackageName

/**
 * The optional fragment reference is preferred by openUnknownSourcesSettings for
 * startActivityForResult, so the settings result returns to that fragment. Being weak, the
 * reference does not keep the fragment alive.
 */
class AttachmentActionHandler(
    private val context: Context,
    private val viewInterface: AttachmentViewInterface?,
    val attachmentCompanion: WeakReference<AbstractConversationViewFragment>?
) {

    /** A handler of the attachment views that belong to no conversation page (the Huawei image bar). */
    constructor(context: Context, viewInterface: AttachmentViewInterface?) :
        this(context, viewInterface, null)

    /** The attachment that showAttachment opens. */
    fun setAttachment(attachment: Attachment?) {
        // Also read later by onInstallPermissionResult, onInstallResult and
        // loadAttachmentToExternal, so the last attachment set here or by the open methods is the
        // one those callbacks act on.
        this.attachment = attachment
    }

    /** Opens the attachment set by setAttachment in an app that shows it. */
    fun showAttachment() {
        // Does nothing when no attachment is held. The account field is passed as it stands and
        // may be null.
        attachment?.let { openApp(it, account) }
    }

    /**
     * Set by checkInstallPermissionAndOpen before leaving for the settings screen, so the retry in
     * onInstallPermissionResult opens with the same account.
     */
    var account: Account? = null

    /**
     * Overwritten by checkInstallPermissionAndOpen and openArchiveFile. onInstallPermissionResult
     * and onInstallResult read it with !!, so one of those calls or setAttachment must come first.
     */
    private var attachment: Attachment? = null

    /**
     * When true, appendInfoToOpenDocument leaves the target package unset, and openArchiveFile
     * skips the compress-preview intent and goes straight to a generic zip viewer.
     */
    var isOpenByOtherWay = false
        get() {
            // references the injector object before the flag is read
            ObjectConstructInjector
            return field
        }
        set(value) {
            // references the injector object before the flag is written
            ObjectConstructInjector
            field = value
        }

    /**
     * Notified only by saveModeAndOpen, that is, when the user picks a mode in the dialog. A mode
     * already saved opens without this callback.
     */
    var operateListener: AttachmentManagerRecyclerAdapter.AttachmentOperateListener? = null

    /**
     * Created by showInstallingDialog. bindRemovableAppService and onInstallResult read isShowing
     * on it, so they may run only after that dialog exists; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: AlertDialog

    var contentView: View? = null

    /**
     * Kept so dismissViewModeDialog can close the open-mode dialog from outside.
     */
    private var viewModeDialog: AlertDialog? = null

    /**
     * Flipped by serviceConnection's callbacks. unbindRemovableAppService unbinds only while it is
     * true.
     */
    var bound = false

    /**
     * Set by the cancel button or by a failed bind. onRemovableAppConnected checks it so that no
     * restore is requested after a cancel. showInstallingDialog and onInstallResult reset it.
     */
    private var installCancelled = false

    /**
     * Binder and client pair for platform versions before TIRAMISU. Both are assigned in
     * onRemovableAppConnected.
     */
    lateinit var removableApp: IRemovableApp

    lateinit var removableAppClient: IRemovableAppClient

    /**
     * Binder and client pair for TIRAMISU and later, which reach a different service package with
     * its own AIDL types.
     */
    lateinit var removableAppForT: com.oplus.exsystemservice.removableapp.aidl.IRemovableApp

    lateinit var removableAppClientForT: com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient

    /**
     * The same object is passed to bindService and unbindService; the platform matches a binding
     * by this instance.
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            LogUtils.debug(TAG, "onServiceConnected")
            bound = true
            // The restore is requested only from here, once the binder is available.
            onRemovableAppConnected(iBinder)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            LogUtils.debug(TAG, "onServiceDisconnected")
            // Only the flag is cleared; nothing rebinds or informs the user.
            bound = false
        }

    }

    /**
     * Every row update in this class (download state, queueing, destination, reset) goes through
     * this handler, keyed by attachment.uri.
     */
    private val commandHandler: AttachmentCommandHandler

    private val handler: Handler = Handler()

    /**
     * Callback for the pre-TIRAMISU service. onRestoreFinished arrives on a binder thread, so the
     * result is moved to the main dispatcher before any dialog is touched.
     */
    private class RemovableAppClientImpl(var actionHandler: AttachmentActionHandler) : IRemovableAppClient.Stub() {
        override fun onRestoreFinished(returnCode: Int, packageName: String, intent: Intent?) {
            LogUtils.info(TAG, "install result --> package: $packageName, returnCode: $returnCode")
            CoroutineScope(Dispatchers.Main).launch {
                actionHandler.onInstallResult(returnCode)
            }
        }
    }

    /**
     * Same callback for the TIRAMISU service. Its package name parameter is nullable here and is
     * only logged.
     */
    private class RemovableAppClientImplT(var actionHandler: AttachmentActionHandler) :
        com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient.Stub() {
        override fun onRestoreFinished(returnCode: Int, packageName: String?, intent: Intent?) {
            LogUtils.info(TAG, "Android T -- install result --> package: $packageName, returnCode: $returnCode")
            CoroutineScope(Dispatchers.Main).launch {
                actionHandler.onInstallResult(returnCode)
            }
        }
    }

    private val ready = true

    init {
        // One command handler per action handler, built from the same context.
        commandHandler = AttachmentCommandHandler(context)
    }

    companion object {
        private const val TAG = "AttachmentActionHandler"

        /**
         * onInstallPermissionResult reopens the attachment only for this request code; any other
         * code shows the no-app dialog.
         */
        private const val UNKNOWN_SOURCE_REQ_CODE = 201

        /**
         * Event name and key under which saveModeAndOpen records the chosen open mode.
         */
        private const val REPORT_OTHER_APP = "Attachment"

        private const val REPORT_OPEN_MODE_KEY = "att_open_mode"

        /**
         * Document-viewer package that setWpsPackage falls back to when MOFFICE_ENG_PKG is not
         * installed.
         */
        private const val MOFFICE_LITE_PKG = "cn.norvavio.moffice.lite"

        /**
         * Preferred target of setWpsPackage. It is also one of the two defaults that
         * appendInfoToOpenDocument leaves untouched.
         */
        private const val MOFFICE_ENG_PKG = "cn.norvavio.moffice_eng"

        /**
         * Extra set to 1, added only when the intent targets MOFFICE_ENG_PKG.
         */
        private const val WPS_PREVIEW_KEY = "oplusPreview"

        /**
         * Value put under the "android.activity.windowingMode" option key when startIntent opens a
         * zoom window.
         */
        private const val MODE_ENTER_ZOOM_WINDOW = 100
    }

    private fun setAudioTypeIntent(intent: Intent, uri: Uri?) {
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "audio/*")
    }

    /**
     * Pins a document intent to the bundled viewer packages. With no default app it always calls
     * setWpsPackage. With a default app it does so only on SDK 35 or later, when that default is
     * neither viewer package and the file name is supported. For example, on SDK 35 with another
     * default app and a supported name the package is forced, but on SDK 34 the default is kept.
     */
    private fun appendInfoToOpenDocument(intent: Intent, fileName: String) {
        if (isOpenByOtherWay) {
            LogUtils.debug(TAG, "appendInfoToOpenDocument isOpenByOtherWay")
            return
        }
        val defaultPackageName = context.resolveDefaultPackageName(intent)
        if (TextUtils.isEmpty(defaultPackageName)) {
            setWpsPackage(intent)
        } else {
            // UPSIDE_DOWN_CAKE is API 34, and the strict comparison means only later releases
            // qualify.
            val overAndroid14 = Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            LogUtils.debug(TAG, "appendInfoToOpenDocument has set default app")
            if (overAndroid14
                && MOFFICE_LITE_PKG != defaultPackageName
                && MOFFICE_ENG_PKG != defaultPackageName
                && WpsManager.isSupportedDocument(fileName)
            ) {
                LogUtils.debug(TAG, "appendInfoToOpenDocument,need wps")
                setWpsPackage(intent)
            }
        }
    }

    private fun setVideoTypeIntent(intent: Intent, uri: Uri?) {
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "video/*")
    }

    /**
     * Checks MOFFICE_ENG_PKG first, then MOFFICE_LITE_PKG. If neither is installed the intent
     * keeps no package and resolves as usual.
     */
    private fun setWpsPackage(intent: Intent) {
        if (WpsManager.isWpsEngInstalled()) {
            intent.setPackage(MOFFICE_ENG_PKG)
            intent.putExtra(WPS_PREVIEW_KEY, 1)
        } else if (WpsManager.isWpsLiteInstalled()) {
            intent.setPackage(MOFFICE_LITE_PKG)
        } else {
            LogUtils.error(TAG, "appendInfoToOpenDocument open by other app")
        }
    }

    /**
     * explain: get the Downloaded File
     * @param attachment get the uri segments ,and dynamic splicing path to get the file
     * @return File
     */
    @VisibleForTesting
    fun getDownloadFile(attachment: Attachment?): File? {
        // The first two path segments are read as account id and attachment id; a segment that
        // isn't a number becomes -1. The result is null when storage isn't mounted, when there are
        // fewer than two segments, or when the name escapes the folder.
        var file: File? = null
        attachment ?: return null
        val uri = attachment.contentUri ?: return null
        val segments = uri.pathSegments ?: return null
        val uriLength = segments.size
        if (uriLength < 2) {
            return null
        }
        val accountId = Converter.toPrimitiveIntOrDefault(segments[0], -1)
        val id = Converter.toPrimitiveIntOrDefault(segments[1], -1)
        // Only mounted external storage is used; in any other state the method returns null.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalStorageDirectory =
                File(Environment.getExternalStorageDirectory().path + "/Download/email/")
            if (!externalStorageDirectory.exists()) {
                externalStorageDirectory.mkdirs()
            }
            // The elvis operator binds looser than the concatenation, so a null name gives the
            // whole id pair. For example, path /3/17 with no name becomes "3_17" under
            // Download/email.
            val fileName = attachment.name ?: accountId.toString() + "_" + id.toString()
            val candidate = File(externalStorageDirectory, fileName)
            // A name holding parent-directory steps can resolve outside the Download/email folder.
            // The canonical check drops such a candidate.
            file = if (isInsideDirectory(externalStorageDirectory, candidate)) {
                candidate
            } else {
                LogUtils.error(TAG, "getDownloadFile file is outside of download directory")
                null
            }
        }
        return file
    }

    /**
     * Compares canonical paths with a separator appended, so for base /x/email a file at
     * /x/email2/f is rejected, and so is the directory itself. An IOException counts as outside.
     */
    private fun isInsideDirectory(directory: File, file: File): Boolean {
        return try {
            val basePath = directory.canonicalPath
            val filePath = file.canonicalPath
            filePath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            LogUtils.error(TAG, "isInsideDirectory failed: ${e.message}")
            false
        }
    }

    /**
     * get the extern file
     * @param attachment
     * @return File?
     */
    @SuppressLint("getLastPathSegmentRisk")
    @VisibleForTesting
    fun getPrivateExternalFile(attachment: Attachment?): File? {
        // When both ids parse as positive, the file comes from
        // AttachmentUtilities.getAttachmentFile. Otherwise the last segment is the file name
        // inside the app's external files directory named by the segment before it. For example,
        // /docs/a.pdf gives directory "docs" and file "a.pdf".
        attachment ?: run {
            LogUtils.debug(TAG, "getPrivateExternalFile attachment is null")
            return null
        }
        val content = attachment.contentUri ?: run {
            LogUtils.debug(TAG, "getPrivateExternalFile content is null")
            return null
        }
        // At least two segments are needed, since both branches take two values from the path.
        val segments = content.pathSegments ?: return null
        val uriLength = segments.size

        if (uriLength < 2) {
            LogUtils.debug(TAG, "getPrivateExternalFile uriLength is too short")
            return null
        }
        val accountId = Converter.toPrimitiveLongOrDefault(segments[0], -1L)
        val id = Converter.toPrimitiveLongOrDefault(segments[1], -1L)
        // An id of zero or an unparsed -1 sends the lookup to the external-directory branch.
        val cachedFile = if (accountId > 0 && id > 0) {
            AttachmentUtilities.getAttachmentFile(context, accountId, id)
        } else {
            val fileName = content.lastPathSegment ?: run {
                LogUtils.debug(TAG, "getPrivateExternalFile fileName is null")
                return null
            }
            val directory = segments[uriLength - 2]
            File(context.getExternalFilesDir(directory), fileName)
        }

        return cachedFile
    }

    @VisibleForTesting
    fun getPrivateFile(attachment: Attachment?): File? {
        if (attachment == null) {
            LogUtils.debug(TAG, "getPrivateFile attachment is null")
            return null
        }
        val content = attachment.contentUri ?: run {
            LogUtils.debug(TAG, "getPrivateFile content is null")
            return null
        }
        val segments = content.pathSegments ?: run {
            LogUtils.debug(TAG, "getPrivateFile segments is null")
            return null
        }
        if (segments.size < 2) {
            LogUtils.debug(TAG, "getPrivateFile size is too small")
            return null
        }
        val accountId = Converter.toPrimitiveLongOrDefault(segments[0], -1L)
        val id = Converter.toPrimitiveLongOrDefault(segments[1], -1L)
        val cachedFile = if (accountId != -1L && id != -1L && !content.scheme!!.startsWith("file")) {
            // The attachment name is passed along so the file is found by ids and name together.
            AttachmentUtilities.getAttachmentFileByIds(accountId, id, attachment.name)
        } else {
            if (content.path == null) {
                LogUtils.debug(TAG, "getPrivateFile path is null")
                null
            } else {
                File(content.path!!)
            }
        }
        return cachedFile
    }

    /**
     * NEW_TASK lets it start from any context. Read and write grants cover the zip uri for the
     * receiving app.
     */
    @VisibleForTesting
    fun createZipIntent(uri: Uri?): Intent {
        val zipIntent = Intent(Intent.ACTION_VIEW)
        zipIntent.addCategory("android.intent.category.DEFAULT")
        zipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        zipIntent.setDataAndType(uri, "application/zip")
        zipIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return zipIntent
    }

    /**
     * Saved mode 1 opens normally, 2 opens in a zoom window, and 0 asks with a dialog. Any other
     * value starts nothing.
     */
    @VisibleForTesting
    fun openWithPreferredMode(intent: Intent) {
        when (MailPrefs.getInstance().getOpenMode()) {
            1 -> startIntent(intent, zoomWindow = false)
            2 -> startIntent(intent, zoomWindow = true)
            0 -> viewModeDialog = showOpenModeDialog(intent)
        }
    }

    @VisibleForTesting
    fun canHandleIntent(intent: Intent): Boolean {
        val packageManager = context.packageManager
        // Flag 0 means no match filter; an empty list makes callers show the no-app dialog.
        val resolveInfo = packageManager.queryIntentActivities(intent, 0)
        return resolveInfo.isNotEmpty()
    }

    /**
     * Without install permission, it stores the attachment and account and opens the
     * unknown-sources screen; the result comes back through onInstallPermissionResult, which calls
     * openApp. With permission it opens at once.
     */
    @VisibleForTesting
    fun checkInstallPermissionAndOpen(
        attachment: Attachment,
        account: Account?
    ) {
        if (!context.packageManager.canRequestPackageInstalls()) {
            this.attachment = attachment
            this.account = account
            openUnknownSourcesSettings()
        } else {
            openApp(attachment, account)
        }
    }

    /**
     * Needs a non-empty type that is not a photoshop type. Both the type resolved from name and
     * type, and the normalized declared type, must be image types. For example,
     * "image/vnd.adobe.photoshop" gives false before any resolving.
     */
    fun isImageType(attachment: Attachment): Boolean {
        val contentType = attachment.contentType
        if (TextUtils.isEmpty(contentType)) {
            LogUtils.debug(TAG, "isImageType contentType is null")
            return false
        }
        if (contentType.contains("photoshop")) {
            LogUtils.debug(TAG, "isImageType contentType is photoshop")
            return false
        }
        val formatType = MimeType.resolveMimeType(attachment.name, attachment.contentType)
        if (!MimeType.isImageMimeType(formatType)) {
            LogUtils.debug(TAG, "isImageType contentType is other")
            return false
        }
        return MimeType.isImageMimeType(Utils.normalizeMimeType(contentType))
    }

    /**
     * True only when zoom windows are enabled, the type or name is an archive, document, video or
     * one a document viewer supports, and a default app resolves for the intent and supports zoom
     * mode. With no default app, as when a chooser would appear, it is false.
     */
    @VisibleForTesting
    fun isSupportZoomWindow(intent: Intent, attachment: Attachment): Boolean {
        if (!UIConfigMonitor.isZoomWindowEnabled()) {
            return false
        }
        val contentType = attachment.contentType
        if (!(MimeType.isArchiveMimeType(contentType) ||
                    MimeType.isDocumentMimeType(contentType) ||
                    MimeType.isVideoMimeType(contentType)) &&
            !WpsManager.isSupportedDocument(attachment.name) &&
            !MimeType.isDocumentsReaderSupported(attachment.name)
        ) {
            LogUtils.debug(TAG, "isSupportZoomWindow type: $contentType")
            return false
        }
        if (!UIConfigMonitor.isZoomWindowEnabled()) {
            LogUtils.debug(TAG, "isSupportZoomWindow is not support ZoomWindowMode")
            return false
        }
        // Runs after any package steering, so a package set on the intent affects which default is
        // found.
        val defaultPackageName = context.resolveDefaultPackageName(intent)
        if (TextUtils.isEmpty(defaultPackageName)) {
            LogUtils.debug(TAG, "isSupportZoomWindow has not set default app")
            return false
        }
        val support = ScreenUtils.isSupportZoomModeByPackage(defaultPackageName)
        LogUtils.debug(TAG, "isSupportZoomWindow defaultPackageName: $defaultPackageName isSupportZoomMode: $support")
        return support
    }

    /**
     * Builds a VIEW intent on the FileProvider uri and adjusts it by type. Only the first matching
     * branch of the when applies, so document MIME types are checked before the name-based rules.
     * A missing content uri, a missing file, or no resolving activity each end in the no-app
     * dialog.
     */
    @VisibleForTesting
    fun openApp(
        attachment: Attachment,
        account: Account?
    ) {
        attachment.contentUri ?: run {
            LogUtils.error(TAG, "openApp, contentUri is null")
            showNoAppFoundDialog()
            return
        }
        val fileUri = getAttachmentUri(attachment) ?: run {
            LogUtils.error(TAG, "openApp, fileUri is null")
            showNoAppFoundDialog()
            return
        }
        val contentType = Utils.normalizeMimeType(attachment.contentType)
        val intent = Intent(Intent.ACTION_VIEW)
        // Assigning flags replaces any earlier flags, leaving only the two grants.
        intent.flags =
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        Utils.setIntentDataAndType(intent, fileUri, contentType)
        if (MimeType.isEmailMimeType(contentType)) {
            // Message attachments stay in this app, which receives the account and its uri as
            // extras even when the account is null.
            intent.setPackage(context.packageName)
            if (account == null) {
                LogUtils.info(TAG, "openApp, account is null")
            }
            intent.putExtra("account", account)
            intent.putExtra("extra-account-uri", account?.accountUri)
        }

        when {
            MimeType.isDocumentMimeType(contentType) -> appendInfoToOpenDocument(intent, attachment.name)
            MimeType.isVideoMimeType(contentType) -> setVideoTypeIntent(intent, fileUri)
            MimeType.isAudioMimeType(contentType) -> setAudioTypeIntent(intent, fileUri)
            MimeType.isDocumentsReaderSupported(attachment.name) ->
                OpenDocumentsReaderManager.openWithDocumentsReader(intent, attachment)
            WpsManager.isSupportedDocument(attachment.name) -> {
                appendInfoToOpenDocument(intent, attachment.name)
            }
        }

        // Checked after steering, so a viewer package set on the intent must itself be installed
        // for this to pass.
        if (!canHandleIntent(intent)) {
            LogUtils.error(TAG, "openApp, hasViewable is false")
            showNoAppFoundDialog()
            return
        }
        launchIntent(intent, attachment)
    }

    /**
     * Uses the given uri or resolves one; with none it returns silently. The preview path needs an
     * activity context, and when it can't be used a generic zip viewer is tried. Only when both
     * fail is the user offered to install a file manager.
     */
    @VisibleForTesting
    fun openArchiveFile(attachment: Attachment, fileUri: Uri? = null) {
        val fileUri = fileUri ?: getAttachmentUri(attachment) ?: run {
            LogUtils.info(TAG, "openArchiveFile isArchiveFile and uri is null")
            return
        }
        // Stored so onInstallResult can retry the preview for this attachment after the install.
        this.attachment = attachment
        if (isOpenByOtherWay) {
            val intent = createZipIntent(fileUri)
            if (canHandleIntent(intent)) {
                LogUtils.debug(TAG, "has another app to open archive file")
                launchIntent(intent, attachment)
            } else {
                showNoAppFoundDialog()
            }
        } else {
            var intent = createCompressPreviewIntent(attachment, fileUri)
            intent ?: run {
                showNoAppFoundDialog()
                return
            }
            // The preview intent is used only from an AppCompatActivity context, even when an app
            // resolves for it.
            if (canHandleIntent(intent) && context is AppCompatActivity) {
                LogUtils.debug(
                    TAG,
                    "openArchiveFile file manager is installed, and can open archive file"
                )
                launchIntent(intent, attachment)
            } else {
                intent = createZipIntent(fileUri)
                if (canHandleIntent(intent)) {
                    LogUtils.debug(TAG, "has another app to open archive file")
                    launchIntent(intent, attachment)
                } else {
                    LogUtils.debug(
                        TAG,
                        "no app to open archive file, must install file manager"
                    )
                    showInstallFileManagerDialog()
                }
            }
        }
    }

    @VisibleForTesting
    fun openOppoPreviewTheme(attachment: Attachment) {
        // Returns silently when there is no content uri or it has no path, because the file path
        // travels as an extra, not as data.
        attachment.contentUri ?: return
        attachment.contentUri.path ?: return
        val intent = Intent()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The action string depends on the API level: O_MR1 and later use one action, earlier
        // releases another.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O_MR1)) {
            if ((OplusBuild.getOplusOSVERSION() >= 23)) {
                intent.action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                intent.putExtra("oppo_preview_theme_path", attachment.contentUri.path)
            } else {
                intent.action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                intent.putExtra("oppo_preview_theme_path", attachment.contentUri.path)
            }
        } else {
            intent.action = "android.intent.action.OPPO_PREVIEW_THEME"
            intent.putExtra("oppo_preview_theme_path", attachment.contentUri.path)
        }
        launchIntent(intent, attachment)
    }

    /**
     * Uses attachment.uri rather than contentUri, and does nothing when the attachment isn't
     * viewable. NEW_DOCUMENT opens the viewer as its own document task.
     */
    @VisibleForTesting
    fun openByViewAction(attachment: Attachment) {
        if (attachment.isViewable) {
            val intent = Intent(Intent.ACTION_VIEW, attachment.uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            launchIntent(intent, attachment)
        }
    }

    /**
     * Collapses Office subtypes by prefix. For example, "application/vnd.ms-excel.sheet" becomes
     * "application/vnd.ms-excel", "application/vnd.ms-word.x" becomes "application/msword", and
     * "text/plain" is returned unchanged.
     */
    @VisibleForTesting
    fun normalizeContentType(attachment: Attachment): String {
        var contentType = "application/vnd.ms-excel"
        if (!attachment.contentType.startsWith(contentType)) {
            if (attachment.contentType.startsWith("application/vnd.ms-word")) {
                contentType = "application/msword"
            } else {
                contentType = "application/vnd.ms-powerpoint"
                if (!attachment.contentType.startsWith(contentType)) {
                    contentType = attachment.contentType
                }
            }
        }
        return contentType
    }

    @VisibleForTesting
    fun showInstallingDialog() {
        // Cleared first so a cancel from an earlier attempt doesn't stop this one.
        installCancelled = false
        loadingDialog = COUIAlertDialogBuilder(context, com.oplus.sauaar.R.style.COUIAlertDialog_Rotating_Cancelable)
            .setTitle(R.string.in_install)
            .setCancelable(false)
            .setPositiveButton(ResourcesUtils.getString(android.R.string.cancel)) { dialog, _ ->
                LogUtils.debug(TAG, "cancel install")
                // Only checked when the service connects; a restore already requested still
                // reports to onInstallResult.
                installCancelled = true
                dialog.dismiss()
            }
            .create()
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        // The bind comes after the dialog exists, because a failed bind dismisses loadingDialog.
        DialogHelper.bindProgressAnimation(loadingDialog)
        bindRemovableAppService()
    }

    @VisibleForTesting
    fun onRemovableAppConnected(iBinder: IBinder) {
        // The binder is read with the AIDL type of the service that bindRemovableAppService picked
        // for the same API level.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            removableAppForT =
                com.oplus.exsystemservice.removableapp.aidl.IRemovableApp.Stub.asInterface(iBinder)
            removableAppClientForT = RemovableAppClientImplT(this)
            val extras = Bundle()
            // The restore request names this app as the installer.
            extras.putString("installer", context.packageName)
            // A cancel that came before the connection unbinds here instead of starting the
            // restore.
            if (installCancelled) {
                unbindRemovableAppService()
            } else {
                removableAppForT.restoreRemovableApp(
                    "com.coloros.filemanager", removableAppClientForT, extras
                )
            }
        } else {
            removableApp = IRemovableApp.Stub.asInterface((iBinder))
            removableAppClient = RemovableAppClientImpl(this)
            val extras = Bundle()
            extras.putString("installer", context.packageName)
            if (installCancelled) {
                unbindRemovableAppService()
            } else {
                removableApp.restoreRemovableApp(
                    "com.coloros.filemanager", removableAppClient, extras
                )
            }
        }
    }

    /**
     * Called with the request code of the settings screen. The !! relies on
     * checkInstallPermissionAndOpen having stored the attachment.
     */
    @VisibleForTesting
    fun onInstallPermissionResult(requestCode: Int) {
        if (UNKNOWN_SOURCE_REQ_CODE == requestCode) {
            openApp(attachment!!, account)
        } else {
            showNoAppFoundDialog()
        }
    }

    /**
     * Resets the cancel flag, unbinds and closes the loading dialog. Result 1 leads to a retry of
     * the compress preview, or to the success dialog when it can't be launched; any other code
     * shows the failed dialog with a reinstall choice.
     */
    @VisibleForTesting
    fun onInstallResult(resultCode: Int) {
        installCancelled = false
        unbindRemovableAppService()
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        if (resultCode == 1) {
            // A null uri makes createCompressPreviewIntent return null, which falls through to the
            // success dialog.
            val uri = getAttachmentUri(attachment!!)
            val attachIntent = createCompressPreviewIntent(attachment!!, uri)
            if (attachIntent != null && canHandleIntent(attachIntent) && context is AppCompatActivity) {
                launchIntent(attachIntent, attachment!!)
            } else {
                showInstallSuccessDialog()
            }
        } else {
            showInstallFailedDialog()
        }
    }

    /**
     * Writes the normalized type back into the attachment, then takes the first match in order:
     * package install, archive, type viewer, viewable, document reader, helper-supported name, and
     * finally the no-app dialog.
     */
    fun openAttachment(attachment: Attachment, account: Account?) {
        attachment.contentType = normalizeContentType(attachment)
        LogUtils.debug(TAG, "analyticalIntent contentType: ${attachment.contentType}")
        when {
            MimeType.isApkMimeType(attachment.contentType) ->
                checkInstallPermissionAndOpen(attachment, account)
            MimeType.isArchiveMimeType(attachment.contentType) ->
                openArchiveFile(attachment)
            MimeType.hasViewerActivity(context, attachment.contentUri, attachment.contentType) ->
                openApp(attachment, account)
            attachment.isViewable -> openByViewAction(attachment)
            MimeType.isDocumentsReaderSupported(attachment.name) ->
                openApp(attachment, account)
            MimeType.isSupportedByHelper(attachment.name) ->
                openOppoPreviewTheme(attachment)
            else -> showNoAppFoundDialog()
        }
    }

    /**
     * Picks the service component by API level to match onRemovableAppConnected. If bindService
     * returns false, it marks the install cancelled so a late connection won't restore, closes the
     * loading dialog and offers a reinstall.
     */
    @VisibleForTesting
    fun bindRemovableAppService() {
        LogUtils.debug(TAG, "binderService")
        val intent = Intent()
        intent.component = if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            ComponentName(
                "com.oplus.exsystemservice",
                "com.oplus.exsystemservice.removableapp.service.RemovableAppService"
            )
        } else {
            ComponentName(
                "com.oplus.safecenter",
                "com.oplus.safecenter.removableapp.service.RemovableAppService"
            )
        }
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            LogUtils.debug(TAG, "binderService failed")
            installCancelled = true
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            showInstallFailedDialog()
        }
    }

    /**
     * Writes state 6 and a downloaded size of 0 for the attachment row.
     */
    fun updateDownloadState(attachment: Attachment) {
        val values = ContentValues(1)
        values.put("state", 6)
        values.put("downloadedSize", 0)
        commandHandler.updateAttachment(attachment.uri, values)
    }

    /**
     * The cast needs an AppCompatActivity, which callers check first. Failures are only logged,
     * with no dialog.
     */
    @VisibleForTesting
    fun startActivityForResultSafely(intent: Intent, requestCode: Int) {
        try {
            (context as AppCompatActivity).startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LogUtils.error(TAG, "startActivityForResult Couldn't find Activity for intent")
        } catch (e: SecurityException) {
            LogUtils.error(TAG, "startActivityForResult failed cause: ${e.message}")
        }
    }

    /**
     * Every open path ends here: zoom-capable targets follow the saved or asked mode; all others
     * start normally.
     */
    @VisibleForTesting
    fun launchIntent(intent: Intent, attachment: Attachment) {
        if (isSupportZoomWindow(intent, attachment)) {
            openWithPreferredMode(intent)
        } else {
            startIntent(intent, false)
        }
    }

    /**
     * Saves the held attachment to the device's shared storage by its download: one that is not on the device yet is
     * queued for download there (destination 1) and true is answered; false when it is on the device already (or no
     * attachment is held), for the caller to copy it itself.
     */
    fun loadAttachmentToExternal(): Boolean {
        val held = attachment ?: return false
        if (held.isPresentLocally) {
            return false
        }
        // Default rendition 1, no extra priority and no delay apply through queueDownload's
        // defaults.
        queueDownload(held, 1)
        return true
    }

    /**
     * Queues the attachment for download with the given destination, rendition and priority.
     */
    @JvmOverloads
    fun queueDownload(
        attachment: Attachment,
        destination: Int,
        rendition: Int = 1,
        additionalPriority: Int = 0,
        delayDownload: Boolean = false
    ) {
        // All five values go in one update, so state 2 and the destination are written together.
        // @JvmOverloads gives Java callers the default arguments.
        val values = ContentValues(5)
        values.put(
            "state",
            2
        )
        values.put("destination", destination)
        values.put("rendition", rendition)
        values.put("additionalPriority", additionalPriority)
        values.put("delayDownload", delayDownload)

        commandHandler.updateAttachment(attachment.uri, values)
    }

    @VisibleForTesting
    fun saveModeAndOpen(intent: Intent, mode: Int) {
        // Saving the mode makes openWithPreferredMode skip the dialog from then on.
        MailPrefs.getInstance().setOpenMode(mode)
        DcsUtils.trackIntEvent(REPORT_OTHER_APP, REPORT_OPEN_MODE_KEY, mode)
        operateListener?.onAttachmentOpened()
        startIntent(intent, mode == 2)
    }

    /**
     * List item 0 saves mode 1 and item 1 saves mode 2. Dismissing without a choice leaves the
     * mode at 0, so the dialog shows again next time.
     */
    @VisibleForTesting
    fun showOpenModeDialog(intent: Intent): AlertDialog? {
        val builder = DialogHelper.createAlertDialogBuilder(context, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.CENTER)
            .setWindowAnimStyle(com.oplus.sauaar.R.style.Animation_COUI_Dialog_Alpha)
            .setMessage(R.string.select_how_to_view_files)
            .setItems(R.array.attachment_view_mode) { _, which ->
                when (which) {
                    0 -> saveModeAndOpen(intent, 1)
                    1 -> saveModeAndOpen(intent, 2)
                }
            }
        return builder.show()
    }

    @VisibleForTesting
    fun startIntent(intent: Intent, zoomWindow: Boolean = false) {
        // Zoom mode adds NEW_TASK and a windowing-mode option; normal mode passes null options.
        val options = if (zoomWindow) {
            Bundle().also {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putInt(
                    "android.activity.windowingMode",
                    MODE_ENTER_ZOOM_WINDOW
                )
            }
        } else {
            null
        }
        try {
            context.startActivity(intent, options)
        } catch (e: Throwable) {
            if (e is ActivityNotFoundException) {
                LogUtils.error(TAG, "startIntent Couldn't find Activity and exception: ${e.message}")
                showNoAppFoundDialog()
            } else {
                LogUtils.error(TAG, "startIntent exception: ${e.message}")
            }
        }
    }

    @VisibleForTesting
    fun showInstallFileManagerDialog() {
        val dialog = DialogHelper.createAlertDialogBuilder(context,
            R.style.InstallApkDialogStyle)
            .setTitle(R.string.install_file_manager_title)
            .setMessage(R.string.install_file_manager_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.install) { _, _ ->
                showInstallingDialog()
            }.show()
        // The icon is set after show, once the dialog window and its views exist.
        val imageView = dialog.window?.decorView?.findViewById<ImageView>(R.id.apk_icon)
        imageView?.setImageResource(R.drawable.icon_filemanager)
    }

    @VisibleForTesting
    fun markDownloadDestination(attachment: Attachment) {
        // Writes state 4 along with the destination the attachment already holds.
        val values = ContentValues(2)
        values.put("state", 4)
        values.put("destination", attachment.destination)
        commandHandler.updateAttachment(attachment.uri, values)
    }

    /**
     * When a fragment reference is given, the fragment starts the settings screen and the method
     * returns, even if get() yields null and nothing starts. Without one, only an activity context
     * can start it, and anything else shows the no-app dialog.
     */
    @VisibleForTesting
    fun openUnknownSourcesSettings() {
        val packageURI = Uri.parse("package:" + context.packageName)
        val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        attachmentCompanion?.let { reference ->
            reference.get()?.startActivityForResult(intent, UNKNOWN_SOURCE_REQ_CODE)
            return
        }
        if (context is AppCompatActivity) {
            startActivityForResultSafely(intent, UNKNOWN_SOURCE_REQ_CODE)
        } else {
            showNoAppFoundDialog()
        }
    }

    @VisibleForTesting
    fun showInstallFailedDialog() {
        // Reinstall reruns showInstallingDialog, which resets the cancel flag and binds again.
        EmailAlertDialogBuilder(context).setTitle(R.string.install_failed)
            .setPositiveButton(R.string.re_install) { _, _ ->
                showInstallingDialog()
            }.setNegativeButton(R.string.cancel, null).show()
    }

    @VisibleForTesting
    fun unbindRemovableAppService() {
        // Unbinding an unbound connection throws IllegalArgumentException, hence the check.
        if (bound) {
            context.unbindService(serviceConnection)
        }
    }

    @VisibleForTesting
    fun resetAttachment(attachment: Attachment, forceDownload: Boolean) {
        // Reset the attachment download state.
        val values = ObjectConstructInjector.newContentValues()
        // Clears state and downloaded size to 0. With forceDownload it also writes an empty
        // contentUri in the same update.
        values.put("state", 0)
        values.put("downloadedSize", 0)

        if (forceDownload) {
            values.put("contentUri", "")
        }
        commandHandler.updateAttachment(attachment.uri, values)
    }

    @VisibleForTesting
    fun showInstallSuccessDialog() {
        DialogHelper.createEmailDialogBuilder(context)
            .setTitle(R.string.install_success)
            .setMessage(R.string.install_success_message)
            .setNegativeButton(R.string.install_success_action, null)
            .show()
    }

    @VisibleForTesting
    fun showNoAppFoundDialog() {
        EmailAlertDialogBuilder(context)
            .setTitle(R.string.no_application_found_title)
            .setMessage(R.string.no_application_found)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    fun dismissViewModeDialog() {
        // The reference is cleared only when the dialog was showing.
        viewModeDialog?.let {
            if (it.isShowing) {
                LogUtils.debug(TAG, "dismissViewModeDialog")
                it.dismiss()
                this.viewModeDialog = null
            }
        }
    }

    @VisibleForTesting
    fun getAttachmentUri(attachment: Attachment, isProvider: Boolean = true): Uri? {
        var fileUri: Uri? = null
        if (!isProvider) {
            val downloadFile =
                getDownloadFile(attachment)
            fileUri = if (downloadFile != null && downloadFile.exists()) {
                Uri.fromFile(downloadFile)
            } else {
                LogUtils.error(
                    TAG,
                    "getAttachmentFileProviderUri file is null or not exists"
                )
                return null
            }
        } else {
            // attachment.uri is preferred; an empty or null one falls back to contentUri, which
            // then also decides the scheme below.
            val sourceUri = if (!attachment.uri?.toString().isNullOrEmpty()) {
                Uri.parse(attachment.uri?.toString())
            } else {
                attachment.contentUri
            }
            val primaryFile = getPrivateFile(attachment)
            val cachedFile: File? = if (primaryFile?.exists() == true) {
                primaryFile
            } else {
                LogUtils.info(TAG, "getAttachmentFileProviderUri file is null: ${primaryFile == null}")
                if ("text/html" == attachment.contentType) {
                    AttachmentHelper.getAttachmentFile(attachment)
                } else {
                    AttachmentUtilities.getCachedFile(sourceUri, attachment.name)
                }
            }
            val finalFile = if (cachedFile?.exists() == true) {
                cachedFile
            } else {
                LogUtils.info(TAG, "getAttachmentFileProviderUri file is null: ${cachedFile == null} then check external dirs")
                val externalFile = getPrivateExternalFile(attachment)
                if (externalFile?.exists() == true) {
                    externalFile
                } else {
                    null
                }
            }

            // Even a found file yields null when there is no source uri to take the scheme from.
            if (finalFile != null && finalFile.exists() && sourceUri != null) {
                val scheme = sourceUri.scheme
                if (scheme != null && (scheme.startsWith(ContentResolver.SCHEME_CONTENT) || scheme.startsWith(ContentResolver.SCHEME_FILE))) {
                    try {
                        // The authority must match the FileProvider declared for this app. A file
                        // outside its paths throws, leaving the result null.
                        fileUri = FileProvider.getUriForFile(
                            context, "com.android.email.fileprovider", finalFile
                        )
                    } catch (e: IllegalArgumentException) {
                        val errorMessage = e.message
                        LogUtils.debug(TAG, "getAttachmentFileProviderUri getUriForFile(file: $sourceUri) failed and exception: $errorMessage")
                    }
                } else {
                    fileUri = Uri.fromFile(finalFile)
                }
            } else {
                LogUtils.error(TAG, "can't found file $sourceUri when getAttachmentFileProviderUri")
            }
        }
        return fileUri
    }

    @VisibleForTesting
    fun createCompressPreviewIntent(attachment: Attachment, uri: Uri?): Intent? {
        val contentType = attachment.contentType
        val realContentType = if (contentType == "application/rar") {
            "application/x-rar-compressed"
        } else {
            contentType
        }
        val normalizeType = Utils.normalizeMimeType(realContentType)
        val unzipDictUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().path + "/Download/email/"))
        if (uri == null || unzipDictUri == null) {
            LogUtils.debug(TAG, "getCompressIntent --> uri: $uri, unzipDirectoryUri: $unzipDictUri")
            return null
        } else {
            val intent = Intent("oppo.intent.action.ACTION_COMPRESS_PREVIEW")
            Utils.setIntentDataAndType(intent, uri, normalizeType)
            intent.clipData = ClipData.newUri(context.contentResolver, "dest_directory_uri", unzipDictUri)
            // Assigning flags replaces any set earlier, leaving the read and write grants.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            return intent
        }
    }

}
