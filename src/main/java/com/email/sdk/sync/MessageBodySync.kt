/*
 * Queues body downloads per mailbox and drains them on one background coroutine at a time.
 * add2BodySyncRequests merges server ids into a BodySyncRequest keyed by the mailbox id and starts
 * the worker. The worker repeatedly takes a request through getBodySyncRequest, which narrows the
 * queued ids to a batch still unloaded in the database and caches the mailbox's remote, then hands
 * it to downloadMessageBody. That method picks the IMAP, Exchange or POP3 path by protocol number,
 * and each path ends in requestBodies asking SyncDispatcher for a manual, expedited mailbox sync.
 * A Mutex guards the request and remote maps, and runningFlag keeps one worker running.
 */
package com.email.sdk.sync

import java.util.concurrent.atomic.AtomicBoolean as AtomicFlag
import com.email.sdk.core.MailActionHandler
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Bundle2
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Utilities
import com.email.sdk.service.EmailServiceStub
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.SyncStatusTracker
import com.email.sdk.utils.runBlocking
import com.squareup.sqldelight.db.SqlCursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * 邮件正文同步
 *
 * The SDK's IMAP and POP3 stores and its Exchange handlers are not in the tree: the bodies are fetched
 * by the account's service in the program (its IMAP, POP3 or Exchange sync), which a request's remote,
 * the sync of its mailbox, is handed to through [SyncDispatcher].
 */
class MessageBodySync {
    /**
     * Status of one download: code 0 makes handleDownloadResult report success, 32 is set when a
     * body request could not be made, and 46 when no protocol branch matched.
     */
    class SyncResult2(code: Int, message: String) {

        private var code = code
        private var error: Throwable = Exception(message)

        fun getCode(): Int {
            return code
        }

        fun setCode(code: Int) {
            this.code = code
        }

        fun setError(error: Throwable) {
            this.error = error
        }
    }

    /**
     * True while a worker coroutine is launched and not finished; notifyStartSyncThread reads and
     * sets it, and the worker clears it under the mutex.
     */
    private val runningFlag = AtomicFlag(false)
    /**
     * Pending requests keyed by the mailbox id as a string, so all ids of one mailbox share one
     * entry, whatever account or callback later calls pass.
     */
    private val syncRequests = HashMap<String, BodySyncRequest>()
    /**
     * Remote of each mailbox, keyed like syncRequests; once stored it is reused for every later
     * request of that mailbox, and this class never removes entries from it.
     */
    private val remotes = HashMap<String, Any?>()
    /**
     * Guards syncRequests and remotes; kotlinx Mutex is not reentrant, so code holding it must not
     * call anything here that locks it again.
     */
    private val mutex = Mutex()

    /**
     * Work for one mailbox: the account, mailbox, protocol number and remote a download needs,
     * plus an ordered, duplicate-free set of server ids. Built either from loaded entities and a
     * protocol name, or from ids that loadAccountAndMailbox resolves later.
     */
    class BodySyncRequest {
        // 1: imap, 2: pop3, 3: eas
        private var protocolType = 0
        // Only the id constructor sets this; the other leaves 1, so requests built in
        // getBodySyncRequest always carry 1.
        private var bodyRefType = 1
        private var account: Account2? = null
        private var mailbox: Mailbox? = null
        private var remote: Any? = null
        private var accountId: Long = 0
        var mailboxId: Long = 0
            private set
        // Public and replaceable: getBodySyncRequest swaps in the batch picked by
        // collectServerIds, while the queued entry's set shrinks as batches are taken.
        var serverIds: LinkedHashSet<String>?
        private var callback: MessageBodySyncCallback? = null

        /**
         * @param protocolType 协议类型, 如 imap、pop3、eas
         * @param account      邮件账户
         * @param mailbox      所属邮箱
         * @param callback     回调，不存在时可设置为null
         */
        constructor(protocolType: String?, account: Account2?, mailbox: Mailbox?, callback: MessageBodySyncCallback?) {
            this.account = account
            this.mailbox = mailbox
            serverIds = LinkedHashSet()
            this.callback = callback
            // protocolTypeOf runs while protocolType is still 0, so an unknown or null name leaves
            // the request at 0, which no download branch accepts.
            this.protocolType = protocolTypeOf(protocolType)
        }

