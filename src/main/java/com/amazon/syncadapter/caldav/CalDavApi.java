package com.amazon.syncadapter.caldav;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.sync.SyncException;
import com.amazon.syncadapter.CalendarInfo;
import com.amazon.syncadapter.WebDavApi;
import com.amazon.syncadapter.caldav.models.CompleteCalDavHttpResponse;
import com.amazon.syncadapter.methods.DeleteMethod;
import com.amazon.syncadapter.methods.PropFindMethod;
import com.amazon.syncadapter.methods.PutMethod;
import com.amazon.syncadapter.methods.ReportMethod;
import com.amazon.syncadapter.models.GenericDavConstants;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The CalDAV client of the calendar sync adapter, written from it beside the CardDAV one: the
 * user's principal, the calendar home (root calendar), its calendars, a calendar's events with
 * their entity tags, the events' data by multiget, and an event put or deleted.
 */
public class CalDavApi extends WebDavApi {

    public CalDavApi(Context context, String rootUri, Map<String, String> headers, String userAgent,
            SyncMetrics.ChildCounters childCounter) {
        super(context, rootUri, headers, userAgent, childCounter);
    }

    /** The user's principal, asked of the server's root; null when it names none. */
    public String getPrincipalUrl() throws ClientProtocolException, IOException, SyncException {
        incrementRequestCounter(SyncMetrics.Events.PRINCIPAL_URL);
        CompleteCalDavHttpResponse resp = new CompleteCalDavHttpResponse();
        executeHttpPropFind("", CalDavRequest.getPrincipalUrl(), PropFindMethod.Depth.Zero, resp);
        return resp.getPrincipalUrl();
    }

