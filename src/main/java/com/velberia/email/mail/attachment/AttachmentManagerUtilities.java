/*
 * Static helpers behind the attachment screens: they build share and send intents, pick the app
 * that opens an attachment, list and extract zip and RAR archives, and link an attachment back to
 * its mail. Opening a document goes through openWithWpsIfCallback, which uses the context as a
 * PushWpsOfficeCallback, then tryOpenWithWps. That method checks canOpenWithWps and looks up an
 * installed office package with findWpsPackage, then either pins the caller's intent to that
 * package or shows showWpsConfirmDialog. The dialog starts that package itself, sends the user to
 * its download page, or hands the attachment back to the callback. Archive listing and extraction
 * share zipCharset and extractTarget, and every extracted file lands in one cache folder.
 */
package com.velberia.email.mail.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.utility.AttachmentUtilities;
import com.email.sdk.utils.ContactChoiceBinding;
import com.android.email.EmailApplication;
import com.velberia.email.mail.attachment.utils.AttachmentMimeTypes;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.serialize.SerializeHelperKt;

import logging.Logger2;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import miuix.appcompat.app.WpsAlertDialog;

import com.velberia.log.utils.LogTag;

import prefs.AccountPrefs;

import domainsync.DomainSyncSettings;

import statistics.StatisticsTracker;

import util.ToastUtils;

public abstract class AttachmentManagerUtilities {

