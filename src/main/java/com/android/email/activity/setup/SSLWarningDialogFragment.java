/*
 * Shows the certificate warning with Continue, View and Cancel. newInstance packs the error label,
 * url, user name and certificate key into the arguments. onCreateDialog stacks a default warning
 * row plus one row for a known error label. Continue reports acceptance to the Exchange service,
 * records the key through SetupData, updates the setup screen's progress and resets the shared
 * statics on SSLCertValidation. View dismisses the dialog and asks the callback to show the
 * certificate. Cancel and a dialog cancel ask the callback to stop autodiscover, then either clear
 * mTargetTaskActivity or finish the host activity.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.EmailLog;
import com.android.email.ExchangeUtils;
import com.android.email.R;
import com.android.emailcommon.service.IEmailService;

/**
 * Prompts user with SSl invalid certificate warning with user option of View certificate, Continue (accept warning), cancel 
 *
 */
public class SSLWarningDialogFragment extends DialogFragment {
    
    private static Activity mFromActivity;
    /**
     * Filled from the arguments in onCreateDialog and null before that. SSLCertValidation reads it
     * through getDomain to detect a duplicate warning.
     */
    String mDomain;
    /**
     * A fragment the framework recreates through its no-argument constructor gets this no-op
     * callback again, so View and Cancel then do nothing beyond their own cleanup.
     */
    private Callback mCallback = EmptyCallback.INSTANCE;
     
    public interface Callback {
        /** Called when user clicks on View certificate 
         * @param fromActivity */
        void onShowCertificate(Activity fromActivity);

        /** Called when user clicks on cancel or back press
         * @param fromActivity */
        void onCancelAutodiscoverRequest(Activity fromActivity);
    }

