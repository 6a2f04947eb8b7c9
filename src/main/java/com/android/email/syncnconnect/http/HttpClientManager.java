/*
 * Sends HTTP requests to the server whose base URL comes from SncSettingsPreference, with apiName
 * appended as the path, and wraps the reply in an HttpResponseVO. Each public send method resets
 * mRetryCount and calls a private builder. The builder opens an HttpURLConnection, sets fixed
 * headers and then the caller's headers, records the request in SncAPILogStats and connects,
 * retrying itself once on an exception before it throws a MessagingException. handleHttpResponse
 * then reads the status, message and body. Because one instance serves every caller, mRetryCount
 * is shared by all four request kinds and all threads.
 */
package com.android.email.syncnconnect.http;

import android.os.Build;

import com.android.email.EmailLog;
import com.android.email.syncnconnect.utils.SncAPILogStats;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton wrapper responsible for establishing http connections to the
 * SnC server.
 *
 */
public final class HttpClientManager {

    /**
     * Set by the private constructor, which runs while the class initializes its single instance,
     * so it holds the simple class name before any method logs with it.
     */
    private static String CLASS_NAME;

    private static HttpClientManager instance = new HttpClientManager();

    /**
     * Attempt counter shared by every request. Each public send method sets it to 0 and each
     * private builder adds 1 on entry, so the retry checks see 1 on the first attempt and 2 on the
     * retry.
     */
    private int mRetryCount;

    /**
     * The constructor is private, so the eagerly created instance is the only one.
     */
    private HttpClientManager() {

        CLASS_NAME = getClass().getSimpleName();

    }

    /**
     * Get singleton instance of HttpClientManager
     *
     * @return instance
     */
    public static HttpClientManager getInstance() {

        return instance;
    }

    public void setHttpClient() {
    }

   public void stopHttpClient() {
    }

    /**
     * Builds a new SimpleDateFormat on each call, giving a local time string in the form
     * yyyy-MM-dd HH:mm:ss for the timing log lines.
     */
    public static String currentTime() {

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        return sdf.format(cal.getTime());
    }

    public HttpResponseVO sendHttpPostRequest(byte[] postData,
            String apiName, HashMap<String, String> hMap) throws MessagingException,
            Exception {

        // Returns null when apiName is null, because postHttpRequest then opens no connection;
        // otherwise a MessagingException from the retried request propagates out before any
        // response is read.
        HttpResponseVO httpResponseVO = null;
        HttpURLConnection response = null;

        EmailLog.e(CLASS_NAME, "Into sendHttpPostRequest with apiName :: " + apiName);

        // The reset comes before the first attempt so the retry limit in postHttpRequest counts
        // from this call, not from whichever request last used the singleton.
        mRetryCount = 0;
        response = postHttpRequest(postData, apiName, hMap);

        if (response != null) {
            httpResponseVO = handleHttpResponse(response);
        }

        return httpResponseVO;

    }

    public HttpResponseVO sendHttpGetRequest(String apiName, HashMap<String, String> hMap)
            throws MessagingException, Exception {

        HttpResponseVO httpResponseVO = null;
        HttpURLConnection response = null;
        EmailLog.e(CLASS_NAME, "Into sendHttpGetRequest with apiName :: " + apiName);

        mRetryCount = 0;
        // httpGetRequest never calls connect itself; the request goes out when handleHttpResponse
        // asks for the response code.
        response = httpGetRequest(apiName, hMap);

        if (response != null) {
            httpResponseVO = handleHttpResponse(response);
        }

        return httpResponseVO;

    }

    public HttpResponseVO sendHttpPutRequest(byte[] postData,
            String apiName,HashMap<String, String> hMap) throws MessagingException,
            Exception {

        HttpResponseVO httpResponseVO = null;
        HttpURLConnection response = null;
        EmailLog.e(CLASS_NAME, "Into sendHttpPutRequest with apiName :: " + apiName);

        mRetryCount = 0;
        // Same flow as POST: reset the counter, build with at most one retry, then read the
        // response; a null apiName gives null.
        response = httpPutRequest(postData, apiName, hMap);

        if (response != null) {
            httpResponseVO = handleHttpResponse(response);
        }

        return httpResponseVO;

    }

