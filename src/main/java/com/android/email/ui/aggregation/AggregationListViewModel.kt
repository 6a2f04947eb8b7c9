/*
 * Loads a conversation's messages and, optionally, a map of one account's folder ids to selected
 * folder types, and publishes both as one AggregationListResult. loadConversationMessages sets
 * loading, starts queryConversationMessages and queryFolderTypes with async, awaits both, then
 * writes result and clears loading. On error it only clears loading and logs. Both queries read
 * through the shared content resolver and close their cursors with use.
 */
package com.android.email.ui.aggregation

import android.net.Uri

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData

import com.android.email.browse.ConversationMessage
import com.android.email.providers.UIProvider
import com.android.email.ui.base.BaseViewModel
import com.android.email.utils.ConversationFilterUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.EmailContent

class AggregationListViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "AggregationListViewModel"
    }

    private val loadingState = MutableLiveData<Boolean>(false)
    private val resultState = MutableLiveData<AggregationListResult>()

    val result: MutableLiveData<AggregationListResult>
        get() = resultState

    val loading: MutableLiveData<Boolean>
        get() = loadingState

    /**
     * @param loadFolderType whether the draft and outbox folder types are loaded as well
     */
    fun loadConversationMessages(
        uri: Uri,
        limit: Int,
        messageIds: String?,
        firstAllQuery: Boolean,
        loadFolderType: Boolean,
        accountId: String
    ) {
        LogUtils.debug(TAG, "limit:$limit isFirstAllQuery:$firstAllQuery loadFolderType=$loadFolderType")
        // Both the success and error blocks reset this to false, so a failed load never leaves it
        // true.
        loading.value = true
        launch(tryBlock = {
            val messagesDeferred = async {
                queryConversationMessages(
                    uri, limit, firstAllQuery,
                    ConversationFilterUtil.isFilterCleared(),
                    messageIds
                )
            }
            val folderTypesDeferred = async {
                queryFolderTypes(loadFolderType, accountId)
            }
            val messageList = messagesDeferred.await()
            val types = folderTypesDeferred.await()
            result.value = AggregationListResult(messageList, types, firstAllQuery)
            loading.value = false
        }, errorBlock = {
            loading.value = false
            LogUtils.error(TAG, "loadConversationMessages error:${it.message}")
        })
    }

    @VisibleForTesting
    fun queryConversationMessages(
        uri: Uri, limit: Int, firstAllQuery: Boolean,
        isFilterCleared: Boolean, messageIds: String?
    ): List<ConversationMessage> {
        // A null or empty messageIds means no selection, so every row counts as selected below;
        // "3,7" gives ids 3 and 7, compared as strings.
        val selectedMessageIds =
            if (messageIds.isNullOrEmpty()) null else messageIds.split(",")
        var queryUri = uri
        // The limit is sent as a query parameter only when positive; zero or a negative limit
        // queries without one.
        if (limit > 0) {
            queryUri = queryUri.buildUpon().appendQueryParameter("limit", limit.toString()).build()
        }
        val cursor =
            ResourcesUtils.getContentResolver().query(queryUri, UIProvider.MESSAGE_PROJECTION, null, null, null)
        var firstMessage: ConversationMessage? = null
        val messages = mutableListOf<ConversationMessage>()
        // A null cursor yields an empty list.
        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                val message = ConversationMessage.CREATOR.createFromCursor(cursor)
                // Example: with ids "3,7" and the filter cleared, message 5 is kept only if not
                // yet loaded, while message 3 is kept either way.
                val isOlderOrSelectedMessage =
                    selectedMessageIds?.contains(message.id.toString()) ?: true
                // Unselected messages are only kept while the filter is cleared and they are not loaded yet
                if (isOlderOrSelectedMessage || (isFilterCleared && !message.loaded)) {
                    // Only the first message keeps its body
                    if (firstMessage != null) {
                        // The first message is the first row kept in cursor order, so skipped rows
                        // never claim it.
                        message.bodyHtml = ""
                        message.bodyText = ""
                    } else {
                        firstMessage = message
                    }
                    // Kept messages are marked loaded when a limit applies or on the first full
                    // query; otherwise they keep the loaded value read from the cursor.
                    if (limit > 0 || firstAllQuery) {
                        message.loaded = true
                    }
                    messages.add(message)
                }
            }
        }
        return messages
    }

    @VisibleForTesting
    fun queryFolderTypes(loadFolderType: Boolean, accountId: String): HashMap<Long, Int>? {
        // Returns null rather than an empty map, so the result's folderTypes stays null.
        if (!loadFolderType) return null
        val folderTypes: HashMap<Long, Int> = hashMapOf()
        val uri = EmailContent.ALL_ACCOUNT_FOLDER_LIST_URI.buildUpon().appendPath(accountId).build()
        val projection = arrayOf("_id", "type")
        val cursor =
            ResourcesUtils.getContentResolver().query(uri, projection, null, null, null)
        cursor?.use {
            while (it.moveToNext()) {
                val idCol = it.getColumnIndex("_id")
                // A missing column gives id -1L or type -1, and type -1 is never collected.
                val id = if (idCol == -1) -1L else it.getLong(idCol)
                val typeCol = it.getColumnIndex("type")
                val type = if (typeCol == -1) -1 else it.getInt(typeCol)
                // Only folder types 2 and 16 are collected
                when (type) {
                    2, 16 -> {
                        // A repeated id keeps the last type read.
                        folderTypes[id] = type
                    }
                }
            }
        }
        return folderTypes
    }
}
