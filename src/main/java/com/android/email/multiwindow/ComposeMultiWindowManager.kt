package com.android.email.multiwindow

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import com.android.emailcommon.utility.AttachmentUtilities
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.JvmStatic

/**
 * MultiWindow Manager class, used to manage the operations of multi-window scenes
 */
class ComposeMultiWindowManager @VisibleForTesting private constructor() {

    /**
     * Capacity 1: at most one temporary id is held, and offer() on a full queue returns false and
     * drops the new id.
     */
    val messageIdQueue = ArrayBlockingQueue<Long>(1)

    // set of deleted messages
    val removedMessageIds = CopyOnWriteArraySet<Long>()

    /**
     * Keyed by activityInfo. Several keys can hold the same message id, which
     * releaseCurrentMessage checks before deleting files.
     */
    val currentMessageIds = ConcurrentHashMap<String, Long>(3)

    // attachment uri and file name pairs by message id
    val attachmentsByMessageId = ConcurrentHashMap<Long, ArrayList<Pair<String, String>>>()

    /**
     * notifyChanged iterates this list directly, so a listener must not add or remove listeners
     * from inside onMessageIdChanged.
     */
    val listeners = ArrayList<MessageStatusListener>()

    fun addListener(listener: MessageStatusListener) {
        this.listeners.add(listener)
    }

    // ConcurrentHashMap.contains looks the id up among the values
    fun hasCurrentMessageId(messageId: Long) = currentMessageIds.contains(messageId)

    fun removeDeletedMessageId(messageId: Long): Boolean {
        return removedMessageIds.remove(messageId)
    }

    /**
     * Clear all data
     */
    fun clearAll() {
        listeners.clear()
        removedMessageIds.clear()
        messageIdQueue.clear()
        currentMessageIds.clear()
        attachmentsByMessageId.clear()
    }

    /**
     * Remove messages that are no longer in use and delete their attached files
     */
    fun releaseCurrentMessage(activityInfo: String, deleteFiles: Boolean) {
        val messageId = currentMessageIds[activityInfo]
        if (messageId == null) {
            return
        }
        if (deleteFiles) {
            // Files are deleted only when no other activityInfo still maps to this id. Otherwise
            // the attachment record stays for the remaining window.
            if (currentMessageIds.isUniqueValue(activityInfo, messageId)) {
                val attachments = attachmentsByMessageId.remove(messageId)
                attachments?.forEach { (uri, name) ->
                    LogUtils.info(
                        TAG, "deleteAttachmentsCache %d, uri: %s, name: %s", messageId, uri, name)
                    // delete attachment temps
                    AttachmentUtilities.getCachedFile(Uri.parse(uri), name)?.delete()
                }
            }
        } else {
            // Drops the record without touching the cached files. Neither branch removes the
            // currentMessageIds entry.
            attachmentsByMessageId.remove(messageId)
        }
    }

    /**
     * message changed notification
     */
    fun notifyChanged(messageId: Long) {
        LogUtils.info(TAG, "notifyChanged size = " + listeners.size)
        listeners.forEach { listener ->
            listener.onMessageIdChanged(messageId)
        }
    }

    /**
     * Remove retained message IDs
     */
    fun removeCurrentMessageId(activityInfo: String) {
        val messageId = currentMessageIds.remove(activityInfo)
        LogUtils.info(TAG, "removeCurrentMessageId %s, %d", activityInfo, messageId)
    }

    /**
     * Remove the temporary message ID and do not notify when notify is false.
     */
    fun removeMessageId(messageId: Long, notify: Boolean) {
        val removed = messageIdQueue.remove(messageId)
        LogUtils.info(TAG, "removeMessageId %d, success = %b, notify = %b", messageId, removed, notify)
        // Only an id that was actually queued is reported. Listeners run before the id is recorded
        // in removedMessageIds.
        if (removed && notify) {
            notifyChanged(messageId)
            // record deleted messages
            removedMessageIds.add(messageId)
        }
    }

    fun removeListener(listener: MessageStatusListener) {
        listeners.remove(listener)
    }

    /**
     * Record attachment resources for delayed deletion
     */
    fun saveAttachments(messageId: Long, uri: String, fileName: String) {
        LogUtils.info(TAG, "saveAttachments %s, %d", uri, messageId)
        val attachment = Pair(uri, fileName)
        // The first attachment for an id creates the list; later ones append to that same list in
        // place.
        val attachments = attachmentsByMessageId[messageId]
        if (attachments != null) {
            attachments.add(attachment)
        } else {
            attachmentsByMessageId.put(messageId, arrayListOf(attachment))
        }
    }

    fun saveCurrentMessageId(activityInfo: String, messageId: Long) {
        LogUtils.info(TAG, "saveCurrentMessageId %s, %d", activityInfo, messageId)
        // -1 is never stored, and an id already held under any key is not saved again. A key that
        // already holds a different id is overwritten.
        if (messageId != -1L && !hasCurrentMessageId(messageId)) {
            currentMessageIds[activityInfo] = messageId
        }
    }

    /**
     * Save temporary message ID
     */
    fun setMessageId(messageId: Long) {
        val result = messageIdQueue.offer(messageId)
        LogUtils.info(TAG, "setMessageId success %b, %d", result, messageId)
    }

    /**
     * The instance is created on the first getInstance() call and shared afterwards.
     */
    private object Singleton {
        private val manager = ComposeMultiWindowManager()

        fun getManager() = manager
    }

    companion object {
        private const val TAG = "MultiWindowManager"

        @JvmStatic
        fun getInstance(): ComposeMultiWindowManager = Singleton.getManager()

        // Method to check if a value is unique when compared with other values in the map
        fun <K, V> Map<K, V>.isUniqueValue(targetKey: K, targetValue: V): Boolean {
            // True when no key other than targetKey maps to targetValue. The target's own entry is
            // ignored, so a single-entry map gives true.
            val filteredMap = mutableMapOf<K, V>()
            for ((key, value) in this) {
                if (key != targetKey && value == targetValue) {
                    filteredMap[key] = value
                }
            }
            return filteredMap.isEmpty()
        }
    }
}
