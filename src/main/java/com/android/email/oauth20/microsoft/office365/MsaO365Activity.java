/*
 * Hosts the Office365 OAuth sign-in screen. onCreate reads the optional address extra, builds an
 * MsaO365Presenter bound to this activity, shows login message 1 and asks the presenter to start
 * interactive authentication. onActivityResult sends request 101 to the permission step. On
 * RESULT_OK that step loads the conversation list off the main thread; any other result goes back
 * to the presenter's ADAL context. onDestroy hands cleanup to the presenter.
 */
package com.android.email.oauth20.microsoft.office365;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBaseActivity;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Authentication Activity for Office365 Account.
 *
 */
public class MsaO365Activity extends LoginBaseActivity {
    private final static String TAG = "MsaO365Activity";
    private MsaO365Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String emailAddress = null;
        if (intent != null) {
            // The address stays null when there is no intent or no extra, and the presenter then
            // starts sign-in without a login hint.
            emailAddress = intent.getStringExtra("extra_emailaddress");
            LogUtils.i(TAG, "onCreate " + HwUtils.convertAddress(emailAddress));
        }
        mPresenter = new MsaO365Presenter(EmailApplication.getApplication(), this);
        // show the progress prompt
        displayAuthLoginMsg(1);
        mPresenter.doAuthentication(emailAddress);
    }

    private void processPermissionCheck(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // use single thread executor because this is one time task
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // showConversationList runs on a worker thread. shutdown still lets this queued task
            // run and only refuses new submissions.
            executor.execute(() -> mPresenter.showConversationList());
            executor.shutdown();
        } else {
            LogUtils.w(TAG, "permission is not granted for o365 account");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is tested first, so result code 2001 on that request still goes to the
        // permission check.
        if (101 == requestCode) {
            processPermissionCheck(resultCode);
        } else if (2001 == resultCode) {
            finish();
        } else {
            mPresenter.onAuthenticationFinished(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference and stops its login executor.
        mPresenter.onDestroy();
    }
}
