/*
 * Holds the state the message pager adapter reads for one activity: an imitation cursor built from
 * the folder watcher, and the message view value currently shown. Setting the current value also
 * selects that message in the folder watcher. refreshCursor swaps in a new watcher and rebuilds
 * the cursor's data from it.
 */
package com.android.email.messageview.messageviewpager;

import android.app.Activity;
import android.database.DataSetObservable;

import com.android.email.activity.messagelist.FolderWatcher;

/*
 * Performs the basic functions required by the MessageViewPagerAdapter.
 */
public class ActivityController {

    private final MessageViewPagerImitationCursor mCursor;
    private final DataSetObservable mMessageListObservable = new Observable("List");

    MessageViewValue mCurrentMessageViewValue;
    Activity mActivity;
    FolderWatcher mFolderWatcher;

    ActivityController(Activity activity, FolderWatcher folderWatcher) {
        mActivity = activity;
        mFolderWatcher = folderWatcher;
        mCursor = new MessageViewPagerImitationCursor(mFolderWatcher);
    }

    public MessageViewPagerImitationCursor getMessageViewPagerImitationCursor() {
        return mCursor;
    }

    public MessageViewValue getCurrentMessageViewValue() {
        return mCurrentMessageViewValue;
    }

    public void setCurrentMessageViewValue(MessageViewValue messageViewValue) {
        mCurrentMessageViewValue = messageViewValue;
        // Keeps the folder watcher's selection in step with the page shown, so messageViewValue
        // must not be null.
        mFolderWatcher.selectMessage(messageViewValue.mMessageId);
    }

    public void refreshCursor(FolderWatcher folderWatcher) {
        mFolderWatcher = folderWatcher;
        mCursor.refreshCursor(mFolderWatcher);
    }

    public void updateCursor() {
        mCursor.updateData();
    }
}
