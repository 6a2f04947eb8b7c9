/*
 * Builds an in-memory index of a folder's messages for a message view pager, standing in for a
 * database cursor. A FolderWatcher walks its messages and reports them through the inner callback,
 * which fills a pair of staging arrays: one from message id to its MessageViewValue, one from
 * pager position to message id. updateData then swaps the staging arrays in as the live ones read
 * by getCount, moveToPosition, getMessageViewValue and getMessageViewPosition. initCursor does the
 * swap itself, while refreshCursor only fills the staging arrays and leaves the swap to a later
 * updateData call.
 */
package com.android.email.messageview.messageviewpager;

import android.util.SparseArray;
import android.util.SparseLongArray;

import com.android.email.Email;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.EmailLog;

import java.util.ArrayList;

public class MessageViewPagerImitationCursor {
	/**
	 * Live lookup from message id, narrowed to int, to its value; mData and mPositionData are only
	 * replaced together, in updateData.
	 */
	private SparseArray<MessageViewValue> mData = null;
	private SparseLongArray mPositionData = null;
	
	/**
	 * Staging arrays filled by the callback during a trace; null after updateData until the next
	 * init or refresh.
	 */
	private SparseArray<MessageViewValue> mDataClone = null;
	private SparseLongArray mPositionDataClone = null;
	
	private int mPosition = -1;
	private long mMailBoxId = -1;
	
	FolderWatcher mFolderWatcher;
	final FolderWatcherTraceMessageCallback mCallback;
	
	MessageViewPagerImitationCursor(FolderWatcher folder) {
		mFolderWatcher = folder;
		mCallback = new FolderWatcherTraceMessageCallback();
		initCursor(folder);
	}
	
	public void initCursor(FolderWatcher folder) {
		if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
			EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
				"MessageViewPagerImitationCursor::initCursor(watcher.getMessageCount()[" + folder.getMessageCount() + "]) - start");
		}
		
		mDataClone = new SparseArray<MessageViewValue>();
		mPositionDataClone = new SparseLongArray();
		
		folder.traceMessage(mCallback);
		
		updateData();
		
		if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
			if (mData != null) {
				EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
					"MessageViewPagerImitationCursor::initCursor(mData.size[" + mData.size() + "]) - end");
			}
		}
	}
	
	public void refreshCursor(FolderWatcher folder) {
		if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
			EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
				"MessageViewPagerImitationCursor::refreshCursor(watcher.getMessageCount()["
				+ folder.getMessageCount() + "]) - start");
		}
		
		// Fresh staging arrays, so the trace does not add to the published ones; readers keep the
		// old data until updateData runs.
		mDataClone = new SparseArray<MessageViewValue>();
		mPositionDataClone = new SparseLongArray();
		
		folder.traceMessage(mCallback);
		
		if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
			EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
				"MessageViewPagerImitationCursor::refreshCursor() - end");
		}
	}

	public synchronized void updateData() {
		// Empties the old arrays in place, so any caller still holding them sees them empty. Two
		// calls with no trace between leave mData null and getCount at 0.
		clear();
		mData = mDataClone;
		mPositionData = mPositionDataClone;
		
		mDataClone = null;
		mPositionDataClone = null;
	}
	
	private void clear() {
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		
		if (mPositionData != null) {
			mPositionData.clear();
			mPositionData = null;
		}
	}
	
	public int getCount() {
		// When the watcher's option check passes, the pager shows exactly one page whatever the
		// index holds.
		if (folderOptionCheck()) {
			return 1;
		}
		
		if (mData == null) {
			EmailLog.loge2("DEBUG_NEWPAGER", "[MessageViewPagerCursor] getCount() mData is null");
			return 0;
		}
		
		return mData.size();
	}

	public boolean moveToPosition(int position) {
		if (mPositionData == null) {
			EmailLog.loge2("DEBUG_NEWPAGER", "[MessageViewPagerCursor] moveToPosition() mPositionData is null");
			return false;
		}
		
		// -1 is the default for a missing position, so a position mapped to message id -1 also
		// counts as absent.
		if (mPositionData.get(position, -1) != -1) {
			return true;
		}
		
		return false;
	}

	public synchronized MessageViewValue getMessageViewValue(int position) {
		// A position with no entry yields 0, which then looks up message key 0 and gives null
		// unless a message with id 0 was stored.
		int key = (int) mPositionData.get(position);
		
		MessageViewValue value = mData.get(key);
		
		return value;
	}
	
	public int getMessageViewPosition(long messageId) {
		if (mPositionData == null) {
			Email.loge2("DEBUG_NEWPAGER", "[MessageViewPagerCursor] getMessageViewPosition() mPositionData is null");
			return -1;
		}
		
		// Looks up by id and returns the position kept in the value, or -1 for an unknown id.
		MessageViewValue value = mData.get((int) messageId);
		return value != null ? value.mPosition : -1;
	}
	
	public boolean folderOptionCheck() {
		if (mFolderWatcher == null) {
			return false;
		}
		
		return mFolderWatcher.folderOptionCheck();
	}
	
	public boolean getDeletedMessageOnConversationView() {
		return mFolderWatcher.getDeletedMessageOnConversationView();
	}
	
	public void setDeletedMessageOnConversationView(boolean value) {
		mFolderWatcher.setDeletedMessageOnConversationView(value);
	}
	
	public long nextMessageIdforConversation() {
		return mFolderWatcher.nextMessageIdforConversation();
	}
	
	private class FolderWatcherTraceMessageCallback implements FolderWatcher.TraceMessageCallback {
		MessageViewValue mCurrentValue = new MessageViewValue();
		
		@Override
		public void onTraceResult(long messageId, long mailboxId, int position, ConversationData[] PackList, int messageOpenMode) {
			mCurrentValue.mMessageId = messageId;
			mCurrentValue.mMailboxId = mMailBoxId = mailboxId;
			mCurrentValue.mPosition = position;
			mCurrentValue.mMessageOpenMode = messageOpenMode;
			
			if (EmailFeature.IsUseNewConversationView() && EmailFeature.isConversationViewMode()) {
				if (messageId == -1) {
					return;
				}
				
				mCurrentValue.mMessageInfoList = new ArrayList<ConversationData>();

				if (PackList != null) {
					for (ConversationData item : PackList) {
						mCurrentValue.mMessageInfoList.add(item);
					}
				}
			}
		}
		
		@Override
		public void onTraceResult(long messageId, long mailboxId, int position, ConversationData[] PackList) {
			// Each reported message gets its own value stored under both keys. A repeated message
			// id replaces the earlier value in mDataClone, while each of its positions stays in
			// mPositionDataClone.
			MessageViewValue data = new MessageViewValue();
			data.mMessageId = messageId;
			data.mMailboxId = mMailBoxId = mailboxId;
			data.mPosition = position;

			// Conversation entries are copied only in new conversation view mode and for a real
			// message id; a null PackList gives an empty list.
			if (EmailFeature.IsUseNewConversationView() && EmailFeature.isConversationViewMode() && messageId != -1) {
				data.mMessageInfoList = new ArrayList<ConversationData>();

				if (PackList != null) {
					for (ConversationData item : PackList) {
						data.mMessageInfoList.add(item);
					}
				}
			}

			mDataClone.put(data.mMessageId.intValue(), data);
			mPositionDataClone.put(data.mPosition, data.mMessageId);
		}
		
	}
}
