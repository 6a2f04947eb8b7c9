/*
 * Runnable that hands its stored status and endpoint list to getProfileV3Response on its activity.
 */
package com.android.email.activity.setup.snc;

import android.os.Bundle;

import java.util.List;

class ProfileV3Callback implements Runnable {
	Bundle status;
	List list;
	AccountSetupSncAccountsLogin activity;

	@Override
	public void run() {
		activity.getProfileV3Response(status, list);
	}
}
