/*
 * Keeps two queues of message-body download requests, each drained by its own worker thread that
 * passes one event at a time to ImapService.syncMessageBodies. The open queue holds messages the
 * user opens, runs at default priority and serves the newest request first. The sync queue holds
 * batches loaded from the database or added by callers, runs at background priority and is
 * first-in first-out. Adding an event starts its thread if none is running and registers a
 * connectivity listener, which restarts the threads of non-empty queues on reconnect. Each queue
 * and its thread field are guarded by that queue's own lock, and the listener is released only
 * once both threads have stopped.
 */
package com.android.email.service.sync

import android.database.Cursor
import android.net.NetworkInfo
import android.os.Process
import com.android.email.EmailApplication
import com.android.email.EmailConnectivityManager
import com.android.email.provider.EmailDatabase
import com.android.email.service.ImapService
import com.android.email.utils.LogUtils
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.utility.EmailAsyncTask
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * 第一级队列：点击进入邮件详情即第一优先队列，立即加入当前关联的邮箱ID，并立即执行同步逻辑。
 * 第二级队列：当前打开的邮箱关联的未同步的邮件ID，在进入后添加，在第一级队列中的邮件，在此队列中不重复添加。
 */
class MessageBodySyncManager : EmailConnectivityManager.OnConnectivityChangeListener {

