/*
 * Abstract contract for a mail folder: open it in a mode, then list, search or fetch messages.
 * Results are delivered one by one to a MessageRetrievalListener rather than returned. Subclasses
 * also implement copy, move, create, expunge, subscription and flag updates. close is the only
 * operation with a default body. toString shows the folder name.
 */
package com.email.sdk.mail

import com.android.emailcommon.mail.MessagingException
import com.email.sdk.service.SearchRequest

abstract class Folder {
    enum class FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES
    }

    enum class OpenMode {
        READ_WRITE, READ_ONLY
    }

    /**
     * Receives results from listMessages, searchMessages, fetch and fetchMessages. onMessage is
     * called per message and onPage with an index and a size.
     */
    interface MessageRetrievalListener {
        suspend fun onMessage(message: Message)

        suspend fun onPage(index: Int, size: Long)
    }

    /**
     * Passed to moveMessages so an implementation can report a header string for each message it
     * moves.
     */
    interface MessageUpdateCallbacks {
        fun onUpdate(message: Message, header: String)
    }

    abstract val name: String?

    abstract val openMode: OpenMode

    abstract val messageCount: Int

    abstract suspend fun open(mode: OpenMode)

    // Does nothing by default.
    open suspend fun close() {}

    abstract suspend fun sync()

    abstract suspend fun copyMessages(messages: Array<Message>)

    abstract suspend fun moveMessages(messages: Array<Message>, folder: Folder, callbacks: MessageUpdateCallbacks)

    abstract suspend fun create(type: FolderType)

    abstract suspend fun fetch(messages: Array<Message>, fetchProfile: FetchProfile, listener: MessageRetrievalListener)

    abstract fun getMessage(uid: String): Message

    abstract suspend fun expunge()

    abstract suspend fun setSubscribed(subscribe: Boolean)

    /**
     * Declared to throw MessagingException; the annotation matters only to Java callers, since
     * Kotlin does not check exceptions.
     */
    @Throws(MessagingException::class)
    abstract suspend fun listMessages(start: Long, end: Long, listener: MessageRetrievalListener)

    abstract suspend fun searchMessages(request: SearchRequest, listener: MessageRetrievalListener)

    abstract suspend fun fetchMessages(messages: Array<Message>, fetchProfile: FetchProfile, limit: Long, listener: MessageRetrievalListener)

    abstract suspend fun findMessage(uid: String)

    /**
     * Nullable, so callers must handle a folder that reports no permanent flags.
     */
    abstract fun getPermanentFlags(): Array<Flag>?

    abstract suspend fun setFlags(messages: Array<Message>, flags: Array<Flag>, value: Boolean)

    override fun toString(): String {
        // A null name yields the text "null" rather than throwing.
        return name.toString()
    }

}
