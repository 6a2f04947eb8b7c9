/*
 * Shows the details of one certificate whose id arrives as an intent extra. certificateViewIntent
 * packs the id, and onCreate reads it with -1 as the default. onCreate then loads the layout that
 * holds CertificateViewFragment and enables the up arrow, which is routed to onBackPressed so it
 * behaves like Back.
 */
package com.talletia.zmail.security.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.email.R;
import com.talletia.zmail.security.Certificate;

/**
 * Displays a user's certificate info.
 *
 */
public class CertificateView extends Activity {

    private static final String EXTRA_CERT_ID = "com.android.email.activity.setup.CertificateView.certid";
    private CertificateViewFragment fragment = null;
    Certificate mCertificate;
    int mCerid = -1;
    public static void certificateViewIntent(Context context, int certid) {
        Intent intent = new Intent(context, CertificateView.class);
        intent.putExtra(EXTRA_CERT_ID, certid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The id is -1 when the activity is started without the extra.
        mCerid = getIntent().getIntExtra(EXTRA_CERT_ID, -1);
        setContentView(R.layout.certificate_view);
        fragment = (CertificateViewFragment) getFragmentManager().findFragmentById(R.id.certificate_view_fragment);
        setTitle(R.string.cert_info);
        // The mask limits the change to the home-as-up flag and leaves the other display options
        // as they are.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up arrow is handled like Back; every other item falls through to the default
            // handling.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