    public HttpResponseVO sendHttpDeleteRequest(
            String apiName, HashMap<String, String> hMap) throws MessagingException,
            Exception {

        HttpResponseVO httpResponseVO = null;
        HttpURLConnection response = null;
        EmailLog.e(CLASS_NAME, "Into sendHttpDeleteRequest with apiName :: " + apiName);

        mRetryCount = 0;
        // Same reset, build and read flow; httpDeleteRequest never calls writeBody, so the request
        // carries no body even though output is enabled.
        response = httpDeleteRequest(apiName, hMap);

        if (response != null) {
            httpResponseVO = handleHttpResponse(response);
        }

        return httpResponseVO;

    }

    private HttpURLConnection postHttpRequest(byte[] postData, String apiName,
            HashMap<String, String> hm)
            throws MessagingException, Exception {

        HttpURLConnection httpUrlConnection = null;
        // This runs on every attempt, including the recursive retry below, so the second attempt
        // sees 2 and a second failure throws.
        mRetryCount ++;

        if (apiName != null) {

            // URL construction, openConnection and header setup sit outside the try, so a
            // malformed URL or a failure to open is thrown straight to the caller without a retry.
            URL url = new URL(SncSettingsPreference.getSncServerURL()
                    + apiName);
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            EmailLog.i(CLASS_NAME, "Snc Server URI: "
                    + SncSettingsPreference.getSncServerURL() + apiName);

            // Only labels the stats entry: the endpoints call is logged as "… POST ADD", and every
            // other path with a trailing space after POST.
            String headervalue = " ";
            if (apiName.equalsIgnoreCase(
                    "/snc/user/authThree/endpoints/v3")) {
                headervalue = " ADD";
            }

            SncAPILogStats.logStats(SncSettingsPreference.getSncServerURL()
                    + apiName + " POST" + headervalue);

            // Fixed headers go first and the caller's map is applied after them; since
            // setRequestProperty replaces an existing value, a caller entry with the same name
            // overrides one of these.
            httpUrlConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            httpUrlConnection.setRequestProperty("Cache-Control",
                    "no-cache");
            httpUrlConnection.setRequestProperty("X-VZW-DEVICE-INFO",
                    getDeviceInfo());
            httpUrlConnection.setRequestProperty("Accept",
                    "application/xml");

            // A null map means only the fixed headers are sent.
            if (hm != null) {
                Iterator<Map.Entry<String, String>> iter = hm.entrySet()
                        .iterator();

                Map.Entry<String, String> entry;

                while (iter.hasNext()) {

                    entry = iter.next();

                    if (entry != null) {

                        httpUrlConnection.setRequestProperty(entry.getKey(),
                                entry.getValue());
                    }
                }
            }
            // Set the request to POST
            httpUrlConnection.setRequestMethod("POST");
            // Use InputStream
            httpUrlConnection.setDoInput(true);
            // Use OutputString
            httpUrlConnection.setDoOutput(true);

            // For the token request the body is replaced in both log lines below by
            // EmailLog.LOG_PRIVACY; any other body is logged as text decoded with the platform
            // default charset.
            boolean logBody = true;

            // Do not log the body of the token request.
            if (apiName.equalsIgnoreCase(
                    "/snc/user/authTwo/getToken")) {
                logBody = false;
            }

            if (postData != null) {

                // Content-Length must be set before connect, since HttpURLConnection rejects
                // header changes once connected; a null body sets no length and writeBody then
                // writes nothing.
                httpUrlConnection.setRequestProperty("Content-Length",
                        String.valueOf(postData.length));

                EmailLog.v(CLASS_NAME,
                        "Http Request :: "
                                + ((logBody) ? (new String(postData)) : EmailLog.LOG_PRIVACY));
            }

            EmailLog.v(CLASS_NAME,
                    "Http Request :: "
                            + ((logBody)
                                    ? (postData != null ? new String(postData) : null)
                                    : EmailLog.LOG_PRIVACY));

            try {

                // The measured time covers only connect and the body write; the server's reply is
                // read later in handleHttpResponse and is not included.
                long startTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time Before sending Http Request :  " + currentTime());

                httpUrlConnection.connect();

                writeBody(httpUrlConnection, postData);

                long endTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time After getting Http Response :  "
                                + currentTime());
                EmailLog.v(CLASS_NAME, "Execute call returned in "
                        + (endTime - startTime) + " mSec.");

            } catch (SocketTimeoutException ste) {

                EmailLog.e(CLASS_NAME,
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                SncAPILogStats.logStats(
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                ste.printStackTrace();

                // Trace: the first attempt fails with mRetryCount at 1, so postHttpRequest is
                // called again and raises it to 2; if that also times out, 2 > 1 throws a
                // MessagingException with code 85. An exception thrown from this catch block is
                // not caught by the sibling catch below, so it reaches the caller.
                if (mRetryCount > 1) {
                    throw new MessagingException(
                            85,
                            ste.getMessage(), ste);
                } else {
                    // The retry opens a fresh connection, and that connection replaces the failed
                    // one as the return value.
                    httpUrlConnection = postHttpRequest(postData, apiName, hm);
                }

            } catch (Exception e) {

                EmailLog.e(CLASS_NAME, "Exception occured - "
                        + e.getMessage());

                SncAPILogStats.logStats(
                        "Exception occured - " + e.getMessage());

                e.printStackTrace();

                // The same one-retry rule applies to any other failure, but the MessagingException
                // carries 38 instead of 85.
                if (mRetryCount > 1) {
                    throw new MessagingException(
                            38,
                            e.getMessage(), e);
                } else {
                    httpUrlConnection = postHttpRequest(postData, apiName, hm);
                }

            }

        }

        // Null only when apiName was null; otherwise the connection has been connected and its
        // body written, ready for the response read.
        return httpUrlConnection;
    }

    /*
     * Function for GET request
     */
    private HttpURLConnection httpGetRequest(String apiName, HashMap<String, String> hm)
            throws MessagingException, Exception {

        HttpURLConnection httpURLConnection = null;

        mRetryCount ++;

        if (apiName != null) {

            URL url = new URL(SncSettingsPreference.getSncServerURL()
                    + apiName);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            EmailLog.i(CLASS_NAME, "Snc Server URI: "
                    + SncSettingsPreference.getSncServerURL() + apiName);

            // Logged to the stats as "<url> GET", with no extra label as POST and PUT add for the
            // endpoints path.
            SncAPILogStats.logStats(SncSettingsPreference.getSncServerURL()
                    + apiName + " GET");

            // Same fixed headers and caller headers as POST; output is switched off below because
            // this request carries no body.
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            httpURLConnection.setRequestProperty("Cache-Control",
                    "no-cache");
            httpURLConnection.setRequestProperty("X-VZW-DEVICE-INFO",
                    getDeviceInfo());
            httpURLConnection.setRequestProperty("Accept",
                    "application/xml");

            if (hm != null) {
                Iterator<Map.Entry<String, String>> iter = hm.entrySet()
                        .iterator();

                Map.Entry<String, String> entry;

                while (iter.hasNext()) {

                    entry = iter.next();

                    if (entry != null) {

                        httpURLConnection.setRequestProperty(entry.getKey(),
                                entry.getValue());
                    }
                }
            }

            // Set request method to GET
            httpURLConnection.setRequestMethod("GET");
            // Use InputStream
            httpURLConnection.setDoInput(true);
            // Use OutputString
            httpURLConnection.setDoOutput(false);

            try {

                long startTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time Before sending Http Request :  "
                                + currentTime());

                long endTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time After getting Http Response :  "
                                + currentTime());
                EmailLog.v(CLASS_NAME, "Execute call returned in "
                        + (endTime - startTime) + " mSec.");

            } catch (Exception ste) {

                EmailLog.e(CLASS_NAME,
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                SncAPILogStats.logStats(
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                ste.printStackTrace();

                if (mRetryCount >= 1) {
                    throw new MessagingException(
                            85,
                            ste.getMessage(), ste);
                } else {
                    httpURLConnection = httpGetRequest(apiName, hm);
                }

            }
        }

        return httpURLConnection;
    }

    /*
     * Function for PUT request
     */
    private HttpURLConnection httpPutRequest(byte[] putData, String apiName,
           HashMap<String, String> hm)
            throws MessagingException, Exception {

        HttpURLConnection myURLConnection = null;
        mRetryCount ++;

        if (apiName != null) {

            URL myURL = new URL(SncSettingsPreference.getSncServerURL()
                    + apiName);
            myURLConnection = (HttpURLConnection) myURL.openConnection();

            EmailLog.i(CLASS_NAME, "Snc Server URI: "
                    + SncSettingsPreference.getSncServerURL() + apiName);

            // Labels the stats entry only: the endpoints call is logged as "… PUT MODIFY", pairing
            // with " ADD" on the POST to the same path.
            String header = " ";

            if (apiName.equalsIgnoreCase("/snc/user/authThree/endpoints/v3")) {
                header = " MODIFY";
            }

            SncAPILogStats.logStats(SncSettingsPreference.getSncServerURL()
                    + apiName + " PUT" + header);

            myURLConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            myURLConnection.setRequestProperty("Cache-Control",
                    "no-cache");
            myURLConnection.setRequestProperty("X-VZW-DEVICE-INFO",
                    getDeviceInfo());
            myURLConnection.setRequestProperty("Accept",
                    "application/xml");

            if (hm != null) {
                Iterator<Map.Entry<String, String>> iter = hm.entrySet()
                        .iterator();

                Map.Entry<String, String> entry;

                while (iter.hasNext()) {

                    entry = iter.next();

                    if (entry != null) {

                        myURLConnection.setRequestProperty(entry.getKey(),
                                entry.getValue());
                    }
                }
            }

            myURLConnection.setRequestMethod("PUT");
            myURLConnection.setDoInput(true);
            myURLConnection.setDoOutput(true);

            if (putData != null) {

                // Set before connect for the same reason as in POST; unlike POST, a PUT body is
                // always logged in full when present.
                myURLConnection.setRequestProperty("Content-Length",
                        String.valueOf(putData.length));

                EmailLog.v(CLASS_NAME,
                        "Http Request :: "
                                + new String(putData));
            }

            try {

                long startTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time Before sending Http Request :  "
                                + currentTime());

                myURLConnection.connect();

                // writeBody skips the write when putData is null, leaving a PUT with no body.
                writeBody(myURLConnection, putData);

                long endTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time After getting Http Response :  "
                                + currentTime());
                EmailLog.v(CLASS_NAME, "Execute call returned in "
                        + (endTime - startTime) + " mSec.");

            } catch (SocketTimeoutException ste) {

                EmailLog.e(CLASS_NAME,
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                SncAPILogStats.logStats(
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                ste.printStackTrace();

                // Same retry trace as POST: attempt 1 retries, and attempt 2 throws code 85 on a
                // timeout or 38 on any other failure (below).
                if (mRetryCount > 1) {
                    throw new MessagingException(
                            85,
                            ste.getMessage(), ste);
                } else {
                    myURLConnection = httpPutRequest(putData, apiName, hm);
                }

            } catch (Exception e) {

                EmailLog.e(CLASS_NAME, "Exception occured - "
                        + e.getMessage());
                SncAPILogStats.logStats(
                        "Exception occured - " + e.getMessage());

               e.printStackTrace();

                if (mRetryCount > 1) {
                    throw new MessagingException(
                            38,
                            e.getMessage(), e);
                } else {
                    myURLConnection = httpPutRequest(putData, apiName, hm);
                }
            }

        }

        return myURLConnection;
    }

    public static String getDeviceInfo() {

        String deviceInfo = "Android"
                 + ";"
                 + Build.VERSION.RELEASE
                 + ";"
                 + "SAM"
                 + ";"
                 + "2.1.3.34";

        return deviceInfo;
    }

    /*
     * Function for DELETE request
     */
    private HttpURLConnection httpDeleteRequest(String apiName,
            HashMap<String, String> hm)
            throws MessagingException, Exception {

        HttpURLConnection httpUrlConnection = null;
        mRetryCount ++;

        if (apiName != null) {

            URL url = new URL(SncSettingsPreference.getSncServerURL()
                    + apiName);
            // Built like the other requests: fixed headers first, then the caller's map, which may
            // override them.
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            EmailLog.i(CLASS_NAME, "Snc Server URI: "
                    + SncSettingsPreference.getSncServerURL() + apiName);

            // Logged to the stats as a DELETE even though the connection below is sent with method
            // POST.
            SncAPILogStats.logStats(SncSettingsPreference.getSncServerURL()
                    + apiName + " DELETE");

            httpUrlConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            httpUrlConnection.setRequestProperty("Cache-Control",
                    "no-cache");
            httpUrlConnection.setRequestProperty("X-VZW-DEVICE-INFO",
                    getDeviceInfo());
            httpUrlConnection.setRequestProperty("Accept",
                    "application/xml");

            // Iterate through header inputs and add to the request
            if (hm != null) {
                Iterator<Map.Entry<String, String>> iter = hm.entrySet()
                        .iterator();

                Map.Entry<String, String> entry;

                while (iter.hasNext()) {

                    entry = iter.next();

                    if (entry != null) {

                        httpUrlConnection.setRequestProperty(entry.getKey(),
                                entry.getValue());
                    }
                }
            }

            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);

            // The delete request is sent as a POST
            httpUrlConnection.setRequestMethod("POST");

            try {

                long startTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time Before sending Http Request :  "
                                + currentTime());

                // Only connects; writeBody is not called here, so no request body is sent.
                httpUrlConnection.connect();

                long endTime = System.currentTimeMillis();
                EmailLog.v(CLASS_NAME,
                        "Time After getting Http Response :  "
                                + currentTime());
                EmailLog.v(CLASS_NAME, "Execute call returned in "
                        + (endTime - startTime) + " mSec.");

            } catch (SocketTimeoutException ste) {

                EmailLog.e(CLASS_NAME,
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                SncAPILogStats.logStats(
                        "SocketTimeOut Exception occured - "
                        + ste.getMessage());

                ste.printStackTrace();

                // One retry as in POST; the second failure throws code 85 for a timeout and 38
                // otherwise.
                if (mRetryCount > 1) {
                    throw new MessagingException(
                            85,
                            ste.getMessage(), ste);
                } else {
                    httpUrlConnection = httpDeleteRequest(apiName, hm);
                }

            } catch (Exception e) {

                EmailLog.e(CLASS_NAME, "Exception occured - "
                        + e.getMessage());

                SncAPILogStats.logStats(
                        "Exception occured - " + e.getMessage());

               e.printStackTrace();

                if (mRetryCount > 1) {
                    throw new MessagingException(
                            38,
                            e.getMessage(), e);
                } else {
                    httpUrlConnection = httpDeleteRequest(apiName, hm);
                }

            }
        }

        return httpUrlConnection;
    }

