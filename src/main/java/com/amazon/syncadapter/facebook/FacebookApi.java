package com.amazon.syncadapter.facebook;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.AuthenticatedURLConnectionHelper;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class uses SNS-DS to make Facebook GraphAPI calls. 
 * Currently, it implements GET&POST requests. 
 */
public class FacebookApi {

    
    //Fields from Facebook Open Graph API
    public static final String ALL_DAY = "is_date_only";
    public static final String DESCRIPTION = "description";
    public static final String END_TIME = "end_time";
    public static final String ID = "id";
    public static final String PRIVACY_TYPE = "privacy_type";
    public static final String START_TIME = "start_time";
    public static final String LOCATION = "location";
    public static final String OWNER = "owner";
    public static final String PRIVACY = "privacy";
    public static final String UPDATETIME = "updated_time";
    public static final String NAME = "name";
    public static final String TIME_ZONE = "timezone";
    public static final String OBJECT_TYPE = "objectType";
    
    public static final String EVENT_DATA_FIELDS = "end_time,id,updated_time,location,owner,start_time,timezone,is_date_only,description,privacy,name,invited";
    
    public static final String FRIENDS = "FRIENDS";
    
    //Constants from Facebook Open Graph API (path string, json return, datastructure)
    public static final String USER = "user";
    public static final String USERS = "users";
    public static final String ME = "me";
    public static final String EVENTS = "events";
    
    //Constants for paging
    public static final String LIMIT = "limit";
    
    //Constants for Event RSVP List
    public static final String ATTENDING = "attending";
    public static final String MAYBE = "maybe";
    public static final String NOT_REPLIED = "not_replied";
    public static final String DECLINED = "declined";
    public static final String UNSURE = "unsure";
    public static final String INVITED = "invited";
    public static final String TYPE = "type";
    
    //Fields for returned JSON object from calling Facebook API
    protected static final String DATA = "data";
    protected static final String RESPONSE = "response";  
    
    //Fields for Facebook Open Graph API parameters
    private static final String PATH = "path";
    protected static final String FIELDS_KEY = "fields";
    private static final String PARAMETERS = "parameters";

    //Fields for constructing SNDS request
    private static final String SNREQUEST_KEY = "snRequest";
    private static final String TYPE_KEY = "__type";
    /**
     * This __type value must match the x-amz-target header. Publish requests pair with
     * publishSocialNetworkData and get requests with getSocialNetworkData.
     */
    private static final String SNREQUEST_PUBLISH_REQUEST = "com.amazon.identity.socialnetworkdataimportservice#FBGraphPublishRequest";
    private static final String SNREQUEST_GET_REQUEST = "com.amazon.identity.socialnetworkdataimportservice#FBGraphGetRequest";
    protected static final String OUTPUT = "output";
    
    //Fields for Facebook context
    private static final String CONTEXT_TYPE_VALUE = "com.amazon.identity.socialnetwork.common#FacebookFederationContext";
    private static final String CONTEXT_KEY = "context";
    private static final String APPSCOPE_KEY = "appScope";
    private static final String DOMAIN_KEY = "domain";
    private static final String DOMAIN_VALUE = "amazon.com";
    private static final String APP_KEY = "app";
    private static final String APP_VALUE = "Amazon";

    private static final String X_AMZ_TARGET_KEY = "x-amz-target";
    private static final String X_AMZ_TARGET_PUBLISHSOCIALNETWORKDATA = "com.amazon.identity.socialnetworkdataimportserviceexternal.SocialNetworkDataImportServiceExternal.publishSocialNetworkData";
    private static final String X_AMZ_TARGET_GETSOCIALNETWORKDATA = "com.amazon.identity.socialnetworkdataimportserviceexternal.SocialNetworkDataImportServiceExternal.getSocialNetworkData";
    private static final String TAG = FacebookApi.class.getSimpleName();
    
    private URL mSNDSUrl;
    private Context mContext;

    
    /**
     * Constructor for FacebookApi.
     *
     * @param SNDSUrl url for social network data service
     * @param context current Context
     */
    public FacebookApi(URL SNDSUrl, Context context) {
        mSNDSUrl = SNDSUrl;
        mContext = context;
    }
    
