/*
 * Static helpers behind attachment handling. They map MIME types to icon indexes, build SQL
 * selection and projection fragments for attachment queries, and load, insert or update attachment
 * rows through the ContentResolver. They also reconcile inline "cid:" references in a message's
 * HTML with its attachment rows, copy downloaded files to external storage, check free space, and
 * open attachments by intent or by navigating to the PDF viewer. The only mutable shared state is
 * the set of account ids behind the add/remove auto-download methods. buildEscapeParam produces
 * the quoted-pattern form that buildSearchSelection expects, and the move to external storage
 * relies on getAbsolutePathFromInternalUri to find the source file.
 */
package com.velberia.email.mail.attachment.utils;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.navigation.NavOptions;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.mail.attachment.AttachmentContants;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;
import com.velberia.email.mail.attachment.MD5Util;
import com.velberia.email.mail.attachment.MailboxRecord;
import com.android.email.provider.EmailProvider;
import com.velberia.email.provider.Utilities;
import com.velberia.emailcommon.Logging;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Strings;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.J18ManagerKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.WpsAlertDialog;

public class AttachmentUtils {
    private static final String TAG = "AttachmentUtils";
    /**
     * These unit factors are public and not final, and each builds on the one before: 1024 bytes
     * per KB, 1048576 per MB and 1073741824 per GB. calculateSizeInMB divides by the MB factor, so
     * reassigning any of them changes the reported free space.
     */
    public static float UNIT_BYTES_CONVERT_2_KB = 1024;
    public static float UNIT_BYTES_CONVERT_2_MB = UNIT_BYTES_CONVERT_2_KB * 1024;
    public static float UNIT_BYTES_CONVERT_2_GB = UNIT_BYTES_CONVERT_2_MB * 1024;
    /**
     * Byte count that isEligibleForDownloadExternal requires to be free when the caller passes a
     * negative size.
     */
    public static int DISK_MIN_FREE_SIZE = 1024;
    /**
     * Chunk size of the copy loop in moveAttachmentToExternal; one 4096-byte buffer is read and
     * written per iteration.
     */
    private static final int BUFFER_SIZE = 4 * 1024;
    /**
     * Limit on the whole copy, in milliseconds (3600000 = 60 × 60 × 1000). It is compared against
     * SystemClock.elapsedRealtime after every chunk written.
     */
    private static final long READ_TIMEOUT = 3600000L; // one hour

    public static int getAttachmentFormatIcon(final String mimetype, final String displayName){
        // The index comes from getLocalFormat, which returns values from 0 to 29, so the icon
        // array needs at least 30 entries.
        return AttachmentContants.ATTACHMENT_FORMART_ICON_RES[getLocalFormat(mimetype, displayName)];
    }

    /**
     * Index 1 holds the saved-state icon and index 0 the not-saved icon.
     */
    public static int getAttachmentSaveStatusIcon(final boolean isSaved){
        if(isSaved){
            return AttachmentContants.ATTACHMENT_SAVE_STATES_ICON_RES[1];
        } else {
            return AttachmentContants.ATTACHMENT_SAVE_STATES_ICON_RES[0];
        }
    }

