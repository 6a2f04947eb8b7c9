/*
 * Feeds a chat-style conversation view. It rebuilds the chat message query only when the folder or
 * chat key changes, and converts loaded messages into display items. Conversion caches folders and
 * conversations by id across calls, marks unread messages read at most once per conversation, and
 * groups body-load requests by folder for UIMessageBodySync. Results go out through two LiveData:
 * the conversation list and the converted messages. onCleared resets the query key and all caches.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.email.sdk.core.MailDataSource;
import com.email.sdk.customUtil.sdk.Uri2;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.norvavio.multiwindow.detailcontent.UIMessageBodySync;

import com.email.sdk.api.ChatMessage;
import com.email.sdk.core.callback.WpsQueryHelper;

import j5.ChatQueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import s8.ConvertCacheLiveData;

public class ChatViewModel extends BaseViewModel {

    /**
     * Together with mFolder, the key of the last chat query that shouldQueryChatMessage compares
     * against.
     */
    private int mChatKey;

    private Folder2 mFolder;

    private LiveData mChatMessageLiveData;

    /**
     * Carries a list of conversations, never a single conversation object.
     */
    private MutableLiveData mChatConversationLiveData = new MutableLiveData();

    private final MutableLiveData mConvertCacheLivedata = new ConvertCacheLiveData();

    /**
     * Used as a set of conversation ids already handled for mark-read, with key and value both the
     * id. Each conversation is therefore handled once for the life of the caches.
     */
    private final HashMap<Long, Long> markReadMap = new HashMap<>();

    private final HashMap<Long, Folder2> folderHashMap = new HashMap<>();

    /**
     * A null lookup result is stored too, but since get also returns null for it, that
     * conversation is fetched again next time.
     */
    private final HashMap<Long, Conversation> conversationHashMap = new HashMap<>();

    public void updateChatConversationData(Uri2 conversationUri, long messageKey) {
        Conversation viewConversation = getViewConversation(conversationUri, messageKey);
        updateChatConversationData(viewConversation);
    }

    /**
     * A null conversation yields an empty list, so observers always receive a list. setValue means
     * this must run on the main thread.
     */
    public void updateChatConversationData(Conversation viewConversation) {
        List<Conversation> conversations = new ArrayList<>();
        if (viewConversation != null) {
            conversations.add(viewConversation);
        }
        mChatConversationLiveData.setValue(conversations);
    }

    public ChatViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 拼接消息的会话id，结果未被使用
     * @param chatMessages 消息列表
     */
    private void calcMergeIds(List<ChatMessage> chatMessages) {
        StringBuilder conversationIds = new StringBuilder();
        for (ChatMessage message : chatMessages) {
            conversationIds.append(message.getConversationId()).append(",");
        }
        // Drops the trailing comma, so ids 4 and 7 give "4,7".
        if (conversationIds.length() > 0) {
            conversationIds.deleteCharAt(conversationIds.length() - 1);
        }
    }

    /**
     * The folder is compared by reference, so an equal but distinct Folder2 object counts as a
     * change. Storing the new key makes a repeat call with the same arguments return false.
     */
    private boolean shouldQueryChatMessage(Folder2 folder, int chatKey) {
        boolean isDirty =
                mChatKey != chatKey || mFolder != folder;
        if (isDirty) {
            mChatKey = chatKey;
            mFolder = folder;
        }
        return isDirty;
    }

    /**
     * Synchronized so concurrent calls do not interleave on the shared caches. For each message it
     * resolves the folder, sets the account, resolves the conversation and sets its snippet, then
     * either handles mark-read or queues a body load.
     */
    public synchronized void chatMessageConvertToChatCacheItem(List<ChatMessage> chatMessages,
                                                               long viewInitMailboxId, Account2 account) {
        List<ChatMessage> markReadConversationList = new ArrayList<>();
        List<Conversation> viewConversationList = new ArrayList<>();
        HashMap<Long, List<String>> bodyOpenRequests = new HashMap<>();
        calcMergeIds(chatMessages);
        for (ChatMessage message : chatMessages) {
            Folder2 folder = folderHashMap.get(message.getFolderId());
            // The first message seen for a folder id supplies the cached Folder2. Later messages
            // of that folder are given that same instance.
            if (folder == null) {
                folder = message.getFolder();
                folderHashMap.put(message.getFolderId(), folder);
            } else {
                message.setFolder(folder);
            }
            message.setAccount(account);
            Conversation viewConversation = conversationHashMap.get(message.getConversationId());
            if (viewConversation == null) {
                viewConversation = getViewConversation(folder.getConversationListUri(), message.getConversationId());
                conversationHashMap.put(message.getConversationId(), viewConversation);
            }
            if (viewConversation != null) {
                viewConversation.setSnippet(message.getPreview());
                viewConversationList.add(viewConversation);
            }
            // Messages needing a mark-read check never get a body request because of the continue,
            // even when their conversation was handled earlier.
            if (message.needsMarkReadCheck()) {
                if (!markReadMap.containsKey(message.getConversationId())) {
                    if (!message.isRead()) {
                        message.markRead(true);
                        markReadConversationList.add(message);
                    }
                    // Recorded even when the message was already read, so later unread messages of
                    // the same conversation are not marked here.
                    markReadMap.put(message.getConversationId(), message.getConversationId());
                }
                continue;
            }
            // Groups body part ids by folder id. Messages in folder 3 with parts a and b and one
            // in folder 5 with part c give {3:[a,b], 5:[c]}.
            if (!bodyOpenRequests.containsKey(message.getFolderId())) {
                List<String> bodyPartIds = new ArrayList<>();
                bodyPartIds.add(message.getBodyPartId());
                bodyOpenRequests.put(message.getFolderId(), bodyPartIds);
            } else {
                bodyOpenRequests.get(message.getFolderId()).add(message.getBodyPartId());
            }
        }

        ChatQueryHelper.markMessagesRead(markReadConversationList);
        markReadConversationList.clear();
        // 消息批量加载
        if (!bodyOpenRequests.isEmpty()) {
            UIMessageBodySync.Companion.getInstance()
                    .add2BodyOpenRequests(account.getId(), viewInitMailboxId, bodyOpenRequests, null);
        }
        // Each message adds its conversation, so several messages of one conversation put that
        // conversation in the list several times.
        mChatConversationLiveData.postValue(viewConversationList);
        mConvertCacheLivedata.postValue(chatMessages);
    }

    public LiveData getAttachmentsLiveDataFromMessageUri(Uri2 attachmentsUri) {
        return new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getAttachmentsLiveDataFromMessageUri(attachmentsUri, false));
    }

    public LiveData getChatConversationLiveData() {
        return mChatConversationLiveData;
    }

    /**
     * When folder and chatKey are unchanged, the earlier LiveData is returned and changes to
     * query, accountId, timeStamp or firstStart have no effect. A very first call with chatKey 0
     * and a null folder builds nothing and returns null.
     */
    public LiveData getChatMessageListLiveData(String query, long accountId, Folder2 folder,
                                               int chatKey, long timeStamp, boolean firstStart) {
        if (shouldQueryChatMessage(folder, chatKey)) {
            String cmd = ChatQueryHelper.buildChatQuery(query, folder, accountId, timeStamp, firstStart);
            mChatMessageLiveData = new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getChatMessageListLiveData(chatKey, cmd));
        }
        return mChatMessageLiveData;
    }

    public LiveData getConvertCacheLiveData() {
        return mConvertCacheLivedata;
    }

    /**
     * Adds the conversation id as a messageKey query parameter, so id 42 appends messageKey=42 to
     * the folder URI.
     */
    public Conversation getViewConversation(Uri2 conversationFolderUri, long conversationId) {
        Uri2.Builder uriBuilder = conversationFolderUri.buildUpon();
        uriBuilder.appendQueryParameter("messageKey", String.valueOf(conversationId));
        return WpsQueryHelper.INSTANCE.getConversation(uriBuilder.build());
    }

    public Conversation getViewConversationForMailboxId(long mailboxId, String serverId,
                                                        boolean useDevMode, long conversationDate) {
        // The normal mode matches syncServerId against the quoted server id. Dev mode instead
        // matches dateReceivedMs exactly against conversationDate.
        String filter = !useDevMode ? ("syncServerId = " + quoteServerId(serverId)) :
                "dateReceivedMs = " + conversationDate;
        return WpsQueryHelper.INSTANCE.getMessage(mailboxId, filter);
    }

    private static String quoteServerId(String serverId) {
        String value = serverId;
        // An id already wrapped in single quotes is unwrapped and its doubled quotes undone before
        // re-escaping. For example, 'ab''c' becomes ab'c and then 'ab''c' again instead of being
        // quoted twice. The length check keeps a lone quote from counting as both ends.
        if (value.length() >= 2 && value.startsWith("\'") && value.endsWith("\'")) {
            value = value.substring(1, value.length() - 1).replace("\'\'", "\'");
        }
        return DatabaseUtils.sqlEscapeString(value);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // -1 makes the next query count as changed, and the caches are emptied so no folder or
        // conversation objects are reused.
        mChatKey = -1;
        mFolder = null;
        markReadMap.clear();
        folderHashMap.clear();
        conversationHashMap.clear();
    }

    public void updateChatConversationDataForMailboxId(long notifyMailboxId, String serverId,
                                                       boolean useDevMode, long conversationDate) {
        updateChatConversationData(getViewConversationForMailboxId(notifyMailboxId, serverId, useDevMode, conversationDate));
    }
}