    /** The storage the app saves attachments to: its external files folder, else its own files folder. */
    public static java.io.File getMappedAppStorageDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is not available; the internal
        // files folder covers that case.
        java.io.File directory = context.getExternalFilesDir(null);
        return directory != null ? directory : context.getFilesDir();
    }

    /**
     * Builds the arguments for a conversation screen from a folder and an account loaded by id,
     * both wrapped so they can be put in the bundle. It returns null, after logging, when either
     * cannot be loaded, so callers must check before using it. The position is fixed at 0 and the
     * source type is passed through unchanged.
     */
    public static Bundle createArgumentsBundle(int folderId, long accountId, int sourceType) {
        Folder2 folder = AttachmentUtils.INSTANCE.loadFolder(folderId);
        if (folder == null) {
            Logger2.logMessage(LogTag.getTag(), "Invalid folder!");
            return null;
        }
        Account2 account = AttachmentUtils.INSTANCE.loadAccount(accountId);
        if (account == null) {
            Logger2.logMessage(LogTag.getTag(), "Invalid account!");
            return null;
        }
        final Bundle args = new Bundle();
        args.putParcelable("account", SerializeHelperKt.wrapAccount(account));
        args.putParcelable("folder", SerializeHelperKt.wrapFolder(folder));
        args.putInt("conversationPosition", 0);
        args.putInt("conversationsourceType", sourceType);

        return args;
    }

    /**
     * 根据已下载的附件列表创建Intent，附件可能为多个或单一
     * @return
     *          Intent：可用于发起分享查看流程
     *          null：列表为空的时候
     */
    public static Intent createShareIntent(ArrayList<Uri> uris) {
        Intent intent = null;
        if (uris == null || uris.size() == 0) return null;

        // Several files keep the wildcard type; only a single file gets a concrete type, resolved
        // from its URI string with no fallback type given.
        String type = "*/*";
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            Uri uri = uris.get(0);
            type = AttachmentUtilities.INSTANCE.resolveMimeType(uri.toString(), null);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(type);
        // Marks the intent as opened from email.
        intent.putExtra("fromEmail",true);
        return intent;
    }

    /**
     * 配置intent，使用MIUI媒体查看器打开视频
     */
    public static boolean tryOpenWithMiuiVideoViewer(Context context, Intent intent, String contentType, Uri src) {
        // All four conditions must hold: a non-null intent and source, a content type starting
        // with video, and the viewer package installed. Otherwise the intent is left untouched,
        // and false tells the caller to open it some other way.
        if (intent!=null && src!=null &&
                isVideoType(contentType) && isMiuiMediaViewerInstalled(context)) {
            // setFlags replaces any flags already on the intent, leaving only the read grant the
            // viewer needs for the source URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.miui.mediaviewer");
            intent.setDataAndType(src, "video/*");
            // True only means the intent is configured; starting it is left to the caller.
            return true;
        }
        return false;
    }


    /**
     * 得到文件路径，以file://开头时进行URL解码
     */
    public static String resolveFilePath(Context context,String urlString) {
        String filePath = AttachmentUtils.INSTANCE.resolveInternalFilePath(Uri2.Companion.parse(urlString));
        if (filePath != null && filePath.startsWith("file://")) {
            try {
                filePath = URLDecoder.decode(filePath, "UTF-8");
            } catch (Exception e) {
                // ignore error here
            }
        }
        return filePath;
    }

    /**
     * 返回已安装的WPS包名，未安装时返回空串
     */
    public static String findWpsPackage(Context context, boolean isArchiveAttachment) {
        // The full package wins when it is installed. Archive attachments never fall back to the
        // lite package, so for them a missing full package gives the empty string that callers
        // test with TextUtils.isEmpty.
        if (ActionBarUtils.isPackageInstalled(context, "cn.norvavio.moffice_eng")) {
            return "cn.norvavio.moffice_eng";
        } else if (isArchiveAttachment) {
            return "";
        } else if (ActionBarUtils.isPackageInstalled(context, "cn.norvavio.moffice_eng.xiaomi.lite")) {
            return "cn.norvavio.moffice_eng.xiaomi.lite";
        } else {
            return "";
        }
    }

    /**
     * @return Miui Gallery is installed on system
     */
    public static boolean isMiuiGalleryInstalled() {
        // Uses the application's base context, so callers need not supply one.
        Context context = EmailApplication.getInstance().getBaseContext();
        return ActionBarUtils.isPackageInstalled(context, "com.miui.gallery");
    }
    /**
     * @param contentType
     * @return Whether the specified MIME type indicates a supported file type.
     */
    public static boolean isSupportedAttachmentType(String contentType) {
        return AttachmentMimeTypes.INSTANCE.getSupportedTypes().contains(contentType);
    }
    /**
     * @param contentType
     * @return Determines if the specified content type is a video type or not.
     */
    public static boolean isVideoType(String contentType) {
        return contentType != null && contentType.startsWith("video");
    }

    /**
     * @param context
     * @return Determine whether the MiuiMediaViewer is installed.
     */
    public static boolean isMiuiMediaViewerInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            return pm.getPackageInfo("com.miui.mediaviewer", 0) != null;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static void trackWpsOpenAttachment(String packageName){
        // Only the two known office packages produce an event; null and any other name are
        // ignored, so the empty result of findWpsPackage is also safe to pass.
        if(packageName == null){
            return;
        } else if(packageName.equals("cn.norvavio.moffice_eng")){
            StatisticsTracker.getInstance().track(new PageClickEvent("write", "wpsOpenAttachment"));
        } else if(packageName.equals("cn.norvavio.moffice_eng.xiaomi.lite")){
            StatisticsTracker.getInstance().track(new PageClickEvent("write", "liteOpenAttachment"));
        }
    }

    public static void trackOtherOpenAttachment(String contentType){
        // The content type goes into the event as its third argument, passed on as it is, even
        // when null.
        StatisticsTracker.getInstance().track(new PageClickEvent("write", "OtherOpenAttachment", contentType));
    }

    /**
     * Decides how an attachment is opened. It returns true only when it has shown the confirm
     * dialog, and then the caller must not start its own intent. False means the caller goes on
     * with intent, which may now be pinned to the office package. Type and source come from the
     * attachment when one is given, otherwise from contentUri and contentType.
     */
    public static boolean tryOpenWithWps(Context context, Intent intent,
                                  Attachment attachment, PushWpsOfficeCallback wpsCallback,
                                  String contentUri, String contentType) {
        // showWpsConfirmDialog needs the callback, so without one the caller opens the attachment
        // itself.
        if (wpsCallback==null) {
            return false;
        }
        String type;
        Uri src;
        if(attachment != null){
            type = attachment.getContentType();
            src = ToastUtils.toUri(attachment.getContentUri());
        }
        else {
            src = Uri.parse(contentUri);
            type = contentType;
        }
        // Passing false means archive types are not accepted by their own rule here; they pass
        // only if the general support check in canOpenWithWps allows them.
        if (canOpenWithWps(type, src.toString(), false)) {
            String wpsPack = findWpsPackage(context, false);
            // The intent is pinned only when an office package is installed and DomainSyncSettings
            // is enabled. In every other case the open is tracked as another app, and the dialog
            // may be offered.
            if (!TextUtils.isEmpty(wpsPack) && DomainSyncSettings.getInstance(context).isEnabled()) {
                trackWpsOpenAttachment(wpsPack);
                intent.setPackage(wpsPack);
            }else{
                trackOtherOpenAttachment(type);
                final AccountPrefs prefs = AccountPrefs.getInstance(context);
                // With no prefs, or with shouldSkipPrompt true, no dialog is shown; the code falls
                // through to false and the caller opens normally.
                if(prefs !=null && !prefs.shouldSkipPrompt()) {
                    // attachment == null is passed as supportDummyMessageList, so only calls made
                    // from strings, without an Attachment, may run the dialog on a looper of its
                    // own.
                    showWpsConfirmDialog(context, attachment, wpsCallback, contentUri,
                            contentType, attachment == null, false);
                    return true;
                }
            }
        }else{
            trackOtherOpenAttachment(type);
        }
        return false;
    }

    public static boolean openWithWpsIfCallback(Context context, Intent intent,
                                                Attachment attachment, String uri,
                                                String type) {
        // Only a context that implements PushWpsOfficeCallback gets the office flow; any other
        // context returns false at once.
        final PushWpsOfficeCallback wpsCallback = context instanceof PushWpsOfficeCallback
                ? (PushWpsOfficeCallback) context : null;
        if (wpsCallback != null) {
            return AttachmentManagerUtilities.tryOpenWithWps(context, intent, attachment,
                    wpsCallback, uri, type);
        }
        return false;
    }
    /**
     * Whether the attachment can be opened with WPS.
     *
     * @param contentType the MIME type for the Attachment to be viewed
     * @param contentUri the Uri for the attachment to be viewed
     * @param contentLoadedOrLoading whether archive types are also accepted
     * @return Whether WPS can open this attachment
     */
    public static boolean canOpenWithWps(String contentType, String contentUri, boolean contentLoadedOrLoading) {
        // An empty or null URI is never opened, whatever its type.
        if (TextUtils.isEmpty(contentUri)) {
            return false;
        }
        // Archive types pass here only when the caller accepts them and the archive-open
        // preference is on. The test searches for the type as a substring of the comma-joined
        // list, so application/x-7z-compressed and application/7z both match.
        if (contentLoadedOrLoading
                && AccountPrefs.getInstance(EmailApplication.getInstance()).isArchiveOpenEnabled()
                && "application/zip,application/zipx,application/x-zip,application/x-rar,application/vnd.rar,application/rar,application/x-rar-compressed,application/x-7z-compressed,application/7z"
                .contains(contentType)) {
            return true;
        }

        // Every other type, and archives when the check above fails, is decided by the isSupported
        // check of ContactChoiceBinding.
        return ContactChoiceBinding.INSTANCE.isSupported(contentType);
    }

    /**
     * 判断附件是否为压缩包类型.
     */
    public static boolean isArchiveAttachment(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        String attachmentContentType = attachment.getContentType();
        if (TextUtils.isEmpty(attachmentContentType)) {
            return false;
        }
        // Uses the same comma-joined list and substring test as canOpenWithWps but checks no
        // preference, so an archive type is reported whether or not archive opening is enabled.
        return "application/zip,application/zipx,application/x-zip,application/x-rar,application/vnd.rar,application/rar,application/x-rar-compressed,application/x-7z-compressed,application/7z"
                .contains(attachmentContentType);
    }

    /**
     * 打开WPS下载页面的实现函数，先尝试通过市场url地址打开该页面,如果没有市场则使用http网页形式打开,
     * 如果都失败，就打印出一个no app to handle的提示信息.
     */
    public static void openWpsDownloadPage(Context context) {
        Uri marketUrl = Uri.parse("market://details?id=cn.norvavio.moffice_eng");
        Intent intent = new Intent(Intent.ACTION_VIEW,marketUrl);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException phase1) {
            // Try goto http.
            Uri webPage = Uri.parse("http://office.example/office-for-android/");
            intent = new Intent(Intent.ACTION_VIEW,webPage);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException phase2) {
                ToastUtils.showToast(context.getString(R.string.push_wps_no_response_app),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows the confirm dialog that offers the office app or another app for one attachment. The
     * attachment is identified by the Attachment, or by contentUri and contentType when the
     * Attachment is null. Both buttons save the checkbox state; closing with back saves nothing
     * and never calls the callback.
     */
    public static void showWpsConfirmDialog(Context context,
                                             Attachment attachment, PushWpsOfficeCallback wpsCallback,
                                             String contentUri, String contentType, boolean supportDummyMessageList, boolean showViewInAppButton) {
        if (wpsCallback == null) {
            // If not listener associated, just ignore
            return;
        }
        // A dialog cannot be built on a thread without a Looper. So when supportDummyMessageList
        // is set on such a thread, a Looper is prepared here and run later by Looper.loop(). On a
        // thread that already has a Looper, nothing is prepared and nothing blocks.
        final boolean ownLooper = supportDummyMessageList && Looper.myLooper() == null;
        if(ownLooper) {
            Looper.prepare();
        }
        // Computed once to choose the positive button's label; an empty result means no suitable
        // package, so that button offers the download instead.
        String wpsPackage = findWpsPackage(context, isArchiveAttachment(attachment));

        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
        String checkBox = context.getResources().getString(
                R.string.push_wps_better_confirm_noshow_hint);

        String message = String.format(context
                .getResources().getString(R.string.push_wps_better_confirm_message));
        builder.setMessage(message).
                setTitle(R.string.push_wps_better_confirm_title).
                setCheckBox(false, checkBox).
                setPositiveButton(
                        TextUtils.isEmpty(wpsPackage)
                                ? R.string.push_wps_better_confirm_download
                                : R.string.contextmenu_open,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(wpsPackage)) {
                                    // WPS is not installed, go to download
                                    openWpsDownloadPage(context);
                                    StatisticsTracker.getInstance().
                                            track(new PageClickEvent("body", "dwps"));
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The view intent grants read access to the URI, opens as a
                                    // new document and clears any activity above it on the stack.
                                    intent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    StatisticsTracker.getInstance().
                                            track(new PageClickEvent("body", "wps"));

                                    // The package is looked up again at click time instead of
                                    // reusing wpsPackage.
                                    String packageName = findWpsPackage(context,
                                            isArchiveAttachment(attachment));
                                    intent.setPackage(packageName);
                                    // Data and type come from the Attachment when there is one,
                                    // else from the strings passed in, the same way tryOpenWithWps
                                    // chose them.
                                    Uri uri = attachment != null
                                            ? ToastUtils.toUri(attachment.getContentUri())
                                            : Uri.parse(contentUri);
                                    String type = attachment != null
                                            ? attachment.getContentType() : contentType;
                                    ActionBarUtils.applyDataAndType(intent, uri, type);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ToastUtils.showToastRes(R.string.no_application_found);
                                    }
                                }
                                // Stored after either branch, so the checkbox takes effect whether
                                // the user opened the file or went to the download.
                                AccountPrefs.getInstance(context).setPromptSuppressed(
                                        ((WpsAlertDialog) dialog).isChecked());
                            }
                        }).
                setNegativeButton(R.string.push_wps_better_confirm_exit,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Jump to Other App.
                                StatisticsTracker.getInstance().
                                        track(new PageClickEvent("body", "other"));
                                AccountPrefs.getInstance(context).setPromptSuppressed(
                                        ((WpsAlertDialog) dialog).isChecked());
                                // Hands the attachment back to the callback, with popupShown
                                // false, so it is opened without the office app.
                                wpsCallback.openAttachmentAfterPushWPS(context,
                                        attachment, contentUri, contentType,
                                        false);
                            }
                        });
        if (ownLooper) {
            // Any way the dialog closes, a button or back, ends the loop below.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // quitSafely lets messages already due finish before the loop ends, so
                    // Looper.loop() below returns once the dialog is gone.
                    Looper.myLooper().quitSafely();
                }
            });
        }
        // The dismiss listener must be set before show, and loop must come after it. loop blocks
        // this thread until that listener quits it, so without the listener the call would never
        // return.
        builder.show();
        if(ownLooper){
            Looper.loop();
        }
    }

    /**
     * Implemented by the context that opens attachments. The dialog's other-app button calls it to
     * open the attachment without the office app.
     */
    public interface PushWpsOfficeCallback {
        void openAttachmentAfterPushWPS(Context context, Attachment attachment,
                                        String contentUri, String contentType, boolean popupShown);
    }

    /**
     * The program's mail screen opened on a message (the bank bills' detail opens a bill's mail):
     * its account, and the message's row among its mailbox's conversations; null without the account.
     */
    public static Intent buildConversationIntent(Context context, int mailboxId, int accountId, int messageId) {
        com.android.email.providers.Account account = null;
        // The account is read from the first row of its UI URI. No row, or a null cursor, leaves
        // account null, and the method returns null.
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.email.provider.EmailProvider.uiUri("uiaccount", accountId),
                com.android.email.providers.UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                account = new com.android.email.providers.Account(c);
            }
        }
        if (account == null) {
            return null;
        }
        // NEW_TASK lets a context that is not an activity start the screen, and CLEAR_TOP brings
        // an existing instance forward instead of stacking another.
        Intent intent = new Intent(context, com.android.email.ui.MailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("account", account);
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.email.provider.EmailProvider.uiUri("uimessages", mailboxId),
                com.android.email.providers.UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
            // Conversation rows of the mailbox are read in turn until one's id equals messageId.
            // With no match the intent carries only the account. Both cursors are closed by
            // try-with-resources.
            while (c != null && c.moveToNext()) {
                com.android.email.providers.Conversation conversation =
                        new com.android.email.providers.Conversation(c);
                if (conversation.id == messageId) {
                    intent.putExtra("conversation", conversation);
                    break;
                }
            }
        }
        return intent;
    }

    /**
     * The entries of a zip archive (files only): name, type from the name, time and size; {@code charsetName} is
     * the encoding of the entry names (null: UTF-8).
     */
    public static ArrayList<FileInfo> getZipFileInfo(String charsetName, String zipFile) throws IOException {
        ArrayList<FileInfo> infos = new ArrayList<>();
        // zipCharset maps null to UTF-8; an unknown charset name makes Charset.forName throw
        // before the archive is opened.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new java.io.File(zipFile), zipCharset(charsetName))) {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                java.util.zip.ZipEntry entry = entries.nextElement();
                // Directories are skipped, so an archive holding only folders gives an empty list.
                if (!entry.isDirectory()) {
                    infos.add(new FileInfo(com.android.email.utils.MimeType.resolveMimeType(entry.getName(), null),
                            entry.getName(), new java.util.Date(entry.getTime()), entry.getSize()));
                }
            }
        }
        return infos;
    }

    /** The entries of a RAR archive (files only), as {@link #getZipFileInfo}; {@code password} null for none. */
    public static ArrayList<FileInfo> getRarFileInfo(String password, String rarFile) throws IOException {
        ArrayList<FileInfo> infos = new ArrayList<>();
        // The junrar Archive takes the password directly. Its RarException is rethrown as
        // IOException, so callers handle one exception type for both kinds of archive.
        try (com.github.junrar.Archive archive = new com.github.junrar.Archive(new java.io.File(rarFile), password)) {
            for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
                if (!header.isDirectory()) {
                    infos.add(new FileInfo(com.android.email.utils.MimeType.resolveMimeType(header.getFileName(), null),
                            header.getFileName(), header.getMTime(), header.getFullUnpackSize()));
                }
            }
        } catch (com.github.junrar.exception.RarException e) {
            throw new IOException(e);
        }
        return infos;
    }

    /** Extracts the entry of the zip archive into the app's cache and opens it with the app the user has for its type. */
    public static void unzipAndOpen(Context context, String zipFile, String charsetName, FileInfo entry) throws IOException {
        // The target is computed first, so the cache folder exists before any copy starts.
        java.io.File target = extractTarget(context, entry);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new java.io.File(zipFile), zipCharset(charsetName))) {
            // The entry is looked up by the exact name getZipFileInfo listed, so the same
            // charsetName must be passed as when listing. A name that is not found ends in
            // FileNotFoundException.
            java.util.zip.ZipEntry zipEntry = zip.getEntry(entry.getName());
            if (zipEntry == null) {
                throw new java.io.FileNotFoundException(entry.getName());
            }
            try (java.io.InputStream in = zip.getInputStream(zipEntry)) {
                // REPLACE_EXISTING overwrites an earlier extraction with the same base name. The
                // viewer is started only after both streams close, so it reads the complete file.
                java.nio.file.Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ZipViewerActivity.showUnzippedAttachment(context, target.getAbsolutePath(), entry.getMime());
    }

    /** Extracts the entry of the RAR archive as {@link #unzipAndOpen} does; {@code password} null for none. */
    public static void unRarAndOpen(Context context, String rarFile, String password, FileInfo entry) throws IOException {
        java.io.File target = extractTarget(context, entry);
        try (com.github.junrar.Archive archive = new com.github.junrar.Archive(new java.io.File(rarFile), password)) {
            for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
                // The first header whose name equals the entry's is extracted; FileOutputStream
                // truncates any earlier file at the target.
                if (entry.getName().equals(header.getFileName())) {
                    try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                        archive.extractFile(header, out);
                    }
                    // Started after the output stream closes, so the viewer reads a complete file;
                    // returning here skips the not-found throw below.
                    ZipViewerActivity.showUnzippedAttachment(context, target.getAbsolutePath(), entry.getMime());
                    return;
                }
            }
        } catch (com.github.junrar.exception.RarException e) {
            throw new IOException(e);
        }
        // Reached only when no header matched the entry's name.
        throw new java.io.FileNotFoundException(entry.getName());
    }

    private static java.nio.charset.Charset zipCharset(String charsetName) {
        // Null means UTF-8; any other name goes to Charset.forName, which throws for names it
        // cannot resolve.
        return charsetName == null ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(charsetName);
    }

    /** The file an archive entry is extracted to: its own name in the app's cache folder of extracted entries. */
    private static java.io.File extractTarget(Context context, FileInfo entry) throws IOException {
        java.io.File dir = new java.io.File(context.getCacheDir(), "unzipped");
        // Only the last path part of the entry name is kept, so docs/a.pdf becomes unzipped/a.pdf,
        // and two entries with the same base name share one file.
        java.io.File target = new java.io.File(dir, new java.io.File(entry.getName()).getName());
        // The folder is created on demand. If mkdirs fails and no folder exists, an IOException is
        // thrown here instead of a write failing later.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        return target;
    }

    /**
     * The send of attachment files to another app: one file as ACTION_SEND, several as
     * ACTION_SEND_MULTIPLE, readable by the app chosen; null with no file.
     */
    public static Intent buildSendFile(Context context, ArrayList<Uri> streams) {
        if (streams == null || streams.isEmpty()) {
            return null;
        }
        Intent send;
        if (streams.size() == 1) {
            send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else {
            send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        send.setType("*/*");
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send;
    }

    /**
     * The mail an attachment came with, drawn into the row's mail part as the list slides the
     * attachment away: its sender and subject; the part's tag is the intent that opens the mail.
     */
    public static void drawMail(Context context, android.view.ViewGroup mailContent, int mailboxKey,
            long accountKey, int messageKey) {
        // Looks the message up by id; a missing message leaves mailContent untouched.
        com.android.emailcommon.provider.EmailContent.Message message =
                com.android.emailcommon.provider.EmailContent.Message.restoreMessageWithId(context, messageKey);
        if (message == null) {
            return;
        }
        android.widget.TextView mailView = new android.widget.TextView(context);
        // A null sender name or subject is shown as an empty string.
        mailView.setText(context.getString(R.string.attachment_mail_summary,
                message.mDisplayName == null ? "" : message.mDisplayName,
                message.mSubject == null ? "" : message.mSubject));
        // Each call appends a new TextView, so drawing the same row again adds another line.
        mailContent.addView(mailView);
        // The tag is null when buildConversationIntent finds no account, so whoever reads it must
        // check before starting it.
        mailContent.setTag(buildConversationIntent(context, mailboxKey, (int) accountKey, messageKey));
    }
}
