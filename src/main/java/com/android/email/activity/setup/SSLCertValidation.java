/*
 * Holds one server certificate and its SSL error, taken from an Intent, and decides whether the
 * user must be asked about it. showSSLCertificateOnError is the entry point. If the certificate's
 * Base64 DER encoding was already approved through SetupData, it reports acceptance to the
 * Exchange service at once. Otherwise it turns the SslError code into a label and shows an
 * SSLWarningDialogFragment, with this object as its callback. The static fields are shared with
 * SSLCertValidationActivity and the dialog fragment. mInflater must be set before a certificate is
 * viewed, and closing the certificate view comes back here to show the warning again.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.EmailLog;
import com.android.email.ExchangeUtils;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.service.IEmailService;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SSLCertValidation implements SSLWarningDialogFragment.Callback {

    

    /**
     * The most recently constructed validation. It is cleared by dismissSSLDialog and by the
     * dialog's Continue, Cancel and cancel handlers.
     */
    public static SSLCertValidation mInstance = null;
    /**
     * When non-null, it is cast to AccountSetupExchange and hosts the prompt. When null, the
     * standalone SSLCertValidationActivity is the host and is finished instead.
     */
    public static Activity mTargetTaskActivity =null;
    /**
     * While true, showSSLCertificateOnError shows nothing and reports nothing.
     */
    public static boolean mIsUserCancel =false;
    private SslCertificate mSslCertificate = null;
    /**
     * Holds -1 when the Intent carries no "sslErrorType" extra; such a value leaves the error
     * label empty.
     */
    private int mSSLErrorType;
    private String mUrl;
    private String mUserName;
    private static final String TAG = "SSLCertValidation";
    /**
     * Must be assigned by the host before showCertificate runs, because inflateCertificateView
     * uses it without a null check.
     */
    public LayoutInflater mInflater = null;
    /**
     * The one warning dialog currently tracked across all instances. showSSLWarningDialog compares
     * against it so that identical warnings are not stacked.
     */
    public static SSLWarningDialogFragment mSSLCertificateOnErrorDialog;

    /**
     * Reads the "certificate" extra (a serialized X509Certificate), "sslErrorType", "url" and
     * "userName". It needs a non-null extras bundle, and it registers itself as mInstance.
     */
    public SSLCertValidation(Intent intent) {
        mSslCertificate = new SslCertificate((X509Certificate) intent.getExtras().getSerializable("certificate"));
        mSSLErrorType = intent.getIntExtra("sslErrorType", -1);
        mUrl = intent.getStringExtra("url");
        mUserName = intent.getStringExtra("userName");
        mInstance = this;
    }

    /**
     * Either finishes silently, auto-accepts a certificate that was approved before, or shows the
     * warning dialog. The order matters: the cancel check comes before any service call or dialog.
     */
    public void showSSLCertificateOnError(Activity mActivity) {
        EmailLog.d(TAG, "showSSLCertificateOnError() " + "url: " + mUrl);
        if (mActivity == null) {
            Log.i(TAG, "showSSLCertificateOnError() Activity is null!!!");
        } else if (mIsUserCancel == true) {
            Log.i(TAG, "user has already cancelled autoDiscover.");
            if (mTargetTaskActivity == null) {
                // With no setup screen as target, only the standalone host activity is left to
                // close.
                SSLCertValidationActivity.finishActivity();
            }
        } else {

            // Restores the setup screen's checking dialog so that the warning does not sit behind
            // it.
            if(mTargetTaskActivity !=null){
                AccountCheckSettingsFragment checkerFragment =((AccountSetupExchange) mTargetTaskActivity).checkerFragment;
                if (checkerFragment != null) {
                    checkerFragment.recoverAndDismissCheckingDialog();
                }
            }

            // the user's approval is kept for this very certificate, not for every one of the same name
            String approvedCert = null;
            try {
                // The whole encoded certificate is the approval key, so a different certificate
                // with the same name is not treated as approved. If encoding fails, approvedCert
                // stays null and the user is always asked.
                approvedCert = Base64.encodeToString(mSslCertificate.getX509Certificate().getEncoded(), Base64.NO_WRAP);
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            // A certificate approved earlier is accepted without a prompt, using the same service
            // call as the dialog's Continue button.
            if (approvedCert != null && SetupData.isVerified(approvedCert)) {
                EmailLog.d(TAG, "Domain already Verified" + mSslCertificate.getIssuedTo().getCName() + " url: " + mUrl);
                try {
                    EmailLog.d(TAG, " CertificateErrorDialog: Continue pressed " + " url: " + mUrl);
                    IEmailService mService = ExchangeUtils.getExchangeService(mActivity, null);
                    mService.sslCertValidationFinished(mUserName, mUrl, 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    EmailLog.d(TAG, " finishing Activity " + " url: " + mUrl);
                    if (mTargetTaskActivity == null) {
                        SSLCertValidationActivity.finishActivity();
                    }

                    if (mSSLCertificateOnErrorDialog != null) {
                        mSSLCertificateOnErrorDialog.dismiss();
                        mSSLCertificateOnErrorDialog = null;
                    }
                }
            } else {

                // Codes other than the four listed, including -1, leave the label empty, so the
                // dialog shows only its default warning row.
                String errorType = "";
                if (mSSLErrorType != -1) {
                    if (mSSLErrorType == SslError.SSL_UNTRUSTED) {
                        errorType = "UNTRUSTED";
                    } else if (mSSLErrorType == SslError.SSL_IDMISMATCH) {
                        errorType = "MISMATCH";
                    } else if (mSSLErrorType == SslError.SSL_EXPIRED) {
                        errorType = "EXPIRED";
                    } else if (mSSLErrorType == SslError.SSL_NOTYETVALID) {
                        errorType = "NOTYETVALID";
                    }
                }

                // The encoded certificate is passed as the dialog's "domain". Continue stores that
                // same string through SetupData.putVerifiedDomain, and isVerified above then
                // matches it.
                showSSLWarningDialog(mActivity,errorType,approvedCert);
            }
        }
    }

    /**
     * Shows the certificate details. Both OK and cancel return to showSSLCertificateOnError, which
     * shows the warning again unless the certificate was approved or the user cancelled in the
     * meantime. If the view is null, nothing is shown.
     */
    private void showCertificate(final Activity mActivity) {
        EmailLog.d(TAG, "showCertificate() " + "url: " + mUrl);
        View certificateView = inflateCertificateView(mSslCertificate,mActivity);
        if (certificateView == null) {
            EmailLog.d(TAG, "showCertificate(): null certificate");
        } else {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.ssl_certificate)
                    .setIcon(EmailFeature.IsBlackTheme() ? R.drawable.ic_dialog_browser_certificate_partially_secure
                            : R.drawable.ic_dialog_browser_certificate_partially_secure_white)
                    .setView(certificateView)
                    .setPositiveButton(R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showSSLCertificateOnError(mActivity);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            showSSLCertificateOnError(mActivity);
                        }
                    }).show();
        }

    }

   
   /**
    * Returns null only for a null certificate. Name rows are filled only when the matching DName
    * is present, and missing dates become empty text.
    */
   private View inflateCertificateView(SslCertificate certificate,Activity mActivity) {
        View view  = null;
        if (certificate == null) {
            EmailLog.d(TAG, "inflateCertificateView(): null certificate");
        } else {
            view  = mInflater.inflate(R.layout.ssl_certificate, null);
            // issued to:
            SslCertificate.DName issuedTo = certificate.getIssuedTo();
            if (issuedTo != null) {
                ((TextView) view.findViewById(R.id.to_common)).setText(issuedTo.getCName());
                ((TextView) view.findViewById(R.id.to_org)).setText(issuedTo.getOName());
                ((TextView) view.findViewById(R.id.to_org_unit)).setText(issuedTo.getUName());
            }

            // issued by:
            SslCertificate.DName issuedBy = certificate.getIssuedBy();
            if (issuedBy != null) {
                ((TextView) view.findViewById(R.id.by_common)).setText(issuedBy.getCName());
                ((TextView) view.findViewById(R.id.by_org)).setText(issuedBy.getOName());
                ((TextView) view.findViewById(R.id.by_org_unit)).setText(issuedBy.getUName());
            }

            // issued on:
            String issuedOn = formatCertificateDate(certificate.getValidNotBeforeDate(),mActivity);
            ((TextView) view.findViewById(R.id.issued_on)).setText(issuedOn);

            // expires on:
            String expiresOn = formatCertificateDate(certificate.getValidNotAfterDate(),mActivity);
            ((TextView) view.findViewById(R.id.expires_on)).setText(expiresOn);

        }
        return view;
    }

  
    /**
     * Uses the device's short date format for the given context and returns "" rather than null.
     */
    private String formatCertificateDate(Date certificateDate,Activity mActivity) {
        if (certificateDate == null) {
            return "";
        }
        String formattedDate = DateFormat.getDateFormat(mActivity).format(certificateDate);
        if (formattedDate == null) {
            return "";
        }
        return formattedDate;
    }

    /**
     * Asks the Exchange service to stop autodiscover for mUserName. A RemoteException is only
     * logged.
     */
    public void cancelAutodiscoverRequest(Activity mActivity) {
        try {
            EmailLog.d(TAG, " CanCel Autodiscover request sent " + " url: " + mUrl);
            IEmailService mService = ExchangeUtils.getExchangeService(mActivity, null);
            mService.cancelAutoDiscover(mUserName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Clears mInstance and the tracked dialog. Exceptions from dismiss are swallowed, so the
     * reference is always reset afterwards.
     */
    public static void dismissSSLDialog() {
        Log.i(TAG, "dissmissDialog called.");
        mInstance = null;
        if (mSSLCertificateOnErrorDialog != null) {
            Log.i(TAG, "mSSLCertificateOnErrorDialog != null");
            try {
                mSSLCertificateOnErrorDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSSLCertificateOnErrorDialog = null;
        }
    }
    /**
     * Builds a new dialog unless the tracked one shows the same certificate key and is added,
     * attached and not hidden. For example, the same certificate reported twice while its dialog
     * is visible leads to one dialog, and a different certificate replaces the tracked one.
     */
    public void showSSLWarningDialog(final Activity fromActivity,String errorType,String issuedDomain) {

        if (SSLCertValidation.mSSLCertificateOnErrorDialog == null ||
                issuedDomain == null ||
                !issuedDomain.equals(SSLCertValidation.mSSLCertificateOnErrorDialog.getDomain()) ||
                !SSLCertValidation.mSSLCertificateOnErrorDialog.isAdded() ||
                SSLCertValidation.mSSLCertificateOnErrorDialog.isDetached() ||
                SSLCertValidation.mSSLCertificateOnErrorDialog.isHidden()) {

            Log.i(TAG, "showing SSL Dialog. ");
            SSLCertValidation.mSSLCertificateOnErrorDialog =
                    SSLWarningDialogFragment.newInstance(fromActivity, errorType, mUrl, mUserName, issuedDomain);
            SSLCertValidation.mSSLCertificateOnErrorDialog.setCallback(this);
            // The fragment is committed only while the activity is resumed. Otherwise it is stored
            // but never added, so the next call sees !isAdded() and builds a fresh one.
            if (fromActivity.isResumed()) {
                fromActivity.getFragmentManager().beginTransaction()
                        .add(SSLCertValidation.mSSLCertificateOnErrorDialog, "SSLWarningDialog")
                        .commit();
            }
        } else {
            Log.i(TAG, "SSL Warning Dialog is already shown. No need to show another one on top of it.");
        }
    }
    /**
     * Reached from the dialog's View button.
     */
    @Override
    public void onShowCertificate(Activity fromActivity) {
        showCertificate(fromActivity);
        
    }
    /**
     * Reached from the dialog's Cancel button or from cancelling the dialog.
     */
    @Override
    public void onCancelAutodiscoverRequest(Activity fromActivity) {
        cancelAutodiscoverRequest(fromActivity);
        
    }
}
