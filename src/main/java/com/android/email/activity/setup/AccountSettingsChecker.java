package com.android.email.activity.setup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.provider.AccountReconciler;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.email.smtp.SmtpSyncThread;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;

import java.util.List;

/**
 * API for checking the incoming and outgoing settings of an account.
 */
public class AccountSettingsChecker {

    public static final String TAG = "AccountSettingsChecker";

    /** Enumeration of the possible check results */
    public enum SettingsCheckerResult {
        /**
         * Each constant is one shared instance. setException stores the last exception on it, so
         * the next result of the same kind overwrites it.
         */
        SUCCESS,                // All settings checked out positively
        SECURITY_HOLD,          // Server requires security policies
        EXCEPTION,              // Some network (or other) error occurred
        CERTIFICATE_ERROR,      // A security certificate could not be validated
                                // Check {@link #getException()} for details
        ;

        private MessagingException mException;

        /*package*/ void setException(MessagingException me) {
            mException = me;
        }

        /** Triggered results provide their exception through this method */
        /*package*/ MessagingException getException() {
            return mException;
        }

        /**
         * Translate a MessagingException to a SettingsCheckerResult
         */
        /*package*/ static SettingsCheckerResult get(MessagingException me) {
            // A null exception means SUCCESS with no exception attached.
            SettingsCheckerResult result = SUCCESS;
            if (me != null) {
                switch (me.getExceptionType()) {
                    // The exception type alone picks the result. Only 7 and 10 have their own
                    // results; any other type, including 8 and 1, becomes EXCEPTION.
                    case MessagingException.SECURITY_POLICIES_REQUIRED:
                        result = SECURITY_HOLD;
                        break;
                    case MessagingException.CERTIFICATE_VALIDATION_ERROR:
                        result = CERTIFICATE_ERROR;
                        break;
                    default:
                        // All other errors return plain EXCEPTION replies.
                        result = EXCEPTION;
                        break;
                }
                result.setException(me);
            }
            return result;
        }
    }

    /**
     * Checks the incoming settings of the account.
     * @return the result of the check.
     */
    public static SettingsCheckerResult checkIncoming(Account checkAccount, Context context) {
        // Throws rather than returning a result, so callers must pass an account with receive
        // settings.
        if (checkAccount == null || checkAccount.mHostAuthRecv == null) {
            throw new IllegalArgumentException("Account and host auth receive cannot be null");
        }

        SettingsCheckerResult result;
        try {
            AccountSettingsChecker.runIncomingChecks(checkAccount, context);
            result = SettingsCheckerResult.SUCCESS;
        } catch (MessagingException me) {
            result = maybeConsiderAlternatives(me, checkAccount.mHostAuthRecv, checkAccount,
                    context);
        }

        return result;
    }

    /**
     * Checks the outgoing settings of the account.
     * @return the result of the check.
     */
    public static SettingsCheckerResult checkOutgoing(Account checkAccount, Context context) {
        if (checkAccount == null || checkAccount.mHostAuthSend == null) {
            throw new IllegalArgumentException("Account and host auth send cannot be null");
        }

        // Changes the account passed in: it creates receive settings if needed and overwrites the
        // send login.
        if ((checkAccount.mFlags & 0x4000) != 0) {
            // Use the incoming login / password for the outgoing check.
            checkAccount.mHostAuthRecv = checkAccount.getOrCreateHostAuthRecv(context);
            checkAccount.mHostAuthSend.setLogin(checkAccount.mHostAuthRecv.mLogin,
                    checkAccount.mHostAuthRecv.mPassword);
        }
        SettingsCheckerResult result;
        try {
            AccountSettingsChecker.runOutgoingChecks(checkAccount, context);
            result = SettingsCheckerResult.SUCCESS;
        } catch (MessagingException me) {
            result = maybeConsiderAlternatives(me, checkAccount.mHostAuthSend, checkAccount,
                    context);
        }
        return result;
    }

    /**
     * Called if checkIncoming or checkOutgoing fails. Moves setup to the trust certificates
     * state on a certificate error and translates the exception into a result.
     * @param me exception found with checking.
     * @param hostAuth host auth received from settings.
     * @param checkAccount account that we are checking.
     * @param context context
     * @return SettingsCheckerResult for the exception.
     */
    private static SettingsCheckerResult maybeConsiderAlternatives(MessagingException me,
            HostAuth hostAuth, Account checkAccount, Context context) {
        // Setup moves to the certificate-trust state as a side effect, before the exception is
        // translated.
        if (me.getExceptionType() == MessagingException.CERTIFICATE_VALIDATION_ERROR) {
            SetupData.setState(SetupData.SetupState.TRY_TRUST_CERTIFICATES);
        }
        return SettingsCheckerResult.get(me);
    }