        /**
         * @param accountId   账户ID。邮件所属账户。
         * @param mailboxId   邮件所属邮箱ID
         * @param callback    回调, 用户处理其他事件，可为null。
         * @param bodyRefType EXCHANGE同步正文的方式
         */
        constructor(accountId: Long?, mailboxId: Long?, callback: MessageBodySyncCallback?, bodyRefType: Int) {
            // Null ids become 0; account, mailbox and protocol stay unset until
            // loadAccountAndMailbox is called.
            this.accountId = accountId ?: 0L
            this.mailboxId = mailboxId ?: 0L
            serverIds = LinkedHashSet()
            this.callback = callback
            this.bodyRefType = bodyRefType
        }

        // Maps eas, imap and pop3 to 3, 1 and 2; any other name keeps the current value instead of
        // resetting it.
        private fun protocolTypeOf(protocolType: String?): Int {
            if (protocolType != null) {
                when (protocolType) {
                    "eas" -> return 3

                    "imap" -> return 1

                    "pop3" -> return 2
                }
            }
            return this.protocolType
        }

        fun getBodyRefType(): Int {
            return bodyRefType
        }

        fun getAccount(): Account2? {
            return account
        }

        fun getCallback(): MessageBodySyncCallback? {
            return this.callback
        }

        fun setCallback(callback: MessageBodySyncCallback?) {
            this.callback = callback
        }

        fun getMailbox(): Mailbox? {
            return this.mailbox
        }

        private fun setProtocolType(protocolType: Int) {
            this.protocolType = protocolType
        }

        fun getProtocolType(): Int {
            return this.protocolType
        }

        fun getRemote(): Any? {
            return this.remote
        }

        fun setRemote(remote: Any?) {
            this.remote = remote
        }

        // Builds the mailbox sync bundle when no remote is set, returning true at once if one
        // exists. For types 1 and 2, account and mailbox must be non-null, since a null one throws
        // instead of returning false. Type 0 or any unknown number returns false.
        fun ensureRemoteReady(): Boolean {
            if (remote != null) {
                return true
            }

            when (protocolType) {
                2 -> {
                    try {
                        val folder = syncRequestOf(account!!, mailbox!!)
                        remote = folder
                        return true
                    } catch (e: MessagingException) {
                        Logger2.error(TAG, "MessageBodySync#MessageBodyRequest() error message is " + e.message)
                    }

                }
                1 -> {
                    try {
                        val folder = syncRequestOf(account!!, mailbox!!)
                        remote = folder
                        return true
                    } catch (e: MessagingException) {
                        Logger2.error(TAG, "MessageBodySync#MessageBodyRequest() error message is " + e.message)
                    }

                }
                3 -> {
                    // For type 3 the remote is only built when the account reports a protocol;
                    // otherwise it stays null.
                    if (account!!.getProtocol() != null) {
                        // Without a mailbox the remote stays null and this returns false.
                        remote = mailbox?.let { syncRequestOf(account!!, it) }
                    }
                    if (remote != null) {
                        return true
                    }
                }
                else -> Logger2.debug(TAG, "无效的账户协议类型")
            }

            return false
        }

        /**
         * 加载邮件账户和邮箱
         */
        fun loadAccountAndMailbox() {
            // Stops at the first lookup that fails, so a missing mailbox leaves the account unset
            // too, and a missing or empty protocol keeps protocolType unchanged.
            mailbox = Mailbox.restoreMailboxWithId(mailboxId)
            if (mailbox == null) {
                return
            }

            val queryAccount = Account2.restoreAccountWithId(accountId)
            account = queryAccount
            if (queryAccount == null) {
                return
            }

            val protocolType = queryAccount.getProtocol()
            if (protocolType == null || protocolType.isEmpty()) {
                return
            }

            setProtocolType(protocolTypeOf(protocolType))
        }

