/*
 * Fetches a user's display name and account email from a remote user-info endpoint, using an
 * access token. fetchUserInfo sends one GET through the HttpClient built in the constructor. On
 * HTTP 200 it hands the response to parseResponse, which reads the body as UTF-8 JSON into a
 * Result. Status 400, 401 or 403 becomes an AuthenticationFailedException, and any other status
 * becomes a MessagingException; in both cases the response body is consumed first.
 */
package com.android.email.mail.internet;

import android.util.Log;

import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MSAccountUserInfoAuthenticator {

    public static class Result {
        public final String email;
        public final String name;

        public Result(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    /**
     * One client, configured once in the constructor, serves every call made on this instance.
     */
    final HttpClient httpClient;


    public MSAccountUserInfoAuthenticator() {
        BasicHttpParams params = new BasicHttpParams();
        // Connect timeout is 20 s, socket read timeout is 30 s, and the socket buffer is 8 KB.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        httpClient = new DefaultHttpClient(params);
    }


    /**
     * Missing keys leave the matching Result field null; for example, {"name":"A","emails":{}}
     * gives name "A" and email null. Malformed JSON, or a key holding the wrong type, raises
     * JSONException, which is logged and rethrown as MessagingException.
     */
    private Result parseResponse(final HttpResponse response) throws IOException, MessagingException {
        final BufferedReader reader =
                new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        final StringBuilder buffer = new StringBuilder();
        // readLine strips line endings, so a newline is appended after each line; the JSON parser
        // treats it as whitespace.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            buffer.append(line).append("\n");
        }
        try {
            final JSONObject json = new JSONObject(buffer.toString());
            String name = json.has("name") ? json.getString("name") : null;
            String email = null;
            if (json.has("emails")) {
                final JSONObject emails = json.getJSONObject("emails");
                if (emails.has("account")) {
                    email = emails.getString("account");
                }
            }
            // The constructor takes (name, email), the reverse of the field declaration order.
            return new Result(name, email);
        } catch (JSONException e) {
            Log.e("Email", "MSAccountUserInfoAuthenticator Invalid JSON ", e);
            throw new MessagingException("Invalid JSON", e);
        }
    }

    public Result fetchUserInfo(final String token)
            throws MessagingException, IOException {
        // The token is URL-encoded so characters such as '+', '&' or '=' cannot alter the query
        // string.
        final HttpGet get = new HttpGet("https://apis.live.net/v5.0/me?access_token="
                + URLEncoder.encode(token, "UTF-8"));

        final HttpResponse response = httpClient.execute(get);
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            return parseResponse(response);
        } else if (statusCode == HttpStatus.SC_FORBIDDEN ||
                statusCode == HttpStatus.SC_UNAUTHORIZED ||
                statusCode == HttpStatus.SC_BAD_REQUEST) {
            // The entity is consumed to release the underlying connection before throwing, so the
            // shared client can reuse it.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            Log.e("Email", "HTTP Authentication error getting ms user info "
                    + statusCode);
            throw new AuthenticationFailedException("Auth error getting ms user info");
        } else {
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            Log.e("Email", "HTTP Error getting ms user info, status is "
                    + statusCode);
            throw new MessagingException("HTTPError " + statusCode + " getting ms user info");
        }
    }
}
