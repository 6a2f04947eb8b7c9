/*
 * Non-cancelable dialog shown by BlockedDialogActivity that offers to register an account or exit.
 * Both buttons mark that activity dismissed, close the dialog and finish the activity, and
 * register first launches the account registration UI. It must be hosted by BlockedDialogActivity,
 * since onClick casts its activity to that type.
 */
package com.amazon.kcp.pim.commonui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.widget.PlatDialogBuilder;

/**
 * Gatekeeper dialog prompting for sign on.
 */
public class BlockedDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final Context context = this.getActivity();
        final PlatDialogBuilder b = new PlatDialogBuilder(context);
        b.setTitle(R.string.blocked_dialog_title_account);
        b.setIconAttribute(android.R.attr.alertDialogIcon);
        b.setMessage(R.string.blocked_dialog_message_account);

        // apply buttons
        b.setPositiveButton(R.string.blocked_dialog_register_account, this);
        b.setNegativeButton(R.string.blocked_dialog_exit, this);

        // Not cancelable, so back or an outside touch cannot close it; only the two buttons do.
        setCancelable(false);

        return b.create();
    }

    public boolean isShowing()
    {
        return (getDialog() != null);
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        Activity activity = getActivity();

        switch (which)
        {
            case DialogInterface.BUTTON_NEGATIVE:
            {
                ((BlockedDialogActivity) activity).setIsDismissed(true);
                dismiss();
                activity.finish();
            }
            break;
            // button is register, launch the registration UI and dismiss
            case DialogInterface.BUTTON_POSITIVE:
            {
                // start registration UI flow
                AccountManagerHelper manager = AccountManagerHelper.getInstance(activity);
                // The registration UI starts before this activity finishes, so it opens from an
                // activity that is still alive.
                manager.launchRegisterAccountUI(activity);

                // no longer prompting
                ((BlockedDialogActivity) activity).setIsDismissed(true);

                dismiss();

                // finally exit prompt activity
                activity.finish();
            }
            break;

        }
    }
}
