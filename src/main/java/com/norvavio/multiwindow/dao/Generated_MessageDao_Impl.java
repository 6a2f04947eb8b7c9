/*
 * Implements MessageDao by querying an Android ContentResolver for mail rows and turning cursor
 * rows into model objects. Most methods put the query inside a Callable and pass it to
 * WpsQueryLiveData along with the URI, a ViewModel (or null) and a true flag, rather than running
 * it directly. getAttachmentsFromMessageUri, getViewConversation, getMessage and
 * getViewConversationForMailboxId query at once on the calling thread. Each query uses a fixed
 * projection and builds either a list from all rows or one object from the first row. Each closes
 * its cursor in a finally block, and the only shared state is the resolver chosen at construction.
 */
package com.norvavio.multiwindow.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;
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
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;
import com.velberia.smime.db.ConversationCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_MessageDao_Impl implements MessageDao {
    /**
     * Resolver that every query in this class goes through; set once in a constructor and never
     * reassigned.
     */
    private final ContentResolver mContentResolver;

    /**
     * Reads the resolver from the static context on WpsQueryQueryProvider, so that field must be
     * non-null when this runs or construction throws NullPointerException.
     */
    public Generated_MessageDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_MessageDao_Impl(Context context) {
        // A null context is rejected up front instead of failing later at the first query.
        if (context == null)
            throw new IllegalArgumentException("context is null!");
        // An Activity is replaced by its application context before the resolver is taken, so the
        // resolver comes from a context that outlives any single Activity.
        if (context instanceof Activity)
            context = context.getApplicationContext();
        mContentResolver = context.getContentResolver();
    }

    /**
     * Emits every row matching _selection as a ChatMessage, in cursor order. No selection
     * arguments or sort order are passed, so _selection must be complete SQL text, and null
     * selects all rows.
     */
    @Override
    public LiveData<List<ChatMessage>> getChatMessageListLiveData(final String _uri, final String _selection,
            ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<List<com.velberia.mail.chat.ChatMessage>>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, List<ChatMessage>>>() {
            @Override
            @Nullable
            public Pair<Cursor, List<com.velberia.mail.chat.ChatMessage>> call() throws Exception {
                // This projection leaves out the bodyHtml, bodyText, meetingInfo and flagSmime
                // columns that the single-message queries below read, so each ChatMessage is built
                // without body columns.
                Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet", "fromAddress", "toAddresses", "ccAddresses", "bccAddresses", "replyToAddress", "dateReceivedMs", "bodyEmbedsExternalResources", "refMessageId", "draftType", "appendRefMessageContent", "hasAttachments", "attachmentListUri", "messageFlags", "read", "seen", "starred", "quotedTextStartPos", "attachments", "customFrom", "messageAccountUri", "eventIntentUri", "spamWarningString", "spamWarningLevel", "spamWarningLinkType", "viaDomain", "isSending", "flagCalcBody", "quoteIndex", "shortBody", "flagLoaded", "mailboxKey", "turncated", "messageSize"}, _selection, null, null);
                // When the provider returns no cursor, the callable returns null instead of a
                // Pair.
                if (__cursor == null)
                    return null;
                try {
                    final List<com.velberia.mail.chat.ChatMessage> _result = new ArrayList<com.velberia.mail.chat.ChatMessage>();
                    // The cursor starts before its first row, so the loop visits every row and an
                    // empty cursor yields an empty list, not null.
                    while (__cursor.moveToNext()) {
                        final com.velberia.mail.chat.ChatMessage _item;
                        _item = new com.velberia.mail.chat.ChatMessage(__cursor);
                        _result.add(_item);
                    }
                    // The Pair carries the cursor next to the list, but the finally block closes
                    // that cursor before call returns, so only the list holds readable data.
                    return new Pair<Cursor, List<com.velberia.mail.chat.ChatMessage>>(__cursor, _result);
                } finally {
                    __cursor.close();
                }
            }
        });
    }

    /**
     * No selection, arguments or sort order are given, so every row under the URI becomes a
     * MailboxRecord built from just _id, type and parentKey.
     */
    @Override
    public LiveData<List<MailboxRecord>> getMailboxRecord(final String _uri, ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<List<com.velberia.email.mail.attachment.MailboxRecord>>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, List<MailboxRecord>>>() {
            @Override
            @Nullable
            public Pair<Cursor, List<com.velberia.email.mail.attachment.MailboxRecord>> call() throws Exception {
                Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "type", "parentKey"}, null, null, null);
                if (__cursor == null)
                    return null;
                try {
                    final List<com.velberia.email.mail.attachment.MailboxRecord> _result = new ArrayList<com.velberia.email.mail.attachment.MailboxRecord>();
                    while (__cursor.moveToNext()) {
                        final com.velberia.email.mail.attachment.MailboxRecord _item;
                        _item = new com.velberia.email.mail.attachment.MailboxRecord(__cursor);
                        _result.add(_item);
                    }
                    return new Pair<Cursor, List<com.velberia.email.mail.attachment.MailboxRecord>>(__cursor, _result);
                } finally {
                    __cursor.close();
                }
            }
        });
    }

    /**
     * Like the chat query, but _sortOrder is passed through to the provider, so the list order is
     * whatever that clause produces; null leaves ordering to the provider.
     */
    @Override
    public LiveData<List<AttachmentBean>> getAttachmentList(final String _uri, final String _selection,
            final String _sortOrder, ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<List<com.velberia.email.mail.attachment.AttachmentBean>>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, List<AttachmentBean>>>() {
                    @Override
                    @Nullable
                    public Pair<Cursor, List<AttachmentBean>> call() throws Exception {
                        // The last four projection entries are SQL expressions with aliases. For
                        // each attachment they look up the Message row whose _id equals its
                        // messageKey, giving the sender address, display name, time stamp and
                        // mailbox key; a missing message yields NULL in those columns.
                        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "fileName", "mimeType", "size", "messageKey", "uiState", "uiDownloadedSize", "contentUri", "(SELECT fromList FROM Message WHERE _id=messageKey) AS senderAddress", "(SELECT displayName FROM Message WHERE _id=messageKey) AS senderDisplayName", "(SELECT timeStamp FROM Message WHERE _id=messageKey) AS recvTime", "(SELECT mailboxKey FROM Message WHERE _id=messageKey) AS mailboxKey"}, _selection, null, _sortOrder);
                        if (__cursor == null)
                            return null;
                        try {
                            final List<AttachmentBean> _result = new ArrayList<AttachmentBean>();
                            while (__cursor.moveToNext()) {
                                final AttachmentBean _item;
                                _item = new com.velberia.email.mail.attachment.AttachmentBean(__cursor);
                                _result.add(_item);
                            }
                            return new Pair<Cursor, List<AttachmentBean>>(__cursor, _result);
                        } finally {
                            __cursor.close();
                        }
                    }
                });
    }

    /**
     * Only the first row is used: an empty cursor gives a Pair holding a null message, while a
     * null cursor gives null in place of the Pair.
     */
    @Override
    public LiveData<ConversationMessage> getConversationMessage(final String _uri, ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<ConversationMessage>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, ConversationMessage>>() {
                    @Override
                    @Nullable
                    public Pair<Cursor, ConversationMessage> call() throws Exception {
                        // This 43-column projection adds bodyHtml, bodyText, meetingInfo and
                        // flagSmime to the chat columns; getConversationLargeMessage and
                        // getMessage use the same list.
                        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet", "fromAddress", "toAddresses", "ccAddresses", "bccAddresses", "replyToAddress", "dateReceivedMs", "bodyHtml", "bodyText", "bodyEmbedsExternalResources", "refMessageId", "draftType", "appendRefMessageContent", "hasAttachments", "attachmentListUri", "messageFlags", "read", "seen", "starred", "quotedTextStartPos", "attachments", "customFrom", "messageAccountUri", "eventIntentUri", "spamWarningString", "spamWarningLevel", "spamWarningLinkType", "viaDomain", "isSending", "flagCalcBody", "quoteIndex", "shortBody", "flagLoaded", "mailboxKey", "turncated", "messageSize", "meetingInfo", "flagSmime"}, null, null, null);
                        if (__cursor == null)
                            return null;
                        try {
                            final ConversationMessage _result;
                            if (__cursor.moveToFirst()) {
                                // Built through the CREATOR factory's createFromCursor rather than
                                // a constructor, reading from the row moveToFirst positioned on.
                                _result = ConversationMessage.CREATOR.createFromCursor(__cursor);
                            } else {
                                _result = null;
                            }
                            return new Pair<Cursor, ConversationMessage>(__cursor, _result);
                        } finally {
                            __cursor.close();
                        }
                    }
                });
    }

    /**
     * Same URI handling and projection as getConversationMessage; only the first row is turned
     * into a ConversationLargeMessage through its cursor constructor.
     */
    @Override
    public LiveData<ConversationLargeMessage> getConversationLargeMessage(final String _uri, ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<ConversationLargeMessage>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, ConversationLargeMessage>>() {
                    @Override
                    @Nullable
                    public Pair<Cursor, com.velberia.mail.browse.ConversationLargeMessage> call() throws Exception {
                        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet", "fromAddress", "toAddresses", "ccAddresses", "bccAddresses", "replyToAddress", "dateReceivedMs", "bodyHtml", "bodyText", "bodyEmbedsExternalResources", "refMessageId", "draftType", "appendRefMessageContent", "hasAttachments", "attachmentListUri", "messageFlags", "read", "seen", "starred", "quotedTextStartPos", "attachments", "customFrom", "messageAccountUri", "eventIntentUri", "spamWarningString", "spamWarningLevel", "spamWarningLinkType", "viaDomain", "isSending", "flagCalcBody", "quoteIndex", "shortBody", "flagLoaded", "mailboxKey", "turncated", "messageSize", "meetingInfo", "flagSmime"}, null, null, null);
                        if (__cursor == null)
                            return null;
                        try {
                            final ConversationLargeMessage _result;
                            if (__cursor.moveToFirst()) {
                                _result = new com.velberia.mail.browse.ConversationLargeMessage(__cursor);
                            } else {
                                _result = null;
                            }
                            return new Pair<Cursor, ConversationLargeMessage>(__cursor, _result);
                        } finally {
                            __cursor.close();
                        }
                    }
                });
    }

    /**
     * Attachments are read with display-name, size, state and download columns rather than the
     * attachment-table columns used by getAttachmentList, and every row becomes an Attachment.
     */
    @Override
    public LiveData<List<Attachment>> getAttachmentsLiveDataFromMessageUri(final String _uri,
            ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<List<com.android.email.providers.Attachment>>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, List<com.android.email.providers.Attachment>>>() {
            @Override
            @Nullable
            public Pair<Cursor, List<com.android.email.providers.Attachment>> call() throws Exception {
                Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_display_name", "_size", "uri", "contentType", "state", "destination", "downloadedSize", "contentUri", "thumbnailUri", "previewIntentUri", "providerData", "supportsDownloadAgain", "type", "flags", "contentId", "downloadFailureReason", "isSign", "messageKey"}, null, null, null);
                if (__cursor == null)
                    return null;
                try {
                    final List<com.android.email.providers.Attachment> _result = new ArrayList<com.android.email.providers.Attachment>();
                    while (__cursor.moveToNext()) {
                        final com.android.email.providers.Attachment _item;
                        _item = new Attachment(__cursor);
                        _result.add(_item);
                    }
                    return new Pair<Cursor, List<Attachment>>(__cursor, _result);
                } finally {
                    __cursor.close();
                }
            }
        });
    }

    /**
     * Synchronous variant of getAttachmentsLiveDataFromMessageUri with the same projection. It
     * runs on the caller's thread and returns null when no cursor comes back, or an empty list
     * when there are no rows.
     */
    @Override
    public List<com.android.email.providers.Attachment> getAttachmentsFromMessageUri(final String _uri) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_display_name", "_size", "uri", "contentType", "state", "destination", "downloadedSize", "contentUri", "thumbnailUri", "previewIntentUri", "providerData", "supportsDownloadAgain", "type", "flags", "contentId", "downloadFailureReason", "isSign", "messageKey"}, null, null, null);
        if (__cursor == null)
            return null;
        try {
            final List<com.android.email.providers.Attachment> _result = new ArrayList<com.android.email.providers.Attachment>();
            while (__cursor.moveToNext()) {
                final com.android.email.providers.Attachment _item;
                _item = new Attachment(__cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            __cursor.close();
        }
    }

    /**
     * Uses getAttachmentList's projection with _selection but no sort order, and keeps only the
     * first matching row; any later matches are ignored.
     */
    @Override
    public LiveData<AttachmentBean> getAttachmentLiveDataFromId(final String _uri,
            final String _selection, ViewModel _viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<AttachmentBean>(mContentResolver, _generatedUri, _viewModel, true,
                new Callable<Pair<Cursor, AttachmentBean>>() {
                    @Override
                    @Nullable
                    public Pair<Cursor, com.velberia.email.mail.attachment.AttachmentBean> call() throws Exception {
                        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "fileName", "mimeType", "size", "messageKey", "uiState", "uiDownloadedSize", "contentUri", "(SELECT fromList FROM Message WHERE _id=messageKey) AS senderAddress", "(SELECT displayName FROM Message WHERE _id=messageKey) AS senderDisplayName", "(SELECT timeStamp FROM Message WHERE _id=messageKey) AS recvTime", "(SELECT mailboxKey FROM Message WHERE _id=messageKey) AS mailboxKey"}, _selection, null, null);
                        if (__cursor == null)
                            return null;
                        try {
                            final AttachmentBean _result;
                            if (__cursor.moveToFirst()) {
                                _result = new com.velberia.email.mail.attachment.AttachmentBean(__cursor);
                            } else {
                                _result = null;
                            }
                            return new Pair<Cursor, AttachmentBean>(__cursor, _result);
                        } finally {
                            __cursor.close();
                        }
                    }
                });
    }

    /**
     * The only LiveData here built with a null ViewModel; the flag and URI handling match the
     * other methods.
     */
    @Override
    public LiveData<ConversationCertificate> getConversationCertificate(final String _uri,
            final String _selection, final String _arg0, final String _arg1) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        return new WpsQueryLiveData<ConversationCertificate>(mContentResolver, _generatedUri, null, true,
                new Callable<Pair<Cursor, ConversationCertificate>>() {
                    @Override
                    @Nullable
                    public Pair<Cursor, com.velberia.smime.db.ConversationCertificate> call() throws Exception {
                        // A null projection asks the provider for all its columns. The two
                        // arguments bind, in order, to the "?" placeholders in _selection, so the
                        // clause is expected to hold exactly two, such as "a=? AND b=?".
                        Cursor __cursor = mContentResolver.query(_generatedUri, null, _selection, new String[]{_arg0, _arg1}, null);
                        if (__cursor == null)
                            return null;
                        try {
                            final ConversationCertificate _result;
                            if (__cursor.moveToFirst()) {
                                _result = new com.velberia.smime.db.ConversationCertificate(__cursor);
                            } else {
                                _result = null;
                            }
                            return new Pair<Cursor, ConversationCertificate>(__cursor, _result);
                        } finally {
                            __cursor.close();
                        }
                    }
                });
    }

    /**
     * Runs on the calling thread and returns the first row as a Conversation, null for an empty
     * cursor, or null when the provider returns no cursor.
     */
    @Override
    public Conversation getViewConversation(final String _uri) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri));
        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read", "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType", "syncServerId", "localMailboxKey"}, null, null, null);
        if (__cursor == null)
            return null;
        try {
            final Conversation _result;
            if (__cursor.moveToFirst()) {
                _result = new com.android.email.providers.Conversation(__cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            __cursor.close();
        }
    }

    /**
     * The Uri is turned into text and parsed again, so a null _uri throws NullPointerException at
     * toString; the projection and first-row handling match getConversationMessage.
     */
    @Override
    public Message getMessage(Uri _uri) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", _uri.toString()));
        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet", "fromAddress", "toAddresses", "ccAddresses", "bccAddresses", "replyToAddress", "dateReceivedMs", "bodyHtml", "bodyText", "bodyEmbedsExternalResources", "refMessageId", "draftType", "appendRefMessageContent", "hasAttachments", "attachmentListUri", "messageFlags", "read", "seen", "starred", "quotedTextStartPos", "attachments", "customFrom", "messageAccountUri", "eventIntentUri", "spamWarningString", "spamWarningLevel", "spamWarningLinkType", "viaDomain", "isSending", "flagCalcBody", "quoteIndex", "shortBody", "flagLoaded", "mailboxKey", "turncated", "messageSize", "meetingInfo", "flagSmime"}, null, null, null);
        if (__cursor == null)
            return null;
        try {
            final Message _result;
            if (__cursor.moveToFirst()) {
                _result = new com.android.email.providers.Message(__cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            __cursor.close();
        }
    }

    /**
     * Queries the uimessages path for one mailbox, applying _selection with no arguments, and
     * returns the first matching row as a Conversation or null.
     */
    @Override
    public Conversation getViewConversationForMailboxId(final long _mailboxId,
            final String _selection) {
        final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/uimessages/%1$s", _mailboxId));
        // The columns match getViewConversation's except that localMailboxKey is not requested.
        Cursor __cursor = mContentResolver.query(_generatedUri, new String[]{"_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read", "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType", "syncServerId"}, _selection, null, null);
        if (__cursor == null)
            return null;
        try {
            final Conversation _result;
            if (__cursor.moveToFirst()) {
                _result = new com.android.email.providers.Conversation(__cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            __cursor.close();
        }
    }
}
