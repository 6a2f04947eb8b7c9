/*
 * Builds the update component's dialogs: a spinner progress dialog showing a wait message, and
 * alert dialogs with a single OK button. showMessageDialog is a shortcut to showAlertDialog with
 * no title and no icon.
 */
package com.meizu.update.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meizu.update.component.R;

public class WidgetHelper {
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getString(R.string.mzuc_wait_tip));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // The back key can still dismiss the dialog, but a touch outside it does not.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static AlertDialog showMessageDialog(Context context, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // An icon id of -1 fails the iconId > 0 check below, so no icon is set.
        return showAlertDialog(context, null, message, onClickListener, onCancelListener, -1);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener, int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        builder.setPositiveButton(context.getResources().getString(android.R.string.ok), onClickListener);
        // The back key does not cancel the dialog, so the OK button is the normal way to close it.
        builder.setCancelable(false);
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }
        // show() creates and displays the dialog, and the dialog is returned so the caller can
        // dismiss it later.
        return builder.show();
    }
}
