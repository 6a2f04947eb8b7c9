// Stand-in for the activation prompt of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry):
// asks whether to set up the carrier's mail in the mail client; yes opens the preparing screen, no closes the prompt.
package cn.evledex.automail.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;

public class AlertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("Set up your 139 mailbox in the mail app?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    PrepareActivity.start(this);
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
