/*
 * Negative button of the delete confirmation: closes the dialog and clears mDeletePopup so
 * onPerformDelete can run again.
 */
package com.android.email.activity.setup;

import android.content.DialogInterface;

class DismissDeletePopupListener implements DialogInterface.OnClickListener {
    AccountSettingsEditRulesForFilteringFragment fragment;

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        dialog.dismiss();
        fragment.mDeletePopup = null;
    }
}
