/*
 * Builds a DeleteEndpointResponseVO from a SAX event stream. Each sncUserEndpoint element becomes
 * an SncUserEndpoint filled from its attributes. Its nested sncService elements go into that
 * endpoint's service list, and the endpoint is appended to the response's list at its end tag. An
 * error element switches on error mode, in which the code and message texts are gathered into a
 * Bundle that is handed to the response when the error element closes. Element text builds up in
 * mVal between a start tag and the matching end tag.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.syncnconnect.vo.DeleteEndpointResponseVO;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ***********************************************************
 * @brief : XML Parser for delete enpoint API 
 * *********************************************************** 
 * 
 */

public class DeleteEndpointXMLParser extends DefaultHandler 
{
	/**
	 * Shared with the caller: the parser adds endpoints and the error Bundle into this object, and
	 * the caller reads the results from it after parsing.
	 */
	private DeleteEndpointResponseVO	mResponseVO			= null;
	private String						mVal				= null;
	private SncUserEndpoint				mUserEndpoint		= null;
	private Bundle						mErrorBundle		= null;
	/**
	 * True only between an error start tag and its end tag, so code or message elements outside an
	 * error block are ignored.
	 */
	private boolean						mIsErrorResponse	= false;

	public DeleteEndpointXMLParser(DeleteEndpointResponseVO responseVO) 
	{
		mResponseVO = responseVO;
	}

	/**
	 * Text may come in several chunks; they are joined until the next start tag clears mVal.
	 */
	public final void characters(char[] ch, int start, int length) throws SAXException 
	{
		String chunk = new String(ch, start, length);
		mVal = (mVal == null) ? chunk : mVal + chunk;
	}

	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		if (localName.equalsIgnoreCase("sncUserEndpoint")) 
		{
			// The list is read, extended and set back, so each closed endpoint is added once,
			// after any earlier ones. Clearing mUserEndpoint afterwards ends this endpoint's
			// scope.
			List<SncUserEndpoint> endpointList = mResponseVO.getUserEndpointList();
			endpointList.add(mUserEndpoint);
			mResponseVO.setUserEndpointList(endpointList);
			mUserEndpoint = null;
		} 
		else if (localName.equalsIgnoreCase("code") && mIsErrorResponse) 
		{
			// Integer.parseInt turns text such as "401" into 401. Non-numeric or missing text
			// throws NumberFormatException, which ends the parse.
			mErrorBundle.putInt("error_code", Integer.parseInt(mVal));
		} 
		else if (localName.equalsIgnoreCase("message") && mIsErrorResponse) 
		{
			mErrorBundle.putString("error_text", mVal);
		} 
		else if (localName.equalsIgnoreCase("error") && mIsErrorResponse) 
		{
			mResponseVO.setErrorBundle(mErrorBundle);
			mIsErrorResponse = false;
			mErrorBundle = null;
		}
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
											throws SAXException 
	{
		// Clearing here means that, at a leaf element's end tag, mVal holds only that element's
		// own text.
		mVal = null;
		// <sncService> element
		if (localName.equalsIgnoreCase("sncService")) 
		{
			SncService serviceVo = new SncService();
			serviceVo.setServiceId(atts.getValue("serviceId"));
			serviceVo.setServiceName(atts.getValue("name"));
			serviceVo.setIsNotified(atts.getValue("isNotified"));

			// Services attach to the endpoint currently open, so an sncService start tag is
			// expected inside an sncUserEndpoint element.
			List<SncService> svcList = mUserEndpoint.getSncServiceList();
			svcList.add(serviceVo);
			mUserEndpoint.setSncServiceList(svcList);
		} 
		else if (localName.equalsIgnoreCase("sncUserEndpoint")) 
		{
			mUserEndpoint = new SncUserEndpoint();
			mUserEndpoint.setUserName(atts.getValue("userName"));
			mUserEndpoint.setUserEndpointId(atts.getValue("userEndpointId"));
			mUserEndpoint.setProvider(atts.getValue("provider"));
			mUserEndpoint.setEndpointId(atts.getValue("endpointId"));
			mUserEndpoint.setDisplayOrder(atts.getValue("displayOrder"));
			
			// defaultFlag is copied only when the attribute is present; otherwise the endpoint
			// keeps whatever default it already has.
			if (atts.getValue("defaultFlag") != null)
			{
				mUserEndpoint.setDefaultFlag(atts.getValue("defaultFlag"));
			}
		} 
		else if (localName.equalsIgnoreCase("error")) 
		{
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		}
	}
}
