/*
 * Links sync-and-connect user endpoints to email provider accounts. It creates and deletes
 * provider accounts, reads endpoint and service details from XML files in the app's private
 * storage, and maintains the HostAuth rows that carry the shared auth token. Account creation runs
 * from createAccount into commitSettings. For a new account, commitSettings saves the row and
 * fires the add-account callback, then always passes the account to addAccountToAccountManager.
 * That method parks the context and account in static fields so the shared AccountManager callback
 * can report a failure. Lookups between account id, email address and user-endpoint id use the
 * Account table's compatibilityUuid and emailAddress columns. Every XML reader returns null when
 * its file cannot be found.
 */
package com.android.email.syncnconnect.utils;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.provider.AccountBackupRestore;
import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailAccountStats;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.SetupData;
import com.android.email.esp.ServiceProvider;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.service.MailService;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.service.CallbackController;
import com.android.email.syncnconnect.vo.VerifyDeviceResponseVO;
import com.android.email.syncnconnect.xml.ParserUtil;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers only; apart from the two AccountManager fields below, no state is kept between
 * calls, and every method takes its Context explicitly.
 */
public class DatabaseUtils {

    // ---------- Account Table related operations -----------

    // Functionality to Add/Delete/Update Account from Email Database

    public static long createAccount(final Context context, final SncUserEndpoint userInfo) {
    	// Builds and saves a new provider account for a user endpoint and returns its row id. The
    	// result stays 0 when userInfo is null, when an account with the same address already
    	// exists, or when a server URI cannot be built, so callers can treat 0 as nothing created.
    	// Sync interval, lookback, retrieve sizes, delete policy and schedule are fixed defaults
    	// set here before the first save.
    	long accountId = 0;
    	if (userInfo != null) {
    		String userName = userInfo.getUserName();
    		EmailLog.v("DatabaseUtils", "Adding Account in the Email Database with email address :: "+userName);

            // A duplicate address aborts before any field is filled, so an existing account is
            // never overwritten here; the log reports it and 0 is returned.
            if (Utility.findDuplicateAccount(context, userName) != null) {
                EmailLog.e("DatabaseUtils", "Account with ID :: "+userName+" already exists");
                return accountId;
            }

            Account mAccount = new Account();
            mAccount.setEmailAddress(userName);
            mAccount.setSyncInterval(15); // 15 minutes by default

    		mAccount.mSyncLookback = 6;

            // Retrieve sizes are in bytes: 20 * 1024 = 20480 normally and 2 * 1024 = 2048 while
            // roaming.
            mAccount.setEmailRetrieveSize(20 * 1024);    // 20KB - Wifi
            mAccount.setRoamingEmailIntSize(2 * 1024); //2KB - Roaming

            // The signature set here is replaced on the following lines; only the value chosen by
            // the build-carrier check is kept on the account.
            mAccount.setSignature(context.getString(R.string.account_settings_signature_verizon_default_value));

            String signature = context.getString(R.string.account_settings_signature_verizon_default_value);
            // Only this one build carrier value swaps in its own signature string; every other
            // build keeps the default read just above.
            if ("jasperppvzw".equals(Email.BUILD_CARRIER)) {
                signature = context.getResources().getString(R.string.account_settings_signature_verizon_jasperpp_value);
            }
            mAccount.setSignature(signature);

    		mAccount.setDeletePolicy(2);

    		mAccount.setSyncScheduleData(new SyncScheduleData(300,
    		                1260,
    		                127,
    		                -2,
    		                -1,
    		                0));

    		/** SNC : Populate the compatibilityUuid attribute while creating the account.
    		 *        This will be used as userEndpointId in future */

    		mAccount.mCompatibilityUuid = userInfo.getUserEndpointId();

    		/** SNC : Get Password */

    		String password = getPassword(context, userName);
            // The password from getPassword goes into the URI user-info as user:password, together
            // with host, port and flags read from SncSettingsPreference. A URISyntaxException from
            // either URI returns 0 before commitSettings runs, so nothing is written to the
            // provider.
            try {
                URI uri = new URI(SncServerSettingsUtils.IMAP_PROTOCOL + SncSettingsPreference.getSncImapServerFlags(),
                        userName + ":" + password, SncSettingsPreference.getSncImapServerIp(),
                		SncSettingsPreference.getSncImapServerPort(), null, null, null);
                // Only the privacy placeholder is logged, not the URI, because the URI now carries
                // the password.
                EmailLog.e("DatabaseUtils", "SNC## imap uri : "+EmailLog.LOG_PRIVACY);
                mAccount.setStoreUri(context, uri.toString());
                uri = new URI(SncServerSettingsUtils.SMTP_PROTOCOL + "+" + SncSettingsPreference.getSncSmtpServerFlags(),
                        userName + ":" + password, SncSettingsPreference.getSncSmtpServerIp(),
                        SncSettingsPreference.getSncSmtpServerPort(), null, null, null);
                EmailLog.e("DatabaseUtils", "SNC## smtp uri : "+EmailLog.LOG_PRIVACY);
                mAccount.setSenderUri(context, uri.toString());
            } catch (URISyntaxException use) {
            	EmailLog.d("DatabaseUtils", "Exception Captured while configuring the account :"+use);
            	return accountId;
            }
            // The endpoint's provider and the transport argument select the account type. The same
            // type later drives the default display name and the transport label in the stats
            // line.
            mAccount.mAccountType = ServiceProvider.getAccountType(userInfo.getProvider(), 5 /* transport */);

            // Make all Account Name non-empty
            if (userInfo.getDisplayName() == null || userInfo.getDisplayName().equalsIgnoreCase("null")) {
                // Both a real null and the literal text "null" in any case count as missing. For
                // user name u, the display name becomes the provider type's default name followed
                // by " - u".
                String displayName = ServiceProvider.getDefaultAccountName(mAccount.mAccountType) + " - " +userName;
                mAccount.setDisplayName(displayName);
            } else {
                mAccount.setDisplayName(userInfo.getDisplayName());
            }

            // Same null or "null" rule for the sender name, which then falls back to the bare user
            // name.
            if (userInfo.getAccountName() == null || userInfo.getAccountName().equalsIgnoreCase("null")) {
                mAccount.setSenderName(userName);
            } else {
            mAccount.setSenderName(userInfo.getAccountName());
            }

    		//default setting for alerts
    		mAccount.setTypeMsg(0);

            // commitSettings saves the row, fires the add-account callback and starts the
            // asynchronous AccountManager registration. The id lookup below therefore runs after
            // the row exists, but possibly before registration finishes.
            commitSettings(context, mAccount);

            // Stats are logged with the transport derived from the account type chosen above.
            EmailAccountStats.logStats("email="+userName+" type="+
	        		 ServiceProvider.getTransportFromType(mAccount.mAccountType)+" action=added");

            // The id is re-read from the provider by address with case-insensitive collation
            // rather than taken from the in-memory object.
            accountId = Account.getAccountIdWhere(context, "emailAddress="
                    + sqlQuote(userName) + " COLLATE NOCASE");

            // Start accounts backup task
            AccountBackupRestore.backupAccounts(context);
            EmailLog.d("DatabaseUtils", "Account Created with AccountId = " + accountId);
    	}
		return accountId;
    }

