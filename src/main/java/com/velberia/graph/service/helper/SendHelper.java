/*
 * Sends a locally saved message through Microsoft Graph and reports the outcome as an int code.
 * sendMail loads the message's attachments and body, then copies subject, HTML body, recipients,
 * reply-to and message id into a Graph Message. It turns each local attachment into a
 * FileAttachmentExtra, rewrites inline image references in the body and passes everything to
 * SendManager.
 */
package com.velberia.graph.service.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.emailcommon.mail.Address;
import com.velberia.graph.service.helper.send.SendManager;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import android.util.Pair;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.graph.models.generated.BodyType;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class SendHelper {

	/**
	 * Returns 10 for a null message, 0 when send() completes, 12 when it throws IOException and 15
	 * for any other exception; failures in the send step are logged, not thrown.
	 */
	public static int sendMail(Account account, Context context, EmailContent.Message savedMessage) {
		if (savedMessage == null) {
			return 10;
		}
		Pair<EmailContent.Attachment[], EmailContent.Body> attachmentAndBody = GraphUtils.getAttachmentsAndBodyInMessage(context, savedMessage);
		EmailContent.Attachment[] localAttachments = attachmentAndBody.first;
		EmailContent.Body body = attachmentAndBody.second;

		com.microsoft.graph.models.extensions.Message message = new com.microsoft.graph.models.extensions.Message();
		message.subject = savedMessage.mSubject;
		ItemBody itemBody = new ItemBody();
		// The body always goes as HTML; a message without a body row is sent with empty content.
		itemBody.contentType = BodyType.HTML;
		if (body != null) {
			itemBody.content = body.mHtmlContent;
		} else {
			itemBody.content = "";
		}
		message.body = itemBody;
		// The same conversion runs for to, cc, bcc and reply-to: the packed address string is
		// unpacked and each address becomes a Recipient with its address and personal name, and a
		// null unpack result gives an empty list rather than null.
		Address[] to = Address.unpack(savedMessage.mTo);
		LinkedList<Recipient> toList = new LinkedList<>();
		if (to != null) {
			for (Address address : to) {
				Recipient recipient = new Recipient();
				EmailAddress eaddress = new EmailAddress();
				eaddress.address = address.getAddress();
				eaddress.name = address.getPersonal();
				recipient.emailAddress = eaddress;
				toList.add(recipient);
			}
		}
		message.toRecipients = toList;

		Address[] cc = Address.unpack(savedMessage.mCc);
		LinkedList<Recipient> ccList = new LinkedList<>();
		if (cc != null) {
			for (Address address : cc) {
				Recipient recipient = new Recipient();
				EmailAddress eaddress = new EmailAddress();
				eaddress.address = address.getAddress();
				eaddress.name = address.getPersonal();
				recipient.emailAddress = eaddress;
				ccList.add(recipient);
			}
		}
		message.ccRecipients = ccList;

		Address[] bcc = Address.unpack(savedMessage.mBcc);
		LinkedList<Recipient> bccList = new LinkedList<>();
		if (bcc != null) {
			for (Address address : bcc) {
				Recipient recipient = new Recipient();
				EmailAddress eaddress = new EmailAddress();
				eaddress.address = address.getAddress();
				eaddress.name = address.getPersonal();
				recipient.emailAddress = eaddress;
				bccList.add(recipient);
			}
		}
		message.bccRecipients = bccList;

		// sentDateTime is the time of this call, not when the message was saved.
		message.sentDateTime = Calendar.getInstance();
		message.internetMessageId = savedMessage.mMessageId;
		Address[] replyTo = Address.unpack(savedMessage.mReplyTo);
		LinkedList<Recipient> replyToList = new LinkedList<>();
		if (replyTo != null) {
			for (Address address : replyTo) {
				Recipient recipient = new Recipient();
				EmailAddress eaddress = new EmailAddress();
				eaddress.address = address.getAddress();
				eaddress.name = address.getPersonal();
				recipient.emailAddress = eaddress;
				replyToList.add(recipient);
			}
		}
		message.replyTo = replyToList;


		LinkedList<FileAttachmentExtra> attachments = new LinkedList<>();
		for (EmailContent.Attachment itemAttachment : localAttachments) {
			FileAttachmentExtra fileAttachology = parseFileAttachmentFromLocalAttachment(itemAttachment);
			attachments.add(fileAttachology);
		}
		// Runs after the body and attachments are built and before the send, so the request
		// carries the rewritten content.
		hanlderBodyWithInline(context, message, attachments);
		try {
			SendManager.getApi(context, account.mEmailAddress, message, savedMessage, attachments)
			.send();
			return 0;
		} catch (Exception e) {
			Ms365LogUtils.e("sendMail error", e);
			if (e instanceof IOException) {
				return 12;
			}
			return 15;
		}

	}






	/**
	 * Copies the local attachment fields one to one; an attachment counts as inline exactly when
	 * its content id is non-empty, and mLocation is carried as the server id.
	 */
	public static FileAttachmentExtra parseFileAttachmentFromLocalAttachment(EmailContent.Attachment attachment){
		FileAttachmentExtra fileAttachment = new FileAttachmentExtra();
		fileAttachment.name = attachment.mFileName;
		fileAttachment.contentType = attachment.mMimeType;
		fileAttachment.size = attachment.mSize;
		fileAttachment.contentId = attachment.mContentId;
		fileAttachment.isInline = !TextUtils.isEmpty(fileAttachment.contentId);
		fileAttachment.cachedFileUri = attachment.getCachedFileUri();
		fileAttachment.contentUri = attachment.getContentUri();
		fileAttachment.contentBytes = attachment.mContentBytes;
		fileAttachment.serverID = attachment.mLocation;
		return fileAttachment;
	}

	// Rewrites inline image references in the body to cid: links
	private static void hanlderBodyWithInline(final Context context, com.microsoft.graph.models.extensions.Message message, LinkedList<FileAttachmentExtra> response) {
		// Each key of the map from getInlineImage is replaced throughout the body by "cid:" plus
		// that attachment's content id, and the matching attribute is removed; e.g. with content
		// id img1 the text data-cid="img1" and its leading space disappear.
		ItemBody body = message.body;
		if (body != null) {
			String content = body.content;
			if(!TextUtils.isEmpty(content)) {
				Map<String, EmailContent.Attachment> attColumnMap = AttachmentUtils.getInlineImage(content, context);
				if (attColumnMap != null && !attColumnMap.isEmpty()) {
					for (String item : attColumnMap.keySet()) {
						Ms365LogUtils.d("hanlderBodyWithInline-->Origin contentId:" + item + " ,replace :" + attColumnMap.get(item).mContentId);
						content = content.replace(item, "cid:" + attColumnMap.get(item).mContentId).replace(" data-cid=\"" + attColumnMap.get(item).mContentId + "\"", "");
					}
				}
			}
			// The content is written back even when nothing matched, so a null or empty body stays
			// as it was.
			body.content = content;
		}
	}

}
