/*
 * Applies S/MIME and draft-sync extensions to the email provider. The S/MIME hooks do nothing
 * unless the feature flag captured at construction is set. When it is set, they remove per-message
 * S/MIME cache files and certificate file names when messages are deleted. They also move a
 * secured message's body into a local file, blank its stored body text, and record failed fetches
 * of secured messages. The draft hooks check a separate draft-sync switch and a per-caller
 * permission before requesting a sync of a drafts mailbox or letting an insert into a drafts
 * mailbox through.
 */
package com.android.email.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeWriter;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.smime.SmimeSignature;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class HwEmailProviderExImpl extends HwEmailProviderEx {
    /**
     * Read once per instance by the initializer below, so a later change to the S/MIME setting is
     * not seen by this object.
     */
    private boolean mIsSmimeEnabled;

    {
        mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    }

    @Override
    public void deleteCacheMessage(Context context, EmailContent.Message message) {
        if (mIsSmimeEnabled) {
            // Only secured messages have a cached S/MIME file and a certificate name to remove,
            // both keyed by account id and message id.
            if (message.isSecured()) {
                SmimeUtilities.deleteMessage(context, message.mAccountKey, message.mId);
                // delete Smime CertFileName if there has been one.
                SmimeSignature.delCertFileName(context, message.mAccountKey, message.mId);
            }
        }
    }

    @Override
    public void deleteMessageAttachments(EmailProvider provider, Uri uri) {
        if (mIsSmimeEnabled) {
            // With S/MIME off, the provider's attachment deletion for this URI is skipped
            // entirely.
            provider.deleteMessageAttachments(uri);
        }
    }

    @Override
    public void deleteSmimeFile(EmailProvider provider, String selection) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Message ids come from the first parenthesised list in the selection. For example,
        // "messageKey in (3, 7)" yields "3, 7", which is split on commas and trimmed into ids 3
        // and 7. A selection without "messageKey", without both brackets, or with ")" before "("
        // is ignored.
        if (selection != null && selection.contains("messageKey")) {
            int indexStart = selection.indexOf("(");
            int indexEnd = selection.indexOf(")");
            if (indexStart < 0 || indexEnd <= indexStart) {
                return;
            }
            long id;
            // The catch sits outside the loop, so one id that fails to parse stops processing of
            // every id after it. Files already deleted for earlier ids stay deleted.
            try {
                String idstr = selection.substring(indexStart + 1, indexEnd);
                if (!TextUtils.isEmpty(idstr)) {
                    String[] ids = idstr.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        id = Long.parseLong(ids[i].trim());
                        EmailContent.Message message = provider.getMessageById(id);
                        // Ids with no stored message are skipped.
                        if (message == null) {
                            continue;
                        }
                        if (message.isSecured()) {
                            SmimeUtilities.deleteMessage(provider.getContext(), message.mAccountKey,
                                message.mId);
                            // delete Smime CertFileName if there has been one.
                            SmimeSignature.delCertFileName(provider.getContext(),
                                message.mAccountKey, message.mId);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                LogUtils.e("HwEmailProviderExImpl", "parse message id failed," + e);
            }
        }
    }

    @Override
    public void writeSecuredMessageToFile(EmailProvider provider, EmailContent.Message message) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // An id of -1 means the message has no row yet, so its file would have no name.
        if (message.isSecured() && message.mId != -1) {
            Context context = provider.getContext();
            File smimeDir = SmimeUtilities.getSmimeDirectory(context, message.mAccountKey);
            if (!smimeDir.exists()) {
                boolean isSuccess = smimeDir.mkdirs();
                if (isSuccess) {
                    LogUtils.w("HwEmailProviderExImpl", "File create success ");
                }
            }
            FileOutputStream out = null;
            try {
                File file = SmimeUtilities.getSmimeFilename(context, message.mAccountKey,
                    message.mId);
                // Limits read and write access to the owner for a file that already exists from an
                // earlier write.
                file.setReadable(true, true);
                file.setWritable(true, true);
                out = new FileOutputStream(file);
                SmimeWriter.write(context, message, out);
                // The body is cleared only after SmimeWriter.write returns, so the content ends up
                // in the file instead of the database. If opening or writing throws, control jumps
                // to the catch blocks, and the message, its Body row and its attachments stay as
                // they were.
                message.mText = null;
                message.mTextReply = null;
                message.mHtml = null;
                message.mHtmlReply = null;
                message.mIntroText = null;
                message.mSnippet = null;
                message.save(context);
                // Every Body row with this message key gets empty strings, not nulls, in its five
                // content columns.
                ContentValues cv = new ContentValues();
                cv.put("htmlContent", "");
                cv.put("textContent", "");
                cv.put("htmlReply", "");
                cv.put("textReply", "");
                cv.put("introText", "");
                context.getContentResolver().update(EmailContent.Body.CONTENT_URI, cv,
                    "messageKey = ?", new String[] {
                        Long.toString(message.mId)
                    });
                // Attachment rows for the message are removed only after the body has been written
                // out and blanked.
                context.getContentResolver().delete(
                    EmailContent.Attachment.CONTENT_URI,
                    "messageKey=?",
                    new String[] {
                        Long.toString(message.mId)
                    });
            } catch (IOException e) {
                LogUtils.e("HwEmailProviderExImpl", "write to local file failed, track:" + e);
            } catch (MessagingException me) {
                LogUtils.e("HwEmailProviderExImpl", "write to local file failed, track:" + me);
            } finally {
                // Closes the stream whether or not writing succeeded; out is still null if the
                // file could not be opened.
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Returns the message id only when the bundle reports a nonzero result for a secured message
     * that is not fully loaded, after storing the id and result code in the map from
     * HwUtils.getFetchEasMessageFailedMap. Every other path returns -1: S/MIME off,
     * HwUtils.isConPagerDestroy true, an unknown message, or a null bundle, which leaves result at
     * 0.
     */
    @Override
    public long fetchEasMessageFailed(EmailProvider provider, Bundle bundle) {
        if (!mIsSmimeEnabled) {
            return -1;
        }
        if (HwUtils.isConPagerDestroy()) {
            return -1;
        }
        long messageId = -1;
        int result = 0;
        if (bundle != null) {
            messageId = bundle.getLong("messageId", -1);
            result = bundle.getInt("result", 0);
        }
        if (result != 0) {
            if (messageId != -1) {
                EmailContent.Message message = provider.getMessageById(messageId);
                if (message != null) {
                    if (message.isSecured() && message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE) {
                        HwUtils.getFetchEasMessageFailedMap().put(messageId, result);
                        return messageId;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void requestSyncDraft(String callingPackage, Account acct, Mailbox mailbox,
            android.accounts.Account accounts) {
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }

        // A sync is requested only for a drafts mailbox, a caller accepted by
        // HwUtils.isAllowSyncDraft and a non-null system account. The mailbox's own sync bundle
        // carries an extra flag set to false.
        if (mailbox.mType == Mailbox.TYPE_DRAFTS) {
            if (HwUtils.isAllowSyncDraft(callingPackage, acct)) {
                if (accounts != null) {
                    Bundle extras = Mailbox.createSyncBundle(mailbox.mId);
                    extras.putBoolean("__isUpdateUISyncStatus__", false);
                    ContentResolver.requestSync(accounts, "com.android.email.provider", extras);
                }
            }
        }
    }

    /**
     * Returns false whenever draft sync is disabled; otherwise returns the caller's permission
     * from HwUtils.isAllowSyncDraft.
     */
    @Override
    public boolean needSyncDraftBox(String callingPackage, Account acct) {
        boolean extFlag = false;
        if (HwUtility.isEnableSyncDraft()) {
            extFlag = HwUtils.isAllowSyncDraft(callingPackage, acct);
        }
        return extFlag;
    }

    /**
     * Returns true only when all of these hold: draft sync is enabled, provider and values are
     * non-null, pass is true, and the values name a mailbox key whose mailbox exists and is a
     * drafts mailbox. A missing key or an unknown mailbox gives false.
     */
    @Override
    public boolean allowInsert(EmailProvider provider, ContentValues values, boolean pass) {
        if (!HwUtility.isEnableSyncDraft()) {
            return false;
        }
        if (provider == null || values == null) {
            return false;
        }
        if (!pass) {
            return false;
        }
        if (values.containsKey(EmailContent.MessageColumns.MAILBOX_KEY)) {
            Mailbox mailbox = provider.restoreMailboxWithId(
                    values.getAsLong(EmailContent.MessageColumns.MAILBOX_KEY));
            if (mailbox != null && mailbox.mType == Mailbox.TYPE_DRAFTS) {
                return true;
            }
        }
        return false;
    }

}
