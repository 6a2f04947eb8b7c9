/*
 * Builds the compose screen's assorted alert dialogs from one fragment class, choosing the content
 * by an integer type code stored in the arguments under "DialogType". Each newInstance overload
 * stores that code plus zero, one or two strings. onCreateDialog switches on the code and calls
 * the matching create method, which wires buttons that mostly just dismiss or call back into the
 * host. The static dialogType records the last requested code across instances, and onDestroy sets
 * it back to 0. The host must be a MessageCompose for every button or dismissal path that casts
 * mActivityAD.
 */
package com.android.email.activity.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.util.EmailFeature;

public class ComposeAlertDialogs extends DialogFragment {

    /**
     * Host activity, captured in onCreateDialog and reused by the builder methods, onDismiss and
     * onResume. It stays null until onCreateDialog runs.
     */
    Activity mActivityAD = null;
    LinearLayout mViewLayout = null;
    /**
     * Static, so it is shared by all instances. It holds the type code most recently passed to a
     * newInstance overload and is reset to 0 by onDestroy. newInstance(int) uses it to refuse a
     * second dialog of the same type.
     */
    static int dialogType = 0;

    public static int getDialogType() {
        return dialogType;
    }

    /**
     * Returns null when type equals the current dialogType, so callers must check for null before
     * showing. For example, with 10009 pending, a second newInstance(10009) returns null until
     * onDestroy resets dialogType to 0. Otherwise it records type as the new dialogType.
     */
    public static ComposeAlertDialogs newInstance(int type) {
        ComposeAlertDialogs frag;
        if (getDialogType() == type) {
            frag = null;
        } else {
            frag = new ComposeAlertDialogs();
            Bundle args = new Bundle();
            args.putInt("DialogType", type);
            frag.setArguments(args);
            dialogType = type;
        }
        return frag;
    }

    /**
     * Unlike newInstance(int), this overload always creates a fragment and overwrites dialogType.
     * valueStr is read back as "ValueStr" by types 10008 and 10012.
     */
    public static ComposeAlertDialogs newInstance(int type,String valueStr) {
        ComposeAlertDialogs frag = new ComposeAlertDialogs();
        Bundle args = new Bundle();
        args.putInt("DialogType", type);
        args.putString("ValueStr", valueStr);
        frag.setArguments(args);
        dialogType = type;
        return frag;
    }

    /**
     * Always creates a fragment. The two strings are read back as "ValueStr1" and "ValueStr2", and
     * only type 10010 uses them.
     */
    public static ComposeAlertDialogs newInstance(int type,String valueStr1,String valueStr2) {
        ComposeAlertDialogs frag = new ComposeAlertDialogs();
        Bundle args = new Bundle();
        args.putInt("DialogType", type);
        args.putString("ValueStr1", valueStr1);
        args.putString("ValueStr2", valueStr2);
        frag.setArguments(args);
        dialogType = type;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored first because every builder method reads it, and onDismiss and onResume read it
        // later.
        mActivityAD = getActivity();
        AlertDialog.Builder builder;

        // Get value of dialog type to be built
        int type = getArguments().getInt("DialogType");

        // Based on dialog type, create and return the appropriate dialog
        switch (type) {
            // Each string-taking case expects the key its newInstance overload stored. A type
            // built through the wrong overload reads null for that text.
            case 10001:
                builder = createAccountCheckDialog();
                break;
            case 10004:
                    builder = createPGPErrorNotHaveKeysDialog();
                break;
            case 10005:
                    builder = createPGPErrorNoKeyFoundDialog();
                break;
            case 10006:
                   builder = createSMIMEOwnSignCertAliasDialog();
                   break;
            case 10007:
                   builder = createSMIMEAllowSoftCertsDialog();
                   break;
            case 10008:
                String recipientsToShow = getArguments().getString("ValueStr");
                    builder = createRevocationCheckErrorDialog(recipientsToShow);
                   break;
            case 10009:
                    builder = createSetPriorityDialog();
                   break;
            case 10010:
                    String invalidEmailAddress = getArguments().getString("ValueStr1");
                    String dialogErrorMessage = getArguments().getString("ValueStr2");
                    builder = createSMIMENoValidCertDialog(invalidEmailAddress,dialogErrorMessage);
                   break;
            case 10011:
                builder = createIRMProtectionDialog();
                break;
            case 10012:
                String maxSize = getArguments().getString("ValueStr");
                builder = createUnableToSendByAttachmentLargeDialog(maxSize);
                break;
            case 10013:
                builder = createSmimeCacOwnSignCertAliasDialog();
                break;
            // An unknown code produces a builder with no title, message or buttons, so the dialog
            // shows empty.
            default:
                builder = new AlertDialog.Builder(mActivityAD);
                break;
        }

        // Each builder method returns its builder unbuilt, so this single call finishes whichever
        // one the switch chose.
        return builder.create();
    }

