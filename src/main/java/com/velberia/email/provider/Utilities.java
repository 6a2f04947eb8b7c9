/*
 * Stores messages fetched from a mail server into the local email content provider, and also holds
 * unrelated helpers for spam checks, layout direction, dialogs and login errors. A fetched message
 * enters through the copyOneMessageToProvider overloads: the outer ones find or create the local
 * row, and the innermost one parses headers, S/MIME state and body, then saves the message, its
 * calendar events, body and attachments. negotiate and getAllCids sort MIME parts into body parts
 * and attachments by the content ids the HTML refers to. saveCalendar writes event rows as one
 * provider batch and needs the message row saved first so it has an id.
 */
package com.velberia.email.provider;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Observance;
import com.android.emailcommon.provider.TimeZone;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.velberia.contact.ui.BContactCons;
import com.android.email.EmailApplication;
import com.android.email.provider.DBHelper;
import com.android.email.provider.EmailProvider;
import com.android.email.LegacyConversions;
import com.velberia.email.Preferences;
import com.velberia.email.callback.SyncFailManager;
import com.android.email.mail.store.Pop3Store;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailTypeEvent;
import com.velberia.emailcommon.Logging;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Message;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.ConversionUtilities;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Strings;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.ContactHelper;
import com.velberia.mail.utils.JobSchedulerUtils;
import com.velberia.smime.SmimeState;
import com.velberia.smime.SmimeUtil;
import com.norvavio.mail.cardinfo.MessageCardInfoAnalyzer;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.contact.BContact;
import com.norvavio.mail.rom.db.contact.PublicBContact;
import com.norvavio.multiwindow.filterrule.FilterRuleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.WpsAlertDialog;

public class Utilities {
    static final Pattern IP_ADDRESS_PATTERN = Pattern
            .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");

    /**
     * Same as the overload below with forceSave false, so a message already loaded completely is
     * not rewritten unless its S/MIME flag has bit 4 set.
     */
    public static void copyOneMessageToProvider(Context context,
                                                Message message, Account account, Mailbox mailbox,
                                                int loadStatus, boolean existingOnly, boolean checkFilterRule) {
        copyOneMessageToProvider(context, message, account, mailbox, loadStatus,
                false, existingOnly, checkFilterRule);
    }

    /**
     * Looks up the local row by account, mailbox and server uid; when none exists a new unsaved
     * message is built, unless existingOnly is true, in which case nothing is stored.
     */
    public static void copyOneMessageToProvider(Context context,
            Message message, Account account, Mailbox mailbox,
            int loadStatus, boolean forceSave, boolean existingOnly, boolean checkFilterRule) {
		EmailContent.Message localMessage = null;

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					EmailContent.Message.CONTENT_URI,
					EmailContent.Message.CONTENT_PROJECTION,
					"accountKey=? AND mailboxKey=? AND syncServerId=?",
					new String[] { String.valueOf(account.mId),
							String.valueOf(mailbox.mId),
							String.valueOf(message.getUid()) }, null);
			// A null cursor from the resolver ends the call without storing anything.
			if (c == null) {
				return;
			}
            if (c.moveToNext()) {
				localMessage = EmailContent.getContent(c,
						EmailContent.Message.class);
            } else if (!existingOnly) {
				localMessage = new EmailContent.Message();

            }

            if (localMessage == null) {
                return;
			}
            // The keys are set on the local message even for a row read from the database, so the
            // row is tied to the account and mailbox passed in.
            localMessage.mMailboxKey = mailbox.mId;
            localMessage.mAccountKey = account.mId;

