package com.huawei.emailmdm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.huawei.android.app.admin.DeviceEmailManager;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the email device-management policy. Get it with getInstance, then call
 * init with a non-null context. getEasAccountPolicy and getEmailAccountPolicy return null until
 * init has run.
 */
public class MdmPolicyManager {    
    private static class EmailMdmSecurityException extends Exception {
    };
    
    public DeviceEmailManager mManager = new DeviceEmailManager();
    
    private ExchangeAccountPolicy mExchangeAccountPolicy;
    private EmailAccountPolicy mEmailAccountPolicy;  
    private Set<IImapPop3RestrictionHandler> mRegisteredImapPop3RestrictionHandlers = new HashSet<IImapPop3RestrictionHandler>();
    private Set<IAllowScreenCapture> mRegisteredAllowScreenCaptureHandlers = new HashSet<IAllowScreenCapture>();
    private static MdmPolicyManager sInstance = null;
    private static SharedPreferences mPolicyDataPrefernce = null;
    /**
     * Most queries check this flag first. When it is false they give the permissive answer
     * (nothing disabled, forwarding allowed), and init registers no handlers.
     */
    private static boolean sEmailMDMEnabled = true;

    /** 
     * This interface is used by clients who want to support
     * Pop3 and Imap restrictions. Clients can implement this interface and 
     * register with MdmPolicyManager using registerImapPop3RestrictionHandlers method to be notified
     * for changes to email mdm restriction for Pop3/Imap account.
     * 
     */
    public interface IImapPop3RestrictionHandler {
        void onImapPop3RestrictionChanged(boolean allowPop3Imap);
    }
    
    /** 
     * This interface is used by clients who want to support
     * screen capture restrictions. Clients can implement this interface and 
     * register with MdmPolicyManager using registerAllowScreenCaptureHandler method to be notified
     * for changes to Screen Capture restrictions.
     * 
     */
    public interface IAllowScreenCapture {
        void onAllowScreenCaptureChanged(boolean allow);
    }
    
    public static boolean emailMDMEnabled() {
        return sEmailMDMEnabled;
    }
    
    /**
     * whether the account is deletion disabled
     * @param account one account for verifying
     * @return true if the account is deletion is disabled 
     */
    public boolean isAccountDeletionDisabled(String account) {
    	// An empty or null address counts as not restricted and is never passed to mManager.
    	if(TextUtils.isEmpty(account)) {
    		LogUtils.w("HwEmailMDM->MdmPolicyManager", "MDM6->input account is null, return false.");
    		return false;
    	}
    
        boolean disable = false;
        if(emailMDMEnabled()) {
            disable = mManager.isAccountDeletionDisabled(null, account);
        }
        
        LogUtils.d("HwEmailMDM->MdmPolicyManager", "MDM6->isAccountDeletionDisabled->disable: "+disable);
        return disable;
    }
    
    /**
     * whether the account is addition disabled
     * @param account one account for verifying
     * @return true if the account is addition is disabled 
     */
    public boolean isAccountAdditionDisabled(String account) {       
    	if(TextUtils.isEmpty(account)) {
    		LogUtils.w("HwEmailMDM->MdmPolicyManager", "MDM6->input account is null, return false.");
    		return false;
    	}
    	
        boolean disable = false;
        if(emailMDMEnabled()) {
            disable = mManager.isAccountAdditionDisabled(null, account);
        }
        
        LogUtils.d("HwEmailMDM->MdmPolicyManager", "MDM6->isAccountAdditionDisabled->disable: "+disable);
        return disable;
    }

    /**
     * Test to see if we are allow to add a new account or not
     */
    public boolean allowToAddAccount() {
        boolean disable = false;
        boolean allow = true;
        
        if(emailMDMEnabled()) {
            disable = mManager.isAccountAdditionDisabled(null);
        }
        
        // When addition is disabled globally, adding is allowed only if the whitelist has at least
        // one entry. A one-address whitelist gives true, an empty one gives false, and a null one
        // is treated as false.
        if(disable) {
            //If ManageAccountAddition is true, we cannot add any account 
            //unless ManageAccountAddition value of AccountInfo is in the whitelist.            
            ArrayList<String> whiteList = mManager.getAccountsWhiteListDisablingAddition(null);
            if(whiteList == null) {
                LogUtils.w("HwEmailMDM->MdmPolicyManager", "MDM6.0->allowToAddAccount->whiteList is null!");
                return false;
            }
            return !whiteList.isEmpty();
        }

        LogUtils.d("HwEmailMDM->MdmPolicyManager", "MDM6.0->allowToAddAccount "+allow);
        return allow;
    }
    
