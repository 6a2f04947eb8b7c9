/*
 * Builds the alert dialog shown when an attachment download is refused, picking title, message and
 * buttons from the attachment's deny-flag bits. builder checks the flags in a first-match if/else
 * chain, fills one Intent only in the Wi-Fi case, and wires one shared click listener to the
 * buttons. With no attachment it hands off to generalBuilder, which shows a fixed warning. Both
 * methods return the builder without showing it, so the caller decides when to create and show the
 * dialog.
 */
package com.android.mail.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.mail.R;
import com.android.email.providers.Attachment;
import com.android.email.utils.Utils;

import java.util.Locale;

/*
  * design of this class is as follows:
  * based on different Flags return different dialog
  * Please Follow the order in file and also add ur code under the same order.
  *
  */

public class AttachmentDenyDialog {

    private Context mContext;
    private Attachment mAttachment;

    public AttachmentDenyDialog(Context activity, Attachment attachment) {
        mContext = activity;
        mAttachment = attachment;
    }

    /**
     * Starts from the general download-error title and message and overwrites them only in the
     * branch that matches. For example, flags 0x03 have both 0x01 and 0x02 set, but the 0x01
     * branch is checked first, so the unsafe-type message is used and no Wi-Fi settings button is
     * added.
     */
    public AlertDialog.Builder builder(){

        final AlertDialog.Builder builder;
        if (mAttachment == null) {
            return generalBuilder();
        }
        builder = new AlertDialog.Builder(mContext);
        Resources res = mContext.getResources();
        String title = res.getString(R.string.download_error_general_title);
        String bodyText = res.getString(R.string.download_error_general_message);
        // Stays null in every branch except Wi-Fi, which keeps the positive button off the dialog
        // for all other flags.
        String actionText = null;
        // Created empty up front and captured by the listener, so the positive button fires
        // whatever action the Wi-Fi branch set.
        final Intent actionIntent = new Intent();


        /*
         * Only the first matching flag decides the message,
         * so keep this order when adding new flags.
         */

        // Flag for Unsafe type
        if ((mAttachment.getDenyFlags() & 0x01) != 0) {
            bodyText = res.getString(R.string.download_error_UA);
        }

        // Flag for Unsupported type
        else if ((mAttachment.getDenyFlags() & 0x20) != 0) {
            bodyText = res.getString(R.string.download_error_UN);
        }

        // Flag for checking if file not Scanned, lets not allow download
        else if ((mAttachment.getDenyFlags() & 0x04) != 0) {
            String emailString = res.getString(
                    R.string.download_error_NOT_EMAIL_MEDIASCANNING);
            bodyText = res.getString(R.string.download_error_MEDIASCANNING, emailString);
        }

        // Flag for forbidding streaming scenario
        else if ((mAttachment.getDenyFlags() & 0x10) != 0) {
            bodyText = res.getString(R.string.download_error_STREAMING);
        }

        // Flag for not connected to WiFi
        else if ((mAttachment.getDenyFlags() & 0x02) != 0) {
            title = res.getString(R.string.download_error_wifi_title);
            bodyText = res.getString(R.string.download_error_wifi_message);
            actionText = res.getString(R.string.download_error_wifi_action);
            // NEW_TASK lets the intent start from a context that is not an activity; CLEAR_TASK,
            // which only takes effect together with NEW_TASK, clears any existing task of the
            // settings screen before it opens.
            actionIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Flag for download denied by policy
        else if ((mAttachment.getDenyFlags() & 0x40) != 0) {
            bodyText = res.getString(R.string.download_error_POLICY);
        }

        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Utils.safeStartActivity(mContext, actionIntent);
                        break;
                }
            }
        };
        // When the locale's language code is "ar", the single button uses the cancel string
        // instead of okay; generalBuilder makes the same choice.
        boolean isAr = "ar".equalsIgnoreCase(mContext.getResources()
                .getConfiguration().locale.getLanguage());
        int okStringId = isAr ? R.string.cancel : R.string.okay_action;
        builder.setTitle(title).setMessage(bodyText).setNegativeButton(okStringId, clickListener);
        // Both the label and the intent action must be non-empty, and only the Wi-Fi branch sets
        // both.
        if (!TextUtils.isEmpty(actionText) && !TextUtils.isEmpty(actionIntent.getAction())) {
            builder.setPositiveButton(actionText, clickListener);
        }
        return builder;
    }

    /**
     * Used when there is no attachment to inspect: a fixed warning title and unhandled-error
     * message with one button whose click dismisses the dialog. For the "ar" language code both
     * the button text and the title switch to other string resources.
     */
    public AlertDialog.Builder generalBuilder(){
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        Locale locale = mContext.getResources().getConfiguration().locale;
        int okString = R.string.okay_action;
        int warningString = R.string.warning;
        boolean isAr = "ar".equalsIgnoreCase(locale.getLanguage());
        if (isAr) {
            okString = R.string.cancel;
            warningString = R.string.header_warning;
        }
        builder.setTitle(warningString).setMessage(R.string.label_unhandled_error).setNegativeButton(okString, clickListener);
        return builder;
    }

}