            // Filter rules run only when both the caller asks for them and loadStatus is 5, before
            // the content is copied.
            if (checkFilterRule) {
                if (loadStatus == 5) {
                    FilterRuleUtil.INSTANCE.checkFilterRules(context, message, localMessage);
                }
            }
            copyOneMessageToProvider(context, message, localMessage, loadStatus, forceSave, account);
        } finally {
            // The cursor is closed here on every path, including the early returns above.
            if (c != null) {
                c.close();
            }
        }
    }

	/**
	 * Returns null for null HTML, otherwise a list that may be empty. Duplicates are kept in order
	 * of appearance.
	 */
	public static ArrayList<String> getAllCids(String htmlContent) {
		ArrayList<String> set = null;
		if (htmlContent != null) {
			set = new ArrayList<String>();
			// find all of cid
			String regx = "<img[^>]*src=\"cid(?-i):([^\"]*)\"";
			Pattern pat = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pat.matcher(htmlContent);
			while (matcher.find()) {
				String cid = matcher.group(1);
				// Blank ids such as src="cid: " are skipped.
				if (cid != null && cid.trim().length() > 0) {
					set.add(cid);
				}
			}
		}
		return set;
	}

	/**
	 * Opens its own helper on the provider database file and writes the table directly, not
	 * through the content resolver.
	 */
	public static void clearCalendar(Context context) {
		if (context == null) {
			return;
		}
		DBHelper.DatabaseHelper databaseHelper = new DBHelper.DatabaseHelper(context,
				"EmailProvider.db");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		if (db == null) {
			return;
		}
		ContentValues value = new ContentValues();
		// Mailboxes of the type below whose syncKey is above 0 get syncKey "0"; the number of
		// changed rows is logged and the database is closed afterwards.
		value.put("syncKey", "0");
		int count = db.update("Mailbox", value, "syncKey>0 and type=?",
				// 65: 本地日历的mailbox type
				new String[] { "65" });
		LogUtils.i(LogUtils.TAG, "clearCalendar : " + count);
		db.close();

	}

    /**
     * 根据正文中引用的cid重新划分正文部分和附件部分
     */
    public static void negotiate(String htmlContent, ArrayList<Part> viewables, ArrayList<Part> attachments) {
        // A null list leaves both lists untouched. A null htmlContent gives null cids, so no part
        // counts as referenced.
        if (viewables == null || attachments == null) {
            LogUtils.w(LogUtils.TAG, "viewable or attachment is null");
            return;
        }
        ArrayList<String> cids = getAllCids(htmlContent);
        ArrayList<Part> newAttachments = new ArrayList<Part>();
        ArrayList<Part> newViewables = new ArrayList<Part>();
        try {
            for (Part part : viewables) {
                String mimeType = Strings.nullToEmpty(part.getMimeType()).toLowerCase();
                // Text parts without a content id go by the inline test; a text part that has a
                // content id and a file name but is not referenced by the HTML becomes an
                // attachment with its body dropped; any other text part stays viewable.
                if (mimeType.startsWith("text")) {
                    String name = MimeUtility.getHeaderParameter(
                            MimeUtility.unfoldAndDecode(part.getContentType()), "name");
                    if (name == null) {
                        name = MimeUtility.getHeaderParameter(
                                MimeUtility.unfoldAndDecode(part.getDisposition()), "filename");
                    }
                    if (part.getContentId() == null) {
                        if (ConversionUtilities.isInlinePart(part)) {
                            newViewables.add(part);
                        } else {
                            newAttachments.add(part);
                        }
                    } else if (name != null && (cids == null || !cids.contains(part.getContentId()))) {
                        newAttachments.add(part);
                        part.setBody(null);
                    } else {
                        newViewables.add(part);
                    }
                } else if (!mimeType.equals("application/pkcs7-signature")
                        && !mimeType.equals("application/pkcs7-mime")) {
                    if (cids != null && cids.contains(part.getContentId())) {
                        newViewables.add(part);
                    } else {
                        part.setBody(null);
                        newAttachments.add(part);
                    }
                }
            }
            for (Part part : attachments) {
                String mimeType = Strings.nullToEmpty(part.getMimeType()).toLowerCase();
                // A referenced attachment moves to the body parts unless it is TIFF. For example,
                // HTML with cid:img1 and an image/png attachment with content id img1 moves that
                // part to viewables.
                if (cids != null && cids.contains(part.getContentId()) && !mimeType.equals("image/tiff")) {
                    newViewables.add(part);
                } else {
                    newAttachments.add(part);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
            return;
        }
        // Both lists are replaced in place. If an exception stopped the loops, both lists are
        // left as they were.
        viewables.clear();
        viewables.addAll(newViewables);
        attachments.clear();
        attachments.addAll(newAttachments);
    }

    /**
     * Fills localMessage from the fetched message and writes it with its body, calendar data and
     * attachments. loadStatus 5 skips body parsing, body size and body storage. Every exception is
     * caught and logged, so a failure leaves whatever rows were written before it.
     */
    public static void copyOneMessageToProvider(Context context,
											Message message, EmailContent.Message localMessage, int loadStatus,
											boolean forceSave, Account account) {
        try {
            EmailContent.Body body = null;
            // An id of -1 means the message has no row yet, so there is no stored body to restore.
            if (localMessage.mId != -1L) {
				body = EmailContent.Body.restoreBodyWithMessageId(context,
						localMessage.mId);
            }
            if (body == null) {
                body = new EmailContent.Body();
			} else {
				// If the message has been loaded, don't touch it
                // unless forced
                if (localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE) {
                    // A stored, fully loaded message returns at once unless forceSave is true or
                    // bit 4 of its S/MIME flag is set.
                    if (!forceSave && (localMessage.mFlagSmime & 4) == 0) {
                        return;
                    }
                }
            }

            try {
                // 第一步 : 邮件头部的Header解析
                LegacyConversions.updateMessageFields(localMessage, message, localMessage.mAccountKey,
                        localMessage.mMailboxKey);

                // 第二步 : smime安全邮件处理, 如果正文被加密，则用解密后的内容解析正文， flagSmime是安全邮件标记位
                SmimeState smimeState = SmimeUtil.getStatus(message);
                // The flag is first set from the raw message status, 6 for status 1 and 5 for
                // status 2; the branches below may overwrite it once the message is fully loaded.
                if (smimeState.getStatus() == 1) {
                    localMessage.mFlagSmime = 6;
                }else if(smimeState.getStatus() == 2){
                    localMessage.mFlagSmime = 5;
                }
                Part part = message;
                if (loadStatus == EmailContent.Message.FLAG_LOADED_COMPLETE) {
                    // Status 1 or flag bit 2 leads to decryption, done only when a certificate is
                    // installed; without one, part stays the raw message. If the decrypted content
                    // has status 2, the signed-mail handler runs on it and the flag becomes 3.
                    if (smimeState.getStatus() == 1
                            || (localMessage.mFlagSmime & 2) != 0) {
                        if (MailPrefs.get(context).hasInstallCert()) {
                            part = SmimeUtil.decrypt((MimeMessage) message);
                            localMessage.mFlagSmime = 2;
                            // 2.内容解密之后，又做一次签名校验
                            if (SmimeUtil.getStatus(part).getStatus() == 2) {
                                part = SmimeUtil.handlerSignedMail(part, localMessage,
                                        context);
                                localMessage.mFlagSmime = 3;
                            }
                        }
                    } else if(smimeState.getStatus() == 2
                            || (localMessage.mFlagSmime & 1) != 0) {
                        part = SmimeUtil.handlerSignedMail(message, localMessage, context);
                        localMessage.mFlagSmime = 1;
                    }
                }

                //第三步 对邮件正文的处理
                ArrayList<Part> viewables = new ArrayList<Part>();
                ArrayList<Part> attachments = new ArrayList<Part>();
                // The parts are collected from the decrypted or verified part when one was
                // produced, otherwise from the message itself.
                MimeUtility.collectParts(part, viewables, attachments);
                // parse body fields
                ConversionUtilities.BodyFieldData data = null;
                boolean isHtmlComplete = true;
                // With loadStatus 5, data stays null, no calendar events are passed on below, and
                // isHtmlComplete stays true.
                if (loadStatus != 5) {
                    data = ConversionUtilities.parseBodyFields(viewables, localMessage.mFrom,
                            localMessage.mSubject, localMessage.mAccountKey, localMessage.mMailboxKey);
                    localMessage.setFlags(data.isQuotedReply, data.isQuotedForward, data.messageFlag);
                    localMessage.mSnippet = data.snippet;
                    localMessage.isBodyCalc = data.isBodyCalc;
                    localMessage.mText = data.textContent;
                    localMessage.mHtml = data.htmlContent;
                    localMessage.mQuoteIndex = data.quoteIndex;

                    if (!TextUtils.isEmpty(data.meetingInfo)) {
                        localMessage.mMeetingInfo = data.meetingInfo;
                    }

                    // set body
                    body.mTextContent = localMessage.mText;
                    body.mHtmlContent = localMessage.mHtml;
                    body.mHtmlReply = data.htmlReply;
                    body.mTextReply = data.textReply;
                    body.mIntroTextPlain = data.introText;
                    body.mQuotedTextStartPos = data.quoteIndex;
                    body.mShortBody = data.shortBody;
                    isHtmlComplete = data.isHtmlComplete;
                }

                // Image tags that point at a TIFF attachment's content id are removed from the
                // HTML.
                if (body.mHtmlContent != null) {
                    for (int i = 0; i < attachments.size(); i++) {
                        if (attachments.get(i).isMimeType("image/tiff")) {
                            body.mHtmlContent = AttachmentUtilities.removeImgTag(
                                    body.mHtmlContent, attachments.get(i).getContentId());
                        }
                    }
                }

        // pop3 complete messages may not have 'download' called yet , but be ready for use.
				if (message instanceof Pop3Store.Pop3Message) {
                    // A partial POP3 load whose HTML lacks its closing tag is only logged;
                    // otherwise a POP3 message the store already reports as complete is promoted
                    // to a complete load, so the later steps treat it as complete.
                    if (loadStatus == EmailContent.Message.FLAG_LOADED_PARTIAL
                            && !isHtmlComplete) {
                        LogUtils.i(Logging.LOG_TAG,
                                "load message complete but body doesn't have </html>");
                    } else {
                        Pop3Store.Pop3Message popMessage = (Pop3Store.Pop3Message) message;
                        if (loadStatus != EmailContent.Message.FLAG_LOADED_COMPLETE
                                && popMessage.isComplete()) {
                            LogUtils.i(Logging.LOG_TAG,
                                    "load message complete in pop3 service under sync thread");
                            loadStatus = EmailContent.Message.FLAG_LOADED_COMPLETE;
                        }
                    }
                }

                localMessage.mFlagLoaded = loadStatus;

				if (loadStatus != 5) {
					localMessage.mBodySize = message.getSize();
				}

                // Parts are re-sorted against the final HTML only on a complete load, and the
                // attachment flag is set from what is left in attachments; other loads keep the
                // previous flag value.
                if (loadStatus == EmailContent.Message.FLAG_LOADED_COMPLETE) {
                    negotiate(body.mHtmlContent, viewables, attachments);

					if (attachments.size() > 0) {
						localMessage.mFlagAttachment = true;
						KingsoftAgent.onEventHappened("WPSMAIL_B18");
					} else {
						localMessage.mFlagAttachment = false;
					}
				}

                // More than 700000 characters of HTML or text sets mTurncated to 1; the flag is
                // never reset to 0 here.
                if ((body.mHtmlContent != null && body.mHtmlContent.length() > 700000)
                        || (body.mTextContent != null && body.mTextContent.length() > 700000)) {
					localMessage.mTurncated = 1;
				}

                // Statistics are sent only for a message not yet in the database, and this check
                // must run before saveOrUpdate, which makes isSaved true. Flag 0 is reported as
                // normal, bit 2 as encrypted, bit 1 as signed.
                if (!localMessage.isSaved()) {
                    if (localMessage.mFlagSmime == 0) {
                        KsoStatProxy.getInstance().onEventHappened(
                                new MailTypeEvent("normal", account.getDomain(),
                                        account.getProtocol(context)));
                    } else if ((localMessage.mFlagSmime & 2) != 0) {
                        KsoStatProxy.getInstance().onEventHappened(
                                new MailTypeEvent("encrypted", account.getDomain(),
                                        account.getProtocol(context)));
                    } else if ((localMessage.mFlagSmime & 1) != 0) {
                        KsoStatProxy.getInstance().onEventHappened(
                                new MailTypeEvent("signed", account.getDomain(),
                                        account.getProtocol(context)));
                    }
                }

                // When the account address appears in neither To nor Cc but is the sender, the
                // message is marked read and bit 0x4000000 is set in its flags.
                if (isBccMyself(message, account.mEmailAddress.toLowerCase())) {
                    localMessage.mFlagRead = true;
                    localMessage.mFlags |= 0x4000000;
                }

                // 第四步：保存到数据库
                saveOrUpdate(localMessage, context);

                //保存会议
                saveCalendar(context, localMessage, account, data == null ? null : data.events);

                // The body is keyed to the message id only after the save above has given the
                // message an id.
                body.mMessageKey = localMessage.mId;

                if (loadStatus != 5) {
                    LegacyConversions.updateInlineParts(context, localMessage, viewables, loadStatus != EmailContent.Message.FLAG_LOADED_COMPLETE);
                    // store the body
                    if (!body.isSaved()) {
                        long sBodyId = EmailContent.Body.restoreBodyIdWithMessageKey(context,
                                localMessage.mId);
                        if (sBodyId != -1L) {
                            body.mId = sBodyId;
                        }
                    }
                    if (body.isSaved()) {
                        // Both the update and the insert add notify_ui_refresh=true to the URI;
                        // the new body id is taken from the last path segment of the returned URI.
                        Uri uri = body.getUri().buildUpon()
                                .appendQueryParameter("notify_ui_refresh", "true")
                                .build();
                        context.getContentResolver().update(uri, body.toContentValues(), null, null);
                    } else {
                        Uri bUri = body.mBaseUri.buildUpon()
                                .appendQueryParameter("notify_ui_refresh", "true")
                                .build();
                        body.mId = Long.parseLong(context.getContentResolver().insert(bUri,
                                body.toContentValues()).getLastPathSegment());
                    }
                }

                // if we have downloaded the complete message, update the
                // attachment infos
                if (message instanceof Pop3Store.Pop3Message) {
                    if (loadStatus == EmailContent.Message.FLAG_LOADED_COMPLETE) {
                        LegacyConversions.updateAttachments(context, localMessage, attachments, false);
                    }
                } else {
                    if (loadStatus != 4) {
                        LegacyConversions.updateAttachments(context, localMessage, attachments, false);
                    }
                }

                // After a complete load, auto-download is scheduled when any part is left, the
                // message is analysed for card info, and the sync-failure record for this uid is
                // removed.
                if (loadStatus == EmailContent.Message.FLAG_LOADED_COMPLETE) {
                    if (viewables.size() > 0 || attachments.size() > 0) {
                        JobSchedulerUtils.scheduleAttachmentAutoDownloadService(context);
                    }

                    MessageCardInfoAnalyzer analyzer = new MessageCardInfoAnalyzer(context);
                    analyzer.analyzeMessage(localMessage);
                    new SyncFailManager(context).remove(account.mId, message.getUid());
                }
            } catch (MessagingException me) {
                LogUtils.e(Logging.LOG_TAG, "Error while copying downloaded message." + me);
				me.printStackTrace();
			}
		} catch (RuntimeException re) {
            LogUtils.e(
                    Logging.LOG_TAG,
                    "RuntimeException " + "rte Error while storing downloaded message."
                            + re.toString() + " localMessage.mId = " + localMessage.mId);
			re.printStackTrace();
		} catch (IOException ioe) {
            LogUtils.e(Logging.LOG_TAG, "Error while storing attachment." + ioe.toString());
			ioe.printStackTrace();
		} catch (Exception e) {
            LogUtils.e(Logging.LOG_TAG, "Error while storing attachment." + e.toString());
			e.printStackTrace();
		}
	}

    /**
     * Stores events as one provider batch: it deletes this message's old event attachments, then
     * inserts each event with its alarms, attendees, time zone and observances. With null or empty
     * events the batch is empty and nothing changes; any exception is printed and dropped, so no
     * part of the batch is retried.
     */
    private static void saveCalendar(Context context, EmailContent.Message localMessage, Account account,
            ArrayList<EmailContent.Event> events) {
        final ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        try {
            localMessage.mEvents = events;
            if (localMessage.mEvents != null && !localMessage.mEvents.isEmpty()) {
                // For each event the sender and all To, Cc and Bcc addresses are added as
                // attendees before an attachment is built from the entity; a null attachment is
                // simply not added.
                localMessage.mEventAttachments = Lists.newArrayList();
                ops.add(ContentProviderOperation.newDelete(EmailContent.EventAttachment.CONTENT_URI)
                        .withSelection("messageKey=?",
                                new String[] {
                                    String.valueOf(localMessage.mId)
                                })
                        .build());
                for (EmailContent.Event event : localMessage.mEvents) {
                    final Entity entity = event.toEntity();
                    // 2: organizer, 1: attendee
                    EmailProvider.addAttendeeToEvent(localMessage.mFrom, entity,
                            2);
                    EmailProvider.addAttendeeToEvent(localMessage.mTo, entity,
                            1);
                    EmailProvider.addAttendeeToEvent(localMessage.mCc, entity,
                            1);
                    EmailProvider.addAttendeeToEvent(localMessage.mBcc, entity,
                            1);
                    EmailContent.Attachment attachment = CalendarUtilities.createAttachmentForEntity(context,
                            entity, localMessage, 16, null, account, null);
                    if (attachment != null) {
                        localMessage.mEventAttachments.add(attachment);
                    }
                }
                // Event rows are inserted only when every event produced an attachment, since both
                // list sizes must match; otherwise only the delete and the statistics event
                // remain.
                if (localMessage.mEvents != null && localMessage.mEventAttachments != null
                        && localMessage.mEvents.size() == localMessage.mEventAttachments.size()) {
                    for (int j = 0; j < localMessage.mEvents.size(); j++) {
                        EmailContent.Event event = localMessage.mEvents.get(j);
                        // An unsaved message keeps whatever message key the event already had,
                        // while attendees, time zones and observances always get localMessage.mId.
                        if (localMessage.isSaved()) {
                            event.setMessageKey(localMessage.mId);
                        }
                        ops.add(ContentProviderOperation.newInsert(EmailContent.Event.CONTENT_URI)
                                .withValues(event.toContentValues())
                                .build());
                        // The index of the event insert in ops is used as a back reference, so
                        // child rows get the event's new id when the batch runs. For example, with
                        // the delete at 0, the event at 1 and an alarm at 2, the alarm's eventKey
                        // comes from result 1.
                        int eventInsertedIndex = ops.size() - 1;
                        if (event.getAlarms() != null && event.getAlarms().size() > 0) {
                            for (Alarm alarm : event.getAlarms()) {
                                ops.add(ContentProviderOperation
                                        .newInsert(Alarm.CONTENT_URI)
                                        .withValues(alarm.toContentValues())
                                        .withValueBackReference("eventKey",
                                                eventInsertedIndex)
                                        .build());
                            }
                        }
                        if (event.getAttendees() != null && !event.getAttendees().isEmpty()) {
                            for (Attendee attendee : event.getAttendees()) {
                                attendee.setMessageKey(localMessage.mId);
                                ops.add(ContentProviderOperation
                                        .newInsert(Attendee.CONTENT_URI)
                                        .withValues(attendee.toContentValues())
                                        .withValueBackReference("eventKey",
                                                eventInsertedIndex)
                                        .build());
                            }
                        }
                        if (event.getTimezone() != null) {
                            TimeZone timeZone = event.getTimezone();
                            timeZone.setMessageKey(localMessage.mId);
                            ops.add(ContentProviderOperation
                                    .newInsert(TimeZone.CONTENT_URI)
                                    .withValues(timeZone.toContentValues())
                                    .withValueBackReference("eventKey", eventInsertedIndex)
                                    .build());
                            // Observances reference both the event insert and the time zone
                            // insert, which always comes just before them in ops.
                            int timezoneInsertedIndex = ops.size() - 1;
                            if (!timeZone.getObservances().isEmpty()) {
                                for (Observance observance : timeZone.getObservances()) {
                                    observance.setMessageKey(localMessage.mId);
                                    ops.add(ContentProviderOperation
                                            .newInsert(Observance.CONTENT_URI)
                                            .withValues(observance.toContentValues())
                                            .withValueBackReference("eventKey",
                                                    eventInsertedIndex)
                                            .withValueBackReference("timezoneKey",
                                                    timezoneInsertedIndex)
                                            .build());
                                }
                            }
                        }
                    }
                }

                KsoStatProxy.getInstance().onEventHappened(
                        new MailTypeEvent("calendar", account.getDomain(),
                                account.getProtocol(context)));
            }
            context.getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Updates when the content already has an id, otherwise inserts it, which sets the id used by
	 * later steps.
	 */
	public static void saveOrUpdate(EmailContent content, Context context) {
		if (content.isSaved()) {
			content.update(context, content.toContentValues());
        } else {
			content.save(context);
		}
	}

    /** With no network, says so in a toast and answers true (the caller then stops its request). */
    public static boolean showErrorToastIfNoNetwork(Context context) {
        if (com.velberia.email.retrofit.NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        android.widget.Toast.makeText(context, com.android.email.R.string.error_no_network,
                android.widget.Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * True only if some running process has the package name and foreground importance; a null
     * process list gives false.
     */
    public static boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) EmailApplication
                .getInstance().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = EmailApplication.getInstance()
                .getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated
            // with.
            if (appProcess.processName != null
                    && appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

	public static boolean isIPAddress(final String hostAddress) {
		if (TextUtils.isEmpty(hostAddress)) {
			return false;
        }

		if (hostAddress.length() < 7 || hostAddress.length() > 15) {
			return false;
		}

		Matcher matcher = IP_ADDRESS_PATTERN.matcher(hostAddress);
		return matcher.find();

	}

    /**
     * Escapes LIKE wildcards and quotes with "/" as the escape character. "/" is doubled first so
     * the slashes added later are not doubled again; single quotes are doubled SQL-style. For
     * example "50%_it's" becomes "50/%_it''s". Null or empty input gives "".
     */
    public static String preProcessSql(String str){
        if (str != null && !str.isEmpty()) {
            str = str.replaceAll("/", "//").replaceAll("\\\\", "/\\\\").replaceAll("%", "/%")
                    .replaceAll("'", "''").replaceAll("\\[", "/\\[").replaceAll("&", "/&")
                    .replaceAll("\\|", "/\\|").replaceAll("\"", "/\"");
            return str;
        }else{
            return "";
        }
    }
    /**
     * 获取对应SMTP是否为独立验证
     */
    public static boolean isSMTPIndependentVerification(Context context, String accountId) {
        AccountPreferences accountPreferences = AccountPreferences.get(context, accountId);
        return accountPreferences.isSMTPIndependentVerification();
    }

    /**
     * Only the first From address is checked. The spam lookup runs only when spam support is on: a
     * personal entry for sender and account decides alone, blacklisted unless whitelisted; with no
     * personal entry, a public entry with an email counts when spam shield is on.
     */
    public static boolean isBlackMessage(Context context, Account account, Address[] from, Address[] to, Address[] cc) {
        if (account == null) {
            return false;
        }

        if (from != null && from.length > 0 && BContactCons.isSupportSpam()) {
            BContact bContact = RoomDatabase.getInstance(context).bContact()
                    .loadByEmail(from[0].getAddress().toLowerCase(), account.getEmailAddress().toLowerCase());
            if (bContact != null) {
                return !bContact.isWhitelist();
            } else {
                PublicBContact bContact1 = RoomDatabase.getInstance(context).publicBContactDao()
                        .loadBContact(from[0].getAddress().toLowerCase());
                if (Preferences.getPreferences(context).isSpamShield() && (bContact1 != null)
                        && (bContact1.mEmail != null)) {
                    return true;
                }
            }
        }

        boolean ret = false;

        // Any sender whose contact type has the BLACK_FROM bit is blacklisted.
        if (from != null && from.length > 0) {
            int contactType = ContactHelper.getContactType(context,
                    from[0].getAddress(), account.getEmailAddress());
            if ((contactType & ContactContent.ContactValue.BLACK_FROM) != 0) {   //有的可作为发件人的地址不仅有一个，而是有多个，但这个功能暂不考虑这点
                return true;
            }
        }

        // The recipient rule applies only to exactly one To with no Cc, or exactly one Cc with no
        // To; a message to the sender's own address never counts. Any other recipient layout
        // returns false.
        if (to != null && to.length == 1 && (cc == null || cc.length == 0)) {
            if (from != null && from.length > 0 && from[0].getAddress().equalsIgnoreCase(to[0].getAddress())) {
                return false;  //发件人和收件人相同的邮件，不能放入黑名单
            }
            int contactType = ContactHelper.getContactType(context, to[0].getAddress(),
                    account.getEmailAddress());
            ret = (contactType & ContactContent.ContactValue.BLACK_RECIPIENT) != 0;
        } else if (cc != null && cc.length == 1 && (to == null || to.length == 0)) {
            if (from != null && from.length > 0 && from[0].getAddress().equalsIgnoreCase(cc[0].getAddress())) {
                return false;  //发件人和抄送人相同的邮件，不能放入黑名单
            }
            int contactType = ContactHelper.getContactType(context, cc[0].getAddress(),
                    account.getEmailAddress());
            ret = (contactType & ContactContent.ContactValue.BLACK_RECIPIENT) != 0;
        }

        return ret;
    }

    /**
     * The direction comes from the configuration locale, not from the view's own layout direction;
     * a null argument gives false.
     */
    public static boolean isLayoutDirectionRTL(Context context) {
        return context != null
                && TextUtils
                .getLayoutDirectionFromLocale(context.getResources()
                        .getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLayoutDirectionRTL(View view) {
        return view != null
                && TextUtils
                .getLayoutDirectionFromLocale(view.getResources()
                        .getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * webview证书错误时的提示选择框
     */
    public static void handleWebviewSslError(final SslErrorHandler handler, Context context) {
        // Choosing continue calls proceed on the handler and choosing cancel calls cancel.
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
        builder.setMessage(R.string.webview_sslerror_handle_hitmessage);
        builder.setPositiveButton(R.string.webview_sslerror_handle_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.webview_sslerror_handle_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handler.cancel();
                    }
                });
        builder.create().show();
    }
    /**
     * Lookups are exact and case-sensitive, so an upper-case or sub-domain name is not found.
     */
    static final Set<String> domainMap = ImmutableSortedSet.of(
            "126.com", "163.com", "yeah.net", "sina.com", "sina.com.cn","sina.cn", "sina.vip.cn"
    );

    /**
     * 在添加账号的时候展示错误信息
     * 和授权码相关的错误信息
     * @param domainName 要校对的域名
     * @return {@code true} - 展示
     * {@code false} - 不接展示
     */
    public static boolean showAuthorizationCode(final String domainName) {
        if (TextUtils.isEmpty(domainName)) {
            return false;
        }
        return domainMap.contains(domainName);
    }

    /**
     * Returns -1 for empty or unlisted names; listed names starting with "sina." get their own
     * message string, all other listed names get the general one.
     */
    public static int getAuthorizationErroResId(final String domainName) {
        if (TextUtils.isEmpty(domainName)) {
            return -1;
        }
        if (domainMap.contains(domainName)) {
            if (domainName.startsWith("sina.")){
                return R.string.login_err_sina_message;
            } else {
                return R.string.login_err_message;
            }
        }
        return -1;
    }

    /**
     * Compares the lowercased To, Cc and From addresses with the given address, which the caller
     * lowercases. It returns true only when that address is missing from To and Cc and appears in
     * From; a MessagingException gives false.
     */
    private static boolean isBccMyself(Message message, String accountEmailAddress) {
        try {
            //只记录这样的邮件：收件人、抄送人都不是我，但其他方式能, 如：bcc
            Address[] tos = message.getRecipients(Message.RecipientType.TO);
            for (Address address : tos) {
                if (accountEmailAddress.equals(address.getAddress().toLowerCase())) {
                    return false;
                }
            }

        // if cc contains me
        Address[] ccs = message.getRecipients(Message.RecipientType.CC);
        for (Address address : ccs) {
            if (accountEmailAddress.equals(address.getAddress().toLowerCase())) {
                return false;
            }
            }

            // 发件人是我，且收件人、抄送人都不是我
            Address[] from = message.getFrom();
            for (Address address : from) {
                if (accountEmailAddress.equals(address.getAddress().toLowerCase())) {
                    return true;
                }
            }
        } catch (MessagingException e) {
        }

        return false;
    }

    /**
     * When not installed and a listener exists, the listener is called at once with a null dialog
     * and 0 and no dialog appears; otherwise a dialog is shown whose install button calls
     * clickListener.
     */
    public static void handleSecurityAttachmentInstallDialog(Context context, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener clickListener2, boolean isInstalled) {
        if (!isInstalled && clickListener != null) {
            clickListener.onClick(null, 0);
            return;
        }
        new WpsAlertDialog.Builder(context)
                .setTitle(R.string.attachments_security_alert_install_title)
                .setMessage(R.string.attachments_security_alert_install_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.attachments_security_install, clickListener).create().show();
    }


    /**
     * Only for the Tibetan language code "bo", the view height is set to the 40 dp dimension. The
     * layout params are cast to LinearLayout.LayoutParams, so the view must sit inside a
     * LinearLayout.
     */
    public static void handleLanguageBo(TextView textView) {
        if ((Locale.getDefault().getLanguage()).equals("bo")) {
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutparams.height =
                    textView.getResources().getDimensionPixelOffset(R.dimen.ui_40_dp);
            textView.setLayoutParams(layoutparams);
        }
    }
}
