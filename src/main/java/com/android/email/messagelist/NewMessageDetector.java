package com.android.email.messagelist;

import android.content.Context;
import android.database.Cursor;

import com.android.email.Controller;
import com.android.email.Log;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewMessageDetector {
	private static NewMessageDetector sInst = null;

	private static final Object[] SYNCTAG = new Object[0];

	private class AccountInfo {
		// accountId -> latest message timestamp
		private HashMap<Long, Long> mLastestMessages;

		private void updateInfo(Account[] allAccount) {
			// refresh the latest message timestamp of each account
			HashMap<Long, Long> tempStore = new HashMap<Long, Long>();
			Cursor c = null;
			String[] projection = { "timeStamp" };
			String[] args = new String[1];

			for (Account acc : allAccount) {
				Long oldVal = (mLastestMessages == null) ? null : mLastestMessages
						.get(acc.mId);
				// locate old messages in database
				try {
					// we didn't previously have entry for this account
					if (oldVal == null) {
						args[0] = String.valueOf(acc.mId);
						c = mContext.getContentResolver().query(
										EmailContent.Message.CONTENT_URI, projection,
										"accountKey=?", args,
										"timeStamp COLLATE NOCASE DESC LIMIT 1");
						if (c.moveToNext()) {
							oldVal = c.getLong(0);
						}
					}
				} finally {
					if (c != null && c.isClosed() == false) {
						c.close();
					}
				}
				tempStore.put(acc.mId, (oldVal == null) ? 0 : oldVal);
			}
			mLastestMessages = tempStore;
		}

		private Set<Map.Entry<Long, Long>> getLatestMessageSet() {
			return (mLastestMessages == null)?new HashSet<Map.Entry<Long,Long>>():mLastestMessages.entrySet();
		}

		private void updateLatestMessage(long id, long timeStamp) {
			mLastestMessages.put(id, timeStamp);
		}
	}

	private UpdateResult mMessageUpdateResult = null;
	private final AccountInfo mAccountInfo = new AccountInfo();
	private final HashSet<NewMessageListener> mListeners = new HashSet<NewMessageListener>();
	private final Context mContext;
	private AccountCache.AccountChangeListener mAccountListener = new AccountCache.AccountChangeListener() {

		@Override
		public void onAccountChange(AccountCache cache) {
			rebuildAccountInfo(cache);
			if (mMessageUpdateResult == null) {
				mMessageUpdateResult = new UpdateResult();
				Controller.getInstance(mContext).addResultCallback(
						mMessageUpdateResult);
			}
		}
	};

	public static interface NewMessageListener {
		public void onNewMessage(long accountId,
				List<Long> newMessages);
	}

	private NewMessageDetector(Context context) {
		mContext = context;
		AccountCache.registerListener(mAccountListener);
	}

	private void kill() {
		// clean up
		if (mMessageUpdateResult != null) {
			Controller.getInstance().removeResultCallback(mMessageUpdateResult);
			mMessageUpdateResult = null;
		}
	}

	private synchronized void checkNewMessages() {
		String[] projection = { "_id",
				"timeStamp" };
		String[] args = new String[2];
		Cursor c = null;
		// look up unread messages newer than the last known timestamp of each
		// account
		ArrayList<Long> newIds = new ArrayList<Long>(); // IDs of new messages
		for (Map.Entry<Long, Long> e : mAccountInfo.getLatestMessageSet()) {
			long accountId = e.getKey();
			long latestTimeStamp = e.getValue();
			try {
				args[0] = String.valueOf(accountId);
				args[1] = String.valueOf(latestTimeStamp);
				c = mContext.getContentResolver().query(
								EmailContent.Message.CONTENT_URI, projection,
								"flagRead=0 AND accountKey=? AND timeStamp>?",
								args, "timeStamp");
				if (c != null && c.getCount() > 0) {
				    // track the latest timeStamp
					while (c.moveToNext()) {
						newIds.add(c.getLong(0));
						latestTimeStamp = (latestTimeStamp < c.getLong(1))?c.getLong(1):latestTimeStamp;
					}
				}
			} finally {
				if (c != null && c.isClosed() == false) {
					c.close();
				}
			}
			if (newIds.size()>0) {
				// set the last message to the latest message in new message
				mAccountInfo.updateLatestMessage(accountId, latestTimeStamp);
				performNewMessageCallback(accountId, newIds);
				Log.d("NewMessageDetector", "new message detected accountId = "+String.valueOf(accountId)+" num ="+String.valueOf(newIds.size()));
			}
			newIds.clear();
		}
	}

	private void rebuildAccountInfo(AccountCache cache) {
		Account[] allAccount = AccountCache.getAccounts();
		if (allAccount != null) {
			mAccountInfo.updateInfo(allAccount);
		}
	}

	private class UpdateResult extends Controller.Result {

		@Override
		public void updateMailboxCallback(MessagingException result,
				long accountId, long mailboxId, int progress,
				int numNewMessages) {
			Log.d("NewMessageDetector", "updateMailboxCallback");
			if (result != null && progress != 100) {
				// skip the check when the update failed before completing
				return;
			}
			checkNewMessages();
			Log.d("NewMessageDetector", "updateMailboxCallback success");
		}

		@Override
		public void serviceCheckMailCallback(MessagingException result,
				long accountId, long mailboxId, int progress,
				long tag) {
			Log.d("NewMessageDetector", "serviceCheckMailCallback");
			if (result != null && progress != 100) {
				// skip the check when the mail check failed before completing
				return;
			}
			checkNewMessages();
			Log.d("NewMessageDetector", "serviceCheckMailCallback success");
		}

	}

	public static void registerListener(NewMessageListener l) {
		if (l != null) {
		    synchronized(SYNCTAG) {
		    	peek().mListeners.add(l);
		    }
		}
	}

	public static void unregisterListener(NewMessageListener l) {
	    synchronized(SYNCTAG) {
	    	peek().mListeners.remove(l);
	    }
	}

	/**
	 * Notify all the listeners of a new message detection
	 */
	private void performNewMessageCallback(final long accountId,
			List<Long> newMessages) {
		final List<Long> messages = new ArrayList<Long>(newMessages);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashSet<NewMessageListener> listeners;
				synchronized(SYNCTAG) {
					listeners = new HashSet<NewMessageListener>(mListeners);
				}
				for (NewMessageListener l : listeners ) {
					l.onNewMessage(accountId, messages);
				}
			}
		}).start();
	}

	@Override
	protected void finalize() {
		stop();
	}

	public static void stop() {
		peek().kill();
	}

	private static NewMessageDetector peek() {
		if (sInst == null) {
			throw new IllegalStateException(
					"init() method not called before this method");
		}
		return sInst;
	}

	public static void init(Context context) {
		if (sInst == null && context != null) {
		    AccountCache.init(context);
			sInst = new NewMessageDetector(context.getApplicationContext());
		}
	}
}
