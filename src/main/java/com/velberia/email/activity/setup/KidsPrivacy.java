/*
 * Decides whether the age and privacy prompt is needed and builds the dialogs that ask for it.
 * Only international builds gate anything; on other builds no prompt is needed and privacy counts
 * as open. Each dialog keeps the user's pick in its own KidsInteger holder. Button or row
 * listeners write the pick and a later listener reads it, with -1 meaning nothing picked.
 * createDialogAndShow saves 1 as over 16.
 */
package com.velberia.email.activity.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.EmailApplication;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.preferences.MailPrefs;

import miui.os.Build;

import miuix.appcompat.app.WpsAlertDialog;

public class KidsPrivacy {
    public static boolean checkShowKindProvacy() {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        // True while the kids-privacy preference reads as not yet set.
        return !MailPrefs.get(EmailApplication.getInstance()).getKidsPrivacyHasSet();
    }

    public static boolean isPrivacyOpen() {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return true;
        }
        boolean kidsPrivacyOver16 = MailPrefs.get(EmailApplication.getInstance()).getKidsPrivacyOver16();
        boolean privacyPolicy = MailPrefs.get(EmailApplication.getInstance()).getPrivacyPolicy();
        // Privacy is open only when both the over-16 answer and the privacy policy flag are true.
        return kidsPrivacyOver16 && privacyPolicy;
    }

    /**
     * Builds the dialog but does not show it. The code sent to okListener depends on the text
     * shown: with isOver16 true, confirm gives 1 and cancel gives 0; with it false, confirm gives
     * 0 and cancel gives 1.
     */
    public static Dialog createDialog2(Context context, boolean isOver16, DialogInterface.OnClickListener okListener) {
        final KidsInteger kidsInteger = new KidsInteger();

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isOver16) {
                    kidsInteger.setFirstItem();
                } else {
                    kidsInteger.setSecondItem();
                }
            }
        };
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isOver16) {
                    kidsInteger.setSecondItem();
                } else {
                    kidsInteger.setFirstItem();
                }
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (okListener != null) {
                    // Runs after the button's listener, because the dialog dismisses itself after
                    // the click, so the pick is already set. Closing the dialog with neither
                    // button reports -1.
                    okListener.onClick(null, kidsInteger.getSelectedItem());
                }
            }
        };

        Dialog create = new WpsAlertDialog.Builder(context).setMessage(isOver16 ? R.string.over_16_content : R.string.under_16_content)
                .setNegativeButton(R.string.cancel, negativeListener)
                .setPositiveButton(R.string.confirm, positiveListener)
                .setOnDismissListener(dismissListener).create();

        return create;
    }

    public static Dialog createDialogAndShow(Context context, DialogInterface.OnClickListener okListener) {
        final KidsInteger kidsInteger = new KidsInteger();
        final WpsAlertDialog dialog = new WpsAlertDialog.Builder(context)
                .setTitle(R.string.confirm_age)
                .setSingleChoiceItems(R.array.kids_arrays, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No row is preselected, so the holder stays -1 until a tap; row 0 sets
                        // item 0 and any other row sets item 1.
                        if (which == 0) {
                            kidsInteger.setFirstItem();
                        } else {
                            kidsInteger.setSecondItem();
                        }
                    }
                })
                .setPositiveButton(R.string.confirm, null)
                .create();
        // Back and outside taps cannot close it, so confirming an age is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Replaced after show(), since getButton returns null before that. Unlike the default
        // handler, this one keeps the dialog open when no age is picked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = kidsInteger.isSelect();
                if (isSelect) {
                    int selectedItem = kidsInteger.getSelectedItem();

                    // Saved before okListener runs, so the listener can read the stored answer.
                    MailPrefs.get(EmailApplication.getInstance()).setKidsPrivicyOver16(selectedItem == 1);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (okListener != null) {
                        okListener.onClick(null, selectedItem);
                    }
                } else {
                    Utility.showToast(R.string.pl_select_age, Toast.LENGTH_LONG);
                }
            }
        });
        return dialog;
    }

    /**
     * Held in an object because the anonymous listeners can only capture final locals.
     */
    private static class KidsInteger {
        private int selectedItem = -1;

        public void setFirstItem() {
            this.selectedItem = 0;
        }

        public void setSecondItem() {
            this.selectedItem = 1;
        }

        public int getSelectedItem() {
            return this.selectedItem;
        }

        public boolean isSelect() {
            return this.selectedItem != -1;
        }
    }
}