    /** 
     * Test to see if there is any account to delete or not
     */
    public boolean hasAccountsToDelete() {
        Account[] allAccount = AccountUtils.getAccounts(EmailApplication.getApplication());
        
        // Combined accounts are skipped. The loop stops at the first account that was added
        // manually while addition is disabled for its address.
        for(int i = 0, lenth = allAccount.length; i < lenth; i++) {
            Account account = allAccount[i];
            
            if(account.isCombinedAccount()) {
                continue;
            }

            if(isManuallyAddedAndShouldDelete(HwUtils.getAppContext(), allAccount[i].getEmailAddress(),
                            HwUtils.isImapOrPop3Account(account.protocol))) {                
                LogUtils.i("HwEmailMDM->MdmPolicyManager", "MDM6->has accounts to delete.");
                return true;
            }            
        }
        
        return false;
    }
    /** 
     * Test to see if there is limit forward policy
     */
    public boolean hasLimitForwardPolicy() {
    	return MdmAccountPolicyPreferences.hasLimitForwardPolicy();
    }    
    /**
     * Register Imap Pop3 Restriction Handler
     * @param imapPop3RestrictionHandler
     */
    public void registerImapPop3RestrictionHandlers(IImapPop3RestrictionHandler imapPop3RestrictionHandler) {
        // A HashSet holds each handler once, so registering the same handler twice has no extra
        // effect. Notification order is unspecified.
        synchronized (mRegisteredImapPop3RestrictionHandlers) {
            mRegisteredImapPop3RestrictionHandlers.add(imapPop3RestrictionHandler);
        }
    }

    /**
     * Register Allow Screen Capture Handler
     * @param allowScreenCapturetHandler
     */
    public void registerAllowScreenCaptureHandler(IAllowScreenCapture allowScreenCapturetHandler) {
        // This takes the IMAP/POP3 set's monitor, the same lock setAllowScreenCapture holds while
        // it iterates. So adding and notifying never overlap.
        synchronized (mRegisteredImapPop3RestrictionHandlers) {
            mRegisteredAllowScreenCaptureHandlers.add(allowScreenCapturetHandler);  
        }
    }

    /**
     * Throws on a null context. Handlers and per-account preferences are set up only when MDM is
     * enabled. A second call rebuilds the policy objects, but the sets still keep one copy of each
     * controller.
     */
    public void init(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("You must call MdmPolicyManager.init() before calling this method ");
		}
        mEmailAccountPolicy = new EmailAccountPolicy(context);       
        mExchangeAccountPolicy = new ExchangeAccountPolicy(context);
        
