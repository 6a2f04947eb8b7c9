package com.android.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import com.android.baseutils.LogUtils;

/**
 * Lets the user pick the client certificate that an Exchange server asks for, through the system's
 * KeyChain chooser; the chosen alias goes back to the caller under RESULT_ALIAS.
 */
public class EasCertificateRequestor extends Activity implements KeyChainAliasCallback {

    public static final String EXTRA_HOST = "CertificateRequestor.host";
    public static final String EXTRA_REQUEST_TYPE = "CertificateRequestor.requestType";
    public static final String RESULT_ALIAS = "CertificateRequestor.alias";

    private static final String TAG = "EasCertificateRequestor";

    /** Starts the chooser for the certificate of the given server host. */
    public static void startForResult(Activity activity, String host, int requestType,
            int requestCode) {
        Intent intent = new Intent(activity, EasCertificateRequestor.class)
                .putExtra(EXTRA_HOST, host)
                .putExtra(EXTRA_REQUEST_TYPE, requestType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser is shown once; a recreated activity waits for the answer it already asked.
        if (savedInstanceState == null) {
            String host = getIntent().getStringExtra(EXTRA_HOST);
            KeyChain.choosePrivateKeyAlias(this, this, null, null, host, -1, null);
        }
    }

    @Override
    public void alias(String alias) {
        LogUtils.d(TAG, "alias chosen: %s", alias != null);
        if (alias == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_ALIAS, alias));
        }
        finish();
    }
}