        // Copies only the resolved connection state; server ids, callback, ids and bodyRefType of
        // this request stay as they are.
        fun copyFrom(cache: BodySyncRequest) {
            remote = cache.remote
            account = cache.account
            mailbox = cache.mailbox
            protocolType = cache.protocolType
        }
    }

    /**
     * 将邮件加入到[syncRequests]中
     *
     * @param account      邮件归属账户
     * @param mailbox      邮件对应邮箱(包含正文的信)
     * @param serverIds    邮件对应服务器Id列表
     * @param callback     回调
     * @return 是否添加成功
     */
    suspend fun add2BodySyncRequests(account: Account2?, mailbox: Mailbox?, serverIds: Collection<String>?, callback: MessageBodySyncCallback?): Boolean {
        // Nothing is queued for empty ids or a missing account or mailbox; false tells the caller
        // the ids were not taken.
        if (serverIds == null || serverIds.isEmpty() || account == null || mailbox == null) {
            return false
        }

        // Draft and outbox mailboxes are refused, so their messages never get a body download
        // through this queue.
        if (Mailbox.TYPE_DRAFTS == mailbox.type || Mailbox.TYPE_OUTBOX == mailbox.type) {
            return false
        }
        Logger2.debug(TAG, "add2BodySyncRequests serveridList size is  " + serverIds.size)

        // The lock spans the map update and the worker start, so a worker finishing at the same
        // moment cannot miss these ids.
        mutex.lock()
        try {
            val key = mailbox.id.toString()
            // Merged ids join the existing set, where duplicates collapse; the callback passed now
            // is dropped, since the entry keeps the one it was created with.
            if (this.syncRequests.containsKey(key)) {
                //存在相同的直接添加到request中
                val request = this.syncRequests[key]
                if (request != null) {
                    request.serverIds?.addAll(serverIds)
                }
            } else {
                // A new entry needs a protocol name; without one false is returned, and the
                // finally block still releases the lock.
                val protocolType = account.getProtocol()
                if (protocolType == null || protocolType.isEmpty()) {
                    return false
                }

                val request = BodySyncRequest(protocolType, account, mailbox, callback)
                request.serverIds?.addAll(serverIds)
                this.syncRequests[key] = request
            }
            // Called on both paths, so every successful add also makes sure a worker is running.
            notifyStartSyncThread()
        } finally {
            mutex.unlock()
        }
        return true
    }

    /**
     * Returns the first key in HashMap iteration order, which is not insertion order, so mailboxes
     * are not served first come, first served. Its only caller holds the mutex.
     */
    private fun getFirstSyncKey(): String? {
        var key: String? = null
        try {
            if (syncRequests.size == 0) {
                return null
            }
            // The lambda assigns the key and returns Unit, which is never null, so firstNotNullOf
            // stops at the first entry.
            syncRequests.firstNotNullOf { key = it.key }
        } catch (e: Exception) {
            Logger2.warn(TAG, e.message + e.printStackTrace())
        }
        return key
    }

