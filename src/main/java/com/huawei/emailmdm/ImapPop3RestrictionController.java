/*
 * Singleton that reacts to changes in the MDM IMAP/POP3 allowance, using the activity that
 * EmailApplication currently exposes. When IMAP/POP3 is disallowed and an activity is showing, it
 * starts processing the restricted accounts. When IMAP/POP3 is allowed again and the warning
 * screen is showing with no accounts left to delete, it closes that screen. With no current
 * activity, nothing happens beyond logging.
 */
package com.huawei.emailmdm;

import android.app.Activity;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;

/**
 * ImapPop3RestrictionController is used to handle imap/pop3
 * account restriction change event
 */
public class ImapPop3RestrictionController implements MdmPolicyManager.IImapPop3RestrictionHandler {

    private static ImapPop3RestrictionController sInstance;

    /**
     * ImapPop3RestrictionController constructor
     */
    private ImapPop3RestrictionController() {
    
    }

    /**
     * Lazy creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public synchronized static ImapPop3RestrictionController getInstance() {
        if (sInstance == null) {
            sInstance = new ImapPop3RestrictionController();
        }
        return sInstance;
    }

    @Override
    public void onImapPop3RestrictionChanged(boolean allow) {
        LogUtils.i("HwEmailMDM->ImapPop3RestrictionController->", " onImapPop3RestrictionChanged allow = " + allow);
        // get current Activity
        Activity currentActivity = EmailApplication.getApplication().getFragmentActivity();
        LogUtils.d("HwEmailMDM->ImapPop3RestrictionController->", " onImapPop3RestrictionChanged currentActivity = " + currentActivity);
        // The activity serves as the context for the delete task, so the restriction is only acted
        // on while some activity is available. Type 2 is passed through unchanged to the task.
        if (!allow && currentActivity != null) {
            // handle imap/pop3 accounts restricted by mdm
            new MdmDeleteDisabledAccountsTask(currentActivity, 2).processMdmRestrictImapOrPop3();
        } else if (allow && currentActivity != null 
                && currentActivity instanceof WarningToDeleteDisabledAccountActivity
                && !MdmPolicyManager.getInstance().hasAccountsToDelete()) {
            LogUtils.i("HwEmailMDM->ImapPop3RestrictionController->", "MDM6->allow imappop3 and hasNoAccountsToDelete: finish WarningToDeleteDisabledAccountActivity");
            // The warning screen is closed only when nothing remains to delete, so it stays open
            // while other disabled accounts still need handling.
            currentActivity.finish();
        }
    }

}
