/*
 * Builds one SncProfileV2 from an sncProfile element and sets it on a GetProfileV2ResponseVO when
 * that element closes. Leaf elements copy their text into profile fields: flag texts go through
 * convertStringToBool, and numeric texts are parsed only when non-empty. Each sncExchangeInfo
 * block fills its own SncExchangeInfo, which joins the profile's exchange list only if
 * isValidExchangeInfo accepts it. The notification elements carry data in attributes read at the
 * start tag, with sync times turned into seconds. Unlike the other fields, mVal is reset to "" at
 * both start and end tags.
 */
package com.android.email.syncnconnect.xml;

import android.os.Bundle;

import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.vo.GetProfileV2ResponseVO;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetProfileV2XMLParser extends DefaultHandler
{
	private GetProfileV2ResponseVO	mResponseVO			= null;
	private String					mVal				= null;
	private Bundle					mErrorBundle		= null;	// for error
	private boolean					mIsErrorResponse	= false;	// for error
	private SncProfileV2			mSncProfile			= null;
	private SncExchangeInfo			mSncExchangeInfo	= null;

	public GetProfileV2XMLParser(GetProfileV2ResponseVO responseVO)
	{
		mResponseVO = responseVO;
	}

	public final void characters(char ch[], int start, int length) throws SAXException
	{
		// mVal is null only before the first start tag; after that it starts from "", so text is
		// simply appended.
		mVal = (mVal == null) ? new String(ch, start, length) : mVal + new String(ch, start, length);
	}

	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{

		if (localName.equalsIgnoreCase("sncProfile"))
		{
			// Every profile-field element must sit inside sncProfile, because each writes into
			// mSncProfile, which is null outside it.
			mResponseVO.setSncProfile(mSncProfile);
			mSncProfile = null;
		}
		else if (localName.equalsIgnoreCase("firstName"))
			mSncProfile.setFirstName(mVal);
		else if (localName.equalsIgnoreCase("lastName"))
		{
			mSncProfile.setLastName(mVal);
		}
		else if (localName.equalsIgnoreCase("eligibleForExchange"))
			mSncProfile.setEligibleForExchange(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("emailNotifyFlag"))
			mSncProfile.setEmailNotifyFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("sncExchangeInfo"))
		{
			// Blocks that fail validation are dropped silently, but mSncExchangeInfo is still
			// cleared so the next block starts fresh.
			if (isValidExchangeInfo() == true)
			{
				List<SncExchangeInfo> exchangeList = mSncProfile.getExchangeProfileList();
				exchangeList.add(mSncExchangeInfo);
				mSncProfile.setExchangeProfileList(exchangeList);
			}
			mSncExchangeInfo = null;
		}
		else if (localName.equalsIgnoreCase("exchangeABSyncFlag"))
			mSncExchangeInfo.setExchangeABSyncFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("exchangeCalSyncFlag"))
			mSncExchangeInfo.setExchangeCalSyncFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("exchangeDomain"))
		{
			mSncExchangeInfo.setExchangeDomain(mVal);
		}
		else if (localName.equalsIgnoreCase("exchangeEmail"))
			mSncExchangeInfo.setExchangeEmail(mVal);
		else if (localName.equalsIgnoreCase("exchangeFetchFreq"))
		{
			// Empty text leaves the frequency at its default; non-numeric text throws
			// NumberFormatException from Integer.parseInt.
			if (mVal != null && mVal.length() > 0)
				mSncExchangeInfo.setExchangeFetchFreq(Integer.parseInt(mVal));
		}
		else if (localName.equalsIgnoreCase("exchangeMailSyncFlag"))
			mSncExchangeInfo.setExchangeMailSyncFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("exchangeNickName"))
			mSncExchangeInfo.setExchangeNickName(mVal);
		else if (localName.equalsIgnoreCase("exchangeSecureFlag"))
			mSncExchangeInfo.setExchangeSecureFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("exchangeServer"))
			mSncExchangeInfo.setExchangeServer(mVal);
		else if (localName.equalsIgnoreCase("exchangeUser"))
			mSncExchangeInfo.setExchangeUser(mVal);
		else if (localName.equalsIgnoreCase("exchangeVerifyCertFlag"))
			mSncExchangeInfo.setExchangeVerifyCertFlag(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("exchangeMailSize"))
			mSncExchangeInfo.setExchangeMailSize(mVal);
		else if (localName.equalsIgnoreCase("exchangeMessageFormat"))
			mSncExchangeInfo.setExchangeMessageFormat(mVal);
		else if (localName.equalsIgnoreCase("exchangeUpdateSchedule"))
			mSncExchangeInfo.setExchangeUpdateSchedule(mVal);
		else if (localName.equalsIgnoreCase("exchangeDownloadPastEmail"))
			mSncExchangeInfo.setExchangeDownloadPastEmail(mVal);
		else if (localName.equalsIgnoreCase("exchangeDaysToSync"))
		{
			// Same guard as the fetch frequency: "" is skipped, while "7" sets 7 days.
			if (mVal != null && mVal.length() > 0)
				mSncExchangeInfo.setExchangeDaysToSync(Integer.parseInt(mVal));
		}
		else if (localName.equalsIgnoreCase("exchangeIncludeFileAttachment"))
			mSncExchangeInfo.setExchangeIncludeFileAttachment(mVal);

		else if (localName.equalsIgnoreCase("mailSizeLimit"))
		{
			if (mVal != null && mVal.length() > 0)
				mSncProfile.setMailSizeLimit(Integer.parseInt(mVal));
		}
		else if (localName.equalsIgnoreCase("pushMailDays"))
			mSncProfile.setPushMailDays(mVal);
		else if (localName.equalsIgnoreCase("pushMailPeakTimeStart"))
			mSncProfile.setPushMailPeakTimeStart(mVal);
		else if (localName.equalsIgnoreCase("pushMailPeakTimeEnd"))
			mSncProfile.setPushMailPeakTimeEnd(mVal);
		else if (localName.equalsIgnoreCase("pushMailFreqPeakTime"))
			mSncProfile.setPushMailFreqPeakTime(mVal);
		else if (localName.equalsIgnoreCase("pushMailFreqOffPeakTime"))
			mSncProfile.setPushMailFreqOffPeakTime(mVal);
		else if (localName.equalsIgnoreCase("autoDownloadMessage"))
			mSncProfile.setAutoDownloadMessage(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("downloadPastMail"))
		{
			if (mVal != null && mVal.length() > 0)
				mSncProfile.setDownloadPastMail(Integer.parseInt(mVal));
		}
		else if (localName.equalsIgnoreCase("syncHistory"))
			mSncProfile.setSyncHistory(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("downloadNextPageWhenScrolling"))
			mSncProfile.setDownloadNextPageWhenScrolling(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("includeFileAttachmentOnDownload"))
			mSncProfile.setIncludeFileAttachmentOnDownload(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("fontSize"))
			mSncProfile.setFontSize(mVal);
		else if (localName.equalsIgnoreCase("attachmentCache"))
			mSncProfile.setAttachmentCache(mVal);
		else if (localName.equalsIgnoreCase("refreshOnOpen"))
			mSncProfile.setRefreshOnOpen(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("askBeforeDeleting"))
			mSncProfile.setAskBeforeDeleting(convertStringToBool(mVal));
		else if (localName.equalsIgnoreCase("setAsDefaultAccount"))
			mSncProfile.setSetAsDefaultAccount(mVal);
		// Error message
		else if (localName.equalsIgnoreCase("code") && mIsErrorResponse)
			mErrorBundle.putInt("error_code", Integer.parseInt(mVal));
		else if (localName.equalsIgnoreCase("message") && mIsErrorResponse)
			mErrorBundle.putString("error_text", mVal);
		else if (localName.equalsIgnoreCase("error") && mIsErrorResponse)
		{
			// The Bundle holds whichever of error_code and error_text were present; an error block
			// without them yields an empty Bundle.
			mResponseVO.setErrorBundle(mErrorBundle);
			mIsErrorResponse = false;
			mErrorBundle = null;
		}

		// Resetting after each end tag means a parent's end tag sees only the text that follows
		// its last child, such as whitespace, not its children's values.
		mVal = "";
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Using "" rather than null means an empty element stores "" for string fields, false for
		// flags, and skips the numeric setters.
		mVal = "";
		if (localName.equalsIgnoreCase("error"))
		{
			mErrorBundle = new Bundle();
			mIsErrorResponse = true;
		}
		else if (localName.equalsIgnoreCase("sncProfile"))
		{
			mSncProfile = new SncProfileV2();
		}
		else if (localName.equalsIgnoreCase("sncExchangeInfo"))
		{
			mSncExchangeInfo = new SncExchangeInfo();
			// The order attribute is kept as its raw string, or null when absent.
			mSncExchangeInfo.setOrder(atts.getValue("order"));
		}
		else if (localName.equalsIgnoreCase("sncPushNotification"))
		{
			// Push dates are kept as raw attribute strings, while sync times are converted to
			// seconds.
			mSncProfile.setSncPushNotificationStartDate(atts.getValue("startDate"));
			mSncProfile.setSncPushNotificationEndDate(atts.getValue("endDate"));
		}
		else if (localName.equalsIgnoreCase("sncSyncNotification"))
		{
			mSncProfile.setSncSyncNotificationStartTime(convertTimeToInt(atts.getValue("startTime")));
			mSncProfile.setSncSyncNotificationEndTime(convertTimeToInt(atts.getValue("endTime")));
		}
	}

	private boolean convertStringToBool(String val)
	{
		// Only "Y", "TRUE" or "ON", in any case, give true; null, "", "N" and "1" all give false.
		boolean bRet = false;
		if (val != null)
		{
			if (val.equalsIgnoreCase("Y") || val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("ON"))
			{
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Converts an "HH:mm:ss" string to seconds, or -1 if it can't.
	 */
	private int convertTimeToInt(String val)
	{
		// For example, "08:30:15" gives 8*3600 + 30*60 + 15 = 30615, and "08:30" has two parts and
		// stays -1. Parts after the third are ignored, and a non-numeric part throws
		// NumberFormatException.
		int iRet = -1;
		if (val != null)
		{
			String[] time;
			time = val.split(":");
			if (time != null && time.length >= 3 && time[0] != null && time[1] != null && time[2] != null)
				iRet = (Integer.parseInt(time[0]) * 60 * 60) + (Integer.parseInt(time[1]) * 60) + (Integer.parseInt(time[2]));
		}
		return iRet;
	}

	/**
	 * Check exchange Info is valid
	 */
	private boolean isValidExchangeInfo()
	{

		// Server, email and user must each be non-null and not the literal text "null", compared
		// case-sensitively. An empty string passes, so an exchangeServer element with no text
		// still counts as valid.
		if (mSncExchangeInfo.getExchangeServer() != null && !mSncExchangeInfo.getExchangeServer().equals("null")
				&& mSncExchangeInfo.getExchangeEmail() != null && !mSncExchangeInfo.getExchangeEmail().equals("null") && mSncExchangeInfo.getExchangeUser() != null
				&& !mSncExchangeInfo.getExchangeUser().equals("null"))
		{
			return true;
		}
		return false;
	}

}
