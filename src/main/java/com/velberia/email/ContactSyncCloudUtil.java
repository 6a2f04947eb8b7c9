/*
 * Sends mail-tag and category requests to remote endpoints through a shared HTTP helper and
 * reports the results. The tag methods build form pairs and POST them through sendPostRequest,
 * passing the user's address and the application context. They return false when the helper flags
 * the reply as an error or when the reply fails JSON parsing. The category fetches build paging
 * pairs and send a GET, returning the raw reply text for the caller to parse. The constants are
 * the request and reply key names used by these calls.
 */
package com.velberia.email;

import android.content.Context;

import com.android.email.EmailApplication;
import com.velberia.email.statistics.KingsoftHttpUtils;
import com.velberia.email.statistics.URLMap;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no state between calls; each request builds its own pairs and
 * reads its own reply.
 */
public class ContactSyncCloudUtil {
    public static final String RESPONSE_PARAM_TIME = "time";
    public static final String RESPONSE_PARAM_DETAILS = "detail";
    public static final String RESPONSE_PARAM_IMAGE = "image";
    private static final String TAG = "ContactSyncCloudUtil";
    private static String REQUEST_PARAM_USER = "user";
    private static String REQUEST_PARAM_TAG = "tag";
    private static String REQUEST_PARAM_SUBJECT = "subject";
    private static String REQUEST_PARAM_LAT = "lat";
    private static String REQUEST_PARAM_LNG = "lng";
    private static String REQUEST_PARAM_LOCATION = "location";
    private static String REQUEST_PARAM_QUSER = "quser";
    private static String REQUEST_PARAM_TAGS = "tags";
    private static String REQUEST_PARAM_UPDATE_TIME = "updateTime";
    private static String REQUEST_PARAM_SORT = "sort";
    private static String REQUEST_PARAM_OFFSET = "offset";
    private static String REQUEST_PARAM_LIMIT = "limit";
    private static String REQUEST_PARAM_LAST_TIME = "lastTime";
    private static String REQUEST_PARAM_PAGE = "page";
    private static String REQUEST_PARAM_PAGE_SIZE = "pageSize";
    private static String REQUEST_PARAM_CATEGORY = "category";
    private static final String REQUEST_PARAM_EMAIL = "email";
    private static final String REQUEST_PARAM_INTRO = "introduction";
    private static final String REQUEST_PARAM_USER_NAME = "username";
    private static final String RESPONSE_PARAM_STATUS = "status";
    private static final String RESPONSE_PARAM_CODE = "code";
    private static final String RESPONSE_PARAM_MSG = "msg";
    private static final String RESPONSE_PARAM_MESSAGE = "message";
    private static final String RESPONSE_PARAM_TOTAL = "total";
    private static final String RESPONSE_PARAM_CURTOTAL = "curTotal";
    private static final String RESPONSE_PARAM_COUNT = "count";
    private static final String RESPONSE_PARAM_NOTIFICATION = "notification";
    private static final String RESPONSE_PARAM_CONTENT = "content";
    private static final String RESPONSE_PARAM_TAG = "tag";
    private static final String RESPONSE_PARAM_CATEGORY = "category";
    private static final String RESPONSE_PARAM_SUBCATEGORY = "subCategory";
    private static final String RESPONSE_PARAM_WEIGHT = "weight";
    private static final String RESPONSE_PARAM_SORT = "sort";
    private static final String RESPONSE_PARAM_TIMESTAMP = "timestamp";
    private static final String RESPONSE_PARAM_URL_PREFIX = "urlPrefix";
    private static final String RESPONSE_PARAM_EMAIL = "email";
    private static final String RESPONSE_PARAM_CREATE_TIME = "create_time";
    private static final String RESPONSE_PARAM_IMG = "img";
    private static final String RESPONSE_PARAM_VERSION_DETAILS = "versionDetails";
    private static final String RESPONSE_PARAM_SPAM = "spam";
    
