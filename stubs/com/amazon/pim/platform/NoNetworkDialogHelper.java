// Stand-in for the Amazon PIM platform's no-network dialog (served by no registry): a plain dialog that says there is
// no network; dismissing it closes the screen that shows it, unless that screen is already being destroyed.
package com.amazon.pim.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.amazon.pim.platform.api.NoNetworkDialogInterface;

public class NoNetworkDialogHelper {

    private static final NoNetworkDialogHelper sInstance = new NoNetworkDialogHelper();

    public static NoNetworkDialogHelper getInstance() {
        return sInstance;
    }

    public Dialog showDialog(final Activity activity, final NoNetworkDialogInterface.Callback callback) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.no_network)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (!callback.isDestroying()) {
                activity.finish();
            }
        });
        dialog.show();
        return dialog;
    }
}
