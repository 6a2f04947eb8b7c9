/*
 * Activity that shows a no-network dialog from a shared helper, passing itself as both the host
 * and the callback. The dialog is shown anew on each resume and dismissed when the activity is
 * destroyed, and isDestroying reports whether a dismissal comes from that teardown.
 */
package com.amazon.kcp.pim.commonui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.amazon.pim.platform.NoNetworkDialogHelper;
import com.amazon.pim.platform.api.NoNetworkDialogInterface;

public class NoWifiDialogActivity extends Activity implements NoNetworkDialogInterface.Callback {

    private Dialog mDialog;
    private boolean mIsDestroying;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces mDialog with the newly shown dialog.
        mDialog = NoNetworkDialogHelper.getInstance().showDialog(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            // Set before dismiss so any callback check made during the dismissal already sees
            // true.
            mIsDestroying = true;
            mDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts this activity from the given one with task clearing and reset flags.
     */
    public static void launchNoWifiDialogActivity(Activity activity) {
        Intent noWifiIntent = new Intent(activity, NoWifiDialogActivity.class);
        noWifiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        noWifiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        noWifiIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(noWifiIntent);
    }

    @Override
    public boolean isDestroying() {
        return mIsDestroying;
    }
}
