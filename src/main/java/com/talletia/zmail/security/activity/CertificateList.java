package com.talletia.zmail.security.activity;

import android.app.Activity;

/**
 * Activity which displays a users certificate list.
 *
 */
public class CertificateList extends Activity {

    /**
     * Default constructor.
     */
    public CertificateList() {
    }
}
