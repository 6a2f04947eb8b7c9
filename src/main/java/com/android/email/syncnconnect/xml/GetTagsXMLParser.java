/*
 * Fills a caller-supplied GetTagsResponseVO with the sncTag entries of a tag list response and any
 * error it reports. Each sncTag start tag builds an SncTag from its tagId, tagName and
 * userEndpointId attributes, and the matching end tag appends it to the response's list. Error,
 * code and message elements fill a Bundle that is attached when the error element closes. Element
 * text is gathered in mVal between a start tag and the next end tag.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncTag;
import com.android.email.syncnconnect.vo.GetTagsResponseVO;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetTagsXMLParser extends DefaultHandler { 

    //===========================================================
    // Fields
    //===========================================================
	private GetTagsResponseVO 		mResponseVO = null;
	private String 					mVal = null;
	private SncTag 					mTag = null;
	private Bundle 					mErrorBundle = null;
	private boolean					mIsErrorResponse = false;

	//===========================================================
	// Constructors
	//===========================================================
	public GetTagsXMLParser(GetTagsResponseVO responseVO) {
		
		// The handler writes into the caller's own object, so results are read from that object
		// after parsing.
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
    	
        if (localName.equalsIgnoreCase("sncTag")) {
			// The list is taken from the response object and must already exist; after the add it
			// is set back on the response.
			List<SncTag> tagList = mResponseVO.getTagList();			
			tagList.add(mTag);
			mResponseVO.setTagList(tagList);		
			mTag = null;
        }
        else if (localName.equalsIgnoreCase("code") && (mIsErrorResponse)) {
    		// Runs only inside an error element. Non-numeric code text makes Integer.parseInt
    		// throw and stops the parse.
    		mErrorBundle.putInt("error_code",Integer.parseInt(mVal));
    	}
    	else if (localName.equalsIgnoreCase("message") && (mIsErrorResponse)) {
    		mErrorBundle.putString("error_text", mVal);
    	}
    	else if (localName.equalsIgnoreCase("error") && (mIsErrorResponse)) {
    		mResponseVO.setErrorBundle(mErrorBundle);
    		mIsErrorResponse = false;
    		mErrorBundle = null;
    	}
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        
    	// Cleared at every start tag so each end tag sees only the text read since then.
    	mVal = null;
    	if (localName.equalsIgnoreCase("sncTag")) {
    		mTag = new SncTag();
    		mTag.setTagId(attributes.getValue("tagId"));
    		mTag.setTagName(attributes.getValue("tagName"));
    		mTag.setUserEndpointId(attributes.getValue("userEndpointId"));
    	}
    	else if (localName.equalsIgnoreCase("error")) {
    		mErrorBundle = new Bundle();
    		mIsErrorResponse = true;
    	}
    }
}
