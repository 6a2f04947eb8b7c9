/*
 * Drains the shared API request queue on a worker thread and turns each request into one Sync and
 * Connect HTTP call, then reports the outcome to listeners through CallbackController. Each
 * handler builds an Authorization header by Base64-encoding the MDN alone, MDN:PIN or MDN:token,
 * and sends it through HttpClientManager. It parses the XML reply with ParserUtil and updates
 * SncSettingsPreference, the account database and the cached XML files sncAvailableAccounts.xml
 * and sncUserAccounts.xml. When a handler gets a 401 it parks the request on PendingRequestQueue
 * and calls validateToken, which fails the queued work. Once verifyDevice, checkToken and getToken
 * obtain a new token, flushPendingRequestQueue replays the parked requests. Retry budgets live in
 * static fields of SyncConnectImpl, so every handler that runs on this thread shares them.
 */
package com.android.email.syncnconnect.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.ServiceLogger;
import com.android.email.activity.ActivityResourceInterface;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.setup.snc.SncRestoreAccounts;
import com.android.email.esp.ServiceProvider;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.http.HttpClientManager;
import com.android.email.syncnconnect.http.HttpResponseVO;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncServerSettingsUtils;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncServiceInfo;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncTag;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.syncnconnect.utils.SncUserInfo;
import com.android.email.syncnconnect.utils.SyncConnectConstants;
import com.android.email.syncnconnect.vo.DeleteEndpointResponseVO;
import com.android.email.syncnconnect.vo.EndpointResponseVO;
import com.android.email.syncnconnect.vo.GetPINResponseVO;
import com.android.email.syncnconnect.vo.GetProfileV2ResponseVO;
import com.android.email.syncnconnect.vo.GetTagsResponseVO;
import com.android.email.syncnconnect.vo.GetTokenResponseVO;
import com.android.email.syncnconnect.vo.ModifyProfileResponseVO;
import com.android.email.syncnconnect.vo.SncServerSettingsVO;
import com.android.email.syncnconnect.vo.SyncAllResponseVO;
import com.android.email.syncnconnect.vo.VerifyDeviceResponseVO;
import com.android.email.syncnconnect.xml.ParserUtil;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The <code>SyncConnectThread</code> class processes the requested
 * SyncNConnect APIs and notifies the registered listeners
 */
public class SyncConnectThread extends Thread {

    /**
     * Shared HTTP client, taken from the singleton and prepared in the constructor. It is used for
     * every request this thread sends, and stopService shuts it down once the run loop exits.
     */
    private HttpClientManager mHttpClientMgr = null;
    /**
     * Must be the hosting Service, not just any Context, because stopService casts it to Service
     * to call stopSelf. It is also used for strings, private files, shared preferences and
     * database helpers.
     */
    private Context mContext = null;
    /**
     * Holds requests parked after a 401 (or an expired PIN) until a new token is obtained.
     * sendErrorCallback removes entries, and flushPendingRequestQueue or verifyDevice replay them.
     */
    private PendingRequestQueue mPendingQueue = null;
    /**
     * Delay in milliseconds that getToken sleeps after a successful token before it queries the
     * user endpoints: 5000 ms is 5 seconds, and it blocks this worker thread for that time.
     */
    private int DELAY_GET_ENDPOINTS_AFTER_GETTOKEN = 5000;

    /**
     * Log tag. It is static but assigned in every constructor from the runtime class, so the most
     * recently built instance decides the tag for all of them.
     */
    private static String CLASS_NAME;

    /*
     * Handler
     */

    private Handler mHandler;

    /**
     * Constructor
     */
    protected SyncConnectThread(Context context) {

        // Uses getSimpleName of the runtime class, so a subclass would log under its own name.
        CLASS_NAME = getClass().getSimpleName();
        EmailLog.v(CLASS_NAME, "Into SyncConnectThread Constructor");

        // Initialize HttpClientMgr
        if (mHttpClientMgr == null) {
            // Gets the process-wide client manager and calls setHttpClient before any request can
            // be sent from run.
            mHttpClientMgr = HttpClientManager.getInstance();
            mHttpClientMgr.setHttpClient();
        }

        // Initialize the necessary objects/variables
        mContext = context;
        // The pending queue is a singleton, so requests parked by one thread instance stay visible
        // to the next one.
        mPendingQueue = PendingRequestQueue.getInstance();

        // Initialize the handler
        mHandler = new Handler();
    }

    /**
     * Gets the requests from the queue and processes them
     */
    @Override
    public final void run() {
        // Runs until the request queue is empty or a PIN SMS is awaited. Then it stops the hosting
        // service, so requests left in the queue wait for a later thread.
        EmailLog.v(CLASS_NAME, "Request Queue Thread started");

        // Singleton queue that the service fills. Besides the requests, it also records the last
        // API executed, which sendErrorCallback uses to pick a callback type.
        final APIRequestQueue reqQueue = APIRequestQueue.getInstance();

        // The only exits are the two breaks below. A request rejected by the provisioning check
        // moves on to the next one through continue.
        while (true) {
            // Pause the APIRequestQueue while the PIN SMS is awaited
            boolean isSMSExpected = SncSettingsPreference.isSMSExpected();
            // While a getPIN request waits for its SMS, the loop stops without taking any more
            // requests, so they stay queued until a later thread runs once the flag is cleared.
            if (isSMSExpected) {
                EmailLog.e(CLASS_NAME, "Awaiting PIN SMS, so pausing the APIRequestQueue.");
                break;
            }

            // Dequeue APIRequest object to be processed
            final Request req = reqQueue.get();
            // A null request means the queue is drained, which ends the thread.
            if (req == null) {
                break;
            }

            // Auth3 APIs need the token that active provisioning provides. In any other state the
            // request gets the message for MessagingException(1) through postCallback with status
            // -1 and is not sent.
            if (!(SncSettingsPreference.isProvisioningStateActive()) && req.isAuth3Api()) {
                EmailLog.e(CLASS_NAME, "run: auth3 APIs are not allowed if not-active req: "
                        + req.getType());
                // Post the error callback to the application
                postCallback(-1, mContext.getString(ActivityResourceInterface
                        .getMessagingExceptionErrorStringResourceId(new MessagingException(1))),
                        req.getType());
                continue;
            }

            // Store the latest processed getToken request
            if (req.isGetToken()) {
                // A GET_TOKEN request is recorded as ADD_ENDPOINT. Its failures are therefore
                // reported through the add-account callback, because postCallback has no case for
                // GET_TOKEN.
                reqQueue.setLastAPIExecuted(SyncConnectConstants.APIRequestType.ADD_ENDPOINT);
            }

            // Process the api request
            processRequest(req);
        }

        // Reached only after one of the breaks. It releases the HTTP client and stops the service.
        stopService();
    }

    /**
     * Processes a specific API request
     */
    private void processRequest(Request req) {
        // Called from run, and also again from verifyDevice and flushPendingRequestQueue when
        // parked requests are replayed, so one request can nest several API calls on this thread.
        EmailLog.v(CLASS_NAME, "Into ProcessRequest with request :: " + req.getType());

        // Reset booleanValidateToken
        if (!req.isValidateToken() && !req.isProcessSms()) {
            // Ordinary requests clear the validate-token flag so their callbacks reach the
            // application. VALIDATE_TOKEN and PROCESS_SMS keep it set, so a flow that is
            // recovering a token keeps its callbacks suppressed.
            SncSettingsPreference.setValidateToken(false);
        }

        // Initialize the retry counters
        if (!req.isProcessSms()) {
            // Resets the retry budgets before each request except PROCESS_SMS, so an incoming SMS
            // continues a flow with the budgets it already has. With sTokenRetryCount at 3, a
            // getToken that keeps getting 401 is sent with counts 3, 2, 1 and 0 (four tries in
            // all) before validateToken runs.
            SyncConnectImpl.sVerifyDeviceRetryCount = 1;
            SyncConnectImpl.sRetryCount = 1;
            SyncConnectImpl.sTokenRetryCount = 3;
        }

        // Call appropriate API
        switch (req.getType()) {

            // GET_PIN goes to requestPIN, which goes on to verifyDevice by itself when the stored
            // PIN has not expired yet.
            case GET_PIN:
                requestPIN();
                break;

            case VERIFY_DEVICE:
                // VERIFY_DEVICE copies the boolean stored under "UserInfo" into the validate-token
                // flag and then falls through to the same verifyDevice call as PROCESS_SMS.
                SncSettingsPreference.setValidateToken(req.getData().getBoolean("UserInfo"));
                // Falls through to verify the device
            case PROCESS_SMS:
                verifyDevice();
                break;

            case GET_TOKEN:
                // The bundle must carry an SncUserInfo parcelable under "UserInfo"; getToken
                // reports an invalid parameter otherwise.
                getToken(req.getData());
                break;

            case GET_ENDPOINTS:
                getEndpoints();
                break;

            case GET_USER_ENDPOINTS:
                // The foreground variant: passing false lets the configured-accounts callback
                // fire. Background fetches come from getToken, addToUserEndpointXML and
                // flushPendingRequestQueue instead.
                getUserEndpoints(false);
                break;

            case ADD_ENDPOINT:
                addEndpoint(req.getData());
                break;

            case MODIFY_ACCOUNT:
                modifyEndpoint(req.getData());
                break;

            case DELETE_ENDPOINT:
                // Sends false, so the delete-account callback is posted. The bundle carries the
                // userEndpointId string under "UserInfo".
                deleteEndpoint(req.getData(), false);
                break;

            case REFRESH_TOKEN:
                refreshToken();
                break;

            case GET_TAGS:
                getTags(req.getData());
                break;

            case SYNC_ALL:
                syncAll();
                break;

            case SYNC_ACCOUNT:
                syncUserAccount(req.getData());
                break;

            case GET_PROFILE:
                getUserProfileV2();
                break;

            case MODIFY_PROFILE:
                modifyProfileV2(req.getData());
                break;

            case DELETE_PROFILE:
                deleteProfile(req.getData());
                break;

            case UPDATE_ENDPOINTS_DB:
                updateEndpointsDb(req.getData());
                break;

            case DEACTIVATE_SNC:
                // For this request the boolean under "UserInfo" is the background flag, which is
                // passed on to the deactivate callback.
                deactivateSnc(req.getData().getBoolean("UserInfo"));
                break;

            case VALIDATE_TOKEN:
                // Any type without a case here, such as GET_USER_ENDPOINTS_BG, does nothing when
                // it reaches this switch.
                validateToken();
                break;

        }

    }

    /**
     * Sends the error callback to the registered listeners
     */
    private void sendErrorCallback(int statusCode, String statusString) {
        // Reports one failure to every waiting caller. It uses the newest pending entry (or the
        // last API executed) for the first callback, removes that entry, and then empties
        // APIRequestQueue, posting the same status for each request it drops.
        EmailLog.e(CLASS_NAME, "Into sendErrorCallback with statusCode :: " + statusCode
                + " and statusString :: " + statusString);

        // Process the whole PendingQueue
        int queueLength = mPendingQueue.length();
        SyncConnectConstants.APIRequestType type = SyncConnectConstants.APIRequestType.INVALID_REQUEST;
        // Index queueLength - 1 selects the newest pending entry. When the queue gives back null,
        // the type falls back to the last API executed.
        Request req = mPendingQueue.get(queueLength - 1);
        if (req == null) {
            EmailLog.e(CLASS_NAME, "No request left in the PendingQueue");
            // With nothing pending, the last API executed, as set by run or the handlers, decides
            // which callback reports the error.
            type = APIRequestQueue.getInstance().getLastAPIExecuted();
        } else {
            EmailLog.e(CLASS_NAME, "Sending ErrorCallback for RequestType :: " + req.getType());
            type = req.getType();

            // Background endpoint fetches and token requests have no callback of their own in
            // postCallback, so their failures are reported as the API that started them, such as
            // ADD_ENDPOINT.
            if (req.isGetUserEndpointsBg() || req.isGetToken()) {
                type = APIRequestQueue.getInstance().getLastAPIExecuted();
            }
        }

        // Post the callback of the last request
        postCallback(statusCode, statusString, type);

        // Delete the last entry from the queue, so that it
        // will not be callback'ed again
        if (req != null) {
            // Removes by type, so the same request is not reported a second time when the queue is
            // flushed later.
            mPendingQueue.remove(req.getType());
        }

        // Delete the contents of APIRequestQueue if error response is received
        while (APIRequestQueue.getInstance().length() > 0) {
            Request pendingReq = APIRequestQueue.getInstance().get();
            if (pendingReq != null) {
                postCallback(statusCode, statusString, pendingReq.getType());
            }
        }

    }

    /**
     * Posts the callback
     */
    private void postCallback(int statusCode, String statusString,
            SyncConnectConstants.APIRequestType type) {
        // Maps a request type to the matching CallbackController method with an empty payload.
        // Types without a case, such as GET_PIN, VERIFY_DEVICE, GET_TOKEN, REFRESH_TOKEN or
        // UPDATE_ENDPOINTS_DB, produce no callback.
        EmailLog.v(CLASS_NAME, "Sending ErrorCallback for RequestType :: " + type);

        switch (type) {

            case GET_ENDPOINTS:
                CallbackController.getInstance().sendGetAvailableAccountsCallback(statusCode,
                        statusString, null);
                break;

            case GET_USER_ENDPOINTS:
                CallbackController.getInstance().sendGetConfiguredAccountsCallback(statusCode,
                        statusString, null);
                break;

            case ADD_ENDPOINT:
                // -1L stands for "no account id" in add, delete and tags callbacks.
                CallbackController.getInstance().sendAddAccountCallback(statusCode, statusString,
                        -1L);
                break;

            case MODIFY_ACCOUNT:
                CallbackController.getInstance().sendModifyAccountCallback(statusCode, statusString);
                break;

            case DELETE_ENDPOINT:
                CallbackController.getInstance().sendDeleteAccountCallback(statusCode, statusString,
                        -1L);
                break;

            case GET_TAGS:
                CallbackController.getInstance()
                        .sendGetTagsCallback(statusCode, statusString, -1L, null);
                break;

            case SYNC_ALL:
                CallbackController.getInstance().sendSyncAllCallback(statusCode, statusString, null);
                break;

            case SYNC_ACCOUNT:
                CallbackController.getInstance().sendSyncAccountCallback(statusCode, statusString,
                        null);
                break;

            case GET_PROFILE:
                CallbackController.getInstance().sendGetProfileV2Callback(statusCode, statusString,
                        null);
                break;

            case MODIFY_PROFILE:
                CallbackController.getInstance().sendUpdateProfileCallback(statusCode, statusString);
                break;

            case DELETE_PROFILE:
                CallbackController.getInstance().sendDeleteProfileCallback(statusCode, statusString);
                break;

            case VALIDATE_TOKEN:
                CallbackController.getInstance().sendValidateTokenCallback(statusCode, statusString);
                break;

        }

    }

