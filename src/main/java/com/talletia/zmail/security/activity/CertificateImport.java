/*
 * Activity that acts as its own click listener; its onClick does nothing for any click.
 */
package com.talletia.zmail.security.activity;

import android.app.Activity;
import android.view.View;

public class CertificateImport extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

}
