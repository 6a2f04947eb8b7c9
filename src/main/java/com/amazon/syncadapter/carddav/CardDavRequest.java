/*
 * Builds the XML bodies for CardDavApi's PROPFIND and REPORT requests as strings. Each builder
 * writes a UTF-8 document into a new StringWriter, binds namespace prefixes before the first tag,
 * and then lists the wanted properties inside a propfind or addressbook-multiget element, using
 * singleTag from GenericDavRequest. Serializer errors are only logged, so the caller receives
 * whatever text was written before the failure, possibly an empty or unclosed document. The
 * principal lookup body comes unchanged from the base class.
 */
package com.amazon.syncadapter.carddav;

import android.util.Log;

import com.amazon.syncadapter.models.GenericDavRequest;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CardDavRequest extends GenericDavRequest{

	public static final String getPrincipalUrl(){
		return getGenericPrincipalUrl();
	}	
	
	public static final String getRootCollection(){

		XmlSerializer serializer = Xml.createSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);

			// Prefixes set before startTag are declared on that next element, so the root element
			// carries both namespace declarations for every tag inside it.
			serializer.setPrefix("D", "DAV:");
			serializer.setPrefix("C", "urn:ietf:params:xml:ns:carddav");

			serializer.startTag("DAV:", "propfind");

			serializer.startTag("DAV:", "prop");
			// Asks only for the address-book home set, which CardDavApi.getRootCollection reads
			// from the parsed response.
			singleTag(serializer, "urn:ietf:params:xml:ns:carddav", "addressbook-home-set");

			serializer.endTag("DAV:", "prop");
			serializer.endTag("DAV:", "propfind");
			serializer.endDocument();
		} catch (IllegalArgumentException ex) {
				Log.e("WebDavSync", "Invalid argument while building XML request: " + ex);
		} catch (IllegalStateException ex) {
				Log.e("WebDavSync", "Illegal state reached while building XML request: " + ex);
		} catch (IOException ex) {
				Log.e("WebDavSync", "IO error while building XML request: " + ex);
		}

		// Reached after success or a logged error alike; on error the partial text is returned,
		// not null.
		writer.flush();
		return writer.toString();
	}	
	
	public static final String getSubCollection(){

		XmlSerializer serializer = Xml.createSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);

			serializer.setPrefix("D", "DAV:");
			// The prefix binding must precede the root tag so the getctag element below is written
			// with a prefix declared once on the root.
			serializer.setPrefix("CS", "http://calendarserver.org/ns/");  
			
			serializer.startTag("DAV:", "propfind");

			serializer.startTag("DAV:", "prop");
			singleTag(serializer, "DAV:", "resourcetype");
			// Requests two properties per child: its resource type and the getctag value from the
			// second namespace.
			singleTag(serializer, "http://calendarserver.org/ns/", "getctag");
			serializer.endTag("DAV:", "prop");
			serializer.endTag("DAV:", "propfind");
			serializer.endDocument();
		} catch (IllegalArgumentException ex) {
				Log.e("WebDavSync", "Invalid argument while building XML request: " + ex);
		} catch (IllegalStateException ex) {
				Log.e("WebDavSync", "Illegal state reached while building XML request: " + ex);
		} catch (IOException ex) {
				Log.e("WebDavSync", "IO error while building XML request: " + ex);
		}

		writer.flush();
		return writer.toString();
	}	

	public static final String getContactIdList(){

		XmlSerializer serializer = Xml.createSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);

			serializer.setPrefix("D", "DAV:");
			
			serializer.startTag("DAV:", "propfind");

			serializer.startTag("DAV:", "prop");
			// Only the etag is requested; with the depth-one PROPFIND this yields one href and
			// etag per member.
			singleTag(serializer, "DAV:", "getetag");
			serializer.endTag("DAV:", "prop");
			serializer.endTag("DAV:", "propfind");
			serializer.endDocument();
		} catch (IllegalArgumentException ex) {
				Log.e("WebDavSync", "Invalid argument while building XML request: " + ex);
		} catch (IllegalStateException ex) {
				Log.e("WebDavSync", "Illegal state reached while building XML request: " + ex);
		} catch (IOException ex) {
				Log.e("WebDavSync", "IO error while building XML request: " + ex);
		}

		writer.flush();
		return writer.toString();
	}	
	
	public static final String getContactData(List<String> ids){

		XmlSerializer serializer = Xml.createSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);

			serializer.setPrefix("D", "DAV:");
			serializer.setPrefix("C", "urn:ietf:params:xml:ns:carddav");

			// The root is the CardDAV multiget element, not propfind, because this body is sent
			// with a REPORT request to one collection.
			serializer.startTag("urn:ietf:params:xml:ns:carddav", "addressbook-multiget");
	
			serializer.startTag("DAV:", "prop");
			singleTag(serializer, "DAV:", "getetag");
			// address-data asks the server to return each card's vCard text alongside its etag.
			singleTag(serializer, "urn:ietf:params:xml:ns:carddav", "address-data");
			serializer.endTag("DAV:", "prop");

			// one href element per requested contact
			for(String s:ids){
				serializer.startTag("DAV:", "href");
				// text() escapes XML special characters in the id; an empty list would leave a
				// multiget with no hrefs, which CardDavApi prevents by returning early.
				serializer.text(s);
				serializer.endTag("DAV:", "href");
			}
			
			serializer.endTag("urn:ietf:params:xml:ns:carddav", "addressbook-multiget");
			serializer.endDocument();
		}catch (IllegalArgumentException ex) {
				Log.e("WebDavSync", "Invalid argument while building XML request: " + ex);
		} catch (IllegalStateException ex) {
				Log.e("WebDavSync", "Illegal state reached while building XML request: " + ex);
		} catch (IOException ex) {
				Log.e("WebDavSync", "IO error while building XML request: " + ex);
		}

		writer.flush();
		return writer.toString();
	}		
	
}
