/*
 * Handles debug broadcasts. It reads a string extra named debugControl and maps each recognised
 * value to one action: toggling logging flags, writing controller, cache, account, attachment and
 * simulation state to the log, launching debug activities, changing the HTTP timeout, or rewriting
 * stored passwords. onReceive first passes the control through isSafe and then runs a single
 * if-else chain, so each broadcast triggers at most one branch. Many actions set static fields on
 * Email, EmailLog, SimulationEngine or SyncConnectConstants, so their effect lasts in the process
 * until another broadcast reverses it.
 */
package com.android.email;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.email.activity.Debug;
import com.android.email.adapter.ProtocolAdapter;
import com.android.email.adapter.SncAdapter;
import com.android.email.provider.ContentCache;
import com.android.email.provider.EmailProvider;
import com.android.email.service.AttachmentDownloadService;
import com.android.email.service.MailService;
import com.android.email.simulation.SimulationEngine;
import com.android.email.syncnconnect.utils.SncServerSettingsUtils;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SyncConnectConstants;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;

/**
 * Holds no instance state; each broadcast is handled on its own, and every lasting effect lives in
 * static fields of other classes.
 */
public class DebugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null extras bundle gives null here, which the next check turns into
        // an early return, so the branches below can call intent.getExtras() without a null check
        // on the bundle.
        String debugControl = (intent == null || intent.getExtras() == null)
                ? null
                : intent.getExtras().getString("debugControl");
        // Controls rejected by isSafe are dropped without any log line, while accepted but unknown
        // values still reach the chain and end in the final else.
        if (debugControl == null || !isSafe(debugControl)) {
            return;
        }

        // Logged before dispatch, so every accepted control leaves a trace, even one that matches
        // no branch.
        Log.e("DebugReceiver", "com.android.email.DEBUG received | debugControl: " + debugControl);

        // Matching is exact and case-sensitive, and the first equal string wins.
        if (debugControl.equals("enableEmailDebug")) {
            Log.e("DebugReceiver", "Email.DEBUG changed from: " + Email.DEBUG + " to: true");
            Email.DEBUG = true;
        } else if (debugControl.equals("disableEmailDebug")) {
            Log.e("DebugReceiver", "Email.DEBUG changed from: " + Email.DEBUG + " to: false");
            Email.DEBUG = false;
        } else if (debugControl.equals("dumpDebugState")) {
            dumpDebugState(context);
        } else if (debugControl.equals("dumpAll")) {
            dumpAll(context);
        } else if (debugControl.equals("dumpVersion")) {
            dumpVersion(context);
        } else if (debugControl.equals("dumpMemoryState")) {
            dumpMemoryState(context);
        } else if (debugControl.equals("dumpLegacyState")) {
            // The MessagingController dump is passed to EmailLog as a string, while the
            // SncMessagingController dump on the next line is invoked without using any returned
            // value.
            EmailLog.e("DebugReceiver", MessagingController.getInstance(Email.getEmailContext(), Controller.getInstance(Email.getEmailContext())).dumpStatus());
            SncMessagingController.getInstance(Email.getEmailContext(), Controller.getInstance(Email.getEmailContext())).dumpStatus();
        } else if (debugControl.equals("dumpIdleState")) {
            dumpIdleState(context);
        } else if (debugControl.equals("dumpMailServiceState")) {
            MailService.dumpStatus();
        } else if (debugControl.equals("enableAllDebug")) {
            enableAllDebug(context);
        } else if (debugControl.equals("disableAllDebug")) {
            disableAllDebug(context);
        } else if(debugControl.equals("showDebugScreen")){
            showDebugScreen(context);
        }else if(debugControl.equals("dumpAccount")){
            dumpAccounts(context);
        }else if(debugControl.equals("enableDumpCacheContent")){
            dumpCacheContents(true);
        }else if(debugControl.equals("disableDumpCacheContent")){
            dumpCacheContents(false);
        }else if(debugControl.equals("enableDumpCacheStats")){
            dumpCacheStats(true);
        }else if(debugControl.equals("disableDumpCacheStats")){
            dumpCacheStats(false);
        }else if(debugControl.equals("dumpCurrentCacheStats")){
            dumpCurrentCacheStats(context);
        }else if(debugControl.equals("resetCacheCounters")){
            resetCacheCounters(context);
        }else if(debugControl.equals("dumpSncState")){
            SncServerSettingsUtils.dumpStatus(context);
            EmailLog.e("DebugReceiver", "isModeQresync: " + SncAdapter.isModeQresync());
        }else if(debugControl.equals("changeHttptimeout")){
            // The extra is read as whole seconds.
            int Httptimeout = 0;
            String timeout = intent.getExtras().getString("Httptimeoutvalue");
            try {
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // value, so the branch returns and the current timeout stays unchanged.
                Httptimeout = Integer.parseInt(timeout) ;
            }catch(NumberFormatException e){
                 e.printStackTrace();
                 Log.e("DebugReceiver", "Number format exception");
                 return;
            }
            Log.d("DebugReceiver", "User given Http timeout value - " +Httptimeout);
            // Converted to milliseconds, e.g. 30 becomes 30000. No range check is made, so zero or
            // negative input is stored as is, and any value above 2147483 overflows the int
            // product.
            SyncConnectConstants.HTTP_CONNECTION_TIMEOUT = Httptimeout*1000;
        }else if (debugControl.equals("secure.changePassword")) {
            // Only the address is checked for null; the password extra goes to changeDbPassword as
            // read.
            String emailAdd = intent.getExtras().getString("emailAddress");
            if (emailAdd != null) {
                String newPass = intent.getExtras().getString("password");
                changeDbPassword(context, emailAdd, newPass);
            } else {
                Log.e("DebugReceiver", "Unhandled or invalid emailAddress: " + emailAdd);
            }
        } else if(debugControl.equals("dumpControllerStats")){
          Controller.ControllerStats.dump();
        } else if(debugControl.equals("dumpAtachments")) {
          AttachmentDownloadService.dumpAttachmentService();
      } else if (debugControl.equals("secure.dumpMessage")) {
            String messageId = intent.getExtras().getString("messageId");
            if(messageId == null){
               Log.e("DebugReceiver", "No messasge Id is given");
            }else {
            // The id must parse as a decimal long; otherwise Long.valueOf throws
            // NumberFormatException, which onReceive does not catch.
            Controller.getInstance(Email.getEmailContext()).dumpMessage(Long.valueOf(messageId));
            }
        }else if (debugControl.equals("secure.dumpMailbox")) {
            String mailboxId = intent.getExtras().getString("mailboxId");
            if(mailboxId == null){
               Log.e("DebugReceiver", "No mailbox Id is given");
            }else {
            // Same parsing rule as the message id: a non-numeric mailboxId makes Long.valueOf
            // throw.
            Controller.getInstance(Email.getEmailContext()).dumpMailbox(Long.valueOf(mailboxId));
            }
        } else if (debugControl.equals("secure.debugSnc")) {
            final String sncCommand = intent.getExtras().getString(
                    "debugSimCommand", null);
            // A missing debugSimCommand extra is ignored without logging.
            if (sncCommand != null) {
                Log.v("DebugReceiver", "SNC simulation for command: " + sncCommand);
                SimulationEngine.parseSimulationEventCommand(sncCommand);
            }
        } else if (debugControl.equals("dumpSimulationEventTable")) {
            Log.v("DebugReceiver", "Dump Simulation event table");
            SimulationEngine.dumpSimulationEventTable();
        } else if (debugControl.equals("enableSimulation")) {
            Log.v("DebugReceiver", "Enable Simulation framework");
            // The simulation switches below are static, so they persist across broadcasts until
            // changed again.
            SimulationEngine.sSimulationEnabled = true;
        } else if (debugControl.equals("disableSimulation")) {
            Log.v("DebugReceiver", "Disable Simulation framework");
            SimulationEngine.sSimulationEnabled = false;
        } else if (debugControl.equals("enableSimulationOnly")) {
            Log.v("DebugReceiver", "Enable Simulation only mode");
            SimulationEngine.sSimulationOnlyMode = true;
        } else if (debugControl.equals("clearSimulationEventTable")) {
            Log.v("DebugReceiver", "Clear Simulation event table");
            SimulationEngine.clearSimulationEventTable();
        } else if (debugControl.equals("secure.sncClearPinExpiryDate")) {
            Log.d("DebugReceiver", "clearing snc pin expiry date");
            SncSettingsPreference.setPinExpiryDate("");
        } else if (debugControl.equals("launchTestHarnessActivity")) {
            // Checked at receive time, so the activity launches only while
            // EmailFeature.isSncEnabled returns true.
            if (!EmailFeature.isSncEnabled()) {
                Log.d("DebugReceiver", "Returning since not S&C enabled");
                return;
            }
            Log.d("DebugReceiver", "Launching SNC test harness activity");
            final Intent intnt = new Intent("com.android.email.HARNESS_ACTIVITY");
            // A receiver's context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from a non-activity context.
            intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intnt);
        } else if (debugControl.equals("dumpEasSyncPolicies")) {
            dumpEasSyncPolicies(context);
        } else {
            // Reached by accepted values that match no branch; nothing changes apart from this log
            // line.
            Log.e("DebugReceiver", "Unhandled or invalid debugControl: " + debugControl);
        }
    }

    /**
     * User builds should not receive debug controls that begin with this string.
     */
    private static final String DEBUG_CONTROL_USER_BUILD_PREFIX = "secure.";

    /**
     * Eng builds accept every control. Other builds reject any control that starts with the
     * prefix: for example, secure.changePassword is refused on a user build while dumpAll passes.
     */
    private boolean isSafe(String debugControl) {
        return Utility.IS_BUILD_TYPE_ENG || !debugControl.startsWith(DEBUG_CONTROL_USER_BUILD_PREFIX);
    }

    /**
     * Logs only the device model through dumpVersion; no memory figures are gathered.
     */
    private void dumpMemoryState(Context context) {
      dumpVersion(context);
    }

    /**
     * Runs the read-only dumps in a fixed order, separated by decorator lines. It calls none of
     * the flag-changing helpers, so debug settings stay as they were. The version line appears
     * twice, once from dumpDebugState and once from dumpMemoryState.
     */
    private void dumpAll(Context context) {
        String decorator = "***********************************************************";
        EmailLog.e("DebugReceiver", "********************* BEGIN DUMP ALL **********************");
        dumpDebugState(context);
        EmailLog.e("DebugReceiver", decorator);
        dumpMemoryState(context);
        EmailLog.e("DebugReceiver", decorator);
        EmailLog.e("DebugReceiver", MessagingController.getInstance(Email.getEmailContext(), Controller.getInstance(Email.getEmailContext())).dumpStatus());
        EmailLog.e("DebugReceiver", decorator);
        SncMessagingController.getInstance(Email.getEmailContext(), Controller.getInstance(Email.getEmailContext())).dumpStatus();
        EmailLog.e("DebugReceiver", decorator);
        SncServerSettingsUtils.dumpStatus(context);
        EmailLog.e("DebugReceiver", decorator);
        EmailAccountStats.dumpStats();
        EmailLog.e("DebugReceiver", decorator);
        MailService.dumpStatus();
        EmailLog.e("DebugReceiver", decorator);
        Controller.ControllerStats.dump();
        EmailLog.e("DebugReceiver", decorator);
        AttachmentDownloadService.dumpAttachmentService();
        EmailLog.e("DebugReceiver", decorator);
        dumpAccounts(context);
        // The account dump and the ProtocolAdapter table share one section, with no decorator
        // between them.
        ProtocolAdapter.dumpAccountInfoTable();
        EmailLog.e("DebugReceiver", decorator);
	      dumpEasSyncPolicies(context);
        EmailLog.e("DebugReceiver", "********************** END DUMP ALL ***********************");
    }

    private void dumpDebugState(Context context) {
        dumpVersion(context);
        Log.e("DebugReceiver", "  [Email.DEBUG] set to: " + Email.DEBUG);
        Log.e("DebugReceiver", "  [EAS] set to" + Email.DEBUG);
    }

    private void dumpIdleState(Context context) {
        SncMessagingController.getInstance(Email.getEmailContext(), Controller.getInstance(Email.getEmailContext())).dumpIdleStatus();
    }

    /**
     * Sets the three Email flags, turns on legacy transport logging and asks Controller for the
     * full service log mask, then logs the resulting state.
     */
    private void enableAllDebug(Context context) {
        Log.e("DebugReceiver", "WARNING! WARNING!! WARNING!!! -- Enabling all debug, will affect performance");
        Email.DEBUG = true;
        Email.LOGD = true;
        Email.DEBUG_DEV = true;
        enableLegacyLogging(context);
        enableExchangeLogging(context);
        dumpDebugState(context);
    }

    /**
     * Clears the same flags that enableAllDebug sets and passes mask 0 to Controller. Legacy
     * logging is cleared inline rather than through a helper.
     */
    private void disableAllDebug(Context context) {
        Email.DEBUG = false;
        Email.LOGD = false;
        Email.DEBUG_DEV = false;
        EmailLog.DEBUG_LEGACY_TRANSPORT = false;
        disableExchangeLogging(context);
        dumpDebugState(context);
    }

    private void dumpVersion(Context context) {
        Log.e("DebugReceiver", Build.MODEL + " - Developement Version");
    }

    private void enableLegacyLogging(Context context) {
        EmailLog.DEBUG_LEGACY_TRANSPORT = true;
        Log.e("DebugReceiver", "[Legacy] Debuging for parser and userlog enabled");
    }

    private void enableExchangeLogging(Context context) {
        // Mask 7 enables all service log flags
        Controller.getInstance(context).serviceLogging(7);
    }

    private void disableExchangeLogging(Context context) {
        // Passes 0 where enableExchangeLogging passes 7.
        Controller.getInstance(context).serviceLogging(0);
    }

    private void showDebugScreen(Context context) {
        // Needs the new-task flag for the same reason as the test harness launch in onReceive.
        context.startActivity(new Intent(context, Debug.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Looks the account up by email address and writes the AES-encrypted new password into the
     * password column of its receive HostAuth row and, when one is set, its send row. Both updates
     * reuse the same ContentValues. A positive update count is logged as a change; a zero count is
     * not logged. A missing account aborts before any write.
     */
    private void changeDbPassword(Context context,String emailAddress, String newPassword) {
        Uri uAuthKeyRecv, uAuthKeySend;
        Account account = Account.restoreAccountWithEmailAddress(context, emailAddress);
        if (account == null) {
            Log.e("DebugReceiver", "Failed to restore account in updatePasswordToDatabase(), aborting");
        } else {
            ContentValues values = new ContentValues();
            values.put("password",AESEncryptionUtil.AESEncryption(newPassword));
            uAuthKeyRecv = ContentUris.withAppendedId(HostAuth.CONTENT_URI,account.mHostAuthKeyRecv);
            int result = context.getContentResolver().update(uAuthKeyRecv, values, null, null);
            if (result > 0) {
                Log.e("DebugReceiver", "Changed password for Account : "
                        + emailAddress);
            }
            // A send key of 0 or less is treated as having no send row, so only the receive row is
            // updated.
            if (account.mHostAuthKeySend > 0) {
                uAuthKeySend = ContentUris.withAppendedId(HostAuth.CONTENT_URI,account.mHostAuthKeySend);
                result = context.getContentResolver().update(uAuthKeySend, values, null, null);
                if (result > 0) {
                    Log.e("DebugReceiver", "Changed password for Account : "
                            + emailAddress);
                }
            }
        }
    }

    /**
     * Restores every account and logs, for each one, its summary, then its send HostAuth, then its
     * receive HostAuth, then a separator. A null result from restoreAccounts logs that no accounts
     * were found, while an empty array logs nothing.
     */
    public void dumpAccounts(Context context) {
        Account[] accounts = Account.restoreAccounts(context, null);
        if (accounts == null) {
            EmailLog.e("DebugReceiver", "No Accounts Found");
        } else {
            for (Account a : accounts) {
                Log.e("DebugReceiver", a.dumpAccountInfo());
                HostAuth ha = HostAuth.restoreHostAuthWithId(context, a.mHostAuthKeySend);
                Log.e("DebugReceiver", a.dumpHostAuthInfo(ha));
                ha = HostAuth.restoreHostAuthWithId(context, a.mHostAuthKeyRecv);
                Log.e("DebugReceiver", a.dumpHostAuthInfo(ha));
                Log.e("DebugReceiver", " ### ### ###");
            }
        }
    }
    /**
     * onReceive passes true for the enable control and false for the disable control; the flag is
     * forwarded unchanged.
     */
    public void dumpCacheContents(boolean showLog){
        EmailProvider.dumpCacheContents(showLog);
    }
    public void dumpCacheStats(boolean showLog){
        EmailProvider.dumpCacheStats(showLog);
    }
    public void dumpCurrentCacheStats(Context context){
        ContentCache.dumpStats();
    }
    public void resetCacheCounters(Context context){
        // Logged before the reset, so the log shows where the counters started over.
        Log.e("DebugReceiver", "*Resetting the cache values*");
        ContentCache.resetCounters();
    }

    /**
     * Print eas account sync policies.
     * @param context context used to restore accounts and policies
     */
    private void dumpEasSyncPolicies(Context context) {
        // All output is collected in one buffer and logged in a single call at the end, so the
        // whole dump forms one log entry. For example, one EAS account with two policy rows yields
        // the BEGIN line, an ACCOUNT NAME line, two key=value lines and the END line.
        final StringBuffer policyDump = new StringBuffer();
        policyDump.append("\nBEGIN EAS sync policies dump\n");
        Account[] accounts = Account.restoreAccounts(context, null);
        // Stays false unless at least one account reports isEasAccount, and this decides whether
        // the no-EAS message is appended.
        boolean isEasAccount = false;
        if (accounts == null) {
            policyDump.append("\nNo account found\n");
            // Replacing null with an empty array makes the loop run zero times, so both the
            // no-account and no-EAS messages are appended.
            accounts = new Account[0];
        }
        for (final Account account : accounts) {
            if (account.isEasAccount(context)) {
                isEasAccount = true;
                final Long accountId = account.mId;
                final String displayName = account.getDisplayName();
                policyDump.append("\nACCOUNT NAME: ").append(displayName);
                // Each EAS account gets its own cursor, queried by account id.
                final Cursor c = EmailContent.Policies.getPoliciesWithAccountId(context, accountId);
                // If moveToFirst returns false there are no policy rows; the account name is still
                // printed with nothing beneath it.
                if (c != null && c.moveToFirst()) {
                    do {
                        // column 1 holds the policy key, column 3 its value
                        policyDump.append("\n");
                        policyDump.append(c.getString(1));
                        policyDump.append("=");
                        policyDump.append(c.getString(3));
                    } while (c.moveToNext());
                    // This trailing newline is added only when at least one row was written.
                    policyDump.append("\n");
                }
                // Closed whether or not the cursor had rows, so each account's query releases its
                // cursor before the next one opens.
                if (c != null) {
                    c.close();
                }
            }
        }
        if (!isEasAccount) {
            policyDump.append("\nNo EAS account found\n");
        }
        policyDump.append("\nEND EAS sync policies dump\n");
        Log.e("DebugReceiver", policyDump.toString());
    }
}