    /** The principal's calendar home; null for no principal. */
    public String getRootCalendar(String principalUrl) throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(principalUrl)) {
            return null;
        }
        incrementRequestCounter(SyncMetrics.Events.ROOT_CALENDAR);
        CompleteCalDavHttpResponse resp = new CompleteCalDavHttpResponse();
        executeHttpPropFind(principalUrl, CalDavRequest.getRootCalendar(), PropFindMethod.Depth.Zero, resp);
        return resp.getRootCalendar();
    }

    /** The calendars under the calendar home; null for no home. */
    public List<CalendarInfo> getCalendarList(String rootCalendar)
            throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(rootCalendar)) {
            return null;
        }
        incrementRequestCounter(SyncMetrics.Events.CALENDAR_LIST);
        CompleteCalDavHttpResponse resp = new CompleteCalDavHttpResponse();
        executeHttpPropFind(rootCalendar, CalDavRequest.getCalendarList(), PropFindMethod.Depth.One, resp);
        return resp.getCalendarList(mContext, rootCalendar);
    }

    /** The calendar's events: href to entity tag; null for no calendar. */
    public Map<String, String> getCalendarEventList(String calendarHref)
            throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(calendarHref)) {
            return null;
        }
        incrementRequestCounter(SyncMetrics.Events.CALENDAR_EVENT_LIST);
        CompleteCalDavHttpResponse resp = new CompleteCalDavHttpResponse();
        executeHttpPropFind(calendarHref, CalDavRequest.getCalendarEvents(), PropFindMethod.Depth.One, resp);
        return resp.getEventMetaDataList();
    }

    /**
     * The events' data, asked by a calendar-multiget REPORT; what is well formed of a broken answer is kept.
     * Null for no calendar or no events.
     */
    public List<EventData> getEventData(String calendarHref, List<String> eventIdList)
            throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(calendarHref) || eventIdList == null || eventIdList.isEmpty()) {
            return null;
        }
        ReportMethod request = new ReportMethod(mRootUri, calendarHref);
        addCommonHeaders(request);
        request.setEntity(new StringEntity(CalDavRequest.getEventData(eventIdList), "UTF-8"));
        logRequest(request);
        incrementRequestCounter(SyncMetrics.Events.GET_DATA);
        HttpResponse response = mWebDavClient.execute(request);
        logResponseHeader(response);
        int httpStatus = response.getStatusLine().getStatusCode();
        if (httpStatus != 207 && httpStatus != HttpStatus.SC_OK) {
            incrementHttpFailure();
            throw new SyncException(response.getStatusLine());
        }
        InputStream stream = getHttpContentStream(response);
        if (stream == null) {
            Logging.warn("WebDavSync", "get event data - no response body");
            return null;
        }
        CompleteCalDavHttpResponse resp = new CompleteCalDavHttpResponse();
        try {
            XmlPullParser parser = Xml.createParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, "UTF-8");
            Xml.parseElement(parser, resp, GenericDavConstants.Namespace.MAP, null);
        } catch (XmlPullParserException e) {
            Logging.exception("WebDavSync", e, "get event data: malformed XML, keeping what is well formed");
        } finally {
            stream.close();
        }
        return resp.getEventDataForIds();
    }

    /**
     * Puts the event's iCalendar text at its address: a new one only where none is, an update only over the
     * version of the entity tag given (any version without one). The server's new entity tag, null when it
     * gives none.
     */
    public String addOrUpdateEvent(String eventUri, String calendarEvent, boolean update, String eTag)
            throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(eventUri) || TextUtils.isEmpty(calendarEvent)) {
            return null;
        }
        PutMethod request = new PutMethod(mRootUri, eventUri);
        addCommonHeaders(request);
        request.addTag(update && !TextUtils.isEmpty(eTag) ? eTag : PutMethod.ALL_TAGS);
        if (update) {
            request.setIfMatch();
        } else {
            request.setIfNoneMatch();
        }
        request.setEntity(new StringEntity(calendarEvent, "UTF-8"));
        request.setHeader("Content-Type", "text/calendar; charset=UTF-8");
        logRequest(request);
        incrementRequestCounter(update ? SyncMetrics.Events.DATA_UPDATE : SyncMetrics.Events.DATA_ADD);
        HttpResponse response = mWebDavClient.execute(request);
        logResponseHeader(response);
        int httpStatus = response.getStatusLine().getStatusCode();
        if (httpStatus != HttpStatus.SC_CREATED && httpStatus != HttpStatus.SC_NO_CONTENT
                && httpStatus != HttpStatus.SC_OK) {
            incrementHttpFailure();
            throw new SyncException(response.getStatusLine());
        }
        Header etag = response.getFirstHeader("ETag");
        return etag == null ? null : etag.getValue().trim();
    }

    /** Deletes the event on the server; true when it is gone (or no address was given). */
    public boolean deleteEvent(String eventUri) throws ClientProtocolException, IOException, SyncException {
        if (TextUtils.isEmpty(eventUri)) {
            return true;
        }
        DeleteMethod request = new DeleteMethod(mRootUri, eventUri);
        addCommonHeaders(request);
        logRequest(request);
        incrementRequestCounter(SyncMetrics.Events.DATA_DELETE);
        HttpResponse response = mWebDavClient.execute(request);
        logResponseHeader(response);
        int httpStatus = response.getStatusLine().getStatusCode();
        if (httpStatus == HttpStatus.SC_NO_CONTENT || httpStatus == HttpStatus.SC_OK
                || httpStatus == HttpStatus.SC_NOT_FOUND) {
            return true;
        }
        incrementHttpFailure();
        throw new SyncException(response.getStatusLine());
    }

    private void incrementRequestCounter(SyncMetrics.Events metric) {
        PimMetricsLoggingHelper.incrementCounters(SyncMetrics.Components.CALDAV_SERVER_REQUESTS, metric,
                mMetricChildCounter);
    }

    @Override
    protected void incrementHttpFailure() {
        PimMetricsLoggingHelper.incrementCounters(SyncMetrics.Components.CALDAV_REQUEST_FAILURES,
                SyncMetrics.Events.HTTP_FAILURE, mMetricChildCounter);
    }

    /**
     * One event from a multiget response: the resource href and ETag kept by the base class, plus
     * the raw iCalendar text.
     */
    public static class EventData extends WebDavApi.GenericData {
        private final String mVCal;

        public EventData(String href, String etag, String vCal) {
            super(href, etag);
            mVCal = vCal;
        }

        public String getVCal() {
            return mVCal;
        }
    }
}
