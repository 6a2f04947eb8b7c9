package com.android.email.service.exchange;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Xml;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.HostAuth;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Samsung engine's Exchange Autodiscover, written from its callers (EasProtocolService.autoDiscover, whose
 * answer the setup's AutoDiscovery reads): the address's domain is asked, at https://DOMAIN and then
 * https://autodiscover.DOMAIN, for its mobile-sync settings with the user's login; the answer's MobileSync
 * server becomes the account's receiving server settings ("autodiscover_host_auth", error code -1), a refused
 * login is code 11, no answer code 0.
 */
public class AutodiscoverService {
    private static final String TAG = "AutodiscoverService";
    private static final String PATH = "/autodiscover/autodiscover.xml";
    private static final int NO_ERROR = -1;
    private static final int AUTHENTICATION_FAILED = 11;
    private static final int NO_RESULT = 0;

    private final Context mContext;

    public AutodiscoverService(Context context) {
        mContext = context;
    }

    public Bundle tryAutodiscover(String username, String password) {
        Bundle result = new Bundle();
        result.putInt("autodiscover_error_code", NO_RESULT);
        int at = username.indexOf('@');
        if (at < 0) {
            return result;
        }
        String domain = username.substring(at + 1);
        for (String host : new String[] {domain, "autodiscover." + domain}) {
            try {
                HttpURLConnection connection = post("https://" + host + PATH, username, password);
                try {
                    int code = connection.getResponseCode();
                    if (code == 401 || code == 403) {
                        result.putInt("autodiscover_error_code", AUTHENTICATION_FAILED);
                        return result;
                    }
                    if (code != 200) {
                        continue;
                    }
                    String url;
                    try (InputStream in = connection.getInputStream()) {
                        url = readMobileSyncUrl(in);
                    }
                    if (url != null) {
                        HostAuth hostAuth = new HostAuth();
                        URL server = new URL(url);
                        boolean ssl = "https".equalsIgnoreCase(server.getProtocol());
                        hostAuth.setConnection("eas", server.getHost(),
                                server.getPort() > 0 ? server.getPort() : ssl ? 443 : 80,
                                ssl ? HostAuth.FLAG_SSL : 0);
                        hostAuth.setLogin(username, password);
                        result.putParcelable("autodiscover_host_auth", hostAuth);
                        result.putInt("autodiscover_error_code", NO_ERROR);
                        return result;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | XmlPullParserException e) {
                Logging.log(TAG, "No autodiscover answer from ", host, ": ", e.getMessage());
            }
        }
        return result;
    }

    private static HttpURLConnection post(String url, String username, String password) throws IOException {
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/requestschema/2006\">"
                + "<Request><EMailAddress>" + android.text.TextUtils.htmlEncode(username) + "</EMailAddress>"
                + "<AcceptableResponseSchema>http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006"
                + "</AcceptableResponseSchema></Request></Autodiscover>";
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    /** The Url of the answer's Server whose Type is MobileSync, or null. */
    private static String readMobileSyncUrl(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String type = null;
        String url = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("Server".equals(parser.getName())) {
                    type = null;
                    url = null;
                } else if ("Type".equals(parser.getName())) {
                    type = parser.nextText();
                } else if ("Url".equals(parser.getName())) {
                    url = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "Server".equals(parser.getName())
                    && "MobileSync".equals(type) && url != null) {
                return url;
            }
        }
        return null;
    }
}
