/*
 * Holds one pending swipe deletion until submit hands the stored message ids to the Controller for
 * deletion. Both submit and clear reset the state, and the account id is only stored and reset,
 * never read here.
 */
package com.android.email.activity.messagelist;

import android.app.Activity;

import com.android.email.Controller;

public class SwipteItemsStatus {
	public long[] mMessageIdReadyToDelete = null;
	public long mAccountIdReadyToDelete = -1;
	
	public SwipteItemsStatus() {
	}
	
	public boolean submit(Activity activity) {
		boolean retVal = false;
		if(mMessageIdReadyToDelete != null){
			Controller.getInstance(activity).deleteMessages(mMessageIdReadyToDelete);
			retVal = true;
		}
		clear();
		return retVal;
	}
	
	public void setSwipeItem(long[] messageId, long accountId){
		mMessageIdReadyToDelete = messageId;
		mAccountIdReadyToDelete = accountId;
	}
	
	public void clear(){
		mMessageIdReadyToDelete = null;
		mAccountIdReadyToDelete = -1;
	}
	
	public long getMessageId(){
		// Returns -1 when nothing is pending or the id array is empty.
		if(mMessageIdReadyToDelete!=null && mMessageIdReadyToDelete.length > 0)
			return mMessageIdReadyToDelete[0];
		return -1;
	}
}
