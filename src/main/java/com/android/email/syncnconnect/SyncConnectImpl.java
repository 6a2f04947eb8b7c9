/*
 * Turns the email app's account, profile, sync and tag operations into typed Request objects for
 * SyncConnectService. It chooses the path from the provisioning state stored in
 * SncSettingsPreference. In state 3 most operations queue their request directly on the shared
 * APIRequestQueue, after a token refresh if the stored expiry date has passed. In states 1 and 2
 * most queue a device verification and park the real request on the PendingRequestQueue; other
 * states park it and either queue a PIN request or only log through validateToken. Account lists
 * are read from XML files in private storage when present, and results go to SyncConnectCallback
 * subclasses through CallbackController.
 */
package com.android.email.syncnconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.ServiceLogger;
import com.android.email.activity.setup.snc.SncRestoreAccounts;
import com.android.email.syncnconnect.service.APIRequestQueue;
import com.android.email.syncnconnect.service.CallbackController;
import com.android.email.syncnconnect.service.PendingRequestQueue;
import com.android.email.syncnconnect.service.Request;
import com.android.email.syncnconnect.service.SyncConnectService;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncServiceInfo;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncTag;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.syncnconnect.utils.SncUserInfo;
import com.android.email.syncnconnect.utils.SyncConnectConstants;
import com.android.email.syncnconnect.vo.GetProfileV2ResponseVO;
import com.android.email.syncnconnect.vo.VerifyDeviceResponseVO;
import com.android.email.syncnconnect.xml.ParserUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides services for APIs supported by SyncnConnect Client.
 */
public class SyncConnectImpl {

    /**
     * Built lazily by getInstance; the Context of the first call is kept, and nothing in this
     * class resets the instance.
     */
    private static SyncConnectImpl mInstance = null;
    /**
     * Assigned in the constructor after its first log call, so it holds null until the singleton
     * has been built, including for the static showPasswordNotification.
     */
    private static String CLASS_NAME;
    public static int sVerifyDeviceRetryCount = 1;
    public static int sRetryCount = 1;
    public static int sTokenRetryCount = 3;
    public static boolean isTimerRunning = false;
    public static int timerCount = 0;
    public static long sSyncAllTimestamp = 0;
    public static long sUpdateProfileTimestamp = 0;
    public static HashMap<Long,Long> sAccountSyncTimestamp = new HashMap<Long, Long>();

    /**
     * Both queues come from their own singletons. Whenever a verification or PIN step is queued
     * first, the operation's real request goes to mPendingQueue instead of mReqQueue.
     */
    private APIRequestQueue mReqQueue = null;
    private PendingRequestQueue mPendingQueue = null;
    /**
     * Context from the first getInstance call, used to open the private XML files, look up strings
     * and start SyncConnectService.
     */
    private Context mContext = null;

