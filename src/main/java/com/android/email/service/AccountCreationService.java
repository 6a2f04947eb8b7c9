/*
 * Runs on the IntentService worker thread for each queued intent. Only when the carrier id is 3,
 * it tags the intent with "notify" and "fromR2G" set to true and hands it to DefaultAccountService
 * to set the default account; otherwise the intent is dropped.
 */
package com.android.email.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.android.emailcommon.utility.SecFeatureWrapper;

public class AccountCreationService extends IntentService {

	public AccountCreationService(String name) {
		super(name);
	}
	public AccountCreationService() {
		super("AccountCreationService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(SecFeatureWrapper.getCarrierId() == 3 && intent != null){
			intent.putExtra("notify", true);
			intent.putExtra("fromR2G", true);
			DefaultAccountService.actionSetDefaultAccount(getApplicationContext(), intent);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
