/*
 * Screen that asks the user to pick a client certificate for a host and port read from its
 * arguments, and ends its activity with the result. In onCreate it builds a
 * CertificateRequestController and starts it at once. The controller's OnCertificateResult returns
 * either the chosen alias or a cancellation as the activity result. onDestroy hands teardown to
 * the controller.
 */
package com.norvavio.multiwindow.ui.login.certificate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;

public class CertificateRequestFragment extends BaseFragmentWithBundle {

    public final static String ACTION_REQUEST_CERT = "com.android.emailcommon.REQUEST_CERT";
    public static final String EXTRA_HOST = "CertificateRequestor.host";
    public static final String EXTRA_PORT = "CertificateRequestor.port";
    /**
     * This is the extra key under which the chosen alias is put in the result intent.
     */
    public static final String RESULT_ALIAS = "CertificateRequestor.alias";

    private CertificateRequestController certificateRequestController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarBigTitleDisable(getAppCompatActionBar());
        String host = getStringExtra(EXTRA_HOST);
        // If the port extra is missing, the port falls back to -1.
        int port = getIntExtra(EXTRA_PORT, -1);
        FragmentActivity activity = getActivity();
        // The activity is captured once here, in onCreate. If it was null at that point, both
        // callbacks do nothing and the activity gets no result.
        certificateRequestController = new CertificateRequestController(this, host, port, new OnCertificateResult() {
            @Override
            public void onCertificateSelected(String s) {
                if(activity!=null){
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_ALIAS, s);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }

            @Override
            public void onCertificateCancelled() {
                if(activity!=null){
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });
        // The picker is started immediately, so it opens as this screen is created.
        certificateRequestController.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(certificateRequestController!=null){
            certificateRequestController.onDestroy();
        }
    }
}
