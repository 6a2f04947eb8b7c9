/*
 * Shows a bottom-centered undo bar and reports once through Callback whether the user chose undo.
 * onCreateDialog builds and shows the dialog and starts a Timer that, after the timeout, reports
 * false and dismisses the dialog. The undo button reports true, and any dismissal, including the
 * one in onPause, reports false. The mReported flag makes sure the callback fires only once,
 * whichever path finishes first. The bar's width is the screen width minus two horizontal margins,
 * and it is recomputed on configuration changes.
 */
package com.android.email.activity.messagelist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Undo popup dialog that completes by itself after a timeout.
 */
public class PendingDialog extends DialogFragment {

    private String mBodyText;
    private Callback mCallback;
    private Timer mTimer;

    // time in milliseconds before the popup completes without undo
    private long mTimeout = 0;
    /**
     * Vertical offset in pixels from the bottom edge, since the window gravity is BOTTOM. Set it
     * before the dialog is created.
     */
    private int mBottomMargine = 0;

    private boolean mOutsideTouch;
    /**
     * Set on the first report, so later reports from the timer, button or dismissal are ignored.
     */
    private boolean mReported = false;

    public void setBottomMargin(int bottomM) {
        mBottomMargine= bottomM;
    }
    Dialog mDlg = null;

    public PendingDialog(String bodyText, long timeout, Callback callback, boolean outsidetouch) {
        mBodyText = bodyText;
        mTimeout  = timeout;
        mCallback = callback;
        mOutsideTouch = outsidetouch;
    }

    /**
     * Runs on the Timer thread. It uses dismissAllowingStateLoss because the timeout can fire
     * after the activity has saved its state.
     */
    private TimerTask mTask =
        new TimerTask() {
            @Override
            public void run() {
                reportComplete(false);
                dismissAllowingStateLoss();
            }
        };

    public static interface Callback {
        void onComplete(boolean undo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        View base = null;
        {
            LayoutInflater vi = LayoutInflater.from(getActivity());
            base = vi.inflate(R.layout.email_list_undo_popup_layout, null);
        }

        LinearLayout undobar = (LinearLayout) base.findViewById(R.id.undobar);
        undobar.setVisibility(View.VISIBLE);

        TextView bodyText = (TextView) base.findViewById(R.id.undobar_message);
        bodyText.setText(mBodyText);
        // Moves accessibility focus to the message, so a screen reader announces it.
        bodyText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

        mDlg = new Dialog(getActivity());
        if ( mOutsideTouch == false) {
            // When outside touches should not cancel the popup, this lets touches outside it reach
            // the window behind.
            mDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        mDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.setContentView(base);

        // Set on bottom center position
        WindowManager.LayoutParams wmlp = mDlg.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmlp.y = mBottomMargine;
        mDlg.getWindow().setAttributes(wmlp);
        updateDialogWidth();

        // Transparent window background, so only the inflated bar is visible.
        mDlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        View button = base.findViewById(R.id.undobutton);
        button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // undo button was clicked
                        reportComplete(true);
                        // Reports true before dismissing. Because of mReported, the false that
                        // onDismiss reports afterwards is ignored.
                        dismiss();
                    }
                });
        mDlg.setCanceledOnTouchOutside(mOutsideTouch);
        mDlg.show();

        mTimer = new Timer();
        // One-shot task. If the dialog is dismissed first, releaseTimer cancels it.
        mTimer.schedule(mTask, mTimeout);

        return mDlg;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the popup. If nothing has been reported yet, the dismissal
        // reports false.
        dismiss();
    }

    /**
     * Synchronized because the Timer thread and the UI thread can both call it.
     */
    private synchronized void reportComplete(boolean undo) {
        if (!mReported) {
            mReported = true;
            mCallback.onComplete(undo);
        }
    }

    private synchronized void releaseTimer() {
        if ( mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A dismissal reports onComplete(false) unless the undo button or the timeout has already
     * reported.
     */
    @Override
    public void onDismiss(DialogInterface dlg) {
        super.onDismiss(dlg);
        // Cancels the pending timeout so that the task does not run again after dismissal.
        releaseTimer();
        reportComplete(false);
    }

    private int getHorizontalMargin() {
        int popupHorizontalMargin =
            getActivity().getResources().getDimensionPixelSize(R.dimen.undo_popup_horizontal_margin);
        return popupHorizontalMargin;
    }
    private void updateDialogWidth() {
        if ( mDlg != null) {
            WindowManager.LayoutParams wmlp = mDlg.getWindow().getAttributes();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Example: a 1080-pixel-wide display with a 24-pixel margin gives a width of 1080 - 48
            // = 1032.
            wmlp.width = width - 2 * getHorizontalMargin();

            mDlg.getWindow().setAttributes(wmlp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the width for the new display size, such as after a rotation.
        updateDialogWidth();
    }
}
