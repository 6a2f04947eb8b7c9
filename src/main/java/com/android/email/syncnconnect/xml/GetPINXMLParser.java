/*
 * Fills a GetPINResponseVO from a SAX event stream. The text of the encryptedPin element is stored
 * as the PIN. Inside an error element, the code and message texts are collected into a Bundle that
 * is handed to the response when the error element closes.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.vo.GetPINResponseVO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ***********************************************************
 * @brief : XML Parser for get PIN API 
 * *********************************************************** 
 *
 */
public class GetPINXMLParser extends DefaultHandler
{
	private GetPINResponseVO	mResponseVO			= null;
	private String				mVal				= null;
	private Bundle				mErrorBundle		= null;
	/**
	 * True only inside an error element, so code and message elsewhere are ignored.
	 */
	private boolean				mIsErrorResponse	= false;

	public GetPINXMLParser(GetPINResponseVO responseVO)
	{
		mResponseVO = responseVO;
	}

	public final void characters(char ch[], int start, int length) throws SAXException
	{
		String chunk = new String(ch, start, length);
		// Chunks are concatenated, so a PIN split across several characters callbacks is still
		// stored whole.
		mVal = (mVal == null) ? chunk : mVal + chunk;
	}

	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equalsIgnoreCase("encryptedPin"))
		{
			// The text is stored unchanged. If the element is empty, no text arrives and the PIN
			// is set to null.
			mResponseVO.setPIN(mVal);
		}
		else if (localName.equalsIgnoreCase("code") && mIsErrorResponse)
		{
			// Non-numeric or null code text makes Integer.parseInt throw NumberFormatException.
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

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Every start tag clears mVal; only the error element needs more. Every value is taken from
		// element text at the end tag.
		mVal = null;
		if (localName.equalsIgnoreCase("error"))
		{
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		}
	}

}
