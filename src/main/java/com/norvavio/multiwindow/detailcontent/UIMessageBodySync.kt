/*
 * Queues message-body download requests from the UI and runs them on one background worker thread.
 * add2BodyOpenRequests replaces whatever is queued with a single request keyed by mailbox id,
 * signals start and launches the worker if none runs. The worker takes requests through
 * getBodyOpenRequest, downloads through MessageBodySync and reports the outcome to each request's
 * callback. mBodyOpenLock guards the map and the thread reference, and the last readied request is
 * cached for reuse on the same mailbox.
 */
package com.norvavio.multiwindow.detailcontent

import com.android.email.R
import com.email.sdk.api.Account2
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.sync.MessageBodySync
import com.email.sdk.sync.MessageBodySyncCallback
import com.velberia.email.retrofit.NetworkUtils
import com.velberia.mailstat.EventId
import logging.Logger2
import statistics.StatisticsTracker
import util.ToastUtils
import java.util.LinkedList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class UIMessageBodySync {
    private val TAG = "UIMessageBodySync"
    private val mBodyOpenLock: Lock = ReentrantLock()
    /**
     * Non-null while a worker runs; set and cleared only under mBodyOpenLock, so a new request
     * either finds null and starts a worker or is taken by the running one.
     */
    private var mBodyOpenThread: Thread? = null
    /**
     * Pending requests keyed by mailbox id as text; each add clears it first, so it holds at most
     * one entry.
     */
    private val mOpenBodyMap = hashMapOf<String, MessageBodySync.BodySyncRequest>()
    /**
     * Last request whose remote was made ready, reused by getBodyOpenRequest when a later request
     * targets the same mailbox id.
     */
    private var sBodyRequest: MessageBodySync.BodySyncRequest? = null

    companion object {
        val instance: UIMessageBodySync by lazy {
            UIMessageBodySync()
        }

        /**
         * Tracks an event only for a nonzero result; 0 and a null account send nothing. The code
         * is sent as text, so -2 becomes "-2".
         */
        fun reportBodyLoadStatus(account: Account2?, bodyLoadResult: Int, extraInfo: String?) {
            if (null == account) {
                return
            }
            if (0 != bodyLoadResult) {//正文加载失败
                val event = MailStatusEvent(EventId.emptyString,
                    "blfail", "bodyload", extraInfo,
                    account.getEmailAddress(),
                    account.getProtocol(),
                    "manually", bodyLoadResult.toString(),
                    account.getAccountType().toString()
                )
                StatisticsTracker.getInstance().track(event)
            }
        }
    }

    /**
     * JvmOverloads lets Java callers omit protocolType, which then defaults to 1. A null or empty
     * id list returns false and leaves the queue untouched.
     */
    @JvmOverloads
    fun add2BodyOpenRequests(
        accountKey: Long, mailboxKey: Long, serveridList: Collection<String>?,
        cb: MessageBodySyncCallback?, protocolType: Int = 1
    ): Boolean {
        if (serveridList == null || serveridList.isEmpty()) {
            return false
        }
        Logger2.log(TAG,"add2BodyOpenRequests serveridList size is  %d",serveridList.size)
        mBodyOpenLock.lock()
        try {
            // Clearing keeps only the newest request; one queued earlier but not yet taken is
            // dropped without any callback.
            mOpenBodyMap.clear()
            val bodySyncRequest = MessageBodySync.BodySyncRequest(
                accountKey, mailboxKey,
                cb,
                protocolType
            )
            bodySyncRequest.serverIds?.addAll(serveridList)
            val mailboxKeyStr = mailboxKey.toString()
            mOpenBodyMap[mailboxKeyStr] = bodySyncRequest
            // Runs while the lock is held, so start is signalled before the worker can take this
            // request.
            cb?.onBodySyncStart()
            notifyStartOpenThread()
        } finally {
            mBodyOpenLock.unlock()
        }
        return true
    }

    /**
     *
     * @param idMap HashMap<Long, List<String>> : value为serverId
     */
    fun add2BodyOpenRequests(
        accountKey: Long,
        mailboxKey: Long,
        idMap: HashMap<Long, List<String>>, cb: MessageBodySyncCallback?
    ): Boolean {
        // Flattens every id list in idMap into one collection; the keys are not used and
        // protocolType takes its default of 1.
        val serveridList: MutableCollection<String> = LinkedList<String>()
        for (key in idMap.keys) {
            serveridList.addAll(idMap[key]!!)
        }
        return add2BodyOpenRequests(accountKey, mailboxKey, serveridList, cb)
    }

    /**
     * Returns the key the hash map iterates first, or null when the map is empty.
     */
    private fun getOpenBodyMailboxKey(): String? {
        val iterator = mOpenBodyMap.entries.iterator()
        return if (iterator.hasNext()) {
            iterator.next().key
        } else {
            null
        }
    }

    private fun notifyStartOpenThread() {
        // Called with mBodyOpenLock held, so this check cannot interleave with the worker clearing
        // the reference.
        if (mBodyOpenThread != null) {
            return
        }
        mBodyOpenThread = Thread(object : Runnable {
            private fun isExQQCom(c: MessageBodySync.BodySyncRequest?): Boolean {
                val account = c?.getAccount() ?: return false
                val hostAuth = account.hostAuthRecv ?: return false
                // Compares the receive host address with a fixed host; the result is passed to
                // onBodySyncFinished.
                return "ex.qq.com" == hostAuth.address;
            }

            private fun loadBodyComplete(result: Boolean, c: MessageBodySync.BodySyncRequest) {
                val callback = c.getCallback()
                if (callback != null) {
                    if (result) {
                        callback.onBodySyncFinished(isExQQCom(c))
                    } else {
                        callback.onBodySyncFailed()
                    }
                    // With the callback cleared, any later completion call for this request
                    // reports nothing.
                    c.setCallback(null)
                }
            }

            override fun run() {
                var c: MessageBodySync.BodySyncRequest? = null
                while (true) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT)
                    c = getBodyOpenRequest()
                    if (c == null) {
                        // no more requests: let the next request start a new thread
                        mBodyOpenLock.lock()
                        // Rechecked under the lock: a request added after getBodyOpenRequest
                        // returned null is either seen here or, once the reference is null, starts
                        // a new worker.
                        val pending = mOpenBodyMap.isNotEmpty()
                        if (!pending) {
                            mBodyOpenThread = null
                        }
                        mBodyOpenLock.unlock()
                        if (pending) {
                            continue
                        }
                        return
                    }
                    // Without network the loop ends, and c, already removed from the map, is
                    // reported failed after the loop.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        break
                    }
                    Logger2.log(
                        TAG,
                        "mBodyOpenThread mailboxkey is  %d, accountKey is %d ",
                        c.getMailbox()!!.id,
                        c.getAccount()!!.id
                    )
                    // An OutOfMemoryError during download shows a toast and counts as a failed
                    // load.
                    val result = try {
                        MessageBodySync.instance.downloadMessage(
                            c.getAccount(), c.getMailbox(), c.getRemote(), c.getProtocolType(),
                            c.serverIds?.toTypedArray(),
                            c.getBodyRefType(), false
                        )
                    } catch (e: OutOfMemoryError) {
                        ToastUtils.showToastRes(R.string.download_message_failed_for_too_large)
                        false
                    }
                    loadBodyComplete(result, c)
                }
                // Reached only through the network break, so c holds the request just taken.
                mBodyOpenLock.lock()
                mBodyOpenThread = null
                mBodyOpenLock.unlock()
                loadBodyComplete(false, c!!)
            }

        })
        mBodyOpenThread!!.name = "mBodyOpenThread"
        mBodyOpenThread!!.start()
    }

    fun getBodyOpenRequest(): MessageBodySync.BodySyncRequest? {
        mBodyOpenLock.lock()
        val c: MessageBodySync.BodySyncRequest
        try {
            // Only the removal runs under the lock; the cache check and account loading below run
            // without it.
            val mailboxKeyStr = getOpenBodyMailboxKey() ?: return null
            c = mOpenBodyMap[mailboxKeyStr] ?: return null
            mOpenBodyMap.remove(mailboxKeyStr)
        } finally {
            mBodyOpenLock.unlock()
        }
        val req = sBodyRequest
        if (req != null) {
            val mailboxKey = req.getMailbox()
            // Cache hit: for the same mailbox id, c is filled from the cached request and returned
            // without loading the account or readying the remote.
            if (mailboxKey != null && mailboxKey.id == c.mailboxId) {
                Logger2.log(TAG, "getBodyOpenRequest use cache")
                c.copyFrom(sBodyRequest!!)
                return c
            }
        }
        // Account and mailbox are loaded only when both are absent.
        if (c.getAccount() == null && c.getMailbox() == null) {
            c.loadAccountAndMailbox()
        }
        // If the remote is not ready the request is reported as failed and this returns null; the
        // worker then stops unless another request is pending.
        if (c.ensureRemoteReady()) {
            // A request whose remote became ready becomes the cache for the next request on this
            // mailbox.
            sBodyRequest = c
            return c
        }
        c.getCallback()?.onBodySyncFailed()
        c.setCallback(null)
        return null
    }
}