    static void logCheck(String type, HostAuth hostAuth) {
        Logging.warn(TAG, "VALIDATE " + type + ": " + hostAuth.mPort + ", "
                + hostAuth.toFlagsString());
    }

    /**
     * Inner code for running account incoming checks. Throws exception if there is a problem.
     * If validation is successful it returns silently.
     * @param checkAccount account to validate.
     * @param context context
     * @throws MessagingException
     */
    static void runIncomingChecks(Account checkAccount, Context context)
            throws MessagingException {
        HostAuth hostAuth = checkAccount.mHostAuthRecv;
        logCheck("incoming", checkAccount.mHostAuthRecv);
        Bundle resultBundle;
        // The boolean argument is true only in auto setup when the setup controller has no
        // providers.
        try {
            resultBundle = ServiceController.validate(context, checkAccount,
                    SetupData.isAutoSetup() && !AccountSetupController.getInstance()
                            .haveProviders());
        } catch (IllegalStateException ise) {
            // A failed service call is turned into a MessagingException, so checkIncoming reports
            // it as a result instead of crashing.
            throw new MessagingException(30);
        } catch (RemoteException re) {
            throw new MessagingException(0);
        }
        if (resultBundle == null) {
            throw new MessagingException(0);
        }
        // Result code -1 means success. Every other code ends in a thrown MessagingException
        // carrying that code.
        int resultCode = resultBundle.getInt("validate_result_code");
        switch (resultCode) {
            case MessagingException.NO_ERROR:
                Logging.warn(TAG, "Validation succeeded");
                // Update flags as needed with the tls setting
                if (resultBundle.getBoolean("validate_result_uses_tls", false)) {
                    hostAuth.mFlags |= HostAuth.FLAG_TLS;
                }

                // An id other than -1 means validation already created the account row; it is
                // adopted here and a backup is written.
                long accountId = resultBundle.getLong("validate_result_account_id", -1L);
                if (accountId != -1L) {
                    // The account was already created during validation.
                    Logging.warn("Email", "Account is already created");
                    // The account is marked incomplete only outside settings mode, so editing an
                    // existing account keeps its state.
                    if (!AccountSetupController.inSettingsMode()) {
                        AccountReconciler.markAccountIncomplete(accountId);
                    }
                    checkAccount.mId = accountId;
                    AccountBackupRestore.backup(context);
                }
                return;
            case MessagingException.SECURITY_POLICIES_REQUIRED:
                Logging.warn("Email", "Validation returns security required");
                accountId = resultBundle.getLong("validate_result_account_id", -1L);
                if (accountId != -1L) {
                    Logging.warn("Email", "Account is already created");
                    if (!AccountSetupController.inSettingsMode()) {
                        AccountReconciler.markAccountIncomplete(accountId);
                    }
                    String key = resultBundle.getString("validate_result_security_key", null);
                    if (key != null) {
                        Logging.warn("Email", "Security key is already created");
                        checkAccount.mSecuritySyncKey = key;
                    }
                    checkAccount.mId = accountId;
                    AccountBackupRestore.backup(context);
                }
                // The policy is stored before throwing, so a SECURITY_HOLD caller can read it from
                // SetupData.
                SetupData.setPolicy(
                        (Policy) resultBundle.getParcelable("validate_policy_set"));
                // Indicate that this isn't an error, but we have to hold...
                throw new MessagingException(resultCode);
            case MessagingException.SECURITY_POLICIES_UNSUPPORTED:
                throw new MessagingException(resultCode, "Security policies unsupported",
                        resultBundle.getStringArray("validate_unsupported_policies"));
            default:
                String errorMessage = resultBundle.getString("validate_error_message");
                throw new MessagingException(resultCode, errorMessage);
        }
    }

