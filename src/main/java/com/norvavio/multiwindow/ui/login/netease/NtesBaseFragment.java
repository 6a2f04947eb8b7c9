/*
 * Shared base for the login fragments. It owns one progress dialog, a back-press confirmation, and
 * an Rx helper pair. showProgress reuses a dialog that is already showing, hideProgressIfOffline
 * dismisses it only when the network is unavailable, and onDestroy always dismisses it. Streams
 * from loadInBackground report errors through createErrorConsumer to handleError. handleError
 * shows a duplicate-account dialog, which exits the fragment when dismissed, or a toast.
 */
package com.norvavio.multiwindow.ui.login.netease;

import android.content.DialogInterface;
import android.widget.Toast;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import miuix.appcompat.app.WpsAlertDialog;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;

import com.velberia.email.retrofit.NetworkUtils;

import util.ToastUtils;

public abstract class NtesBaseFragment extends BaseFragmentWithBundle {


    /**
     * Ignores its argument and returns a new Object, so each subscription gets one placeholder
     * rather than the input string.
     */
    private static Object toPlaceholder(String value) {
        return new Object();
    }


    /**
     * DuplicateAccountException opens a dialog naming the existing account. Any other throwable
     * shows its message as a toast.
     */
    private void handleError(Throwable t) {
        if (t instanceof DuplicateAccountException) {
            showDuplicateAccountDialog(((DuplicateAccountException)t).getAccount());
        } else {
            //显示提示
            ToastUtils.showToast(t.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    private void showDuplicateAccountDialog(Account2 account) {
        new WpsAlertDialog.Builder(thisActivity)
                .setTitle(R.string.account_duplicate_dlg_title)
                .setMessage(getResources().getString(R.string.account_duplicate_dlg_message_fmt, account.getDisplayName()))
                .setPositiveButton(R.string.okay_action, null)
                .setOnDismissListener(NtesBaseFragment.this::onDuplicateDialogDismissed)
                .create().show();
    }

    /**
     * Returns without change if a dialog is showing. Otherwise a new indeterminate dialog, which
     * outside touches cannot cancel, replaces the field.
     */
    protected void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new WpsProgressDialog(thisActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.check_setup_data));
        progressDialog.show();
    }


    /**
     * Clearing the field makes isProgressShowing false and lets showProgress build a fresh dialog.
     */
    protected void hideProgressIfOffline() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The positive button finishes the screen and the negative one only closes the dialog.
        WpsAlertDialog.Builder dialog = new WpsAlertDialog.Builder(thisActivity);
        dialog.setMessage(R.string.webview_logout);
        dialog.setPositiveButton(R.string.webview_logout_cancel, this::onExitConfirmed);
        dialog.setNegativeButton(R.string.webview_logout_sure, (di, i) -> onStayClicked(di, i));
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses whatever the network state, unlike hideProgressIfOffline, so no dialog
        // outlives the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onDuplicateDialogDismissed(DialogInterface unused) {
        exitFragment();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Finishes first and then closes the dialog.
        finish();
        dialog.dismiss();
    }

    private static void onStayClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Override to handle operations for fragment exit.
     */
    protected void exitFragment() {
        finish();
    }

    protected boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Shared by showProgress, hideProgressIfOffline, isProgressShowing and onDestroy. Null means
     * no dialog was created or it was dropped.
     */
    private WpsProgressDialog progressDialog;



    /**
     * The map runs on the io scheduler and the result is delivered on the main thread, so
     * subscribers may touch views.
     */
    protected Observable<Object> loadInBackground(final String param) {
        return Observable.just(param)
                .map(NtesBaseFragment::toPlaceholder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The raw Consumer receives the error as Object and casts it to Throwable before handing it to
     * handleError.
     */
    protected Consumer createErrorConsumer() {
        return new Consumer() {
            @Override
            public void accept(Object throwable) {
                handleError((Throwable) throwable);
            }
        };
    }

    /**
     * Carries the existing account whose display name the duplicate dialog shows.
     */
    protected static class DuplicateAccountException extends Exception {
        Account2 account;

        public DuplicateAccountException(Account2 account) {
            this.account = account;
        }

        public Account2 getAccount() {
            return account;
        }
    }




}
