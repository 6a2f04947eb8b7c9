/*
 * Checks whether an Exchange host will accept an account and reports the outcome as an integer
 * result code in a Bundle. An OPTIONS request must return both protocol headers, and a FolderSync
 * request then tests the credentials; HTTP statuses and command-status exceptions are each mapped
 * to a result code. An account may be saved optimistically before FolderSync, and the final
 * cleanup deletes it unless validation or provisioning succeeded. A 451 status is followed by
 * calling validateAccount again, up to a limit kept in a shared counter. sendSettings supplies the
 * device Settings exchange that EAS 14.0 provisioning needs.
 */
package com.android.email.service.exchange;

import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;

import com.amazon.pim.logging.Logging;
import com.android.exchange.CommandStatusException;
import com.android.exchange.CommandStatusException.CommandStatus;
import com.android.exchange.EasResponse;
import com.android.email.service.exchange.adapter.AccountSyncAdapter;
import com.android.email.service.exchange.adapter.FolderSyncParser;
import com.android.email.service.exchange.adapter.ProvisionParser;
import com.android.exchange.adapter.Serializer;
import com.android.email.service.exchange.adapter.SettingsParser;
import com.android.emailcommon.Device;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.MailboxUtilities;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
* An object of this class represents a single use connection to a Microsoft Exchange server for the
* purpose of validating a user's credentials.
*/
public class ValidationService extends EasSyncThread {
    private static final String TAG = "ValidationService";

    private static final int MAX_REDIRECTS = 3;
    /**
     * The counter is an instance field, so it carries across the recursive redirect calls; the
     * post-increment compares before adding, so with a limit of 3 the values 0, 1 and 2 pass and a
     * fourth 451 falls through to the failure branch.
     */
    private int mRedirectCount = 0;

    public ValidationService(Context _context, HostAuth _mHostAuth) {
        super(_context, _mHostAuth);
    }