    /**
     * Adding a verified account to the Account Manager.
     */
    private static Context mContextForAccountManager;
    /**
     * Context and account of the latest addAccountToAccountManager call. They are kept statically
     * only so the shared callback can build its failure toast. Each call overwrites them, so the
     * toast reports the most recently submitted account.
     */
    private static Account mAccountForAccountManager;
    public static void addAccountToAccountManager(final Context context,
            final Account account) {
        // Registers the provider account with the system AccountManager on a background thread via
        // Utility.runAsync; the outcome arrives later in mAccountManagerCallback.
        EmailLog.d("DatabaseUtils", "addAccountToAccountManager is called :" + account);
        // These fields are set before the async job starts, because the callback reads them as
        // soon as a registration fails.
        mContextForAccountManager = context;
        mAccountForAccountManager = account;

        Utility.runAsync(new Runnable() {
            public void run() {
                MailService.setupAccountManagerAccount(context, account, true,
                        false, false, false, mAccountManagerCallback);
            }
        });

    }

    /**
     * Shared callback for every registration. getResult blocks until the AccountManager finishes,
     * then either returns the bundle or throws. Success completes any pending authenticator
     * response and returns early, while a cancel, I/O or authenticator failure falls through to
     * the toast.
     */
    static AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle bundle = future.getResult();
                bundle.keySet();
                accountAdditionComplete();
                EmailLog.d("DatabaseUtils", "account added sucessfully to Account Manager.");
                return;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                EmailLog.e("DatabaseUtils", "addAccount was canceled");
            } catch (IOException e) {
                e.printStackTrace();
                EmailLog.e("DatabaseUtils", "addAccount failed: " + e);
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                EmailLog.e("DatabaseUtils", "addAccount failed: " + e);
            }
            // Reached only after one of the three caught exceptions. It uses the statically stored
            // context and account, because this shared callback holds no other reference to them.
            Toast.makeText(mContextForAccountManager,
                    mContextForAccountManager.getString(R.string.snc_add_account_failed)
                            + " : " + mAccountForAccountManager.mEmailAddress, Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Common tasks for account creation and update
     */
    private static void accountAdditionComplete() {
        // Completes an account-setup request that arrived through the system authenticator, if
        // SetupData holds one. It answers with a null result, then clears the stored response so
        // the same response is not answered twice.
        AccountAuthenticatorResponse authenticatorResponse = SetupData
                .getAccountAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            SetupData.setAccountAuthenticatorResponse(null);
        }
    }

    /**
     * SNC## Get the password for a login from the shared preferences,
     * falling back to the auth token.
     */
    private static String getPassword(Context context, String userName) {

        // read the password from a shared pref mapping for the login name
        SharedPreferences prefs = context.getSharedPreferences(
                "snc_accounts_credentials", 0);
        // Passwords are stored per login name in a private shared-preferences file. A stored
        // password is used once and deleted right away, so a second creation for the same login
        // falls back to the auth token. commit writes synchronously, so the entry is gone before
        // the URI is built.
        String password = prefs.getString(userName, null);
        if (password == null) {
            // fall back to the auth token
            password = SncSettingsPreference.getAuthToken();
        } else {
            // remove the password if used for the login
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            preferenceEditor.remove(userName);
            preferenceEditor.commit();
        }
        return password;
    }

    /**
     * Saves a new account, or pushes selected columns of an existing one, and in both cases then
     * hands the account to addAccountToAccountManager.
     */
    private static void commitSettings(Context context, final Account acct) {

        // For a new account, the saved object also becomes the current SetupData account. Its id
        // is re-read by case-insensitive address so the add-account callback, sent with status 0,
        // can carry it.
        if (!acct.isSaved()) {
            acct.save(context);
            SetupData.setAccount(acct);
            long acctId = Account.getAccountIdWhere(context,
                    "emailAddress=" + sqlQuote(acct.getEmailAddress()) + " COLLATE NOCASE");

            CallbackController.getInstance().sendAddAccountCallback(0, "Account added from web", acctId);
        } else {
            // An existing account is updated by explicit column names rather than re-saved, so
            // only the columns listed here change.
            ContentValues cv = new ContentValues();
            int counter = 0;
            // Upper nibble holds the email size, lowest bit the default flag
            byte emailSize = (byte)((acct.mEmailSize & 0x0f) << 4);
            int isEmailAutoRegister = acct.mIsDefault ? 0x01 : 0;

            byte data = (byte)(emailSize | isEmailAutoRegister);
            // Masking with 0xFF turns the signed byte back into 0 to 255. For example, mEmailSize
            // 9 with the default flag gives (9 << 4) | 1 = 0x91, which as a byte is -111, and 0xFF
            // & -111 = 145; mEmailSize 3 gives 0x31 = 49. Only the low four bits of mEmailSize
            // survive the packing.
            counter = 0xFF & data;

            cv.put("isDefault", counter);
            cv.put("emailAddress", acct.getEmailAddress());
            cv.put("displayName", acct.getDisplayName());
            cv.put("syncInterval", acct.mSyncInterval);
            cv.put("syncLookback", acct.mSyncLookback);
            cv.put("typeMsg", acct.mTypeMsg);
            cv.put("signature", acct.getSignature());
            cv.put("accountType", acct.getAccountType());
            acct.update(context, cv);
        }
        // add the account to the account manager
        addAccountToAccountManager(context, acct);
    }

    /**
     * Functionality to Delete an Account using UserEndpointId from Email Database
     * @param userEndpointId - unique identifier of an account in SNC Server
     * @return accountID           - accountId of the email account deleted from DB
     *                       - '-1' if the account doesn't exists
     */
    public static long deleteAccount(final Context context, final String userEndpointId) {

        // Removes the account whose compatibilityUuid equals userEndpointId, clearing its mail
        // store, cached sender, notifications, keys and sync timestamp, and returns the id it
        // found. -1 means no such account. A found id is returned even when the account cannot be
        // restored or a later step throws, since every step sits inside one catch-all that only
        // logs.
        EmailLog.v("DatabaseUtils",
                "Deleting Account from the Email Database with userEndpointId :: "+userEndpointId);

        long accountId = -1;

        try {
            accountId = Account.getAccountIdWhere(context,
                    "compatibilityUuid=" + sqlQuote(userEndpointId));

            if (accountId == -1) {
                EmailLog.e("DatabaseUtils", "Invalid Account Id");
                return accountId;
            }

            // The full row is restored because the address, account type and server URIs are all
            // needed for the cleanup below.
            Account acct = Account.restoreAccountWithId(context, accountId);

            if (acct == null) {
                EmailLog.e("DatabaseUtils", "Account is Empty: Null");
                return accountId;
            }
            EmailAccountStats.logStats("email="+acct.mEmailAddress+" type="+
	        			 ServiceProvider.getTransportFromType(acct.mAccountType)+" action=deleted");

            /** SNC: HostAuth Table Clean Up
             *  Point the account at the two HostAuth entries (RECV and SEND)
             *  created for this login */
            String whereCondition = "login=" + sqlQuote(acct.mEmailAddress);

            // HostAuth rows are found by login equal to the account address, and exactly two are
            // expected. The first id becomes the receive key and the second the send key, in the
            // order the provider returns them. Any other count only logs an exception and leaves
            // the account's keys unchanged.
            long[] idList = EmailContent.getIdListWhere(context, HostAuth.CONTENT_URI, whereCondition);
            if (idList == null || idList.length != 2) {
                EmailLog.dumpException("DatabaseUtils", new Exception("account " + acct.mId
                        + " has less than 2 HostAuth entries in HostAuth table"));
            } else {
                ContentValues values = new ContentValues();
                values.put("hostAuthKeyRecv", idList[0]);
                values.put("hostAuthKeySend", idList[1]);
                Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
                context.getContentResolver().update(uri, values, null, null);
            }

            /** SNC: Mailstore Clean up */
            String uriString = acct.getStoreUri(context);
            EmailLog.d("DatabaseUtils", "deleteUserAccount | storeUri - "+uriString);
            // The store is fetched, deleted and then dropped from the Store cache; an empty or
            // null URI skips all three steps.
            if (!TextUtils.isEmpty(uriString)) {
                Store store = Store.getInstance(uriString, context, null);
                store.delete();
                Store.removeInstance(uriString);
            }

            uriString = acct.getSenderUri(context);
            EmailLog.d("DatabaseUtils", "deleteUserAccount | senderUri - "+uriString);
            // The sender has no delete step; only its cached instance is dropped.
            if (!TextUtils.isEmpty(uriString)) {
                Sender.removeInstance(uriString);
            }


            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
            // A NullPointerException during the row delete is caught locally, so the notification,
            // key and policy cleanup below still run.
            try{
            if((context != null) && (context.getContentResolver() != null) && uri != null)
                context.getContentResolver().delete(uri, null, null);
            }catch(NullPointerException e){
                e.printStackTrace();
            }

            // Delete notifications for this account
            NotificationController nc = NotificationController.getInstance(context);
            // Cancels every notification tied to the deleted account id.
            nc.cancelAllNotifications(accountId);

            if (EmailFeature.isPGPEnabled()) {
                PGPKeyUtil.deletePGPKeys(context, acct.getEmailAddress());
            }

            // Backup account data
            AccountBackupRestore.backupAccounts(context);

            // Release security policy for this account
            SecurityPolicy.getInstance(context).reducePolicies();

            Email.setServicesEnabledSync(context);

            /** Clean up the sync timestamp kept for this account */
            try {
                // The timestamp map is keyed by the numeric form of userEndpointId. A non-numeric
                // id raises NumberFormatException, which is caught here so the method still
                // returns the found id.
                if (SyncConnectImpl.sAccountSyncTimestamp != null
                        && !SyncConnectImpl.sAccountSyncTimestamp.isEmpty()) {
                    SyncConnectImpl.sAccountSyncTimestamp.remove(Long.valueOf(userEndpointId));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            EmailLog.dumpException("DatabaseUtils", ex, "Exception while deleting account");
        }

        return accountId;
    }

    /**
     * Functionality to get a UserEndpoint using AccountId from Email Database
     * @param accountId - unique identifier of an account
     * @return userEndpointId - userEndpointId of the email account
     */
    public static String getUserEndpointId(Context context, long accountId) {

        // Reads the compatibilityUuid column of one account row. An id of -1 returns null without
        // querying, and a missing row also yields null. The cursor is closed in finally whatever
        // happens while reading.
        EmailLog.v("DatabaseUtils", "Into getUserEndpointId for accountId :: "+accountId);

        String userEndpointId = null;

        if (accountId == -1) {
            return userEndpointId;
        }

        Uri u = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
        String[] uuid_projection = new String[] {"compatibilityUuid"};
        Cursor c = context.getContentResolver().query(u, uuid_projection, null, null, null);

        try {
            if (c.moveToFirst()) {
                userEndpointId = c.getString(0);
                EmailLog.v("DatabaseUtils", "UserEndpointId :: "+userEndpointId);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
            c.close();
        }
        return userEndpointId;
	}

    /**
     * Maps the stored integer status to a RequestState: 1 is PENDING_STATE and 2 is SUCCESS_STATE.
     * 0 or any other value, for example 7, falls back to INIT_STATE.
     */
    public static SyncConnectConstants.RequestState getUpdateProfileStatus(Context context) {

        int iRet = SncSettingsPreference.getUpdateProfileStatus();
        SyncConnectConstants.RequestState updateState = SyncConnectConstants.RequestState.INIT_STATE;

        switch (iRet) {
            case 1:
                updateState = SyncConnectConstants.RequestState.PENDING_STATE;
                break;
            case 2:
                updateState = SyncConnectConstants.RequestState.SUCCESS_STATE;
                break;
            case 0:
            default:
                updateState = SyncConnectConstants.RequestState.INIT_STATE;
                break;
        }
        EmailLog.d("DatabaseUtils", "getUpdateProfileStatus :: "+updateState);
        return updateState;
    }

    /**
     * Inverse of getUpdateProfileStatus: INIT_STATE stores 0, PENDING_STATE stores 1 and
     * SUCCESS_STATE stores 2. Any other state keeps the initial 0, so reading it back yields
     * INIT_STATE.
     */
    public static void setUpdateProfileStatus(Context context, SyncConnectConstants.RequestState flag) {

        EmailLog.d("DatabaseUtils", "Into setUpdateProfileStatus with value :: "+flag);

        int iRet = 0;

        switch (flag) {
            case PENDING_STATE:
                iRet = 1;
                break;
            case INIT_STATE:
                iRet =0;
                break;
            case SUCCESS_STATE:
                iRet =2;
                break;
        }
        SncSettingsPreference.setUpdateProfileStatus(iRet);
    }

    /**------------------ EmailId to AccountId Functions ---------------*/

    public static long getAccountIdFromUserEndpointId(Context context, String userEndpointId) {

        // createAccount stores the endpoint id in compatibilityUuid, so this finds accounts
        // created from user endpoints.
        return Account.getAccountIdWhere(context, "compatibilityUuid=" +
                sqlQuote(userEndpointId));
    }

    public static long getAccountIdFromEmailId(Context context, String emailId) {

        // The address match uses COLLATE NOCASE, so "User@X" and "user@x" find the same account.
        return Account.getAccountIdWhere(context, "emailAddress=" +
                sqlQuote(emailId) + " COLLATE NOCASE");
    }

    public static String getEmailIdFromAccountId(Context context, long accountId) {

        // Same single-column read as getUserEndpointId, but for emailAddress; an id of -1 or a
        // missing row gives null.
        EmailLog.v("DatabaseUtils", "Into getEmailIdFromAccountId for accountId :: "+accountId);

        String emailId = null;

        if (accountId == -1) {
            return emailId;
        }

        Uri u = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
        String[] uuid_projection = new String[] {"emailAddress"};
        Cursor c = context.getContentResolver().query(u, uuid_projection, null, null, null);

        try {
            if (c.moveToFirst()) {
                emailId = c.getString(0);
                EmailLog.v("DatabaseUtils", "EmailAddress :: "+emailId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return emailId;
    }


    /**------------------ Configured, Available and Verified Device API Functions ---------------*/

    public static SncUserEndpoint getUserEndpointDetails(Context context, String emailId, String xmlName) {

        // Scans the named XML file for the first sncUserEndpoint whose userName attribute matches
        // emailId, ignoring case; the email attribute is used when userName is empty. The match
        // becomes a SncUserEndpoint with its services filled in. A null emailId, a missing file or
        // no match returns null.
        EmailLog.v("DatabaseUtils", "Getting UserEndpointDetails for emailId :: "+emailId);

    	SncUserEndpoint userEndpoint = null;

    	if (emailId == null) {
            return userEndpoint;
        }

        DocumentBuilderFactory docFactory = null;

        docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;

        try {
    		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    		fs  = context.openFileInput(xmlName);
    		Document doc = docBuilder.parse(fs);
    		// getElementsByTagName searches the whole document, so sncUserEndpoint elements at any
    		// depth are candidates, in document order.
    		NodeList sncUserEndpointList = doc.getElementsByTagName("sncUserEndpoint");

    		if (sncUserEndpointList == null) {
    			return userEndpoint;
    		}

    		for (int i = 0; i < sncUserEndpointList.getLength(); i++) {

    			Element sncUserEndpoint = (Element)sncUserEndpointList.item(i);

                // DOM getAttribute returns an empty string for an absent attribute, so the
                // emptiness check is what triggers the email fallback.
                String value = sncUserEndpoint.getAttribute("userName");
                if (TextUtils.isEmpty(value)) {
                    value = sncUserEndpoint.getAttribute("email");
                }
    			if (value.equalsIgnoreCase(emailId)) {

    				userEndpoint = new SncUserEndpoint();

    				userEndpoint.setUserEndpointId(sncUserEndpoint.getAttribute("userEndpointId"));

    				// The caller's emailId is stored rather than the attribute, so the user name
    				// keeps the caller's letter case.
    				userEndpoint.setUserName(emailId);
    				userEndpoint.setEndpointId(sncUserEndpoint.getAttribute("endpointId"));
    				userEndpoint.setProvider(sncUserEndpoint.getAttribute("provider"));
    				userEndpoint.setDisplayOrder(sncUserEndpoint.getAttribute("displayOrder"));
    				userEndpoint.setAccountName(sncUserEndpoint.getAttribute("accountName"));
    				userEndpoint.setDisplayName(sncUserEndpoint.getAttribute("displayName"));

    				// An absent defaultFlag is stored as an empty string, since DOM getAttribute
    				// returns "" rather than null.
    				if (sncUserEndpoint.getAttribute("defaultFlag") != null) {
    					userEndpoint.setDefaultFlag(sncUserEndpoint.getAttribute("defaultFlag"));
    				}

    				// Services Element Node

    				Element sncServices = (Element) sncUserEndpoint.getElementsByTagName("sncServices").item(0);
    				// Only the first sncServices child is read; each sncService under it becomes
    				// one SncService, in document order.
    				NodeList sncServiceList = sncServices.getElementsByTagName("sncService");
    				if (sncServiceList != null) {
    					List<SncService> serviceList = new ArrayList<SncService>();
    					for (int j = 0; j < sncServiceList.getLength(); j++) {
    						Element service = (Element) sncServiceList.item(j);
    						SncService sncService = new SncService();
    						sncService.setServiceId(service.getAttribute("serviceId"));
    						sncService.setServiceName(service.getAttribute("name"));
    						sncService.setIsNotified(service.getAttribute("isNotified"));
    						serviceList.add(sncService);
    					}
    					userEndpoint.setSncServiceList(serviceList);
    				}
    				// The break keeps the first matching endpoint; later entries with the same
    				// address are ignored.
    				break;
    			}
    		}
    	} catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early return for a null node list.
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    	return userEndpoint;
    }

    /**
     * Same parse as getUserEndpointDetails, but always on sncUserAccounts.xml and matched on the
     * userEndpointId attribute, ignoring case.
     */
    public static SncUserEndpoint getUserEndpointDetailsFromId(Context context, String userEndpointId) {
        SncUserEndpoint userEndpoint = null;

        if (userEndpointId == null) {
            return userEndpoint;
        }

        DocumentBuilderFactory docFactory = null;

        docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;

        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            fs  = context.openFileInput("sncUserAccounts.xml");
            Document doc = docBuilder.parse(fs);
            NodeList sncUserEndpointList = doc.getElementsByTagName("sncUserEndpoint");

            if (sncUserEndpointList == null) {
                return userEndpoint;
            }

            for (int i = 0; i < sncUserEndpointList.getLength(); i++) {

                Element sncUserEndpoint = (Element)sncUserEndpointList.item(i);

                String value = sncUserEndpoint.getAttribute("userEndpointId");

                if (value.equalsIgnoreCase(userEndpointId)) {

                    userEndpoint = new SncUserEndpoint();

                    // If both userName and email are empty, no user name is set on the result.
                    userEndpoint.setUserEndpointId(userEndpointId);

                    // The email attribute, when present, takes precedence over userName
                    if (!TextUtils.isEmpty(sncUserEndpoint.getAttribute("userName"))) {
                        userEndpoint.setUserName(sncUserEndpoint.getAttribute("userName"));
                    }
                    if (!TextUtils.isEmpty(sncUserEndpoint.getAttribute("email"))) {
                        userEndpoint.setUserName(sncUserEndpoint.getAttribute("email"));
                    }
                    userEndpoint.setEndpointId(sncUserEndpoint.getAttribute("endpointId"));
                    userEndpoint.setProvider(sncUserEndpoint.getAttribute("provider"));
                    userEndpoint.setDisplayOrder(sncUserEndpoint.getAttribute("displayOrder"));
                    userEndpoint.setAccountName(sncUserEndpoint.getAttribute("accountName"));
                    userEndpoint.setDisplayName(sncUserEndpoint.getAttribute("displayName"));

                    if (sncUserEndpoint.getAttribute("defaultFlag") != null) {
                        userEndpoint.setDefaultFlag(sncUserEndpoint.getAttribute("defaultFlag"));
                    }

                    // Services Element Node

                    Element sncServices = (Element) sncUserEndpoint.getElementsByTagName("sncServices").item(0);
                    NodeList sncServiceList = sncServices.getElementsByTagName("sncService");
                    if (sncServiceList != null) {
                        List<SncService> serviceList = new ArrayList<SncService>();
                        for (int j = 0; j < sncServiceList.getLength(); j++) {
                            Element service = (Element) sncServiceList.item(j);
                            SncService sncService = new SncService();
                            sncService.setServiceId(service.getAttribute("serviceId"));
                            sncService.setServiceName(service.getAttribute("name"));
                            sncService.setIsNotified(service.getAttribute("isNotified"));
                            serviceList.add(sncService);
                        }
                        userEndpoint.setSncServiceList(serviceList);
                    }
                    break;
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return userEndpoint;
    }

	/**
	 * The function is used to get Endpoint details from ProviderName
	 * */

	public static SncEndpoint getEndpointDetailsFromProviderName(Context context, String providerName) {

		// Finds the first sncEndpoint in sncAvailableAccounts.xml whose provider attribute equals
		// providerName, ignoring case. It returns only the id, provider and name; services, type
		// and display flag stay unset. A null providerName matches nothing, since
		// equalsIgnoreCase(null) is false, and null is returned.
		SncEndpoint endpoint = null;

		DocumentBuilderFactory docFactory = null;

        docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;

        try {

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            fs  = context.openFileInput("sncAvailableAccounts.xml");
            Document doc = docBuilder.parse(fs);
            // Candidates are sncEndpoint elements anywhere in the document, scanned in document
            // order.
            NodeList sncEndpointList = doc.getElementsByTagName("sncEndpoint");

            if (sncEndpointList == null) {
                return endpoint;
            }

            for (int i = 0; i < sncEndpointList.getLength(); i++) {

                Element sncEndpoint = (Element)sncEndpointList.item(i);

                String value = sncEndpoint.getAttribute("provider");

                if (value.equalsIgnoreCase(providerName)) {

                    endpoint = new SncEndpoint();

                    endpoint.setEndpointId(sncEndpoint.getAttribute("endpointId"));
                    endpoint.setProvider(providerName);
                    endpoint.setEndpointName(sncEndpoint.getAttribute("name"));
                    break;
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch(Exception e) {
                    //Ignore
                }
            }
        }
        return endpoint;
	}

	public static SncEndpoint getEndpointDetails(Context context, String endpointId) {

    	// Finds an endpoint by endpointId in sncAvailableAccounts.xml, ignoring case. It fills id,
    	// provider, name, type, display flag and the service list from the first sncServices
    	// child. A null id, a missing file or no match gives null.
    	EmailLog.v("DatabaseUtils", "Getting EndpointDetails for endpointId :: "+endpointId);

        SncEndpoint endpoint = null;

        if (endpointId == null) {
            return endpoint;
        }

        DocumentBuilderFactory docFactory = null;

        docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;

        try {

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            fs  = context.openFileInput("sncAvailableAccounts.xml");
            Document doc = docBuilder.parse(fs);
            NodeList sncUserEndpointList = doc.getElementsByTagName("sncEndpoint");

            if (sncUserEndpointList == null) {
                return endpoint;
            }

            for (int i = 0; i < sncUserEndpointList.getLength(); i++) {

                Element sncUserEndpoint = (Element)sncUserEndpointList.item(i);

                String value = sncUserEndpoint.getAttribute("endpointId");

                if (value.equalsIgnoreCase(endpointId)) {

                    endpoint = new SncEndpoint();

                    endpoint.setEndpointId(endpointId);
                    endpoint.setProvider(sncUserEndpoint.getAttribute("provider"));
                    endpoint.setEndpointName(sncUserEndpoint.getAttribute("name"));
                    endpoint.setEndPointType(sncUserEndpoint.getAttribute("type"));
                    endpoint.setDisplayFlag(sncUserEndpoint.getAttribute("display"));

                    // Services Element Node

                    Element sncServices = (Element) sncUserEndpoint.getElementsByTagName("sncServices").item(0);
                    NodeList sncServiceList = sncServices.getElementsByTagName("sncService");
                    if (sncServiceList != null) {
                        List<SncService> serviceList = new ArrayList<SncService>();
                        for (int j = 0; j < sncServiceList.getLength(); j++) {
                            Element service = (Element) sncServiceList.item(j);
                            SncService sncService = new SncService();
                            sncService.setServiceId(service.getAttribute("serviceId"));
                            sncService.setServiceName(service.getAttribute("name"));
                            sncService.setIsNotified(service.getAttribute("isNotified"));
                            serviceList.add(sncService);
                        }
                        endpoint.setSncServiceList(serviceList);
                    }
                    break;
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch(Exception e) {
                    //Ignore
                }
            }
        }
        return endpoint;
    }

    public static SncEndpoint getSncEndpoint(Context context, long accountId) {

        SncEndpoint sncEndpoint = null;

        // Chains three lookups: account id to address from the provider, address to user endpoint
        // in sncUserAccounts.xml, then that endpointId to the endpoint in
        // sncAvailableAccounts.xml. A miss at any step yields null, which printSncEndpoint skips.
        String emailId = getEmailIdFromAccountId(context, accountId);

        SncUserEndpoint userEndpoint = getUserEndpointDetails(context, emailId, "sncUserAccounts.xml");

        if (userEndpoint != null) {
            sncEndpoint = getEndpointDetails(context, userEndpoint.getEndpointId());
        }
        printSncEndpoint(sncEndpoint);
        return sncEndpoint;
    }

    public static SncUserEndpoint getSncUserEndpoint(Context context, long accountId) {

        // Like getSncEndpoint, but stops at the user endpoint and logs it.
        String emailId = getEmailIdFromAccountId(context, accountId);

        SncUserEndpoint userEndpoint = getUserEndpointDetails(context, emailId, "sncUserAccounts.xml");
        printSncUserEndpoint(userEndpoint);
        return userEndpoint;
    }

	public static void printSncEndpoint(SncEndpoint endpoint) {
    	// Logs an endpoint's ids and each service name at verbose level; a null endpoint logs
    	// nothing. The loop iterates the service list directly, so a non-null endpoint must carry
    	// a non-null list.
    	if (endpoint != null) {
    		EmailLog.v("DatabaseUtils", "EndpointDetails ::\nEndpointId :: "+endpoint.getEndpointId()
    											+"\nEndpointName :: "+endpoint.getEndpointName()
    											+"\nProviderName :: "+endpoint.getProvider());
    		for(SncService service : endpoint.getSncServiceList()) {
                EmailLog.v("DatabaseUtils", "\nService :: "+service.getServiceName());
    		}
    	}
    }

    public static void printSncUserEndpoint(SncUserEndpoint userEndpoint) {
        // Same verbose dump for a user endpoint, including display and default fields. It has the
        // same non-null service-list requirement.
        if (userEndpoint != null) {
            EmailLog.v("DatabaseUtils", "UserEndpointDetails ::\nUserEndpointId :: "+userEndpoint.getUserEndpointId()
                                                +"\nEndpointId :: "+userEndpoint.getEndpointId()
                                                +"\nUserName :: "+userEndpoint.getUserName()
                                                +"\nProviderName :: "+userEndpoint.getProvider()
                                                +"\nDisplayOrder :: "+userEndpoint.getDisplayOrder()
                                                +"\nAccountName :: "+userEndpoint.getAccountName()
                                                +"\nDisplayName :: "+userEndpoint.getDisplayName()
                                                +"\nDefaultFlag :: "+userEndpoint.getDefaultFlag());
            for(SncService service : userEndpoint.getSncServiceList()) {
                EmailLog.v("DatabaseUtils", "\nService :: "+service.getServiceName());
            }
        }
    }

    public static List<SncUserEndpoint> getConfiguredAccountsFromLocalStore(Context context) {

        // Reads the user endpoint list from sncUserAccounts.xml while provisioning is active,
        // otherwise from sncAvailableAccounts.xml. The whole file is parsed through ParserUtil
        // into a VerifyDeviceResponseVO. A missing file returns null, and a NullPointerException
        // during the read or parse is logged and also yields null.
        List<SncUserEndpoint> userEndpointList = null;

        FileInputStream fs = null;
        String xmlFile = "";

        try {
            try {
                if(SncSettingsPreference.isProvisioningStateActive()) {
                    xmlFile = "sncUserAccounts.xml";
                } else {
                    xmlFile = "sncAvailableAccounts.xml";
                }

                //check if there is is any previously verified accouts list available or not
                fs  = context.openFileInput(xmlFile);

                if (fs != null) {
                    // User is Provisioned
                    byte[] byteXML = getBytesFromStream(fs);
                    VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                    // ParserUtil fills the value object in place; the endpoint list is read from
                    // it afterwards.
                    ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
                    userEndpointList = responseVO.getUserEndpointList();
                }
            } catch (FileNotFoundException e) {
                EmailLog.e("DatabaseUtils", "getConfiguredAccountsFromLocalStore :: Local SNC_ACCOUNTS_XML File not found");
            } catch (NullPointerException e) {
                EmailLog.e("DatabaseUtils", "getConfiguredAccountsFromLocalStore :: openFileInput returns null");
            }
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userEndpointList;
    }

    public static List<SncUserEndpoint> getEndpoints(Context context, String filename) {

        // Same read-and-parse as getConfiguredAccountsFromLocalStore, but for a file name the
        // caller chooses. Only a missing file is caught, so other runtime failures reach the
        // caller.
        List<SncUserEndpoint> userEndpointList = null;

        FileInputStream fs = null;
        String xmlFile = filename;

        try {
            try {
                //check if there is is any previously verified accouts list available or not
                fs  = context.openFileInput(xmlFile);

                if (fs != null) {
                    // User is Provisioned
                    byte[] byteXML = getBytesFromStream(fs);
                    VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                    ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
                    userEndpointList = responseVO.getUserEndpointList();
                }
            } catch (FileNotFoundException e) {
                EmailLog.e("DatabaseUtils", "getAccountsFromVerifyDeviceRes :: File not found");
            }
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return userEndpointList;
    }

    /** Functionality to get the all the configured SNC accounts in the device
     *  @return List<Account>*/

    public static List<Account> getAllSncAccounts(Context context) {

    	// Filters every restored provider account through Controller.isSnc. It returns an empty
    	// list when none qualify, and null only when restoreAccounts returns null.
    	EmailLog.v("DatabaseUtils", "Into getAllSncAccounts");

        List<Account> sncAccountList = null;
        Account[] accounts;
        accounts = Account.restoreAccounts(context);
        if (accounts != null) {
        	sncAccountList = new ArrayList<Account>();
        	for (Account acc : accounts) {
        		if (Controller.isSnc(acc.mId)) {
                    EmailLog.v("DatabaseUtils", "SNC Account :: "+acc.getEmailAddress());
                    sncAccountList.add(acc);
        		}
        	}
        }
        return sncAccountList;
    }

    // ---------- HostAuth Table related operations ------------

    /** Functionlaity to get any of the SNC Host Auth entry from the local provider
     * @return hostAuth */

    public static HostAuth getSncHostAuth(Context context) {

    	// Returns the first IMAP HostAuth row whose password differs from the encrypted current
    	// auth token and whose login differs from the stored MDN, using bound selection arguments.
    	// It returns null when the encrypted token is null or no row matches.
    	HostAuth ha = null;
        String token = AESEncryptionUtil.AESEncryption(SncSettingsPreference.getAuthToken());

        if (token != null) {
        	String protocolWhereString = "protocol=? AND password!=? AND login!=?";

	        // The token is compared in encrypted form because updateSncHostAuthEntries writes
	        // HostAuth passwords as AESEncryption output.
	        String [] protocolWhereParams = new String[] {SncServerSettingsUtils.IMAP_PROTOCOL, token, SncSettingsPreference.getMdn()};

	        Cursor c =  context.getContentResolver().query(HostAuth.CONTENT_URI,
	                HostAuth.CONTENT_PROJECTION, protocolWhereString, protocolWhereParams, null);

	        try{
	            if (c.moveToFirst()) {
	                ha =EmailContent.getContent(c, HostAuth.class);
	            }
	        } catch(Exception e) {
	        	e.printStackTrace();
	        } finally {
	            c.close();
	        }
        }
        return ha;
    }

    /** Functionality to get a static corporate Endpoint
     * @return SncEndpoint*/

	public static SncEndpoint getCorporateEndpoint() {

    	// Builds a new static endpoint on each call, with one Mail service whose id is "1",
    	// endpoint id "6" and display flag "true". Fresh objects mean callers may change the
    	// result without affecting later calls.
    	List<SncService> serviceList = new ArrayList<SncService>();

		SncService service = new SncService();
		service.setServiceId("1");
		service.setServiceName("Mail");
		serviceList.add(service);

		SncEndpoint corporateEndpoint = new SncEndpoint();
		corporateEndpoint.setEndpointId("6");
		corporateEndpoint.setEndpointName("Corporate");
		corporateEndpoint.setDisplayFlag("true");
		corporateEndpoint.setProvider("Microsoft ActiveSync");
		corporateEndpoint.setSncServiceList(serviceList);

		return corporateEndpoint;
	}

	/** Functionality to get a static verizon Endpoint
     * @return SncEndpoint*/
	public static SncEndpoint getVerizonEndpoint() {

    	// Second static endpoint, built the same way, with endpoint id "7" and its own name and
    	// provider.
    	List<SncService> serviceList = new ArrayList<SncService>();

		SncService service = new SncService();
		service.setServiceId("1");
		service.setServiceName("Mail");
		serviceList.add(service);

		SncEndpoint verizonEndpoint = new SncEndpoint();
		verizonEndpoint.setEndpointId("7");
		verizonEndpoint.setEndpointName("Verizon.net");
		verizonEndpoint.setDisplayFlag("true");
		verizonEndpoint.setProvider("Verizon");
		verizonEndpoint.setSncServiceList(serviceList);

		return verizonEndpoint;
	}

	/** Functionality to get a static Others Endpoint
     * @return SncEndpoint*/
	public static SncEndpoint getOthersEndpoint() {

    	// Third static endpoint, with endpoint id "8"; its name and provider are both "Others".
    	List<SncService> serviceList = new ArrayList<SncService>();

		SncService service = new SncService();
		service.setServiceId("1");
		service.setServiceName("Mail");
		serviceList.add(service);

		SncEndpoint othersEndpoint = new SncEndpoint();
		othersEndpoint.setEndpointId("8");
		othersEndpoint.setEndpointName("Others");
		othersEndpoint.setDisplayFlag("true");
		othersEndpoint.setProvider("Others");
		othersEndpoint.setSncServiceList(serviceList);

		return othersEndpoint;
	}

    /**
     * Reorders a non-empty server list in place, then puts the corporate endpoint first and the
     * other two static endpoints last. The three swaps touch indexes 0 to 3, so a non-empty list
     * needs at least four entries. Trace for [A,B,C,D,E]: swap(0,1) gives [B,A,C,D,E], swap(2,3)
     * gives [B,A,D,C,E], and swap(1,2) gives [B,D,A,C,E]. After the additions the list is
     * [corporate,B,D,A,C,E,second static,third static].
     */
    public static void organizeEndpointList(List<SncEndpoint> endpointList) {

        if (endpointList == null) {
            endpointList = new ArrayList<SncEndpoint>();
        } else if (endpointList.isEmpty() == false) {
            // Reorder the first four server endpoints
            Collections.swap(endpointList, 0, 1);
            Collections.swap(endpointList, 2, 3);
            Collections.swap(endpointList, 1, 2);
        }

        //Add Corporate as a static Endpoint
        endpointList.add(0, getCorporateEndpoint());

        //Add Verizon.net as another static Endpoint
        endpointList.add(getVerizonEndpoint());

        //Add Others as another static Endpoint
        endpointList.add(getOthersEndpoint());
    }

    public static List<SncEndpoint> getCachedEndpoints() {
    	// Returns the three static endpoints in a new list, in the same relative order
    	// organizeEndpointList uses: corporate first, then the other two.
    	List<SncEndpoint> sncEndpointList = new ArrayList<SncEndpoint>();

    	//Add Corporate as a cached endpoint
		sncEndpointList.add(getCorporateEndpoint());

		sncEndpointList.add(getVerizonEndpoint());

		//Add Others as a cached endpoint
		sncEndpointList.add(getOthersEndpoint());

		return sncEndpointList;
	}

    public static boolean isSncServicePresent(List<SncService> serviceList, String serviceName) {

    	// Case-insensitive search by service name that stops at the first hit. A null list or no
    	// match returns false, and every service in the list must have a non-null name.
    	boolean bRet = false;

    	if (serviceList != null) {
			for (SncService service : serviceList) {
				if (service.getServiceName().equalsIgnoreCase(serviceName)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

    /** Update the SNC specific host auth entries in the local provider
     * with the given new token */

    public static void updateSncHostAuthEntries(Context context, String newToken) {
        // Writes the encrypted new token into every HostAuth row whose password equals the
        // encrypted token currently held in SncSettingsPreference. Rows are matched by that stored
        // token, so this must run before the new token is saved there; otherwise no row would
        // match. A null old or new token leaves all rows unchanged.
        String oldToken = AESEncryptionUtil.AESEncryption(SncSettingsPreference.getAuthToken());

        EmailLog.v("DatabaseUtils", "Into updateSncHostAuthEntries() method");

        if (oldToken == null || newToken == null) {
        	return;
        }

        // sqlQuote is applied to the encrypted string, so any quote characters inside it are
        // escaped.
        long[] hostAuthKeyList = EmailContent.getIdListWhere(context, HostAuth.CONTENT_URI,
        		"password = "+sqlQuote(oldToken));

        if (hostAuthKeyList != null) {
         	for (long hostAuthId : hostAuthKeyList) {
     			EmailLog.v("DatabaseUtils", "Updating password for id :: "+hostAuthId);
	   			ContentValues cv = new ContentValues();
	    		// The new token is encrypted the same way as the old one, so later lookups such as
	    		// getSncHostAuth compare like with like.
	    		cv.put("password", AESEncryptionUtil.AESEncryption(newToken));
	    		Uri uri = ContentUris.withAppendedId(HostAuth.CONTENT_URI, hostAuthId);
	    		context.getContentResolver().update(uri, cv, null, null);
        	}
        }
    }

    /**
     * Get the user endpoints stored in the managed accounts XML file
     * @return the list of user endpoints, or null if it could not be read
     */
	public static List<SncUserEndpoint> getUserEndpointList(Context context) {
    	// Parses sncUserAccounts.xml into user endpoints, as getConfiguredAccountsFromLocalStore
    	// does in the provisioned state. Here any exception, including a missing file, is logged
    	// and returns null.
    	FileInputStream fs = null;
    	List<SncUserEndpoint> userEndpointList;
    	String xmlFile = "";

    	try {

    		xmlFile = "sncUserAccounts.xml";
    		//Open the XML file.
    		fs  = context.openFileInput(xmlFile);

    		if (fs != null) {
    			// User is Provisioned
    			byte[] byteXML = getBytesFromStream(fs);
    			VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
    			ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
    			userEndpointList = responseVO.getUserEndpointList();
    		} else {
    			EmailLog.e("DatabaseUtils", "getUserEndpointList() return null ");
    			return null;
    		}
    	} catch (Exception e) {
    		 EmailLog.e("DatabaseUtils", "Exception in getUserEndpointList "+e);
    		 EmailLog.e("DatabaseUtils", "getUserEndpointList() return null ");
    		 return null;
    	} finally {
            // The finally block still closes the stream after an early return from the catch.
            if (fs != null) {
                try {
                    fs.close();
                } catch(Exception e) {
                    //Ignore
                }
            }
        }
    	return userEndpointList;
    }

    /**
     * Get the byte[] value from InputStream
     * @param is is FileInputStream XML file
     * @return returns the byte[] value
     */
	private static byte[] getBytesFromStream(FileInputStream is) {

    	// Reads the stream to its end in 256-byte chunks held in memory. For example, a 600-byte
    	// file is read as 256, 256 and 88 bytes before read returns -1. If reading fails midway,
    	// the bytes collected so far are returned. The caller keeps ownership of the input stream
    	// and closes it.
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	byte[] buffer = new byte[256];
    	try {
	    	for (int len = 0; -1 != (len = is.read(buffer));) {
	    		os.write(buffer,0, len);
	    	}
	    	os.flush();
	    	// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
	    	// the collected bytes.
	    	os.close();
    	} catch (Exception ex) {
    		EmailLog.e("DatabaseUtils", "Exception in getBytesFromStream "+ex);
    	}
    	return os.toByteArray();
    }

    /**
     * Helper function to check SIM Card availability in the device
     * @param context  - Application context
     */
    public static boolean isSIMCardAvailable(Context context) {
        // Delegates straight to EmailUtility.isSIMCardAvailable.
        return EmailUtility.isSIMCardAvailable(context);
    }

    /**
     * Helper function to check if Update Profile API is in pending state or not.
     */
    public static boolean isUpdateProfileStatePending(Context context) {
        // True only when the stored status is 1; unknown codes map to INIT_STATE, so
        // isUpdateProfileStateInit is true for them instead.
        return  getUpdateProfileStatus(context) == SyncConnectConstants.RequestState.PENDING_STATE;
    }

    /**
     * Helper function to check if Update Profile APi is in Init state or not.
     */
    public static boolean isUpdateProfileStateInit(Context context) {
        return  getUpdateProfileStatus(context) == SyncConnectConstants.RequestState.INIT_STATE;
    }

    /**
     * Helper function to send SMS to MDN
     * @param cntx - Application context
     * @param text - SMS text
     */
    public static void sendSMS(Context cntx, String text) {
        // Sends the text to the device's own line number as reported by TelephonyManager. When
        // that number is empty or null, the private overload logs an error and sends nothing.
        TelephonyManager telMgr = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceMdn = telMgr.getLine1Number();
        sendSMS(deviceMdn, text);
    }

    /**
     * Helper function to send SMS to MDN
     * @param phoneNumber - Phone Number to send sms
     * @param text - SMS Text
     */
    private static void sendSMS(String phoneNumber, String text) {
        // Texts of up to 160 characters go out as one message. Longer ones, for example 161
        // characters, are split by SmsManager.divideMessage and sent as a multipart message. No
        // sent or delivery intents are passed, so no result is reported back.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(text)) {
            android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
            if (text.length() <= 160) {
                EmailLog.d("DatabaseUtils", "Sending normal SMS..");
                smsManager.sendTextMessage(phoneNumber, null, text, null, null);
            } else {
                EmailLog.d("DatabaseUtils", "Sending multi part SMS..");
                ArrayList<String> AL = smsManager.divideMessage(text);
                smsManager.sendMultipartTextMessage(phoneNumber, null, AL, null, null);
            }
        } else {
            EmailLog.e("DatabaseUtils", "Empty Phone Number OR Text !!!");
        }
    }

    /**
     * Quotes a value as an SQL string literal for use in a selection;
     * a null value becomes 'null'.
     */
    private static String sqlQuote(String value) {
        // Doubles embedded single quotes and wraps the value in quotes; for example, o'neil
        // becomes 'o''neil'. This lets values be concatenated into selections such as
        // emailAddress=... COLLATE NOCASE.
        return android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
