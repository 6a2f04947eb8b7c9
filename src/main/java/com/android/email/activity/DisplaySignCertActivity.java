/*
 * Shows the certificate details of a signed message and lets the user trust or untrust that
 * certificate. On a fresh start, onCreate reads a message id and a local-trust flag from the
 * launching intent and passes them to a DisplayCertPreferenceFragment added under the tag
 * "DisplaySignCertActivity". The trust button looks up that fragment by the same tag and passes
 * the click to it. changeResult re-enables the button, sets its label to the opposite action, and
 * reports the new state to the caller as result code 1 with a "trustStatus" extra.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.setup.DisplayCertPreferenceFragment;
import com.android.mail.ui.BaseActionbarActivity;

/**
 * class for displaying SignCert info when open signed message
 * verify a signed messages signature.
 */
public class DisplaySignCertActivity extends BaseActionbarActivity {

    private Button mBtnTrust;

    /**
     * Trust flag from the "localTrust" extra, false when absent; it is set only on a fresh start
     * and is handed to the fragment's arguments.
     */
    private boolean mLocalTrust;

    private boolean mTrust = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_sign_cert);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs only on first creation, because on recreation the framework restores the tagged
        // fragment and adding another would put two in the container.
        if (null == savedInstanceState) {
            try {
                long messageId = getIntent().getLongExtra("messageId", -1);
                mLocalTrust = getIntent().getBooleanExtra("localTrust",
                        false);
                // -1 is the default that getLongExtra returns when "messageId" is missing, so a
                // launch without an id closes the screen.
                if (messageId == -1) {
                    LogUtils.w("DisplaySignCertActivity", "DisplaySignCertActivity-> messageid -1,"
                            + " finish");
                    this.finish();
                } else {
                    Fragment f = new DisplayCertPreferenceFragment();
                    Bundle b = new Bundle();
                    b.putLong("messageId", messageId);
                    b.putBoolean("localTrust", mLocalTrust);
                    f.setArguments(b);
                    // The tag must equal the one passed to findFragmentByTag in the click handler,
                    // or every tap finds nothing.
                    getFragmentManager().beginTransaction().add(R.id.common_child_res_file,
                            f, "DisplaySignCertActivity").commit();
                }
            } catch (BadParcelableException e) {
                LogUtils.e("DisplaySignCertActivity", "onCreate, BadParcelableException "
                        + e.toString());
                // Returning here skips the listener setup below, so the trust button stays without
                // a click handler.
                return;
            }
        }
        mBtnTrust = (Button) findViewById(R.id.btn_trust_cert);

        mBtnTrust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCertPreferenceFragment f =
                (DisplayCertPreferenceFragment)getFragmentManager().findFragmentByTag
                ("DisplaySignCertActivity");

                if (null != f) {
                    f.onTrustClick();
                    // After a tap that reached the fragment, further taps are ignored until
                    // changeResult makes the button clickable again.
                    mBtnTrust.setClickable(false);
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemid = item.getItemId();
        switch(itemid) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The label shows the action still available: trust true shows "untrust", false shows "trust".
     * The result intent replaces any earlier one, so the caller receives the last state set.
     */
    public void changeResult(boolean trust) {
        if (null != mBtnTrust) {
            mBtnTrust.setClickable(true);
            mBtnTrust.setText(trust ? getResources().getString(R.string.untrust) :
                getResources().getString(R.string.trust));
        }
        Intent intent = new Intent();
        intent.putExtra("trustStatus", trust);
        setResult(1, intent);

    }

    /**
     * Shows the "untrust" label and disables the button entirely; mBtnTrust is set in onCreate, so
     * this must be called after it.
     */
    public void setBtnDisable() {
        mBtnTrust.setText(getResources().getString(R.string.untrust));
        mBtnTrust.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