    /**
    * Try to connect by sending an OPTIONS request to the host.  This tells us whether the
    * host accepts the EAS protocol.
    *
    * @return a Bundle containing the validation result code
	*/
	public Bundle validateAccount(Account _account, boolean _createOnSuccess) {
		Bundle bundle = new Bundle();

		boolean createdAccount = false;
		// Every branch overwrites this value, and the outer finally reads it to decide whether to
		// keep or delete the account.
		int result = 0;

		try {
			Logging.log(TAG, "Testing EAS: ", Utility.getSha256Hash(mHostAuth.mAddress)
					, ", ssl = ", (mHostAuth.shouldUseSsl()) ? "1" : "0");

			setConnectionParameters(mContext, mHostAuth);
			mDeviceId = Device.getDeviceId(mContext);

			EasResponse resp = sendHttpClientOptions();
			try {
				int code = resp.getStatus();
				Logging.log(TAG, "Validation (OPTIONS) response: " + code);
				if (code == HttpStatus.SC_OK) {
					// No exception means we think we've found Exchange.  But we need to check
					// the MS-ASProtocol commands and versions headers.
					Header commandsHeader = resp.getHeader("MS-ASProtocolCommands");
					Header versionsHeader = resp.getHeader("ms-asprotocolversions");
					try {
						// Without either header, a MessagingException is caught just below and
						// result code 9 is returned at once. A created account can't exist yet, so
						// the outer finally deletes nothing.
						if ((commandsHeader == null) || (versionsHeader == null)) {
							Logging.log(TAG, "OPTIONS response without commands or versions");
							throw new MessagingException(0);
						}
						setupProtocolVersion(this, versionsHeader);
						// Then, try FolderSync
						// If the account doesn't exist yet, we can't get the proper
						// sync key, so we'll just use "0"
						Logging.warn(TAG, "Try folder sync");
					} catch (MessagingException e) {
						// Unsupported protocol version
						bundle.putInt("validate_result_code", 9);
						return bundle;
					}

					// A new or unknown account starts FolderSync at key "0", and a saved account
					// reuses its stored key. An existing account with a null key keeps "0" and
					// isn't created again.
					String syncKey = "0";
					boolean inProvisionRetry = false;
					Account existingAccount = Utility.findExistingAccount(mContext, -1,
							mHostAuth.mAddress, mHostAuth.mLogin);
					if ((existingAccount != null) && (existingAccount.mSyncKey != null)) {
						syncKey = existingAccount.mSyncKey;
					} else if (existingAccount == null) {
						if (_createOnSuccess) {
							_account.mFlags |= 0x40020;
							// This runs only when no matching account exists and the caller asked
							// for creation. createdAccount lets the finally block delete the
							// account if validation then fails.
							commitAccount(mContext, _account);
							createdAccount = true;
						}
					}
					Serializer serializer = new Serializer();
					serializer.start(470).start(466)
						.text(syncKey).end().end().done();
					// The OPTIONS response is closed before resp is reassigned, so the inner
					// finally closes the FolderSync response instead.
					resp.close();
					resp = sendHttpClientPost("FolderSync", serializer.toByteArray(), true);
					code = resp.getStatus();
					// A provisioning status isn't given a code here. It is turned into
					// CommandStatusException(142), which the catch below routes to the
					// provisioning branch.
					if (code == HttpStatus.SC_FORBIDDEN) {
						result = 14;
					}
					else if( EasResponse.isProvisionError(code)) {
							// The server requires provisioning first
							throw new CommandStatusException(142);
					}
					else if (code == HttpStatus.SC_NOT_FOUND) {
						result = 9;
					}
					else if (code == HttpStatus.SC_UNAUTHORIZED) {
						if (resp.isMissingCertificate()) {
							result = 16;
						} else {
							result = 5;
						}
					} else if (code != HttpStatus.SC_OK) {
						// A 451 response redirects us to another server; follow it a limited
						// number of times
						if ((code == 451) &&
								(mRedirectCount++ < MAX_REDIRECTS) &&
								getValidateRedirect(resp, mHostAuth)) {
							// getValidateRedirect runs only while the counter is under the limit,
							// because of short-circuit evaluation. The nested call passes false,
							// so it creates no account, and its bundle is returned as is. This
							// frame's finally still runs on its own result.
							Bundle redirectBundle = validateAccount(_account, false);
							result = redirectBundle.getInt("validate_result_code", result);
							return redirectBundle;
						} else {
							Logging.log(TAG, "Unexpected response for FolderSync: ", code);
							result = 0;
						}
					} else {
						// A 200 with an empty body skips parsing but still counts as success.
						if (!resp.isEmpty()) {
							// Parse the folder list returned by the server
							InputStream is = resp.getInputStream();
							_account.mEmailAddress = mHostAuth.mLogin;
							// The parser's adapter is built from this service, so mAccount is set
							// to the account being validated first.
							mAccount = _account;
							FolderSyncParser parser = new FolderSyncParser(is,
									new AccountSyncAdapter(this), inProvisionRetry);
							parser.parse();
						}

						// A result of -1 means success, and the finally block then adds the
						// account id to the bundle.
						result = -1;
						_account.clearHidden(mContext);
						Logging.log(TAG, "Validation successful");
					}
				} else if (EasResponse.isAuthError(code)) {
						// The request failed to authenticate
						Logging.log(TAG, "Authentication failed");
						// A missing client certificate gives result 16; other auth failures give
						// result 5.
						if (resp.isMissingCertificate()) {
							result = 16;
						} else {
							result = 5;
						}
					} else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						Logging.log(TAG, "Internal server error");
						result = 13;
					} else {
						if ((code == 451) &&
								(mRedirectCount++ < MAX_REDIRECTS) &&
								getValidateRedirect(resp, mHostAuth)) {
							// A redirect at the OPTIONS stage keeps the caller's _createOnSuccess
							// flag, because no account has been created yet in this call.
							Bundle redirectBundle = validateAccount(_account, _createOnSuccess);
							return redirectBundle;
						} else {
							Logging.log(TAG, "Validation failed, reporting I/O error: ", code);
							result = 1;
						}
					}
				} catch (CommandStatusException e) {
					int status = e.status;
					// When provisioning succeeds, the result is 7 and the policy and security key
					// are stored; a null parser gives 8. The unsupported-policies entry is null
					// whenever no parser was returned.
					if (CommandStatus.isNeedsProvisioning(status)) {
						_account.mEmailAddress = mHostAuth.mLogin;
						mAccount = _account;
						ProvisionParser pp = Provisioning.tryProvision(this, true);
						if (pp != null) {
							result = 7;
								bundle.putParcelable("validate_policy_set", pp.getPolicy());
								_account.mSecuritySyncKey = pp.getSecuritySyncKey();
							// EAS 14.0 also needs the device settings sent
							if (mProtocolVersionDouble == 14.0) {
								// An IOException from sendSettings reaches the IOException catch
								// below, which replaces result 7 with 1.
								boolean success = sendSettings();
								if (!success) {
									Logging.log(TAG, "Denied access: ", CommandStatus.toString(status));
									result = 14;
								}
							}
						} else {
							result = 8;
						}

						String[] support = (pp == null) ? null :
							pp.getUnsupportedPolicies();
						bundle.putStringArray("validate_unsupported_policies", support);
					} else if (CommandStatus.isDeniedAccess(status)) {
						Logging.log(TAG, "Denied access: ", CommandStatus.toString(status));
						result = 14;
					} else if (CommandStatus.isTransientError(status)) {
						Logging.log(TAG, "Transient error: ", CommandStatus.toString(status));
						result = 1;
					} else {
						Logging.log(TAG, "Unexpected response: ", CommandStatus.toString(status));
						result = 0;
					}
				} finally {
					// This closes whichever response resp holds last, either the OPTIONS response
					// or the FolderSync response.
					resp.close();
				}
			} catch (GeneralSecurityException e) {
				if (e instanceof CertificateException) {
					String errMessage = Logging.maskUrl(e.getMessage());
					Logging.log(TAG, "CertificateException caught: ", errMessage);
					result = 17;
				} else {
					result = 10;
				}
			} catch (SSLException e) {
				result = 10;
			} catch (IOException e) {
				// An IOException caused by a CertificateException counts as a certificate failure
				// (17). An unknown host also puts the host address in the bundle.
				Throwable cause = e.getCause();
				String errMessage = Logging.maskUrl(e.getMessage());

				if (cause != null && cause instanceof CertificateException) {
					Logging.log(TAG, "CertificateException caught: ", errMessage);
					result = 17;
				} else if (e instanceof UnknownHostException) {
					Logging.log(TAG, "IOException caught: ", errMessage);
					bundle.putString("validate_error_message", mHostAuth.mAddress);
					result = 1;
				} else {
					Logging.log(TAG, "IOException caught: ", errMessage);
					result = 1;
				}
		} finally {
			// An account still at id -1 was never saved, so nothing is added or deleted. For
			// example, if an account is created and FolderSync then returns 403, the result is 14
			// and the account is deleted.
			if (_account.mId != -1) {
				if ((result == -1) ||
					(result == 7)) {
					bundle.putLong("validate_result_account_id", _account.mId);
					if (result == 7) {
						bundle.putString("validate_result_security_key",
								_account.mSecuritySyncKey);
					}
				} else if (createdAccount) {
					// Delete the account
					Logging.warn(TAG,"Deleting optimistically created account.");
					mContext.getContentResolver().delete(ContentUris.withAppendedId(
							Account.CONTENT_URI, _account.mId), null, null);
				}
			}
		}
		// The early returns above skip this line; their bundles already carry their own result
		// code.
		bundle.putInt("validate_result_code", result);

