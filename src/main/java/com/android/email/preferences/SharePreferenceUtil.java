package com.android.email.preferences;

import android.content.Context;

import com.android.email.EmailApplication;

/**
 * The flags of the list screens' tips: the pending undo and delete tips, and whether a swipe
 * delete was ever used.
 */
public final class SharePreferenceUtil extends VersionedPrefs {

    private static final String PREFS_NAME = "share_preference";

    private static final String UNDO_FLAG = "undo_flag";
    private static final String HAS_DELETE_TIP = "has_delete_tip";
    private static final String SWIPE_DELETE_USED = "swipe_delete_used";

    private static volatile SharePreferenceUtil instance;

    private SharePreferenceUtil(Context context) {
        super(context, PREFS_NAME);
    }

    public static SharePreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (SharePreferenceUtil.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtil(EmailApplication.getApplication());
                }
            }
        }
        return instance;
    }

    public boolean getUndoFlag() {
        return getSharedPreferences().getBoolean(UNDO_FLAG, false);
    }

    public void setUndoFlag(boolean undoFlag) {
        getEditor().putBoolean(UNDO_FLAG, undoFlag).apply();
    }

    public boolean hasDeleteTip() {
        return getSharedPreferences().getBoolean(HAS_DELETE_TIP, false);
    }

    public void setHasDeleteTip(boolean hasDeleteTip) {
        getEditor().putBoolean(HAS_DELETE_TIP, hasDeleteTip).apply();
    }

    public void setSwipeDeleteUsed(boolean used) {
        getEditor().putBoolean(SWIPE_DELETE_USED, used).apply();
    }
}
