/*
 * Mutable holder for one message's entry in the pager index: its id, mailbox, pager position, open
 * mode and, in conversation view, the messages of its conversation.
 */
package com.android.email.messageview.messageviewpager;

import com.android.email.activity.UIHandler;
import com.android.email.activity.messagelist.ConversationData;

import java.util.ArrayList;

public class MessageViewValue {
	public Long mMessageId;
	public long mMailboxId;
	public int mPosition;
	public int mMessageOpenMode = UIHandler.SELECT_MESSAGE_NORMAL;
	public ArrayList<ConversationData> mMessageInfoList;
	
	public MessageViewValue() {
		// -1 marks an unset id, mailbox and position.
		mMessageId = (long)-1;
		mMailboxId = -1;
		mPosition = -1;
		mMessageInfoList = null;
		mMessageOpenMode = UIHandler.SELECT_MESSAGE_NORMAL;
	}
	
	/**
	 * Leaves mMessageOpenMode at its field default, the normal select mode.
	 */
	public MessageViewValue(long aMessageId, long aMailboxId, int aPosition, ArrayList<ConversationData> aMessageInfoList) {
		mMessageId = aMessageId;
		mMailboxId = aMailboxId;
		mPosition = aPosition;
		mMessageInfoList = aMessageInfoList;
	}
	
	public MessageViewValue(long aMessageId, long aMailboxId, int aPosition, ArrayList<ConversationData> aMessageInfoList, int messageOpenMode) {
		mMessageId = aMessageId;
		mMailboxId = aMailboxId;
		mPosition = aPosition;
		mMessageInfoList = aMessageInfoList;
		mMessageOpenMode = messageOpenMode;
	}
	
	@Override
	public String toString() {
		// Omits the mailbox id and the conversation list.
		return "[MessageViewValue mMessageId="
				+ mMessageId + ", mPosition=" + mPosition + ", mMessageOpenMode=" + mMessageOpenMode + "]";
	}
}