    private SyncConnectImpl(Context context) {
        EmailLog.v(CLASS_NAME, "Into SyncConnectImpl Constructor");
        mReqQueue = APIRequestQueue.getInstance();
        mContext = context;
        CLASS_NAME = this.getClass().getSimpleName();
        mPendingQueue = PendingRequestQueue.getInstance();
        // Clear the SMS expected flag
        SncSettingsPreference.setSMSExpected(false);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; once the instance
     * exists, a later caller's context is ignored.
     */
    public static synchronized SyncConnectImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SyncConnectImpl(context);
        }
        return mInstance;
    }

    /**
     * Returns true only when a stored expiry date parses and lies before the current time. A
     * missing date, or one that fails to parse, counts as not expired, so no refresh is queued for
     * it.
     */
    private boolean isTokenExpired() {
        boolean bRet = false;
        String expiryDate = SncSettingsPreference.getTokenExpiryDate();
        if (expiryDate == null) {
            EmailLog.e(CLASS_NAME, "IsTokenExpired :: expiryDate is null");
            return bRet;
        }
        // The pattern has no time part, so the date parses to midnight at the start of that day in
        // the default time zone. A token whose expiry reads as today therefore already counts as
        // expired for every call made after that midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Calendar cal = Calendar.getInstance();
            Date exDate = sdf.parse(expiryDate);
            bRet = exDate.before(cal.getTime());
            EmailLog.v(CLASS_NAME, "IsTokenExpired :: " + bRet);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Clears the SMS-expected flag before queueing GET_PIN and does not check whether a GET_PIN is
     * already waiting.
     */
    private void addGetPINRequestOnQueue(Context context) {
        SncSettingsPreference.setSMSExpected(false);
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_PIN);
            mReqQueue.add(req);
            // Starting the service after each add also works when it is already running: Android
            // delivers the new start to the running instance instead of creating a second one.
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Skips queueing when either VERIFY_DEVICE or PROCESS_SMS is already waiting, so these two
     * helpers never put both types in the queue together, and a burst of operations in states 1
     * and 2 yields one verification. The boolean under UserInfo is isBackground: true from the
     * account, tag, sync and profile operations, false from both available-accounts paths.
     */
    private void addVerifyDeviceRequestOnQueue(Context context, boolean isBackground) {
        if (null != mReqQueue && !mReqQueue.contains(SyncConnectConstants.APIRequestType.VERIFY_DEVICE)
                && !mReqQueue.contains(SyncConnectConstants.APIRequestType.PROCESS_SMS)) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.VERIFY_DEVICE);
            Bundle b = new Bundle();
            b.putBoolean("UserInfo", isBackground);
            req.setData(b);
            // Uses the indexed add with position 0, as addProcessSMSRequestOnQueue and
            // deactivateSnCAccount do; the other helpers call plain add.
            mReqQueue.add(req, 0);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * The UserInfo key carries a different type per request: a SncUserInfo parcelable here, a
     * String endpoint id for delete and sync, a long account id for tags and a boolean for verify
     * and deactivate. The consumer must read each with the matching getter.
     */
    private void addGetTokenRequestOnQueue(Context context, SncUserInfo userInfo) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_TOKEN);
            Bundle b = new Bundle();
            b.putParcelable("UserInfo", userInfo);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Called only from the state-3 branch of addUserAccount; the other states hand the same
     * credentials to PendingRequestQueue's helper.
     */
    private void addAddEndpointRequestOnQueue(Context context, SncUserInfo userInfo) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.ADD_ENDPOINT);
            Bundle b = new Bundle();
            b.putParcelable("UserInfo", userInfo);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    private void addModifyEndpointRequestOnQueue(Context context, SncUserInfo userInfo) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.MODIFY_ACCOUNT);
            Bundle b = new Bundle();
            b.putParcelable("UserInfo", userInfo);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Carries under UserInfo, as a String, the user endpoint id that deleteUserAccount looked up.
     */
    private void addDeleteEndpointRequestOnQueue(Context context, String userInfo) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.DELETE_ENDPOINT);
            Bundle b = new Bundle();
            b.putString("UserInfo", userInfo);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    private void addGetEndpointsRequestOnQueue(Context context) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_ENDPOINTS);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    private void addGetUserEndpointsRequestOnQueue(Context context) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_USER_ENDPOINTS);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * REFRESH_TOKEN carries no data. Each state-3 caller adds it just before its own request when
     * isTokenExpired reports true, so in call order the refresh comes ahead of that request.
     */
    private void addRefreshTokenRequestOnQueue(Context context) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.REFRESH_TOKEN);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Stores the local account id itself, not a user endpoint id, as a long under UserInfo.
     */
    private void addGetTagsRequestOnQueue(Context context, long accountId) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_TAGS);
            Bundle b = new Bundle();
            b.putLong("UserInfo", accountId);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Among the helpers that use plain add, only this one checks for a duplicate, so a second
     * syncAll in state 3 adds nothing while a SYNC_ALL is still queued.
     */
    private void addSyncAllRequestOnQueue(Context context) {
        if (null != mReqQueue && !mReqQueue.contains(SyncConnectConstants.APIRequestType.SYNC_ALL)) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.SYNC_ALL);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * emailId receives the user endpoint id passed in by syncUserAccount.
     */
    private void addSyncAccountRequestOnQueue(Context context, String emailId) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.SYNC_ACCOUNT);
            Bundle b = new Bundle();
            b.putString("UserInfo", emailId);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    private void addGetProfileRequestOnQueue(Context context) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.GET_PROFILE);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * updateProfileV2 request
     */
    private void addUpdateProfileV2RequestOnQueue(Context context, SncProfileV2 profileInfo) {
        // Besides the profile parcelable, it sets unifiedMailSettings to true; it is the only
        // request in this class that carries a second key.
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.MODIFY_PROFILE);
            Bundle b = new Bundle();
            b.putParcelable("UserInfo", profileInfo);
            b.putBoolean("unifiedMailSettings", true);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * updateEndpointDB request
     */
    public void addUpdateEndpointRequestOnQueue(Context context, String endpointOperation) {
        // Passes endpointOperation through unchanged under UserInfo for an UPDATE_ENDPOINTS_DB
        // request.
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.UPDATE_ENDPOINTS_DB);
            Bundle b = new Bundle();
            b.putString("UserInfo", endpointOperation);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * deleteProfile request
     */
    private void addDeleteProfileRequestOnQueue(Context context, SncExchangeInfo profileInfo) {
        if (mReqQueue != null) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.DELETE_PROFILE);
            Bundle b = new Bundle();
            b.putParcelable("UserInfo", profileInfo);
            req.setData(b);
            mReqQueue.add(req);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Follows the same duplicate rule as addVerifyDeviceRequestOnQueue and checks both types, so
     * PROCESS_SMS is dropped while a verification is queued, and the other way round.
     */
    public void addProcessSMSRequestOnQueue(Context context) {
        if (null != mReqQueue && !mReqQueue.contains(SyncConnectConstants.APIRequestType.VERIFY_DEVICE)
                && !mReqQueue.contains(SyncConnectConstants.APIRequestType.PROCESS_SMS)) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.PROCESS_SMS);
            mReqQueue.add(req, 0);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }


    /**
     * Copies the stream in 256-byte chunks until read returns -1. A read error is logged and the
     * bytes gathered so far are returned, so the parser can receive a truncated document. The
     * input stream is left open, and each caller closes it in its own finally block.
     */
    private byte[] getBytesFromStream(FileInputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (true) {
                int len = is.read(buffer);
                if (-1 == len) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
            // returns the data afterwards.
            os.flush();
            os.close();
        } catch (Exception ex) {
            EmailLog.e(CLASS_NAME, "Exception in getBytesFromStream " + ex);
        }
        return os.toByteArray();
    }

    /**
     * To Fetch the available accounts from the local store instead of executing the API every time
     */
    public  List<SncEndpoint> getAvailableAccountsFromLocalStore() {
        FileInputStream fs = null;
        List<SncEndpoint> endpointList = null;
        try {
            // openFileInput throws FileNotFoundException when the file is absent from the app's
            // private files directory. In that case this public reader returns null and, unlike
            // the private overload, queues nothing.
            fs = mContext.openFileInput("sncAvailableAccounts.xml");
            if (null != fs) {
                byte[] byteXML = getBytesFromStream(fs);
                VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                // The endpoint list is taken only when parsing reports success, so a failed parse
                // returns null. A non-empty list is passed to DatabaseUtils.organizeEndpointList
                // before being returned; an empty one is returned as it is.
                boolean success = ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
                if (success == true) {
                    endpointList = responseVO.getEndpointList();
                }
                if ((endpointList != null) && (endpointList.size() > 0)) {
                    DatabaseUtils.organizeEndpointList(endpointList);
                }
            }
        } catch(FileNotFoundException e) {
            EmailLog.e(CLASS_NAME, "getAvailableAccountsFromLocalStore :: Local SNC_ACCOUNTS_XML File not found");
        } catch(NullPointerException e) {
            EmailLog.e(CLASS_NAME, "getAvailableAccountsFromLocalStore :: openFileInput returns null");
        } finally {
            try {
                if(null != fs){
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return endpointList;
    }

    /**
     * To Fetch the EAS accounts i.e., SncProfileV2 from local store instead of executing the API every time
     */
    public SncProfileV2 getEasAccountsFromLocalStore() {
        FileInputStream fs = null;
        SncProfileV2 sncProfile = null;
        try {
            // Unlike the available-accounts reader, this ignores the parser's result, so it
            // returns whatever profile the response object holds after parsing. It returns null
            // when the file is missing.
            fs = mContext.openFileInput("sncEasAccounts.xml");
            byte[] byteXML = getBytesFromStream(fs);
            GetProfileV2ResponseVO responseVO = new GetProfileV2ResponseVO();
            ParserUtil.getProfileV2ResponseXML(byteXML, responseVO);
            sncProfile = responseVO.getSncProfile();
        } catch(FileNotFoundException e) {
            EmailLog.e(CLASS_NAME, "Local SNC_EASACCOUNTS_XML File not found");
        } catch(NullPointerException e) {
            EmailLog.e(CLASS_NAME, "openFileInput returns null");
        } finally {
            try {
                if(null != fs){
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                EmailLog.e(CLASS_NAME, "Exception Occured : " + e.getMessage());
            }

        }
        return sncProfile;
    }

    /**
     * This function will fetch the available accounts, from the local store when the device is provisioned
     */
    public void getAvailableAccounts() {
        EmailLog.v(CLASS_NAME, "Into getAvailableAccounts() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        // Empties the pending queue first, so requests parked by earlier operations are dropped
        // whenever available accounts are requested.
        mPendingQueue.clear();
        // State 1 queues a foreground verification, states 2 and 3 read the local file, and any
        // other value queues a PIN request. Both network branches first record GET_ENDPOINTS as
        // the last API executed.
        switch (provisioningState) {
            case 1:
                APIRequestQueue.getInstance().setLastAPIExecuted(SyncConnectConstants.APIRequestType.GET_ENDPOINTS);
                addVerifyDeviceRequestOnQueue(mContext, false);
                break;
            case 2:
            case 3:
                EmailLog.v(CLASS_NAME,"Fetching from XML File");
                getAvailableAccountsFromLocalStore(provisioningState);
                break;
            default:
                APIRequestQueue.getInstance().setLastAPIExecuted(SyncConnectConstants.APIRequestType.GET_ENDPOINTS);
                addGetPINRequestOnQueue(mContext);
                break;
        }
    }

    /**
     * Always ends by sending the available-accounts callback from the finally block, even when it
     * has only queued network requests. It reports 0 and OK only when a non-empty list was read;
     * otherwise it reports -1 with empty text and the list as found, which may be null.
     */
    private void getAvailableAccountsFromLocalStore(int provisioningState) {
        FileInputStream fs = null;
        List<SncEndpoint> endpointList = null;
        int response = -1;
        String responseText = "";
        try {
            fs = mContext.openFileInput("sncAvailableAccounts.xml");
            if (null != fs) {
                byte[] byteXML = getBytesFromStream(fs);
                VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                boolean success = ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
                if (success == true) {
                    endpointList = responseVO.getEndpointList();
                }
                if (endpointList != null) {
                    // A file that parses to an empty list triggers a GET_ENDPOINTS request, yet
                    // still reports -1, because the finally block sees the empty list.
                    if (endpointList.size() == 0)
                        addGetEndpointsRequestOnQueue(mContext);
                    else {
                        DatabaseUtils.organizeEndpointList(endpointList);
                    }
                }
            }
        } catch(FileNotFoundException e) {
            EmailLog.v(CLASS_NAME,"Local XML File not found, so calling VZW Server");
            // When the file is missing, state 3 refreshes an expired token and then fetches
            // endpoints, and state 2 goes through a foreground verification. For example, with
            // state 3, no file and an expired token, REFRESH_TOKEN and then GET_ENDPOINTS are
            // added, and the callback fires at once with -1, empty text and a null list.
            if (provisioningState == 3) {
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addGetEndpointsRequestOnQueue(mContext);
            } else {
                addVerifyDeviceRequestOnQueue(mContext, false);
            }
        } catch(NullPointerException e) {
            // Any NullPointerException raised in the try block lands here and is only logged; the
            // finally block still sends the callback.
            EmailLog.e(CLASS_NAME, "openFileInput returns null");
        } finally {
            try {
                if(null != fs){
                    fs.close();
                }
                if ((endpointList != null) && (!endpointList.isEmpty())) {
                    response = 0;
                    responseText = "OK";
                }
                CallbackController.getInstance().sendGetAvailableAccountsCallback(response, responseText, endpointList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This function will fetch the user configured (i.e., snc user endpoint details) accounts,
     * from the local store when the device is provisioned.
     */
    public void getUserConfiguredAccounts() {
        EmailLog.v(CLASS_NAME, "Into getUserConfiguredAccounts() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        // State 1 queues a background verification and parks GET_USER_ENDPOINTS, and states 2 and
        // 3 read the local file. Any other state parks the request and calls validateToken, which
        // only logs, so in that branch this call puts nothing on the request queue.
        switch (provisioningState) {
            case 1:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addGetUserEndpointsRequestOnQueue(mContext);
                break;
            case 2:
            case 3:
                EmailLog.v(CLASS_NAME,"Fetching from XML File");
                getUserAccountsFromLocalStore(provisioningState);
                break;
            default:
                validateToken();
                mPendingQueue.addGetUserEndpointsRequestOnQueue(mContext);
                break;
        }
    }


    private void getUserAccountsFromLocalStore(int provisioningState) {
        FileInputStream fs = null;
        try {
        	// If SNC is not active, use the available endpoints file
        	String xmlFile = null;
        	// When the provisioning state is not active, the available-accounts file is read
        	// instead of the user-accounts file; in both cases the user endpoint list is what gets
        	// reported.
        	if(!SncSettingsPreference.isProvisioningStateActive()) {
        	    xmlFile = "sncAvailableAccounts.xml";
        	}
        	else {
        	    xmlFile = "sncUserAccounts.xml";
        	}
            fs = mContext.openFileInput(xmlFile);
            if (null!=fs) {
                byte[] byteXML = getBytesFromStream(fs);
                VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                // The parser's success flag is ignored. Once the file has opened, the callback
                // always reports 0 and OK with whatever user endpoint list the response object
                // holds.
                ParserUtil.verifyDeviceResponseXML(byteXML, responseVO);
                CallbackController.getInstance().sendGetConfiguredAccountsCallback(0, "OK", responseVO.getUserEndpointList());
            }
        } catch(FileNotFoundException e) {
            // When the file is missing, state 3 refreshes an expired token and fetches user
            // endpoints directly, while state 2 queues a background verification and parks the
            // fetch. This method sends no callback on this path.
            EmailLog.v(CLASS_NAME,"Local XML File not found, so calling VZW Server");
            if (provisioningState == 3) {
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addGetUserEndpointsRequestOnQueue(mContext);
            } else {
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addGetUserEndpointsRequestOnQueue(mContext);
            }
        } finally{
            try {
                if(null != fs){
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the credentials for a new endpoint and routes them by provisioning state. userName
     * also serves as the email address used to look up an existing local account.
     */
    public void addUserAccount(String providerName, String userName, String password, List<SncService> serviceList) {
        EmailLog.v(CLASS_NAME, "Into addUserAccount() method with providerName :: "
                + providerName + " userName :: " + userName);
        int provisioningState = SncSettingsPreference.getProvisioningState();
        SncUserInfo userCredentials = new SncUserInfo();
        userCredentials.setUserName(userName);
        userCredentials.setPassword(password);
        userCredentials.setProvider(providerName);
        Account account = Account.restoreAccountWithEmailAddress(mContext, userName);

        // Sender and display names default to empty strings when no local account matches
        // userName; otherwise they are copied from that account.
        String accountName = "" ;
        String displayName = "" ;
        if(account!=null) {
            accountName = account.getSenderName();
            displayName = account.getDisplayName();
        }
        EmailLog.v(CLASS_NAME, "accountName: " + accountName + "displayName: " +displayName);
        userCredentials.setAccountName(accountName);
        userCredentials.setDisplayName(displayName);
        userCredentials.setSncServiceList(serviceList);

        // When initial provisioning is done but the state is neither verified nor active, the add
        // fails at once with -1 and a -1 account id, and the password-restore notification is
        // posted. Nothing is queued.
        if ((SncSettingsPreference.isInitialProvisioningDone()) &&
                (!SncSettingsPreference.isProvisioningStateVerified()) &&
                (!SncSettingsPreference.isProvisioningStateActive())) {
            CallbackController.getInstance().sendAddAccountCallback(-1, mContext.getString(R.string.snc_add_account_failed), -1L);
            showPasswordNotification(mContext);
        } else {
            // State 1 parks ADD_ENDPOINT before queueing a background verification. State 2 queues
            // GET_TOKEN with the credentials instead of ADD_ENDPOINT. State 3 refreshes an expired
            // token first. Any other state parks the add and queues a PIN request, which also
            // clears the SMS-expected flag.
            switch (provisioningState) {
                case 1:
                    mPendingQueue.addAddEndpointRequestOnQueue(mContext, userCredentials);
                    addVerifyDeviceRequestOnQueue(mContext, true);
                    break;
                case 2:
                    addGetTokenRequestOnQueue(mContext, userCredentials);
                    break;
                case 3:
                    if (isTokenExpired()) {
                        EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                        addRefreshTokenRequestOnQueue(mContext);
                    }
                    addAddEndpointRequestOnQueue(mContext, userCredentials);
                    break;
                default:
                    mPendingQueue.addAddEndpointRequestOnQueue(mContext, userCredentials);
                    addGetPINRequestOnQueue(mContext);
                    break;
            }
        }
    }

    /**
     * Reads the edit from the Bundle: absent boolean keys read as false and absent strings as
     * null, so a caller that omits the password still sends a modify with a null password.
     */
    public void modifyUserAccount(long accountId, Bundle info, List<SncService> serviceList) {
        String accountName = info.getString("com.android.email.sncAccountName");
        String displayName = info.getString("com.android.email.sncDisplayName");
        String password = info.getString("com.android.email.sncAccountPassword");
        boolean modifyPassword = info.getBoolean("com.android.email.sncModifyPassword");
        boolean updateSyncSettings =  info.getBoolean("com.android.email.updateSettings");

        // The password itself is not logged; the EmailLog.LOG_PRIVACY value is printed in its
        // place.
        EmailLog.v(CLASS_NAME, "Into modifyUserAccount() method with accountId :: " + accountId
                + " with accountName :: " + accountName + " with displayName :: "
                + displayName + " and password :: " + EmailLog.LOG_PRIVACY);

        EmailLog.v(CLASS_NAME, "Into modifyUserAccount() method");
        String userEndpointId = DatabaseUtils.getUserEndpointId(mContext, accountId);
        SncUserEndpoint userInfo = DatabaseUtils.getUserEndpointDetailsFromId(mContext, userEndpointId);
        // When no stored endpoint exists for this account, the modify callback reports -1 and no
        // request is queued.
        if (null == userInfo) {
            EmailLog.e(CLASS_NAME,"UserEndpoint " + userEndpointId + " does not exists");
            CallbackController.getInstance().sendModifyAccountCallback(-1, mContext.getString(R.string.snc_get_endpoint_failed));
        } else {
        	SncUserInfo userCredentials = new SncUserInfo();
        	// The endpoint id, user name and provider come from the stored endpoint rather than
        	// from the caller, so this method cannot change them.
        	userCredentials.setEndpointId(userInfo.getEndpointId());
        	userCredentials.setUserName(userInfo.getUserName());
        	userCredentials.setPassword(password);
        	userCredentials.setModifyPassword(modifyPassword);
        	userCredentials.setModifySettings(updateSyncSettings);
        	userCredentials.setRefreshCookie(info.getBoolean("com.android.email.updateCookie"));
        	userCredentials.setAccountName(accountName);
        	userCredentials.setDisplayName(displayName);
        	userCredentials.setUserEndpointId(userEndpointId);
        	userCredentials.setProvider(userInfo.getProvider());
            userCredentials.setSncServiceList(serviceList);

            int provisioningState = SncSettingsPreference.getProvisioningState();
            // States 1 and 2 both queue a background verification and park the modify. State 3
            // refreshes an expired token first. Any other state parks the modify and then calls
            // validateToken.
            switch (provisioningState) {
	            case 1:
	            case 2:
	            	addVerifyDeviceRequestOnQueue(mContext, true);
	                mPendingQueue.addModifyEndpointRequestOnQueue(mContext, userCredentials);
	                break;
	            case 3:
                    if (isTokenExpired()) {
                        EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                        addRefreshTokenRequestOnQueue(mContext);
                    }
	            	addModifyEndpointRequestOnQueue(mContext, userCredentials);
	            	break;
	            default:
	        	    mPendingQueue.addModifyEndpointRequestOnQueue(mContext, userCredentials);
	            	validateToken();
	            	break;
            }
        }
    }

    /**
     * Maps the local account id to its user endpoint id and routes DELETE_ENDPOINT by state the
     * way modifyUserAccount does, but without its check that the stored endpoint exists.
     */
    public void deleteUserAccount(long accountId) {
        EmailLog.v(CLASS_NAME, "Into deleteUserAccount() method with accountId :: " + accountId);
        String userEndpointId = DatabaseUtils.getUserEndpointId(mContext, accountId);

        int provisioningState = SncSettingsPreference.getProvisioningState();
        switch (provisioningState) {
            case 1:
            case 2:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addDeleteEndpointRequestOnQueue(mContext, userEndpointId);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addDeleteEndpointRequestOnQueue(mContext,userEndpointId);
                break;
            default:
                mPendingQueue.addDeleteEndpointRequestOnQueue(mContext, userEndpointId);
                validateToken();
                break;
        }
    }

    /**
     * Unlike delete and sync, this passes the local account id itself rather than a user endpoint
     * id. In the default branch validateToken runs before the request is parked.
     */
    public void getTags(long accountId) {
    	EmailLog.v(CLASS_NAME, "Into getTags() method with accountId :: " + accountId);

    	int provisioningState = SncSettingsPreference.getProvisioningState();
    	switch (provisioningState) {
	        case 1:
	        case 2:
	        	addVerifyDeviceRequestOnQueue(mContext, true);
	        	mPendingQueue.addGetTagsRequestOnQueue(mContext, accountId);
	        	break;
	        case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
	        	addGetTagsRequestOnQueue(mContext, accountId);
	        	break;
	        default:
	        	validateToken();
	        	mPendingQueue.addGetTagsRequestOnQueue(mContext, accountId);
        	break;
    	}
    }

    /**
     * In state 3 the direct helper drops a duplicate SYNC_ALL; the parked path goes through
     * PendingRequestQueue's own helper instead.
     */
    public void syncAll() {
        EmailLog.v(CLASS_NAME, "Into syncAll() method");

        int provisioningState = SncSettingsPreference.getProvisioningState();
        switch (provisioningState) {
            case 1:
            case 2:
            	addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addSyncAllRequestOnQueue(mContext);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addSyncAllRequestOnQueue(mContext);
                break;
            default:
            	validateToken();
                mPendingQueue.addSyncAllRequestOnQueue(mContext);
            	break;
        }
    }

    /**
     * Looks up the user endpoint id and sends it as the SYNC_ACCOUNT payload, routed by state like
     * deleteUserAccount.
     */
    public void syncUserAccount(long accountId) {
        EmailLog.v(CLASS_NAME, "Into syncUserAccount() method with accountId :: " + accountId);
        String userEndpointId = DatabaseUtils.getUserEndpointId(mContext, accountId);

        int provisioningState = SncSettingsPreference.getProvisioningState();
        switch (provisioningState) {
            case 1:
            case 2:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addSyncAccountRequestOnQueue(mContext, userEndpointId);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addSyncAccountRequestOnQueue(mContext, userEndpointId);
                break;
            default:
                mPendingQueue.addSyncAccountRequestOnQueue(mContext, userEndpointId);
                validateToken();
                break;
        }
    }

    /**
     * Queues GET_PROFILE with no payload, routed by state like the other profile operations.
     */
    public void getUserProfile() {
        EmailLog.v(CLASS_NAME, "Into getUserprofile() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();

        switch (provisioningState) {
            case 1:
            case 2:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addGetProfileRequestOnQueue(mContext);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addGetProfileRequestOnQueue(mContext);
                break;
            default:
                mPendingQueue.addGetProfileRequestOnQueue(mContext);
                validateToken();
                break;
        }

    }

    /**
     * The profile parcelable travels under UserInfo, together with the unifiedMailSettings flag
     * that the helper sets.
     */
    public void updateUserProfileV2(SncProfileV2 profileInfo) {
        EmailLog.v(CLASS_NAME, "Into updateUserprofileV2() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        switch (provisioningState) {
            case 1:
            case 2:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addUpdateProfileV2RequestOnQueue(mContext, profileInfo);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addUpdateProfileV2RequestOnQueue(mContext, profileInfo);
                break;
            default:
                mPendingQueue.addUpdateProfileV2RequestOnQueue(mContext, profileInfo);
                validateToken();
            break;
        }
    }

    /**
     * deleteProfile function.
     * @param profileInfo - profile data
     */
    public void deleteUserProfile(SncExchangeInfo profileInfo) {
        EmailLog.v(CLASS_NAME, "Into deleteUserProfile() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        // Uses the same routing as updateUserProfileV2 and carries the SncExchangeInfo under
        // UserInfo.
        switch (provisioningState) {
            case 1:
            case 2:
                addVerifyDeviceRequestOnQueue(mContext, true);
                mPendingQueue.addDeleteProfileRequestOnQueue(mContext, profileInfo);
                break;
            case 3:
                if (isTokenExpired()) {
                    EmailLog.v(CLASS_NAME, "Token Expired, Refreshing the token");
                    addRefreshTokenRequestOnQueue(mContext);
                }
                addDeleteProfileRequestOnQueue(mContext, profileInfo);
                break;
            default:
                mPendingQueue.addDeleteProfileRequestOnQueue(mContext, profileInfo);
                validateToken();
            break;
        }
    }

    /**
     * Many operations use this as their fallback, but it only logs at error level and records a
     * critical stats entry with the provisioning state. It queues nothing, changes no state and
     * sends no callback.
     */
    public void validateToken() {
        EmailLog.e(CLASS_NAME, "Into validateToken() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        EmailLog.e(CLASS_NAME, "401 occured for IMAP provState=" + provisioningState);
        ServiceLogger.CriticalLogStats.logStats("401 occured for IMAP provState=" + provisioningState);
        // An inactive state adds one more log line and nothing else.
        if (!SncSettingsPreference.isProvisioningStateActive()) {
            EmailLog.e(CLASS_NAME, "validateToken: state: " + provisioningState + " is already not active");
        }
    }

    /**
     * Clears the SMS-expected flag, then queues DEACTIVATE_SNC at position 0 with isBackground
     * under UserInfo. There is no duplicate check, so each call adds one request.
     */
    public  void deactivateSnCAccount(Context context, boolean isBackground) {
        EmailLog.e(CLASS_NAME, "Into deactivateSnCAccount() method");
        SncSettingsPreference.setSMSExpected(false);
        if (null != mReqQueue) {
            Request req = new Request();
            req.setType(SyncConnectConstants.APIRequestType.DEACTIVATE_SNC);
            Bundle b = new Bundle();
            b.putBoolean("UserInfo", isBackground);
            req.setData(b);
            mReqQueue.add(req, 0);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Rewrites the available-accounts file with every sncUserEndpoint element removed, keeping the
     * rest of the document. Any exception, including a missing file, is printed; a failure before
     * the transform leaves the file unchanged.
     */
    public void clearSncAccountsFromXML() {

        EmailLog.v(CLASS_NAME, "Into clearSncAccountsFromXML() method");
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        FileInputStream fs = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
            fs = mContext.openFileInput("sncAvailableAccounts.xml");
            Document doc = docBuilder.parse(fs);
            NodeList sncEndpointList = doc.getElementsByTagName("sncUserEndpoint");
            if (sncEndpointList == null) {
                EmailLog.e(CLASS_NAME, "No UserEndpoints found in the XML file.");
                return;
            }
            // Walks backwards because getElementsByTagName returns a live list that shrinks as
            // elements are removed. With three matches it removes indices 2, 1 and 0. A forward
            // loop would remove index 0, then the old third element, now at index 1, and stop
            // having skipped the second.
            for(int i=sncEndpointList.getLength()-1;i>=0;i--) {

                Element sncEndpoint = (Element)sncEndpointList.item(i);
                // Each element is detached from its own parent, so matches at any depth are
                // removed.
                sncEndpoint.getParentNode().removeChild(sncEndpoint);
            }
            // A Transformer created without a stylesheet copies the DOM unchanged into the target,
            // overwriting the same file under getFilesDir that openFileInput read.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            File f = new File(mContext.getFilesDir() + "/sncAvailableAccounts.xml");
            StreamResult result = new StreamResult(f);

            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(null != fs){
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * To check if the MDN is a valid.
	 */
	public void checkMDNValidity() {
		EmailLog.v(CLASS_NAME, "Into checkMDNValidity() method");
    	// getLine1Number can return null, and each later use of deviceMdn checks for that.
    	TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceMdn =  telMgr.getLine1Number();

        // Keeps only the last ten characters, so a number with a prefix can match a ten-character
        // cached value; a 12-character number loses its first two characters.
        if (deviceMdn!=null && deviceMdn.length()>10) {
            deviceMdn = deviceMdn.substring(deviceMdn.length()-10);
        }
        boolean isMDNValidityChecked = SncSettingsPreference.getMdnCheckStatus();
        EmailLog.v(CLASS_NAME, "isMDNValidityChecked :: " + isMDNValidityChecked);
        // The whole check runs only while the stored MDN-check status is false, and this method
        // never sets that status.
        if(!isMDNValidityChecked) {

	        String cachedMdn = SncSettingsPreference.getMdn();
	        EmailLog.v(CLASS_NAME, "Device MDN :: " + deviceMdn);
	        EmailLog.v(CLASS_NAME, "Cached MDN :: " + cachedMdn);

	        // Nothing happens when either number is null or the device number is empty.
	        if ((deviceMdn != null) && (cachedMdn != null) && (deviceMdn.length() > 0)) {
	        	// When the numbers match, a unified account must exist, and a stored auth token
	        	// only produces a log line; no refresh request is queued here.
	        	if (deviceMdn.equals(cachedMdn)) {

	        		Account account = Account.restoreUnifiedAccount(mContext);
		        	if (account == null) {
		        		EmailLog.v(CLASS_NAME, "Unified account is not created, refreshing accounts cannot be done");
		        		return;
		        	}
	        		String token = SncSettingsPreference.getAuthToken();
	        		if (token != null) {
		    			EmailLog.v(CLASS_NAME, "Refreshing device S&C accounts with the VZW server");
	        		}
	        	} else {
					EmailLog.v(CLASS_NAME, "Into else part of SyncConnectImpl checkMDNValidity");
					// When the numbers differ, both are MD5-hashed for the error log and critical
					// stats, then EmailUtility.deleteAccountsOnSimSwap runs. Because the device
					// value was cut to ten characters, a cached value stored in any other form
					// also lands here.
					String encodedCachedMDN = Utility.getMD5EncodedString(cachedMdn);
					String encodedDeviceMDN = Utility.getMD5EncodedString(deviceMdn);
					EmailLog.e(CLASS_NAME, "SIM card changed, so reset S&C Accounts Old device="
							+ encodedCachedMDN + " New device=" + encodedDeviceMDN);
					ServiceLogger.CriticalLogStats.logStats("SIM card changed, so reset S&C Accounts Old device="
							+ encodedCachedMDN + " New device=" + encodedDeviceMDN);
					EmailUtility.deleteAccountsOnSimSwap(mContext);
	        	}
	        }
        }
	}

    /**
	 * This is a callback from SyncConnect to the Email applications
	 */
    public abstract static class SyncConnectCallback {
        /**
         * An optional method, this would expose the available accounts for a particular user
         */
        public void onAvailableAccountsReceived(Bundle b, List<SncEndpoint> endpointList) {}
        /**
         * An optional method, this would expose the User Configured accounts
         */
        public void onConfiguredAccountsReceived(Bundle b, List<SncUserEndpoint> endpointList) {}
        /**
         * An optional method, this would notify of the status of adding the account
         */
        public void onAddAccountFinished(Bundle b, long accountId) {}
        /**
         * An optional method, this would notify of the status of the modifying of the account
         */
        public void onModifyAccountFinished(Bundle b) {}
        /**
         * An optional method, this would notify of the status of the deleting the account
         */
        public void onDeleteAccountFinished(Bundle b, long accountId) {}
        /**
         * An optional method, this would give the folder tags for a particular account
         * @param tagsList
         */
        public void onTagsReceived(Bundle b, long accountId, List<SncTag> tagsList) {}
        /**
         * An optional method, this would be received as an response to SyncAll request
         * @param serviceInfoList
         */
        public void onSyncAllReceived(Bundle b, List<SncServiceInfo> serviceInfoList) {}
        /**
         * An optional method, this would be received as an response to SyncAccount request
         * @param serviceInfoList
         */
        public void onSyncAccountFinished(Bundle b, SncServiceInfo serviceInfoList) {}

        /**
         * An optional method, this would give the response for the UpdateProfile request
         */
        public void onUpdateProfileFinished(Bundle b) {}
        /**
         * An optional method, this would give the response for the Validate Token
         */
        public void onValidateTokenComplete(Bundle b) {}
        /**
         * An optional method, this would give the XML that SnC (NG) has sent us
         * @param nmnMessage
         */
        public void onNewMailNotificationReceived(String nmnMessage) {}

        /**
         * An optional method, this would expose newly added account from WebPortal
         * @param accountId, emailId
         */
        public void onAddAccountFromWebPortal(long accountId, String emailId) {}

        /**
         * An optional method, this would expose the deleted account from WebPortal
         * @param accountId, emailId
         */
        public void onDeleteAccountFromWebPortal(long accountId, String emailId) {}

        /**
         * An optional method, this would expose the Email that deactivate SnC
         */
        public void onDeactivateSnc(boolean isBackground) {}

        /**
         * An optional method, this would give the response for the GetProfileV2 request
         */
        public void onGetProfileV2Finished(Bundle b, SncProfileV2 sncProfile) {}

        /**
         * An optional method, this would give the response for the Delete Profile request
         */
        public void onDeleteProfileFinished(Bundle b) {}
    };

    /**
     * Static, so it can be called without the instance. It posts a notification carrying the
     * intent from SncRestoreAccounts.actionSetupSncIntent and uses the same string for ticker and
     * body. The integer argument is passed through to postSncPasswordUpdateNotification as it is.
     */
    public static void showPasswordNotification(Context context) {
        EmailLog.v(CLASS_NAME, "Into showSncPasswordUpdateNotification() method");
        Intent intent = SncRestoreAccounts.actionSetupSncIntent(context);
        String ticker = context.getString(R.string.snc_restore_accounts_label);
        String contentTitle = context.getString(R.string.account_setup_snc_server_restore_settings);
        String contentText = context.getString(R.string.snc_restore_accounts_label);
        NotificationController.getInstance(context).postSncPasswordUpdateNotification(ticker, contentTitle, contentText, intent, 1342177280);
    }
}
