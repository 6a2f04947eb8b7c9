package com.android.email;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.util.Locale;

/**
 * What the Samsung and Amazon builds' attachment views and controllers know of one attachment:
 * its row (id, name, type, size, content, account), whether it is loaded, saved, inline or its
 * download cancelled, and what the device lets the user do with it (view, save, install), with
 * the reasons it is denied as flags.
 */
public class AttachmentInfo {

    /** The attachment columns that the attachment lists read (as EmailContent.Attachment). */
    public static final String[] MESSAGE_JOIN_PROJECTION =
            EmailContent.Attachment.CONTENT_PROJECTION;

    /** No app on the device views this type. */
    public static final int DENY_NO_INTENT = 1;
    /** An app package, while the device installs none from outside its store. */
    public static final int DENY_NO_SIDELOAD = 2;
    /** The attachment was not downloaded and can't be (no content, no location on the server). */
    public static final int DENY_NOT_DOWNLOADABLE = 4;

    /** Downloads bigger than this are worth a warning on a paid (WAN) connection. */
    private static final long WAN_WARNING_SIZE = 5L * 1024 * 1024;

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public final long mId;
    public final String mName;
    public final String mContentType;
    public final long mSize;
    public final long mAccountKey;
    public final String mExtension;
    public String mContentUri;
    private final String mLocation;
    private final boolean mHasContentId;

    public int mDenyFlags;
    public boolean mAllowView;
    public boolean mAllowSave;
    public boolean mAllowInstall;
    /** Saving needs the external storage (the attachment goes there to be opened or installed). */
    public boolean mSupportsSdCardOnly;

    private boolean mLoaded;
    private boolean mInlineImage;
    private String mSavedPath;
    protected boolean mCancelled;

    public AttachmentInfo(Context context, EmailContent.Attachment attachment) {
        mId = attachment.mId;
        mName = attachment.mFileName;
        mContentType = attachment.mMimeType;
        mSize = attachment.mSize;
        mAccountKey = attachment.mAccountKey;
        mContentUri = attachment.mContentUri;
        mLocation = attachment.mLocation;
        mHasContentId = !TextUtils.isEmpty(attachment.mContentId);
        mExtension = extensionOf(mName);
        mLoaded = !TextUtils.isEmpty(mContentUri);
        mInlineImage = mHasContentId && mContentType != null && mContentType.startsWith("image/");
        checkDenyFlags(context);
    }

    /** A row of MESSAGE_JOIN_PROJECTION. */
    public AttachmentInfo(Context context, Cursor cursor) {
        this(context, restore(cursor));
    }

    /** A copy of another info, with its states. */
    protected AttachmentInfo(Context context, AttachmentInfo info) {
        mId = info.mId;
        mName = info.mName;
        mContentType = info.mContentType;
        mSize = info.mSize;
        mAccountKey = info.mAccountKey;
        mContentUri = info.mContentUri;
        mLocation = info.mLocation;
        mHasContentId = info.mHasContentId;
        mExtension = info.mExtension;
        mLoaded = info.mLoaded;
        mInlineImage = info.mInlineImage;
        mSavedPath = info.mSavedPath;
        mCancelled = info.mCancelled;
        checkDenyFlags(context);
    }

    private static EmailContent.Attachment restore(Cursor cursor) {
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.restore(cursor);
        return attachment;
    }

    private static String extensionOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? ""
                : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private boolean isPackage() {
        return APK_MIME_TYPE.equals(mContentType) || "apk".equals(mExtension);
    }

    /** Works out what the device lets the user do with the attachment. */
    private void checkDenyFlags(Context context) {
        mDenyFlags = 0;
        if (!mLoaded && TextUtils.isEmpty(mLocation)) {
            mDenyFlags |= DENY_NOT_DOWNLOADABLE;
        }
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setType(mContentType == null ? "application/octet-stream" : mContentType);
        if (context.getPackageManager().queryIntentActivities(view,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            mDenyFlags |= DENY_NO_INTENT;
        }
        checkDenySideLoadFlag(context);
    }

    /** Reads again whether the device installs packages from outside its store. */
    public void checkDenySideLoadFlag(Context context) {
        mDenyFlags &= ~DENY_NO_SIDELOAD;
        if (isPackage() && !context.getPackageManager().canRequestPackageInstalls()) {
            mDenyFlags |= DENY_NO_SIDELOAD;
        }
        mAllowInstall = isPackage() && (mDenyFlags & DENY_NO_SIDELOAD) == 0;
        mAllowView = !isPackage() && (mDenyFlags & DENY_NO_INTENT) == 0;
        mAllowSave = (mDenyFlags & DENY_NOT_DOWNLOADABLE) == 0;
        mSupportsSdCardOnly = mAllowInstall;
    }

    /** Whether the attachment can be fetched: it is on the device, or the server has it. */
    public boolean canDownload() {
        return (mDenyFlags & DENY_NOT_DOWNLOADABLE) == 0;
    }

    /** Whether a download of it is worth offering: it can be fetched and used once here. */
    public boolean isEligibleForDownload() {
        return canDownload() && (mAllowView || mAllowSave || mAllowInstall);
    }

    public boolean shouldWarnOverWAN() {
        return mSize > WAN_WARNING_SIZE;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public boolean isInlineImage() {
        return mInlineImage;
    }

    public void setInlineImage(boolean inline) {
        mInlineImage = inline;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCanceled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /** Where the attachment was saved on the device. */
    public void setSavedPath(String path) {
        mSavedPath = path;
    }

    public boolean isFileSaved() {
        return mSavedPath != null && new File(mSavedPath).exists();
    }

    /**
     * The intent that opens the attachment in the app that views its type (its saved file, else
     * its content), with leave to read it.
     */
    public Intent getAttachmentIntent(Context context, long accountId) {
        Uri uri = isFileSaved() ? Uri.fromFile(new File(mSavedPath)) : Uri.parse(mContentUri);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mContentType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }
}