        if(emailMDMEnabled()) {
            registerAllowScreenCaptureHandler(ScreenCaptureController.getInstance());
            registerImapPop3RestrictionHandlers(ImapPop3RestrictionController.getInstance());
            MdmAccountPolicyPreferences.init(context);
        }
    }

    /**
     * The singleton and the "policy_preference" store are created in the same synchronized step.
     * After getInstance, isAllowScreenCapture has a store to read.
     */
    public synchronized static MdmPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new MdmPolicyManager();
            mPolicyDataPrefernce = EmailApplication.getApplication().getSharedPreferences("policy_preference",Context.MODE_PRIVATE);
        }

        return sInstance;
    }
    
    public ExchangeAccountPolicy getEasAccountPolicy() {
        return mExchangeAccountPolicy;
    }
    
    public EmailAccountPolicy getEmailAccountPolicy() {
        return mEmailAccountPolicy;
    }

    /**
     * Allowed unless mManager reports it disabled. With MDM off this is always true.
     */
    public boolean isAllowPop3Imap() {
        boolean disable = false;
        
        if(emailMDMEnabled()) {
            disable = mManager.isPop3ImapDisabled(null);
        }

        LogUtils.i("HwEmailMDM->MdmPolicyManager", "isAllowPop3Imap "+!disable);
        return !disable;
    }

    /**
     * Every handler is notified on each call, even when the value has not changed.
     */
    public void setAllowPop3Imap(boolean allowPop3Imap) {
        LogUtils.i("HwEmailMDM->MdmPolicyManager", "setAllowPop3Imap->allowPop3Imap: "+allowPop3Imap);
        
        synchronized (mRegisteredImapPop3RestrictionHandlers) {
            for(IImapPop3RestrictionHandler restrictionHandler : mRegisteredImapPop3RestrictionHandlers) {
                restrictionHandler.onImapPop3RestrictionChanged(allowPop3Imap);
            }
        }
    }
    /**
     * set the status to allow screen capture or disallow screen capture
     * @param allowScreenCapture
     */
    public void setAllowScreenCapture(boolean allowScreenCapture) {
        LogUtils.i("HwEmailMDM->MdmPolicyManager"," setAllowScreenCapture allowScreenCapture ="+
        		allowScreenCapture + ";isAllowScreenCapture ="+ isAllowScreenCapture());        
        try {
            // Handlers fire only when the value differs from the stored one. The finally block
            // stores the new value even if a handler throws, so the next call compares against it.
            if(allowScreenCapture != isAllowScreenCapture()) {
            
                synchronized (mRegisteredImapPop3RestrictionHandlers) {
                    for(IAllowScreenCapture restrictionAllowScreenCapture : mRegisteredAllowScreenCaptureHandlers) {
                        LogUtils.i("HwEmailMDM->MdmPolicyManager"," handle changed");
                        restrictionAllowScreenCapture.onAllowScreenCaptureChanged(allowScreenCapture);
                    }
                }
            }
        } finally {
        	save("allowScreenCapture", allowScreenCapture);
        }
    }
    
    
    /**
     * whether Screen Capture is allow or disallow 
     */
    public static boolean isAllowScreenCapture() {
    	return mPolicyDataPrefernce.getBoolean("allowScreenCapture", true);//default value is true, means allow screen capture
    }
    
    /**
     * Uses the class monitor, the same one getInstance holds. A value of any other type writes
     * nothing, but commit still runs. commit writes synchronously, so the caller waits until it
     * finishes.
     */
    private synchronized static void save(String key, Object object) {
    	if (mPolicyDataPrefernce == null) {
            mPolicyDataPrefernce =  EmailApplication.getApplication().getSharedPreferences("policy_preference",Context.MODE_PRIVATE);
    	}
		SharedPreferences.Editor editor = mPolicyDataPrefernce.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}
    
    public boolean isForceSyncCalendar(Context context, String account) {
		if(emailMDMEnabled()) {
			// Only a sync value of exactly 2 means forced. Any other value returns false.
			return MdmAccountPolicyPreferences.get(context, account, "eas")
			.getCalendarSyncValue() == 2;
		} else {
			return false;
		}
    }
    
    public boolean isForceSyncContacts(Context context, String account) {
		if(emailMDMEnabled()) {
			return MdmAccountPolicyPreferences.get(context, account, "eas")
			.getContactsSyncValue() == 2;
		} else {
			return false;
		}
    }    
    
    /**
     * whether the account is allowed forward email
     * @param context
     * @param account account
     * @param isEasAccount true if the account is EAS account, otherwise it is IMAP/POP3
     * @return true if the account is allowed to forward email
     */
    public boolean isAllowForward(Context context, String account, boolean isEasAccount) {
    	// With MDM off, forwarding is always allowed.
    	if(emailMDMEnabled()) {
    		return MdmAccountPolicyPreferences.get(context, account, 
    				isEasAccount ? "eas" : "imap-pop3")
    				.isAllowEmailForwarding();
    	} else {
    		return true;
    	}
    }
    
    /**
     * set account value of AllowEmailForwarding
     * @param context
     * @param mdmClient the mdm client which request the operation
     * @param account account need to be set the value, which is corresponding with an account of emailaddress
     * @param allowForward the value of AllowEmailForwarding when adding account
     */
    public void setAllowForward(Context context, String mdmClient, String account, boolean allowForward) {
        // Invalid input is logged and ignored; nothing is stored.
        if(context == null || TextUtils.isEmpty(mdmClient) || TextUtils.isEmpty(account)){
            LogUtils.w("HwEmailMDM->MdmPolicyManager", "setAllowForward: input illegal, return!");
            return;
        }
        
        // Both the EAS and the IMAP/POP3 records are written because the caller does not say which
        // protocol the account uses. Readers choose one by account type.
        MdmAccountPolicyPreferences mdmEasPolicyPref = MdmAccountPolicyPreferences.get(context, account, "eas");
        mdmEasPolicyPref.setAddAccountMdmClient(mdmClient);
        mdmEasPolicyPref.setEmailForwardByMdm(true);
        mdmEasPolicyPref.setAllowEmailForwarding(allowForward);
        
        MdmAccountPolicyPreferences mdmImapPopPolicyPref = MdmAccountPolicyPreferences.get(context, account, "imap-pop3");
        mdmImapPopPolicyPref.setAddAccountMdmClient(mdmClient);
        mdmImapPopPolicyPref.setEmailForwardByMdm(true);
        mdmImapPopPolicyPref.setAllowEmailForwarding(allowForward);
        
    }
    
    /**
     * whether the account is allowed to display HTML content
     * @param context
     * @param account account
     * @param isEasAccount true if the account is EAS account, otherwise it is IMAP/POP3
     * @return true if the account is allowed to display HTML content
     */
    public boolean isAllowHtmlDisplay(Context context, String account, boolean isEasAccount) {
    	// This query does not check emailMDMEnabled.
    	return MdmAccountPolicyPreferences.get(context, account, 
    				isEasAccount ? "eas" : "imap-pop3")
    				.isAllowHtmlDisplay();
    }    
	
    public void onActiveAdminRemoved(Context applicationContext, String componentString) {
        //delete account added by the mdm client who has been unactivated from list
        AccountSettingPresenter presenter = AccountSettingPresenter.getInstance(applicationContext.getApplicationContext());
        // Accounts owned by the removed client are first dropped through the data source. Their
        // ids are read from the policy preferences before deleteRedundantFiles runs for the same
        // client.
        presenter.getAccountDataSource().removeAccountsByMdmClient(applicationContext, componentString);
		ArrayList<Long> accountIds = MdmAccountPolicyPreferences.getAccountIdBySpecailMdmClient(componentString);
		MdmAccountPolicyPreferences.deleteRedundantFiles(applicationContext, componentString);
		if (accountIds.size() != 0) {
		    ContentResolver contentResolver = applicationContext.getContentResolver();
    		for (int i = 0, count = accountIds.size(); i < count; i++) {
    		    Long id = accountIds.get(i);
    		    // Negative ids are skipped. Each remaining id is deleted through the provider's
    		    // "uiaccount" URI.
    		    if (id < 0) {
    		        LogUtils.e("HwEmailMDM->MdmPolicyManager", "onActiveAdminRemoved-->accountId < 0");
    		        continue;
    		    }
				Uri uri = EmailProvider.uiUri("uiaccount", id);
				LogUtils.d("HwEmailMDM->MdmPolicyManager", "onActiveAdminRemoved-->uiaccount delete account id:"+id);
				if ( uri != null ) {
				    contentResolver.delete(uri, null, null);
				}
    		}
		} else {
		    LogUtils.w("HwEmailMDM->MdmPolicyManager", "onActiveAdminRemoved-->accountIds.size() == 0");
		}
    }
    
    public boolean isAccountAddedByMDM(Context context, String account, boolean isImapOrPop3Account) {
    	MdmAccountPolicyPreferences preferences =
        		MdmAccountPolicyPreferences.get(context, account, isImapOrPop3Account ? "imap-pop3" : "eas");
    	return preferences.isAccountAddedByMDM();
    }
    
    boolean isManuallyAddedAndShouldDelete(Context context, String account, boolean isImapOrPop3Account) { 
    	// An account is flagged only when it was not added by MDM and addition is disabled for its
    	// address. Accounts added by MDM are never flagged here.
    	if (isAccountAddedByMDM(context, account, isImapOrPop3Account)) {
    		//ACCOUNT ADDED BY MDM
    		return false;
    	} else {
    		//NOT ADDED BY MDM
    		if (isAccountAdditionDisabled(account)) {
    			LogUtils.i("HwEmailMDM->MdmPolicyManager", "isManuallyAddedAndShouldDelete : " + HwUtils.convertAddress(account) );
    			return true;
    		} else {
    			return false;
    		}
    	}
    }

}
