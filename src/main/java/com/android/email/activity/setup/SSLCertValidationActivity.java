/*
 * Hosts the SSL warning when no setup screen is the target. actionStart parks the
 * SSLCertValidation in the static scv and launches this activity in a new task. onCreate closes
 * any earlier instance, gives scv this activity's inflater and asks it to show the warning. The
 * static reference to the live instance lets SSLCertValidation and the dialog close it through
 * finishActivity.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.ExchangeUtils;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.service.IEmailService;

public class SSLCertValidationActivity extends Activity {

    private String mUrl;
    private String mUserName;
    /**
     * The live instance, or null. It is set in onCreate and cleared by finishActivity and
     * onDestroy.
     */
    private static SSLCertValidationActivity sSSslCertValidationActivity =null;
    /**
     * Set by actionStart before launch; onCreate does nothing useful without it.
     */
    static SSLCertValidation scv;
      
    
    public static void actionStart(Context mContext, SSLCertValidation ssl) {
        Intent intent = new Intent(mContext, SSLCertValidationActivity.class);
        scv = ssl;
        // A new task is required when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceStatez) {
        super.onCreate(savedInstanceStatez);
        // Runs before this instance is stored, so it finishes a previous instance and not this
        // one.
        finishActivity();
        if (scv == null) {
            finish();
            return;
        }
        try{
        // SSLCertValidation inflates its certificate view with this inflater, so it must be set
        // before showSSLCertificateOnError.
        scv.mInflater = getLayoutInflater();
        sSSslCertValidationActivity= this;
        scv.showSSLCertificateOnError(this);
        
        }
        catch(NullPointerException NPE){
            NPE.printStackTrace();
        }
        EmailUtility.updateIndicatorArea(this,getResources().getConfiguration().orientation);          

    }
    
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        if (EmailFeature.IsBlackTheme()) {
            theme.applyStyle(R.style.DialogThemeBlack, true);
        } else {
            theme.applyStyle(R.style.DialogThemeWhite, true);
        }
    }
    
    
    
    /**
     * Asks the Exchange service to cancel autodiscover for mUserName. A RemoteException is only
     * logged.
     */
    public  void cancelAutodiscoverRequest() {
        try {
            EmailLog.d("SSLCertValidationActivity", " CanCel Autodiscover request sent " + " url: " + mUrl);
            IEmailService mService = ExchangeUtils.getExchangeService(this, null);
            mService.cancelAutoDiscover(mUserName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        // The default back handling runs first; the cancel request is then sent only when both
        // mUrl and mUserName are set.
        super.onBackPressed();
        if (mUrl != null && mUserName != null) {
           cancelAutodiscoverRequest();
            EmailLog.d("SSLCertValidationActivity", " back pressed finishing Activity " + " url: " + mUrl);
            finish();
        }
    }
    
    
    /**
     * Safe to call with no live instance. Clearing the reference makes repeated calls do nothing.
     */
    public static void finishActivity() {
        if ( sSSslCertValidationActivity != null) {
            EmailLog.d("SSLCertValidationActivity", " Close Activity from Exchange " + " url: " + sSSslCertValidationActivity.mUrl);
            sSSslCertValidationActivity.finish();
            sSSslCertValidationActivity = null;
        }
    }
    @Override
    protected void onDestroy() {
        EmailLog.d("SSLCertValidationActivity", " OnDestroy " +  " url: " + mUrl);
        // Cleared so that a later finishActivity does not touch a destroyed activity.
        sSSslCertValidationActivity= null;
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }

}
