/*
 * Fills a caller-supplied SyncAllResponseVO from a SAX parse of a sync response. Each
 * sncServiceInfo element gets a fresh SncServiceInfo, whose fields are set from the text of its
 * child elements at their end tags. The finished object is then appended to the response's list.
 * An error element instead collects a numeric code and a message in a Bundle, which is handed to
 * the response when the error closes.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncServiceInfo;
import com.android.email.syncnconnect.vo.SyncAllResponseVO;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SyncAllXMLParser extends DefaultHandler {

	private SyncAllResponseVO mResponseVO = null;
	private SncServiceInfo mServiceInfo = null;
	private String mVal = null;
	private Bundle mErrorBundle = null;
	private boolean mIsErrorResponse = false;

	public SyncAllXMLParser(SyncAllResponseVO syncAllResponseVO) {
		mResponseVO = syncAllResponseVO;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks of one text node are concatenated; startElement resets the buffer, so it holds
		// only the text after the latest start tag.
		mVal = (mVal == null ? "" : mVal) + new String(ch, start, length);
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {

		mVal = "";
		// Opening an error switches on the flag that lets code and message elements be read as
		// error details.
		if (localName.equalsIgnoreCase("error")) {
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		} else if (localName.equalsIgnoreCase("sncServiceInfo")) {
			mServiceInfo = new SncServiceInfo();
		}
	}

	/**
	 * This will be called when </jobId>, </operationId> is read
	 */
	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equalsIgnoreCase("sncServiceInfo")) {
			// The list is read from the response, appended and stored back, so services accumulate
			// in document order.
			List<SncServiceInfo> listOfServiceInfo = mResponseVO
			.getSncServiceInfoList();
			listOfServiceInfo.add(mServiceInfo);
			mResponseVO.setSncServiceInfoList(listOfServiceInfo);
			mServiceInfo = null;
		} else if (localName.equalsIgnoreCase("jobId")) {
			mServiceInfo.setJobId(mVal);
		}

		else if (localName.equalsIgnoreCase("operationId")) {
			mServiceInfo.setOperationId(mVal);
		} else if (localName.equalsIgnoreCase("providerId")) {
			mServiceInfo.setProviderId(mVal);
		} else if (localName.equalsIgnoreCase("providerSrvcDetailId")) {
			mServiceInfo.setProviderSrvcDetailsId(mVal);
		} else if (localName.equalsIgnoreCase("reqUserEmail")) {
			mServiceInfo.setReqUserEmail(mVal);
		} else if (localName.equalsIgnoreCase("returnCode")) {
			mServiceInfo.setReturnCode(mVal);
		} else if (localName.equalsIgnoreCase("serviceId")) {
			mServiceInfo.setServiceId(mVal);
		} else if (localName.equalsIgnoreCase("sourceProviderId")) {
			mServiceInfo.setSourceProviderId(mVal);
		} else if (localName.equalsIgnoreCase("userEndpointId")) {
			mServiceInfo.setUserEndpointId(mVal);
		} else if (localName.equalsIgnoreCase("code") && mIsErrorResponse) {
			// A code outside an error falls through unhandled; inside one, text such as 401
			// becomes the int 401, while non-numeric text makes Integer.parseInt throw
			// NumberFormatException out of the parse.
			mErrorBundle.putInt("error_code", Integer.parseInt(mVal));
		} else if (localName.equalsIgnoreCase("message") && mIsErrorResponse) {
			mErrorBundle.putString("error_text", mVal);
		} else if (localName.equalsIgnoreCase("error") && mIsErrorResponse) {
			// The bundle reaches the response only here, and the flag is reset so later code or
			// message elements are ignored.
			mResponseVO.setErrorBundle(mErrorBundle);
			mIsErrorResponse = false;
			mErrorBundle = null;
		}

	}
}
