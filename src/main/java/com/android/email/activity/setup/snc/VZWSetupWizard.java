/*
 * Locks portrait orientation, then forwards its own launch intent to AccountSetupWizard with the
 * target class changed and the action cleared, and finishes.
 */
package com.android.email.activity.setup.snc;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.android.email.activity.setup.AccountSetupActivity;

public class VZWSetupWizard extends AccountSetupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getIntent().setClass(this, AccountSetupWizard.class);
		getIntent().setAction(null);
        startActivity(getIntent());
        finish();
	}
}
