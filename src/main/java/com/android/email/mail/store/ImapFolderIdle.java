/*
 * Runs an IMAP IDLE session on a folder and turns the server's unsolicited updates into listener
 * calls. startIdling first requires the IDLE capability, then reuses or obtains the inherited
 * connection, raises its read timeout to 30 minutes and sends IDLE. It then blocks reading
 * untagged EXPUNGE, EXISTS and FETCH responses until a tagged response ends the command.
 * stopIdling sends DONE on that same connection, which ends IDLE so the server's tagged reply lets
 * startIdling return.
 */
package com.android.email.mail.store;

import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.EmailLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ImapFolderIdle extends ImapFolder {

	private final ImapStore mStore;
	private String mName;

	public ImapFolderIdle(ImapStore store, String name) {
		super(store, name);
		mStore = store;
		mName = name;
	}

	@Override
	public void startIdling(Folder.IdleMessageUpdateListener idleListener)
			throws MessagingException {
		EmailLog.d("ImapFolderIdle", "startIdling | Cap : "
				+ mStore.mCapabilityResponse);
		// The check comes before any connection work, so without IDLE the call fails with code 24
		// and nothing is sent.
		if (!(mStore.isCapabilitySupported("IDLE"))) {
			EmailLog.e("ImapFolderIdle", "IDLE not supported but required");
			throw new MessagingException(24,
					"IDLE not supported but required");
		}
		// Pairs EXPUNGE with the EXISTS that follows it: set on EXPUNGE and cleared on the next
		// EXISTS, so that EXISTS reports a deletion instead of a new message.
		boolean received_expunge = false;
		try {
			// The folder's open connection is reused, and only when there is none is one taken
			// from the store.
			if (mConnection == null) {
				mConnection = mStore.getConnection();
			}
			if (mConnection.mTransport != null) {
				// read timeout of 30 minutes while idling
				mConnection.mTransport.setSoTimeout(1800000);
			}

			mConnection.sendCommand("IDLE", false);

			ImapResponse response;
			// A tagged response always returns inside the body, so the loop ends only by that
			// return or by an exception.
			do {
				response = mConnection.mParser.readResponse();
				if (!response.isTagged()) {
					if (response.isDataResponse(1,
							"EXPUNGE")) {
						EmailLog.e("ImapFolderIdle", "Got EXPUNGE");
						received_expunge = true;
					} else if (response.isDataResponse(1,
							"EXISTS")) {
						// If we have received an EXPUNGE earlier as a part of
						// this EXPUNGE - EXISTS sequence send a messageDeleted
						// else a
						// messageReceived
						if (received_expunge) {
							received_expunge = false;
							EmailLog.e("ImapFolderIdle", "Got EXISTS after EXPUNGE ");
							// The argument is always 0; the sequence number in the EXPUNGE
							// response is not read.
							idleListener.messageDeleted(0);
						} else {
							EmailLog.e("ImapFolderIdle", "Got EXISTS");
							idleListener.messageReceived();
						}
					} else if (response.isDataResponse(1,
							"FETCH")) {
						// Server sends unsolicited FETCH responses when flags
						// of a message change.
						EmailLog.e("ImapFolderIdle", "Got FETCH");
						// Flag changes are passed on as a message object holding only the UID and
						// the flags from the FETCH.
						final Message imapMessage = parseImapFetchResponse(response);
						idleListener.messageFlagChanged(imapMessage);
					} else if (response.isContinuationRequest()) {
						// nothing specific to do
						EmailLog.e("ImapFolderIdle", "Got continuation request");
					} else {
						EmailLog.e("ImapFolderIdle", "TODO - Unexpected response - "
								+ response.getStatusResponseTextOrEmpty()
										.getString());
					}
				} else if (response.isTagged()) {
					// Any tagged response ends IDLE and returns; a non-OK status also discards
					// responses at once, and the finally block does so again.
					if (!response.isOk()) {
						destroyResponses();
						return;
					}
					return;
				}
			} while (response.isContinuationRequest() || !response.isTagged());
		} catch (SocketTimeoutException ste) {
			EmailLog.e("ImapFolderIdle", "IO Exception occured - " + ste.getMessage());
			ste.printStackTrace();
			// A read timeout, after 30 minutes with no data, maps to connection error code 85,
			// apart from other IO failures, which go through ioExceptionHandler.
			throw connectionExceptionHandler(mConnection, 85, ste);
		} catch (IOException ioe) {
			EmailLog.e("ImapFolderIdle", "IO Exception occured - " + ioe.getMessage());
			ioe.printStackTrace();
			throw ioExceptionHandler(mConnection, ioe);
		} catch (Exception e) {
			EmailLog.e("ImapFolderIdle", "Exception occured - " + e.getMessage());
			e.printStackTrace();
			throw connectionExceptionHandler(mConnection, 38, e);
		} finally {
			// Runs on the normal return and on every exception path.
			destroyResponses();
		}
		EmailLog.e("ImapFolderIdle", "Got response for IDLE");
	}

	/**
	 * Stop idling.
	 */
	@Override
	public void stopIdling() throws MessagingException {
		EmailLog.d("ImapFolderIdle", "stopIdling");
		try {
			if (mConnection != null) {
				// The read timeout drops from 30 minutes back to 60 seconds before DONE is sent.
				mConnection.mTransport.setSoTimeout(60000);
				// DONE goes out untagged as a continuation; the server's tagged completion is read
				// by the startIdling loop, not here.
				mConnection.sendContinuationCommand("DONE", false);
			}
		} catch (IOException ioe) {
			EmailLog.e("ImapFolderIdle", "IO Exception occured - " + ioe.getMessage());
			ioe.printStackTrace();
			throw ioExceptionHandler(mConnection, ioe);
		} catch (Exception e) {
			EmailLog.e("ImapFolderIdle", "Exception occured - " + e.getMessage());
			e.printStackTrace();
			throw connectionExceptionHandler(mConnection, 38, e);
		}
	}

	@Override
	public String dumpConnectionStats() {
		EmailLog.d("ImapFolderIdle", "dumpConnectionStats");
		// Returns null until a connection has been obtained.
		return (mConnection == null) ? null : mConnection.dumpStatus();
	}

	/**
	 * Renders an IMAP Fetch response to an appropriate Message object.
	 */
	private Message parseImapFetchResponse(ImapResponse response) {
		// Element 0 is the sequence number and element 1 is FETCH, so element 2 is the data list;
		// for "* 12 FETCH (UID 345 FLAGS (\Seen))" uid becomes "345", and an absent UID gives an
		// empty string.
		ImapList fetchList = response.getListOrEmpty(2);
		String uid = fetchList.getKeyedStringOrEmpty("UID").getString();
		ImapMessage message = null;
		try {
			message = new ImapMessage(uid, this);
			ImapList flags = fetchList.getKeyedListOrEmpty("FLAGS");
			final int count = flags.size();
			// Only the five listed flags are set; any other flag is skipped.
			for (int i = 0; i < count; i++) {
				ImapString flag = flags.getStringOrEmpty(i);
				if (flag.is("\\DELETED")) {
					message.setFlagInternal(Flag.DELETED, true);
				} else if (flag.is("\\ANSWERED")) {
					message.setFlagInternal(Flag.ANSWERED, true);
				} else if (flag.is("\\SEEN")) {
					message.setFlagInternal(Flag.SEEN, true);
				} else if (flag.is("\\FLAGGED")) {
					message.setFlagInternal(Flag.FLAGGED, true);
				} else if (flag.is("XAOL-READ")) {
					message.setFlagInternal(Flag.XAOL_READ, true);
				}
			}
		} catch (MessagingException me) {
			// On failure the exception is only printed, so the listener gets null if the message
			// could not be built, or a message with only the flags set so far.
			me.printStackTrace();
		}
		return message;
	}

}
