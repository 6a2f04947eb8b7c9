/*
 * Turns an OAuth sign-in result into a pending account setup and then checks whether that account
 * already exists. The constructor fills SetupData at once: username, OAuth flags and tokens. It
 * then picks an IMAP provider by e-mail domain, falling back to the OAuth platform name, copies
 * the tokens into the incoming and outgoing HostAuths, and sets account defaults. doInBackground
 * looks for a matching stored account off the UI thread. onSuccess either opens the settings-check
 * fragment for a new account or shows an alert leading to the existing one. When no provider is
 * found, an alert finishes the activity and the task is cancelled.
 */
package com.android.email;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupSelectActivity;
import com.android.email.activity.setup.SetupData;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.net.URISyntaxException;

public class OauthLoginDuplicateAccountCheckTask extends EmailAsyncTask<Void, Void, Account> {

	private Activity activity;
	private OAuthAuthenticator.AuthenticationResult authResult;
	private SetupData setupData;
	private String providerName;
    private long accountId = -1;
	
	public OauthLoginDuplicateAccountCheckTask(Activity activity, OAuthAuthenticator.AuthenticationResult authResult, SetupData setupData, String providerName, long accountId) {
		super(null);
		this.activity=  activity;
		this.authResult = authResult;
		this.setupData = setupData;
		this.providerName = providerName;
        this.accountId = accountId;
		// This runs in the constructor on the caller's thread, so SetupData is complete before the
		// task executes. It also means configureHostAuths can cancel the task before it starts.
		applyAuthResult();
	}

    private void applyAuthResult(){
        if(authResult == null)
            return;

        String displayName = authResult.displayName;
        String emailAddr = authResult.emailAddress;

        if(Utility.isEmpty(displayName) && emailAddr.indexOf("@") > 0)
            displayName = emailAddr.split("@")[0].trim();

        // An account already held by SetupData is reused, and its fields are overwritten below.
        if(setupData.getAccount() == null){
            Account account = new Account();
            setupData.setAccount(account);
        }

        {
            setupData.setUsername(emailAddr);
            setupData.setUseOauth(true);
            setupData.setAllowAutodiscover(false);
            setupData.setDefault(false);
            setupData.setFlowMode(3);
            setupData.setCredentialResults(new SetupData.CredentialResult(authResult.accessToken, authResult.refreshToken, providerName, authResult.expiresInSeconds));
        }

        // Must follow the block above, because it reads the username and credential results set
        // there.
        configureHostAuths();
        applyAccountDetails(displayName, emailAddr, false);
    }

    /**
     * Copies the tokens onto the HostAuth's credential and turns the relative lifetime into an
     * absolute expiry. For example, 3600 seconds at time T gives T + 3,600,000 ms; the 1000L keeps
     * the product in long arithmetic. A null result leaves the HostAuth unchanged.
     */
    public static void applyCredential(Context ctx, HostAuth hostAuth, SetupData.CredentialResult credentialResult){
        if(credentialResult == null)
            return;

        Credential credential = hostAuth.getOrCreateCredential(ctx);
        credential.mProviderId = credentialResult.provider;
        credential.mAccessToken = credentialResult.accessToken;
        credential.mRefreshToken = credentialResult.refreshToken;
        credential.mExpiration = System.currentTimeMillis() + credentialResult.expiresInSeconds * 1000L;
        hostAuth.mCredential = credential;
    }
    
