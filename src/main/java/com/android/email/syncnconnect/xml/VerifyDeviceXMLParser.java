/*
 * Fills a caller-supplied VerifyDeviceResponseVO from a SAX parse of a device verification
 * response. Start tags build SncEndpoint, SncUserEndpoint and SncService objects from attributes.
 * End tags append each finished object to the response's list or to its parent endpoint's service
 * list. A flag records whether the latest endpoint opened was a user endpoint, which decides the
 * parent of each sncService. Error elements collect a code and a message into a Bundle, which goes
 * to the response when the error closes.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.syncnconnect.vo.VerifyDeviceResponseVO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VerifyDeviceXMLParser extends DefaultHandler {

	private VerifyDeviceResponseVO mResponseVO = null;
	private String mVal = null;
	
	private SncEndpoint mEndpoint = null;
	private SncService mService = null;
	private SncUserEndpoint mUserEndpoint = null;
	
	/**
	 * Set false by sncEndpoint and true by sncUserEndpoint and never reset at end tags, so a
	 * service is attached to whichever kind of endpoint started most recently.
	 */
	private boolean mIsUserEndPoint = false;
	private Bundle mErrorBundle = null;
	private boolean mIsErrorResponse = false;

	public VerifyDeviceXMLParser(VerifyDeviceResponseVO responseVO) {
		mResponseVO = responseVO;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		String chunk = new String(ch, start, length);
		// Text chunks of one node are joined; the buffer is cleared at each start tag rather than
		// at end tags.
		mVal = (mVal == null) ? chunk : mVal + chunk;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equalsIgnoreCase("sncEndpoint")) {

			// The list is read from the response, appended and stored back, so endpoints keep
			// document order.
			List<SncEndpoint> endpointList = mResponseVO.getEndpointList();
			endpointList.add(mEndpoint);
			mResponseVO.setEndpointList(endpointList);
			mEndpoint = null;

		} else if (localName.equalsIgnoreCase("sncUserEndpoint")) {

			List<SncUserEndpoint> userendpointList = mResponseVO.getUserEndpointList();
			userendpointList.add(mUserEndpoint);
			mResponseVO.setUserEndpointList(userendpointList);
			mUserEndpoint = null;

		} else if (localName.equalsIgnoreCase("sncService")) {

			// Chooses the user endpoint's or the plain endpoint's service list according to the
			// flag set at the enclosing start tag.
			if (mIsUserEndPoint) {

				List<SncService> serviceList = mUserEndpoint.getSncServiceList();
				serviceList.add(mService);
				mUserEndpoint.setSncServiceList(serviceList);
				
				
			} else {

				List<SncService> serviceList = mEndpoint.getSncServiceList();
				serviceList.add(mService);
				mEndpoint.setSncServiceList(serviceList);
				
			}
			mService = null;

		} else if (localName.equalsIgnoreCase("code") && mIsErrorResponse) {
			// Inside an error, text such as 401 becomes the int 401; non-numeric text makes
			// Integer.parseInt throw NumberFormatException out of the parse.
			mErrorBundle.putInt("error_code", Integer.parseInt(mVal));
		} else if (localName.equalsIgnoreCase("message") && mIsErrorResponse) {
			mErrorBundle.putString("error_text", mVal);
		} else if (localName.equalsIgnoreCase("error") && mIsErrorResponse) {
			mResponseVO.setErrorBundle(mErrorBundle);
			mIsErrorResponse = false;
			mErrorBundle = null;
		}

	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {

		mVal = null;

		if (localName.equalsIgnoreCase("sncEndpoint")) {

			mIsUserEndPoint = false;
			mEndpoint = new SncEndpoint();

			mEndpoint.setProvider(atts.getValue("provider"));
			mEndpoint.setEndpointName(atts.getValue("name"));
			mEndpoint.setEndpointId(atts.getValue("endpointId"));
			mEndpoint.setEndPointType(atts.getValue("type"));
			mEndpoint.setDisplayFlag(atts.getValue("display"));
			
			// Always three entries in small, medium, large order; Attributes.getValue returns null
			// for a missing attribute, so a missing icon leaves a null at its position instead of
			// shifting the others.
			List<String> urlList = new ArrayList<String>();
			urlList.add(atts.getValue("iconSmall"));
			urlList.add(atts.getValue("iconMedium"));
			urlList.add(atts.getValue("iconLarge"));
			mEndpoint.setIconUrlList(urlList);
		} else if (localName.equalsIgnoreCase("sncService")) {

			mService = new SncService();

			mService.setSyncable(atts.getValue("syncable"));
			mService.setSubscriptionStatus(atts.getValue("subscriptionStatus"));
			mService.setPollable(atts.getValue("pollable"));
			mService.setServiceId(atts.getValue("serviceId"));
			mService.setServiceName(atts.getValue("name"));
			mService.setIsNotified(atts.getValue("isNotified"));
			mService.setAuth(atts.getValue("auth"));

		} else if (localName.equalsIgnoreCase("sncUserEndpoint")) {
			mIsUserEndPoint = true;
			// Any sncUserEndpoint in the response marks the device as registered.
			mResponseVO.setRegistered(true);
			mUserEndpoint = new SncUserEndpoint();
			
			if (atts.getValue("userName") != null) {
				mUserEndpoint.setUserName(atts.getValue("userName"));
			}
			// Both attributes go to setUserName, so when both are present email replaces userName.
			if (atts.getValue("email") != null) {
				mUserEndpoint.setUserName(atts.getValue("email"));
			}
			mUserEndpoint.setUserEndpointId(atts.getValue("userEndpointId"));
			mUserEndpoint.setProvider(atts.getValue("provider"));
			mUserEndpoint.setEndpointId(atts.getValue("endpointId"));
			mUserEndpoint.setDisplayOrder(atts.getValue("displayOrder"));
			mUserEndpoint.setAccountName(atts.getValue("accountName"));
			mUserEndpoint.setDisplayName(atts.getValue("displayName"));
			// Set only when present, so a missing attribute leaves the field as SncUserEndpoint
			// had it.
			if (atts.getValue("defaultFlag") != null) {
				mUserEndpoint.setDefaultFlag(atts.getValue("defaultFlag"));
			}


		} else if (localName.equalsIgnoreCase("error")) {
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		}

	}
}
