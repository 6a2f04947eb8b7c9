/*
 * Copies the server settings from a settings response into SncSettingsPreference, and builds IMAP
 * and SMTP connection URIs from the values stored there. populateSncServerInfo saves the server
 * URL, IPs, ports and flags, and sets the global Email.SNC_DEBUG_DEV flag. getStoreUri and
 * getSenderUri read those stored values back together with the MDN and auth token. The dumpStatus
 * methods join the status text with SMS and API statistics; the PrintWriter form also adds the
 * stored endpoint lists.
 */
package com.android.email.syncnconnect.utils;

import android.content.Context;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.http.HttpClientManager;
import com.android.email.syncnconnect.receiver.SMSBroadcastUtils;
import com.android.email.syncnconnect.vo.SncServerSettingsVO;
import com.android.emailcommon.utility.Utility;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class SncServerSettingsUtils {
	
	/**
	 * The scheme of each built URI is this prefix with the stored flags string appended, so a null
	 * flags value yields a scheme ending in "null" by Java string concatenation.
	 */
	public static String IMAP_PROTOCOL = "snc";
	public static String SMTP_PROTOCOL = "smtp";

	/**
	 * responseVO and its server settings must be non-null, since the log lines dereference them
	 * before anything is saved.
	 */
	public static void populateSncServerInfo(Context context, SncServerSettingsVO responseVO) {
		EmailLog.d("SncServerSettingsUtils", "getDefaultServer with value :: " + responseVO.getSncServerSettings().getDefaultServer());
		EmailLog.d("SncServerSettingsUtils", "getServerName with value :: " + responseVO.getSncServerSettings().getServerName());
		EmailLog.d("SncServerSettingsUtils", "getServerId with value :: " + responseVO.getSncServerSettings().getServerId());

		// Save the Server details in the SNC settings preference
		SncSettingsPreference.initializePreference(context);
		// Save the Http Server Url returned in the response
		SncSettingsPreference.setSncServerURL(responseVO.getSncServerSettings().getServerURL());
		// Save the Imap Server details returned in the response.
		SncSettingsPreference.setSncImapServerIp(responseVO.getSncServerSettings().getImapServerIP());
		SncSettingsPreference.setSncImapServerFlags(responseVO.getSncServerSettings().getImapServerFlag());
		// Both ports share one try block. If the IMAP port is not a number, or is null, which
		// parseInt also rejects, the SMTP port is not saved either. For example, IMAP port "abc"
		// leaves both stored ports at their previous values, while the SMTP IP and flags below are
		// still saved.
		try {
			SncSettingsPreference.setSncImapServerPort(Integer.parseInt(responseVO.getSncServerSettings().getImapServerPort()));
			SncSettingsPreference.setSncSmtpServerPort(Integer.parseInt(responseVO.getSncServerSettings().getSmtpServerPort()));
		} catch (NumberFormatException nfe) {
			EmailLog.dumpException("SncServerSettingsUtils", nfe);
		}
		// Save the Smtp Server details returned in the response.
		SncSettingsPreference.setSncSmtpServerIp(responseVO.getSncServerSettings().getSmtpServerIP());
		SncSettingsPreference.setSncSmtpServerFlags(responseVO.getSncServerSettings().getSmtpServerFlag());

		// Decide about the debug mode, If the server url is the
		// production server then make the debug messages off otherwise keep on.
		if (responseVO.getSncServerSettings().getServerURL().equalsIgnoreCase("https://provisioning.example/gateway")) {
			Email.SNC_DEBUG_DEV = false;
		} else {
			// The global flag is recomputed on every call, so any URL other than the production
			// one, even one differing only in path, turns debug output back on.
			Email.SNC_DEBUG_DEV = true;
		}
	}

	/** Gets the IMAP uri from the SNC settings */
	public static URI getStoreUri(Context context) {
		// Returns null when the URI cannot be built. The seven-argument URI constructor receives
		// user info "mdn:token", the IMAP host and port, and no path, query or fragment, so the
		// credentials travel inside the URI.
		URI uri = null;
		try {
			uri = new URI(IMAP_PROTOCOL + SncSettingsPreference.getSncImapServerFlags(), SncSettingsPreference.getMdn() + 
					":" + SncSettingsPreference.getAuthToken(), SncSettingsPreference.getSncImapServerIp(), 
					SncSettingsPreference.getSncImapServerPort(), null, null, null);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/** Gets the SMTP uri from the SNC settings */
	public static URI getSenderUri(Context context) {
		URI uri = null;
		try {
			uri = new URI(SMTP_PROTOCOL + SncSettingsPreference.getSncSmtpServerFlags(), SncSettingsPreference.getMdn()
					+ ":" + SncSettingsPreference.getAuthToken(), SncSettingsPreference.getSncSmtpServerIp(), 
							SncSettingsPreference.getSncSmtpServerPort(), null, null, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Unlike getStoreUri, a build failure here is also reported through
			// EmailLog.assertException before null is returned.
			EmailLog.assertException("SncServerSettingsUtils", e, "Unable to get the Sender Uri");
		}
		return uri;
	}

	private static String dumpStatusLocal(Context context) {
		StringBuffer s = new StringBuffer();
		s.append("\nSNC Statistics:");
		s.append("\n Snc version: 2.2.1");
		s.append("\n Http Server: " + SncSettingsPreference.getSncServerURL());
		// The server URIs hold the MDN and auth token in their user info, so only
		// EmailLog.LOG_PRIVACY is printed, and only when the URI could be built.
		URI senderUri = SncServerSettingsUtils.getSenderUri(context);
		if (senderUri != null) {
			s.append("\n SMTP Server: " + EmailLog.LOG_PRIVACY);
		}
		URI storeUri = SncServerSettingsUtils.getStoreUri(context);
		if (storeUri != null) {
			s.append("\n IMAP Server: " + EmailLog.LOG_PRIVACY);
		}
		
		s.append("\n  ");
		s.append("smsTimeout=70000");
		s.append(" httpTimeout=" + SyncConnectConstants.HTTP_CONNECTION_TIMEOUT);
		s.append(" deviceInfo=" + HttpClientManager.getDeviceInfo());
		s.append("\n  Status:");
		s.append("\n    ");
		s.append("registered=" + SncSettingsPreference.isRegistered());
		s.append(" mdnStatus=" + SncSettingsPreference.getMdnCheckStatus());
		
		s.append("\n    ");
		s.append("restoreDone=" + SncSettingsPreference.isSncRestoreFlowDone());
		s.append(" validateToken=" + SncSettingsPreference.getValidateToken());
		s.append(" easCount=" + SncSettingsPreference.getEasAccountsCount());
		s.append("\n    ");

		s.append("provState=" + SncSettingsPreference.getProvisioningState());
		s.append(" smsExpected=" + SncSettingsPreference.isSMSExpected());

		s.append(" testServer=" + SncSettingsPreference.isSncTestServer());
		s.append("\n    ");
		
		s.append("isTimerRunning=" + SyncConnectImpl.isTimerRunning);
		s.append(" TimerCount=" + SyncConnectImpl.timerCount);
		s.append(" SyncAllTimeStamp=" + SyncConnectImpl.sSyncAllTimestamp);
		s.append("\n    ");
		
		if (Utility.IS_BUILD_TYPE_ENG) {
			// The auth token is a secret; only its presence is shown
			s.append(" id=" + (SncSettingsPreference.getAuthToken() != null ? EmailLog.LOG_PRIVACY : "null"));
			s.append("\n    ");	
		}
		
		return s.toString();
	}

	/**
	 * Log form: the status text goes to the error log, and the SMS and API statistics dump through
	 * their own no-argument methods; endpoint lists are not included here.
	 */
	public static void dumpStatus(Context context) {
		EmailLog.e("SncServerSettingsUtils", dumpStatusLocal(context));

		SMSBroadcastUtils.dumpStats();
		SncAPILogStats.dumpStats();
	}


	/**
	 * Writes the same sections to pw, separated by blank lines, then the endpoint lists saved for
	 * the two response files.
	 */
	public static void dumpStatus(Context context, PrintWriter pw) {
		pw.println(dumpStatusLocal(context));
		pw.println("");

		SMSBroadcastUtils.dumpStats(pw);
		pw.println("");
		
		SncAPILogStats.dumpStats(pw);
		pw.println("");
		
		dumpUserEndpointsList(context, pw, "sncAvailableAccounts.xml");
		pw.println("");
		
		dumpUserEndpointsList(context, pw, "sncUserAccounts.xml");
		
	}

	public static void dumpUserEndpointsList(Context context, PrintWriter pw, String attachmentFile) {
		// Any file name other than "sncAvailableAccounts.xml" gets the GetUserEndpoints heading;
		// e.g. "sncUserAccounts.xml" prints "GetUserEndpoints API Response:". A null or empty list
		// prints only the heading.
		String attachmentType = "sncAvailableAccounts.xml".equals(attachmentFile) ?
				"VerifyDevice API Response:" : "GetUserEndpoints API Response:";
		pw.println(attachmentType);
		List<SncUserEndpoint> endpointList = DatabaseUtils.getEndpoints(context, attachmentFile);
		if (endpointList != null && !endpointList.isEmpty()) {
			for (SncUserEndpoint endpoint : endpointList) {
				pw.print("  email=" + endpoint.getUserName());
				pw.print(" endPointId=" + endpoint.getEndpointId());	
				pw.println(" userEndPointId=" + endpoint.getUserEndpointId());

			}
		}
	}
}