    companion object {

        private const val TAG = "MessageBodySyncManager"

        /**
         * Single shared manager, so every caller feeds the same two queues and threads.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageBodySyncManager() }
    }

    /**
     * Non-null while a SyncRunnable loop is alive; the runnable clears it itself under syncLock
     * before leaving, which lets startSyncThread create a fresh thread later.
     */
    private var syncThread: Thread? = null

    private var openThread: Thread? = null

    /**
     * Guards syncEvents; the runnable takes events and clears syncThread while holding it.
     */
    private val syncLock: Lock = ReentrantLock()

    private val openLock: Lock = ReentrantLock()

    /**
     * Worked first-in first-out: the runnable takes index 0, while adds and retries append at the
     * end.
     */
    private val syncEvents = mutableListOf<SyncEvent>()

    /**
     * addOpenMessage inserts at index 0, so the most recently opened message is fetched first;
     * failed events are re-appended at the end.
     */
    private val openEvents = mutableListOf<SyncEvent>()

    private var connectivityManager: EmailConnectivityManager? = null

    /**
     * Message sync event
     */
    private data class SyncEvent(
            val accountId: Long,
            val mailboxId: Long,
            val messageIds: ArrayList<Long>
    )

    /**
     * Creates the listener on the first queued event; stopIfIdle is the only place that releases
     * it.
     */
    @Synchronized
    private fun ensureConnectivityManager() {
        if (connectivityManager != null) {
            LogUtils.debug(TAG, "Skip create connectivity manager via already exist.")
        } else if (null == connectivityManager) {
            connectivityManager = EmailConnectivityManager(EmailApplication.instance, TAG)
            connectivityManager!!.setListener(this)
        }
    }

    /**
     * Each runnable calls this while holding its own queue lock, after clearing its own thread
     * field, so the listener is kept while the other thread still runs.
     */
    @Synchronized
    private fun stopIfIdle() {
        if (openThread != null || syncThread != null || connectivityManager == null) {
            LogUtils.debug(TAG, "There has unstop thread.Forbid stop network listener.")
        } else {
            connectivityManager!!.clearListener()
            connectivityManager!!.unregister()
            connectivityManager = null
        }
    }

    /**
     * Both callers hold openLock, and OpenRunnable clears openThread under the same lock, so an
     * add cannot see a live thread that then exits without taking the new event.
     */
    private fun startOpenThread() {
        if (openThread == null) {
            LogUtils.debug(TAG, "Start open thread.")
            openThread = Thread(OpenRunnable())
            openThread!!.name = "MessageBodyOpenThread"
            openThread!!.start()
        }
    }

    /**
     * Both callers hold syncLock, matching how SyncRunnable clears syncThread, so the check and
     * the start cannot race with the thread's exit.
     */
    private fun startSyncThread() {
        if (syncThread == null) {
            LogUtils.debug(TAG, "Start sync thread.")
            syncThread = Thread(SyncRunnable())
            syncThread!!.name = "MessageBodySyncThread"
            syncThread!!.start()
        }
    }

    /**
     * 清理对应下账号的信息
     * @param accountId Long
     */
    fun removeAccountMessages(accountId: Long) {
        if (accountId <= 0) {
            LogUtils.debug(TAG, "Remove messages for account delete fail : invalid id $accountId.")
            return
        } else if (syncThread != null || openThread != null) {
            LogUtils.debug(TAG, "Interrupt syncing message for $accountId.")
            ImapService.interruptSync(accountId)
        }
        removeEventsForAccount(accountId, syncEvents, syncLock)
        removeEventsForAccount(accountId, openEvents, openLock)
    }

    private fun removeEventsForAccount(accountId: Long, list: MutableList<SyncEvent>, lock: Lock) {
        // Waits at most 200 ms; if the lock is not obtained, this list keeps the account's events
        // and nothing reports it.
        if (lock.tryLock(200, TimeUnit.MILLISECONDS)) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (event.accountId == accountId) {
                    LogUtils.debug(TAG, "Remove messages for account delete.")
                    iterator.remove()
                }
            }
            lock.unlock()
        }
    }

    /**
     * 加载数据库中未同步拉取的数据内容
     */
    fun loadMessagesFromDb() {
        // 异步查询需要进行同步的数据
        EmailAsyncTask.runAsync {
            try {
                // Sorting by mailboxKey puts each mailbox's rows next to each other, which the
                // grouping loop below relies on.
                EmailDatabase.getInstance().openHelper.writableDatabase.query("SELECT " +
                        "m._id, m.mailboxKey, m.accountKey FROM Message m, HostAuth h, Account a WHERE " +
                        "m.flagLoaded = 2 AND " +
                        "h.protocol = 'imap' AND a.hostAuthKeyRecv = h._id AND m.accountKey = a._id ORDER BY " +
                        "m.mailboxKey").use { cursor: Cursor ->
                    var messageIds: ArrayList<Long>? = null
                    var currentMailboxId: Long = 0
                    var currentAccountId: Long = 0
                    if (!cursor.moveToFirst()) {
                        LogUtils.debug(TAG, "Stop sync messages in DB via no data.")
                    } else do {
                        val messageId = cursor.getLong(0)
                        val mailboxKey = cursor.getLong(1)
                        // A change of mailbox flushes the finished group; e.g. rows
                        // (10,5),(11,5),(12,7) add [10,11] for mailbox 5 here, and [12] for
                        // mailbox 7 after the loop.
                        if (currentMailboxId != mailboxKey) {
                            if (null != messageIds) {
                                LogUtils.debug(TAG, "Add ${messageIds.size} messages in DB for mailbox($currentMailboxId).")
                                addSyncMessages(currentAccountId, currentMailboxId, messageIds)
                            }
                            // The account id is taken from the first row of each group only.
                            currentAccountId = cursor.getLong(2)
                            messageIds = ArrayList()
                            messageIds.add(messageId)
                            currentMailboxId = mailboxKey
                        } else {
                            messageIds?.add(messageId)
                        }
                    } while (cursor.moveToNext())
                    // The loop only flushes on a mailbox change, so the last group is added here.
                    if (null != messageIds) {
                        LogUtils.debug(TAG, "Last add ${messageIds.size} messages in DB for mailbox($currentMailboxId).")
                        addSyncMessages(currentAccountId, currentMailboxId, messageIds)
                    }
                }
            } catch (e: Exception) {
                // Any failure ends this load after logging; nothing retries it.
                LogUtils.error(TAG, "startSyncMessagesInDB ERROR: ${e.message}")
            }
        }
    }

    ///////////////////////////////广播处理//////////////////////////////////

    /**
     * 检查到断网动作，仅记录日志
     * @param state State
     * @param type Int
     */
    override fun onConnectivityLost(state: NetworkInfo.State, type: Int) {
        LogUtils.debug(TAG, "Network is disconnected.")
    }

    /**
     * 检查到连接网络动作，队列不为空时启动对应的处理线程。
     * @param state State
     * @param type Int
     */
    override fun onConnectivityRestored(state: NetworkInfo.State, type: Int) {
        LogUtils.debug(TAG, "Network is connected.")
        // If the lock is not obtained within 200 ms, the thread is not restarted by this event; a
        // later add or reconnect will start it.
        if (syncLock.tryLock(200, TimeUnit.MILLISECONDS)) {
            if (syncEvents.size > 0) {
                startSyncThread()
            }
            syncLock.unlock()
        } else {
            LogUtils.debug(TAG, "get sync lock time out")
        }

        if (openLock.tryLock(200, TimeUnit.MILLISECONDS)) {
            if (openEvents.size > 0) {
                startOpenThread()
            }
            openLock.unlock()
        } else {
            LogUtils.debug(TAG, "get open lock time out")
        }
    }

    ///////////////////////////////同步处理//////////////////////////////////

    /**
     * 添加需要同步拉取内容的邮箱ID和邮件ID，用来接收DB中存在的漏拉取邮件Id
     * @param accountId Long
     * @param mailboxId Long
     * @param messageIds ArrayList<Long>
     */
    fun addSyncMessages(accountId: Long, mailboxId: Long, messageIds: ArrayList<Long>) {
        LogUtils.debug(TAG, "Add sync messages : $accountId; $mailboxId; $messageIds.")
        // An empty list or a negative id is rejected, but zero ids pass. The list is stored as
        // given, so later removals by addOpenMessage change the caller's list too.
        if (messageIds.size <= 0 || accountId < 0 || mailboxId < 0) {
            LogUtils.debug(TAG, "Add sync messages fail via invalid argument ($accountId,$mailboxId)).")
        } else {
            // The thread is started before the lock is released, so a worker draining the queue
            // cannot exit between the add and the start check.
            syncLock.lock()
            syncEvents.add(SyncEvent(accountId, mailboxId, messageIds))
            startSyncThread()
            ensureConnectivityManager()
            syncLock.unlock()
        }
    }

    private inner class SyncRunnable : Runnable {

        private var currentEvent: SyncEvent? = null

        override fun run() {
            LogUtils.debug(TAG, "Run sync runnable.")
            // Background priority keeps bulk downloads below the open thread, which runs at
            // default priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            while (true) {
                syncLock.lock()
                if (syncEvents.isEmpty()) {
                    LogUtils.debug(TAG, "Stop sync thread via empty list.")
                    syncThread = null
                    stopIfIdle()
                    syncLock.unlock()
                    break
                }
                // The head event is taken and the lock released before the network call, so adders
                // are not blocked during a download.
                currentEvent = syncEvents[0]
                syncEvents.removeAt(0)
                syncLock.unlock()
                if (null != currentEvent) {
                    try {
                        ImapService.syncMessageBodies(currentEvent!!.accountId,
                                currentEvent!!.mailboxId, currentEvent!!.messageIds)
                    } catch (e: MessagingException) {
                        // A failed event is put back at the tail. When offline the thread exits
                        // without calling stopIfIdle, so the listener remains to restart it on
                        // reconnect; when online the loop goes on to the next event.
                        LogUtils.debug(TAG, "Exception while sync message :${e.message}.")
                        syncLock.lock()
                        // The list may have been emptied by addOpenMessage, and an empty event is
                        // not re-queued.
                        if (currentEvent!!.messageIds.size > 0) {
                            syncEvents.add(currentEvent!!)
                        }
                        if (!hasConnectivity()) {
                            LogUtils.debug(TAG, "Stop sync thread via network disconnection.")
                            syncThread = null
                            syncLock.unlock()
                            break
                        } else {
                            syncLock.unlock()
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////打开后同步处理//////////////////////////

    /**
     * 添加一个消息到打开列内容中以便优先执行操作。当消息的邮箱和列表中的消息邮箱一样但是不在同一个列表中时，
     * 将在消息处理前移出同步列表并加入到当前打开列表中。
     * @param accountId Long
     * @param mailboxId Long
     * @param messageId Long
     */
    fun addOpenMessage(accountId: Long, mailboxId: Long, messageId: Long) {
        LogUtils.debug(TAG, "Add open message : $accountId; $mailboxId; $messageId.")
        // Unlike addSyncMessages, a message id of zero is rejected here.
        if (messageId <= 0 || accountId < 0 || mailboxId < 0) {
            LogUtils.debug(TAG, "Add open messages fail via via invalid argument ($accountId,$mailboxId,$messageId)).")
        } else {
            openLock.lock()
            // 检查消息列表中是否存在重复的内容
            openEvents.forEach { event ->
                val sameAccount = event.accountId == accountId
                val sameMailbox = event.mailboxId == mailboxId
                // It counts as a duplicate only when account, mailbox and id all match an open
                // event; openLock must be released before the early return.
                if (event.messageIds.contains(messageId) && sameAccount && sameMailbox) {
                    LogUtils.debug(TAG, "Add open messages cancel via duplicate messageId.")
                    openLock.unlock()
                    return
                }
            }
            // Head insertion means that if A and then B are opened before A is fetched, B is
            // fetched first.
            openEvents.add(0, SyncEvent(accountId, mailboxId, arrayListOf(messageId)))
            startOpenThread()   // 启动打开消息同步处理线程
            ensureConnectivityManager() // 将当前的处理与网络服务关联
            openLock.unlock()   // 解锁打开队列处理

            // 从同步队列中移除已加入打开队列的消息
            syncLock.lock()
            // openLock is already released here, so this method never holds both locks at once.
            // The match is by mailbox only; e.g. a sync event for mailbox 5 with [10,11] becomes
            // [11] when 10 is opened, and is dropped when 11 is opened too.
            val eventIterator = syncEvents.iterator()
            while (eventIterator.hasNext()) {
                val event = eventIterator.next()
                // 寻找存在相同邮箱号的处理事件，将需要处理的会见那在开始的地方删除
                if (event.mailboxId == mailboxId) {
                    for (id in event.messageIds) {
                        if (id == messageId) {
                            event.messageIds.remove(id)
                            LogUtils.debug(TAG, "Remove message : $id.")
                            if (event.messageIds.isEmpty()) {
                                LogUtils.debug(TAG, "Remove syncMessage(${event.mailboxId}) via empty messages.")
                                eventIterator.remove()
                            }
                            // Leaving the for loop right after the removal keeps it from iterating
                            // further over the list it just changed.
                            break
                        }
                    }
                }
            }
            syncLock.unlock()
        }
    }

    private inner class OpenRunnable : Runnable {

        private var currentEvent: SyncEvent? = null

        override fun run() {
            LogUtils.debug(TAG, "Run open runnable.")
            // Default priority lets user-opened messages run ahead of the background sync thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)

            while (true) {
                openLock.lock()
                if (openEvents.isEmpty()) {
                    LogUtils.debug(TAG, "Stop open thread via empty list.")
                    openThread = null
                    stopIfIdle()
                    openLock.unlock()
                    break
                }
                // The head is the most recently opened message, since adds go to index 0.
                currentEvent = openEvents[0]
                openEvents.removeAt(0)
                openLock.unlock()

                if (null != currentEvent) {
                    try {
                        ImapService.syncMessageBodies(currentEvent!!.accountId,
                                currentEvent!!.mailboxId, currentEvent!!.messageIds)
                    } catch (e: MessagingException) {
                        // Same retry rule as the sync thread: re-append if ids remain, and stop
                        // while offline so a reconnect can restart the thread.
                        LogUtils.debug(TAG, "Exception while open message :${e.message}.")
                        openLock.lock()
                        if (currentEvent!!.messageIds.size > 0) {
                            openEvents.add(currentEvent!!)
                        }
                        if (!hasConnectivity()) {
                            LogUtils.debug(TAG, "Stop open thread via network disconnection.")
                            openThread = null
                            openLock.unlock()
                            break
                        } else {
                            openLock.unlock()
                        }
                    }
                }
            }
        }
    }

    /**
     * Check current net state is connected or not.
     *
     * @return true when net state is connected
     */
    private fun hasConnectivity() = connectivityManager?.isConnected() ?: false

}