    /**
     * A null object, so mCallback can be called without null checks.
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();
        /** Called when user clicks on View certificate 
         * @param fromActivity */
        @Override 
        public void onShowCertificate(Activity fromActivity) { }
        /** Called when user clicks on cancel or back press 
         * @param fromActivity */
        @Override public void onCancelAutodiscoverRequest(Activity fromActivity) { }
    };

    
    /**
     * When a setup screen is the target, its checker fragment (cast through AccountSetupExchange)
     * becomes the target fragment. All values travel as arguments under "SecurityRequiredDialog.*"
     * keys.
     */
    public static SSLWarningDialogFragment newInstance(Activity fromActivity, String errortype, String url,String userName,String domain) {
        mFromActivity = fromActivity;
        final SSLWarningDialogFragment frag = new SSLWarningDialogFragment();
        if (SSLCertValidation.mTargetTaskActivity != null) {
            Fragment fragment = ((AccountSetupExchange) SSLCertValidation.mTargetTaskActivity).checkerFragment;
            frag.setTargetFragment(fragment, 0);
        }
        Bundle args = new Bundle();
        args.putString("SecurityRequiredDialog.ErrorTypes", errortype);
        args.putString("SecurityRequiredDialog.Url",url);
        args.putString("SecurityRequiredDialog.UserName",userName);
        args.putString("SecurityRequiredDialog.Domain",domain);
        frag.setArguments(args);
        return frag;
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    
    /**
     * Builds the dialog from the arguments. The button handlers capture url, userName and domain
     * as they were at creation.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
          
            final Activity fromActivity = getActivity();
            Bundle args = getArguments();

            final String errortype = args.getString("SecurityRequiredDialog.ErrorTypes");
            final String url =  args.getString("SecurityRequiredDialog.Url");
            final String userName = args.getString("SecurityRequiredDialog.UserName");
            final String domain = args.getString("SecurityRequiredDialog.Domain");
            mDomain = domain;
            LayoutInflater inflater = (LayoutInflater)fromActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout warningsLayout = new LinearLayout(fromActivity);
            warningsLayout.setOrientation(LinearLayout.VERTICAL);
            

            // The default warning row always comes first.
            LinearLayout defaultWarning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
            warningsLayout.addView(defaultWarning);

            // Matching ignores case and adds at most one extra row. For example, "EXPIRED" gives
            // two rows, while "" or an unknown label gives only the default row.
            if (errortype != null) {
                if ("UNTRUSTED".equalsIgnoreCase(errortype)) {
                    EmailLog.d("Email", "showSSLCertificateOnError(): " + "UNTRUSTED");
                    LinearLayout untrustedWarning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
                    ((TextView) untrustedWarning.findViewById(R.id.warning)).setText(R.string.ssl_untrusted);
                    warningsLayout.addView(untrustedWarning);
                } else if ("MISMATCH".equalsIgnoreCase(errortype)) {
                    EmailLog.d("Email", "showSSLCertificateOnError(): " + "MISMATCH");
                    LinearLayout mismatchWarning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
                    ((TextView) mismatchWarning.findViewById(R.id.warning)).setText(R.string.ssl_mismatch);
                    warningsLayout.addView(mismatchWarning);
                } else if ("EXPIRED".equalsIgnoreCase(errortype)) {
                    EmailLog.d("Email", "showSSLCertificateOnError(): " + "EXPIRED");
                    LinearLayout expiredWarning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
                    ((TextView) expiredWarning.findViewById(R.id.warning)).setText(R.string.ssl_expired);
                    warningsLayout.addView(expiredWarning);
                } else if ("NOTYETVALID".equalsIgnoreCase(errortype)) {
                    EmailLog.d("Email", "showSSLCertificateOnError(): " + "NOTYETVALID");
                    LinearLayout notYetValidWarning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
                    ((TextView) notYetValidWarning.findViewById(R.id.warning)).setText(R.string.ssl_not_yet_valid);
                    warningsLayout.addView(notYetValidWarning);
                }
            }
            AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder(fromActivity)
            .setTitle(R.string.ssl_certificate_warning)
            .setView(warningsLayout)
            .setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EmailLog.d("SSLWarningDialog", " handleReceivedSslError " + " url: " + url);
                    // Without a url or user name, Continue reports nothing and skips the cleanup
                    // below; the AlertDialog still closes itself.
                    if(url !=null && userName != null){
                        try {
                            EmailLog.d("SSLWarningDialog", " CertificateErrorDialog: Continue pressed " + " url: " + url);
                            IEmailService mService = ExchangeUtils.getExchangeService(fromActivity, null);
                            mService.sslCertValidationFinished(userName, url, 1);
                            
                            // Reached only if the remote call did not throw. Recording the key
                            // lets showSSLCertificateOnError accept this certificate without
                            // asking next time.
                            SetupData.putVerifiedDomain(domain);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            // Cleanup runs whether or not the service call failed.
                            EmailLog.d("SSLWarningDialog", " finishing Activity " + " url: " + url);
                            
                            if (SSLCertValidation.mTargetTaskActivity != null) {
                                AccountCheckSettingsFragment accCheckFragment = ((AccountSetupExchange) SSLCertValidation.mTargetTaskActivity).checkerFragment;
                                if(accCheckFragment != null){
                                    accCheckFragment.reportProgress();
                                }
                            }
                            if (SSLCertValidation.mSSLCertificateOnErrorDialog != null) {
                                SSLCertValidation.mSSLCertificateOnErrorDialog.dismiss();
                                SSLCertValidation.mSSLCertificateOnErrorDialog = null;
                            }
                            
                            // With a setup screen as host, only the link to it is dropped;
                            // otherwise the standalone host activity is finished.
                            if (SSLCertValidation.mTargetTaskActivity != null) {
                                SSLCertValidation.mTargetTaskActivity = null;
                            } else {
                                fromActivity.finish();
                            }
                            
                            SSLCertValidation.mInstance = null;
                        }
                    }
                }
            });
            // The tracked dialog is dismissed and cleared first, so that the warning shown again
            // after the certificate view is built fresh rather than treated as already shown.
            dialogBuilder.setNeutralButton(R.string.view_action, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (SSLCertValidation.mSSLCertificateOnErrorDialog != null) {
                        SSLCertValidation.mSSLCertificateOnErrorDialog.dismiss();
                        SSLCertValidation.mSSLCertificateOnErrorDialog = null;
                    }

                    EmailLog.d("Email", "CertificateErrorDialog: NeutralButton pressed"+" url: "+url);
                    mCallback.onShowCertificate(fromActivity);
                }
            });
            // The cancel request and the dismiss need both url and userName, but the shared
            // statics are reset and the host is handled in every case.
            return dialogBuilder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            EmailLog.d("Email", "CertificateErrorDialog: NegativeButton pressed");
                            if (url != null && userName != null) {

                                mCallback.onCancelAutodiscoverRequest(fromActivity);
                                EmailLog.d("SSLWarningDialog", " finishing Activity " + " url: " + url);
                                if (SSLCertValidation.mSSLCertificateOnErrorDialog != null) {
                                    SSLCertValidation.mSSLCertificateOnErrorDialog.dismiss();
                                }
                            }
                            SSLCertValidation.mSSLCertificateOnErrorDialog = null;
                            if (SSLCertValidation.mTargetTaskActivity != null) {
                                SSLCertValidation.mTargetTaskActivity = null;
                            } else {
                                fromActivity.finish();

                            }
                            SSLCertValidation.mInstance = null;
                        }
                    }).create();
        }

    /**
     * Reached on back press or an outside touch. The callback is asked to cancel without checking
     * url or userName, and then the host is handled like the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mCallback.onCancelAutodiscoverRequest(getActivity());
        if (SSLCertValidation.mSSLCertificateOnErrorDialog != null) {
            SSLCertValidation.mSSLCertificateOnErrorDialog.dismiss();
        }
        if (SSLCertValidation.mTargetTaskActivity != null) {
            SSLCertValidation.mTargetTaskActivity = null;
        } else {
            getActivity().finish();
        }
        SSLCertValidation.mInstance = null;

    }

    /**
     * Null until onCreateDialog has run.
     */
    public String getDomain() {
        return mDomain;
    }
}
