/*
 * Screen that can open the OAuth sign-in activity for a new account and passes the child's result
 * code back as its own.
 */
package com.velberia.email.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velberia.email.activity.setup.ntes.NtesBaseActivity;

public class Office365LoginActivity extends NtesBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {
    }

    private void startOauthActivity(boolean fromBusiness) {
        Intent intent = new Intent(this, OAuthAuthenticationActivity.class);
        // Login type is 15 for business and 16 otherwise. The sign-in opens with an empty address
        // and as an added account, under request code 2.
        int loginType = (fromBusiness ? 15
                : 16);
        intent.putExtra("loginType", loginType);
        intent.putExtra("provider",
                "OutLook");
        intent.putExtra("email_address", "");
        intent.putExtra("from_add_account", true);
        intent.putExtra("is_from_bill", false);
        startActivityForResult(intent, 2);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is forwarded whatever the request code was, and the child's data is not
        // passed on.
        setResult(resultCode);
    }

}
