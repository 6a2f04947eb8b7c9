/*
 * Base screen for the login pages in this package. It replaces the action bar content with a
 * custom layout that keeps only a back button. It asks for confirmation before the back key closes
 * the screen. It also gives subclasses one reusable indeterminate progress dialog. That dialog
 * lives in a single field: showProgressDialog fills it, dismissProgressDialog and onDestroy clear
 * it, and shouldDismiss reads it.
 */
package com.velberia.email.activity.setup.ntes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.email.activity.ActivityHelper;
import com.velberia.email.statistics.KingsoftAgent;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.WpsAlertDialog;

public abstract class NtesBaseActivity extends AppCompatActivity {

    private WpsProgressDialog mAutoLoginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        // Without an action bar nothing is customised and the screen keeps its default bar.
        if (actionBar == null) {
            return;
        }

        /*
         * 通过setCustomView()的方式，去除标题栏和action按钮，只留下返回按钮
         */
        View customView = LayoutInflater.from(this)
                .inflate(R.layout.ntes_login_actionbar, null);
        actionBar.setCustomView(customView, new androidx.appcompat.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The inflated layout must hold a view with android.R.id.home, or the next line throws.
        // The home button finishes at once, unlike the back key, which asks first.
        View homeUp = customView.findViewById(android.R.id.home);
        homeUp.setOnClickListener(v -> finish());
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key only opens this dialog. The
        // activity closes only through the positive button, which also records a statistics event.
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(this);
        builder.setMessage(R.string.webview_logout);
        builder.setPositiveButton(R.string.webview_logout_cancel, (dialog, which) -> {
                finish();
                KingsoftAgent.onEventHappened("WPSMAIL_OPT3E");
                dialog.dismiss();
        });
        builder.setNegativeButton(R.string.webview_logout_sure, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    protected void showProgressDialog() {
        // A dialog already on screen is kept, so repeated calls show one dialog. An old dialog
        // that is no longer showing is replaced by a new one.
        if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            return;
        }

        mAutoLoginProgress = new WpsProgressDialog(this);
        mAutoLoginProgress.setIndeterminate(true);
        mAutoLoginProgress.setCanceledOnTouchOutside(false);
        mAutoLoginProgress.setMessage(getString(R.string.check_setup_data));
        mAutoLoginProgress.show();
    }

    protected void dismissProgressDialog() {
        // When the activity is already dead, nothing is dismissed and the field keeps its
        // reference until onDestroy clears it.
        if (ActivityHelper.isActivityDead(this)) {
            return;
        }
        if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            mAutoLoginProgress.dismiss();
            mAutoLoginProgress = null;
        }
    }

    protected boolean shouldDismiss() {
        // True only while the held dialog is on screen. It is false before any was shown and after
        // dismissProgressDialog cleared it.
        return mAutoLoginProgress != null && mAutoLoginProgress.isShowing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whatever dialog is held, shown or not, and drops the reference.
        if (mAutoLoginProgress != null) {
            mAutoLoginProgress.dismiss();
            mAutoLoginProgress = null;
        }
    }

}
