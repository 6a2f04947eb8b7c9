package com.android.email;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.android.email.service.EmailServiceUtils;
import com.android.email.utils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Policy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The security policies of the accounts: an Exchange server may give its account a Policy (the
 * account's policyKey). While the device does not enforce the policy, the account is on security
 * hold (Account.FLAGS_SECURITY_HOLD) and does not sync.
 */
public class SecurityPolicy {
    private static final String TAG = "SecurityPolicy";

    /** The device admin's messages, as EmailBroadcastProcessorWorker.enqueueDevicePolicy hands them on. */
    public static final int DEVICE_ADMIN_MESSAGE_ENABLED = 1;
    public static final int DEVICE_ADMIN_MESSAGE_DISABLED = 2;
    public static final int DEVICE_ADMIN_MESSAGE_PASSWORD_CHANGED = 3;
    public static final int DEVICE_ADMIN_MESSAGE_PASSWORD_EXPIRING = 4;

    private static SecurityPolicy sInstance;

    private final Context mContext;

    private SecurityPolicy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityPolicy(context);
        }
        return sInstance;
    }

    /** Asks the sync manager for a sync of the account's mail, under its protocol's account type. */
    public static void syncAccount(Context context, Account account) {
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info != null) {
            ContentResolver.requestSync(
                    new android.accounts.Account(account.mEmailAddress, info.accountType),
                    EmailContent.AUTHORITY, new Bundle());
        }
    }

    /**
     * The device admin changed: once it is enabled (or the password changed) the device gets the
     * policies again and the accounts whose policy it meets leave security hold; once it is disabled
     * they go on hold. Other codes, -1 for a missing one included, change nothing.
     */
    public static void onDevicePolicyMessage(Context context, int messageCode) {
        LogUtils.debug(TAG, "onDevicePolicyMessage code=%d", messageCode);
        SecurityPolicy policy = getInstance(context);
        switch (messageCode) {
            case DEVICE_ADMIN_MESSAGE_ENABLED:
            case DEVICE_ADMIN_MESSAGE_PASSWORD_CHANGED:
                policy.setActivePolicies();
                for (Account account : policy.policyAccounts()) {
                    Policy accountPolicy = Policy.restorePolicyWithId(context, account.mPolicyKey);
                    policy.setAccountHold(account, accountPolicy != null && !policy.isActive(accountPolicy));
                }
                break;
            case DEVICE_ADMIN_MESSAGE_DISABLED:
                policy.setPolicyAccountsHold(true);
                break;
            default:
                break;
        }
    }

    /** The account needs its policy enforced before it syncs again: it goes on security hold. */
    public void policiesRequired(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            setAccountHold(account, true);
        }
    }

    /**
     * After accounts were deleted: the policies that no account refers to any more are deleted
     * too, so only the remaining accounts' policies stand.
     */
    public void reducePolicies() {
        Set<Long> usedPolicies = new HashSet<>();
        for (Account account : policyAccounts()) {
            usedPolicies.add(account.mPolicyKey);
        }
        List<Policy> policies = EmailContent.restoreContentsWhere(mContext, Policy.class,
                Policy.CONTENT_URI, Policy.CONTENT_PROJECTION, null, null);
        for (Policy policy : policies) {
            if (!usedPolicies.contains(policy.mId)) {
                EmailContent.delete(mContext, Policy.CONTENT_URI, policy.mId);
            }
        }
    }

    private List<Account> policyAccounts() {
        return EmailContent.restoreContentsWhere(mContext, Account.class, Account.CONTENT_URI,
                Account.CONTENT_PROJECTION, Account.POLICY_KEY + ">0", null);
    }

    private void setPolicyAccountsHold(boolean hold) {
        for (Account account : policyAccounts()) {
            setAccountHold(account, hold);
        }
    }

    /** What the device still has to do before it enforces a policy. */
    public static class SecurityRequired {
        private final boolean mSetPolicy;
        private final boolean mPassword;
        private final boolean mEncryption;

        SecurityRequired(boolean setPolicy, boolean password, boolean encryption) {
            mSetPolicy = setPolicy;
            mPassword = password;
            mEncryption = encryption;
        }

        public boolean needsSetPolicy() {
            return mSetPolicy;
        }

        public boolean needsPassword() {
            return mPassword;
        }

        public boolean needsEncryption() {
            return mEncryption;
        }

        /** The reason, for the user: the server's security policy asks what the device lacks. */
        public String toString(Context context) {
            return context.getString(R.string.account_security_policy_explanation_fmt);
        }
    }

    public static final SecurityRequired SECURITY_REQUIRED_NONE = new SecurityRequired(false, false, false);

    private DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** The device admin that would enforce the policies: this program's own; it declares no admin receiver. */
    public ComponentName getAdminComponent() {
        return new ComponentName(mContext, SecurityPolicy.class);
    }

    public boolean isActiveAdmin() {
        DevicePolicyManager dpm = getDevicePolicyManager();
        return dpm != null && dpm.isAdminActive(getAdminComponent());
    }

    /** What the device lacks of the policy: the admin first, then the password and the encryption it asks. */
    public SecurityRequired getSecurityRequired(Policy policy) {
        boolean password = policy.mPasswordMode != 0;
        boolean encryption = policy.mRequireEncryption;
        if (!isActiveAdmin()) {
            return new SecurityRequired(true, password, encryption);
        }
        DevicePolicyManager dpm = getDevicePolicyManager();
        password = password && !dpm.isActivePasswordSufficient();
        encryption = encryption
                && dpm.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
        return password || encryption ? new SecurityRequired(false, password, encryption) : SECURITY_REQUIRED_NONE;
    }

    public boolean isActive(Policy policy) {
        return getSecurityRequired(policy) == SECURITY_REQUIRED_NONE;
    }

    /** Hands the strictest of the accounts' policies to the device, while this program is its admin. */
    public void setActivePolicies() {
        if (!isActiveAdmin()) {
            return;
        }
        DevicePolicyManager dpm = getDevicePolicyManager();
        ComponentName admin = getAdminComponent();
        int minLength = 0;
        int maxFails = 0;
        int lockTime = 0;
        boolean encryption = false;
        boolean password = false;
        for (Account account : policyAccounts()) {
            Policy policy = Policy.restorePolicyWithId(mContext, account.mPolicyKey);
            if (policy == null) {
                continue;
            }
            password |= policy.mPasswordMode != 0;
            minLength = Math.max(minLength, policy.mPasswordMinLength);
            if (policy.mPasswordMaxFails > 0) {
                maxFails = maxFails == 0 ? policy.mPasswordMaxFails : Math.min(maxFails, policy.mPasswordMaxFails);
            }
            if (policy.mMaxScreenLockTime > 0) {
                lockTime = lockTime == 0 ? policy.mMaxScreenLockTime : Math.min(lockTime, policy.mMaxScreenLockTime);
            }
            encryption |= policy.mRequireEncryption;
        }
        dpm.setPasswordQuality(admin, password ? DevicePolicyManager.PASSWORD_QUALITY_SOMETHING
                : DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        dpm.setPasswordMinimumLength(admin, minLength);
        dpm.setMaximumFailedPasswordsForWipe(admin, maxFails);
        dpm.setMaximumTimeToLock(admin, lockTime * 1000L);
        dpm.setStorageEncryption(admin, encryption);
    }

    /*
     * The Exchange policy's device restrictions (PolicyReceiver). The camera is the device admin's to
     * disable; the storage card, Bluetooth, Wi-Fi and apps from unknown sources are user restrictions
     * that the platform lets only a device or profile owner set; it has none for the browser.
     */
    public void setEnableCamera(boolean enabled) {
        if (isActiveAdmin()) {
            getDevicePolicyManager().setCameraDisabled(getAdminComponent(), !enabled);
        }
    }

    public void setEnableStorageCard(boolean enabled) {
        setUserRestriction(android.os.UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, !enabled);
    }

    public void setEnableBT(boolean enabled) {
        setUserRestriction(android.os.UserManager.DISALLOW_BLUETOOTH, !enabled);
    }

    public void setEnableWifi(boolean enabled) {
        setUserRestriction(android.os.UserManager.DISALLOW_CONFIG_WIFI, !enabled);
    }

    public void setEnableUnsignedApp(boolean enabled) {
        setUserRestriction(android.os.UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, !enabled);
    }

    public void setEnableBrowser(boolean enabled) {
    }

    /** Whether the accounts' Exchange policy allows no POP3 or IMAP mail (AllowPOPIMAPEmail off). */
    public boolean IsAllowPOPIMAPEmailSetted() {
        return !com.android.email.provider.EASPolicyController.getInstance(mContext)
                .getAccountPolicyItemAllowPOPIMAP();
    }

    private void setUserRestriction(String restriction, boolean restricted) {
        DevicePolicyManager dpm = getDevicePolicyManager();
        String packageName = mContext.getPackageName();
        if (dpm == null || !(dpm.isDeviceOwnerApp(packageName) || dpm.isProfileOwnerApp(packageName))) {
            return;
        }
        if (restricted) {
            dpm.addUserRestriction(getAdminComponent(), restriction);
        } else {
            dpm.clearUserRestriction(getAdminComponent(), restriction);
        }
    }

    /**
     * Whether the device can enforce the whole policy: the admin sets the password rules and the
     * device's encryption, where the device has encryption; a storage card's encryption it can't set.
     */
    public boolean isSupported(Policy policy) {
        return !(policy.mRequireEncryption && !isEncryptionSupported()) && !policy.mRequireEncryptionExternal;
    }

    /** The policy less what the device can't enforce (see isSupported). */
    public Policy clearUnsupportedPolicies(Policy policy) {
        if (!isEncryptionSupported()) {
            policy.mRequireEncryption = false;
        }
        policy.mRequireEncryptionExternal = false;
        return policy;
    }

    private boolean isEncryptionSupported() {
        DevicePolicyManager dpm = getDevicePolicyManager();
        return dpm != null && dpm.getStorageEncryptionStatus()
                != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    /**
     * The account's policy changed: the device gets the accounts' policies again, and the account
     * is held until its policy is active.
     */
    public void policiesUpdated(long accountId) {
        setActivePolicies();
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            return;
        }
        Policy policy = account.mPolicyKey > 0 ? Policy.restorePolicyWithId(mContext, account.mPolicyKey) : null;
        setAccountHold(account, policy != null && !isActive(policy));
    }

    /** The server asks for the device to be wiped: the device admin does it, while this program is the admin. */
    public void remoteWipe() {
        if (isActiveAdmin()) {
            getDevicePolicyManager().wipeData(0);
        } else {
            LogUtils.warn(TAG, "remoteWipe: this program is not the device admin, nothing is wiped");
        }
    }

    /** Puts the account on security hold or takes it off. */
    public void setAccountHoldFlag(long accountId, boolean hold) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            setAccountHold(account, hold);
        }
    }

    /** The program posts no notification that asks for the policies: the held account is all that shows it. */
    public void clearNotification() {
    }

    private void setAccountHold(Account account, boolean hold) {
        int flags = hold ? account.mFlags | Account.FLAGS_SECURITY_HOLD
                : account.mFlags & ~Account.FLAGS_SECURITY_HOLD;
        if (flags != account.mFlags) {
            account.mFlags = flags;
            ContentValues values = new ContentValues();
            values.put(Account.FLAGS, flags);
            account.update(mContext, values);
        }
    }

    /** Whether the device's recovery password (the Exchange policy's PasswordRecoveryEnabled) is on. */
    public boolean getRecoveryPasswordEnable(Context context) {
        return Preferences.getPreferences(context).getSharedPreferences()
                .getBoolean("recoveryPasswordEnabled", false);
    }

    public void setRecoveryPasswordEnable(Context context, boolean enabled) {
        Preferences.getPreferences(context).getSharedPreferences().edit()
                .putBoolean("recoveryPasswordEnabled", enabled).apply();
    }

    /**
     * Keeps the recovery password for the device: this host's lock screen has no place for one
     * (the recovery-password controller finds no such lock-pattern method), so it is the
     * preferences' recovery password.
     */
    public void saveRecoveryPassword(Context context, String password) {
        Preferences.getPreferences(context).setRecoveryPassword(password);
    }

    /** The account's security policy in the Samsung builds' form, or null without one. */
    public com.android.emailcommon.service.PolicySet getAccountPolicy(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        Policy policy = account == null || account.mPolicyKey <= 0 ? null
                : Policy.restorePolicyWithId(mContext, account.mPolicyKey);
        return policy == null ? null : new com.android.emailcommon.service.PolicySet(policy);
    }

    /** Whether the device meets the policy set's rules (an account without one always does). */
    public boolean isActive(com.android.emailcommon.service.PolicySet policySet) {
        return policySet == null || isActive(policySet.mPolicy);
    }

    /** The account's policy notification: the program posts none (see clearNotification()). */
    public void clearNotification(long accountId) {
        clearNotification();
    }
}
