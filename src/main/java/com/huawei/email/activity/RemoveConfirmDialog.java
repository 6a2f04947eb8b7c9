/*
 * Asks the user to confirm removing selected messages, then calls the callback when OK is pressed.
 * onCreateDialog picks the warning text from the dialog type and from whether the selected count
 * is below the total. Cancel only closes the dialog. onShow recolors the positive button once the
 * dialog is visible.
 */
package com.huawei.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtility;

/**
 * Confirm dialog for removing messages.
 */
public class RemoveConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener,
        DialogInterface.OnShowListener {

    /**
     * Dialog types.
     */
    private static final int DIALOG_TYPE_VIP = 1;
    /**
     * Compared with the dialogType given to newInstance. Any other value gives an empty message.
     */
    private static final int DIALOG_TYPE_FOLDER = 2;

    /**
     * The callback and counts are held in static fields, not in the Bundle. Every instance,
     * including a recreated one, uses the counts from the last newInstance call. The callback
     * is cleared when the dialog is destroyed, except when its activity is recreated for a
     * configuration change and the restored dialog still calls it.
     */
    private static RemoveConfirmDialog.Callback sCallback;
    private static int sDialogType;
    private static int sSum;
    private static int sSelectedCount;

    /**
     * Callback for removing messages.
     */
    public interface Callback {
        void onRemoveConfirm();
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads the values set here.
     */
    public static RemoveConfirmDialog newInstance(RemoveConfirmDialog.Callback callback, int count,
            int sum, int dialogType) {
        final RemoveConfirmDialog frag = new RemoveConfirmDialog();
        sCallback = callback;
        sDialogType = dialogType;
        sSelectedCount = count;
        sSum = sum;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message;

        switch (sDialogType) {
            case DIALOG_TYPE_VIP:
                // For example, 3 of 10 selected uses the plural text with 3. A count of 10 or more
                // out of 10 uses the all-messages text.
                if (sSelectedCount < sSum) {
                    message = Utils.formatPlural(getActivity(), R.plurals.message_removal_warning,
                            sSelectedCount);
                } else {
                    message = getString(R.string.all_removal_warning);
                }
                break;
            case DIALOG_TYPE_FOLDER:
                if (sSelectedCount < sSum) {
                    message = Utils.formatPlural(getActivity(),
                            R.plurals.message_removal_warning_from_list, sSelectedCount);
                } else {
                    message = getString(R.string.message_removal_warning_from_list_all_selected);
                }
                break;
            default:
                // An unknown type still shows both buttons, and OK still calls the callback.
                message = "";
                LogUtils.w("VipRemoveDialog", "onCreateDialog->dialog type unknown");
                break;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is kept only while the activity is being recreated for a configuration
        // change.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            sCallback = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After a destroy outside a configuration change the callback is null, so OK only logs.
        if (sCallback == null) {
            LogUtils.w("VipRemoveDialog", "onClick->callback is null");
            return;
        }

        // Only the VIP type reports an event.
        if (sDialogType == DIALOG_TYPE_VIP) {
            EmailBigDataReport.reportData(1064, "");
        }

        sCallback.onRemoveConfirm();
    }

    /**
     * Override method: Configure the color of dialog button.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Activity activity = getActivity();
        // A detached fragment leaves the button color unchanged.
        if (activity == null) {
            return;
        }

        // onCreateDialog always returns an AlertDialog, so this test passes for dialogs built
        // here.
        if (dialog instanceof AlertDialog) {
            int color = getActivity().getColor(R.color.emui_functional_blue);
            HwUtility.setDialogButtonColor((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE,
                    color);
        }
    }
}
