/*
 * Installs the email accounts predefined in the device's customer configuration, and uses a marker
 * file to record that this has been done. makeAccount fetches the account list from the
 * AccountSetupPreinstalledAccountCustomer singleton. Each entry becomes an Account whose store and
 * sender URIs are built from the entry's templates, which is then committed and registered with
 * the account manager. setFirstTime and isFirstTime share the marker file "preInstalledAccount" in
 * the app's private files directory, and its presence means setup has already run.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;

import com.android.email.Email;
import com.android.email.service.MailService;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class AccountSetupPreinstalledAccount {

	/**
	 * True deletes the marker and false creates it, and each branch does nothing when the file is
	 * already in that state. A failed create is only printed, so isFirstTime keeps returning true.
	 */
	public static void setFirstTime (Context context, Boolean FirstTime) {
		if (FirstTime) {
    		File file = context.getFileStreamPath("preInstalledAccount");
    		if (file.exists()) {
    			file.delete();
    		}
		} else {
    		File file = context.getFileStreamPath("preInstalledAccount");
    		if (!file.exists()) {
        		try {
        		    file.createNewFile();
        		} catch (IOException e) {
        		    e.printStackTrace();
        		}
    		}
		}
	}
    
	public static Boolean isFirstTime (Context context) {
     	File file = context.getFileStreamPath("preInstalledAccount");
     	if (file.exists()) {
     		return false;
     	}
     	return true;
	}

    /**
     * Errors are swallowed for the whole run: an exception escaping one addAccount call ends the
     * loop and skips the remaining entries. The finally block marks setup as done even then, so
     * isFirstTime will not report a retry.
     */
    public static void makeAccount(Activity activity) {
    	try {
    	    AccountSetupPreinstalledAccount setupPreinstalled = new AccountSetupPreinstalledAccount();
    	    ArrayList<PredefinedAccountInfo> providers = setupPreinstalled.getProviders();

		    // getProviders gives null when the customer file has no Email node or no Account
		    // entries, and an empty list when every entry was rejected.
		    if (providers == null || providers.isEmpty()) {
            	return;
		    }

		    for (PredefinedAccountInfo provider : providers) {
		    	if (provider.emailaddress != null) {
		    		Email.logd("Email", "Install an account for " + provider.emailaddress);
		    	}
		    	setupPreinstalled.addAccount(activity, provider);
		    }
    	} catch (Exception e) {
    	} finally {
    		setFirstTime(activity, false);
    	}
    }

    private ArrayList<PredefinedAccountInfo> getProviders(){
        AccountSetupPreinstalledAccountCustomer accountCustomer = AccountSetupPreinstalledAccountCustomer.getInstance();
        ArrayList<PredefinedAccountInfo> providers = accountCustomer.getPredefinedAccounts();    	
        return providers;
    }

    private void addAccount(Activity activity, PredefinedAccountInfo provider) {
    	SetupData.init (0);
        Account account = new Account();
        account.setSenderName("");
        account.setEmailAddress(provider.emailaddress);
        String userName = null;
        String userPassword = provider.password;
        URI incomingUri = null;
        URI outgoingUri = null;
        try {
            // A template longer than one character, such as "$user" or "$email" from the customer
            // file, is replaced by the stored user name, and a null or shorter one is used as is.
            // With username "joe" and password "pw" the user info becomes "joe:pw".
            String incomingUsername = provider.incomingUsernameTemplate;
            userName = incomingUsername;
            if (incomingUsername != null && incomingUsername.length() > 1) {
        		userName = provider.username;
            } 
        	URI incomingUriTemplate = provider.incomingUriTemplate;
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component. An exception here leaves the URI null, and the null checks below then
            // skip setting it.
            incomingUri = new URI(
                    incomingUriTemplate.getScheme(),
                    userName + ":" + userPassword,
                    incomingUriTemplate.getHost(),
                    incomingUriTemplate.getPort(),
                    incomingUriTemplate.getPath(),
                    null, null);

            // Create the outgoing uri, with credentials only when SMTP authentication is configured
            String outgoingUsername = provider.outgoingUsernameTemplate;
            URI outgoingUriTemplate = provider.outgoingUriTemplate;
            // An empty template means SmtpAuth was off, so the sender URI carries no credentials.
            String outgoingUserInfo = null;
            if (outgoingUsername != null && outgoingUsername.length() > 1) {
            	userName = provider.username;
                // With an empty user name the password is dropped, giving user info ":".
                outgoingUserInfo = userName + ":" + (userName.length() < 1 ? "" : userPassword);
            }
            outgoingUri = new URI(
                    outgoingUriTemplate.getScheme(),
                    outgoingUserInfo,
                    outgoingUriTemplate.getHost(),
                    outgoingUriTemplate.getPort(),
                    outgoingUriTemplate.getPath(),
                    null, null);
            
        } catch (Exception e) {
        }

        if (incomingUri != null) {
            account.setStoreUri(activity, incomingUri.toString());
        }
        if (outgoingUri != null) {
            account.setSenderUri(activity, outgoingUri.toString());
        }
        // The test uses the template text, so a secured scheme such as "imap+ssl+" also matches.
        if (provider.incomingUriTemplate.toString().startsWith("imap")) {
            account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        }

        if (provider.label != null) {
        	account.setDisplayName(provider.label);
        } else {
            account.setDisplayName(account.getEmailAddress());
        }

        // Make sure the notify flag is set
        int newFlags = account.getFlags() & ~Account.FLAGS_NOTIFY_NEW_MAIL;
        // The flag is cleared and then set again, so it always ends up set and the other bits are
        // kept.
        newFlags |= Account.FLAGS_NOTIFY_NEW_MAIL;

        account.setFlags(newFlags);
        account.setSyncInterval(Account.CHECK_INTERVAL_NEVER);

        account.setDefaultAccount(true);
        AccountSettingsUtils.commitSettings(activity, account);
        // Setup account in Account manager
        MailService.setupAccountManagerAccount(activity, account,
                true, false, false, false, null);
    }
}