    /** Sends the request body, if there is one, on the connected request. */
    private static void writeBody(HttpURLConnection connection, byte[] data) throws IOException {
        // A null array writes nothing and never opens the output stream; otherwise closing the
        // stream ends the body.
        if (data != null) {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
        }
    }

    /**
     * Reads in 256-byte chunks until read returns -1. An empty stream yields an empty array, not
     * null, and a read error is only logged, so the bytes gathered before it are returned as if
     * complete.
     */
    private byte[] getBytesFromStream(InputStream inputStream) {

        byte[] body = null;

        // Read the response body.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {

            int len = 0;
            byte[] buffer = new byte[256];

            while (-1 != (len = inputStream.read(buffer))) {
                //Writes len bytes from the specified byte array starting
                //at offset off to this byte array output stream.
                byteArrayOutputStream.write(buffer, 0, len);

            }
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

        } catch (Exception ex) {
            EmailLog.e(CLASS_NAME, "Exception in getBytesFromStream " + ex);
        }
        //Creates a newly allocated byte array. Its size is the current
        //size of this output stream and the valid contents of the buffer
        //have been copied into it.
        body = byteArrayOutputStream.toByteArray();

        return body;
    }

    private HttpResponseVO handleHttpResponse(HttpURLConnection response)
            throws Exception {

        if (null == response) {
            SncAPILogStats.logStats("Response was null.");
            throw new Exception("Response was null.");
        }

        HttpResponseVO ret = new HttpResponseVO();

        if (null == response) {
            SncAPILogStats.logStats("Status line of response was null");
            throw new Exception("Status line of response was null.");
        }

        // getResponseCode connects if needed, so for GET this is where the request is sent; a
        // network failure here propagates as an exception and is not retried.
        int respCode = response.getResponseCode();
        EmailLog.e(CLASS_NAME, "Response Code :: " + respCode);
        ret.setResponseCode(respCode);

        String respMsg = response.getResponseMessage();
        EmailLog.v(CLASS_NAME, "Response Message :: " + respMsg);
        ret.setResponseMessage(respMsg);

        // Status 400 and above reads from getErrorStream, which may return null; in that case no
        // body is set and getResponseBody returns null. Status codes below 400 use getInputStream.
        InputStream inputStream = (respCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                ? response.getErrorStream() : response.getInputStream();

        try {
            if (inputStream != null) {

                byte[] resp = getBytesFromStream(inputStream);

                // Log responseBody
                String responseBody = null;

                // Decoded with the platform default charset for logging and parsing; the raw
                // bytes, not this string, go into the VO.
                responseBody = new String(resp);

                String responseCode = "";
                String responseMsg = "";

                // For 503, extract the server error code and message from the body
                if (respCode == 503) {

                    // Example: a body containing <code>E1</code><message>busy</message> gives "
                    // code:E1" and " message:busy", with +6 and +9 skipping the opening tag
                    // lengths. Only the first tag of each kind is used, and a missing closing tag
                    // makes substring throw, which is caught here so the response is still
                    // returned.
                    try {
                        int start = -1;
                        int end = -1;

                        if (-1 != (start = responseBody.indexOf("<code>"))) {

                            end = responseBody.indexOf("</code>");

                            responseCode = " code:"
                                    + responseBody.substring(
                                            start + 6, end);

                            if (-1 != (start = responseBody.indexOf(
                                    "<message>"))) {

                                end = responseBody.indexOf("</message>");

                                responseMsg = " message:"
                                        + responseBody.substring(
                                                start + 9, end);
                            }

                            EmailLog.v(CLASS_NAME, responseCode + responseMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Produces a stats entry such as "503 Service Unavailable code:E1 message:busy";
                // for other status codes the two extra parts stay empty.
                SncAPILogStats.logStats(respCode + " " + respMsg + responseCode + responseMsg);

                EmailLog.v(CLASS_NAME, "Http Response :: " + responseBody);

                // Add response in VO
                ret.setResponseBody(resp);
            }

        } catch (Exception e) {
            // A failure while reading or logging is swallowed, so the caller still gets the code
            // and message, with a body only if it was set before the failure.
            e.printStackTrace();
        } finally {
                // Close the response stream
                if (inputStream != null) {
                    try {
                        // Closed in finally whether reading succeeded or failed; a close error is
                        // ignored because the VO is already filled.
                        inputStream.close();
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
        }

        return ret;
    }
}