    /**
     * Not cancelable, so back and outside touches do nothing and the user must pick a button. OK
     * calls the host's onAccountSetup and then finishes it, while Cancel just finishes it. Either
     * choice therefore ends the host activity.
     */
    private AlertDialog.Builder createAccountCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.create_account);
        builder.setCancelable(false);
        // Labels are upper-cased at runtime with the default locale rather than used as the
        // resource text stands. Most builders here do the same.
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                ((MessageCompose) mActivityAD).onAccountSetup();
                ((MessageCompose) mActivityAD).finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                ((MessageCompose) mActivityAD).finish();
            }
        });
        return builder;
    }

    /**
     * Its single OK button only dismisses; nothing is reported back to the host.
     */
    private AlertDialog.Builder createPGPErrorNotHaveKeysDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(R.string.error_unable_to_send);
        builder.setMessage(R.string.error_recipients_not_have_keys2);
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Yes dismisses first, then calls launchCreatekeyActivity and showSoftKeyboard(false) on the
     * host. No only dismisses.
     */
    private AlertDialog.Builder createPGPErrorNoKeyFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(R.string.pgp_unable_to_sign);
        builder.setMessage(R.string.pgp_key_not_found);
        builder.setNegativeButton(getResources().getString(R.string.no_action).toString().toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.yes_action).toString().toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((MessageCompose) mActivityAD).launchCreatekeyActivity();
                ((MessageCompose) mActivityAD).showSoftKeyboard(false);
            }
        });
        return builder;
    }


    private AlertDialog.Builder createSMIMEOwnSignCertAliasDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
            builder.setTitle(getString(R.string.general_error_text));
            builder.setMessage(getString(R.string.message_compose_missing_certificate_error));
            builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder;
    }

    /**
     * Unlike most builders here, its OK label is set from the resource id directly, without
     * upper-casing.
     */
    private AlertDialog.Builder createSmimeCacOwnSignCertAliasDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(getString(R.string.general_error_text));
        builder.setMessage(getString(R.string.smime_cac_alias_not_set));
        builder.setPositiveButton(R.string.okay_action,
                                  new DialogInterface.OnClickListener(){
                                      public void onClick(DialogInterface dialog, int which){
                                          dialog.dismiss();
                                      }
                                  });
        return builder;
    }

    /**
     * Its single OK button only dismisses.
     */
    private AlertDialog.Builder createSMIMEAllowSoftCertsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(getString(R.string.general_error_text));
        builder.setMessage(getString(R.string.message_view_allow_softcerts_false));
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Builds the body by hand from two copies of the ssl_warning layout stacked in a vertical
     * LinearLayout. The first copy shows a fixed warning and the second shows the recipientsToShow
     * text. Continue goes on to send() on the host, while Cancel just closes the dialog.
     */
    private AlertDialog.Builder createRevocationCheckErrorDialog(String recipientsToShow){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        LinearLayout warningsLayout = new LinearLayout(mActivityAD);
        warningsLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater factory = LayoutInflater.from(mActivityAD);
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        // Each copy is attached afterwards by addView.
        LinearLayout defaultMessage = (LinearLayout)factory.inflate(R.layout.ssl_warning, null);
        ((TextView)defaultMessage.findViewById(R.id.warning)).setText(R.string.smime_certificate_warning_message);
        warningsLayout.addView(defaultMessage);
        LinearLayout recipientsMessage = (LinearLayout)factory.inflate(R.layout.ssl_warning, null);
        ((TextView)recipientsMessage.findViewById(R.id.warning)).setText(recipientsToShow);
        warningsLayout.addView(recipientsMessage);
        builder.setTitle(R.string.ssl_certificate_warning);
        builder.setView(warningsLayout);
        builder.setPositiveButton(getResources().getString(R.string.continue_action).toString().toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Dismisses before calling send(), so the dialog is already closing when sending
                // starts.
                dialog.dismiss();
                ((MessageCompose) mActivityAD).send();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * The host's priority values and the list rows run in opposite orders, so the value is mapped
     * both when preselecting a row and when reading a tap.
     */
    private AlertDialog.Builder createSetPriorityDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        CharSequence[] windowEntries = getResources().getTextArray(R.array.message_compose_priority_entries);
        builder.setTitle(R.string.priority);
        int curOption;
        // Preselects the row. Host value 0 checks row 2, value 2 checks row 0, and any other
        // value, including 1, checks row 1.
        switch (((MessageCompose) mActivityAD).getPriorityOptionValue()) {
            case 0:
                curOption = 2;
                break;
            case 2:
                curOption = 0;
                break;
            default:
                curOption = 1;
                break;
        }
        builder.setSingleChoiceItems(windowEntries, curOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int priority;
                // Reverses the mapping on tap, so row 0 stores priority 2 and row 2 stores 0. The
                // choice is applied and the dialog closes at once, with no confirm button.
                switch (which) {
                    case 0:
                        priority = 2;
                        break;
                    case 2:
                        priority = 0;
                        break;
                    default:
                        priority = 1;
                        break;
                }
                ((MessageCompose) mActivityAD).setPriorityOptionValue(priority);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * The message joins the two strings with " - ". For example, X and Y give the text "X - Y".
     */
    private AlertDialog.Builder createSMIMENoValidCertDialog(String invalidEmailAddress,String dialogErrorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(getString(R.string.account_settings_smime_no_valid_certificate_dialog_title));
        builder.setMessage(invalidEmailAddress + " - " + dialogErrorMessage);
        builder.setPositiveButton(getResources().getString(R.string.account_settings_smime_no_valid_certificate_dialog_positive_buton).toString().toUpperCase(), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * OK calls initIRMTemplateValue on the host before dismissing. Cancel changes nothing.
     */
    private AlertDialog.Builder createIRMProtectionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(getString(R.string.permission));
        builder.setMessage(getString(R.string.remove_irm_protection_dialog));
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                ((MessageCompose) mActivityAD).initIRMTemplateValue();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * message is the format argument of the string resource, supplied as "ValueStr" by the
     * two-argument newInstance.
     */
    private AlertDialog.Builder createUnableToSendByAttachmentLargeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityAD);
        builder.setTitle(R.string.attach_files);
        builder.setMessage(getString(R.string.unable_to_send_the_email_by_attachment_size, message));
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reads the type from the arguments rather than the static dialogType, which another
        // instance may have changed since. A fragment with no arguments skips the check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt("DialogType");
            if (10012 == type) {
                // if dialog is size large then set the send menu to be disabled
                ((MessageCompose)mActivityAD).disableSendMenuItem();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared code so newInstance(int) will again create a dialog of the type last
        // requested.
        dialogType = 0;
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        // Checked on each resume, not only at creation. A dialog left open is therefore closed
        // when the fragment resumes while easy home mode is on.
        boolean mIsEasyMode = EmailFeature.isEasyHomeMode(mActivityAD);
        if (mIsEasyMode) {
            // dismiss the popup window if Device in EasyMode
            dismiss();
        }
        super.onResume();
    }
}
