/*
 * Decorates another alias callback for Android Q and later, where an empty alias means no usable
 * certificate was chosen. An empty or null alias launches the KeyChain install screen through the
 * launcher, with defaultAlias as its suggested name. A non-empty alias goes to the wrapped
 * callback.
 */
package com.norvavio.multiwindow.ui.login.certificate;

import android.content.Intent;
import android.security.KeyChain;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

public class KeyChainAliasResponseV29Callback extends BaseKeyChainAliasCallback {
    private BaseKeyChainAliasCallback origin;
    private final String defaultAlias;
    private ActivityResultLauncher<Intent> launcher;

    KeyChainAliasResponseV29Callback(String alias, OnCertificateResult onCertificateResult1, BaseKeyChainAliasCallback origin1, ActivityResultLauncher<Intent> launcher1) {
        super(onCertificateResult1);
        this.defaultAlias = alias;
        this.origin = origin1;
        this.launcher = launcher1;
    }

    @Override
    public final void alias(String alias) {
        // TextUtils.isEmpty is true for both null and "", so a null alias also opens the install
        // screen here instead of reporting a cancellation.
        if (TextUtils.isEmpty(alias)) {
            if(launcher!=null){
                Intent certInstallIntent = KeyChain.createInstallIntent();
                certInstallIntent.putExtra(KeyChain.EXTRA_NAME, defaultAlias);
                launcher.launch(certInstallIntent);
            }
        } else {
            if (origin != null) {
                origin.alias(alias);
            }
        }
    }

    @Override
    public void clear() {
        // Clearing also clears the wrapped callback and drops the launcher, so nothing is launched
        // or forwarded afterwards.
        super.clear();
        if(origin!=null){
            origin.clear();
            origin = null;
        }
        launcher = null;
    }
}