		return bundle;
	}

	/**
	 * Saves an unsaved account and gives it a placeholder inbox once an id is assigned. Calling it
	 * on an already saved account throws IllegalStateException.
	 */
	public void commitAccount(final Context _context, final Account _account) {
		if ( _account.isSaved() ) {
			throw new IllegalStateException("commitAccount called on already saved Account");
		}

		Logging.warn(TAG, "Saving account");
	    _account.save(_context);

	    if ( _account.mId != -1) {
			// Create a placeholder inbox
			MailboxUtilities.createPlaceholderInboxForAccount(_context, _account.mId, true);
	    }
	}

    /**
     * Send the Exchange "Settings" command to the server (for provisionable devices)
     * @return whether or not the operation was successful
	 * @throws IOException if the IO Call throws
     */
    protected boolean sendSettings() throws IOException {
        // Sends the device model, name, OS release and user agent inside nested tags. A 200
        // returns the SettingsParser result, and any other status returns false. The response is
        // closed in both cases.
        Serializer s = new Serializer();
        String model = Device.MODEL;
        s.start(1157)
        	.start( 1174 )
        	.start( 1160 );
        s.data(1175, model );
        s.data(1177, Device.DEVICE_NAME);
        s.data(1178, "Android " + Device.VERSION_RELEASE);
        s.data(1184, USER_AGENT );
        s.end().end().end().done();
        EasResponse resp = sendHttpClientPost("Settings", s.toByteArray(), true);
        try {
            if (resp.getStatus() == HttpStatus.SC_OK) {
                InputStream is = resp.getInputStream();
                SettingsParser sp = new SettingsParser(is, this);
                return sp.parse();
            }
        } finally {
            resp.close();
        }
        return false;
    }
}
