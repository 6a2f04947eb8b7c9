/*
 * Hosts a credentials fragment under the tag "credentials" and turns its answer into this
 * activity's result. createIntent packs the address and protocol that onCreate reads back and
 * hands to the fragment. The fragment ends the page through finishWithResult with a ready bundle,
 * or through finishWithFragmentResult, which pulls the bundle from the fragment by tag. Until
 * either call, the result stays RESULT_CANCELED.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.oplusui.activity.BaseActivity;
import com.android.email.utils.IntentExtends;

/**
 * Standalone page that asks for account credentials and returns them as the activity result.
 */
public class AccountCredentials extends BaseActivity implements AccountSetupCredentialsFragment.Callback {
    public static Intent createIntent(Context context, String emailAddress,
            String protocol) {
        Intent i = new Intent(context, AccountCredentials.class);
        i.putExtra("email", emailAddress);
        i.putExtra("protocol", protocol);
        return i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_credentials);
        Intent intent = getIntent();
        String emailAddress = IntentExtends.readStringExtra(intent, "email");
        String protocol = IntentExtends.readStringExtra(intent, "protocol");
        // Touching outside the page does not close it
        setFinishOnTouchOutside(false);
        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            AccountSetupCredentialsFragment fragment = AccountSetupCredentialsFragment.newInstance(
                    emailAddress, protocol, null, false,
                    true);
            getSupportFragmentManager().beginTransaction().add(
                    R.id.account_credentials_fragment_container, fragment, "credentials").commit();
        }
        // Default for leaving by back or any other path; finishWithResult replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void finishWithResult(Bundle bundle) {
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void finishWithFragmentResult() {
        // Starts empty so that, if no fragment carries the tag, the caller still gets RESULT_OK,
        // just with no extras.
        Bundle result = new Bundle();
        AccountSetupCredentialsFragment fragment =
                (AccountSetupCredentialsFragment) getSupportFragmentManager().findFragmentByTag("credentials");
        if (fragment != null) {
            result = fragment.getCredentialResults();
        }
        finishWithResult(result);
    }
}