    /**
     * Checks if PIN is expired or not
     */
    private boolean isPINExpired() {
        // Defaults to expired: an empty or missing expiry date, or one that cannot be parsed,
        // makes callers fetch a new PIN.
        boolean bRet = true;

        String expiryDate = SncSettingsPreference.getPinExpiryDate();
        EmailLog.v(CLASS_NAME, "PIN ExpiryDate :: " + expiryDate);

        if (!TextUtils.isEmpty(expiryDate)) {
            Calendar cal = Calendar.getInstance();
            TimeZone z = cal.getTimeZone();
            // The zone offset in milliseconds, plus the DST saving when daylight time is in force.
            // For UTC+5:30 it is 19800000, which gives offsetHrs 5 and offsetMins 30.
            int offset = z.getRawOffset();
            if (z.inDaylightTime(new Date())) {
                offset = offset + z.getDSTSavings();
            }
            // Integer division truncates toward zero, so a negative zone such as -3:30 gives -3
            // hours and -30 minutes, and the subtraction below then adds 3 h 30 min.
            int offsetHrs = offset / 1000 / 60 / 60;
            int offsetMins = offset / 1000 / 60 % 60;
            EmailLog.v(CLASS_NAME, "offsetHrs: " + offsetHrs + " offsetMins: " + offsetMins);

            // Shifts the current instant back by the zone offset. Its local wall-clock fields then
            // show GMT time, which can be compared with the expiry string, itself parsed as local
            // wall-clock time.
            cal.add(Calendar.HOUR_OF_DAY, (-offsetHrs));
            cal.add(Calendar.MINUTE, (-offsetMins));

            EmailLog.v(CLASS_NAME, "Current Time in GMT :: " + cal.getTime());

            // The server sends the expiry as a 14-digit yyyyMMddHHmmss string. Locale.US keeps the
            // digit parsing independent of the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            try {
                Date exDate = sdf.parse(expiryDate);

                Calendar exCal = Calendar.getInstance();
                exCal.setTime(exDate);

                EmailLog.v(CLASS_NAME, "PIN Expiry Time in GMT :: " + exCal.getTime());

                // Expired when the expiry is before the shifted now. For example, at 10:00 GMT an
                // expiry of 10:30 the same day gives false.
                bRet = exCal.before(cal);
                if (!bRet) {
                    // Seconds left, used only for the log. In the example 1800000 ms becomes 1800
                    // and is logged as 00:30:00.
                    int pinExpiryTime = (int) (exCal.getTimeInMillis() - cal.getTimeInMillis())
                            / 1000;
                    EmailLog.v(CLASS_NAME, "Time left for PIN Expiry :: "
                            + convertIntToTime(pinExpiryTime));
                }

            } catch (ParseException e) {
                // A parse failure leaves bRet true, so the PIN counts as expired and a new one is
                // requested.
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * This method helps wiping out the PIN state in case PIN SMS has not been
     * received for a certain period of time.
     */
    private void onGetPinSMSTimeout() {
        // Runs from the requestPIN timer when no SMS has arrived. Clearing the flag lets a later
        // run loop take requests again.
        EmailLog.v(CLASS_NAME, "Into onGetPinSMSTimeout() method");
        SncSettingsPreference.setSMSExpected(false);
        final boolean isValidateToken = SncSettingsPreference.getValidateToken();
        EmailLog.v(CLASS_NAME, "Is ValidateToken :: " + isValidateToken);

        // Send error callback
        if (!isValidateToken) {
            // Outside token validation the failure is reported as an available-accounts error, the
            // callback the PIN flow would have produced.
            CallbackController.getInstance().sendGetAvailableAccountsCallback(-1,
                    mContext.getString(R.string.account_setup_snc_pin_timeout), null);
        } else {
            // During token validation the timeout fails the newest pending request and every
            // queued one through sendErrorCallback.
            sendErrorCallback(-1, mContext.getString(R.string.account_setup_snc_pin_timeout));
        }
    }

    /**
     * Request for the PIN which internally triggers the SMS that contains PIN
     */
    private void requestPIN() {
        // First step of device provisioning. It asks the server to send a PIN by SMS to the MDN,
        // sets the SMS-expected flag on success and relies on a timer to give up after 70 seconds.
        EmailLog.v(CLASS_NAME, "Into requestPIN() method");

        int responseStatus = -1;
        String responseString = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            // Post the error message to the application
            sendErrorCallback(responseStatus, mContext.getString(R.string.snc_invalid_mdn));
            return;
        } else if (!isPINExpired()) {
            verifyDevice();
            return;
        }

        // Get the MDN Encoded string
        String encodeMDN = Base64.encodeToString(getMDN().getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        // The scheme names mark the stage: sncBasic1 carries the MDN only, sncBasic2 carries
        // MDN:PIN, and sncBasic3 carries MDN:token.
        hMap.put("Authorization", "sncBasic1 " + encodeMDN);

        try {
            // Create a timed runnable to check if there is no response within
            // stipulated time after retrying
            // Do this only in SnC production environment
            if (!Email.SNC_DEBUG_DEV) {
                SyncConnectImpl.isTimerRunning = true;
                // timerCount counts overlapping timers. Each PIN request adds one and each firing
                // removes one, so only the firing that brings it to zero acts.
                SyncConnectImpl.timerCount++;
                EmailLog.v(CLASS_NAME,
                        "Starting timer with count :: " + SyncConnectImpl.timerCount);
                // Handler() was created in the constructor, so the runnable runs on that thread's
                // looper, not on this worker thread, 70000 ms (70 s) later. Example: two requests
                // 10 s apart; the first firing takes the count from 2 to 1 and returns, and the
                // second takes it to 0 and checks the flag.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Decrement the timerCount value
                        SyncConnectImpl.timerCount--;
                        EmailLog.v(CLASS_NAME, "Timer fired with count :: "
                                + SyncConnectImpl.timerCount);
                        if (SyncConnectImpl.timerCount != 0) {
                            EmailLog.e(CLASS_NAME, "Timer still running with count :: "
                                    + SyncConnectImpl.timerCount);
                            return;
                        } else {
                            SyncConnectImpl.isTimerRunning = false;

                            // Check if any SMS has been received for getPin()
                            // request or not.
                            boolean isSMSExpected = SncSettingsPreference.isSMSExpected();
                            // A cleared flag means the SMS was handled or the request failed, so
                            // nothing is left to time out.
                            if (!isSMSExpected) {
                                EmailLog.d(CLASS_NAME,
                                        "Response already received for getPIN() so cancelling the timer.");
                                return;
                            } else {
                                // PIN SMS is not yet received, so let's wipe
                                // the states and send
                                // error callback to the application
                                EmailLog.d(CLASS_NAME, "Calling onGetPinSMSTimeout");
                                // Clears the SMS wait and reports a PIN timeout error.
                                onGetPinSMSTimeout();
                            }
                        }
                    }
                }, 70000L);
            }

            // Reset the SMS-expected flag until the PIN request succeeds
            SncSettingsPreference.setSMSExpected(false);
            int provisioningState = SncSettingsPreference.getProvisioningState();
            EmailLog.e(CLASS_NAME, "prov state change from " + provisioningState + " to "
                    + "not_verified");
            // -1 is the state the log calls not_verified; verifyDevice later moves it to 2
            // (verified). The debug path below sets 1 (pin_received).
            SncSettingsPreference.setProvisioningState(-1);

            // Send HTTP GET Request to get the PIN
            final HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authOne/getPIN/v2", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();

                // Parse the received XML byte stream
                if (response.getResponseBody().length > 0) {
                    GetPINResponseVO responseVO = new GetPINResponseVO();
                    boolean bRet = ParserUtil.getPINResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    }

                    EmailLog.v(CLASS_NAME, "Encrypted PIN received :: " + (responseVO.getPIN() != null));
                    // Success needs both a good parse and HTTP 200. Setting the flag makes the run
                    // loop stop at its next check until the SMS is processed.
                    if (bRet && response.getResponseCode() == 200) {
                        SncSettingsPreference.setSMSExpected(true);

                        // In debug builds the PIN comes back in the body as pin/expiry, split on
                        // '/'. The PIN and its 14-digit expiry are stored, and verifyDevice runs
                        // directly, with no SMS wait.
                        if (Email.SNC_DEBUG_DEV) {
                            String pin = responseVO.getPIN();
                            if (pin != null) {
                                String pinResponse[] = pin.split("/");
                                if ((pinResponse != null) && (pinResponse.length > 1)
                                        && (pinResponse[0] != null) && (pinResponse[1] != null)) {
                                    EmailLog.v(CLASS_NAME, "pinResponse[0] received");
                                    EmailLog.v(CLASS_NAME, "pinResponse[1] :: " + pinResponse[1]);

                                    SncSettingsPreference.setPin(pinResponse[0]);
                                    SncSettingsPreference.setPinExpiryDate(pinResponse[1]);
                                }
                            }

                            // Let's mark the boolean to false
                            SncSettingsPreference.setSMSExpected(false);
                            // set provisioning state.
                            provisioningState = SncSettingsPreference.getProvisioningState();
                            EmailLog.e(CLASS_NAME, "prov state change from " + provisioningState
                                    + " to " + "pin_received");
                            SncSettingsPreference.setProvisioningState(1);

                            // Invoke verifyDevice API
                            verifyDevice();
                        }
                    } else {
                        // Server error details replace the HTTP status and message with the
                        // server's own error_code and error_text.
                        if (responseVO.getErrorBundle() != null) {
                            responseStatus = responseVO.getErrorBundle().getInt("error_code");
                            responseString = responseVO.getErrorBundle().getString("error_text");
                        }
                    }

                }
            } else {
                EmailLog.e(CLASS_NAME, "Response is NULL");
            }

        } catch (MessagingException ste) {
            // A transport failure keeps status -1 and maps the exception to a user-facing string,
            // so the finally block reports it.
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            // Send error callback unless the request succeeded
            if (responseStatus != 200) {
                SyncConnectImpl.isTimerRunning = false;
                EmailLog.e(CLASS_NAME, "Sending ErrorCallback for RequestPIN API");
                sendErrorCallback(responseStatus, responseString);
            }
        }
    }

    /**
     * Calls verifyDevice API and send the appropriate callbacks
     */
    private void verifyDevice() {
        // Exchanges MDN:PIN for the list of available endpoints. It marks the device verified,
        // caches the raw XML, and then either replays a parked add-account, checks the token
        // (validate mode) or reports the list.
        EmailLog.v(CLASS_NAME, "Into verifyDevice() method");

        int responseStatus = -1;
        String responseString = null;
        List<SncEndpoint> endpointList = null;
        // Read once at entry, so the callbacks chosen below follow the mode the call started in
        // even if a nested call changes the flag.
        final boolean isValidateToken = SncSettingsPreference.getValidateToken();

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            if (!isValidateToken) {
                CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                        mContext.getString(R.string.snc_invalid_mdn), endpointList);
            }
            return;
        } else if (isPINExpired()) {
            EmailLog.e(CLASS_NAME, "Pin Expired. Regenerating the PIN.");
            SncSettingsPreference.setPinExpiryDate(null);
            requestPIN();
            return;
        }

        // Get the PIN
        String pin = SncSettingsPreference.getPin();
        EmailLog.v(CLASS_NAME, "PIN available :: " + (pin != null));
        // Combine the MDN and PIN using a delimiter
        String mdnPIN = getMDN() + ":" + pin;
        // Get the MDN Encoded string
        String encodedMDN = Base64.encodeToString(mdnPIN.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic2 " + encodedMDN);
        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authTwo/verifyDevice", hMap);

            // A null response ends the call without any callback.
            if (response == null) {
                return;
            }

            responseStatus = response.getResponseCode();
            responseString = response.getResponseMessage();
            VerifyDeviceResponseVO responseVO = null;

            if (response.getResponseBody().length > 0) {
                responseVO = new VerifyDeviceResponseVO();
                boolean bRet = ParserUtil.verifyDeviceResponseXML(response.getResponseBody(),
                        responseVO);
                if (!bRet) {
                    responseString = mContext.getString(R.string.snc_parser_exception);
                } else if (responseStatus == 200) {
                    // 0 is the success status handed to listeners, in place of the HTTP 200.
                    responseStatus = 0;
                    // Create the SncEndpointList object for the App
                    endpointList = responseVO.getEndpointList();
                    // set provisioning state.
                    int provisioningState = SncSettingsPreference.getProvisioningState();
                    EmailLog.e(CLASS_NAME, "prov state change from " + provisioningState + " to "
                            + "verified");
                    // State 2 is the one the logs call verified. addEndpoint sends requests
                    // through getToken while this state holds.
                    SncSettingsPreference.setProvisioningState(2);
                    SncSettingsPreference.setRegistered(responseVO.isRegistered());
                    SncSettingsPreference.setSncIconFetchDone(true);
                    EmailLog.v(CLASS_NAME, "IsUserRegistered :: " + responseVO.isRegistered());
                    // An unregistered user has nothing to restore, so the restore flow is marked
                    // done.
                    if (!responseVO.isRegistered()) {
                        // User is not registered.
                        SncSettingsPreference.setSncRestoreFlowDone(true);
                    }
                    // The raw body is cached in private storage as sncAvailableAccounts.xml;
                    // getToken and checkToken read it back to find userEndpointIds. A write
                    // failure is thrown to the outer catch and handled as a general error.
                    OutputStream os = null;
                    try {
                        // Dump this output to a local file
                        os = mContext.openFileOutput("sncAvailableAccounts.xml",
                                Context.MODE_PRIVATE);
                        os.write(response.getResponseBody());
                    } finally {
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // In validate mode the list is not reported. checkToken goes on to obtain a
                    // fresh token with the stored credentials.
                    if (isValidateToken) {
                        checkToken();
                        return;
                    }

                    if (endpointList != null) {
                        DatabaseUtils.organizeEndpointList(endpointList);
                    }

                    // If the pending entry returned is an add-account request, it is replayed at
                    // once and reports through its own callback instead of the available-accounts
                    // one.
                    if (mPendingQueue.length() > 0) {
                        Request req = mPendingQueue.get();
                        if ((req != null) && (req.isAddEndpoint())) {
                            EmailLog.d(CLASS_NAME, "verifyDevice processing pending "
                                    + "addUserEndpoint req");
                            mPendingQueue.remove(req.getType());
                            processRequest(req);
                            return;
                        }
                    }

                    // Post the callback to the application
                    CallbackController.getInstance().sendGetAvailableAccountsCallback(
                            responseStatus, responseString, endpointList);
                    return;
                }
            }

            EmailLog.v(CLASS_NAME, "VerifyDeviceRetryCount :: "
                    + SyncConnectImpl.sVerifyDeviceRetryCount);
            // Allows one recovery per request, since processRequest sets sVerifyDeviceRetryCount
            // to 1. Clearing the expiry forces a new PIN on the next attempt, and validateToken
            // fails the waiting requests.
            if ((responseStatus == 401) && (SyncConnectImpl.sVerifyDeviceRetryCount > 0)) {
                // We have received 401 error, it is immaterial whether
                // PIN has expired or it is a case of some
                // other mismatch in credentials. Lets wipe out PIN
                // Expiry time so that request PIN will be sent out
                SncSettingsPreference.setPinExpiryDate(null);
                SyncConnectImpl.sVerifyDeviceRetryCount--;
                validateToken();
                return;
            }

            if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                responseStatus = responseVO.getErrorBundle().getInt("error_code");
                responseString = responseVO.getErrorBundle().getString("error_text");
                // Server code 80383 or the text "Pin expired." counts as an expired PIN: the
                // expiry is cleared and validateToken is called, the same as for a 401 above.
                if ((responseStatus == 80383)
                        || (responseString.equalsIgnoreCase("Pin expired."))) {
                    EmailLog.e(CLASS_NAME, "Pin Expired. Regenerating the PIN.");
                    SncSettingsPreference.setPinExpiryDate(null);
                    validateToken();
                    return;
                }
            }

            DatabaseUtils.organizeEndpointList(endpointList);

            // Post the callback to the application
            if (!isValidateToken) {
                CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                        responseString, endpointList);
                return;
            }

            // Check for the error condition
            if ((responseStatus == 401) && (SyncConnectImpl.sVerifyDeviceRetryCount >= 0)) {
                return;
            }

            EmailLog.e(CLASS_NAME, "Sending ErrorCallback for VerifyDevice API");
            sendErrorCallback(responseStatus, responseString);
            SncSettingsPreference.setValidateToken(false);

        } catch (MessagingException ste) {
            // Transport failures map to a message. Status stays -1 unless the response code was
            // already read.
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
            if (!isValidateToken) {
                CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                        responseString, endpointList);
            } else {
                EmailLog.e(CLASS_NAME, "Sending ErrorCallback for VerifyDevice API");
                sendErrorCallback(responseStatus, responseString);
                SncSettingsPreference.setValidateToken(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
            if (!isValidateToken) {
                CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                        responseString, endpointList);
                return;
            }

            EmailLog.e(CLASS_NAME, "Sending ErrorCallback for VerifyDevice API");
            sendErrorCallback(responseStatus, responseString);
            SncSettingsPreference.setValidateToken(false);
        }
    }

    /**
     * Invoked only if ValidateToken is requested
     */
    private void checkToken() {
        // Runs after verifyDevice succeeds in validate mode. It rebuilds the primary user's
        // credentials from the SNC HostAuth and the cached endpoint XML and calls getToken with
        // them.
        EmailLog.v(CLASS_NAME, "Into checkToken() method");
        // Check if prior successful getToken request exists or not, if yes
        // Invoke getToken();
        // Else, notify application
        String token = SncSettingsPreference.getAuthToken();

        // With no token stored there is nothing to renew, so the parked requests are replayed as
        // they are.
        if (token == null) {
            flushPendingRequestQueue();
        } else {
            String username = null;
            String password = null;

            // The SNC HostAuth row holds the login and password that were used for the last token.
            HostAuth hostAuth = DatabaseUtils.getSncHostAuth(mContext);
            if (hostAuth != null) {
                username = hostAuth.mLogin;
                password = hostAuth.mPassword;
            }

            EmailLog.v(CLASS_NAME, "Restoring Token with Username :: " + username);

            // Without stored credentials the token cannot be renewed. Before initial provisioning
            // a parked add-account is replayed, since it carries its own credentials. Otherwise
            // the restore fails, and after provisioning the user is also asked to update the
            // password.
            if ((username == null) || (password == null)) {
                if (!SncSettingsPreference.isInitialProvisioningDone()) {
                    SncSettingsPreference.setValidateToken(false);

                    if (mPendingQueue.length() > 0) {
                        Request req = mPendingQueue.get();
                        if ((req != null) && (req.isAddEndpoint())) {
                            flushPendingRequestQueue();
                            return;
                        }
                    }

                    sendErrorCallback(-1, mContext.getString(R.string.snc_restore_failed));
                } else {
                    SncSettingsPreference.setValidateToken(false);
                    // Primary account deleted
                    EmailLog.e(CLASS_NAME, "Primary account is deleted.");
                    showSncPasswordUpdateNotification();
                    sendErrorCallback(-1, mContext.getString(R.string.snc_restore_failed));
                }
                return;
            }

            // Find the userEndpointId associated with this user
            SncUserEndpoint userEndpoint = DatabaseUtils.getUserEndpointDetails(mContext, username,
                    "sncAvailableAccounts.xml");
            if (userEndpoint != null) {
                SncUserInfo userCredentials = new SncUserInfo();

                // Populate the required fields
                userCredentials.setEndpointId(userEndpoint.getEndpointId());
                userCredentials.setUserName(userEndpoint.getUserName());
                userCredentials.setPassword(password);
                userCredentials.setAccountName(userEndpoint.getAccountName());
                userCredentials.setDisplayName(userEndpoint.getDisplayName());
                userCredentials.setProvider(userEndpoint.getProvider());
                userCredentials.setSncServiceList(userEndpoint.getSncServiceList());

                Bundle data = new Bundle();
                data.putParcelable("UserInfo", userCredentials);

                // The validate flag is still set, so on success getToken clears it and flushes the
                // pending queue.
                getToken(data);
            } else {
                SncSettingsPreference.setValidateToken(false);
                // Primary account deleted
                EmailLog.e(CLASS_NAME, "Primary account is deleted.");
                showSncPasswordUpdateNotification();
                sendErrorCallback(-1, mContext.getString(R.string.snc_restore_failed));
            }
        }
    }

    /**
     * Convert input stream to byte array
     */
    private byte[] getBytesFromStream(FileInputStream is) {
        // Reads the whole stream in 256-byte chunks. A read error is logged and the bytes read so
        // far are returned. The caller still owns and closes the input stream.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int len = 0;
        byte buffer[] = new byte[256];

        try {
            while (-1 != (len = is.read(buffer))) {
                os.write(buffer, 0, len);
            }
            os.flush();
            os.close();
        } catch (Exception ex) {
            EmailLog.e(CLASS_NAME, "Exception in getBytesFromStream " + ex);
        }

        return os.toByteArray();
    }

    /**
     * Generate the service list
     *
     * @param sncServiceList The List of SncService instances
     * @return XML representation of Service List
     */
    private String getServiceList(List<SncService> sncServiceList) {
        // Builds the sncServices fragment. Services 1 and 3 give <sncServices><sncService
        // serviceId="1" /><sncService serviceId="3" /></sncServices>, and a null or empty list
        // gives an empty sncServices element.
        StringBuffer serviceString = new StringBuffer();
        if ((sncServiceList != null) && (sncServiceList.size() > 0)) {

            for (SncService service : sncServiceList) {
                EmailLog.v(CLASS_NAME, "Adding Service :: " + service.getServiceName());
                serviceString.append("<sncService serviceId=\"");
                serviceString.append(service.getServiceId());
                serviceString.append("\" />");
            }
        }

        return "<sncServices>" + serviceString + "</sncServices>";
    }

    /**
     * Gets the token for a specific user
     */
    private void getToken(Bundle data) {
        // Exchanges MDN:PIN and a user's mail credentials for an auth token. On success it stores
        // the token and, during first-time provisioning, restores the user's accounts. It then
        // reports through the add-account callback, or in validate mode flushes or fails the
        // pending queue.
        EmailLog.v(CLASS_NAME, "Into getToken() method");

        int responseStatus = -1;
        int getTokenResponseStatus = -1;
        String responseString = null;
        long accountId = -1;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            // A missing MDN produces an add-account error only outside validate mode.
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendAddAccountCallback(responseStatus,
                        mContext.getString(R.string.snc_invalid_mdn), accountId);
            }
            return;
        }

        // Retrieve the user credentials from the bundle
        SncUserInfo userInfo = (SncUserInfo) data.getParcelable("UserInfo");
        // No credentials in the bundle is always reported as an invalid parameter, whatever the
        // mode.
        if (userInfo == null) {
            EmailLog.e(CLASS_NAME, "Error in getting the UserInfo");
            CallbackController.getInstance().sendAddAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_param), accountId);
            return;
        } else if (isPINExpired()) {
            EmailLog.e(CLASS_NAME, "Pin Expired. Regenerating the PIN.");
            // POST the Pre existing pending request (if any) to the pending
            // queue
            if (APIRequestQueue.getInstance().getLastAPIExecuted() == SyncConnectConstants.APIRequestType.ADD_ENDPOINT) {
                mPendingQueue.addAddEndpointRequestOnQueue(mContext, userInfo);
            }
            validateToken(503, "Pin expired.");
            SncSettingsPreference.setProvisioningState(-1);
            return;
        }

        // Get the PIN
        String pin = SncSettingsPreference.getPin();
        // Combine the MDN and PIN using a delimiter
        String mdnPIN = getMDN() + ":" + pin;
        // Get the MDN PIN Encoded string
        String encodeMDN = Base64.encodeToString(mdnPIN.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic2 " + encodeMDN);

        // Query the endpointId corresponding to the provider of this
        // account
        SncEndpoint endpoint = DatabaseUtils.getEndpointDetailsFromProviderName(mContext,
                userInfo.getProvider());
        if (endpoint == null) {
            EmailLog.e(CLASS_NAME, "Endpoint does not exists");

            CallbackController.getInstance().sendAddAccountCallback(-1,
                    mContext.getString(R.string.snc_get_endpoint_failed), -1L);
            return;
        } else {
            userInfo.setEndpointId(endpoint.getEndpointId());
        }

        // Query the userEndpointId
        String userEndpointId = null;

        // Looks in the cached available-accounts XML for an existing userEndpointId with exactly
        // the same user name (case-sensitive). A missing file just leaves the id out.
        FileInputStream fs = null;
        try {
            // Open and read data from the XML
            fs = mContext.openFileInput("sncAvailableAccounts.xml");
            if (fs != null) {
                byte[] byteXML = getBytesFromStream(fs);

                VerifyDeviceResponseVO respVO = new VerifyDeviceResponseVO();
                ParserUtil.verifyDeviceResponseXML(byteXML, respVO);

                List<SncUserEndpoint> list = respVO.getUserEndpointList();
                if ((list != null) && (list.size() > 0)) {
                    for (SncUserEndpoint userEndpoint : list) {
                        if (userEndpoint.getUserName().equals(userInfo.getUserName())) {
                            userEndpointId = userEndpoint.getUserEndpointId();
                            break;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Generate XML request
        String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?> \n"
                + "<sncGetToken xmlns:ns2=\"http://sync.example/snc/endpoints/request\" " + "endpointId=\""
                + userInfo.getEndpointId();

        // Append the userEndpointId if one was found
        if (userEndpointId != null) {
            // The attribute is added only when a match was found. Otherwise the request has no
            // userEndpointId attribute at all.
            xmlData += ("\" userEndpointId=\"" + userEndpointId);
        }

        // User-supplied strings pass through escapeXml so quotes and angle brackets cannot break
        // the attribute values. The endpoint ids are inserted as they are.
        xmlData += ("\" email=\"" + escapeXml(userInfo.getUserName()) + "\" password=\""
                + escapeXml(userInfo.getPassword()) + "\" accountName=\""
                + escapeXml(userInfo.getAccountName()) + "\" displayName=\""
                + escapeXml(userInfo.getDisplayName()) + "\">"
                + getServiceList(userInfo.getSncServiceList()) + "</sncGetToken>");

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpPostRequest(xmlData.getBytes(),
                    "/snc/user/authTwo/getToken", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                // Keeps the raw HTTP code, because responseStatus is later rewritten to 0, to a
                // background-restore status or to a server error code.
                getTokenResponseStatus = responseStatus;
                GetTokenResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new GetTokenResponseVO();
                    boolean bRet = ParserUtil.getTokenResponseXML(response.getResponseBody(),
                            responseVO);

                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    } else if (responseStatus == 201) {
                        responseStatus = 0;
                        EmailLog.v(CLASS_NAME, "Token received :: " + (responseVO.getToken() != null));
                        EmailLog.v(CLASS_NAME, "Expiry Date :: " + responseVO.getExpiryDate());

                        // Update the Auth token for the corresponding email
                        DatabaseUtils.updateSncHostAuthEntries(mContext, responseVO.getToken());
                        SncSettingsPreference.updateGetTokenSuccess(responseVO);
                        clearSncPasswordUpdateNotification();
                        addToCredentialPreferences(userInfo.getUserName(), userInfo.getPassword());

                        // Wait before querying the endpoints
                        try {
                            // Blocks this thread for 5 s before asking for the endpoints. An
                            // interrupt simply ends the wait early.
                            Thread.sleep(DELAY_GET_ENDPOINTS_AFTER_GETTOKEN);
                        } catch (InterruptedException e) {
                            // nothing to do
                        }
                        // Call GetUserEndpoints if account has to
                        // restored
                        if (!SncSettingsPreference.isInitialProvisioningDone()) {

                            // restoreUserEndpoints
                            Bundle b = getUserEndpoints(true);
                            if (b != null) {
                                responseStatus = b.getInt("status_code");
                                responseString = b.getString("status_text");

                                EmailLog.v(CLASS_NAME,
                                        "ResponseStatus for getKey/getEndpoints :: "
                                                + responseStatus);
                                // A 401 here means getUserEndpoints has already parked a
                                // background fetch and called validateToken, so this returns with
                                // no further callback.
                                if (responseStatus == 401) {
                                    EmailLog.e(CLASS_NAME,
                                            "401 received for GetKey/GetUserEndpoints in background");
                                    return;
                                } else if (responseStatus != 0) {
                                    // Putting the state back to 2 (verified) makes the next
                                    // addEndpoint go through getToken again.
                                    SncSettingsPreference.setProvisioningState(2);
                                } else {
                                    // Provisioning is complete, and any queued VERIFY_DEVICE is no
                                    // longer needed, so it is removed.
                                    SncSettingsPreference.setInitialProvisioningStatus(true);
                                    // Delete getKey from the queue if
                                    // successful
                                    APIRequestQueue.getInstance().remove(
                                            SyncConnectConstants.APIRequestType.VERIFY_DEVICE);
                                }
                            }

                            // If any Exchange accounts are present,
                            // then we need to mark
                            // pending profile update flag
                            Account accounts[] = Account.restoreAccounts(mContext);
                            if (accounts != null) {
                                for (Account a : accounts) {
                                    if (ServiceProvider.isAccountTypeExchange(a.mAccountType)) {
                                        DatabaseUtils.setUpdateProfileStatus(mContext,
                                                SyncConnectConstants.RequestState.PENDING_STATE);
                                        break;
                                    }
                                }
                            }

                        }

                        // Query the accountId from the email id
                        accountId = DatabaseUtils.getAccountIdFromEmailId(mContext,
                                userInfo.getUserName());
                    }
                }
                // Retries on 401 by calling itself with the same bundle while sTokenRetryCount is
                // above 0; the count goes 3, 2, 1, 0. After that validateToken runs and the state
                // drops to -1.
                if (getTokenResponseStatus == 401) {
                    EmailLog.v(CLASS_NAME, "TokenRetryCount :: " + SyncConnectImpl.sTokenRetryCount);
                    if (SyncConnectImpl.sTokenRetryCount > 0) {
                        EmailLog.v(CLASS_NAME, "Retrying getToken for count :: "
                                + SyncConnectImpl.sTokenRetryCount);
                        SyncConnectImpl.sTokenRetryCount--;
                        getToken(data);
                        return;
                    }

                    // Sends out validateToken
                    validateToken();
                    SncSettingsPreference.setProvisioningState(-1);
                    return;
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                    // A server-side expired PIN is handled like the check at entry: the
                    // add-account is parked, the expiry cleared and validateToken called with
                    // 80383.
                    if ((responseStatus == 80383)
                            || (responseString.equalsIgnoreCase("Pin expired."))) {
                        EmailLog.e(CLASS_NAME, "Pin Expired. Regenerating the PIN.");
                        // POST the Pre existing pending request (if any) to
                        // the pending queue
                        if (APIRequestQueue.getInstance().getLastAPIExecuted() == SyncConnectConstants.APIRequestType.ADD_ENDPOINT) {
                            mPendingQueue.addAddEndpointRequestOnQueue(mContext, userInfo);
                        }
                        SncSettingsPreference.setPinExpiryDate(null);
                        validateToken(80383, "Pin expired.");
                        SncSettingsPreference.setProvisioningState(-1);
                        return;
                    }
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        }

        // After provisioning, a failure other than 401 shows the password-update notification
        // unless the user has already updated the password.
        if (SncSettingsPreference.isInitialProvisioningDone()
                && (getTokenResponseStatus != 401)
                && (getTokenResponseStatus != 201)) {
            // Ask the user to update the password if not done yet
            if (!SncSettingsPreference.isSncPasswordUpdationDone()) {
                showSncPasswordUpdateNotification();
            }
        }

        EmailLog.v(CLASS_NAME, "Retry Count :: " + SyncConnectImpl.sRetryCount);
        // Any 201 sends a validate-token success with status 0, even when the background restore
        // that followed failed.
        if (getTokenResponseStatus == 201) {
            CallbackController.getInstance().sendValidateTokenCallback(0, responseString);
        }

        // Outside validate mode the add-account callback carries the final status: 0 with the
        // account id on success, or the restore or server error.
        if (!SncSettingsPreference.getValidateToken()) {
            CallbackController.getInstance().sendAddAccountCallback(responseStatus,
                    responseString, accountId);
        } else {
            // In validate mode a full success clears the flag and replays the parked requests, now
            // with the new token.
            if ((getTokenResponseStatus == 201) && (responseStatus == 0)) {
                SncSettingsPreference.setValidateToken(false);
                flushPendingRequestQueue();
            } else {
                // POST the error message to the application
                if ((getTokenResponseStatus != 401) && (responseStatus != 0)
                        && (responseStatus != 401)) {
                    EmailLog.e(CLASS_NAME, "Sending ErrorCallback for GetToken API");
                    sendErrorCallback(responseStatus, responseString);
                    SncSettingsPreference.setValidateToken(false);
                }
                CallbackController.getInstance().sendValidateTokenCallback(responseStatus,
                        responseString);
            }
        }
    }

    /**
     * Retrieves the endpoint list for a specific MDN
     */
    private void getEndpoints() {
        // Fetches the master list of available endpoints with the token. It overwrites the
        // available-accounts cache and reports through the available-accounts callback unless
        // token validation is running.
        EmailLog.v(CLASS_NAME, "Into getEndpoints() method");

        int responseStatus = -1;
        String responseString = null;
        List<SncEndpoint> endpointList = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), endpointList);
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            // The reply has the same layout as verifyDevice, so the same parser and VO are reused.
            String apiName = "/snc/user/authThree/masterEndpoints";

            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                VerifyDeviceResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new VerifyDeviceResponseVO();
                    boolean bRet = ParserUtil.verifyDeviceResponseXML(response.getResponseBody(),
                            responseVO);

                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_get_endpoint_failed);
                    } else if (responseStatus == 200) {
                        responseStatus = 0;

                        // Overwrites the cache that verifyDevice wrote, so later lookups use the
                        // newest master list.
                        OutputStream os = null;
                        try {
                            // Dump this output to a local file
                            os = mContext.openFileOutput("sncAvailableAccounts.xml",
                                    Context.MODE_PRIVATE);
                            os.write(response.getResponseBody());
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Create the SncEndpointList object for the
                        // App
                        endpointList = responseVO.getEndpointList();
                    }
                }

                // One 401 retry: the request is parked and validateToken sets the validate flag.
                // The finally block still runs after the return but sees the flag set and posts
                // nothing.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addGetEndpointsRequestOnQueue(mContext);
                    validateToken();
                    return;
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {

            // Callbacks are held back while token validation is in progress; a parked copy reports
            // later when it is replayed.
            if (!SncSettingsPreference.getValidateToken()) {

                // Organize this list
                if (endpointList != null) {
                    DatabaseUtils.organizeEndpointList(endpointList);
                }

                // Post the callback to the application
                CallbackController.getInstance().sendGetAvailableAccountsCallback(responseStatus,
                        responseString, endpointList);
            }
        }
    }

    /**
     * Retrieves the list of user accounts configured on the device
     */
    private Bundle getUserEndpoints(boolean isBackground) {
        // Fetches the user's configured endpoints. It updates the local accounts and
        // sncUserAccounts.xml and returns a bundle with status_code and status_text. Only a
        // missing MDN makes it return null.
        EmailLog.v(CLASS_NAME, "Into getUserEndpoints() method");

        int responseStatus = -1;
        String responseString = null;
        List<SncUserEndpoint> userEndpointList = null;
        Bundle b = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendGetConfiguredAccountsCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), userEndpointList);
            // The only path that returns null. getToken checks for null before reading the bundle.
            return b;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            String apiName = "/snc/user/authThree/endpoints";

            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                VerifyDeviceResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new VerifyDeviceResponseVO();
                    boolean bRet = ParserUtil.verifyDeviceResponseXML(response.getResponseBody(),
                            responseVO);

                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_get_endpoint_failed);
                    } else if (responseStatus == 200) {
                        responseStatus = 0;

                        OutputStream os = null;
                        try {
                            // Dump this output to a local file
                            os = mContext.openFileOutput("sncUserAccounts.xml",
                                    Context.MODE_PRIVATE);
                            os.write(response.getResponseBody());
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Create the SncEndpointList object for the
                        // App
                        userEndpointList = responseVO.getUserEndpointList();

                        // Sync to the account database
                        updateAccountDatabase(userEndpointList, true);

                        // Delete the accounts from account database
                        deleteFromAccountDatabase(userEndpointList,
                                SyncConnectConstants.APIRequestType.GET_USER_ENDPOINTS);
                    }
                } else if (responseStatus == 202) {
                    responseStatus = 503;
                    responseString = mContext.getString(R.string.snc_get_endpoint_failed);
                }

                // A 401 parks the foreground or background variant as the caller needs, then calls
                // validateToken. Because it does not return, the bundle built below carries 401,
                // which getToken checks.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    Request req = new Request();
                    if (isBackground) {
                        req.setType(SyncConnectConstants.APIRequestType.GET_USER_ENDPOINTS_BG);
                    } else {
                        req.setType(SyncConnectConstants.APIRequestType.GET_USER_ENDPOINTS);
                    }
                    mPendingQueue.add(req);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {

            // Post the callback to the application
            if (!isBackground) {
                if (!SncSettingsPreference.getValidateToken()) {
                    CallbackController.getInstance().sendGetConfiguredAccountsCallback(
                            responseStatus, responseString, userEndpointList);
                }
            }
        }

        // Save response to bundle
        b = new Bundle();
        b.putInt("status_code", responseStatus);
        b.putString("status_text", responseString);

        return b;
    }

    /**
     * Updates the account database
     */
    private void updateAccountDatabase(List<SncUserEndpoint> userEndpointList, boolean isBackground) {
        // Sync to the account database
        final int size = userEndpointList.size();
        // userEndpointList must not be null. Endpoints already linked to a local account (the
        // lookup gives -1L when none is) are skipped, so a repeated fetch creates no duplicates.
        for (int i = 0; i < size; i++) {
            final SncUserEndpoint userEndpoint = userEndpointList.get(i);

            DatabaseUtils.printSncUserEndpoint(userEndpoint);

            if ((userEndpoint != null)
                    && (DatabaseUtils.getAccountIdFromUserEndpointId(mContext,
                            userEndpoint.getUserEndpointId()) == -1L)) {
                // Query the Provider name from EndpointId
                SncEndpoint endpoint = DatabaseUtils.getEndpointDetails(mContext,
                        userEndpoint.getEndpointId());

                DatabaseUtils.printSncEndpoint(endpoint);

                // The provider stays null when the endpointId is not in the local master list.
                String provider = null;
                if (endpoint != null) {
                    provider = endpoint.getProvider();
                }
                // Set the provider for the given endpoint
                userEndpoint.setProvider(provider);

                // Add this account to the Database
                long accountId = DatabaseUtils.createAccount(mContext, userEndpoint);

                // Only updates that arrive through updateEndpointsDb (ADD and REFRESH) post a
                // notification and a portal callback for each new account.
                if (!isBackground) {
                    // Show a notification to the user
                    showAddAccountNotification(accountId, userEndpoint.getUserName());

                    // Post the callback to the application for the account added from portal
                    CallbackController.getInstance().sendAddAccountFromPortalCallback(accountId,
                            userEndpoint.getUserName());
                }
            }
        }
    }

    /**
     * Show a notification for the added account
     */
    private void showAddAccountNotification(long accountId, String emailId) {
        // Does nothing when the account cannot be restored. The notification id comes from the
        // account id, so each account has its own notification.
        final Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            final Intent intent = Welcome.createOpenAccountInboxIntent(mContext, accountId);
            final String ticker = mContext.getString(R.string.snc_accounts_added_message);
            final String contentTitle = emailId;
            final String contentText = mContext.getString(R.string.snc_accounts_added_message);
            final NotificationController nc = NotificationController.getInstance(mContext);
            nc.postAccountNotification(account, ticker, contentTitle, contentText, intent,
                    NotificationController.getSncNotificationId(accountId));
        }
    }

    /**
     * Show a notification for the deleted account
     */
    private void showDeleteAccountNotification(long accountId, int accountType, String emailId) {
        // The account is already deleted, so the settings intent is built with -1L and the e-mail
        // address instead of a live account.
        final Intent intent = AccountSettingsXL.createAccountSettingsIntent(mContext, -1L, emailId);
        final String ticker = mContext.getString(R.string.snc_accounts_deleted_message);
        final String contentTitle = emailId;
        final String contentText = mContext.getString(R.string.snc_accounts_deleted_message);
        final NotificationController nc = NotificationController.getInstance(mContext);
        nc.postDeleteAccountNotification(accountType, ticker, contentTitle, contentText, intent,
                NotificationController.getSncNotificationId(accountId));
    }

    private void clearSncPasswordUpdateNotification() {
        NotificationController nc = NotificationController.getInstance(mContext);
        // Cancels the password-update notification using the same fixed id that both show methods
        // post with.
        nc.cancelNotification(1342177280);
    }

    private void showSncPasswordUpdateNotification() {
        EmailLog.v(CLASS_NAME, "Into showSncPasswordUpdateNotification() method");
        // Marking the update as not done lets getToken show the prompt again after later failures.
        SncSettingsPreference.setSncPasswordUpdationDone(false);
        // The restore intent carries the locally configured accounts. With none, no notification
        // is posted.
        List<SncUserEndpoint> list = DatabaseUtils.getConfiguredAccountsFromLocalStore(mContext);
        if (list != null && !list.isEmpty()) {
            final Intent intent = SncRestoreAccounts.actionSetupSncIntent(mContext, list);
            final String ticker = mContext.getString(R.string.snc_restore_accounts_label);
            final String contentTitle = mContext
                    .getString(R.string.account_setup_snc_server_restore_settings);
            final String contentText = mContext.getString(R.string.snc_restore_accounts_label);

            final NotificationController nc = NotificationController.getInstance(mContext);
            nc.postSncPasswordUpdateNotification(ticker, contentTitle, contentText, intent,
                    1342177280);

        } else {
            EmailLog.e(CLASS_NAME, "List is empty");
        }
    }

    /**
     * Show a notification Servicer provisioning update action notification
     *
     * @param force true to post the notification even before the initial
     *            provisioning is done
     */
    private void showSncPasswordUpdateNotification1(boolean force) {
        // The same prompt, without the account list. validateToken passes false, so it is skipped
        // before initial provisioning, when the restore flow would have nothing to restore.
        EmailLog.v(CLASS_NAME, "Into showSncPasswordUpdateNotification() method");
        // show the notification only if the intial provisioning is already
        // done.
        if (!force && !SncSettingsPreference.isInitialProvisioningDone()) {
            EmailLog.e(CLASS_NAME, "pwd notification is not sent for initial prov");
        } else {
            SncSettingsPreference.setSncPasswordUpdationDone(false);
            final Intent intent = SncRestoreAccounts.actionSetupSncIntent(mContext);
            final String ticker = mContext.getString(R.string.snc_restore_accounts_label);
            final String contentTitle = mContext
                    .getString(R.string.account_setup_snc_server_restore_settings);
            final String contentText = mContext.getString(R.string.snc_restore_accounts_label);

            final NotificationController nc = NotificationController.getInstance(mContext);
            nc.postSncPasswordUpdateNotification(ticker, contentTitle, contentText, intent,
                    1342177280);
        }
    }

    /**
     * Update the EndpointsDb Account database
     */
    private void updateEndpointsDb(Bundle data) {
        // Brings local accounts in line with the server after a change made elsewhere. The
        // operation name (ADD, DELETE, MODIFY or REFRESH, any case) arrives under "UserInfo". It
        // posts no callback for failures.
        EmailLog.v(CLASS_NAME, "Into updateEndpointsDb() method");
        String operation = data.getString("UserInfo");

        if (operation == null) {
            EmailLog.e(CLASS_NAME, "Endpoint Operation is NULL");
            return;
        } else if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);
        try {
            String apiName = "/snc/user/authThree/endpoints";

            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(apiName, hMap);
            if (response != null) {
                int responseStatus = response.getResponseCode();
                if (response.getResponseBody().length > 0) {
                    VerifyDeviceResponseVO responseVO = new VerifyDeviceResponseVO();
                    boolean bRet = ParserUtil.verifyDeviceResponseXML(response.getResponseBody(),
                            responseVO);

                    // Only a parsed 200 changes anything. Other statuses fall through to the 401
                    // check.
                    if (bRet && (responseStatus == 200)) {
                        responseStatus = 0;
                        OutputStream os = null;
                        try {
                            // Dump this output to a local file
                            os = mContext.openFileOutput("sncUserAccounts.xml",
                                    Context.MODE_PRIVATE);
                            os.write(response.getResponseBody());
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Get the user endpoint list
                        List<SncUserEndpoint> userEndpointList = responseVO.getUserEndpointList();

                        EmailLog.v(CLASS_NAME, "Operation :: " + operation);
                        // New server accounts are created with a notification and a portal
                        // callback each, then one add callback with -1L is posted.
                        if (operation.equalsIgnoreCase("ADD")) {
                            updateAccountDatabase(userEndpointList, false);
                            CallbackController.getInstance().sendAddAccountCallback(0,
                                    "Account added from web", -1L);
                        } else if (operation.equalsIgnoreCase("DELETE")) {
                            // Local accounts missing on the server are removed, with a
                            // portal-delete callback and notification for each.
                            deleteFromAccountDatabase(userEndpointList,
                                    SyncConnectConstants.APIRequestType.UPDATE_ENDPOINTS_DB);
                        } else if (operation.equalsIgnoreCase("MODIFY")) {
                            // Don't do anything
                        } else if (operation.equalsIgnoreCase("REFRESH")) {
                            // REFRESH both adds and removes, and records that the MDN check
                            // passed.
                            updateAccountDatabase(userEndpointList, false);
                            deleteFromAccountDatabase(userEndpointList,
                                    SyncConnectConstants.APIRequestType.UPDATE_ENDPOINTS_DB);
                            SncSettingsPreference.setMdnCheckStatus(true);
                        }

                        // Clears the stored pending operation that syncAll and syncUserAccount
                        // replay, except after REFRESH.
                        if (!operation.equalsIgnoreCase("REFRESH")) {
                            SncSettingsPreference.setSncUpdateEndpointDone(null);
                        }
                    }
                }
                // responseStatus becomes 0 only on success, so this sees the raw HTTP code. The
                // operation is parked so the replay repeats it.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addUpdateEndpointRequestOnQueue(mContext, operation);
                    validateToken();
                }
            }
        } catch (MessagingException ste) {
            // Do nothing
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        }

        return;
    }

    /**
     * Deletes the accounts in the account database
     */
    private void deleteFromAccountDatabase(List<SncUserEndpoint> userEndpointList,
            SyncConnectConstants.APIRequestType apiRequestType) {
        // For each local SNC account, looks for its UUID among the server's userEndpointIds.
        // Example: local UUIDs 11 and 12 against a server list holding only 11 deletes the account
        // for 12. An empty server list deletes every SNC account.
        List<Account> sncAccountList = DatabaseUtils.getAllSncAccounts(mContext);
        if (sncAccountList != null) {
            for (Account account : sncAccountList) {
                EmailLog.v(CLASS_NAME, "Account UUID :: " + account.getUuid());
                // Query the userEndpointId associated with the account and
                // check with server list. If not found delete it.
                boolean isFound = false;
                for (SncUserEndpoint userEndpoint : userEndpointList) {
                    String userEndpointId = userEndpoint.getUserEndpointId();
                    EmailLog.v(CLASS_NAME, "UserEndpointId :: " + userEndpointId);

                    String uepId = account.getUuid();
                    if ((uepId != null) && uepId.equals(userEndpointId)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    // The returned id is used for the delete notification id, since the account
                    // row no longer exists.
                    long accountId = DatabaseUtils.deleteAccount(mContext, account.getUuid());

                    // Remove this userEndpoint from xml
                    removeFromUserEndpointXML(account.getUuid());

                    // Post the callback to the application for the account deleted from portal
                    if (apiRequestType
                            .equals(SyncConnectConstants.APIRequestType.UPDATE_ENDPOINTS_DB)) {
                        CallbackController.getInstance().sendDeleteAccountFromPortalCallback(
                                account.mId, account.getEmailAddress());

                        // Show a notification to the user
                        showDeleteAccountNotification(accountId, account.getAccountType(),
                                account.getEmailAddress());
                    }
                }
            }
        }
    }

    /**
     * Adds the endpoint to a userEndpoint specified
     */
    private void addEndpoint(Bundle data) {
        // Registers a new mail account with the server and creates it locally. Without a usable
        // token it goes through getToken instead, which creates the token and the first account
        // together.
        EmailLog.v(CLASS_NAME, "Into addEndpoint() method");

        int responseStatus = -1;
        String responseString = null;
        long accountId = -1;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendAddAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), accountId);
            return;
        }

        // Get the Token, check its validity
        String token = SncSettingsPreference.getAuthToken();
        int provisioningState = SncSettingsPreference.getProvisioningState();
        EmailLog.v(CLASS_NAME, "ProvisioningState :: " + provisioningState);
        // A missing token, or a device still in state 2 (verified but not yet active), sends the
        // request to getToken, which posts its own add-account callback.
        if ((token == null)
                || SncSettingsPreference.isProvisioningStateVerified()) {
            getToken(data);
            return;
        }

        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Retrieve the user credentials from the bundle
        SncUserInfo userInfo = (SncUserInfo) data.getParcelable("UserInfo");
        if (userInfo == null) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            CallbackController.getInstance().sendAddAccountCallback(-1,
                    mContext.getString(R.string.snc_invalid_param), accountId);
            return;
        }

        // Query the endpointId corresponding to the provider of this
        // account
        SncEndpoint endpoint = DatabaseUtils.getEndpointDetailsFromProviderName(mContext,
                userInfo.getProvider());
        if (endpoint == null) {
            EmailLog.e(CLASS_NAME, "Endpoint does not exists");

            CallbackController.getInstance().sendAddAccountCallback(-1,
                    mContext.getString(R.string.snc_get_endpoint_failed), -1L);
            return;
        } else {
            // The endpoint id is resolved from the provider name, not taken from the caller.
            userInfo.setEndpointId(endpoint.getEndpointId());
        }
        // Generate XML request
        String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?> \n"
                + "<ns2:sncEndpoint xmlns:ns2=\"http://sync.example/snc/endpoints/request\""
                + " endpointId=\"" + userInfo.getEndpointId() + "\" email=\""
                + escapeXml(userInfo.getUserName()) + "\" password=\""
                + escapeXml(userInfo.getPassword()) + "\" accountName=\""
                + escapeXml(userInfo.getAccountName()) + "\" displayName=\""
                + escapeXml(userInfo.getDisplayName()) + "\">"
                + getServiceList(userInfo.getSncServiceList()) + "</ns2:sncEndpoint>";

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        // Send HTTP POST Request to add the user endpoint
        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpPostRequest(xmlData.getBytes(),
                    "/snc/user/authThree/endpoints", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                EndpointResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new EndpointResponseVO();
                    boolean bRet = ParserUtil.endpointResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_add_account_failed);
                    } else if (responseStatus == 201) {
                        responseStatus = 0;
                        SncUserEndpoint userEndpoint = responseVO.getSncUserEndpoint();
                        if (userEndpoint == null) {
                            EmailLog.e(CLASS_NAME, "Error in getting userEndpoint Info");
                            CallbackController.getInstance().sendAddAccountCallback(-1,
                                    mContext.getString(R.string.snc_get_endpoint_failed), accountId);
                            return;
                        }

                        // Set the provider for the given endpoint
                        SncEndpoint addedEndpoint = DatabaseUtils.getEndpointDetails(mContext,
                                userEndpoint.getEndpointId());
                        // The return still runs the finally block, which posts the -1 status and
                        // the endpoint-failure message.
                        if (addedEndpoint == null) {
                            EmailLog.e(CLASS_NAME, "Endpoint does not exists");
                            responseStatus = -1;
                            responseString = mContext.getString(R.string.snc_get_endpoint_failed);
                            return;
                        }
                        String provider = addedEndpoint.getProvider();
                        userEndpoint.setProvider(provider);

                        // The password is stored under the name the server returned, before the
                        // local account is created.
                        addToCredentialPreferences(userEndpoint.getUserName(), userInfo
                                .getPassword());
                        // Add this account(userEndpoint) to the Database
                        accountId = DatabaseUtils.createAccount(mContext, userEndpoint);

                        // Add this UserEndpoint to userEndpoint xml
                        addToUserEndpointXML(userEndpoint);
                    }
                }

                // One 401 retry. With SNC accounts present the request is parked as ADD_ENDPOINT.
                // With none, it is parked as GET_TOKEN so the replay obtains a token. Recording
                // ADD_ENDPOINT lets sendErrorCallback report through the add-account callback.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if
                    // any) to the pending queue

                    SyncConnectImpl.sRetryCount--;
                    List<Account> sncAccountList = DatabaseUtils.getAllSncAccounts(mContext);
                    Request req = new Request();
                    if ((sncAccountList != null) && (sncAccountList.size() > 0)) {
                        req.setType(SyncConnectConstants.APIRequestType.ADD_ENDPOINT);
                    } else {
                        req.setType(SyncConnectConstants.APIRequestType.GET_TOKEN);
                    }
                    req.setData(data);
                    mPendingQueue.add(req);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.ADD_ENDPOINT);
                    validateToken();
                    return;
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");

                    // Server code 80385 is written to the critical log as a failed backup for this
                    // user.
                    if (responseStatus == 80385) {
                        // Log the failure to back up the account
                        ServiceLogger.CriticalLogStats.logStats("Failed to backup: "
                                + userInfo.getUserName() + " status: " + responseStatus);
                    }
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {

            // Post the callback to the application
            if (!SncSettingsPreference.getValidateToken()) {
                // This is also the success callback. It carries 0 and the new account id after a
                // 201.
                CallbackController.getInstance().sendAddAccountCallback(responseStatus,
                        responseString, accountId);
            }
        }
    }

    /**
     * Add the specified userEndPoint to the credential preferences for this
     * userName, provider combination
     */
    private void addToCredentialPreferences(String userName, String password) {
        // Stores the password under the user name in a private preferences file. A second call for
        // the same user replaces the value, and deactivateSnc clears the whole file.
        SharedPreferences sharedPref = mContext.getSharedPreferences("snc_accounts_credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(userName, password);

        editor.commit();
    }

    /**
     * Add the specified userEndPoint to the xml data structure for this user
     */
    private void addToUserEndpointXML(SncUserEndpoint sncUserEndpoint) {
        // Adds one sncUserEndpoint element to the cached sncUserAccounts.xml so it matches the
        // server without a new fetch. It parses the file, appends the element and writes the whole
        // document back.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            fs = mContext.openFileInput("sncUserAccounts.xml");
            Document doc = docBuilder.parse(fs);
            // The first child is taken as the root element that holds the sncUserEndpoint entries.
            Node sncUserEndpoints = doc.getFirstChild();

            // If sncUserEndpoints does not exist, create it
            if (sncUserEndpoints == null) {
                sncUserEndpoints = doc.createElement("ns2:sncUserEndpoints");
            }

            // Create userEndpoint object
            Element newSncUserEndpoint = doc.createElement("sncUserEndpoint");
            newSncUserEndpoint.setAttribute("userName", sncUserEndpoint.getUserName());
            newSncUserEndpoint.setAttribute("userEndpointId", sncUserEndpoint.getUserEndpointId());
            newSncUserEndpoint.setAttribute("endpointId", sncUserEndpoint.getEndpointId());
            newSncUserEndpoint.setAttribute("displayOrder", sncUserEndpoint.getDisplayOrder());
            newSncUserEndpoint.setAttribute("accountName", sncUserEndpoint.getAccountName());
            newSncUserEndpoint.setAttribute("displayName", sncUserEndpoint.getDisplayName());
            // defaultFlag is written only when the server sent one.
            if (sncUserEndpoint.getDefaultFlag() != null) {
                newSncUserEndpoint.setAttribute("defaultFlag", sncUserEndpoint.getDefaultFlag());
            }

            // Query the provider for this endpoint
            SncEndpoint endpoint = DatabaseUtils.getEndpointDetails(mContext, sncUserEndpoint
                    .getEndpointId());
            // The provider attribute is added only when the master endpoint is known locally.
            if (endpoint != null) {
                newSncUserEndpoint.setAttribute("provider", endpoint.getProvider());
            }

            // Create sncServices object
            Element newSncServices = doc.createElement("sncServices");
            List<SncService> serviceList = sncUserEndpoint.getSncServiceList();
            if ((serviceList != null) && (serviceList.size() > 0)) {
                final int size = serviceList.size();
                for (int i = 0; i < size; i++) {
                    SncService subscribedService = serviceList.get(i);
                    Element newService = doc.createElement("sncService");
                    newService.setAttribute("serviceId", subscribedService.getServiceId());

                    // Query the endpoint instance to get service name and
                    // isNotified flag
                    if (endpoint != null) {
                        // The service name and isNotified flag come from the master endpoint entry
                        // with the same serviceId.
                        for (SncService service : endpoint.getSncServiceList()) {
                            if (service.getServiceId().equals(subscribedService.getServiceId())) {
                                newService.setAttribute("name", service.getServiceName());
                                newService.setAttribute("isNotified", service.getIsNotified());
                                break;
                            }
                        }
                    }

                    newSncServices.appendChild(newService);
                }
            }
            newSncUserEndpoint.appendChild(newSncServices);

            sncUserEndpoints.appendChild(newSncUserEndpoint);

            // Write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Writes back to the same private file that openFileInput read, under the app's files
            // directory.
            File f = new File(mContext.getFilesDir() + "/sncUserAccounts.xml");
            StreamResult result = new StreamResult(f);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
        } catch (FileNotFoundException e) {
            // Perhaps the local xml file is deleted, so query the server
            EmailLog.e(CLASS_NAME, "Local XML File not found, so calling Example Server");
            getUserEndpoints(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Modifies the existing account
     */
    private void modifyEndpoint(Bundle data) {
        // Updates an existing account on the server with a PUT, then replaces its entry in the
        // cached XML and, when a new password was given, in the credential preferences.
        EmailLog.v(CLASS_NAME, "Into modifyEndpoint() method");

        int responseStatus = -1;
        String responseString = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendModifyAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn));
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Retrieve the user credentials from the bundle
        SncUserInfo userInfo = (SncUserInfo) data.getParcelable("UserInfo");
        if (userInfo == null) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            CallbackController.getInstance().sendModifyAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_param));
            return;
        }

        // Generate XML request
        String xmlData = "";
        xmlData += "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?> \n"
                + "<ns2:sncEndpoint xmlns:ns2=\"http://sync.example/snc/endpoints/request\"" + " endpointId=\""
                + userInfo.getEndpointId() + "\" email=\"" + escapeXml(userInfo.getUserName())
                + "\" userEndpointId=\"" + userInfo.getUserEndpointId();

        // The password attribute is sent only when one is given, and modifyPassword always says
        // "true" or "false". A full body has email, userEndpointId, password, modifyPassword,
        // accountName and displayName, in that order.
        if (userInfo.getPassword() != null) {
            xmlData += ("\" password=\"" + escapeXml(userInfo.getPassword()));
        }
        if (userInfo.getModifyPassword()) {
            xmlData += ("\" modifyPassword=\"" + "true");
        } else {
            xmlData += ("\" modifyPassword=\"" + "false");
        }
        xmlData += ("\" accountName=\"" + escapeXml(userInfo.getAccountName()));
        xmlData += ("\" displayName=\"" + escapeXml(userInfo.getDisplayName()) + "\"");
        xmlData += (" >" + getServiceList(userInfo.getSncServiceList()) + "</ns2:sncEndpoint>");

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);
        try {
            String apiName = "/snc/user/authThree/endpoints";

            HttpResponseVO response = mHttpClientMgr.sendHttpPutRequest(xmlData.getBytes(),
                    apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                EndpointResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new EndpointResponseVO();
                    boolean bRet = ParserUtil.endpointResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_modify_account_failed);
                    } else if (responseStatus == 200) {
                        responseStatus = 0;
                        SncUserEndpoint userEndpoint = responseVO.getSncUserEndpoint();

                        // Clear old entries and add new entries
                        removeFromUserEndpointXML(userEndpoint.getUserEndpointId());
                        addToUserEndpointXML(userEndpoint);
                        if (userInfo.getPassword() != null) {
                            addToCredentialPreferences(userEndpoint.getUserName(), userInfo
                                    .getPassword());
                        }
                    }
                }
                // One 401 retry, recorded as MODIFY_ACCOUNT so a failure reports through the
                // modify callback. The finally block stays quiet because validateToken set the
                // flag.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addModifyEndpointRequestOnQueue(mContext, userInfo);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.MODIFY_ACCOUNT);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {

            // Post the callback to the application
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendModifyAccountCallback(responseStatus,
                        responseString);
            }
        }
    }

    /**
     * Deletes an existing user endpoint
     */
    private void deleteEndpoint(Bundle data, boolean isBackground) {
        // Deletes a user endpoint on the server. The reply lists the endpoints that remain, which
        // drives the local deletions.
        EmailLog.v(CLASS_NAME, "Into deleteEndpoint() method");

        int responseStatus = -1;
        String responseString = null;
        long accountId = -1;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendDeleteAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), accountId);
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();

        // Retrieve the user credentials from the bundle
        String userEndpointId = data.getString("UserInfo");

        if (userEndpointId == null) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            if (!isBackground) {
                CallbackController.getInstance().sendDeleteAccountCallback(responseStatus,
                        mContext.getString(R.string.snc_invalid_param), accountId);
            }
            return;
        } else {
            // Query the accountId from UUID
            accountId = DatabaseUtils.getAccountIdFromUserEndpointId(mContext, userEndpointId);
        }

        // Generate the API request
        String apiName = "/snc/user/authThree/endpoints";
        // The id goes in the path, e.g. /snc/user/authThree/endpoints/42.
        apiName += ("/" + userEndpointId);

        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpDeleteRequest(apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                // Unlike the other handlers, the body is parsed even when empty, so the parser's
                // result alone decides failure.
                DeleteEndpointResponseVO responseVO = new DeleteEndpointResponseVO();

                boolean bRet = ParserUtil.deleteEndpointResponseXML(response.getResponseBody(),
                        responseVO);
                if (!bRet) {
                    responseString = mContext.getString(R.string.snc_delete_account_failed);
                } else if ((response.getResponseCode() == 200)
                        && (responseVO.getErrorBundle() == null)) {
                    responseStatus = 0;
                    deleteFromAccountDatabase(responseVO.getUserEndpointList(),
                            SyncConnectConstants.APIRequestType.DELETE_ENDPOINT);
                }

                // One 401 retry, recorded as DELETE_ENDPOINT so a later failure reports through
                // the delete callback.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addDeleteEndpointRequestOnQueue(mContext, userEndpointId);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.DELETE_ENDPOINT);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            // Post the callback to the application
            if (!isBackground) {
                if (!SncSettingsPreference.getValidateToken()) {
                    CallbackController.getInstance().sendDeleteAccountCallback(responseStatus,
                            responseString, accountId);
                }
            }
        }
    }

    /**
     * Removes the specified userEndPoint from the user endpoint xml data
     * structure
     */
    private void removeFromUserEndpointXML(String sncUserEndpoint) {
        // Removes the first sncUserEndpoint whose userEndpointId attribute matches, then rewrites
        // the file. The file is rewritten even when nothing matched, and errors are only logged.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        FileInputStream fs = null;
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            fs = mContext.openFileInput("sncUserAccounts.xml");
            Document doc = docBuilder.parse(fs);
            NodeList sncEndpointList = doc.getElementsByTagName("sncUserEndpoint");

            // getElementsByTagName returns an empty list rather than null for a parsed document,
            // so the loop handles the no-match case.
            if (sncEndpointList == null) {
                return;
            }

            // Traverse thru the userEndpoint list
            final int size = sncEndpointList.getLength();
            for (int i = 0; i < size; i++) {
                Element sncEndpoint = (Element) sncEndpointList.item(i);

                String value = sncEndpoint.getAttribute("userEndpointId");

                if (value.equals(sncUserEndpoint)) {
                    // This child is to be removed
                    sncEndpoint.getParentNode().removeChild(sncEndpoint);
                    break;
                }
            }

            // Write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            File f = new File(mContext.getFilesDir() + "/sncUserAccounts.xml");
            StreamResult result = new StreamResult(f);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the token for a specific user
     */
    private void refreshToken() {
        // Renews the token in the background. It posts no callbacks: success stores the new token
        // and expiry, and a 401 parks a refresh and calls validateToken.
        EmailLog.v(CLASS_NAME, "Into refreshToken() method");

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            return;
        }

        // Get the old Token
        String oldToken = SncSettingsPreference.getAuthToken();

        // Combine the MDN and Token using a delimiter
        String mdnPIN = getMDN() + ":" + oldToken;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnPIN.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authThree/refreshToken", hMap);
            if (response != null) {

                if (response.getResponseCode() == 200) {
                    GetTokenResponseVO responseVO = new GetTokenResponseVO();

                    boolean bRet = ParserUtil.getTokenResponseXML(response.getResponseBody(),
                            responseVO);
                    if (bRet) {
                        EmailLog.v(CLASS_NAME, "Token received :: " + (responseVO.getToken() != null));
                        EmailLog.v(CLASS_NAME, "Expiry Date :: " + responseVO.getExpiryDate());

                        // POST the updated token value to the
                        // SettingsPreference
                        SncSettingsPreference.setAuthToken(responseVO.getToken());
                        SncSettingsPreference.setTokenExpiryDate(responseVO.getExpiryDate());
                    }
                } else if (response.getResponseCode() == 401) {
                    // Only one retry, then the 401 is dropped without notice.
                    if (SyncConnectImpl.sRetryCount > 0) {
                        SyncConnectImpl.sRetryCount--;
                        mPendingQueue.addRefreshTokenRequestOnQueue(mContext);
                        validateToken();
                    }
                }
            }
        } catch (MessagingException ste) {
            // UI is not invoked, no notification
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        }

    }

    /**
     * Gets the tags for a specific account
     */
    public void getTags(Bundle data) {
        // The account id under "UserInfo" is only passed back in the callback; the tags request
        // itself does not use it.
        EmailLog.v(CLASS_NAME, "Into getTags() method");

        int responseStatus = -1;
        String responseString = null;
        List<SncTag> tagList = null;
        long accountId = data.getLong("UserInfo");

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendGetTagsCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), accountId, tagList);
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();

        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authThree/tags", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                GetTagsResponseVO responseVO = null;
                if (response.getResponseBody().length > 0) {
                    responseVO = new GetTagsResponseVO();

                    boolean bRet = ParserUtil.getTagsResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    } else if (response.getResponseCode() == 200) {
                        responseStatus = 0;
                        tagList = responseVO.getTagList();
                    }
                }

                // One 401 retry, recorded as GET_TAGS so a later failure reports through the tags
                // callback.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addGetTagsRequestOnQueue(mContext, accountId);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.GET_TAGS);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {

            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendGetTagsCallback(responseStatus, responseString,
                        accountId, tagList);
            }
        }
    }

    /**
     * Synchronizes all the accounts associated with the user
     */
    private void syncAll() {
        // Asks the server to sync every account. It is limited to one call per 15 minutes, and on
        // success it also replays a pending endpoint operation and a pending Exchange profile
        // update.
        EmailLog.v(CLASS_NAME, "Into syncAll() method");

        int responseStatus = -1;
        String responseString = null;
        List<SncServiceInfo> serviceInfoList = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendSyncAllCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), serviceInfoList);
            return;
        }

        // Check if request was made withing the stipulated time frame
        if (SyncConnectImpl.sAccountSyncTimestamp != null) {
            long currentTime = System.currentTimeMillis();
            long syncAllTimestamp = SyncConnectImpl.sSyncAllTimestamp;
            EmailLog.v(
                    CLASS_NAME,
                    "Time(mSec) since last SyncAll() call :: "
                            + convertIntToTime((int) (currentTime - syncAllTimestamp) / 1000));
            if ((currentTime > 0)
                    && (syncAllTimestamp > 0)
                    && ((currentTime - syncAllTimestamp) <= 900000L)) {
                EmailLog.e(CLASS_NAME, "Ignoring SYNC_ALL requests, since it is within the"
                        + " timestamp(mSec) : 900000");
                return;
            }
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);
        EmailLog.v(CLASS_NAME, "Encoded MDN created");

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authThree/syncAll", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                SyncAllResponseVO responseVO = null;
                if (response.getResponseBody().length > 0) {
                    responseVO = new SyncAllResponseVO();
                    boolean bRet = ParserUtil.syncAllResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    } else if (response.getResponseCode() == 200) {

                        // A success stamps both the global time and every account's time, so
                        // single-account syncs are limited for the next 15 minutes as well.
                        long currentTimeStamp = System.currentTimeMillis();
                        SyncConnectImpl.sSyncAllTimestamp = currentTimeStamp;
                        if ((SyncConnectImpl.sAccountSyncTimestamp != null)
                                && !SyncConnectImpl.sAccountSyncTimestamp.isEmpty()) {
                            // Loop thru the account list and update the value
                            Iterator<Map.Entry<Long, Long>> iter = SyncConnectImpl.sAccountSyncTimestamp
                                    .entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<Long, Long> entry = iter.next();
                                if (entry != null) {
                                    entry.setValue(currentTimeStamp);
                                }
                            }
                        }

                        responseStatus = 0;
                        serviceInfoList = responseVO.getSncServiceInfoList();
                        // Do Changes needed to be done to Client Database.
                        String endpointOperation = SncSettingsPreference.getSncUpdateEndpointDone();
                        EmailLog.v(CLASS_NAME, "UpdateEndpoint Operation :: " + endpointOperation);
                        // Replays an endpoint operation that updateEndpointsDb has not finished,
                        // using the stored operation name.
                        if (endpointOperation != null) {
                            EmailLog.v(CLASS_NAME, "Updating endpoints due to a pending operation.");
                            Bundle b = new Bundle();
                            b.putString("UserInfo", endpointOperation);
                            updateEndpointsDb(b);
                        }

                        // Check for pending update profile
                        if (DatabaseUtils.isUpdateProfileStatePending(mContext)) {
                            long currentTime = System.currentTimeMillis();
                            long updateProfileTimestamp = SyncConnectImpl.sUpdateProfileTimestamp;
                            EmailLog.v(
                                    CLASS_NAME,
                                    "Time(mSec) since last updateProfile from within syncAll() :: "
                                            + convertIntToTime((int) (currentTime - updateProfileTimestamp)
                                                    / 1000));
                            // The profile upload is limited to once per 10800000 ms (3 hours). The
                            // timestamp is taken before the upload, so a failed upload still
                            // counts.
                            if ((updateProfileTimestamp > 0)
                                    && ((currentTime - updateProfileTimestamp) <= 10800000L)) {
                                EmailLog.e(CLASS_NAME, "Ignoring update profile request from within syncAll(),"
                                        + " since it is within the timestamp(mSec) : 10800000");
                            } else {
                                // Update current timestamp
                                SyncConnectImpl.sUpdateProfileTimestamp = currentTime;
                                EmailLog.v(CLASS_NAME,
                                        "Updating EAS profiles to S&C server from within syncAll()");
                                SncExchangeProfileUtils profileUtils = new SncExchangeProfileUtils(
                                        mContext);
                                profileUtils.updateSncProfile();
                            }
                        }
                    }
                }

                // This is not an else-if, so after parking a 401 the server error bundle, if any,
                // still replaces the status.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addSyncAllRequestOnQueue(mContext);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.SYNC_ALL);
                    validateToken();
                }
                if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendSyncAllCallback(responseStatus, responseString,
                        serviceInfoList);
            }
        }
    }

    /**
     * Flush all the entries from pending queue
     */
    private void flushPendingRequestQueue() {
        // Replays parked requests. The count is read once, so requests parked again during the
        // replay wait for the next flush. Example: three entries give three iterations, however
        // many are added on the way.
        EmailLog.v(CLASS_NAME, "Into flushPendingRequestQueue() method with queueLength :: "
                + mPendingQueue.length());
        final int queueCount = mPendingQueue.length();
        for (int i = 0; i < queueCount; i++) {
            EmailLog.v(CLASS_NAME, "Getting the Request :: " + i + "/" + mPendingQueue.length());

            final Request req = mPendingQueue.get();
            if (req != null) {
                // Background endpoint fetches are run directly because processRequest has no case
                // for GET_USER_ENDPOINTS_BG.
                if (req.isGetUserEndpointsBg()) {
                    mPendingQueue.remove(SyncConnectConstants.APIRequestType.GET_USER_ENDPOINTS_BG);
                    getUserEndpoints(true);
                } else {
                    // Removing before processing keeps the replay from finding the same entry
                    // again.
                    mPendingQueue.remove(req.getType());
                    processRequest(req);
                }
            }
        }
    }

    /**
     * Synchronizes the specified account
     */
    private void syncUserAccount(Bundle data) {
        // Syncs one account identified by the userEndpointId in "UserInfo". It uses the same
        // 15-minute limit as syncAll, keyed per account, and performs the same follow-up work on
        // success.
        EmailLog.v(CLASS_NAME, "Into syncUserAccount() method");

        int responseStatus = -1;
        String responseString = null;
        SncServiceInfo serviceInfo = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendSyncAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), serviceInfo);
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Retrieve the user credentials from the bundle
        String userEndpointId = data.getString("UserInfo");

        if (userEndpointId == null) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            CallbackController.getInstance().sendSyncAccountCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_param), serviceInfo);
            return;
        } else {
            // Query the userEndpointId
            SncUserEndpoint userInfo = DatabaseUtils.getUserEndpointDetailsFromId(mContext,
                    userEndpointId);
            // An id unknown to the local database ends the call without any callback.
            if (userInfo == null) {
                EmailLog.e(CLASS_NAME, "User with id : " + userEndpointId + " does not exists");
                return;
            }

            // Check if request was made withing the stipulated time
            // frame. Use mSyncTimestamp
            long currentTime = System.currentTimeMillis();
            // The limit starts from the global syncAll time and switches to this account's own
            // time when one is stored. Example: syncAll 20 minutes ago and this account 5 minutes
            // ago gives 5 minutes, which is inside the limit, so the call is skipped.
            if (SyncConnectImpl.sAccountSyncTimestamp != null) {
                long syncAllTimestamp = SyncConnectImpl.sSyncAllTimestamp;
                EmailLog.v(
                        CLASS_NAME,
                        "Time since last SyncAll() call :: "
                                + convertIntToTime((int) (currentTime - syncAllTimestamp) / 1000));

                if (!SyncConnectImpl.sAccountSyncTimestamp.isEmpty()
                        && (userInfo.getUserEndpointId() != null)) {
                    // Log the sync timestamp of every account
                    Iterator<Map.Entry<Long, Long>> iter = SyncConnectImpl.sAccountSyncTimestamp
                            .entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Long, Long> entry = iter.next();
                        if (entry != null) {
                            EmailLog.v(CLASS_NAME, " UserEndpointID :: "
                                    + String.valueOf(entry.getKey()) + " SyncTimestamp :: "
                                    + String.valueOf(entry.getValue()));
                        }
                    }

                    // Check the timestamp for this userEndpointId
                    try {
                        // The map is keyed by the id parsed as a Long. An id that is not numeric
                        // is logged and the global timestamp is used.
                        Long syncAccountTimestamp = SyncConnectImpl.sAccountSyncTimestamp
                                .get(Long.valueOf(userInfo.getUserEndpointId()));

                        if (syncAccountTimestamp != null) {
                            EmailLog.v(
                                    CLASS_NAME,
                                    "Time since last SyncAll() call for UserEndpointId "
                                            + userInfo.getUserEndpointId()
                                            + " :: "
                                            + convertIntToTime((int) (currentTime - syncAccountTimestamp
                                                    .longValue()) / 1000));
                            if (syncAccountTimestamp.longValue() > 0) {
                                syncAllTimestamp = syncAccountTimestamp.longValue();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if ((currentTime > 0)
                        && (syncAllTimestamp > 0)
                        && ((currentTime - syncAllTimestamp) <= 900000L)) {
                    EmailLog.e(CLASS_NAME, "Ignoring SYNC_ACCOUNT requests, since it is within the"
                            + " timestamp(mSec) : 900000");
                    return;
                }
            }

            // Create the Sync request body
            SncUserInfo userCredentials = new SncUserInfo();
            userCredentials.setUserEndpointId(userInfo.getUserEndpointId());
            userCredentials.setEndpointId(userInfo.getEndpointId());
            userCredentials.setUserName(userInfo.getUserName());
            userCredentials.setSncServiceList(userInfo.getSncServiceList());

            // The body names the single account to sync; the same syncAll path receives it as a
            // POST.
            final String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?> \n"
                    + "<ns2:sncEndpoint xmlns:ns2=\"http://sync.example/snc/endpoints/request\""
                    + " endpointId=\"" + userInfo.getEndpointId() + "\" email=\""
                    + escapeXml(userInfo.getUserName()) + "\" userEndpointId=\""
                    + userInfo.getUserEndpointId() + "\">"
                    + getServiceList(userInfo.getSncServiceList()) + "</ns2:sncEndpoint>";

            // Set the Request Properties
            HashMap<String, String> hMap = new HashMap<String, String>();
            hMap.put("Authorization", "sncBasic3 " + encodeMDN);

            try {
                HttpResponseVO response = mHttpClientMgr.sendHttpPostRequest(xmlData.getBytes(),
                        "/snc/user/authThree/syncAll", hMap);
                if (response != null) {
                    responseStatus = response.getResponseCode();
                    responseString = response.getResponseMessage();
                    SyncAllResponseVO responseVO = null;
                    if (response.getResponseBody().length > 0) {
                        responseVO = new SyncAllResponseVO();
                        boolean bRet = ParserUtil.syncAllResponseXML(response.getResponseBody(),
                                responseVO);
                        if (!bRet) {
                            responseString = mContext.getString(R.string.snc_parser_exception);
                        } else if (response.getResponseCode() == 200) {
                            responseStatus = 0;
                            // Only the first service-info entry is reported for this account.
                            serviceInfo = responseVO.getSncServiceInfoList().get(0);

                            // Put the timestamp for this userEndpointdId
                            try {
                                // Records this account's sync time, which the next call uses for
                                // its limit.
                                if (SyncConnectImpl.sAccountSyncTimestamp != null) {
                                    SyncConnectImpl.sAccountSyncTimestamp.put(
                                            Long.valueOf(userInfo.getUserEndpointId()),
                                            System.currentTimeMillis());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Update any pending update endpoints in client
                            // Database if that is the case
                            String endpointOperation = SncSettingsPreference
                                    .getSncUpdateEndpointDone();
                            EmailLog.v(CLASS_NAME, "UpdateEndpoint Operation :: "
                                    + endpointOperation);
                            // Same pending-operation replay as in syncAll.
                            if (endpointOperation != null) {
                                EmailLog.v(CLASS_NAME, "Updating endpoints due to a pending"
                                        + " operation.");
                                Bundle b = new Bundle();
                                b.putString("UserInfo", endpointOperation);
                                updateEndpointsDb(b);
                            }

                            // Check for pending update profile
                            if (DatabaseUtils.isUpdateProfileStatePending(mContext)) {
                                currentTime = System.currentTimeMillis();
                                long updateProfileTimestamp = SyncConnectImpl.sUpdateProfileTimestamp;
                                EmailLog.v(
                                        CLASS_NAME,
                                        "Time(mSec) since last updateProfile from within "
                                                + "syncUserAccount() :: "
                                                + convertIntToTime((int) (currentTime - updateProfileTimestamp)
                                                        / 1000));
                                // Same 3-hour limit on the profile upload as in syncAll, sharing
                                // the same timestamp.
                                if ((updateProfileTimestamp > 0)
                                        && ((currentTime - updateProfileTimestamp) <= 10800000L)) {
                                    EmailLog.e(CLASS_NAME, "Ignoring update profile request from "
                                            + "within syncUserAccount(), since it is within the"
                                            + " timestamp(mSec) : 10800000");
                                } else {
                                    // Update current timestamp
                                    SyncConnectImpl.sUpdateProfileTimestamp = currentTime;
                                    EmailLog.v(CLASS_NAME, "Updating EAS profiles to S&C server "
                                            + "from within syncUserAccount()");
                                    SncExchangeProfileUtils profileUtils = new SncExchangeProfileUtils(
                                            mContext);
                                    profileUtils.updateSncProfile();
                                }
                            }

                        }
                    }

                    // One 401 retry, recorded as SYNC_ACCOUNT so a later failure reports through
                    // the sync-account callback.
                    if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                        // POST the Pre existing pending request (if
                        // any) to the pending queue
                        SyncConnectImpl.sRetryCount--;
                        mPendingQueue.addSyncAccountRequestOnQueue(mContext, userEndpointId);
                        APIRequestQueue.getInstance().setLastAPIExecuted(
                                SyncConnectConstants.APIRequestType.SYNC_ACCOUNT);
                        validateToken();
                    } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                        responseStatus = responseVO.getErrorBundle().getInt("error_code");
                        responseString = responseVO.getErrorBundle().getString("error_text");
                    }
                }
            } catch (MessagingException ste) {
                responseString = mContext.getString(ActivityResourceInterface
                        .getMessagingExceptionErrorStringResourceId(ste));
            } catch (Exception e) {
                e.printStackTrace();
                EmailLog.e(CLASS_NAME, "Error in sending Request");
            } finally {
                if (!SncSettingsPreference.getValidateToken()) {
                    CallbackController.getInstance().sendSyncAccountCallback(responseStatus,
                            responseString, serviceInfo);
                }
            }
        }
    }

    /**
     * Gets the user profile details
     */
    private void getUserProfileV2() {
        // Fetches the user's profile, including Exchange settings. On success it updates the count
        // of Exchange accounts not yet on the device and the unified mail settings, and caches the
        // raw XML as sncEasAccounts.xml.
        EmailLog.v(CLASS_NAME, "Into getUserProfileV2() method");

        int responseStatus = -1;
        String responseString = null;
        SncProfileV2 sncProfile = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");

            CallbackController.getInstance().sendGetProfileV2Callback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn), sncProfile);
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);
        EmailLog.v(CLASS_NAME, "Encoded MDN created");

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            HttpResponseVO response = mHttpClientMgr.sendHttpGetRequest(
                    "/snc/user/authThree/provisioning/profile/v2", hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                GetProfileV2ResponseVO responseVO = null;
                if (response.getResponseBody().length > 0) {
                    responseVO = new GetProfileV2ResponseVO();
                    boolean bRet = ParserUtil.getProfileV2ResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    } else if (response.getResponseCode() == 200) {
                        responseStatus = 0;
                        sncProfile = responseVO.getSncProfile();
                        // Counts the server's Exchange profiles that have no matching local
                        // account.
                        if ((sncProfile != null) && (sncProfile.getExchangeProfileList() != null)) {
                            updateEasAccountsCount(sncProfile.getExchangeProfileList());
                        }
                        SncExchangeProfileUtils.updateUnifiedMailSettings(mContext, sncProfile);

                        // Dump this output to a local file
                        OutputStream os = null;
                        try {
                            os = mContext.openFileOutput("sncEasAccounts.xml",
                                    Context.MODE_PRIVATE);
                            os.write(response.getResponseBody());
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // One 401 retry, recorded as GET_PROFILE so a later failure reports through the
                // profile callback.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addGetProfileRequestOnQueue(mContext);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.GET_PROFILE);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendGetProfileV2Callback(responseStatus,
                        responseString, sncProfile);
            }
        }
    }

    /**
     * Updates the count of the EAS Accounts
     */
    private void updateEasAccountsCount(List<SncExchangeInfo> list) {
        // Starts from the number of server Exchange profiles and subtracts one for each whose
        // e-mail matches a local account, ignoring case. Example: three profiles, one already
        // configured, stores 2.
        int size = list.size();
        int count = size;
        for (int i = 0; i < size; i++) {
            String exchangeEmail = list.get(i).getExchangeEmail();
            Account accounts[] = Account.restoreAccounts(mContext);
            if (accounts != null) {
                for (Account a : accounts) {
                    if (a.getEmailAddress().equalsIgnoreCase(exchangeEmail)) {
                        count--;
                        break;
                    }
                }
            }
        }

        SncSettingsPreference.setEasAccountsCount(count);
    }

    /**
     * Returns true if the specified value is null or empty string
     */
    private boolean isEmptyString(String val) {
        // True for null and for a zero-length string. Whitespace counts as content.
        boolean bRet = false;
        if ((val == null) || (val.equals(""))) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Escapes a value for use in XML text or attributes, keeping null as is
     */
    private String escapeXml(String val) {
        // TextUtils.htmlEncode escapes the characters <, >, &, ' and " so the value can sit in an
        // attribute or element.
        return (val == null) ? null : TextUtils.htmlEncode(val);
    }

    /**
     * Converts a boolean to string
     */
    private String convertBoolToString(boolean val) {
        // The profile XML writes flags as Y or N.
        return ((val) ? ("Y") : ("N"));
    }

    /**
     * Converts a boolean to on/off
     */
    private String convertBoolToOnOffString(boolean val) {
        // The unified mail settings write flags as on or off.
        return ((val) ? ("on") : ("off"));
    }

    /**
     * Converts an integer to time
     */
    private String convertIntToTime(int time) {
        // Formats seconds as HH:MM:SS, with two-digit minimum fields. 3725 gives 01:02:05, and
        // 360000 gives 100:00:00 because hours have no upper limit.
        int hours, remainder, minutes, seconds;
        hours = (time / 3600);
        remainder = (time % 3600);
        minutes = (remainder / 60);
        seconds = (remainder % 60);

        String showHour = ((hours < 10) ? ("0" + hours) : ("" + hours));
        String showMin = ((minutes < 10) ? ("0" + minutes) : ("" + minutes));
        String showSec = ((seconds < 10) ? ("0" + seconds) : ("" + seconds));

        return (showHour + ":" + showMin + ":" + showSec);
    }

    /**
     * Modifies the profile for the S&C user
     */
    private void modifyProfileV2(Bundle data) {
        // Builds the full sncUpdateProfile XML from the SncProfileV2 in "UserInfo" and posts it.
        // The profile update is marked pending before sending and successful afterwards.
        EmailLog.v(CLASS_NAME, "Into modifyProfileV2() method");

        int responseStatus = -1;
        String responseString = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendUpdateProfileCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn));
            return;
        }

        // Retrieve the user credentials/flag from the bundle
        SncProfileV2 profileInfo = (SncProfileV2) data.getParcelable("UserInfo");
        // When set, the unifiedEmailSettings block is appended after the Exchange entries.
        boolean unifiedMailSettings = data.getBoolean("unifiedMailSettings");

        if (profileInfo == null) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            CallbackController.getInstance().sendUpdateProfileCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_param));
            return;
        }

        // Generate XML for the Update Profile API
        StringBuffer xmlData = new StringBuffer();
        xmlData.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?> \n");
        xmlData.append("<sncUpdateProfile>");

        xmlData.append("<sncProfile>");
        xmlData.append("<firstName>" + escapeXml(profileInfo.getFirstName()) + "</firstName>");
        xmlData.append("<lastName>" + escapeXml(profileInfo.getLastName()) + "</lastName>");
        xmlData.append("<eligibleForExchange>"
                + convertBoolToString(profileInfo.isEligibleForExchange()) + "</eligibleForExchange>");
        xmlData.append("<emailNotifyFlag>" + convertBoolToString(profileInfo.isEmailNotifyFlag())
                + "</emailNotifyFlag>");
        xmlData.append("<sncPushNotification ");
        // The dates are sent only when both are present and not empty. Otherwise an empty
        // sncPushNotification element is written.
        if ((profileInfo.getSncPushNotificationStartDate() != null)
                && (profileInfo.getSncPushNotificationStartDate().length() > 0)
                && (profileInfo.getSncPushNotificationEndDate() != null)
                && (profileInfo.getSncPushNotificationEndDate().length() > 0)) {
            xmlData.append("startDate=\"" + profileInfo.getSncPushNotificationStartDate()
                    + "\" endDate=\"" + profileInfo.getSncPushNotificationEndDate() + "\"");
        }

        xmlData.append("/>");
        xmlData.append("<sncSyncNotification ");
        // -1 means "not set". Times are in seconds and go out as clock text, e.g. 28800 becomes
        // 08:00:00.
        if ((profileInfo.getSncSyncNotificationStartTime() != -1)
                && (profileInfo.getSncSyncNotificationEndTime() != -1)) {
            xmlData.append("startTime=\""
                    + convertIntToTime(profileInfo.getSncSyncNotificationStartTime())
                    + "\" endTime=\""
                    + convertIntToTime(profileInfo.getSncSyncNotificationEndTime()) + "\"");
        }
        xmlData.append("/>");

        // The Exchange list must not be null. An empty list just writes no sncExchangeInfo
        // elements.
        List<SncExchangeInfo> exchangeProfileList = profileInfo.getExchangeProfileList();
        for (SncExchangeInfo exchangeInfo : exchangeProfileList) {
            // order uses single quotes, unlike the double-quoted attributes elsewhere.
            // deleteProfile puts the same value in its URL.
            xmlData.append("<sncExchangeInfo order='" + exchangeInfo.getOrder() + "'>");
            xmlData.append("<exchangeDomain>" + escapeXml(exchangeInfo.getExchangeDomain())
                    + "</exchangeDomain>");
            xmlData.append("<exchangeUser>" + escapeXml(exchangeInfo.getExchangeUser())
                    + "</exchangeUser>");
            xmlData.append("<exchangeEmail>" + escapeXml(exchangeInfo.getExchangeEmail())
                    + "</exchangeEmail>");
            xmlData.append("<exchangeServer>" + escapeXml(exchangeInfo.getExchangeServer())
                    + "</exchangeServer>");
            xmlData.append("<exchangeNickName>" + escapeXml(exchangeInfo.getExchangeNickName())
                    + "</exchangeNickName>");
            xmlData.append("<exchangeMailSyncFlag>"
                    + convertBoolToString(exchangeInfo.getExchangeMailSyncFlag())
                    + "</exchangeMailSyncFlag>");
            xmlData.append("<exchangeABSyncFlag>"
                    + convertBoolToString(exchangeInfo.getExchangeABSyncFlag())
                    + "</exchangeABSyncFlag>");
            xmlData.append("<exchangeCalSyncFlag>"
                    + convertBoolToString(exchangeInfo.getExchangeCalSyncFlag())
                    + "</exchangeCalSyncFlag>");
            xmlData.append("<exchangeSecureFlag>"
                    + convertBoolToString(exchangeInfo.getExchangeSecureFlag())
                    + "</exchangeSecureFlag>");
            xmlData.append("<exchangeVerifyCertFlag>"
                    + convertBoolToString(exchangeInfo.getExchangeVerifyCertFlag())
                    + "</exchangeVerifyCertFlag>");
            xmlData.append("<exchangeDaysToSync>" + exchangeInfo.getExchangeDaysToSync()
                    + "</exchangeDaysToSync>");
            xmlData.append("<exchangeFetchFreq>" + exchangeInfo.getExchangeFetchFreq()
                    + "</exchangeFetchFreq>");
            xmlData.append("<exchangeMailSize>" + exchangeInfo.getExchangeMailSize()
                    + "</exchangeMailSize>");
            xmlData.append("<exchangeMessageFormat>" + exchangeInfo.getExchangeMessageFormat()
                    + "</exchangeMessageFormat>");
            xmlData.append("<exchangeUpdateSchedule>" + exchangeInfo.getExchangeUpdateSchedule()
                    + "</exchangeUpdateSchedule>");
            xmlData.append("<exchangeDownloadPastEmail>"
                    + exchangeInfo.getExchangeDownloadPastEmail() + "</exchangeDownloadPastEmail>");
            xmlData.append("<exchangeIncludeFileAttachment>"
                    + exchangeInfo.getExchangeIncludeFileAttachment()
                    + "</exchangeIncludeFileAttachment>");
            xmlData.append("</sncExchangeInfo>");
        }

        if (unifiedMailSettings) {
            xmlData.append("<unifiedEmailSettings>");
            xmlData.append("<mailSizeLimit>" + profileInfo.getMailSizeLimit() + "</mailSizeLimit>");
            xmlData.append("<pushMailDays>" + profileInfo.getPushMailDays() + "</pushMailDays>");
            xmlData.append("<pushMailPeakTimeStart>" + profileInfo.getPushMailPeakTimeStart()
                    + "</pushMailPeakTimeStart>");
            xmlData.append("<pushMailPeakTimeEnd>" + profileInfo.getPushMailPeakTimeEnd()
                    + "</pushMailPeakTimeEnd>");
            xmlData.append("<pushMailFreqPeakTime>" + profileInfo.getPushMailFreqPeakTime()
                    + "</pushMailFreqPeakTime>");
            xmlData.append("<pushMailFreqOffPeakTime>" + profileInfo.getPushMailFreqOffPeakTime()
                    + "</pushMailFreqOffPeakTime>");
            xmlData.append("<autoDownloadMessage>"
                    + convertBoolToOnOffString(profileInfo.isAutoDownloadMessage())
                    + "</autoDownloadMessage>");
            xmlData.append("<downloadPastMail>" + profileInfo.getDownloadPastMail()
                    + "</downloadPastMail>");
            xmlData.append("<syncHistory>" + convertBoolToOnOffString(profileInfo.isSyncHistory())
                    + "</syncHistory>");
            xmlData.append("<downloadNextPageWhenScrolling>"
                    + convertBoolToOnOffString(profileInfo.isDownloadNextPageWhenScrolling())
                    + "</downloadNextPageWhenScrolling>");
            xmlData.append("<includeFileAttachmentOnDownload>"
                    + convertBoolToOnOffString(profileInfo.isDownloadNextPageWhenScrolling())
                    + "</includeFileAttachmentOnDownload>");
            xmlData.append("<fontSize>" + profileInfo.getFontSize() + "</fontSize>");
            xmlData.append("<attachmentCache>" + profileInfo.getAttachmentCache()
                    + "</attachmentCache>");
            xmlData.append("<refreshOnOpen>"
                    + convertBoolToOnOffString(profileInfo.isRefreshOnOpen()) + "</refreshOnOpen>");
            xmlData.append("<askBeforeDeleting>"
                    + convertBoolToOnOffString(profileInfo.isAskBeforeDeleting())
                    + "</askBeforeDeleting>");
            xmlData.append("<setAsDefaultAccount>" + profileInfo.getSetAsDefaultAccount()
                    + "</setAsDefaultAccount>");
            xmlData.append("</unifiedEmailSettings>");
        }
        xmlData.append("</sncProfile>");
        xmlData.append("</sncUpdateProfile>");

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            // Mark the profile update as pending in the database
            DatabaseUtils.setUpdateProfileStatus(mContext,
                    SyncConnectConstants.RequestState.PENDING_STATE);

            // Send HTTP Request to UpdateProfile Server
            String apiName = "/snc/user/authThree/provisioning/profile/v2";
            HttpResponseVO response = mHttpClientMgr.sendHttpPostRequest(xmlData.toString()
                    .getBytes(), apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();

                // Any status below 300 counts as success, but the raw code is passed on and not
                // mapped to 0. A state still at INIT is left unchanged.
                if (responseStatus < 300) {
                    if (!DatabaseUtils.isUpdateProfileStateInit(mContext)) {
                        DatabaseUtils.setUpdateProfileStatus(mContext,
                                SyncConnectConstants.RequestState.SUCCESS_STATE);
                    }
                }

                ModifyProfileResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new ModifyProfileResponseVO();
                    boolean bRet = ParserUtil.modifyProfileResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    }
                }

                // One 401 retry. The parked copy keeps the profile and the unified-settings flag
                // so the replay rebuilds the same XML.
                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addUpdateProfileV2RequestOnQueue(mContext, profileInfo,
                            unifiedMailSettings);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.MODIFY_PROFILE);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendUpdateProfileCallback(responseStatus,
                        responseString);
            }
        }
    }

    /**
     * Deletes the user exchange profile
     */
    private void deleteProfile(Bundle data) {
        // Deletes the Exchange profile named by its order value. A missing profile or order is
        // reported as an invalid parameter before any request is made.
        EmailLog.v(CLASS_NAME, "Into deleteProfile() method");

        int responseStatus = -1;
        String responseString = null;

        // API can be called only if MDN is valid
        if (isEmptyString(getMDN())) {
            EmailLog.e(CLASS_NAME, "MDN is NULL or empty");
            CallbackController.getInstance().sendDeleteProfileCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_mdn));
            return;
        }

        // Retrieve the user credentials/flag from the bundle
        SncExchangeInfo exchangeInfo = (SncExchangeInfo) data.getParcelable("UserInfo");

        if ((exchangeInfo == null) || (exchangeInfo.getOrder() == null)) {
            EmailLog.e(CLASS_NAME, "Error in getting userInfo");
            CallbackController.getInstance().sendDeleteProfileCallback(responseStatus,
                    mContext.getString(R.string.snc_invalid_param));
            return;
        }

        // Get the Token
        String token = SncSettingsPreference.getAuthToken();
        // Combine the MDN and Token using a delimiter
        String mdnToken = getMDN() + ":" + token;
        // Get the MDN Token Encoded string
        String encodeMDN = Base64.encodeToString(mdnToken.getBytes(), Base64.NO_WRAP);

        // Set the Request Properties
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("Authorization", "sncBasic3 " + encodeMDN);

        try {
            // Send HTTP Request to DeleteProfile API Server
            String apiName = "/snc/user/authThree/provisioning/profile/exchange/v2";
            // The order value is the last path segment, e.g. .../exchange/v2/2.
            apiName += ("/" + exchangeInfo.getOrder());
            HttpResponseVO response = mHttpClientMgr.sendHttpDeleteRequest(apiName, hMap);
            if (response != null) {
                responseStatus = response.getResponseCode();
                responseString = response.getResponseMessage();
                ModifyProfileResponseVO responseVO = null;

                if (response.getResponseBody().length > 0) {
                    responseVO = new ModifyProfileResponseVO();
                    boolean bRet = ParserUtil.modifyProfileResponseXML(response.getResponseBody(),
                            responseVO);
                    if (!bRet) {
                        responseString = mContext.getString(R.string.snc_parser_exception);
                    } else if (responseStatus < 300) {
                        responseStatus = 0;
                    }
                }

                if ((responseStatus == 401) && (SyncConnectImpl.sRetryCount > 0)) {
                    // POST the Pre existing pending request (if any) to
                    // the pending queue
                    SyncConnectImpl.sRetryCount--;
                    mPendingQueue.addDeleteProfileRequestOnQueue(mContext, exchangeInfo);
                    APIRequestQueue.getInstance().setLastAPIExecuted(
                            SyncConnectConstants.APIRequestType.DELETE_PROFILE);
                    validateToken();
                } else if ((responseVO != null) && (responseVO.getErrorBundle() != null)) {
                    responseStatus = responseVO.getErrorBundle().getInt("error_code");
                    responseString = responseVO.getErrorBundle().getString("error_text");
                }
            }
        } catch (MessagingException ste) {
            responseString = mContext.getString(ActivityResourceInterface
                    .getMessagingExceptionErrorStringResourceId(ste));
        } catch (Exception e) {
            e.printStackTrace();
            EmailLog.e(CLASS_NAME, "Error in sending Request");
        } finally {
            if (!SncSettingsPreference.getValidateToken()) {
                CallbackController.getInstance().sendDeleteProfileCallback(responseStatus,
                        responseString);
            }
        }
    }

    /**
     * Sends the validateToken callback to the application
     */
    private void validateToken() {
        // The usual entry after a 401: it passes 401 and the message for MessagingException(3).
        validateToken(
                401,
                mContext.getString(ActivityResourceInterface
                        .getMessagingExceptionErrorStringResourceId(new MessagingException(3))));
    }

    /**
     * Sends the validateToken callback to the application
     */
    private void validateToken(int errorResponseCode, String errorString) {
        // Starts token recovery. It drops an active state to -1, may prompt for the password, and
        // sets the validate flag so the calling handler stays quiet. Then it fails the newest
        // pending request and every queued one.
        EmailLog.v(CLASS_NAME, "Into validateToken() method");
        int provisioningState = SncSettingsPreference.getProvisioningState();
        ServiceLogger.CriticalLogStats.logStats("401 occured for web api provState="
                + provisioningState);
        // Only an active state is reset here. getToken sets -1 itself after calling this on its
        // other paths.
        if (SncSettingsPreference.isProvisioningStateActive()) {
            EmailLog.e(CLASS_NAME, "prov state change from " + provisioningState + " to "
                    + "not_verified");
            // Reset the provisioning state
            SncSettingsPreference.setProvisioningState(-1);
        }

        // Send the password update notification
        showSncPasswordUpdateNotification1(false);
        // Set the validateToken flag
        SncSettingsPreference.setValidateToken(true);

        // Post the error message to the application
        sendErrorCallback(errorResponseCode, errorString);
    }

    /**
     * Resets the S&C state
     */
    private void deactivateSnc(boolean isBackground) {
        // Clears all Sync and Connect data: local SNC accounts, both cached XML files, stored
        // credentials and preferences. It then reloads the server settings and posts the
        // deactivate callback.
        EmailLog.e(CLASS_NAME, "Into deactivateSnc() method");
        ServiceLogger.CriticalLogStats.logStats("invoking deactivateSnc isBackground="
                + isBackground);

        // Get the snc accounts list from account DB
        List<Account> accountList = DatabaseUtils.getAllSncAccounts(mContext);

        // Delete each account from database
        if ((accountList != null) && (accountList.size() > 0)) {
            for (Account account : accountList) {
                EmailLog.v(CLASS_NAME, "Deleting Account with userEndpointID :: "
                        + account.mCompatibilityUuid);
                // Deletes by mCompatibilityUuid, the userEndpointId that deleteFromAccountDatabase
                // reads as getUuid.
                DatabaseUtils.deleteAccount(mContext, account.mCompatibilityUuid);
            }
        }

        // Delete the local XML files

        // XML : sncAvailableAccounts
        mContext.getApplicationContext().deleteFile("sncAvailableAccounts.xml");

        // XML : sncUserAccounts
        mContext.getApplicationContext().deleteFile("sncUserAccounts.xml");

        // Clear the preferences
        SharedPreferences sharedPref = mContext.getSharedPreferences("snc_accounts_credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();

        // Clears the Sync and Connect preferences, such as token, PIN and provisioning state.
        SncSettingsPreference.clear(mContext);

        // Reload the SncServerSettings file. This is done to ensure changes in
        // config have a cascading effect
        SncServerSettingsVO responseVO = new SncServerSettingsVO();
        // Parses the packaged server settings again and repopulates them only when parsing
        // succeeds.
        boolean bRet = ParserUtil.sncServerSettingsXML(mContext, responseVO);
        if (bRet) {
            SncServerSettingsUtils.populateSncServerInfo(mContext, responseVO);
        }

        // Post the callback to the application
        CallbackController.getInstance().sendDeactivateSncCallback(isBackground);
    }

    /**
     * Returns the MDN/phone number of the device , if the SIM Card is not
     * changed
     */
    public String getMDN() {
        // Returns the MDN only while the SIM number matches the cached one. A changed number
        // deactivates Sync and Connect, and a number that has disappeared returns null. Since
        // every handler calls this, any request can trigger the deactivation.
        String cachedMdn = null;

        if (Email.SNC_DEBUG_DEV) {
            cachedMdn = getTestMDN();
        } else {
            TelephonyManager telMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // get the current mdn
            String deviceMdn = telMgr.getLine1Number();
            // keep only the last 10 digits
            if (deviceMdn != null && deviceMdn.length() > 10) {
                deviceMdn = deviceMdn.substring(deviceMdn.length() - 10);
            }

            // get the cached mdn
            cachedMdn = SncSettingsPreference.getMdn();

            EmailLog.v(CLASS_NAME, "Device MDN :: " + deviceMdn);
            EmailLog.v(CLASS_NAME, "Cached MDN :: " + cachedMdn);

            // Both numbers are known and the device number is not empty: this is the changed-SIM
            // check.
            if (((deviceMdn != null) && (cachedMdn != null) && (deviceMdn.length() > 0))) {
                // sim card changed
                if (!deviceMdn.equals(cachedMdn)) {
                    EmailLog.v(CLASS_NAME, "SIM Card is Changed");

                    // deactivate
                    deactivateSnc(true);
                    cachedMdn = null;
                }
            } else if (cachedMdn == null) {
                // The first known number is cached as the MDN. If the device reports none, null or
                // empty is stored and later calls treat the MDN as invalid.
                cachedMdn = deviceMdn;
                // save the valid MDN
                SncSettingsPreference.setMdn(cachedMdn);
            } else {
                // A cached MDN with no device number is treated as a removed SIM.
                EmailLog.v(CLASS_NAME, "SIM Card is removed");
                cachedMdn = null;
            }
        }

        return cachedMdn;
    }

    /**
     * Returns the MDN for testing
     */
    public final String getTestMDN() {
        // Debug builds cache the raw line number once, without the ten-digit trim, and never check
        // it again.
        String cachedMdn = SncSettingsPreference.getMdn();
        if (cachedMdn == null) {
            TelephonyManager telMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            cachedMdn = telMgr.getLine1Number();
            SncSettingsPreference.setMdn(cachedMdn);
        }
        EmailLog.v(CLASS_NAME, "Test MDN :: " + cachedMdn);
        return cachedMdn;
    }

    /**
     * Stops the SyncConnectService
     */
    private final void stopService() {
        // Runs only after the request loop ends. It shuts down the HTTP client and then stops the
        // Service this thread runs in.
        EmailLog.v(CLASS_NAME, "Stopping the Service");

        if (mHttpClientMgr != null) {
            mHttpClientMgr.stopHttpClient();
        }

        ((Service) mContext).stopSelf();
    }

}
