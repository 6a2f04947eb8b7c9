package com.amazon.syncadapter;

import android.content.Context;
import android.net.Uri;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.sync.SyncException;
import com.amazon.syncadapter.methods.GenericDavMethod;
import com.amazon.syncadapter.methods.PropFindMethod;
import com.amazon.syncadapter.models.GenericDavConstants;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The WebDAV side of the CardDAV and CalDAV clients: the server's root, the client that sends the
 * requests with the account's authorization and the user agent, the PROPFIND whose multi-status
 * answer is read into a response model, and the logs of requests and answers.
 */
public abstract class WebDavApi {
    private static final String TAG = "WebDavSync";

    protected final Context mContext;
    protected final Uri mRootUri;
    protected final WebDavClient mWebDavClient = new WebDavClient();
    protected final SyncMetrics.ChildCounters mMetricChildCounter;
    private final String mUserAgent;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public WebDavApi(Context context, String rootUri, Map<String, String> headers, String userAgent,
            SyncMetrics.ChildCounters childCounter) {
        mContext = context;
        mRootUri = Uri.parse(rootUri);
        mUserAgent = userAgent;
        mMetricChildCounter = childCounter;
        updateAuthHeaders(headers);
    }

    /** The account's authorization headers, sent with each request from now on. */
    public void updateAuthHeaders(Map<String, String> headers) {
        mHeaders.clear();
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    protected void addCommonHeaders(GenericDavMethod request) {
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        if (mUserAgent != null) {
            request.setHeader("User-Agent", mUserAgent);
        }
    }

    protected void logRequest(GenericDavMethod request) {
        Logging.protocol(TAG, ">>> ", request.getMethod(), " ", request.getURI());
    }

    protected void logResponseHeader(HttpResponse response) {
        Logging.protocol(TAG, "<<< ", response.getStatusLine());
        for (Header header : response.getAllHeaders()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                Logging.protocol(TAG, "<<< ", header.getName(), ": ", header.getValue());
            }
        }
    }

    /** The answer's body, null when it has none. */
    protected InputStream getHttpContentStream(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? null : entity.getContent();
    }

    /**
     * Sends a PROPFIND of the body to the path under the root, to the depth, and reads its
     * multi-status answer into the response model; another answer counts as an HTTP failure.
     */
    protected void executeHttpPropFind(String path, String body, PropFindMethod.Depth depth,
            Object response) throws IOException, SyncException {
        PropFindMethod request = new PropFindMethod(mRootUri, path);
        request.setDepth(depth);
        request.setEntity(new StringEntity(body, "UTF-8"));
        addCommonHeaders(request);
        logRequest(request);
        HttpResponse httpResponse = mWebDavClient.execute(request);
        logResponseHeader(httpResponse);
        int status = httpResponse.getStatusLine().getStatusCode();
        if (status != 207 && status != 200) {
            incrementHttpFailure();
            throw new SyncException(httpResponse.getStatusLine());
        }
        InputStream stream = getHttpContentStream(httpResponse);
        if (stream == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.createParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, "UTF-8");
            Xml.parseElement(parser, response, GenericDavConstants.Namespace.MAP, null);
        } catch (XmlPullParserException e) {
            throw new SyncException(e.getMessage());
        } finally {
            stream.close();
        }
    }

    /** Counts a failed request under the client's metrics component. */
    protected abstract void incrementHttpFailure();

    /** A resource of the collection: its address and its entity tag. */
    public static class GenericData {
        private final String mHref;
        private final String mEtag;

        public GenericData(String href, String etag) {
            mHref = href;
            mEtag = etag;
        }

        public String getHref() {
            return mHref;
        }

        public String getEtag() {
            return mEtag;
        }
    }
}