    /**
     * Construct SNDS Facebook publish request with given parameters.
     *
     * @param id facebook id
     * @param objectType type of facebook object
     * @param parameters parameters for the request
     *
     * @return string value from return from sending the request
     * @throws JSONException
     * @throws IOException
     */
    protected String makeSNDSFacebookPostRequest(String id, String objectType, JSONObject parameters) throws JSONException,
            IOException {
        // The body has the form {"context": {...}, "snRequest": {"__type", "id", "objectType",
        // "parameters"}}. "parameters" is left out when null.
        JSONObject root = new JSONObject();
        root.put(CONTEXT_KEY, getContext());

        JSONObject snRequest = new JSONObject();
        snRequest.put(TYPE_KEY, SNREQUEST_PUBLISH_REQUEST);
        snRequest.put(ID, id);
        snRequest.put(OBJECT_TYPE, objectType);
        if (parameters != null) {
            snRequest.put(PARAMETERS, parameters);
        }
        root.put(SNREQUEST_KEY, snRequest);

        String input = root.toString();
        HttpURLConnection conn = createAndPrepareFacebookConnection();
        // Each caller sets its own target header, because the shared connection setup adds only
        // the common headers.
        conn.setRequestProperty(X_AMZ_TARGET_KEY, X_AMZ_TARGET_PUBLISHSOCIALNETWORKDATA);

        String response = sendRequest(conn, input);
        JSONObject outputObject = new JSONObject(response);
        // optString yields "" rather than null when "output" is missing. Publish results come from
        // a top-level "output" field, unlike get results.
        String output = outputObject.optString(OUTPUT);

        return output;
    }
    
    /**
     * Construct SNDS Facebook get request with given parameters.
     *
     * @param path facebook path
     * @param parameters parameters for the request
     *
     * @return string value from return from sending the request
     * @throws JSONException
     * @throws IOException
     */
    protected String makeSNDSFacebookGetRequest(String path, JSONObject parameters) throws JSONException, IOException {
        JSONObject root = new JSONObject();
        root.put(CONTEXT_KEY, getContext());

        JSONObject snRequest = new JSONObject();
        snRequest.put(TYPE_KEY, SNREQUEST_GET_REQUEST);
        snRequest.put(PATH, path);
        if (parameters != null) {
            snRequest.put(PARAMETERS, parameters);
        }
        root.put(SNREQUEST_KEY, snRequest);

        String input = root.toString();
        HttpURLConnection conn = createAndPrepareFacebookConnection();
        conn.setRequestProperty(X_AMZ_TARGET_KEY, X_AMZ_TARGET_GETSOCIALNETWORKDATA);

        String response = sendRequest(conn, input);
        // get results sit under "data" → "response". optJSONObject returns null when "data" is
        // missing or not an object, and the method then returns null.
        JSONObject dataObject = new JSONObject(response).optJSONObject(DATA);
        String callResponse = null;
        if (dataObject != null) {
            callResponse = dataObject.optString(RESPONSE);
        }

        return callResponse;
    }

    /**
     * Sends the request using conn, read and return the response string.
     *
     * @param conn HttpURLConnection
     * @param input request body
     * @return response string
     * @throws IOException
     * @throws JSONException
     */
    private String sendRequest(HttpURLConnection conn, String input) throws IOException, JSONException {
        String response;
        try {
            // Send the request and harvest the response.
            conn.getOutputStream().write(input.getBytes(CharsetUtil.UTF_8));
            // The body must be fully written and closed before the response is read.
            conn.getOutputStream().close();
            Logging.log(TAG, "Request sent.");
            // Fetching the response message makes the connection send the request and read the
            // status line.
            Logging.log(TAG, "response status " + conn.getResponseMessage());
            // For an error status, HttpURLConnection throws IOException from getInputStream. The
            // exception propagates after the finally block disconnects.
            response = Utility.readInputStream(conn.getInputStream(), "UTF-8");
        } finally {
            // Disconnect from the connection.
            if (conn != null) {
                // Runs on both success and failure, so a connection is never reused across calls.
                conn.disconnect();
            }
        }
        return response;
    }

    private HttpURLConnection createAndPrepareFacebookConnection() throws IOException {
        // A new authenticated connection is opened for every request.
        HttpURLConnection conn = AuthenticatedURLConnectionHelper.getInstance(mContext).openConnection(mSNDSUrl);

        // Both publish and get calls go out as POST with a JSON body. setDoOutput(true) is needed
        // to write that body. The operation is chosen by x-amz-target and __type, not by the HTTP
        // method.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Declares UTF-8, which matches the encoding used when sendRequest writes the body.
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
        conn.setRequestProperty("accept", "application/json, text/javascript, */*");
        conn.setRequestProperty("content-encoding", "amz-1.0");

        return conn;
    }

    /**
     * create FacebookContext JSONObject.
     *
     * @return FacebookContext JSONObject
     * @throws JSONException
     */
    private JSONObject getContext() throws JSONException {
        // A fresh context object is built for each request, so no JSON state is shared between
        // calls.
        JSONObject context = new JSONObject();
        JSONObject appScope = new JSONObject();
        appScope.put(DOMAIN_KEY, DOMAIN_VALUE);
        appScope.put(APP_KEY, APP_VALUE);
        
        context.put(TYPE_KEY, CONTEXT_TYPE_VALUE);
        context.put(APPSCOPE_KEY, appScope);
        
        return context;
    }

    /**
     * Construct a JSONObject with method field set to delete.
     *
     * @return delete parameters JSONObject
     * @throws JSONException
     */
    protected static JSONObject getDeleteParameters() throws JSONException {
        // Passed as the parameters of a publish request so the call acts as a delete.
        JSONObject parameters = new JSONObject();
        parameters.put("method", "delete");
        return parameters;
    }
}