    /**
     * Returns true only for a JSON reply whose code is 0. Example: {"code":0} gives true, and
     * {"code":3,"message":"x"} is logged and gives false. A reply without code, or with a nonzero
     * code but no message, throws JSONException inside the try and also ends as false.
     */
    public static boolean pushDelMailTag(String user, String email) {
        String url = URLMap.getMailTagDelUrl();
        List<NameValuePair> pairs = new ArrayList<NameValuePair> ();
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_USER, user));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_EMAIL, email));
        // Starts true, and every failure branch clears it, so only the path that reaches code 0
        // keeps it.
        boolean ret = true;
        String response = sendPostRequest(url, pairs, user);
        if (!KingsoftHttpUtils.isErrorResult(response)) {
            try {
                JSONObject result = new JSONObject(response);
                int errorCode = result.getInt(RESPONSE_PARAM_CODE);
                if (errorCode != 0) {
                    String errorMessage = result.getString(RESPONSE_PARAM_MESSAGE);
                    LogUtils.e(TAG, "return error code: %d, return error message: %s", errorCode,
                            errorMessage);
                    ret = false;
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e, "parse json error");
                ret = false;
            }
        } else {
            LogUtils.e(TAG, "error response: " + response);
            ret = false;
        }
        return ret;
    }
    
    /**
     * Success here means only that the reply was not flagged as an error and parsed as a JSON
     * object; no code field is checked before the object goes to parseFetchByEmail.
     */
    public static boolean fetchMailTagByEmail(String user, String email) {
        String url = URLMap.getMailTagFetchByEmailUrl();
        List<NameValuePair> pairs = new ArrayList<NameValuePair> ();
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_USER, user));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_EMAIL, email));
        String response = sendPostRequest(url, pairs, user);
        boolean ret = true;
        if (!KingsoftHttpUtils.isErrorResult(response)) {
            try {
                JSONObject result = new JSONObject(response);
                parseFetchByEmail(result);
            } catch (JSONException e) {
                LogUtils.e(TAG, e, "parse json error");
                ret = false;
            }
        } else {
            LogUtils.e(TAG, "error response: " + response);
            ret = false;
        }
        return ret;
    }
    
    /**
     * Follows the same pattern. The caller's address goes under quser while user is still sent as
     * user, and numbers go as decimal strings: offset 20 and limit 50 become "20" and "50".
     */
    public static boolean fetchMailTagByUser(String user, String email, String tags,
            long updateTime, String sort, int offset, int limit) {
        String url = URLMap.getMailTagFetchByUserUrl();
        List<NameValuePair> pairs = new ArrayList<NameValuePair> ();
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_USER, user));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_QUSER, email));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_TAGS, tags));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_UPDATE_TIME, String.valueOf(updateTime)));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_SORT, sort));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_OFFSET, String.valueOf(offset)));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_LIMIT, String.valueOf(limit)));
        String response = sendPostRequest(url, pairs, user);
        boolean ret = true;
        if (!KingsoftHttpUtils.isErrorResult(response)) {
            try {
                JSONObject result = new JSONObject(response);
                parseFetchByUser(result);
            } catch (JSONException e) {
                LogUtils.e(TAG, e, "parse json error");
                ret = false;
            }
        } else {
            LogUtils.e(TAG, "error response: " + response);
            ret = false;
        }
        return ret;
    }
    
    private static void parseFetchByEmail(JSONObject result) throws JSONException {
    }
    
    private static void parseFetchByUser(JSONObject result) throws JSONException {
    }
    
    /**
     * The address and the application context go to the helper's V2 POST. The reply comes back
     * unchanged, so callers must check it with isErrorResult themselves.
     */
    public static String sendPostRequest(String url, List<NameValuePair> pairs, String emailAddress) {
        Context context = EmailApplication.getInstance().getApplicationContext();
        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        String HttpResponse = httpUtils.sentHttpPostRequestV2(url, pairs, emailAddress, context);
        return HttpResponse;
    }

    /**
     * Always sends lastTime, page and pageSize; a category of 0 leaves the category key out. The
     * reply text is returned as the helper gives it.
     */
    public static String fetchCategorySync(String url, int page, int pageSize, long timeStamp,
            int category) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_LAST_TIME, String.valueOf(timeStamp)));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_PAGE, String.valueOf(page)));
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_PAGE_SIZE, String.valueOf(pageSize)));
        if (category != 0) {
            pairs.add(new BasicNameValuePair(REQUEST_PARAM_CATEGORY, String.valueOf(category)));
        }
        String result = sendGetRequest(url, pairs);
        return result;
    }

    /**
     * Unlike fetchCategorySync, it leaves out page and pageSize when they are not positive, and it
     * uses the V2 GET with no address. Example: page 0, pageSize 20, category 5 sends lastTime,
     * pageSize=20 and category=5.
     */
    public static String fetchCategorySync2(String url, int page, int pageSize, long timeStamp,
            int category) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(REQUEST_PARAM_LAST_TIME, String.valueOf(timeStamp)));
        if (page > 0) {
            pairs.add(new BasicNameValuePair(REQUEST_PARAM_PAGE, String.valueOf(page)));
        }
        if (pageSize > 0) {
            pairs.add(new BasicNameValuePair(REQUEST_PARAM_PAGE_SIZE, String.valueOf(pageSize)));
        }
        if (category != 0) {
            pairs.add(new BasicNameValuePair(REQUEST_PARAM_CATEGORY, String.valueOf(category)));
        }
        String result = sendGetRequestV2(url, pairs, null);
        return result;
    }

    /**
     * Plain GET through the shared helper, with no address and no context.
     */
    public static String sendGetRequest(String url, List<NameValuePair> pairs) {
        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        String HttpResponse = httpUtils.sendHttpGetRequest(url, pairs);
        return HttpResponse;
    }

    /**
     * Passes the address, which may be null as fetchCategorySync2 passes it, together with the
     * application context.
     */
    public static String sendGetRequestV2(String url, List<NameValuePair> pairs, String emailAddress) {
        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        String HttpResponse = httpUtils.sendHttpGetRequest(url, pairs, emailAddress, EmailApplication.getInstance().getApplicationContext());
        return HttpResponse;
    }
}
