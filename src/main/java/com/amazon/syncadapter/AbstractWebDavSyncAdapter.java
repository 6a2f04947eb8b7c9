/*
 * Base sync adapter for WebDAV-backed accounts, where subclasses implement onPerformSync and
 * supply the authority, account URI and WebDavApi. preSync runs first: it checks that automatic
 * sync is on, records the account and gets valid auth data, and disables sync with a notification
 * when auth has failed. Account list updates set a shared deleted flag. postSync consumes that
 * flag by deleting the account's rows through a sync-adapter URI. handleSyncException refreshes
 * credentials on HTTP 401 and pushes the new headers into the subclass's WebDavApi.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.SyncExceptionHandler;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.StatusLine;

/**
 * An abstract base implementation of the AbstractThreadedSyncAdapter abstract
 * class.
 *
 */
public abstract class AbstractWebDavSyncAdapter extends AbstractThreadedSyncAdapter implements OnAccountsUpdateListener, SyncExceptionHandler {

	/**
	 * Assigned only in preSync and read by onAccountsUpdated, postSync and
	 * uriWithAccountAndIsSyncAdapter, so preSync must have succeeded past its first check before
	 * those use it.
	 */
	protected Account mAccount;
	/**
	 * Set when an accounts update no longer lists mAccount, and reset by postSync once the delete
	 * is issued; atomic because the listener callback and the sync share it.
	 */
	protected AtomicBoolean mAccountDeleted;
	protected WebDavAccount mWebDavAccount;
	protected final AccountManagerDelegate mAccountManager;
	protected Context mContext;
	protected ContentResolver mContentResolver;

	public AbstractWebDavSyncAdapter(Context context)
	{
		// Passing true asks the framework to auto-initialize, so a sync requested for an
		// uninitialized account also initializes it.
		super(context, true);
		this.mContext = context;
		mAccountManager = AccountManagerDelegate.get(mContext);
		mAccountDeleted = new AtomicBoolean();
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public abstract void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult);

	/**
	 * Check to see if the account has been deleted.
	 */
	@Override
    public void onAccountsUpdated(Account[] accounts)
	{
        boolean accountFound = false;
        for (Account acc : accounts) {
            // An account counts as present only when both type and name match the synced one.
            if (acc.type.equals(mAccount.type) &&
                acc.name.equals(mAccount.name)) {
                accountFound = true;
                break;
            }
        }
        if (!accountFound)
        {
        	// Only flips false to true, so repeated updates that miss the account leave the flag
        	// set until postSync clears it.
        	mAccountDeleted.compareAndSet(false, true);
        }
	}

	/**
	 * Check if the sync is turned on, initialize the common member
	 * variables
	 * @param account
	 * @param extras
	 * @return true if the sync initialization was successful and false otherwise
	 */
	protected boolean preSync(Account account, Bundle extras){

		boolean result = false;

		// When automatic sync is off, result stays false and no member is assigned, so mAccount
		// and mWebDavAccount keep whatever an earlier sync set.
		if (!ContentResolver.getSyncAutomatically(account, getAuthority())) {
			Logging.warn("WebDavSync", new String[] {getAuthority() + " not syncing as sync is turned" +
					"off for " + account.type});
		}
		else{
			mAccount = account;

			mWebDavAccount = WebDavAccountFactory.getWebDavAccount(mContext, account);
			if (!mWebDavAccount.obtainValidAuthData())
			{
			    // Sync is disabled only if the error flag was stored for this account; otherwise
			    // preSync just returns false and the next sync tries again.
			    if (AccountManagerUtils.authenticationFailed(mContext, mAccount))
			    {
			        Logging.warn("WebDavSync",
					    new String[] {"authentication failed, turning off " + getAuthority() + " sync for " + mAccount.type});
			        // With automatic sync off, later preSync calls stop at the first check until
			        // sync is turned back on.
			        ContentResolver.setSyncAutomatically(mAccount, getAuthority(), false);
		            // notify authentication failure
		            postAuthFailedNotification();
			    }
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	protected void postSync(){
		// If the account has been deleted asynchronously (i.e. while we were still
		// syncing), go ahead and delete it from the database now.
		if (mAccountDeleted.get())
		{
			// Cleared before deleting so that a later postSync does not issue the delete again.
			mAccountDeleted.compareAndSet(true, false);
		    // The account name, type and caller_is_syncadapter=true parameters tell a
		    // ContactsContract-style provider that the sync adapter itself removes the account's
		    // rows.
		    final Uri accountUri = uriWithAccountAndIsSyncAdapter(getAccountUri());
		    mContext.getContentResolver().delete(accountUri, null, null);
		}
	}

	abstract protected Uri getAccountUri();
    abstract protected String getAuthority();

    private void postAuthFailedNotification() {
        Intent contentIntent = new Intent(mContext, NotificationMessageActivity.class);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification =
        new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.contacts_sync_error_dlg_title))
                .setContentText(mContext.getString(R.string.auth_failed_notification_text))
                .setSmallIcon(R.drawable.contacts_icon_application)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(mContext, 0, contentIntent, 0))
                .getNotification();

        // Tag per account type with a fixed id of 1, so repeated failures for the same type
        // replace one notification, and setOnlyAlertOnce keeps the replacements silent.
        String NOTIFICATION_TAG = mWebDavAccount.getAccountTypeTag();
        notificationManager.notify(NOTIFICATION_TAG, 1, notification);
    }

    /**
     * Appends mAccount's name and type plus caller_is_syncadapter=true to the given URI's query,
     * so mAccount must be set.
     */
    protected Uri uriWithAccountAndIsSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, mAccount.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, mAccount.type)
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

	/**
	 * May return null; handleSyncException checks for that before updating headers.
	 */
	protected abstract WebDavApi getWebDavApi();

	/**
	 * Handle a sync exception if one occurs
	 */
	@Override
	public void handleSyncException(SyncException exception) {
		// Exceptions without an HTTP status line are only logged.
		Logging.exception("WebDavSync", exception, "exception executing a network request");

		// Check to see if we got a HTTP response status line
		StatusLine statusLine = exception.getStatusLine();
		if (statusLine != null)
		{
			// Log our status line
			Logging.error("WebDavSync", statusLine.toString());

			switch (statusLine.getStatusCode())
			{
			// Only 401 triggers action; every other status code is logged and ignored.
			case 401:
				// Our credentials have expired.  Once we have new ones, we're going to have to update the
				// authorization headers.
				if (mWebDavAccount.refreshAuthData())
				{
					// Headers are replaced only after a successful refresh; otherwise the existing
					// WebDavApi keeps its old headers.
					WebDavApi webDavApi = getWebDavApi();
					if (webDavApi != null)
					{
						webDavApi.updateAuthHeaders(mWebDavAccount.getAuthHeaders());
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
