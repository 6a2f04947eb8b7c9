/*
 * Builds a GetProfileResponseVO from a profile response that arrives as SAX callbacks.
 * startElement clears the text buffer and opens a new SncProfile or error Bundle. characters
 * appends text to mVal, and endElement copies mVal into the open profile or error bundle, picked
 * by element name compared ignoring case. A closing sncProfile stores the profile in the response
 * and drops the reference, and a closing error stores the bundle. Time and date windows come from
 * start-tag attributes, not from element text.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncProfile;
import com.android.email.syncnconnect.vo.GetProfileResponseVO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetProfileXMLParser extends DefaultHandler { 

    //===========================================================
    // Fields
    //===========================================================
	private GetProfileResponseVO 	mResponseVO = new GetProfileResponseVO();
	/**
	 * Text of the element being read. It is reset to null at each start tag and grown by
	 * characters, so an element closed with no text yields null.
	 */
	private String 					mVal = null;
	/**
	 * Profile being built between the sncProfile start and end tags; child fields are written into
	 * it as each one closes.
	 */
	private SncProfile 				mSncProfile = null;
	private Bundle 					mErrorBundle = null;
	/**
	 * True between an error start tag and its end tag. A code or message tag counts as an error
	 * field only while this is set.
	 */
	private boolean					mIsErrorResponse = false;

	//===========================================================
	// Constructors
	//===========================================================
	public GetProfileXMLParser() {    	
	}

	/**
	 * Returns the object this handler fills; it is complete only once the parser has delivered the
	 * end of the document.
	 */
	public GetProfileResponseVO getResponseVO() {
		return mResponseVO;
	}
    //===========================================================
    // SAX Parser 
    //===========================================================
    
    @Override
    public final void characters(char ch[], int start, int length) throws SAXException {	
    	String chunk = new String(ch, start, length);
    	// One text node may arrive split across several calls, so each chunk is appended instead
    	// of replacing mVal.
    	mVal = (mVal == null) ? chunk : mVal + chunk;
	}

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
    	
        if (localName.equalsIgnoreCase("sncProfile")) {
        	mResponseVO.setSncProfile(mSncProfile);
        	// Clearing the reference ends the current profile, so the next sncProfile start begins
        	// a fresh object.
        	mSncProfile = null;
        }
        else if (localName.equalsIgnoreCase("firstName")) {
        	mSncProfile.setFirstName(mVal);
        }
        else if (localName.equalsIgnoreCase("lastName")) {
        	mSncProfile.setLastName(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeABSyncFlag")) {
        	// Flag fields hold Y for true; any other text, or no text, gives false.
        	mSncProfile.setExchangeABSyncFlag(convertStringToBool(mVal));
        }
        else if (localName.equalsIgnoreCase("exchangeCalSyncFlag")) {
        	mSncProfile.setExchangeCalSyncFlag(convertStringToBool(mVal));
        }
        else if (localName.equalsIgnoreCase("exchangeDaysToSync")) {
            // Numeric fields are skipped when the element had no text, leaving that field of the
            // profile untouched.
            if (mVal != null) {
                mSncProfile.setExchangeDaysToSync(Integer.parseInt(mVal));
            }
        }
        else if (localName.equalsIgnoreCase("exchangeDomain")) {
        	mSncProfile.setExchangeDomain(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeEmail")) {
        	mSncProfile.setExchangeEmail(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeFetchFreq")) {
            if (mVal != null) {
                mSncProfile.setExchangeFetchFreq(Integer.parseInt(mVal));
            }
        }
        else if (localName.equalsIgnoreCase("exchangeMailSyncFlag")) {
        	mSncProfile.setExchangeMailSyncFlag(convertStringToBool(mVal));
        }
        else if (localName.equalsIgnoreCase("exchangeNickName")) {
        	mSncProfile.setExchangeNickName(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeSecureFlag")) {
        	mSncProfile.setExchangeSecureFlag(convertStringToBool(mVal));
        }
        else if (localName.equalsIgnoreCase("exchangeServer")) {
        	mSncProfile.setExchangeServer(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeUser")) {
        	mSncProfile.setExchangeUser(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeVerifyCertFlag")) {
        	mSncProfile.setExchangeVerifyCertFlag(convertStringToBool(mVal));
        }
        else if (localName.equalsIgnoreCase("exchangeMailSize")){
            // These settings are stored as the raw element text, with no conversion.
            mSncProfile.setExchangeMailSize(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeMessageFormat")){
            mSncProfile.setExchangeMessageFormat(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeUpdateSchedule")){
            mSncProfile.setExchangeUpdateSchedule(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeDownloadPastEmail")){
            mSncProfile.setExchangeDownloadPastEmail(mVal);
        }
        else if (localName.equalsIgnoreCase("exchangeIncludeFileAttachment")){
            mSncProfile.setExchangeIncludeFileAttachment(mVal);
        }
        else if (localName.equalsIgnoreCase("code") && (mIsErrorResponse)) {
    		// The code must be decimal text; otherwise Integer.parseInt throws
    		// NumberFormatException and parsing stops.
    		mErrorBundle.putInt("error_code",Integer.parseInt(mVal));
    	}
    	else if (localName.equalsIgnoreCase("message") && (mIsErrorResponse)) {
    		mErrorBundle.putString("error_text", mVal);
    	}
    	else if (localName.equalsIgnoreCase("error") && (mIsErrorResponse)) {
    		// The bundle is attached only when the error element closes. The flag and bundle are
    		// then reset, so a later error starts with a new bundle.
    		mResponseVO.setErrorBundle(mErrorBundle);
    		mIsErrorResponse = false;
    		mErrorBundle = null;
    	}
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Cleared before every start tag so the text of a parent element never mixes into a
        // child's value.
        mVal = null;
        
    	if (localName.equalsIgnoreCase("error")) {
    		mErrorBundle = new Bundle();
    		mIsErrorResponse = true;
    	}
    	else if (localName.equalsIgnoreCase("sncProfile")) {
    		mSncProfile = new SncProfile();
    	}
    	else if (localName.equalsIgnoreCase("sncPushNotification")) {
    		// Push notification dates are kept as the attribute strings; getValue returns null for
    		// a missing attribute.
    		mSncProfile.setSncPushNotificationStartDate(attributes.getValue("startDate"));
    		mSncProfile.setSncPushNotificationEndDate(attributes.getValue("endDate")); 
    	}
    	else if (localName.equalsIgnoreCase("sncSyncNotification")) {
    		// Sync notification times are turned into a count of seconds by convertTimeToInt.
    		mSncProfile.setSncSyncNotificationStartTime(convertTimeToInt(attributes.getValue("startTime")));  
    		mSncProfile.setSncSyncNotificationEndTime(convertTimeToInt(attributes.getValue("endTime")));  
    	}
    }
    
	/**
	 * Returns true only for Y or y; null and every other string give false.
	 */
	private boolean convertStringToBool(String val) {
		
		boolean bRet = false;
		
		if ( (val != null) && (val.equalsIgnoreCase("Y")) ) {
			bRet = true;
		}
		
		return bRet;
	}
    
	/**
	 * Converts an H:M:S string to total seconds. For example, 01:30:15 gives 3600 + 1800 + 15 =
	 * 5415, and a null value gives -1.
	 */
	private int convertTimeToInt(String val) {
		
		int iRet = -1;
		
		if (val != null) {
			String[] time = val.split(":");
			
			if ( (time != null) && (time[0] != null) && (time[1] != null)  && (time[2] != null) ) {
				iRet = (Integer.parseInt(time[0]) * 60 * 60) + (Integer.parseInt(time[1]) * 60) + Integer.parseInt(time[2]);
			}
		}
		
		return iRet;
	}
}
