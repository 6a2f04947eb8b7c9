/*
 * Handles device-management broadcasts that create an email account, delete one, hand out its
 * passwords or set new ones. Every broadcast first re-enables DefaultAccountService if it is not
 * enabled, and then one branch is chosen by action. Creation and removal first ask a policy
 * provider through Utility whether the change is allowed, passing true as the default answer.
 * Results go back either through DefaultAccountService.sendResponseToMDM or through a broadcast
 * limited by a permission. Passwords are exchanged as numbers: a password is passed as a query
 * argument and the long that comes back is sent as its id, while ids that are received are turned
 * back into passwords and written to HostAuth rows.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.Log;
import com.android.email.NotificationController;
import com.android.email.ServiceLogger;
import com.android.email.activity.UpgradeAccounts;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;

public class MdmReceiver extends BroadcastReceiver {

    private final String TAG = "MdmReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Email.loge(">>> MdmReceiver", ">>>>>> " + intent.getAction());
        PackageManager pm = context.getPackageManager();
        Email.loge(">>> MdmReceiver", "pm " + pm);
        // Enabling happens before any branch because account creation and removal of non-validated
        // accounts both go through DefaultAccountService; DONT_KILL_APP keeps the running process
        // alive while the component state changes.
        if (pm.getComponentEnabledSetting(new ComponentName(context,
                DefaultAccountService.class)) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            Email.loge(">>> MdmReceiver", "service is not avaiable");
            pm.setComponentEnabledSetting(new ComponentName(context,
                    DefaultAccountService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
        if (intent.getAction().equals(
                "edm.intent.action.internal.CREATE_EMAILACCOUNT")) {

            String type = intent.getStringExtra("service");
            String email = intent.getStringExtra("user_id");
            String server_name = intent.getStringExtra("server_name");
            String recv_addr = intent.getStringExtra("receive_host");

            // The account type follows the "service" extra: "eas" in any letter case maps to the
            // exchange type, and anything else, including null, maps to the plain email type.
            String accType = "com.android.email";
            if ("eas".equalsIgnoreCase(type)) {
                accType = "com.android.exchange";
            }
            // The third selection argument is the string "false", passed along with the type and
            // address to the policy query.
            String[] selectionArgs = { accType, email, String.valueOf(false) };
            if (Utility.getBooleanFromSecContentProvider(context,
                    Utility.getDeviceAccountPolicy(), selectionArgs,
                    "isAccountAdditionAllowed", true)) {
                DefaultAccountService.actionSetDefaultAccount(context, intent);
                UpgradeAccounts.restartOnResume();
            } else {
                Log.e(TAG, "Account addition is blocked by DeviceAccountPolicy: " + email);

                // On refusal the sender still gets a setup result, with error status and account
                // id -1, echoing the extras it sent.
                DefaultAccountService.sendResponseToMDM(context,
                        "edm.intent.action.sec.MDM_ACCOUNT_SETUP_RESULT", email,
                        type, server_name, recv_addr,
                        DefaultAccountService.OPERATION_STATUS_ERROR, -1L);
            }

        } else if (intent.getAction().equals(
                "edm.intent.action.internal.DELETE_EMAILACCOUNT")) {

            // These start as null, false and -1 so that the reply sent at the end of this branch
            // still goes out, with error status, when the id does not match an account.
            long accountId = -1;
            String type = null;
            String email = null;
            String server_name = null;
            String recv_addr = null;
            boolean status = false;
            // Get the now single demanded account, and delete it
            accountId = intent.getLongExtra("account_id", -1L);
            Log.e(TAG, "received account ID:" + accountId);

            Account account = Account.restoreAccountWithId(context, accountId);

            if (account != null) {
                accountId = account.mId;
                email = account.mEmailAddress;
                HostAuth hostAuthReceive = HostAuth.restoreHostAuthWithId(context,
                        account.mHostAuthKeyRecv);

                // The receive host's protocol decides which reply field carries the server
                // address: server_name for "eas" and recv_addr for the others. With no host row,
                // type stays null and the account is checked as a plain email type.
                if (hostAuthReceive != null) {
                    type = hostAuthReceive.mProtocol;
                    if ("eas".equalsIgnoreCase(type)) {
                        server_name = hostAuthReceive.mAddress;
                    } else {
                        recv_addr = hostAuthReceive.mAddress;
                    }
                }

                String accType = "com.android.email";
                if ("eas".equalsIgnoreCase(type)) {
                    accType = "com.android.exchange";
                }
                String[] selectionArgs = { accType, email, String.valueOf(false) };
                if (Utility.getBooleanFromSecContentProvider(context,
                        Utility.getDeviceAccountPolicy(), selectionArgs,
                        "isAccountRemovalAllowed", true)) {
                    // Deletion happens only when the policy allows it; status records the outcome
                    // and becomes the success or error code of the reply.
                    Controller.getInstance(context).deleteAccount(account.mId);
                    ServiceLogger.CriticalLogStats.logStats("account=" + account.mEmailAddress
                            + " source=mdmreceiver type=" + account.mAccountType
                            + " action=deleted");
                    status = true;
                    Log.e(TAG, "delete account " + email);
                } else {
                    status = false;
                    Log.e(TAG, "delete is blocked by DeviceAccountPolicy: " + email);
                }

                Log.e(TAG, "deleted account ID = " + accountId + " type = " + type + " email = "
                        + email + " server_name = " + server_name + " recv_addr = " + recv_addr);
            } else {
                Log.e(TAG, "Failed to delete account with ID " + accountId);
            }

            // Sent on every path of this branch, including a missing account, in which case email
            // and type are null and accountId is the received value.
            DefaultAccountService.sendResponseToMDM(context,
                    "edm.intent.action.sec.MDM_ACCOUNT_DELETE_RESULT", email,
                    type, server_name, recv_addr,
                    status ? DefaultAccountService.OPERATION_STATUS_SUCCESS
                            : DefaultAccountService.OPERATION_STATUS_ERROR,
                    accountId);

        } else if (intent.getAction().equals(
                "edm.intent.action.internal.DELETE_NOT_VALIDATED_EMAILACCOUNT")) {

            DefaultAccountService.actionRemoveNotValidatedAccount(context, intent);
            UpgradeAccounts.restartOnResume();

        } else if (intent.getAction().equals(
                "edm.intent.action.internal.REQUEST_EMAILACCOUNT_PASSWORD")) {

            long accountId = intent.getLongExtra("account_id", -1L);
            Log.e(TAG, "received account ID:" + accountId);

            // Same lookup as the delete branch; every failure below is only logged and no reply is
            // sent.
            Account account = Account.restoreAccountWithId(context, accountId);

            if (account != null) {
                Log.e(TAG, "Account was restored from DB: " + accountId);

                HostAuth hostAuthReceive = HostAuth.restoreHostAuthWithId(context,
                        account.mHostAuthKeyRecv);

                // The reply is built before the host check but is sent only when the receive host
                // exists.
                Intent responseIntent = new Intent(
                        "edm.intent.action.internal.RESULT_EMAILACCOUNT_PASSWORD");
                if (hostAuthReceive != null) {
                    responseIntent.putExtra("account_id", accountId);

                    // Non-exchange accounts keep separate incoming and outgoing credentials, so
                    // two ids are produced; exchange accounts have one password, and their reply
                    // is marked with "eas_account".
                    if (!"eas".equalsIgnoreCase(hostAuthReceive.mProtocol)) {
                        // First, store the incoming password and send its id to MDM
                        String[] selectionArgs_Recv = { String.valueOf(hostAuthReceive.mPassword) };
                        // -1 is passed as the default, so the reply can carry -1 when the query
                        // gives no id.
                        long recv_password_id = Utility.getLongFromSecContentProvider(context,
                                Utility.getEmailAccountPolicy(), selectionArgs_Recv,
                                "setSecurityInComingServerPassword", -1L);
                        responseIntent.putExtra("user_passwd_id", recv_password_id);

                        // Secondly, store the outgoing password and send its id
                        // to MDM
                        HostAuth hostAuthSend = HostAuth.restoreHostAuthWithId(context,
                                account.mHostAuthKeySend);
                        // With no send host row, the reply simply has no outgoing_user_passwd_id
                        // extra.
                        if (hostAuthSend != null) {
                            String[] selectionArgs_Send = { String.valueOf(hostAuthSend.mPassword) };
                            long send_password_id = Utility.getLongFromSecContentProvider(context,
                                    Utility.getEmailAccountPolicy(), selectionArgs_Send,
                                    "setSecurityOutGoingServerPassword", -1L);
                            responseIntent.putExtra("outgoing_user_passwd_id", send_password_id);
                        }

                    } else {
                        // The exchange password goes to the exchange policy, and only
                        // user_passwd_id is filled for this kind of account.
                        String[] selectionArgs = { hostAuthReceive.mPassword };
                        long eas_password_id = Utility.getLongFromSecContentProvider(context,
                                Utility.getExchangePolicy(), selectionArgs,
                                "setAccountEmailPassword", -1L);
                        responseIntent.putExtra("user_passwd_id", eas_password_id);
                        responseIntent.putExtra("eas_account", "eas");
                    }
                    // Only receivers holding this permission get the ids.
                    context.sendBroadcast(responseIntent,
                            "android.permission.sec.MDM_EMAIL");
                    Log.e(TAG, "Intent with passwords for account " + accountId + " was sent to MDM");
                } else {
                    Log.e(TAG, "Failed to get hostAuthReceive for account " + accountId + " from DB");
                }
            } else {
                Log.e(TAG, "Failed to get account from DB: " + accountId);
            }
        } else if (intent.getAction().equals(
                "edm.intent.action.internal.SET_EMAILACCOUNT_PASSWORD")) {
            long accountId = intent.getLongExtra("account_id", -1L);
            Log.e(TAG, "received account ID:" + accountId);
            // Both ids fall back to -1 when the extras are absent; they are passed as strings to
            // the policy queries below.
            long user_passwd_id = intent.getLongExtra("user_passwd_id", -1L);
            long outgoing_user_passwd_id = intent.getLongExtra("outgoing_user_passwd_id", -1L);

            Account account = Account.restoreAccountWithId(context, accountId);

            if (account != null) {
                Log.e(TAG, "Account was restored from DB: " + accountId);

                HostAuth hostAuthReceive = HostAuth.restoreHostAuthWithId(context,
                        account.mHostAuthKeyRecv);

                if (hostAuthReceive != null) {
                    String user_passwd;

                    // Mirrors the request branch: non-exchange accounts resolve two ids and
                    // exchange accounts resolve one.
                    if (!"eas".equalsIgnoreCase(hostAuthReceive.mProtocol)) {
                        // First get user_passwd from MDM and update it in DB
                        String[] selsectionArgs_incoming = { String.valueOf(user_passwd_id) };
                        user_passwd = Utility
                                .getStringFromSecContentProvider(context,
                                        Utility.getEmailAccountPolicy(), selsectionArgs_incoming,
                                        "getSecurityIncomingServerPassword", null);
                        // A null answer leaves the stored incoming password as it is; the outgoing
                        // password is still looked up on its own.
                        if (user_passwd == null) {
                            Log.e(TAG, "user_passwd received from MDM for account " + accountId + " is null!");
                        } else if (user_passwd != null) {
                            hostAuthReceive.mPassword = user_passwd;
                            // The whole row's values are written back, and because the credential
                            // changed, any login-failure notification for the account is
                            // cancelled.
                            hostAuthReceive.update(context, hostAuthReceive.toContentValues());
                            Log.e(TAG, "user_passwd was updated for account " + accountId);

                            Log.e(TAG, "Cancel login failed notification if exists");
                            NotificationController.getInstance(context).cancelLoginFailedNotification(
                                    accountId);
                        }

                        // Secondly, get outgoing_user_passwd from MDM and
                        // update it in DB
                        String[] selsectionArgs_outgoing = { String.valueOf(outgoing_user_passwd_id) };
                        String outgoing_user_passwd = Utility.getStringFromSecContentProvider(
                                context, Utility.getEmailAccountPolicy(), selsectionArgs_outgoing,
                                "getSecurityOutgoingServerPassword", null);
                        if (outgoing_user_passwd == null) {
                            Log.e(TAG, "outgoing_user_passwd received from MDM for account " + accountId + " is null!");
                        } else if (outgoing_user_passwd != null) {
                            // The send host is loaded only once a password has arrived; if the row
                            // is missing, the password is not stored anywhere.
                            HostAuth hostAuthSend = HostAuth.restoreHostAuthWithId(context,
                                    account.mHostAuthKeySend);
                            if (hostAuthSend != null) {
                                hostAuthSend.mPassword = outgoing_user_passwd;
                                hostAuthSend.update(context, hostAuthSend.toContentValues());
                                Log.e(TAG, "outgoing_user_passwd was updated for account " + accountId);

                                Log.e(TAG, "Cancel login failed notification if exists");
                                NotificationController.getInstance(context).cancelLoginFailedNotification(
                                        accountId);
                            }
                        }
                    } else {
                        // For exchange accounts only user_passwd_id is used, and
                        // outgoing_user_passwd_id is ignored.
                        String[] selsectionArgs = { String.valueOf(user_passwd_id) };
                        user_passwd = Utility.getStringFromSecContentProvider(context,
                                Utility.getExchangePolicy(), selsectionArgs,
                                "getAccountEmailPassword", null);

                        // A null answer leaves the stored password as it is, and here nothing is
                        // logged.
                        if (user_passwd != null) {
                            hostAuthReceive.mPassword = user_passwd;
                            hostAuthReceive.update(context, hostAuthReceive.toContentValues());
                            Log.e(TAG, "user_passwd was updated for account " + accountId);

                            Log.e(TAG, "Cancel login failed notification if exists");
                            NotificationController.getInstance(context).cancelLoginFailedNotification(
                                    accountId);
                        }
                    }
                } else {
                    Log.e(TAG, "Failed to get hostAuthReceive for account " + accountId + " from DB");
                }
            } else {
                Log.e(TAG, "Failed to get account from DB: " + accountId);
            }
        }
    }
}
