/*
 * Logs in with two HTTPS GET requests. The first sends the URL-encoded username and password and
 * gets back a token; the second exchanges that token for the T and Y cookies that make up a
 * SessionData. Each response body is read as UTF-8 text whose first CRLF-separated line is an
 * integer status compared with YahooAuthStatusCodes. refreshSession repeats only the second step
 * with a saved token, so a session can be renewed without the password. Every request carries the
 * device id and a fixed user agent, and each step uses its own HTTP client, which is shut down
 * when the step ends.
 */
package com.amazon.syncadapter;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YahooAuthHelper {
    private static final String LOG_TAG = "WebDavSync";
    /**
     * Sent as the src query parameter of both requests.
     */
    private static final String PARTNER_ID = "mblclt021";
    /**
     * Public, and sent as the User-Agent header on every request made here.
     */
    public static final String USER_AGENT = "Android 4.0.3";

    /**
     * Placeholders in order: partner id, timestamp in milliseconds, login and password; login
     * URL-encodes the last two.
     */
    private static final String GET_TOKEN_URL =
                    "https://mobile.login.yahoo.com/config/pwtoken_get?src=%s&ts=%s&login=%s&passwd=%s";
    private static final String LOGIN_URL =
                    "https://mobile.login.yahoo.com/config/pwtoken_login?src=%s&ts=%s&token=%s";
    private static final String X_CLIENT_ID_HEADER_TAG = "X-Client-ID";
    private static final String USER_AGENT_HEADER_TAG = "User-Agent";

    private static final String UTF_8_ENC = "utf-8";

    /**
     * Returns null when either credential is empty or the token body cannot be read. When the
     * token step fails, it returns a response holding only the status code; otherwise it returns
     * whatever establishSession returns. An HTTP status of 400 or higher, and transport errors,
     * surface as IOException.
     */
    public static YahooAuthResponse login(final Context context, final String userName, final String password)
                    throws IOException, ClientProtocolException {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return null;
        }
        YahooAuthResponse authResponse = null;
        // Each step takes its own current-time timestamp for the ts parameter.
        final String tStamp = Long.toString(System.currentTimeMillis());
        final String tokenGetUrl = String.format(GET_TOKEN_URL, PARTNER_ID, tStamp, URLEncoder.encode(userName, UTF_8_ENC), URLEncoder.encode(password, UTF_8_ENC));
        final String deviceId = Device.getDeviceId(context);
        final HttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpGet tokenRequest = new HttpGet(tokenGetUrl);
            tokenRequest.addHeader(X_CLIENT_ID_HEADER_TAG, deviceId);
            tokenRequest.addHeader(USER_AGENT_HEADER_TAG, USER_AGENT);
            final HttpResponse tokenGetResp = httpClient.execute(tokenRequest);
            final StatusLine tgLine = tokenGetResp.getStatusLine();
            if (tgLine != null) {
                // Any HTTP status of 400 or above aborts with an IOException before the body is
                // read; lower codes go on to body parsing.
                if (tgLine.getStatusCode() >= 400) {
                    throw new IOException("status error:" + tgLine);
                }
            } else {
                throw new IOException("error executing the Get Token request - NULL status line");
            }
            final String respString = getHttpContent(tokenGetResp);
            if (respString != null) {
                final String[] respLines = respString.split("\r\n");
                if (respLines.length > 0) {
                    // This first line is the service's own status code, separate from the HTTP
                    // status; 0 means success.
                    final int statusCode = Integer.parseInt(respLines[0]);
                    if (statusCode == YahooAuthStatusCodes.SUCCESS) {
                        // The token is whatever follows the first '=' on the second line, so a
                        // line "key=abc" gives index 3 and the token "abc".
                        final int startIndex = respLines[1].indexOf('=');
                        final String token = respLines[1].substring(startIndex + 1);
                        authResponse = establishSession(context, token);
                    } else {
                        // A failed token step yields a response with just the status code and no
                        // session, which YahooAccountAuthenticator logs as an error code.
                        authResponse = new YahooAuthResponse();
                        authResponse.setAuthStatusCode(statusCode);
                    }
                }
            }
        } finally {
            // Frees this client's connections whether the step returned or threw; clients are
            // never reused between calls.
            httpClient.getConnectionManager().shutdown();
        }
        return authResponse;
    }

    /**
     * The status code is set on every parsed response, and session data is attached only on
     * success. On success the SessionData keeps the same token that was passed in, so later
     * refreshes reuse it.
     */
    private static YahooAuthResponse establishSession(final Context context, final String token)
                    throws IOException, ClientProtocolException {
        YahooAuthResponse authResponse = null;
        final String loginUrl =
                        String.format(LOGIN_URL, PARTNER_ID, Long.toString(System.currentTimeMillis()), token);
        final String deviceId = Device.getDeviceId(context);
        final HttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpGet loginRequest = new HttpGet(loginUrl);
            loginRequest.addHeader(X_CLIENT_ID_HEADER_TAG, deviceId);
            loginRequest.addHeader(USER_AGENT_HEADER_TAG, USER_AGENT);
            final HttpResponse loginResp = httpClient.execute(loginRequest);
            final StatusLine loginLine = loginResp.getStatusLine();
            if (loginLine != null) {
                if (loginLine.getStatusCode() >= 400) {
                    throw new IOException("status error:" + loginLine);
                }
            } else {
                throw new IOException("error while executing the Login request - NULL status line");
            }
            final String respString = getHttpContent(loginResp);
            if (respString != null) {
                final String[] respLines = respString.split("\r\n");
                if (respLines.length > 0) {
                    final int statusCode = Integer.parseInt(respLines[0]);
                    authResponse = new YahooAuthResponse();
                    authResponse.setAuthStatusCode(statusCode);
                    if (statusCode == YahooAuthStatusCodes.SUCCESS) {
                        // A success without both cookies is reported as an I/O failure rather than
                        // as a success without a session.
                        final String ytCookies = getYTCookies(loginResp);
                        if (ytCookies == null) {
                            throw new IOException("login successful but cookies missing");
                        }
                        final SessionData session = new SessionData(token, ytCookies);
                        authResponse.setSessionData(session);
                    }
                }
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return authResponse;
    }

    /**
     * Scans Set-Cookie headers, matching the name case-insensitively, and keeps each cookie's
     * leading name=value part up to its first "; ". For the headers "Y=a; path=/" and "T=b;
     * path=/" the result is "T=b;Y=a", with T first whatever the header order. Returns null unless
     * two matching headers are seen.
     */
    private static String getYTCookies(final HttpResponse loginResp) {
        String ytCookies = null;
        String t = null;
        String y = null;
        int cookiesFound = 0;
        final Header[] headers = loginResp.getAllHeaders();
        for (final Header header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                final String cookie = header.getValue().trim();
                if (cookie.startsWith("Y=")) {
                    y = cookie.substring(0, cookie.indexOf("; "));
                    cookiesFound++;
                } else if (cookie.startsWith("T=")) {
                    t = cookie.substring(0, cookie.indexOf("; "));
                    cookiesFound++;
                }
                if (cookiesFound == 2) {
                    ytCookies = t + ";" + y;
                    break;
                }
            }
        }
        return ytCookies;
    }

    /**
     * Sends the same request as the second login step, reusing a token saved in SessionData.
     */
    public static YahooAuthResponse refreshSession(final Context context, final String token)
                    throws IOException, ClientProtocolException {
        return establishSession(context, token);
    }

    /**
     * Decodes the stream as UTF-8 in chunks of up to 256 characters until end of stream, then
     * closes the reader, which also closes the underlying stream.
     */
    private static final String readStream(final InputStream in) throws IOException {
        final Reader reader = new InputStreamReader(in, UTF_8_ENC);
        final StringBuilder sb = new StringBuilder();
        try {
            char[] buf = new char[256];
            while (true) {
                final int readCount = reader.read(buf);
                if (readCount == -1) {
                    break;
                }
                sb.append(buf, 0, readCount);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Returns null when the response has no entity or reading it fails. The failure is logged, not
     * thrown, so callers see only a null body and then return a null response.
     */
    private static final String getHttpContent(final HttpResponse httpResp) {
        String resp = null;
        final HttpEntity entity = httpResp.getEntity();
        if (entity != null) {
            InputStream in = null;
            try {
                in = entity.getContent();
                resp = readStream(in);
            } catch (final IllegalStateException e) {
                Logging.exception(LOG_TAG, e, "Illegal state reached while getting http content");
            } catch (final IOException e) {
                Logging.exception(LOG_TAG, e, "IO error while getting http content");
            } finally {
                // in stays null if getContent threw, leaving nothing to close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        Logging.exception(LOG_TAG, e, "IO error while getting http content: ");
                    }
                }
            }
        }
        return resp;
    }
}