    /**
     * Takes the next batch for one mailbox under the mutex and returns a fresh request holding it,
     * or null when the queue is empty or the chosen entry cannot be used, in which case that entry
     * is dropped. The queued entry stays while it still has ids, so one mailbox is drained over
     * several calls.
     */
    private suspend fun getBodySyncRequest(): BodySyncRequest? {
        mutex.lock()
        try {
            val key = getFirstSyncKey() ?: return null
            val cache = syncRequests[key] ?: return null

            // Only entries built from ids lack both, so their lookup happens here, on the worker.
            if (cache.getAccount() == null && cache.getMailbox() == null) {
                cache.loadAccountAndMailbox()
            }

            // A remote cached for this mailbox wins over the entry's own; ensureRemoteReady runs
            // only when neither exists, and its failure drops the entry with all its ids.
            if (this.remotes.containsKey(key)) {
                cache.setRemote(this.remotes[key])
            } else if (cache.getRemote() == null) {
                if (!cache.ensureRemoteReady()) {
                    this@MessageBodySync.syncRequests.remove(key)
                    return null
                }
            }

            //取出的时候，清除任务信息
            val request: BodySyncRequest
            // Checked after the remote step because loadAccountAndMailbox may have left the
            // account null; a missing protocol drops the entry.
            val protocol = cache.getAccount()?.getProtocol()
            if (protocol == null || protocol.isEmpty()) {
                this@MessageBodySync.syncRequests.remove(key)
                return null
            } else {
                // The returned request has no callback and the default bodyRefType, and its
                // protocol number is derived again from the account's protocol name.
                request = BodySyncRequest(protocol, cache.getAccount(), cache.getMailbox(), null)
                request.setRemote(cache.getRemote())
                this@MessageBodySync.remotes[key] = request.getRemote()

                // collectServerIds also removes the scanned ids from cache.serverIds, so the next
                // call continues with the rest.
                request.serverIds = collectServerIds(cache)
                // An entry whose ids are all scanned is removed; a request with an empty batch
                // still reaches the worker, where requestBodies asks for no sync.
                if (cache.serverIds?.isEmpty() == true) {
                    this@MessageBodySync.syncRequests.remove(key)
                }
            }
            return request
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Narrows the given ids to messages of this mailbox whose body is not loaded, newest first;
     * idList is a ready SQL condition from the caller. Null only without account or mailbox; a
     * query error is logged and yields the ids gathered so far.
     */
    private fun querySyncServerIds(account: Account2?, mailbox: Mailbox?, idList: String): LinkedHashSet<String>? {
        if (mailbox == null || account == null) {
            return null
        }

        val serverIds = LinkedHashSet<String>()

        val projection = arrayOf("syncServerId")

        // flagLoaded<>1 excludes messages already loaded, so ids whose body is present drop out of
        // the result.
        val selection = "flagLoaded<>1 AND mailboxKey=" + mailbox.id + " AND " + idList

        val sortOder = "timeStamp DESC"

        var cursor: AccountCursor? = null
        try {
            cursor = EmailContent.getProvider().query(EmailContent.EmailMessage.CONTENT_URI, projection, selection, null, sortOder)
                .let { result -> result?.let { CursorUtils.toAccountCursor(it) } }
            if (cursor != null && cursor.getCount() > 0) {
                // The mode is read once per query with 4 as the default; every row is skipped
                // unless it equals 4, so any other mode yields an empty set and no download for
                // this batch.
                val showMode = AccountPreferences.getInstance(account.emailAddress!!).getBodyLoadMode(4)
                while (cursor.moveToNext()) {
                    if (4 != showMode) {
                        continue
                    }
                    val serverId = cursor.getString(0)
                    if (serverId != null) {
                        serverIds.add(serverId)
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, e.message)
        } finally {
            cursor?.close()
        }
        return serverIds
    }

    /**
     * 获取该邮件所属主邮箱的id.
     */
    private fun queryMainMailboxKey(mailbox: Mailbox, idList: String): Long {
        // Stays -1 when no matching unloaded message exists or the query fails; the caller then
        // looks up mailbox -1.
        var mainMailboxKey: Long = -1
        val projection = arrayOf("mainMailboxKey")

        var cursor: AccountCursor? = null
        try {
            val selection = "flagLoaded<>1 AND mailboxKey=" + mailbox.id + " AND " + idList

            cursor = EmailContent.getProvider().query(EmailContent.EmailMessage.CONTENT_URI, projection, selection, null, "timeStamp DESC")
                .let { result -> result?.let { CursorUtils.toAccountCursor(it) } }
            // Only the first row, the newest by timeStamp, is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                val value = cursor.getLong(0)
                if (value != null) {
                    mainMailboxKey = value
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, e.message)
        } finally {
            cursor?.close()
        }
        return mainMailboxKey
    }

    /**
     * Scans the queued ids in batches of 20, in set order, and returns the unloaded ids of the
     * first batch that yields any, or null when the set is empty. For 45 ids the query runs after
     * the 20th, 40th and 45th; if the second batch matches, the first 40 ids leave the queue,
     * including those the first batch found nothing for, and the last 5 remain.
     */
    private fun collectServerIds(request: BodySyncRequest): LinkedHashSet<String>? {
        val taskServerIds = request.serverIds
        val syncIds = ArrayList<String>()
        val idBuilder = StringBuilder("syncServerId in (")

        var index = 0
        var serverIds: LinkedHashSet<String>? = null
        // 每20个id查询一次，查到结果即停止
        for (serverId in taskServerIds!!) {
            idBuilder.append("'").append(Utilities.escapeSpecialChars(serverId)).append("'") //防止对sql里面关键字带来的一些影响
            syncIds.add(serverId)
            // A batch closes every 20 ids or at the last id, whichever comes first, with a closing
            // parenthesis instead of a comma.
            index++
            if (index % 20 != 0 && index != taskServerIds.size) {
                idBuilder.append(",")
                continue
            }
            idBuilder.append(")")
            serverIds = querySyncServerIds(request.getAccount(), request.getMailbox(), idBuilder.toString())
            if (serverIds != null && !serverIds.isEmpty()) {
                break
            }

            // The builder is reset so the next batch starts a new IN list, while syncIds keeps
            // growing across batches.
            idBuilder.setLength(0)
            idBuilder.append("syncServerId in (")
        }
        // Removes every scanned id, including ones the query dropped as already loaded or not in
        // this mailbox, so this entry never retries them.
        taskServerIds.removeAll(syncIds)
        return serverIds
    }

    /**
     * Starts the worker coroutine unless one is running; because the worker rechecks the map under
     * the mutex as it stops, ids added while it was finishing still get a new worker.
     */
    private fun notifyStartSyncThread() {
        // The check and set are not atomic. Callers hold the mutex, which keeps two callers from
        // both passing the check.
        if (this@MessageBodySync.runningFlag.get()) {
            return
        }

        //标志为正在运行状态
        this.runningFlag.set(true)
        CoroutineContexts.getScope().launch(Dispatchers.IO) {
                // Runs until getBodySyncRequest returns null. That also happens when a remote
                // cannot be prepared or the account has no protocol; that mailbox's entry is then
                // dropped. A worker that ends with entries still queued starts another one.
                var request: BodySyncRequest? = getBodySyncRequest() //其中会删除当前执行任务
                while (request != null) {
                    // 下载邮件正文
                    val serverIds = request.serverIds?.toTypedArray()
                    downloadMessageBody(request.getAccount(), request.getMailbox(), request.getRemote(), request.getProtocolType(), serverIds, request.getBodyRefType(), true)

                    request = getBodySyncRequest()
                }
                // Clearing the flag and checking the map under the same lock as
                // add2BodySyncRequests closes the gap in which new ids could arrive unnoticed.
                mutex.lock()
                try {
                    this@MessageBodySync.runningFlag.set(false) //标志为空闲状态
                    if (this@MessageBodySync.syncRequests.isNotEmpty()) {
                        notifyStartSyncThread()
                    }
                } finally {
                    mutex.unlock()
                }
            }
    }

    /**
     * 执行下载邮件正文操作
     *
     * @param account       邮箱账号实体
     * @param mailbox       邮箱文件夹实体
     * @param remote        网络请求句柄对象
     * @param protocolType  协议类型
     * @param serverIds     服务端消息id列表
     * @param bodyRefType   EXCHANGE同步正文的方式
     * @param isAutoDLAtt   是否自动下载附件
     * @return 下载成功与否
     */
    private suspend fun downloadMessageBody(account: Account2?, mailbox: Mailbox?, remote: Any?, protocolType: Int, serverIds: Array<String>?, bodyRefType: Int, isAutoDLAtt: Boolean): Boolean {
        // Dispatches by protocol number: 1 is IMAP, 3 Exchange and 2 POP3. Each branch needs
        // non-null ids, account and mailbox, and 2 and 3 also need a non-null remote; anything
        // else sets code 46. The result goes to handleDownloadResult, and the branch's success is
        // returned.
        var success = false

        var result = SyncResult2(0, "")
        // imap
        if (1 == protocolType && serverIds != null && account != null && mailbox != null) {
            var remoteInner = remote
            // For a search mailbox, each id's main mailbox is looked up and its sync replaces the
            // remote; the loop keeps overwriting, so the last id whose main mailbox exists decides
            // the remote for all ids.
            if (Mailbox.TYPE_SEARCH == mailbox.type) {
                for (serverId in serverIds) {
                    try {
                        val idList = "syncServerId = '" + serverId.replace("'", "''") + "'"
                        val mainMailboxKey = queryMainMailboxKey(mailbox, idList)
                        val mainMailbox = Mailbox.restoreMailboxWithId(mainMailboxKey)
                        if (mainMailbox != null) {
                            remoteInner = syncRequestOf(account, mainMailbox)
                        }
                    } catch (e: MessagingException) {
                        Logger2.error(TAG, "MessageBodySync#downloadMessageBody() error message is " + e.message)
                    }

                }
            }
            // IMAP does not require a remote to reach this call; a null one makes requestBodies
            // return false.
            success = downloadBodyByImap(account, mailbox, remoteInner, serverIds, result)
        } else if (3 == protocolType && serverIds != null && account != null && mailbox != null && remote != null) {
            // eas
            success = downloadBodyByExchange(account, mailbox, remote, serverIds, bodyRefType, result)
        } else if (2 == protocolType && serverIds != null && account != null && mailbox != null && remote != null) {
            // pop3
            success = downloadBodyByPop3(account, mailbox, remote, serverIds, result)
        } else {
            Logger2.debug(TAG, "协议不对，下载body失败")
            result = SyncResult2(46, "protocol not support")
        }

        // Reported even on failure; only codes 0 and 22 lead to a notification.
        handleDownloadResult(account, result)
        return success
    }

    /**
     * 下载exchange邮件正文
     */
    private suspend fun downloadBodyByExchange(account: Account2, mailbox: Mailbox, remote: Any, serverIds: Array<String>, bodyRefType: Int, result: SyncResult2): Boolean {
        // Splits ids by the message's flagSmime: a value with bit 4 set, such as 4 or 6, goes to
        // the smime list, exactly 0 to the normal list, and any other value such as 2, or an id
        // with no row, is skipped.
        val syncServerId = ArrayList<String>()
        val serverIdsForSmime = ArrayList<String>() //将smime的邮件单独拿出请求服务器
        for (serverId in serverIds) {
            var cursor: SqlCursor? = null
            try {
                val selection = "accountKey=? AND mailboxKey=? AND syncServerId=?"
                val selectionArgs = arrayOf(account.id.toString(), mailbox.id.toString(),
                    serverId)
                cursor = EmailContent.getProvider().query(EmailContent.EmailMessage.CONTENT_URI, arrayOf("flagSmime"), selection, selectionArgs,
                    null)
                if (cursor != null && CursorUtils.moveToFirst(cursor)) {
                    val flagSmime = CursorUtils.getInt(cursor, 0)
                    if (flagSmime and 4 != 0) {
                        serverIdsForSmime.add(serverId)
                    } else if (flagSmime == 0) {
                        syncServerId.add(serverId)
                    }
                }
            } finally {
                cursor?.close()
            }
        }

        // The smime ids are requested first and on their own; their failure does not set code 32,
        // it only makes the method return false.
        var downloadSuccess = serverIdsForSmime.isEmpty() || requestBodies(account, remote, serverIdsForSmime)
        // With no normal ids, the smime outcome is the answer.
        if (syncServerId.size <= 0) {
            return downloadSuccess
        }

        Logger2.debug(TAG, "loadBodyByExchange list size is  " + serverIds.size)

        // Asked of the program's Exchange sync; an id whose request could not be made is marked failed.
        val success = requestBodies(account, remote, syncServerId)
        if (!success) {
            result.setCode(32)
            for (serverId in syncServerId) {
                SyncStatusTracker.markFailed(account.id, serverId)
            }
        }
        // Both requests must succeed for true; the second is made even when the first failed.
        downloadSuccess = success && downloadSuccess

        return downloadSuccess
    }

    /**
     * 下载imap邮件正文
     */
    private suspend fun downloadBodyByImap(account: Account2, mailbox: Mailbox, remote: Any?, ss: Array<String>, result: SyncResult2): Boolean {
        // Empty ids are dropped first; if none remain, requestBodies still returns true for a
        // bundle remote without asking for a sync.
        val serverIds = ss.filter { it.isNotEmpty() }
        Logger2.debug(TAG, "loadBodyByImap list size is  " + serverIds.size)
        // The program's IMAP service fetches the bodies, through a sync of the mailbox.
        val downloadSuccess = requestBodies(account, remote, serverIds)
        if (!downloadSuccess) {
            result.setCode(32)
        }
        return downloadSuccess
    }


    /**
     * 下载pop3邮件正文
     */
    private suspend fun downloadBodyByPop3(account: Account2, mailbox: Mailbox, remote: Any?, ss: Array<String>, result: SyncResult2): Boolean {
        // Mailboxes of type 7 are read through the account's type-0 mailbox, not the passed remote.
        val remoteInner = if (Mailbox.TYPE_JUNK == mailbox.type) {
            // With no inbox the remote is null, which makes requestBodies return false.
            Mailbox.restoreMailboxOfType(account.id, Mailbox.TYPE_INBOX)?.let { syncRequestOf(account, it) }
        } else {
            remote
        }
        Logger2.debug(TAG, "loadBodyByPop3 list size is  " + ss.size)
        // The program's POP3 service fetches the messages, through a sync of the mailbox.
        val downloadSuccess = requestBodies(account, remoteInner, ss.asList())
        if (!downloadSuccess) {
            result.setCode(32)
        }
        return downloadSuccess
    }

    /**
     * Code 0 reports action 64 as succeeded and 22 as failed for the account; other codes, such as
     * 32 and 46, report nothing.
     */
    private fun handleDownloadResult(account: Account2?, result: SyncResult2?) {
        if (account == null || result == null) {
            return
        }
        //通知操作结果
        if (0 == result.getCode()) {
            // Code 0 also stands when the branch requested nothing, so an empty batch is reported
            // as success.
            MailActionHandler.handleAction(true,
                64, account.id)
        } else if (22 == result.getCode()) { //登录失败
            Logger2.debug(TAG, "messageBodySync login failed")
            MailActionHandler.handleAction(false,
                64, account.id)
        }
    }

    /**
     * Blocking entry for callers outside coroutines: it waits on the calling thread for the same
     * download path the worker uses, bypassing the queue, mutex and remote cache.
     */
    fun downloadMessage(account: Account2?, mailbox: Mailbox?, remote: Any?, protocolType: Int, serverIds: Array<String>?,
                        bodyRefType: Int, isAutoDLAtt: Boolean): Boolean {
        return runBlocking {
            downloadMessageBody(account, mailbox, remote, protocolType, serverIds, bodyRefType, isAutoDLAtt)
        }
    }

    companion object {
        /** The remote of a request: the sync of [mailbox], which the account's service in the program runs. */
        private fun syncRequestOf(account: Account2, mailbox: Mailbox): Bundle2 {
            // The bundle is built from the mailbox id alone; the account appears only in the log
            // line.
            Logger2.debug(TAG, "body sync of mailbox " + mailbox.id + " of account " + account.id)
            return Mailbox.createSyncBundle(mailbox.id)
        }

        /**
         * Asks the account's service in the program for the bodies: a manual sync of the request's mailbox
         * (its [remote]), which fetches the messages still unloaded. False when there is no mailbox to sync.
         */
        private fun requestBodies(account: Account2, remote: Any?, serverIds: Collection<String>): Boolean {
            // Any remote that is not a Bundle2, null included, gives false.
            val mailboxSync = remote as? Bundle2 ?: return false
            // The ids decide only whether to request at all; the sync asked for covers the whole
            // mailbox, not these ids.
            if (serverIds.isEmpty()) {
                return true
            }
            // The flags go onto a new Bundle2 filled from the remote, so this code never writes to
            // the cached remote object.
            val extras = Bundle2()
            extras.putAll(mailboxSync)
            extras.putBoolean(EmailServiceStub.manualKey(), true)
            extras.putBoolean("expedited", true)
            SyncDispatcher.requestSync(account.id, extras)
            return true
        }

        private val TAG = "MessageBodySync"
        /**
         * Shared instance created on first use; lazy's default mode synchronizes that creation.
         */
        val instance by lazy { MessageBodySync() }
    }
}
