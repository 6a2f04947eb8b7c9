/*
 * Builds the XML request bodies the CalDAV sync sends: three PROPFIND bodies (calendar home,
 * calendar list, entries of one calendar) and a calendar-multiget body for chosen event hrefs.
 * Every builder follows the same pattern: a fresh serializer writes into a StringWriter, prefixes
 * are bound before the root tag, property names go inside D:prop through the inherited singleTag
 * helper, and the text is returned. The three builder exception types are logged under WebDavSync
 * rather than thrown, so a caller gets whatever had been written before the failure, possibly an
 * empty string. The methods share no state and can be called in any order.
 */
package com.amazon.syncadapter.caldav;

import android.util.Log;

import com.amazon.syncadapter.models.GenericDavRequest;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CalDavRequest extends GenericDavRequest {

    /**
     * Exposes the inherited generic principal URL unchanged under a CalDAV name.
     */
    public static final String getPrincipalUrl()  {
        return getGenericPrincipalUrl();
    }

    /*
     This attempts to create an XML body for PROPFIND that has the following structure:

     <?xml version="1.0" encoding="UTF-8"?>
     <D:propfind xmlns:D="DAV:"
       xmlns:CS="http://calendarserver.org/ns/"
       xmlns:E="urn:ietf:params:xml:ns:caldav"
       xmlns:C="urn:ietf:params:xml:ns:carddav">
        <D:prop>
            <E:calendar-home-set/>
            <E:calendar-user-address-set/>
            <E:schedule-inbox-URL/>
            <E:schedule-outbox-URL/>
            <CS:dropbox-home-URL/>
            <CS:notifications-URL/>
            <D:displayname/>
        </D:prop>
     </D:propfind>

     */
    public final static String getRootCalendar() {
        // A new serializer and writer per call keep calls independent, and nothing is cached
        // between requests.
        final XmlSerializer xml = Xml.createSerializer();
        final StringWriter writer = new StringWriter();
        try {
            xml.setOutput(writer);
            // The null standalone argument leaves the standalone attribute out of the XML
            // declaration.
            xml.startDocument("UTF-8", null);

            // A setPrefix binding takes effect on the next start tag, so these four are declared
            // on propfind, the root. Moving them after startTag would scope them to a later
            // element instead.
            xml.setPrefix("CS", "http://calendarserver.org/ns/");
            xml.setPrefix("D", "DAV:");
            xml.setPrefix("E", "urn:ietf:params:xml:ns:caldav");
            xml.setPrefix("C", "urn:ietf:params:xml:ns:carddav");
            // Tags are named by namespace URI, not prefix; the serializer writes the prefix bound
            // to that URI, so this comes out as D:propfind.
            xml.startTag("DAV:", "propfind");
            xml.startTag("DAV:", "prop");
            // Each singleTag call names one requested property by namespace URI and local name,
            // under the prefix bound above.
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "calendar-home-set");
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "calendar-user-address-set");
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "schedule-inbox-URL");
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "schedule-outbox-URL");
            singleTag(xml, "http://calendarserver.org/ns/", "dropbox-home-URL");
            singleTag(xml, "http://calendarserver.org/ns/", "notifications-URL");
            singleTag(xml, "DAV:", "displayname");
            // End tags must close in reverse order of opening: prop before propfind, or the
            // serializer rejects the call.
            xml.endTag("DAV:", "prop");
            xml.endTag("DAV:", "propfind");
            // endDocument closes any still-open tags and flushes the serializer's output into the
            // writer.
            xml.endDocument();
        } catch (final IllegalArgumentException e) {
            // Failures are logged, not rethrown, so the method still returns a string after any of
            // these three exception types.
            Log.e("WebDavSync", "Invalid argument while building XML request: " + e);
        } catch (final IllegalStateException e) {
            Log.e("WebDavSync", "Illegal state achieved while building XML request: " + e);
        } catch (final IOException e) {
            Log.e("WebDavSync", "IO error while building XML request: " + e);
        }
        // Flushing a StringWriter has no effect, so toString returns exactly what the serializer
        // wrote, complete or partial.
        writer.flush();
        return writer.toString();
    }

    /*
     PROPFIND body for the calendar list. A matching response entry looks like:

            <d:response>
                <d:href>/caldav.php/calendar_user_name/calendar_id/</d:href>
                <d:propstat>
                <d:prop>
                    <d:resourcetype>
                        <d:collection/>
                        <cal:calendar/>
                    </d:resourcetype>
                    <cs:getctag>54</cs:getctag>
                    <d:displayname>Personal</d:displayname>
                    <cal:calendar-description></cal:calendar-description>
                    <x1:calendar-color>#30E5D2FF</x1:calendar-color>
                    <x1:calendar-order>0</x1:calendar-order>
                    <d:current-user-privilege-set>
                        <d:privilege><d:read/></d:privilege>
                        <d:privilege><d:write/></d:privilege>
                        <d:privilege><d:write-properties/></d:privilege>
                        <d:privilege><d:write-content/></d:privilege>
                    </d:current-user-privilege-set>
                    <cal:calendar-free-busy-set>
                        <d:href>/caldav.php/calendar_user_name/calendar_id/</d:href>
                    </cal:calendar-free-busy-set>
                </d:prop>
                    <d:status>HTTP/1.1 200 OK</d:status>
                </d:propstat>
            </d:response>
     */
    public final static String getCalendarList() {
        final XmlSerializer xml = Xml.createSerializer();
        final StringWriter writer = new StringWriter();
        try {
            xml.setOutput(writer);
            xml.startDocument("UTF-8", null);

            // Same pattern as getRootCalendar, with A bound to the apple.com namespace that
            // calendar-color and calendar-order live in.
            xml.setPrefix("D", "DAV:");
            xml.setPrefix("CS", "http://calendarserver.org/ns/");
            xml.setPrefix("A", "http://apple.com/ns/ical/");
            xml.setPrefix("E", "urn:ietf:params:xml:ns:caldav");
            xml.startTag("DAV:", "propfind");
            xml.startTag("DAV:", "prop");
            // resourcetype lets a reader tell calendar collections from other entries in the
            // listing.
            singleTag(xml, "DAV:", "resourcetype");
            // getctag is the collection tag that CompleteCalDavHttpResponse.getCalendarList stores
            // on each CalendarInfo.
            singleTag(xml, "http://calendarserver.org/ns/", "getctag");
            singleTag(xml, "DAV:", "displayname");
            // This set is parsed into PrivilegeSet, from which getCalendarList picks owner or
            // read-only access.
            singleTag(xml, "DAV:", "current-user-privilege-set");
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "calendar-description");
            // The color is read back as #RRGGBBAA and reordered for Android in getCalendarList.
            singleTag(xml, "http://apple.com/ns/ical/", "calendar-color");
            singleTag(xml, "http://apple.com/ns/ical/", "calendar-order");
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "calendar-free-busy-set");
            xml.endTag("DAV:", "prop");
            xml.endTag("DAV:", "propfind");
            xml.endDocument();
        } catch (final IllegalArgumentException e) {
            Log.e("WebDavSync", "Invalid argument while building XML request: " + e);
        } catch (final IllegalStateException e) {
            Log.e("WebDavSync", "Illegal state achieved while building XML request: " + e);
        } catch (final IOException e) {
            Log.e("WebDavSync", "IO error while building XML request: " + e);
        }
        writer.flush();
        return writer.toString();
    }

    // PROPFIND body asking for the etag and resource type of each entry in a calendar.
    public final static String getCalendarEvents() {
        // Only the D prefix is bound here because both requested properties are in the DAV
        // namespace.
        final XmlSerializer xml = Xml.createSerializer();
        final StringWriter writer = new StringWriter();
        try {
            xml.setOutput(writer);
            xml.startDocument("UTF-8", null);

            xml.setPrefix("D", "DAV:");
            xml.startTag("DAV:", "propfind");
            xml.startTag("DAV:", "prop");
            // The etags returned for this request end up in
            // CompleteCalDavHttpResponse.getEventMetaDataList as an href to etag map.
            singleTag(xml, "DAV:", "getetag");
            singleTag(xml, "DAV:", "resourcetype");
            xml.endTag("DAV:", "prop");
            xml.endTag("DAV:", "propfind");
            xml.endDocument();
        } catch (final IllegalArgumentException e) {
            Log.e("WebDavSync", "Invalid argument while building XML request: " + e);
        } catch (final IllegalStateException e) {
            Log.e("WebDavSync", "Illegal state achieved while building XML request: " + e);
        } catch (final IOException e) {
            Log.e("WebDavSync", "IO error while building XML request: " + e);
        }
        writer.flush();
        return writer.toString();
    }

    // calendar-multiget body fetching the etag and calendar data of the given event hrefs.
    public static final String getEventData(final List<String> eventSyncIdList) {
        final XmlSerializer xml = Xml.createSerializer();
        final StringWriter writer = new StringWriter();
        try {
            xml.setOutput(writer);
            xml.startDocument("UTF-8", null);
            xml.setPrefix("D", "DAV:");
            xml.setPrefix("E", "urn:ietf:params:xml:ns:caldav");
            // The root is calendar-multiget in the CalDAV namespace, a REPORT body rather than a
            // PROPFIND; D:prop comes first and the hrefs follow it as its siblings.
            xml.startTag("urn:ietf:params:xml:ns:caldav", "calendar-multiget");
            xml.startTag("DAV:", "prop");
            singleTag(xml, "DAV:", "getetag");
            // calendar-data asks for each event's iCalendar text, read back through
            // CalDavProp.getVCal.
            singleTag(xml, "urn:ietf:params:xml:ns:caldav", "calendar-data");
            xml.endTag("DAV:", "prop");
            // One D:href per id, in list order. An empty list yields a multiget with no hrefs; a
            // null list throws NullPointerException, which is not among the caught types.
            for (final String eventSyncId : eventSyncIdList) {
                xml.startTag("DAV:", "href");
                // text() escapes markup characters, so an href containing & or < stays
                // well-formed.
                xml.text(eventSyncId);
                xml.endTag("DAV:", "href");
            }
            xml.endTag("urn:ietf:params:xml:ns:caldav", "calendar-multiget");
            xml.endDocument();
        } catch (final IllegalArgumentException e) {
            Log.e("WebDavSync", "Invalid argument while building XML request: " + e);
        } catch (final IllegalStateException e) {
            Log.e("WebDavSync", "Illegal state achieved while building XML request: " + e);
        } catch (final IOException e) {
            Log.e("WebDavSync", "IO error while building XML request: " + e);
        }
        writer.flush();
        return writer.toString();
    }
}