	private void configureHostAuths(){
		String userName = setupData.getUsername();
		if(userName == null)
			return;
		
        String[] emailParts = userName.split("@");
		String domain = emailParts.length > 1 ? emailParts[1] : null;
		
        try {
        	Account account = setupData.getAccount();
			VendorPolicyLoader.Provider provider = domain != null ? AccountSettingsUtils.findProviderForDomainAndProtocol(activity, domain, "imap") : null;
	        if(provider == null){
                String platform = null;
                SetupData.CredentialResult credentialResult = setupData.getCredentialResults();
                platform = (credentialResult != null) ? credentialResult.provider : null;

                // Each of the three known platform strings maps to the provider entry of one fixed
                // domain. Any other platform, or no credential result, leaves provider null.
                if(provider == null && platform != null && platform.equals("microsoft")){
                    provider = AccountSettingsUtils.findProviderForDomainAndProtocol(activity, "outlook.com", "imap");
                }
                if(provider == null && platform != null && platform.equals("google")){
                    provider = AccountSettingsUtils.findProviderForDomainAndProtocol(activity, "gmail.com", "imap");
                }
                if(provider == null && platform != null && platform.equals("yahoo")){
                    provider = AccountSettingsUtils.findProviderForDomainAndProtocol(activity, "yahoo.com", "imap");
                }
	        }
	        // Both dialog buttons run the same action, which finishes the activity.
	        if(provider == null){
                final Runnable action = new Runnable(){
                    @Override
                    public void run(){
                        activity.finish();
                    }
                };

                Utility.showAlertDialog(activity,
                        activity.getString(R.string.login_failed_title),
                        action,
                        action);

                cancel(true);
                return;
	        }
	        // Must run before incomingUri and outgoingUri are read, since they are parsed right
	        // after.
	        provider.expandTemplates(userName);
	        HostAuth recvAuth = account.getOrCreateHostAuthRecv(activity);
	        // A URISyntaxException here or below is caught at the end of the method. It leaves the
	        // host auths partly filled and the task not cancelled.
	        HostAuth.setHostAuthFromString(recvAuth, provider.incomingUri);
	        recvAuth.setLogin(userName);
            applyCredential(activity, recvAuth, setupData.getCredentialResults());
	        
	        HostAuth sendAuth = account.getOrCreateHostAuthSend(activity);
	        HostAuth.setHostAuthFromString(sendAuth, provider.outgoingUri);
	        sendAuth.setLogin(userName);
            applyCredential(activity, sendAuth, setupData.getCredentialResults());

		} catch (URISyntaxException e) {
		}
	}
	
	/**
	 * The account's display name is set to the e-mail address, not the sender name. Or-ing 0x800
	 * into mFlags keeps any flags already set.
	 */
	private void applyAccountDetails(String displayName, String emailAddr, boolean loadedFromProvider){
		Account reply = setupData.getAccount();

        reply.setSenderName(displayName);
        reply.setEmailAddress(emailAddr);
        reply.setDisplayName(emailAddr);

        reply.setSyncLookback(2);
        reply.mFlags |= 0x800;
        reply.setSyncInterval(15);
	}
	
	@Override
	protected Account doInBackground(Void... params) {
		// The receive HostAuth is normally the one filled in the constructor; getOrCreate only
		// makes a new one if none exists yet.
		Account account = setupData.getAccount();
		String username = account.getOrCreateHostAuthRecv(activity).mLogin;
        String emailAddress = setupData.getUsername();
        String protocol = account.getOrCreateHostAuthRecv(activity).mProtocol;
        return Utility.findExistingAccount(activity, accountId, account.getDisplayName(), emailAddress, username);
	}

    @Override
    protected void onSuccess(final Account account) {
    	// The lookup can finish after the activity is gone, and its fragment manager must not be
    	// used then.
    	if(activity == null || activity.isDestroyed())
    		return;

        // A null result means no matching account exists, so the new account goes on to the
        // settings check.
        if(account == null){
            FragmentTransaction fragmentTransaction;
            AccountCheckSettingsFragment checkFragment;
            checkFragment = AccountCheckSettingsFragment.newInstance(null,
                    new com.velberia.email.activity.setup.SetupData(setupData.getFlowMode(), setupData.getAccount()));
            fragmentTransaction = activity.getFragmentManager().beginTransaction();
            fragmentTransaction.add(checkFragment, "AccountCheckSettings");
            fragmentTransaction.addToBackStack("back");
            // commitAllowingStateLoss lets the commit go through even after the activity saved its
            // state, where commit() would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }else{
        	// Both dialog buttons open the select screen with the existing account and close this
        	// activity.
        	final Runnable action = new Runnable() {
                @Override
                public void run() {
                    AccountSetupSelectActivity.startWithAccount(activity, account);
                    activity.finish();
                }
            };
        	Utility.showAlertDialog(activity,
        			  activity.getString(R.string.account_setup_basics_account_exists, account.mDisplayName),
                      action,
                      action);
        }
    }
}
