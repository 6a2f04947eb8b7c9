/*
 * On any broadcast, scans each EAS account that has syncing enabled for calendar events marked
 * dirty under its email address. If it finds any, it asks EasOperation to sync that account's
 * calendar mailbox. The work runs on an IO coroutine from a shared scope, so onReceive returns at
 * once.
 */
package com.velberia.email.service

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.exchange.eas.EasOperation
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Mailbox
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalendarChangedBroadcastReceiver : BroadcastReceiver() {
    private val tag = "CalendarChangedBroadcastReceiver"
    /**
     * This matches events flagged DIRTY=1 whose ACCOUNT_NAME equals the bound email address.
     */
    private val eventSelection = CalendarContract.Events.DIRTY + "=1" +
        " AND " + CalendarContract.Events.ACCOUNT_NAME + "=?"

    private fun hasDirtyEvents(cr: ContentResolver, account: Account2): Boolean {
        // A query that throws and a null cursor both count as no dirty events.
        val cursor = try {
            cr.query(
                CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
                eventSelection, arrayOf(account.emailAddress), null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } ?: return false
        cursor.use {
            // moveToFirst returns true when at least one row matched, and use closes the cursor
            // either way.
            return it.moveToFirst()
        }
    }

    private fun handleSyncDispatch(context: Context) {
        val cr: ContentResolver = context.contentResolver
        CoroutineContexts.getScope().launch(Dispatchers.IO) {
            val acctArray = Account2.getAllAccounts()
            for (acct in acctArray) {
                // Accounts with another protocol, or with the sync interval CHECK_INTERVAL_NEVER,
                // are skipped without a query.
                if ("eas" == acct.getProtocol() && acct.syncInterval != Account2.CHECK_INTERVAL_NEVER) {
                    val isNeedUpdate = hasDirtyEvents(cr, acct)
                    Logger2.info(tag, "handleSyncDispatch account id:${acct.id}, isNeedUpdate:$isNeedUpdate")
                    if (isNeedUpdate) {
                        // 65: 日历邮箱类型
                        val syncId = Mailbox.findMailboxOfType(acct.id, Mailbox.TYPE_CALENDAR)
                        Logger2.info(tag, "handleSyncDispatch mailboxId:$syncId")
                        // Only the calendar mailbox found for this account is passed to the sync.
                        EasOperation.syncMailboxes(acct.id, listOf(syncId))
                    }
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Logger2.info(tag, "CalendarChangedBroadcastReceiver")
        // The intent is not inspected, so every broadcast that reaches this receiver triggers the
        // full account scan.
        handleSyncDispatch(context)
    }
}
