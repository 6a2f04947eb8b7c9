/*
 * Shows a one-field dialog prefilled with a URL, keeps its Done button enabled only while the
 * field has text, and hands the typed text to a callback. newInstance stores the callback in a
 * static field and packs title and url into the fragment arguments; onCreateDialog builds the
 * dialog from those arguments; onDismiss reports the dismissal and clears the callback unless the
 * activity is being recreated. newInstance must run before the dialog is shown, because the button
 * and dismiss handlers read the static callback.
 */
package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.utility.Utility;

/**
 * The class creates a dialog to enter and validate the URL.
 */

public class AddURLDialog extends DialogFragment {
    /**
     * The callback interface for Add URL dialog.
     */
    public interface AddURLDialogCallback {
        /**
         * onPositiveClick is callback function when positive button is clicked.
         *
         * @param url the url title
         */
        void onPositiveClick(String url);

        /**
         * onURLDialogDismiss is callback function when the dialog is dismissed.
         */
        void onURLDialogDismiss();
    }

    /**
     * Static, so it outlives a fragment instance recreated after a configuration change. It is set
     * by newInstance and cleared by onDismiss, and one field serves every instance, so a second
     * newInstance replaces the callback of any dialog still open.
     */
    private static AddURLDialogCallback mCallback = null;

    /**
     * Creates and returns a new instance of this class.
     *
     * @param callback the dialog callback instance that handles actions from
     *                 the dialog.
     * @param title    title of the dialog.
     * @param url      URL text in the edit text field of the dialog.
     * @return an instance of AddURLDialog class.
     */
    static AddURLDialog newInstance(AddURLDialogCallback callback, String title, String url) {
        AddURLDialog newDialog = new AddURLDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        newDialog.setArguments(args);
        mCallback = callback;
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        String title = args.getString("title");
        // A local despite its prefix; it only supplies the field's initial text.
        String mUrl = args.getString("url");
        final EmailCommonDialog dialog = new EmailCommonDialog(context, 1);
        dialog.setTitle(title);

        dialog.setEditText(null, mUrl);
        dialog.setEditCtrl(20, true);
        dialog.setSoundEffectOnShowEnabled(false);
        dialog.setPositiveButton(R.string.done,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EmailCommonDialog dlg = (EmailCommonDialog) dialog;
                        EditText urlTxt = dlg.getEditTextView();
                        String input = urlTxt.getText().toString();
                        // The text is passed as typed, without trimming. The watcher below keeps
                        // this button disabled on an empty field, so input has at least one
                        // character, though that may be whitespace.
                        mCallback.onPositiveClick(input);
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EmailCommonDialog dlg = (EmailCommonDialog) dialog;
                        EditText urlTxt = dlg.getEditTextView();
                        // On this path onPositiveClick is never called; the callback only hears
                        // about it through onURLDialogDismiss.
                        urlTxt.setText("");
                        dialog.dismiss();
                    }
                });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                EmailCommonDialog dlg = (EmailCommonDialog) dialog;
                EditText urlTxt = dlg.getEditTextView();
                urlTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                // Moves the cursor to the end of the prefilled text so typing appends to it, e.g.
                // a 7-character prefill puts the cursor at 7.
                urlTxt.setSelection(urlTxt.getText().length());
                Utility.showInputMethodWithDelayTime(context, urlTxt);
                int length;
                // getDialog returns the dialog this fragment created, the same object as dlg.
                EmailCommonDialog dialogfragment = (EmailCommonDialog) getDialog();

                length = dialogfragment.getEditText().length();
                // The initial state has to be set here because the watcher added below only fires
                // on later edits, so an empty prefill starts with Done disabled.
                if (length > 0) {
                    dialogfragment.setPosivieEnable(true);
                } else {
                    dialogfragment.setPosivieEnable(false);
                }

                dialogfragment.getEditTextView().addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    // Re-checked after every edit, e.g. deleting the last remaining character
                    // leaves length 0 and disables Done again.
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            EmailCommonDialog dialogfragment = (EmailCommonDialog) getDialog();
                            dialogfragment.setPosivieEnable(true);
                        } else {
                            EmailCommonDialog dialogfragment = (EmailCommonDialog) getDialog();
                            dialogfragment.setPosivieEnable(false);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dialog is recreated after a configuration change, so the callback is kept then.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        // Called on every final dismissal, whether it came from Done, Cancel or another dismissal
        // path. Clearing the field afterwards releases the caller, so each newInstance call pairs
        // with one dismissal report.
        mCallback.onURLDialogDismiss();
        mCallback = null;
    }

}
