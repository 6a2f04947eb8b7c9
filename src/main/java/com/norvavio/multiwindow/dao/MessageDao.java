/*
 * Declares the lookups used for chat messages, mailbox records, attachments, conversations, single
 * messages and conversation certificates. Most take a URI string and return LiveData, while the
 * four plain-return methods give their result directly or null.
 */
package com.norvavio.multiwindow.dao;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.email.mail.attachment.AttachmentBean;
import com.velberia.email.mail.attachment.MailboxRecord;
import com.velberia.mail.browse.ConversationLargeMessage;
import com.android.email.browse.ConversationMessage;
import com.velberia.mail.chat.ChatMessage;
import com.android.email.providers.Attachment;
import com.android.email.providers.Conversation;
import com.android.email.providers.Message;
import com.velberia.smime.db.ConversationCertificate;

import java.util.List;

public interface MessageDao {
    LiveData<List<ChatMessage>> getChatMessageListLiveData(String uri, String selection,
            ViewModel viewModel);

    LiveData<List<MailboxRecord>> getMailboxRecord(String uriString, ViewModel viewModel);

    /**
     * The fourth-to-last string parameter is passed to the provider as the sort order.
     */
    LiveData<List<AttachmentBean>> getAttachmentList(String uriString, String selection,
            String sOrderByTimeStamp, ViewModel viewModel);

    LiveData<ConversationMessage> getConversationMessage(String uriString, ViewModel viewModel);

    LiveData<ConversationLargeMessage> getConversationLargeMessage(String uriString,
            ViewModel viewModel);

    LiveData<List<Attachment>> getAttachmentsLiveDataFromMessageUri(String uriString,
            ViewModel viewModel);

    /**
     * Returns the attachments at once rather than through LiveData; the result may be null when
     * the provider returns no cursor.
     */
    List<Attachment> getAttachmentsFromMessageUri(String messageUri);

    LiveData<AttachmentBean> getAttachmentLiveDataFromId(String uriString, String whereClause,
            ViewModel viewModel);

    /**
     * arg0 and arg1 are bound in that order to the two placeholders of whereClause.
     */
    LiveData<ConversationCertificate> getConversationCertificate(String uriString,
            String whereClause, String arg0, String arg1);

    Conversation getViewConversation(String uriString);

    /**
     * Takes a Uri instead of a string, unlike the other methods here.
     */
    Message getMessage(Uri messageUri);

    /**
     * currentText is used as the selection clause for the mailbox's message query.
     */
    Conversation getViewConversationForMailboxId(long mailboxId, String currentText);

}
