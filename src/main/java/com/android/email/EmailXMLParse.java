/*
 * Builds a list of mail provider entries from a SAX parse of XML. A provider element starts a new
 * entry, an incoming element fills its incoming server fields, and an outgoing element fills the
 * outgoing fields and appends the entry to the list. Incoming and outgoing elements must therefore
 * follow a provider element, because the entry in progress exists only between a provider and its
 * outgoing.
 */
package com.android.email;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmailXMLParse extends DefaultHandler{
	private static final String TAG = "email/EmailXMLParse";
	/**
	 * Static, so one list is shared by every instance; each parse clears it when the document
	 * starts.
	 */
	private static ArrayList<ProvidersProduct> ppList=new ArrayList<ProvidersProduct>(); 
	private ProvidersProduct pp;   

	@Override
	public void startDocument() throws SAXException {
		ppList.clear();
	}

	/**
	 * Returns the live static list, not a copy, so a later parse by any instance clears and
	 * refills it.
	 */
	public ArrayList<ProvidersProduct> getProvidersProductList(){
		Log.i(TAG, "getProvidersProductList--ppList="+ppList);
		return ppList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException {
		Log.i(TAG, "startElement--begin-qName="+qName);
		Log.i(TAG, "startElement--begin-localName="+localName);

		// Attributes are read by position, not by name, so the XML must give id, label, domain and
		// note in that order.
		if ("provider".equals(localName)) {
			pp = new ProvidersProduct();
			pp.setId(attributes.getValue(0));
			pp.setLabel(attributes.getValue(1));
			pp.setDomain(attributes.getValue(2));
			pp.setNote(attributes.getValue(3));
		}		
		// The entry in progress is null before the first provider and after each outgoing.
		if ("incoming".equals(localName)) {
			pp.setIncomingUri(attributes.getValue(0));
			pp.setIncomingName(attributes.getValue(1));
		}	
		if ("outgoing".equals(localName)) {
			pp.setOutgoingUri(attributes.getValue(0));
			pp.setOutgoingName(attributes.getValue(1));
			// The outgoing element completes a provider entry
			ppList.add(pp);	
			Log.i(TAG, "startElement--pp.toString="+pp.toString());
			Log.i(TAG, "startElement--ppList="+ppList);
			// Once the entry is in the list, later elements cannot change it.
			pp = null;
		}				
	}
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

}