    /**
     * Inner code for running account outgoing checks. Throws exception if there is a problem.
     * If validation is successful it returns silently.
     * @param checkAccount account to validate.
     * @param context context
     * @throws MessagingException
     */
    static void runOutgoingChecks(Account checkAccount, Context context)
            throws MessagingException {
        // Services that do not use SMTP skip the outgoing check and count as success.
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context,
                checkAccount.getProtocol(context));
        if (info.usesSmtp) {
            logCheck("outgoing", checkAccount.mHostAuthSend);
            SmtpSyncThread smtpThread = new SmtpSyncThread(context, "Validate");
            Bundle result = smtpThread.validateAccount(context, checkAccount, false);
            if (result == null) {
                // Fail with empty result.
                throw new MessagingException(0);
            }
            int resultCode = result.getInt("validate_result_code");
            int maxMessageSize = result.getInt("validate_result_max_message_size");
            // The size is written to the saved send host-auth row when the account exists (it is
            // read again first). Otherwise it goes into the in-memory settings. This happens before the
            // result code is checked, so it applies on failure too.
            if (maxMessageSize != 0 && checkAccount.isSaved()) {
                checkAccount.refresh(context);
                ContentValues cv = new ContentValues();
                cv.put("maxMessageSize", maxMessageSize);
                context.getContentResolver().update(
                        ContentUris.withAppendedId(HostAuth.CONTENT_URI,
                                checkAccount.mHostAuthKeySend), cv, null, null);
            } else {
                checkAccount.mHostAuthSend.mMaxMessageSize = maxMessageSize;
            }
            if (resultCode != MessagingException.NO_ERROR) {
                String errorMessage = result.getString("validate_error_message");
                throw new MessagingException(resultCode, errorMessage);
            }
        }
    }

    /**
     * Inspects messaging exception to see if it makes sense to return alternate settings
     * @param me exception thrown from checking.
     * @return true if alternate settings should be checked.
     */
    static boolean shouldConsiderAlternates(MessagingException me) {
        int type = me.getExceptionType();
        // Alternates are tried only in manual setup, and only for exception types 1 and 10.
        return SetupData.isManualSetup() && ((1 == type) || (10 == type));
    }

    /**
     * Check that the user name and password are fine, but try a different port and/or security.
     * The first alternate that passes or fails with a non-retryable error decides the result.
     * @param hostAuth The account settings we are considering using.
     * @param checkAccount The account that we are checking
     * @param context used for loading strings and other context dependent things.
     * @param incoming  Flag that we're checking the incoming settings. False means outgoing.
     * @return result of checking.
     */
    public static SettingsCheckerResult runAlternateChecks(HostAuth hostAuth, Account checkAccount,
            Context context, boolean incoming) {
        Logging.warn(TAG, "VALIDATE; running alternate checks...");
        // Bit 4 is dropped from the flags that get restored. For example, flags 5 give
        // originalSecurity 1.
        int originalSecurity = hostAuth.mFlags & ~HostAuth.FLAG_AUTHENTICATE;
        int originalPort = hostAuth.mPort;
        SettingsCheckerResult result;

        List<SecuritySettings> alts = SecuritySettings.getAlternateSettings(
                checkAccount.getProtocol(context), originalSecurity, originalPort, null, incoming);

        // Alternates are tried in list order and the first decisive one wins. hostAuth keeps the
        // settings of that alternate, whether it passed or failed.
        for (SecuritySettings alt : alts) {
            try {
                int securityType = alt.mSecurityType;
                // Don't fall back to no security when the original used SSL.
                if ((securityType == 0) && ((originalSecurity & HostAuth.FLAG_SSL) != 0)) {
                    continue;
                }
                // When the original lacked bit 1, bit 8 is added to alternate type 1. For example,
                // type 1 becomes 9.
                if ((securityType == 1) && ((originalSecurity & HostAuth.FLAG_SSL) == 0)) {
                    securityType |= 8;
                }

                SecuritySettings.updateSecurityAndPort(hostAuth, securityType, alt.mPort);
                if (incoming) {
                    AccountSettingsChecker.runIncomingChecks(checkAccount, context);
                } else {
                    AccountSettingsChecker.runOutgoingChecks(checkAccount, context);
                }
                result = SettingsCheckerResult.SUCCESS;
                return result;
            } catch (MessagingException ex) {
                // Errors that manual setup could retry move on to the next alternate. Any other
                // error ends the search with its own result.
                if (shouldConsiderAlternates(ex)) {
                    continue;
                }
                result = SettingsCheckerResult.get(ex);
                return result;
            }
        }
        // We failed to find an alternate; restore the original and fail
        SecuritySettings.updateSecurityAndPort(hostAuth, originalSecurity, originalPort);
        // Failure and fall through
        result = SettingsCheckerResult.get(new MessagingException(1));
        return result;
    }
}
