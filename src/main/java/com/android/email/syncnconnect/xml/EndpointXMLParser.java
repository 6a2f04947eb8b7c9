/*
 * Builds an EndpointResponseVO holding a single SncUserEndpoint from a SAX event stream. An
 * sncEndpoint or sncUserEndpoint start tag creates the endpoint. When its success attribute equals
 * "true" (any case), its attributes are copied in and it is set on the response at once. The end
 * tag sets it on the response again and clears it. Each sncService is built from attributes at its
 * start tag and appended to the open endpoint's service list at its end tag. Error blocks fill a
 * Bundle with code and message, which is passed to the response when the error element closes.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.syncnconnect.vo.EndpointResponseVO;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ***********************************************************
 * @brief : XML Parser for get endpoint API 
 * *********************************************************** 
 *
 */
public class EndpointXMLParser extends DefaultHandler
{
	private EndpointResponseVO    mResponseVO            = null;
	private String                mVal                   = null;
	private Bundle                mErrorBundle           = null;
	private boolean               mIsErrorResponse       = false;
	/**
	 * Holds the endpoint open between its start and end tags; later endpoint elements replace the
	 * one on the response.
	 */
	private SncUserEndpoint       mSncUserEndpoint       = null;
	/**
	 * Holds the service open between its start and end tags; it is null outside an sncService
	 * element.
	 */
	private SncService            mService               = null;

	public EndpointXMLParser(EndpointResponseVO responseVO)
	{
		mResponseVO = responseVO;
	}

	public final void characters(char ch[], int start, int length) throws SAXException
	{
		// Text may come in several chunks; they are joined until the next start tag clears mVal.
		String chunk = new String(ch, start, length);
		mVal = (mVal == null) ? chunk : mVal + chunk;
	}

	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equalsIgnoreCase("sncEndpoint") || localName.equalsIgnoreCase("sncUserEndpoint"))
		{
			// This runs even when success was not "true". In that case the response receives the
			// empty SncUserEndpoint created at the start tag.
			mResponseVO.setSncUserEndpoint(mSncUserEndpoint);
			mSncUserEndpoint = null;
		}
		else if (localName.equalsIgnoreCase("sncService"))
		{
			// The service is appended to the enclosing endpoint, so sncService must close before
			// its endpoint does.
			List<SncService> serviceList = mSncUserEndpoint.getSncServiceList();
			serviceList.add(mService);
			mSncUserEndpoint.setSncServiceList(serviceList);
			mService = null;
		}
		else if (localName.equalsIgnoreCase("code") && mIsErrorResponse)
			mErrorBundle.putInt("error_code", Integer.parseInt(mVal));
		else if (localName.equalsIgnoreCase("message") && mIsErrorResponse)
			mErrorBundle.putString("error_text", mVal);
		else if (localName.equalsIgnoreCase("error") && mIsErrorResponse)
		{
			mResponseVO.setErrorBundle(mErrorBundle);
			mIsErrorResponse = false;
			mErrorBundle = null;
		}
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		mVal = null;
		if (localName.equalsIgnoreCase("sncEndpoint") || localName.equalsIgnoreCase("sncUserEndpoint"))
		{
			mSncUserEndpoint = new SncUserEndpoint();
			if (atts.getValue("success").equalsIgnoreCase("true"))
			{
				// userName is checked after email, so when both attributes are present, userName
				// wins.
				if (atts.getValue("email") != null)
					mSncUserEndpoint.setUserName(atts.getValue("email"));
				if (atts.getValue("userName") != null)
					mSncUserEndpoint.setUserName(atts.getValue("userName"));
				mSncUserEndpoint.setUserEndpointId(atts.getValue("userEndpointId"));
				mSncUserEndpoint.setEndpointId(atts.getValue("endpointId"));
				mSncUserEndpoint.setDisplayOrder(atts.getValue("displayOrder"));
				mSncUserEndpoint.setAccountName(atts.getValue("accountName"));
				mSncUserEndpoint.setDisplayName(atts.getValue("displayName"));
				mSncUserEndpoint.setProvider(atts.getValue("provider"));
				if (atts.getValue("defaultFlag") != null)
					mSncUserEndpoint.setDefaultFlag(atts.getValue("defaultFlag"));
				// The endpoint is set here already; the end tag sets the same object again.
				mResponseVO.setSncUserEndpoint(mSncUserEndpoint);
			}
		}
		else if (localName.equalsIgnoreCase("sncService"))
		{
			mService = new SncService();
			mService.setServiceId(atts.getValue("serviceId"));
			mService.setServiceName(atts.getValue("name"));
			mService.setIsNotified(atts.getValue("isNotified"));
			// Optional service attributes are copied only when present; otherwise the service
			// keeps its defaults.
			if (atts.getValue("syncable") != null)
				mService.setSyncable(atts.getValue("syncable"));
			if (atts.getValue("subscriptionStatus") != null)
				mService.setSubscriptionStatus(atts.getValue("subscriptionStatus"));
			if (atts.getValue("pollable") != null)
				mService.setPollable(atts.getValue("pollable"));
			if (atts.getValue("auth") != null)
				mService.setAuth(atts.getValue("auth"));
		}
		else if (localName.equalsIgnoreCase("error"))
		{
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		}
	}
}
