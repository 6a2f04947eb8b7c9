package com.android.email.activity.setup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.android.email.Controller;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * The account settings page's "empty trash" row: a yes/no dialog; yes shows the page's progress dialog and has the
 * controller empty the account's trash (the page hears the result through its controller callback).
 */
public class EmptyTrashDialog extends DialogPreference {
    private long mAccountId = -1;
    private Controller mController;
    private DialogFragment mPositiveResultDialog;

    public EmptyTrashDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public void setController(Controller controller) {
        mController = controller;
    }

    /** The dialog shown while the trash is being emptied. */
    public void setPositiveResultDialog(DialogFragment dialog) {
        mPositiveResultDialog = dialog;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult || mController == null || mAccountId == -1) {
            return;
        }
        if (mPositiveResultDialog != null && getContext() instanceof Activity) {
            mPositiveResultDialog.show(((Activity) getContext()).getFragmentManager(),
                    "EmptyServerTrashProgressDialogFragment");
        }
        final Controller controller = mController;
        final long accountId = mAccountId;
        EmailAsyncTask.runAsyncParallel(() -> controller.emptyTrash(accountId));
    }
}
