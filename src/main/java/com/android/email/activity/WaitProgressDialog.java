/*
 * Shows either a blocking progress dialog or a toast-styled message as a DialogFragment.
 * newInstance stores the message and type in the arguments, and show only builds a type 0
 * fragment, which the caller must still show through a FragmentManager. onCreate records the
 * fragment in a static field so dismissInstance can close it from anywhere, and the cancel
 * Runnable runs when the user cancels.
 */
package com.android.email.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.meizu.common.app.LoadingDialog;

import flyme.support.v7.app.AlertDialog;

public class WaitProgressDialog extends DialogFragment{
    /**
     * The most recently created dialog fragment. It is cleared in onDestroy or by a successful
     * dismissInstance.
     */
    private static WaitProgressDialog instance;
    private Runnable cancelListener;
    private static final Object lock = new Object();
    private String message;
    private int dialogType;
    public static WaitProgressDialog show(String message, boolean cancable) {
        return newInstance(message,cancable,0);
    }
    public static WaitProgressDialog newInstance(String message, boolean cancable,int dialogType) {
        WaitProgressDialog progressDialog = new WaitProgressDialog();
        Bundle data = new Bundle();
        data.putString("dialog_message", message);
        data.putInt("dialog_type", dialogType);
        progressDialog.setCancelable(cancable);
        progressDialog.setArguments(data);
        return progressDialog;
    }
    /**
     * Dismisses only while the attached activity exists and is not destroyed. Otherwise the
     * reference is kept until onDestroy clears it.
     */
    public static void dismissInstance(){
        synchronized (lock) {
            if (instance != null) {
                if(instance.getActivity() != null && !instance.getActivity().isDestroyed()) {
                    instance.dismiss();
                    instance = null;
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate so that message and type are set before
        // onCreateDialog runs.
        message = getArguments().getString("dialog_message");
        dialogType = getArguments().getInt("dialog_type");
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void setCancelListener(Runnable l) {
        this.cancelListener = l;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs only on a cancel, such as the back key, and not on a plain dismiss. Type 0 also
     * disables cancelling by touching outside.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.run();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // Type 0 builds a spinner dialog and type 1 a toast-like message. Any other type returns
        // null, and with no dialog onActivityCreated dismisses the fragment.
        switch (dialogType) {
        case 0:
            LoadingDialog progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            dialog = progressDialog;
            break;
        case 1:
            View toastView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.mz_transient_notification, null);
            TextView tv = (TextView) UiUtilities.findView(toastView,R.id.message);
            tv.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(toastView);
            dialog = builder.create();
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Replaces every window flag with FLAG_KEEP_SCREEN_ON only.
            windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.windowAnimations = android.R.style.Animation_Toast;
            windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowParams.x = 0;
            // With BOTTOM gravity, y is the offset upward from the bottom edge, so the message
            // sits 64 units above it.
            windowParams.y = 64;
            dialog.getWindow().setAttributes(windowParams);
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Calls super only when a dialog exists; otherwise the fragment dismisses itself instead
        // of attaching content.
        synchronized (lock) {
            if(getDialog() != null) {
                super.onActivityCreated(savedInstanceState);
            } else {
                dismiss();
            }
        }
    }
}
