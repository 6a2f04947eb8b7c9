package com.amazon.syncadapter.models;

import android.util.Log;

import com.amazon.syncadapter.models.GenericDavConstants.Namespace;
import com.amazon.syncadapter.models.GenericDavConstants.Tags;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class representing the xml body of an HTTP request that will be sent to a CalDAV or WebDAV
 * server.
 *
 */
public class GenericDavRequest {

    public enum DATATYPE {
        CONTACTS,
        CALENDAR
    }

    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Helper method that builds the body of a principal URL request using an {@link XmlSerializer}.
     *
     * @return The xml request tag as a string.
     */
    protected static final String getGenericPrincipalUrl() {
        // Serializer failures are only logged, so the caller gets whatever was written before the
        // exception, possibly an empty or partial string.
        final XmlSerializer xml = Xml.createSerializer();
        final StringWriter writer = new StringWriter();

        try {
            xml.setOutput(writer);
            xml.startDocument(ENCODING_UTF8, null);
            // Binding the D prefix before the first tag makes the serializer write D:propfind
            // instead of a prefix it generates itself.
            xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
            // Resulting body: <D:propfind xmlns:D="DAV:"><D:prop><D:current-user-principal
            // /></D:prop></D:propfind>, after the XML declaration.
            xml.startTag(Namespace.DAV_URI, Tags.PROPFIND);
                xml.startTag(Namespace.DAV_URI, Tags.PROP);
                singleTag(xml, Namespace.DAV_URI, Tags.CURRENT_USER_PRINCIPAL);
                xml.endTag(Namespace.DAV_URI, Tags.PROP);
            xml.endTag(Namespace.DAV_URI, Tags.PROPFIND);
            // endDocument closes any tags still open and flushes the serializer into the writer.
            xml.endDocument();
        } catch (IllegalArgumentException e) {
            Log.e("WebDavSync", "Illegal argument while building xml for principal URL: " + e);
        } catch (IllegalStateException e) {
            Log.e("WebDavSync", "Illegal state reached while while building xml for principal URL:" + e);
        } catch (IOException e) {
            Log.e("WebDavSync", "IOException encountered while building xml for principal URL: " + e);
        }

        writer.flush();
        return writer.toString();
    }

    /**
     * Builds a single-level xml tag with no nested tags. The tag has no text.
     *
     * @param namespace Namespace of the xml tag.
     * @param tagName Name of the xml tag.
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    protected static void singleTag(XmlSerializer xml, String namespace, String tagName)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // Ending right after starting makes the serializer write an empty element.
        xml.startTag(namespace, tagName);
        xml.endTag(namespace, tagName);
    }
}
