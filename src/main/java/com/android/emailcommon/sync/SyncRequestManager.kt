/*
 * Tracks sync requests in progress and accounts waiting for a retried sync, through one lazily
 * created shared instance. Callers bracket work with startSyncRequest and finishSyncRequest, and
 * needsSyncForMailbox checks the mailbox ids of the matching pending request.
 * addAccountToRetryList queues an account and schedules a single retry on the main thread ten
 * seconds later. When the retry fires, each queued account gets a sync request with empty extras,
 * and accounts leave the queue only through removeAccountFromSyncList. Both lists are synchronized
 * wrappers, and any iteration over them runs while holding that list's own lock.
 */
package com.android.emailcommon.sync

import android.accounts.Account
import android.content.ContentResolver
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.annotation.VisibleForTesting

import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.SyncDcsUtils
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.Mailbox

import java.util.Collections

import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

class SyncRequestManager private constructor() {
  private val syncRequests: MutableList<SyncRequest> = Collections.synchronizedList(ArrayList())
  private val syncAccounts: MutableList<Account> = Collections.synchronizedList(ArrayList<Account>())
  /**
   * Created once per manager so that removeCallbacks can find and cancel the same pending post.
   */
  private var retryRunnable: Runnable =
    Runnable { retryRequestSync(this@SyncRequestManager) }

  @VisibleForTesting
  fun createAccount(
    name: String,
    type: String
  ): Account {
    return Account(name, type)
  }

  fun finishSyncRequest(request: SyncRequest) {
    // indexOf relies on data-class equality, so an equal but distinct request also matches, and
    // remove then drops the first equal entry.
    val bIndex: Int = syncRequests.indexOf(request)
    if (bIndex < 0) {
      LogUtils.debug(TAG, "Invalid %s.", request)
    } else {
      syncRequests.remove(request)
      LogUtils.debug(TAG, "finish perform %s.", request)
    }
  }

  @VisibleForTesting
  fun findSyncRequest(
    account: Account,
    authority: String
  ): SyncRequest? {
    // A synchronized list must be locked by hand while iterating; otherwise a concurrent add or
    // remove could throw ConcurrentModificationException.
    synchronized(syncRequests) {
      for (request: SyncRequest in syncRequests) {
        if ((account == request.account) && (authority == request.authority)) {
          return request
        }
      }
    }
    return null
  }

  @VisibleForTesting
  fun hasSyncableMailbox(mailboxIds: LongArray): Boolean {
    val application = EmailApplication.getInstance()
    for (id: Long in mailboxIds) {
      // Returns true at the first id whose mailbox type is TYPE_OUTBOX; an empty array gives
      // false.
      if (Mailbox.TYPE_OUTBOX == Mailbox.getMailboxType(application, id)) {
        return true
      }
    }
    return false
  }

  fun removeAccountFromSyncList(emailAccount: com.android.emailcommon.provider.Account) {
    val syncInfo: String = emailAccount.emailAddress
    // Account equality compares name and type, so this new object matches an entry added earlier
    // for the same address.
    val account: Account =
      createAccount(syncInfo, "com.android.exchange")
    synchronized(syncAccounts) {
      if (syncAccounts.contains(account)) {
        LogUtils.info(
          TAG,
          "removeAccountFromSyncList, syncInfo: $syncInfo has contained"
        )
        syncAccounts.remove(account)
      }
    }
  }

  fun addAccountToRetryList(emailAccount: com.android.emailcommon.provider.Account) {
    val syncInfo: String? = emailAccount.emailAddress
    LogUtils.info(TAG, "retryRequestSync, syncInfo: $syncInfo")
    val account: Account =
      createAccount(syncInfo!!, "com.android.exchange")
    synchronized(syncAccounts) {
      if (!syncAccounts.contains(account)) {
        syncAccounts.add(account)
        // Removing the callback before posting keeps only one retry pending, and each newly added
        // account restarts the wait: accounts added at 0 s and at 4 s are both retried at 14 s.
        mainHandler.removeCallbacks(retryRunnable)
        mainHandler.postDelayed(retryRunnable, SYNC_RETRY_CHECK_INTERVAL)
      } else {
        LogUtils.info(TAG, "retryRequestSync, account has contained")
      }
    }
  }

  // Whether a pending request for the account leaves out the given mailbox
  fun needsSyncForMailbox(
    account: Account,
    authority: String,
    mailboxId: Long
  ): Boolean {
    val request: SyncRequest? = findSyncRequest(account, authority)
    if ((request?.extras) == null) {
      return false // no request or no extras
    }
    val requestedMailboxIds: LongArray? = Mailbox.getMailboxIdsFromBundle(request.extras)
    if (requestedMailboxIds == null) {
      return false // no mailbox ids in the extras
    }
    if (requestedMailboxIds.size == 0) {
      return false // no mailbox to be synced
    }
    // Example: with requested ids [5, 7] and neither one an outbox, mailbox 9 gives true and
    // mailbox 7 gives false; if 5 were the outbox, every id gives false.
    if ("com.android.exchange" == account.type) {
      // For Exchange account, a requested mailbox of type 4 covers every mailbox
      return (!hasSyncableMailbox(requestedMailboxIds)
          && (requestedMailboxIds.indexOf(mailboxId) < 0))
    } else {
      // For other type account, specified mailbox only.
      return (requestedMailboxIds.indexOf(mailboxId) < 0)
    }
  }

  fun startSyncRequest(request: SyncRequest) {
    LogUtils.debug(TAG, "starting perform %s.", request)
    // Duplicates are allowed here, and each finishSyncRequest removes only one equal entry.
    syncRequests.add(request)
  }

  companion object {
    private const val TAG = "SyncRequestManager"
    private const val SYNC_RETRY_CHECK_INTERVAL = 10000L

    /**
     * SYNCHRONIZED mode creates exactly one manager even when several threads first read instance
     * at the same time.
     */
    private val instanceLazy: Lazy<SyncRequestManager> =
      lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyncRequestManager() }
    /**
     * Bound to the main looper, so every retry runs on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    val instance: SyncRequestManager
      get() = instanceLazy.value

    private fun retryRequestSync(manager: SyncRequestManager) {
      // The lock is held for the whole loop, so adds and removes from other threads wait until
      // every queued account has been requested.
      synchronized(manager.syncAccounts) {
        LogUtils.debug(
          TAG,
          "retryRequestSync, the size of syncList is: " + manager.syncAccounts.size
        )
        if (manager.syncAccounts.isNotEmpty()) {
          for (currentAccount in manager.syncAccounts) {
            SyncDcsUtils.reportForceSync(currentAccount)
            val userInfo: String? = currentAccount.name
            LogUtils.info(
              TAG,
              "retryRequestSync, syncInfo: $userInfo : ${LogUtils.anonymizeAccount(userInfo)}"
            )
            // Empty extras mean the request names no mailboxes.
            ContentResolver.requestSync(
              currentAccount,
              EmailContent.AUTHORITY,
              Bundle()
            )
          }
        }
      }
    }
  }
}
