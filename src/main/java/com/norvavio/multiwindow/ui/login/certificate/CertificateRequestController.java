package com.norvavio.multiwindow.ui.login.certificate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.security.KeyChain;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.ui.BaseFragment;

public class CertificateRequestController {

    int port;
    String host;
    private OnCertificateResult onCertificateResult;
    /**
     * Activity of the fragment that owns this controller. Cleared by this controller's onDestroy.
     */
    private FragmentActivity activity;
    private ActivityResultLauncher<Intent> launcher;
    /**
     * Static callback for the current picker. start() clears the previous one first.
     */
    private static BaseKeyChainAliasCallback mResponse;
    private BaseKeyChainAliasCallback ownResponse;

    public CertificateRequestController(BaseFragment baseFragment,String host, int port, OnCertificateResult onCertificateResult1) {
        activity = baseFragment.getActivity();
        this.host = host;
        this.port = port;
        onCertificateResult = onCertificateResult1;
        // Has to be registered while the fragment is being created, so the controller is built in
        // onCreate. When the install screen returns OK, the picker reopens with the same callback.
        // Cancel reports onCertificateCancelled, and any other result code is ignored.
        launcher = baseFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                KeyChain.choosePrivateKeyAlias(activity, mResponse, null, null, host, port, null);
            }
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                onCertificateResult1.onCertificateCancelled();
            }
        });
    }

    public void start() {
        // Does nothing once onDestroy has run or when no listener was given.
        if(onCertificateResult==null){
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            // Clears the previous callback so that a late alias from an earlier picker cannot
            // reach the current listener.
            if (mResponse != null) {
                mResponse.clear();
                mResponse = null;
            }
            mResponse = new KeyChainAliasResponseCallback(onCertificateResult);
            // From Android Q on, an empty alias opens the certificate install screen
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                mResponse = new KeyChainAliasResponseV29Callback("", onCertificateResult, mResponse, launcher);
            }
            ownResponse = mResponse;
            // Host and port are passed to the picker as the server requesting the certificate.
            KeyChain.choosePrivateKeyAlias(activity, mResponse, null, null, host, port, null);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(LogUtils.TAG, e, "Certificate requestor choose p key alias exception");
        }
    }

    /**
     * Clears the callback, unregisters the launcher and drops the references so that no result
     * arrives after destroy.
     */
    public void onDestroy(){
        if(mResponse!=null && mResponse==ownResponse){
            mResponse.clear();
        }
        if(launcher!=null){
            launcher.unregister();
            launcher = null;
        }
        onCertificateResult = null;
        activity = null;
    }

}
