/*
 * Forwards broadcasts from a single-sign-on agent to DefaultAccountService, but only when the
 * Utility user check on the context passes. For the add-account-detail action, it fills missing
 * extras with defaults and writes every value back into the same intent before handing it on. The
 * add-result, deletion, new-password, modify-result and debug actions are forwarded with the
 * intent unchanged. Any other action is ignored.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Email;
import com.android.emailcommon.utility.Utility;

/**
 * 
 * Broadcast receiver for Single Web SSO Agent (Abstractive Layer) Add account
 * info request
 */

public class SingleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Email.logd("SingleReceiver", " <<<<<  Start ");
		// Every action, including the ones below, is ignored unless this check passes.
		if (Utility.isSamsungSingleuser(context)) {
			if (intent.getAction().equals(
					"com.sec.knox.ssoagent.add.ACCOUNT_DETAIL")) {

				// Account Email , user name and password from intent.
				String emailaddress = intent
						.getStringExtra("user.email");
				String password = intent
						.getStringExtra("user.password");
				String username = intent
						.getStringExtra("user.id");
				// Without user.id, the username becomes the trimmed text before the first '@' in
				// user.email.
				if (username == null) {
					String[] emailParts = emailaddress.toString().split("@");
					username = emailParts[0].trim();
				}
				String service = intent
						.getStringExtra("service.id");
				// Absent service, domain and server extras fall back to "eas", "EXAMPLEDOMAIN" and
				// "eas.example".
				if (service == null) {
					service = "eas";
				}
				String domain = intent
						.getStringExtra("server.domain");
				if (domain == null) {
					domain = "EXAMPLEDOMAIN";
				}

				String server = intent
						.getStringExtra("server.address");
				if (server == null) {
					server = "eas.example";
				}
				// Missing flags default to use_ssl 1 and trust_all 0.
				int usessl = intent
						.getIntExtra(
								"use_ssl",
								1);
				int trustall = intent
						.getIntExtra(
								"trust_all",
								0);
				// use putExtra()
				intent.putExtra(
						"user.email",
						emailaddress);
				// Writing every value back, defaults included, gives DefaultAccountService a
				// complete set of extras to read from the one intent.
				intent.putExtra(
						"user.password",
						password);
				intent.putExtra(
						"user.id",
						username);
				intent.putExtra(
						"service.id",
						service);
				intent.putExtra(
						"server.domain",
						domain);
				intent.putExtra(
						"server.address",
						server);
				intent.putExtra(
						"use_ssl",
						usessl);
				intent.putExtra(
						"trust_all",
						trustall);
				// The filled-in intent is the only data passed on for the new account.
				DefaultAccountService.actionSso_Add_Account_info(context,
						intent);
			}

			// It's result of Single App
			else if (intent.getAction().equals(
					"com.sec.knox.ssoagent.add.RESULT_FROM_AGENT")) {
				// These actions pass the received intent through untouched.
				DefaultAccountService
						.actionSso_Add_Result_from_Agent(context, intent);
			} else if (intent.getAction().equals(
					"com.sec.knox.ssoagent.del.SYNCHRONIZE_DELETION")) {
				DefaultAccountService.actionSso_Del_synchronize_Deletion(
						context, intent);
			}

			else if (intent.getAction().equals(
					"com.sec.knox.ssoagent.mod.NEW_PASSWORD")) {
				DefaultAccountService.actionSso_Mod_Account_Info(context,
						intent);
			}

			else if (intent.getAction().equals(
					"com.sec.knox.ssoagent.mod.RESULT_FROM_AGENT")) {
				DefaultAccountService.actionSso_Mod_Result_From_Agent(context,
						intent);
			} else if (intent.getAction().equals(
					"com.sec.knox.ssoagent.EAS_DEBUG"))

			{
				DefaultAccountService.actionSso_EAS_Debug(context, intent);
			}
		}
	}
}
