/*
 * Records the outcome of a profile update request in a caller-supplied ModifyProfileResponseVO.
 * Success is read from the success attribute of the sncUpdateProfileResponse start tag. An error
 * element, with its code and message children gathered as text in mVal, becomes a Bundle that is
 * attached when the error element closes.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.vo.ModifyProfileResponseVO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ModifyProfileXMLParser extends DefaultHandler { 

    //===========================================================
    // Fields
    //===========================================================
	private ModifyProfileResponseVO mResponseVO = null;
	private String 					mVal = null;
	private Bundle 					mErrorBundle = null;
	private boolean					mIsErrorResponse = false;

	//===========================================================
	// Constructors
	//===========================================================
	public ModifyProfileXMLParser(ModifyProfileResponseVO responseVO) {
		
		mResponseVO = responseVO;
	}

    //===========================================================
    // SAX Parser 
    //===========================================================
    
    @Override
    public final void characters(char ch[], int start, int length) throws SAXException {	
    	mVal = (mVal == null) ? new String(ch, start, length) : mVal + new String(ch, start, length);
	}

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
    	
    	// These tags count only while mIsErrorResponse is set, so a code or message element
    	// outside an error is ignored.
    	if (localName.equalsIgnoreCase("code") && (mIsErrorResponse)) {
    		mErrorBundle.putInt("error_code",Integer.parseInt(mVal));
    	}
    	else if (localName.equalsIgnoreCase("message") && (mIsErrorResponse)) {
    		mErrorBundle.putString("error_text", mVal);
    	}
    	else if (localName.equalsIgnoreCase("error") && (mIsErrorResponse)) {
    		// After attaching, the flag and bundle are reset so later tags are not treated as
    		// error fields.
    		mResponseVO.setErrorBundle(mErrorBundle);
    		mIsErrorResponse = false;
    		mErrorBundle = null;
    	}
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        
    	mVal = null;
    	if (localName.equalsIgnoreCase("sncUpdateProfileResponse")) {
    		// Only the text true, in any letter case, sets success; any other value leaves the
    		// response unchanged.
    		if (attributes.getValue("success").equalsIgnoreCase("true")) {
    			mResponseVO.setSuccess(true);
    		}    		
    	}
    	else if (localName.equalsIgnoreCase("error")) {
    		mErrorBundle = new Bundle();
    		mIsErrorResponse = true;
    	}
    }
}
