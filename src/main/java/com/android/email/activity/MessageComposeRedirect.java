package com.android.email.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.email.Email;

/**
 * We start this activity when there is a request to start {@link MessageCompose} activity,
 * which may or may not be active.  Check for that case, and if it's disabled,
 * send the user to the account view instead.
 */
public class MessageComposeRedirect extends Activity {
    /**
     * Only intents with this action lead anywhere; any other action leaves the destination null
     * and the activity just finishes.
     */
    private static final String COMPOSE_ACTION = "com.android.email.intent.action.COMPOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = null;

        // Check to see if the app is blocked; if so, this activity gets finished
        Application app = getApplication();
        // Runs before any routing so a blocked app never opens compose or the account view.
        if (app instanceof Email) {
            ((Email) app).checkAppBlockedState(this, true);
        }
        // If this activity was finished by Email.checkAppBlockState there's no reason to continue
        if (isFinishing()) return;

        // Compose opens only when the component is explicitly enabled; any other setting state,
        // including the manifest default, falls back to the account view.
        if (COMPOSE_ACTION.equals(getIntent().getAction())) {
            PackageManager pm = getPackageManager();

            // see if the MessageCompose activity is enabled
            if (pm.getComponentEnabledSetting(new ComponentName(this, MessageCompose.class))
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {

                // XXX for now, just use the default.
                in = MessageCompose.getMessageComposeIntent(this, -1L);

            }else {
                in = EmailActivity.createOpenAccountIntent(this, -1L);
            }
        }

        if (in != null) {
            // we found the destination, either the account view or a compose
            startActivity(in);
        }
        // Always finishes, so this activity never stays on the stack, whether or not it launched
        // something.
        finish();
    }
}
