/*
 * Builds a list of server settings from a SAX parse and then picks the default one into a response
 * object. For each sncServer, startElement creates a settings object, and later gateway, IMAP and
 * SMTP elements fill it from their attributes. endElement records the defaultServer text and
 * appends each finished server to the list. Call setResponseVO only after parsing ends, because it
 * reads the list and the default id that the parse built up.
 */
package com.android.email.syncnconnect.xml;

import com.android.email.syncnconnect.utils.SncServerSettings;
import com.android.email.syncnconnect.vo.SncServerSettingsVO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SncServerSettingsXMLParser extends DefaultHandler {

	private List<SncServerSettings> mResponseListVO = null;
	/**
	 * Server currently being filled; gateway, IMAP and SMTP attributes go to whichever sncServer
	 * started last.
	 */
	private SncServerSettings mSncServerSettings = null;
	private String mDefaultServer = null;
	private String mVal = null;

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		String chunk = new String(ch, start, length);
		// SAX may deliver one text node in several chunks, so they are joined until the next start
		// tag clears the buffer.
		mVal = (mVal == null) ? chunk : mVal + chunk;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equalsIgnoreCase("defaultServer")) {
			mDefaultServer = mVal;
		} else if (localName.equalsIgnoreCase("sncServer")) {
			mResponseListVO.add(mSncServerSettings);
		}

	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {

		mVal = null;

		if (localName.equalsIgnoreCase("sncServerSettings")) {
			mResponseListVO = new ArrayList<SncServerSettings>();

		} else if (localName.equalsIgnoreCase("sncServer")) {

			mSncServerSettings = new SncServerSettings();

			mSncServerSettings.setServerId(atts.getValue("id"));
			mSncServerSettings.setServerName(atts.getValue("name"));
			// Copies the default id known at this moment, so servers that appear before the
			// defaultServer element get null or an earlier value.
			mSncServerSettings.setDefaultServer(mDefaultServer);

		} else if (localName.equalsIgnoreCase("provisioningGateway")) {

			if (atts.getValue("url") != null) {
				mSncServerSettings.setServerURL(atts.getValue("url"));
			}
		} else if (localName.equalsIgnoreCase("imapServer")) {

			if (atts.getValue("vip") != null) {
				mSncServerSettings.setImapServerIP(atts.getValue("vip"));
			}
			if (atts.getValue("port") != null) {
				mSncServerSettings.setImapServerPort(atts.getValue("port"));
			}
			if (atts.getValue("authflag") != null) {
				mSncServerSettings.setImapServerAuthFlag(atts
						.getValue("authflag"));
			}
		} else if (localName.equalsIgnoreCase("smtpServer")) {

			if (atts.getValue("vip") != null) {
				mSncServerSettings.setSmtpServerIP(atts.getValue("vip"));
			}
			if (atts.getValue("port") != null) {
				mSncServerSettings.setSmtpServerPort(atts.getValue("port"));
			}
			if (atts.getValue("authflag") != null) {
				mSncServerSettings.setSmtpServerAuthFlag(atts
						.getValue("authflag"));
			}
		}
	}

	public void setResponseVO(SncServerSettingsVO responseVO) {

		// An absent response, a parse that never saw sncServerSettings, or an empty list leaves
		// the response untouched.
		if ((responseVO != null) && (mResponseListVO != null)
				&& (!mResponseListVO.isEmpty())) {

			for (SncServerSettings sncserversetting : mResponseListVO) {

				// String.equalsIgnoreCase returns false for a null argument, so with no
				// defaultServer nothing matches and the response stays unchanged; the first
				// matching server wins.
				if (sncserversetting.getServerId().equalsIgnoreCase(
						mDefaultServer)) {

					responseVO.setSncServerSettings(sncserversetting);
					break;
				}
			}
		}
	}
}
