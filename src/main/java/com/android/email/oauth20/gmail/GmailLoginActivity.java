/*
 * Runs the Gmail OAuth sign-in screen and leaves the work to GmailLoginPresenter. onCreate first
 * requires custom-tab support and a valid presenter configuration; failing either shows a note and
 * stops there. Otherwise a confirm dialog is shown, and its Next button starts OAuth. Results come
 * back through onActivityResult: request 100 carries the authorization result to the presenter,
 * and request 101, the code PermissionCheckActivity is started with, opens the conversation list
 * on success. Leaving through Back or Home revokes the token, and onDestroy releases the
 * presenter.
 */
package com.android.email.oauth20.gmail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.oauth20.LoginBaseActivity;
import com.android.email.oauth20.OAuth2Utils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity of G mail loading
 *
 */
public class GmailLoginActivity extends LoginBaseActivity {
    private static final String TAG = "appauth->oauth20->GmailLoginActivity";
    private static final int EMAIL_AUTH_REQUEST = 100;
    private static final int EMAIL_PERMISSION_CHECK_REQUEST = 101;

    /**
     * Both buttons of the missing-browser dialog share this listener. The positive button also
     * opens the app store, and either button finishes the activity, because sign-in cannot go on
     * without custom tabs.
     */
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                LogUtils.i(TAG , "onClick -> click download button");
                toAppStoreForChrome(GmailLoginActivity.this);
            }
            finish();
        }
    };

    private GmailLoginPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // The presenter must be assigned before any early return below. onStart, onDestroy and
        // getEmailAddress use it even when onCreate stops at a dialog.
        mPresenter = new GmailLoginPresenter(EmailApplication.getApplication(), this);
        // Check if chrome custom tab exists
        if (!OAuth2Utils.hasSupportingCustomTabs(this)) {
            LogUtils.w(TAG, "onCreate->there isn't supporting chrome custom tabs.");

            // Chrome custom tabs do not exist. Display confirm dialog box
            Dialog browserNoteDialog = createBrowerNoteDialog();
            browserNoteDialog.show();
            return;
        } else if (!mPresenter.isConfigurationValid()) {
            LogUtils.w(TAG, "onCreate->mConfiguration is not valid.");
            // This leaves the activity open with a message instead of the redirect dialog, so
            // OAuth is never started with an invalid configuration.
            displayAuthLoginMsg(4);
            return;
        }

        mPresenter.processConfigurationChanged();

        Dialog redirectTipDialog = createRedirectTipDialog();
        redirectTipDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult->requestCode: " + requestCode
                + " resultCode: " + resultCode
                + "data: " + (data == null ? null : data.getExtras()));

        // Request 100 is the authorization flow and request 101 is the permission screen. Any
        // other code is only logged.
        switch (requestCode) {
            case EMAIL_AUTH_REQUEST:
                processAuthResult(requestCode, resultCode, data);
                break;
            case EMAIL_PERMISSION_CHECK_REQUEST:
                processPermissionCheck(resultCode);
                break;
            default:
                LogUtils.w(TAG, "unknown request code!");
                break;
        }
    }

    private void processAuthResult(int requestCode, int resultCode, Intent data) {
        // A cancelled authorization ends the whole login screen. Any other result code, with its
        // data, goes to the presenter to finish the token exchange.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            mPresenter.result(requestCode, resultCode, data);
        }
    }

    private void processPermissionCheck(final int resultCode) {
        if (resultCode == RESULT_OK) {
            // Each permission result makes its own single-thread executor, so showConversationList
            // runs off the main thread. shutdown() lets the queued task finish and then stops the
            // thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                mPresenter.showConversationList();
                }
            });
            executor.shutdown();
        } else {
            // Without RESULT_OK the screen closes. PermissionCheckActivity has already revoked the
            // login in that case.
            finish();
        }
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();
        // This is called on every start, not only on create, so the presenter is asked for a new
        // executor each time the activity comes back to the foreground.
        mPresenter.newInstanceExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();

        // release runs after super.onDestroy and on every path, including the early returns in
        // onCreate.
        mPresenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the action bar drops any token already obtained before the
                // screen closes, just as Back does.
                mPresenter.revokeToken();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed.");
        super.onBackPressed();

        // The token is revoked after super.onBackPressed has begun finishing the activity.
        mPresenter.revokeToken();
    }

    @Override
    public String getEmailAddress() {
        return mPresenter.getEmailAddress();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Cancel finishes the
     * activity. Next shows message 1 and calls initOAuth, which is the only place this activity
     * starts OAuth.
     */
    private Dialog createRedirectTipDialog() {
        String authGoogle = getString(R.string.gmail_common_e);
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.gmail_browser_nosupport))
                .setMessage(getString(R.string.gmail_oauth_auth_confirm, authGoogle))
                .setNegativeButton(getString(R.string.account_setup_failed_dlg_edit_details_action),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.i(TAG, "onClick -> click cancel button, finish activity.");
                                finish();
                            }
                        })
                .setPositiveButton(getString(R.string.next),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.i(TAG, "onClick -> state OAuth processing");
                                displayAuthLoginMsg(1);
                                mPresenter.initOAuth();
                            }
                        })
                .setCancelable(false).create();
    }

    private Dialog createBrowerNoteDialog() {
        return new AlertDialog.Builder(this).setTitle(getString(R.string.notification))
                .setMessage(getString(R.string.les_chrome_note))
                .setPositiveButton(getString(R.string.les_chrome_download), mDialogClickListener)
                .setNegativeButton(getString(R.string.account_setup_failed_dlg_edit_details_action), mDialogClickListener)
                .setCancelable(false).create();
    }

    /**
     * This builds a market details URI for the browser package and sends it to a region-specific
     * store package. If no activity resolves the intent, it only logs whether the store is
     * disabled or missing. A store that is not installed raises NameNotFoundException, which is
     * caught and logged.
     */
    private void toAppStoreForChrome(Context context){
        String appStorePkg = "com.huawei.appmarket";

        // the app store package depends on the region, the market URI is the same
        String martketPrefix = "market://details?id=";
        String packageName = "com.android.chrome";
        StringBuilder uriStrBuilder = new StringBuilder(martketPrefix).append(packageName);
        // In the China region the first store package is kept; in every other region the intent is
        // sent to the other store package instead. The URI is the same in both cases.
        if (!HwUtils.isChinaRegion()) {
            appStorePkg = "com.android.vending";
        }
        Uri uri = Uri.parse(uriStrBuilder.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(appStorePkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // check if chrome's market exists
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        try {
            if (activities.size() > 0) {
                context.startActivity(intent);
            } else{
                PackageInfo aLinkInfo = packageManager.getPackageInfo(appStorePkg, 0);
                // applicationInfo.enabled is false for a store package that is installed but
                // disabled. That is the case logged separately from a missing store.
                if (aLinkInfo != null && !aLinkInfo.applicationInfo.enabled) {
                    LogUtils.w(TAG, "toAppStoreForChrome -> appstore is force stoped");
                } else {
                    LogUtils.w(TAG, "toAppStoreForChrome -> appstore do not exist");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "NameNotFoundException happened when open appstore, details: " + e.getMessage());
        } catch (SecurityException e) {
            LogUtils.w(TAG, "SecurityException happened when open appstore, details: " + e.getMessage());
        }
    }

    /**
     * Replaces the progress spinner with the image and the finished-task text. A help button
     * appears only for a Chinese default language, and it opens a help page in whatever app
     * handles ACTION_VIEW.
     */
    @Override
    public void displayLoginTips() {
        mProgressBar.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);

        // Only language codes are compared, so zh-CN and zh-TW both match "zh", while en-US gives
        // "en" and hides the button.
        if (Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage())) {
            mHelpButton.setVisibility(View.VISIBLE);
            mHelpButton.setText(getString(
                    R.string.point_to_search_page));
            mHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("https://tips-res-drcn.dbankcdn.com/Hima_domestic/EMUI9.0/C00B030/zh-cn/content/"
                            + "16_office/article/sf10044686_article_004.html"));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            });
        } else {
            mHelpButton.setVisibility(View.GONE);
        }
        mTextView.setText(getResources().getString(R.string.finished_task_messages));
        getActionBar().setTitle(R.string.tab_name_addemail);
    }
}