    public static int getLocalFormat(final String mimetype,final String displayName){
        // The checks run top to bottom and the first match wins. A MIME type that matches nothing,
        // including null, keeps the starting value 3. Two different spreadsheet types both map to
        // 27.
        int format = 3;
        if ("audio/amr".equals(mimetype)) {
            format = 0;
        } else if ("application/vnd.android.package-archive".equals(mimetype)) {
            format = 1;
        } else if ("application/audio".equals(mimetype)) {
            format = 2;
        } else if ("".equals(mimetype)) {
            format = 3;
        } else if ("application/msword".equals(mimetype)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                        .equals(mimetype)) {
            format = 4;
        } else if ("application/dps".equals(mimetype)) {
            format = 5;
        } else if ("application/dpt".equals(mimetype)) {
            format = 6;
        } else if ("application/et".equals(mimetype)) {
            format = 7;
        } else if ("application/ett".equals(mimetype)) {
            format = 8;
        } else if ("audio/midi".equals(mimetype)) {
            format = 9;
        } else if ("audio/mpeg".equals(mimetype)
                || "application/acc".equals(mimetype)
                || "mp3".equals(mimetype)) {
            format = 10;
        } else if ("application/pdf".equals(mimetype)) {
            format = 11;
        } else if ("application/pic".equals(mimetype)
                || "image/jpeg".equals(mimetype)
                || "image/x-ms-bmp".equals(mimetype)
                || "image/gif".equals(mimetype)
                || "image/png".equals(mimetype)) {
            format = 12;
        } else if ("text/xml".equals(mimetype)) {
            format = 24;
        } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimetype)) {
            format = 27;
        } else if ("text/html".equals(mimetype)) {
            format = 25;
        } else if ("application/zip".equals(mimetype)
                || "application/x-zip-compressed".equals(mimetype)) {
            format = 26;
        } else if ("application/vnd.ms-excel".equals(mimetype)) {
            format = 27;
        } else if ("application/vnd.ms-powerpoint".equals(mimetype)
                && displayName.endsWith(".pps")) {
            // displayName is read only for the PowerPoint MIME type. Because && binds tighter than
            // ||, "deck.pps" gives 13, while "deck.ppt", "deck.pot" and the presentationml type
            // give 14. A PowerPoint file with any other extension falls through the rest of the
            // chain and ends at 3.
            format = 13;
        } else if ("application/vnd.ms-powerpoint".equals(mimetype)
                && displayName.endsWith(".ppt")
                || "application/vnd.ms-powerpoint".equals(mimetype)
                && displayName.endsWith(".pot")
                || "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                        .equals(mimetype)) {
            format = 14;
        } else if ("application/rar".equals(mimetype)) {
            format = 15;
        } else if ("application/theme".equals(mimetype)) {
            format = 16;
        } else if ("text/plain".equals(mimetype)) {
            format = 17;
        } else if ("text/x-vcard".equals(mimetype)) {
            format = 18;
        } else if ("application/video".equals(mimetype)
                || "application/rmvb".equals(mimetype)
                || "audio/x-pn-realaudio".equals(mimetype)
                || "application/flv".equals(mimetype)
                || "application/mkv".equals(mimetype)
                || (null != mimetype && mimetype.startsWith("video"))) {
            // Any MIME type that starts with "video", such as "video/mp4", lands here. The null
            // guard keeps startsWith from being called on a null type.
            format = 19;
        } else if ("audio/x-wav".equals(mimetype)) {
            format = 20;
        } else if ("audio/x-ms-wma".equals(mimetype)) {
            format = 21;
        } else if ("application/wps".equals(mimetype)) {
            format = 22;
        } else if ("application/wpt".equals(mimetype)) {
            format = 23;
        } else if ("application/ogg".equals(mimetype)) {
            format = 28;
        } else if ("application/x-msdos-program".equals(mimetype)) {
            format = 29;
        }
        return format;
    }

    public static String buildFilterSelection(final String myMailboxes) {
        StringBuilder builder = new StringBuilder();
        // Only rows with no contentId (non-inline attachments) pass. File names whose upper-cased
        // form matches the LIKE pattern ATT00%..HTM are excluded, and rows flagged isDeleted = 1
        // are hidden.
        builder.append("contentId").append(" IS NULL ");
        builder.append("AND ").append("UPPER(")
        .append("fileName").append(")")
        .append(" NOT LIKE ").append("'")
        .append("ATT00%..HTM")
        .append("'");
        // if set deleted, but not actually operate delete.
        builder.append(" AND ").append("isDeleted")
        .append(" != ").append(1);
        // myMailboxes is appended verbatim inside "in (...)", so it must already be a
        // comma-separated id list, such as the output of mailboxRecordChanged. The EXISTS subquery
        // keeps an attachment only when a message with _id equal to messageKey sits in one of the
        // mailboxes selected by that list.
        builder.append(" AND ")
        .append("exists(").append("select * from ")
        .append("Message").append(" where ")
        .append("mailboxKey").append(" in (")
        .append("SELECT ").append("_id").append(" FROM ")
        .append("Mailbox").append(" where ")
        .append("mailboxKey").append(" in (")
        .append(myMailboxes).append(")").append(")")
        .append(" and ")
        .append("_id").append(" = ")
        .append("messageKey").append(")");
        return builder.toString();
    }

    public static String buildSearchSelection(final String search) {
        StringBuilder builder = new StringBuilder();
        // search is appended verbatim as the LIKE pattern, so it must already be a quoted SQL
        // literal. Both fileName and senderDisplayName use '/' as the escape character, which
        // matches the '/' that buildEscapeParam puts before every character, so % and _ typed by
        // the user match literally.
        builder.append(" (").append("fileName")
        .append(" LIKE ").append(search)
        .append(" escape '").append("/").append("'")
        .append(" OR ").append("senderDisplayName")
        .append(" LIKE ").append(search)
        .append(" escape '").append("/").append("'")
        .append(")");
        return builder.toString();
    }

    public static String buildAccountEmailSelection(boolean isGlobal, Account acct) {
        StringBuilder builder = new StringBuilder();
        if (isGlobal) {
            // The always-true "1=1" lets the fragment be joined with AND whether or not an account
            // filter applies. It is also used when no account is given.
            builder.append(" ").append("1=1").append(" ");
        } else {
            if (null != acct) {
                // The account key is written as a quoted string literal, so the result looks like
                // " accountKey = '7'".
                builder.append(" ").append("accountKey")
                        .append(" = '")
                        .append(acct.getAccountKey())
                        .append("'");
            } else {
                builder.append(" ").append("1=1").append(" ");
            }
        }
        return builder.toString();
    }

    // Builds an ordered sub-query used as a projection column
    public static String buildJointProjection(String attachmentColumn, String table, String sortOrder, String sortedBy, String result){
        // sortOrder lands in the WHERE clause and sortedBy in ORDER BY. For example ("c", "t", "k
        // = 1", "d", "r") yields "(SELECT c FROM t WHERE k = 1 ORDER BY d) AS r".
        return "(SELECT " + attachmentColumn + " FROM " +  table
                + " WHERE " + sortOrder + " ORDER BY " + sortedBy
                + ") AS " + result;
    }

    public static enum SIZE_UNIT {
        BYTE, MB;
    };

    public static boolean isAttachmentSaved(EmailContent.Attachment attachment){
        // A row counts as saved only when its mUiState equals Attachment.STATE_SAVED; every other
        // state, including partial downloads, returns false.
        return Attachment.STATE_SAVED == attachment.mUiState ;
    }

    public static boolean isHandleableCompressedFile(String mimeType) {
        // The answer comes from a membership test on the MIME string, so a null or differently
        // cased type is only matched if the set holds it in exactly that form.
        return AttachmentContants.HANDLEABLE_ATTACHMENT_COMPRESSED_FILE_TYPES.contains(mimeType);
    }

    public static boolean isRarCompressedFile(String mimeType) {
        return AttachmentContants.HANDLEABLE_ATTACHMENT_RAR_FILE_TYPES.contains(mimeType);
    }

    /**
     * Get last viewed account.
     * @return Account 最后一个浏览的account
     */
    public static Account getLastViewedAccount() {
        // The provider stores the last viewed account as a URI string. Null is returned when none
        // is stored, and otherwise the account is resolved from the parsed URI.
        String lastviewedAccount = MailAppProvider.getInstance().getLastViewedAccount();
        Account currentaccount = null;
        if (null != lastviewedAccount) {
            currentaccount = MailAppProvider.getInstance().getAccountFromAccountUri(
                    Uri.parse(lastviewedAccount));
        }
        return currentaccount;
    }

    public static boolean attachmentExists(Context context, Uri attUri) {
        try {
            // Existence is probed by opening a stream. FileNotFoundException and any
            // RuntimeException give false, while a failure to close an opened stream still counts
            // as existing.
            InputStream inputStream = context.getContentResolver().openInputStream(attUri);
            try {
                inputStream.close();
                return true;
            } catch (IOException ce) {
                ce.printStackTrace();
            }
            return true;
        } catch (FileNotFoundException fnfe) {
            return false;
        } catch (RuntimeException re) {
            LogUtils.w(Logging.LOG_TAG, "attachmentExists RuntimeException=" + re);
        }
        return false;
    }

    public static String getAttachmentMd5(Context context, Uri attUri, String algorithm) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(attUri);
            // The stream is hashed with the requested algorithm name. Any exception while opening
            // or hashing yields "" instead of a hash, and the finally block closes whatever stream
            // was opened.
            return MD5Util.getMD5(is, algorithm);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
        return "";
    }

    public static ObjectAnimator createObjectAnimator(View view, String property,
            Context context, float... value) {
        // The float values are handed to ObjectAnimator unchanged. The duration comes from the
        // conv_item_view_cab_anim_duration integer resource and the interpolator is linear.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, value);
        animator.setDuration(context.getResources().getInteger(R.integer.conv_item_view_cab_anim_duration));
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * @param orignal e.g. abcd
     * @return /a/b/c/d
     *
     */
    public static String buildEscapeParam(String orignal) {
        // Escaping happens in two steps: first '/' is placed before every character, then quotes
        // are doubled. For example "it's" becomes "/i/t/'/s" and then "/i/t/''/s", ready to sit
        // inside a quoted LIKE literal with escape '/'.
        char[] charArray = orignal.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : charArray) {
            sb.append("/").append(c);
        }

        String result = sb.toString();
        result = sqliteEscape(result);
        return result;
    }

    /**
     * Escape an argument so it may be inserted into a SQLite string literal.
     * @param argument the value to escape
     * @return the escaped argument. Example: <code>foo'bar</code> will be returned as
     *     <code>foo''bar</code>. I.e. any internal single-quote marks will be doubled;
     *     no wrapping quotes are added.
     */
    public static String sqliteEscape(String argument) {
        // Only single quotes are touched; every other character passes through unchanged.
        String result = argument.replace("'", "''");
        return result;
    }


    public static long getAttachmentId(Attachment attachment){
        String strUri = attachment.uri.toString();
        // The id is the text after the last '/', so a uri ending in ".../57" gives 57. A
        // non-numeric last segment makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(strUri.substring(strUri.lastIndexOf(File.separator)+1));
    }

    public static EmailContent.Attachment getAttachmentByContentUri(Context context, String contentUri) {
        // A null context gives null, and so does a query that returns no cursor or no rows. When
        // several rows share the contentUri, only the first one is restored.
        if(null == context){
            LogUtils.w(TAG, "Invalid context");
            return null;
        }
        EmailContent.Attachment attach = null;
        final Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                EmailContent.Attachment.CONTENT_PROJECTION, "contentUri= ?", new String[]{contentUri}, null);
        if (null != cursor) {
           try {
                if (cursor.moveToFirst()) {
                    attach = new EmailContent.Attachment();
                    attach.restore(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return attach;
    }

    public static ArrayList<EmailContent.Attachment> getAttachmentsByMessageId(Context context, long messageId) {
        // A null context is the only case that gives null. A message with no rows gives an empty
        // list, which is why callers check for both.
        if(null == context){
            LogUtils.w(TAG, "An invalid context");
            return null;
        }

        ArrayList<EmailContent.Attachment> attaches = new ArrayList<EmailContent.Attachment>();
        final Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                EmailContent.Attachment.CONTENT_PROJECTION, "messageKey = ?", new String[]{String.valueOf(messageId)}, null);
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    EmailContent.Attachment a = new EmailContent.Attachment();
                    a.restore(cursor);
                    attaches.add(a);
                }
            } finally {
                cursor.close();
            }
        }
        return attaches;
    }

    public static EmailContent.Attachment getAttachmentByContentIdAndMessageId(Context context, String cid, long messageId) {
        if(null == context){
            LogUtils.w(TAG, "Invalid context");
            return null;
        }
        EmailContent.Attachment attach = null;
        // Both the contentId and the message id must match, and only the first matching row is
        // returned.
        final Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                EmailContent.Attachment.CONTENT_PROJECTION, "contentId= ? AND messageKey = ? ", new String[]{cid, String.valueOf(messageId)}, null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    attach = new EmailContent.Attachment();
                    attach.restore(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return attach;
    }

    public static Uri getAttachmentContentUri(Context context, Attachment ui_attach) {
        Uri contentUri = null;
        if(context == null || null == ui_attach){
            return contentUri;
        }

        // getAttachmentId runs while the query arguments are built, so a malformed uri throws
        // before the try block. Within the try, exceptions are printed and the result stays null.
        Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI, new String[] {"contentUri"},
                "_id = ?", new String[]{String.valueOf(getAttachmentId(ui_attach))}, null);
        try {
            // A URI is returned only when exactly one row matches and its contentUri column is
            // non-empty; zero or several rows give null.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                String contentUriStr = cursor.getString(cursor.getColumnIndex("contentUri"));
                if (!TextUtils.isEmpty(contentUriStr)) {
                    contentUri = Uri.parse(contentUriStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contentUri;
    }

    public static void fixAttachments(long messageId, Context context, ArrayList<EmailContent.Attachment> attaches) {
        // A messageId of -1 or a null context does nothing. Rows are inserted only when the
        // message has no stored attachments yet, so calling this twice does not duplicate rows.
        if (-1 == messageId || null == context) {
            return;
        }
        ArrayList<EmailContent.Attachment> atta_exists = getAttachmentsByMessageId(context, messageId);
        if ((null == atta_exists) || (0 == atta_exists.size())) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (EmailContent.Attachment a : attaches) {
                // Every inserted attachment is re-pointed at messageId before its values are
                // taken, and the attachment objects passed in are changed in place.
                a.mMessageKey = messageId;
                ops.add(ContentProviderOperation.newInsert(EmailContent.Attachment.CONTENT_URI).
                        withValues(a.toContentValues()).build());
            }
            try {
                // All inserts go in one batch. A failure is only logged, so the caller cannot tell
                // whether anything was stored.
                context.getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
            } catch (OperationApplicationException e) {
                LogUtils.w(TAG, "save attachment throw OperationApplicationException");
            } catch (RemoteException e) {
                LogUtils.w(TAG, "save attachment throw RemoteException");
            }
        }
    }

    /**
     * Records all the attachments of provided message.

     * @param message The message to update
     * @param context The context used for Provider query/update
     * @param attaches The array list used to populate the message.
     */
    public static void updateAttachments(EmailContent.Message message, Context context,
            ArrayList<EmailContent.Attachment> attaches) {
        if (null == message || null == context) {
            LogUtils.w(TAG, "message or its HTML content is null");
            return;
        }
        // Stored rows are read first. They are used both as the fallback list and as the source of
        // flags for incoming attachments.
        final ArrayList<EmailContent.Attachment> storedAttach = getAttachmentsByMessageId(context, message.mId);
        // With no incoming list, the stored rows are processed instead. Otherwise a stored row
        // that has a location but no contentId receives the contentId of each incoming attachment
        // with the same location, written to the database, and that incoming attachment takes the
        // stored row's flags.
        if (null == attaches) {
            attaches = storedAttach;
        } else if (null != storedAttach) {
            for (EmailContent.Attachment a1 : storedAttach) {
                if (TextUtils.isEmpty(a1.mContentId) && !TextUtils.isEmpty(a1.mLocation)) {
                    for (EmailContent.Attachment a2 : attaches) {
                        if (!TextUtils.isEmpty(a2.mContentId) && a1.mLocation.equals(a2.mLocation)) {
                            a2.mFlags = a1.mFlags;
                            ContentValues cv = new ContentValues();
                            cv.put("contentId", a2.mContentId);
                            context.getContentResolver().update(ContentUris
                                    .withAppendedId(EmailContent.Attachment.CONTENT_URI, a1.mId), cv,
                                    null, null);
                        }
                    }
                }
            }
        }
        if (null == attaches || attaches.isEmpty()) {
            LogUtils.w(TAG, "can't find any attachment belong to the message: " + message.mId);
            return;
        }
        // fetch cid links from message_body html
        if (null != message.mHtml) {
            // The list of cids referenced by the HTML is computed once and checked against each
            // attachment.
            final ArrayList<String> allCids = Utilities.getAllCids(message.mHtml);
            for (EmailContent.Attachment attach : attaches) {
                // The Throwable is only logged, for its stack trace; processing continues even
                // when the id is -1.
                if (-1 == attach.mId) {
                    LogUtils.d(TAG, new Throwable("This shouldn't happen since the attachment is restored from DB, watch on it!"), "");
                }

                // A TIFF attachment has its img tag removed from the HTML and its contentId
                // cleared before the cid checks. This turns it into a regular attachment, which
                // the check at the end of the loop then flags on the message.
                if (attach.mMimeType.equals("image/tiff")) {
                    message.mHtml = AttachmentUtilities.removeImgTag(
                            message.mHtml, attach.mContentId);
                    attach.mContentId = null;
                    Utilities.saveOrUpdate(attach, context);
                }
                if (!TextUtils.isEmpty(attach.mContentId)) {
                    if (null != allCids && allCids.contains(attach.mContentId)) {
                        // No flags set yet: mark the referenced attachment of a type-5 mailbox with flag 2.
                        if (0 == attach.mFlags) {
                            // If the message's mailbox cannot be restored, the method returns at
                            // once. Later attachments are then left unprocessed and
                            // message.mAttachments is not assigned.
                            final Mailbox box = Mailbox.restoreMailboxWithId(context, message.mMailboxKey);
                            if (null == box) {
                                return;
                            } else if (Mailbox.TYPE_SENT == box.mType) {
                                attach.mFlags = 2;
                                Utilities.saveOrUpdate(attach, context);
                            }
                        }
                        // Point saved inline images at the local attachment uri instead of cid:
                        if (Attachment.STATE_SAVED == attach.mUiState) {
                            String newUri = AttachmentUtilities.getAttachmentUri(
                                    message.mAccountKey, attach.mId).toString();
                            if (!TextUtils.isEmpty(newUri)) {
                                // Backslash and '$' are special in a replaceAll replacement
                                // string, so they are escaped for the data-cid value. A cid of
                                // "a$b" becomes "a\$b" in the replacement and appears as a$b in
                                // the output.
                                String escapedSrcContentId =
                                        attach.mContentId.replace("\\", "\\\\")
                                        .replace("$", "\\$");
                                // Constructs a regex object for oldCidImgTag replacement.
                                String oldCidImgTagRegex = "\\s+(?i)src=\"cid(?-i):\\Q"
                                        + attach.mContentId
                                        + "\\E\"";

                                String newCidImgTagDest = " src=\"" + newUri + "\"" +
                                        " data-cid=\"" + escapedSrcContentId +"\"";

                                // The pattern needs at least one whitespace before src. "src=" and
                                // "cid" match in any case, but the part after "cid:" is quoted
                                // with \Q..\E and matched case-sensitively. For example, '
                                // SRC="cid:img1"' becomes ' src="<attachment uri>"
                                // data-cid="img1"'.
                                message.mHtml = message.mHtml.replaceAll(oldCidImgTagRegex, newCidImgTagDest);
                            }
                        }

                    } else {
                        // since we can not find the attach.mCid in the html anymore,
                        // something must have gone wrong and we have to reset it to null
                        attach.mContentId = null;
                        attach.mUiDestination = 1;
                        Utilities.saveOrUpdate(attach, context);
                    }
                }
                // Double check
                if (null == attach.mContentId) {
                    // Any attachment left without a contentId, whether from TIFF removal or an
                    // unmatched cid, marks the message as carrying a regular attachment; one such
                    // attachment is enough.
                    message.mFlagAttachment = true;
                }
            }
        } else {
            for (EmailContent.Attachment attach : attaches) {
                // Stored ids are copied over by location first, so each save that follows carries
                // the id of the matching stored row.
                checkAttachments(storedAttach, attach);
                // since we have reached the bottom line of this logic handling,
                // we simply reset all the inline related stuffs to ensure that
                // we can handle the rest of code in a common way
                attach.mContentId = null;
                attach.mUiDestination = 1;
                Utilities.saveOrUpdate(attach, context);
            }
            // since there does not exist incoming html code, we are confident that all the attaches are non-inline
            message.mFlagAttachment = true;
        }
        // The processed list is always assigned back, even when it is the stored list that
        // replaced a null argument.
        message.mAttachments = attaches;
    }

    /**
     * Copies the id of a stored attachment onto the given attachment when both
     * have the same non-empty location.
     */
    private static void checkAttachments(
            ArrayList<EmailContent.Attachment> storedAttach,
            EmailContent.Attachment attach) {
        if (null == storedAttach || (0 == storedAttach.size())) {
            return;
        }
        // Every stored row is checked, so when several rows share the location, the id of the last
        // one wins. If none match, attach.mId is left as it was.
        for (EmailContent.Attachment a : storedAttach) {
            if (!TextUtils.isEmpty(a.mLocation)
                    && a.mLocation.equals(attach.mLocation)) {
                attach.mId = a.mId;
            }
        }
    }

    public static void updateAttachments(EmailContent.Message message, Context context) {
        if (null == message || null == context) {
            LogUtils.w(TAG, "message or its HTML content is null");
            return;
        }
        // This variant only changes objects in memory. It works on message.mAttachments, writes
        // nothing to the provider, sets no sent-mailbox flag and does not rewrite cid image
        // sources.
        ArrayList<EmailContent.Attachment> attaches = message.mAttachments;
        if (null == attaches || attaches.isEmpty()) {
            LogUtils.w(TAG, "can't find any attachment belong to the message: " + message.mId);
            return;
        }
        // fetch cid links from message_body html
        if (null != message.mHtml) {
            final ArrayList<String> allCids = Utilities.getAllCids(message.mHtml);
            for (EmailContent.Attachment attach : attaches) {
                if (attach.mMimeType.equals("image/tiff")) {
                    message.mHtml = AttachmentUtilities.removeImgTag(
                            message.mHtml, attach.mContentId);
                    attach.mContentId = null;
                }
                if (!TextUtils.isEmpty(attach.mContentId)) {
                    // A null cid list counts as no match, so every attachment that has a contentId
                    // is then treated as non-inline.
                    if (null == allCids || !allCids.contains(attach.mContentId)) {
                        // since we can not find the attach.mCid in the html anymore,
                        // something must have gone wrong and we have to reset it to null
                        attach.mContentId = null;
                        attach.mUiDestination = 1;
                    }
                }
                // Double check
                if (null == attach.mContentId) {
                    message.mFlagAttachment = true;
                }
            }
        } else {
            for (EmailContent.Attachment attach : attaches) {
                // since we have reached the bottom line of this logic handling,
                // we simply reset all the inline related stuffs to ensure that
                // we can handle the rest of code in a common way
                attach.mContentId = null;
                attach.mUiDestination = 1;
            }
            // since there does not exist incoming html code, we are confident that all the attaches are non-inline
            message.mFlagAttachment = true;
        }
        message.mAttachments = attaches;
    }

    public static Folder getFolder(Context context, long folderId) {
        // Only the first row of the ui folder query becomes a Folder; a missing cursor or no rows
        // gives null.
        Cursor folderCursor = context.getContentResolver().query(EmailProvider.uiUri("uifolder" , folderId),
                    UIProvider.FOLDERS_PROJECTION, null, null, null);
        if (null == folderCursor) {
            return null;
        }
        Folder folder = null;
        try {
            if (folderCursor.moveToFirst()) {
                folder = new Folder(folderCursor);
            }
        } finally {
            folderCursor.close();
        }
        return folder;
    }

    public static Account getAccount(Context context, long accountId) {
        // Only the first row of the ui account query becomes an Account; a missing cursor or no
        // rows gives null.
        Cursor accountCursor = context.getContentResolver().query(EmailProvider.uiUri("uiaccount", accountId),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null);
        if (null == accountCursor) {
            return null;
        }
        Account account = null;
        try {
            if (accountCursor.moveToFirst()) {
                account = new Account(accountCursor);
            }
        } finally {
            accountCursor.close();
        }
        return account;
    }

    public static boolean hasUnloadedInlineImage(StringBuffer strBuf) {
        if (null != strBuf && 0 < strBuf.length()) {
            // The "<img" and "src=\"cid" parts match in any case. The test is true when at least
            // one such tag remains, as in '<IMG alt="" SRC="cid:abc">'. A null or empty buffer
            // gives false.
            Pattern p = Pattern.compile("<img[^>]*src=\"cid(?-i):([^\"]*)\"",
                    Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
            return p.matcher(strBuf).find();
        }
        return false;
    }

    public static Map<String, EmailContent.Attachment> getInlineImage(String htmlContent, Context context) {
        Pattern p = Pattern.compile("<img[^>]*src=\"((android[.]resource|content|file)(?-i):[^\"]*)\"",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(htmlContent);
        final Map<String, EmailContent.Attachment> inlineImages =
                new LinkedHashMap<String, EmailContent.Attachment>();
        Cursor cursor = null;
        while (m.find()) {
            String key = m.group(1);
            // One query runs per matched tag. Only sources backed by an attachment row with a
            // non-null contentId are kept.
            cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                    EmailContent.Attachment.CONTENT_PROJECTION,
                    "contentUri= ? and contentId is not null ",
                    new String[] { key }, null);
            EmailContent.Attachment cidAttach = new EmailContent.Attachment();
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        cidAttach.restore(cursor);
                        // LinkedHashMap keeps the order of first appearance in the HTML. A
                        // repeated src replaces the value but keeps its original position.
                        inlineImages.put(key, cidAttach);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return inlineImages;
    }

    public static String getAbsoluteLocalFileUrl(String localUrl) {
        String absoluteLocalUrl = localUrl;
        if (null != localUrl && localUrl.startsWith("file://")) {
            absoluteLocalUrl = localUrl.substring("file://".length());
        }
        return absoluteLocalUrl;
    }


    public static String getAbsolutePathFromInternalUri(Context context, Uri contentUri ){
        String newUrlString= null;
        if (null != contentUri) {
            String str = contentUri.toString();
            // Only content URIs whose trimmed text ends with "RAW" are rewritten. Every other URI
            // is returned as its plain string, and a null URI gives null.
            if (str.trim().startsWith("content://") &&
                    str.trim().endsWith("RAW")) {

                StringBuffer sBuilder = new StringBuffer("file://");
                List<String> pathSegs = contentUri.getPathSegments();
                int size = pathSegs.size();
                String accountId = pathSegs.get(size - 3);
                String fileName = pathSegs.get(size - 2);
                sBuilder.append(AttachmentUtilities.getAttachmentDirectory(context, Long.parseLong(accountId))
                                                   .getAbsolutePath());
                sBuilder.append(File.separator);
                sBuilder.append(fileName);
                newUrlString = sBuilder.toString();
            } else {
                LogUtils.d(TAG, "this uri is not an internal uri : %s", str);
                newUrlString = contentUri.toString();
            }
        }
        return newUrlString;
    }

    public static String moveAttachmentToExternal(Context context, Attachment attachment)
    {

        // A file already on external storage is not copied again, and null tells the caller
        // nothing moved.
        if (attachment.isSavedToExternal() )
        {
            // Already saved to external storage, just bail out
            LogUtils.d(TAG, "the call was not to save to sd or already saved to sd, just bail out: %s", attachment.contentUri.toString());
            return null;
        }
        // The original URI is kept because attachment.contentUri is replaced after a successful
        // copy, and the id fallback further down still needs the original path segments.
        Uri uri = attachment.contentUri;
        String oldFilePath = getAbsolutePathFromInternalUri(context, attachment.contentUri).substring(7);
        LogUtils.d(TAG, "oldFilePath %s", oldFilePath);
        // The destination is changed on the object before anything is copied, and it stays changed
        // even when a later step returns null.
        attachment.destination = 1;

        //create new file in sd card
        File newFile = AttachmentUtilities.createUniqueAttachmentFilename(
                AttachmentUtilities.getAttachmentDirectoryExternal(context), attachment.getName());
        // If no unique name can be made in the external directory, the move stops before any file
        // is opened.
        if (null == newFile) {
            LogUtils.e(TAG, "Cannot create unique external file for file %s", oldFilePath);
            return null;
        }
        String newFilePath = newFile.getAbsolutePath();
        LogUtils.d(TAG, "newFilePath %s", newFilePath);
        String newContentUri = Uri.fromFile(newFile).toString();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            //Just perform copy now
            try
            {
                fis = new FileInputStream(oldFilePath);
            } catch (java.io.FileNotFoundException e) {
                LogUtils.e(TAG, "Old File not found for file %s", oldFilePath);
                return null;
            }
            try
            {
                fos = new FileOutputStream(newFilePath);
            } catch (java.io.FileNotFoundException e) {
                LogUtils.e(TAG, "New File not found for file %s", newFilePath);
                return null;
            }

            byte[] readBuffer = new byte[BUFFER_SIZE];
            int size;
            // The deadline is fixed once before the loop. It is checked after each write, so a
            // copy that runs past one hour throws and goes through the cleanup below.
            long stopTime = SystemClock.elapsedRealtime() + READ_TIMEOUT;
            try {
                while ((size = fis.read(readBuffer)) != -1) {
                    fos.write(readBuffer, 0, size);

                    // Check whether we looped too long and time out if we did.
                    if ((SystemClock.elapsedRealtime()) > stopTime) {
                        throw new IOException("Timed out copying attachment.");
                    }
                }

                // Only after the whole file is copied does the attachment point at the new file.
                // The media scanner is then notified and the internal copy is deleted.
                attachment.contentUri = Uri.parse(newContentUri);
                LogUtils.d(TAG, "contentUri afters parse %s", attachment.contentUri);
                // Notify media scanner about new file; this will add it to the gallery, for example.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.parse(newContentUri));
                context.sendBroadcast(scanIntent);
                //delete old file in device
                File delFile = new File(oldFilePath);
                delFile.delete();
            }
            catch (IOException ioe)
            {
                // On a read, write or timeout failure the partial external file is deleted and
                // attachment.contentUri stays on the internal file.
                LogUtils.e(TAG, ioe, "Cannot write to file %s", newFilePath);
                File delFile = new File(newFilePath);
                delFile.delete();
                return null;
            }
        }
        finally
        {
            // The finally block also runs on the early returns above, so both streams are closed
            // on every path; close errors are ignored.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }

        //update db
        ContentValues modifiedContentValues = new ContentValues();
        // The row is moved to destination 1, given the new file URI and set to state 3, the same
        // values the UI object now holds.
        modifiedContentValues.put("uiDestination", 1);
        modifiedContentValues.put("contentUri", newContentUri);
        modifiedContentValues.put("uiState", 3);
        String strId = null;
        // The row id normally comes from the last segment of attachment.uri. When that is empty or
        // "-1", it falls back to the second-last segment of the original content URI, so for
        // attachment/3/42/RAW the id is 42.
        if (attachment.uri != null) {
            strId = attachment.uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(strId) || "-1".equals(strId)) {
            List<String> pathSegs = uri.getPathSegments();
            int size = pathSegs.size();
            strId = pathSegs.get(size - 2);
        }
        if (null == strId){
            return null;
        }
        // A negative id ends the method with null, even though the file has already been moved.
        long attachId = Long.parseLong(strId);
        if (attachId < 0) {
            return null;
        }
        try{
            context.getContentResolver().update(ContentUris.withAppendedId(
                    EmailContent.Attachment.CONTENT_URI, attachId),
                    modifiedContentValues, null, null);
        }catch(NumberFormatException ne) {
            LogUtils.e(TAG, "%s parseLong err '%s'", ne.getMessage(), strId);
        }

        return newContentUri;
    }

    public static String moveAttachmentToExternal(Context context,
            EmailContent.Attachment attach) {
        if (null == context || null == attach) {
            LogUtils.w(LogUtils.TAG, "An error parameter while moving attachment to external storage!");
            return null;
        }

        String outContentUri = null;
        Uri contentUri = Uri.parse(Strings.nullToEmpty(attach.getContentUri()));
        // When the content cannot be opened, the row is reset to uiState 0 with a downloaded size
        // of 0, and nothing is moved.
        if (!attachmentExists(context, contentUri)) {
            final ContentValues cv = new ContentValues(2);
            cv.put("uiState", 0);
            cv.put("uiDownloadedSize", 0);
            context.getContentResolver().update(ContentUris.withAppendedId(
                    EmailContent.Attachment.CONTENT_URI, attach.mId), cv, null, null);
            return null;
        }
        // Inline attachments, meaning any with a non-null contentId, are never moved.
        boolean isInline = (null != attach.mContentId);
        if (isInline) {
            return null;
        }

        // A UI Attachment is built from the row for the overload above. Its contentId is always
        // null at this point, its size is narrowed to int and its type is set to 0.
        Attachment att = new Attachment();
        att.contentId = attach.mContentId;
        att.contentUri = Uri.parse(attach.mContentUri);
        att.destination = attach.mUiDestination;
        att.downloadedSize = attach.mUiDownloadedSize;
        att.flags = attach.mFlags;
        att.size = (int)attach.mSize;
        att.state = attach.mUiState;
        att.type = 0;
        att.uri = attach.getUri();
        att.setName(attach.mFileName);
        // The rest of the work, including the database update, is done by the UI-attachment
        // overload.
        outContentUri = moveAttachmentToExternal(context, att);
        return outContentUri;
    }


    public static boolean isSDCardExist() {
        // Only the MEDIA_MOUNTED state counts; read-only or shared storage is reported as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);// judge whether sdcard is exist
    }

    public static String getExternalMemoryPath() {
        File sdDir = null;
        sdDir = Environment.getExternalStorageDirectory();// get root directory
        // The root of primary external storage is returned without checking whether it is mounted.
        return sdDir.getPath();
    }

    public static StatFs getStatFs(String path) {
        try {
            // The StatFs constructor throws on a path it cannot stat; that case is printed and
            // returns null, which the size helpers turn into 0.
            return new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static float calculateSizeInMB(StatFs statFs) {
        if (null != statFs) {
            // Block size is converted to MB before multiplying. For example, 1000 available blocks
            // of 4096 bytes give 1000 × 0.00390625 = 3.90625 MB.
            return (statFs.getAvailableBlocks() * (statFs.getBlockSize() / UNIT_BYTES_CONVERT_2_MB));
        }
        return 0;
    }

    public static float calculateSizeInByte(StatFs statFs) {
        if (null != statFs) {
            // Multiplying by 1.0F makes the product float instead of int. For example, 1000000
            // blocks × 4096 bytes = 4096000000, which would overflow an int.
            return statFs.getAvailableBlocks() * 1.0F * statFs.getBlockSize();
        }
        return 0;
    }

    public static float getAvailableExternalMemorySize(SIZE_UNIT unit) {
        // Storage that is not mounted reports 0 free in either unit.
        if (!isSDCardExist()) {
            LogUtils.e(TAG, "sdcard is not exist");
            return 0;
        }

        StatFs sfs = getStatFs(getExternalMemoryPath());
        // BYTE selects the byte count, and any other unit gives megabytes.
        return unit.equals(SIZE_UNIT.BYTE) ? calculateSizeInByte(sfs)
                : calculateSizeInMB(sfs);
    }

    public static boolean isEligibleForDownloadExternal(final long size) {
        float externalAvaiSpaceByte = getAvailableExternalMemorySize(SIZE_UNIT.BYTE); // Byte
        long targetSize = size;
        LogUtils.i(TAG, "SD card size:%f bytes, target size:%d", externalAvaiSpaceByte, targetSize);
        // A negative size is replaced by the 1024-byte minimum. With 4096 bytes free, a 2048-byte
        // download passes and a 5000-byte one fails.
        return externalAvaiSpaceByte >= (targetSize < 0 ? DISK_MIN_FREE_SIZE : targetSize);
    }

    public static void sendMail(long accountId, Context context) {
        // Without an outbox for the account, nothing is sent.
        final long mailboxId = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_OUTBOX);
        if (mailboxId == -1L) {
            return;
        }
        final Uri uri =
                Uri.parse(EmailContent.CONTENT_URI + "/" + "uirefresh" + "/" + mailboxId);

        // Querying the uirefresh URI for the outbox, for example ".../uirefresh/12", asks the
        // provider to refresh that mailbox; the returned cursor is not used.
        context.getContentResolver().query(uri, null, null, null, null);
    }

    public static void showAttachment(Context context, EmailContent.Attachment attach) {
        // The viewer opens only for content that can still be opened; otherwise the call does
        // nothing.
        if(null == context || null == attach.getContentUri()){
            return;
        }

        Uri contentUri = Uri.parse(attach.getContentUri());
        if(attachmentExists(context, contentUri)){
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI for this
            // launch.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
            // When isPushWpsAttachment accepts the intent, it has taken over opening the file, and
            // no further activity is started here.
            if (AttachmentUtilities.isPushWpsAttachment(context,
                    i, com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(attach), null, null)) {
                // Pushed to Wps, open office now
                return;
            }
            // Data and MIME type are set together through the shared helper, so the row's MIME
            // type decides which app handles the intent.
            Utils.setIntentDataAndTypeAndNormalize(i, contentUri, attach.mMimeType);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // With no app able to view the type, an explanatory dialog is shown instead of
                // crashing.
                showActivityNotFoundDialog(context);
            }
        }
    }
    public static void showAttachmentAfterPushWps(Context context, Attachment attach) {
        try {
            // Unlike showAttachment, this method does not check that the content exists and does
            // not set FLAG_ACTIVITY_CLEAR_TOP.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Utils.setIntentDataAndTypeAndNormalize(i, attach.contentUri, attach.getContentType());
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            showActivityNotFoundDialog(context);
        }
    }

    private static void showActivityNotFoundDialog(Context context) {
        // The dialog needs a fragment manager, so any other kind of context shows nothing.
        if (context instanceof AppCompatActivity) {
            AttachmentDialogFragment.showActivityNotFoundDialog(
                    ((AppCompatActivity) context).getSupportFragmentManager());
        }
    }

    public synchronized static boolean removeAccountToastFromAutoDownload(final long accountId){
        // remove returns true only when the account id was in the set.
        return sAccountToastForAutoDownloadAttachment.remove(accountId);
    }

    public synchronized static boolean addAccountToastFromAutoDownload(final long accountId){
        // add returns false when the account id is already in the set, so a repeat call can be
        // detected.
        return sAccountToastForAutoDownloadAttachment.add(accountId);
    }

    public static Set<Long> sAccountToastForAutoDownloadAttachment = new HashSet<Long>();
    /**
     * 打开附件确认文件是否有签名
     * @param navController
     * @param context
     * @param attachment 附件
     * @param isFromEmailDetail 打开的是否是邮件里面的附件 ，如果是传true 如果不是传false
     */
    public static void showDialogConfirmPdfFile(
        NavControllerWrapper navController, Context context,
        EmailContent.Attachment attachment,boolean isFromEmailDetail) {
        // Convenience form that never pops back to nav_right before navigating.
        showDialogConfirmPdfFile(navController, context, attachment, isFromEmailDetail,false);
    }

    public static void showDialogConfirmPdfFile(
            NavControllerWrapper navController, Context context,
            EmailContent.Attachment attachment,boolean isFromEmailDetail , boolean isShowPopTo) {
        // Both navigation paths use the same options: the right-pane defaults with single-top
        // launch, plus an inclusive pop to nav_right when isShowPopTo is true.
        NavOptions.Builder builder = NavigationUtils.getRightNavOptions();
        builder.setLaunchSingleTop(true);
        if (isShowPopTo) {
            builder.setPopUpTo(R.id.nav_right, true);
        }
        NavOptions options = builder.build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intentAttachment", com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(attachment));
        // The bundle starts with the signed-PDF flag false, and only the dialog's positive button
        // turns it on.
        bundle.putBoolean("intentIsOpenSignPdf", false);
        bundle.putBoolean("intentIsFromEmailDetail",isFromEmailDetail);
        // An attachment without a signature goes straight to the PDF viewer with the flag left
        // false.
        if (!attachment.mIsSign) {
            // 没有签名直接打开
            J18ManagerKt.popUpInvalidNavigation(navController, PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowOnePanel));
            navController.navigate(R.id.pdfViewerFragment, bundle, options);
            return;
        }
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Either button opens the viewer; cancel keeps the flag false and confirm sets it
                // to true. Closing the dialog without a button calls no listener, so nothing
                // opens.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:// 取消
                        break;
                    case DialogInterface.BUTTON_POSITIVE:// 确定
                        bundle.putBoolean("intentIsOpenSignPdf", true);
                        break;
                }
                J18ManagerKt.popUpInvalidNavigation(navController, PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowOnePanel));
                navController.navigate(R.id.pdfViewerFragment, bundle, options);
                dialog.dismiss();
            }
        };
        WpsAlertDialog.Builder dialogBuilder = new WpsAlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.pdf_has_signature_prompt_message);
        dialogBuilder.setNegativeButton(R.string.pdf_has_signature_prompt_cancel, clickListener);
        dialogBuilder.setPositiveButton(R.string.pdf_has_signature_prompt_confirm, clickListener);
        dialogBuilder.show();
    }

    /**
     * Joins the ids of the given mailboxes whose top-most ancestor is not of type 6, 7 or 8.
     * @param mailboxes Set of mailboxes to be queried.
     * @return comma-separated mailbox ids, or "0" if none remain.
     */
    public static String mailboxRecordChanged(List<MailboxRecord> mailboxes) {
        // The map lets each record find its parent by id. If ids repeat, the later record replaces
        // the earlier one.
        HashMap<Long, MailboxRecord> map = new HashMap<Long, MailboxRecord>();
        for (MailboxRecord mailbox : mailboxes) {
            map.put(mailbox.mId, mailbox);
        }
        List<Long> inboxIds = new ArrayList<Long>();
        for (MailboxRecord mailbox : mailboxes) {
            long parKey = mailbox.mParentKey;
            int clientType = mailbox.mType;
            // The walk climbs parent keys until it reaches -1 or a parent missing from the list,
            // and the type of the last ancestor reached decides the outcome. For example, record 5
            // with parent 2, where 2 is a trash mailbox with no parent, is skipped.
            while (parKey != -1) {
                MailboxRecord parent = map.get(parKey);
                if (null == parent){
                    break;
                }
                parKey = parent.mParentKey;
                clientType = parent.mType;
            }
            switch (clientType) {
                case Mailbox.TYPE_TRASH:
                case Mailbox.TYPE_JUNK:
                case Mailbox.TYPE_SEARCH:
                    continue;
                default:
                    inboxIds.add(mailbox.mId);
                    break;

            }
        }

        // The kept ids are joined with commas, such as "3,7". An empty result becomes "0" so that
        // buildFilterSelection still gets a valid in-list.
        StringBuilder sb = new StringBuilder();
        if (1 == inboxIds.size()) {
            sb.append(inboxIds.get(0));
        } else if (1 < inboxIds.size()) {
            sb.append(inboxIds.get(0));
            for (int i = 1; i < inboxIds.size(); i++) {
                sb.append(",").append(inboxIds.get(i));
            }
        } else {
            LogUtils.e(TAG, "there is no inbox folder!");
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * Update actionbar title
     * @param view Actionbar custom view
     * @param orderId Current sort order id
     * @param queryView Current search query text
     */
    public static void updateActionbarTitle(View view, int orderId, String queryView) {
        if (null != view) {
            int sortRes = -1;
            // Order ids 0 to 4 pick a subtitle string. Any other id leaves both title views
            // unchanged.
            switch (orderId) {
                case 0:
                    sortRes = R.string.menu_att_mgr_order_default;
                    break;
                case 1:
                    sortRes = R.string.att_mgr_title_order_mime;
                    break;
                case 2:
                    sortRes = R.string.att_mgr_title_order_name;
                    break;
                case 3:
                    sortRes = R.string.att_mgr_title_order_sender;
                    break;
                case 4:
                    sortRes = R.string.att_mgr_title_order_rev_date;
                    break;
                default:
                    break;
            }
            if (-1 != sortRes) {
                String sort = view.getContext().getString(sortRes);
                // The custom view must contain ab_title and ab_subtitle text views.
                TextView actionbarTitle = (TextView) view.findViewById(R.id.ab_title);
                TextView actionbarSubTitle = (TextView) view.findViewById(R.id.ab_subtitle);
                actionbarTitle.setText(buildActionTitle(view.getContext(), queryView));
                actionbarSubTitle.setText(buildActionSubTitle(queryView, sort));
            }
        }
    }

    private static String buildActionTitle(Context context, String query) {
        String title = null;
        // A non-empty query switches the title to the search-results string; otherwise the
        // attachment manager name is used.
        if (!TextUtils.isEmpty(query)) {
            title = context.getString(R.string.search_result);
        } else {
            title = context.getString(R.string.attachment_mgr_name);
        }
        return title;
    }

    private static String buildActionSubTitle(String query, String sortString) {
        String subtitle = null;
        subtitle = sortString;
        // A non-empty query replaces the sort name as the subtitle.
        if (!TextUtils.isEmpty(query)) {
            subtitle = query;
        }
        return subtitle;
    }

    public static String strArrayToStr(String[] array) {
        StringBuilder str = new StringBuilder();
        // Items are joined with no separator, so {"a", "b"} gives "ab".
        for (String item : array) {
            str.append(item);
        }
        return str.toString();
    }

    public static String getFileNameUnknown(String fileName) {
        // Only null is replaced; an empty name is returned as it is.
        return fileName == null ? "Unknown" : fileName;
    }

    /**
     * The selection mode's title, the number of attachments selected, and its second button: select none when all
     * of them are selected, else select all.
     */
    public static void updateTopTitles(Context context, android.view.ActionMode mode, int selectedCount, int totalCount) {
        if (mode == null) {
            return;
        }
        // The count is used both to choose the plural form and as the number shown.
        mode.setTitle(context.getResources().getQuantityString(R.plurals.num_selected, selectedCount, selectedCount));
        // The second button reads select none only when every item is selected and there is at
        // least one; 5 of 5 gives select none, while 0 of 0 gives select all.
        if (mode instanceof miuix.view.EditActionMode) {
            ((miuix.view.EditActionMode) mode).setButton(android.R.id.button2, context.getString(
                    totalCount > 0 && selectedCount == totalCount ? R.string.str_select_none : R.string.str_select_all));
        }
    }

    /** The first projection's columns followed by the second's. */
    public static String[] mergeProjection(String[] first, String[] second) {
        // Column order is kept, so {"a", "b"} and {"c"} give {"a", "b", "c"}.
        String[] merged = new String[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * The attachments of mail from the sender: their message's sender list holds the address, given
     * as the selection's one parameter.
     */
    public static String buildSenderEmailSelection(String senderEmail) {
        // Both sides are lower-cased, so the match ignores case and finds the parameter anywhere
        // in the sender text; for example the parameter "BOB" also matches "jimbob". The caller
        // must bind exactly one argument for the '?'.
        return " instr(lower(" + AttachmentContants.JOINT_MESSAGE_COLUMN_ALIAS_SENDER_ADDRESS + "), lower(?)) > 0";
    }
}
