/*
 * Tip row in the conversation list that shows in sort-tip folders while the folder's sort type is
 * 6 and the adapter is non-empty and in tip mode. It stops showing once the user has dismissed it
 * three times. Its click handler opens the sort-type dialog through the mail activity's
 * controller, so bindActivity must supply the activity first.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Context;

import com.android.email.ui.AbstractActivityController;
import com.android.email.ui.ActivityController;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.MailActivity;
import com.android.mail.utils.SortCursorManager;

/**
 * the class for display tips in condition that the folder is for display special read/unread tips.
 */
public class ConversationReadUnReadSortTipView extends ConversationTipsView {
    private Activity mActivity;

    public ConversationReadUnReadSortTipView(Context context) {
        super(context);
    }

    @Override
    protected int getTipsTextResId() {
        return R.string.read_unread_sorted_tips_text;
    }

    @Override
    protected void onTipsClick() {
        // Only a MailActivity provides the controller, which is then cast to
        // AbstractActivityController.
        if (mActivity != null && mActivity instanceof MailActivity) {
            ActivityController activityController = ((MailActivity) mActivity).getActivityController();
            ((AbstractActivityController) activityController).createSortTypeChooseDialog();
        }
    }

    @Override
    public boolean getShouldDisplayInList(int position) {
        // Visibility is computed again on every call; with no folder the previous mShown value is
        // kept.
        mPosition = position;
        // read unread sorted tip view
        if (mFolder != null) {
            mShown = SortCursorManager.getSortTypeByFolderType(getContext().getApplicationContext(),
                    mFolder.type, mFolder.folderUri.uri) == 6
                    && mFolder.isFolderForSortTipView()
                    && mAdapter != null && !mAdapter.isEmpty()
                    && mAdapter.isCurrentModeShowTip()
                    && mMailPrefs.getNumOfDismissesForReadUnReadSortTip() < 3;
        }
        if (mShown) {
            checkViews();
        }
        return mShown;
    }

    @Override
    public boolean acceptsUserTaps() {
        return false;
    }

    @Override
    public void dismiss() {
        setDismissed();
        startDestroyAnimation();
    }

    /**
     * Counts a dismissal only while the tip is showing, so a second dismiss before the tip is
     * shown again adds nothing.
     */
    private void setDismissed() {
        if (mShown) {
            mMailPrefs.incNumOfDismissesForReadUnReadSortTip();
            mShown = false;
        }
    }

    public void bindActivity(ControllableActivity activity) {
        mActivity = (Activity) activity;
    }
}
