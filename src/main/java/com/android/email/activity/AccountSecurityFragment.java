/*
 * Blocks the message list while an account's security policy is unmet, shows the reasons, and
 * walks the device through becoming device admin, pushing policies, then asking for a password or
 * encryption. advanceSecurity runs from the button and again on every resume, so each return from
 * an admin, password or encryption screen re-enters the chain at the next unmet step. The static
 * tried flags are shared by every instance and by advanceSecurity: each of the password and
 * encryption screens is launched once, and after that the notification is reposted instead, until
 * resetTriedFlags clears them. The account ID comes from getInstance or from saved state.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.AmazonPolicyManagerHelper;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.events.MessageListLoadedEvent;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.utility.Utility;

/**
 * Propagates the need to update {@link SecurityPolicy} to user.
 * <p>
 * Use {@link #getInstance} to create an instance that is keyed to a particular account.
 * The account ID is restored from the {@link #onSaveInstanceState(Bundle)} data.
 */
public class AccountSecurityFragment extends MessageListFragmentBase {
    /**
     * Static, so these flags outlive any one fragment and are shared with the static
     * advanceSecurity.
     */
    private static boolean mTriedSetPassword = false;
    private static boolean mTriedSetEncryption = false;

    private static final String ACCOUNT_ID_KEY = "account_id";
    private static final String TRIED_PASSWORD = "password";
    private static final String TRIED_ENCRYPTION = "encryption";

    public static final String CHANGE_PASSWORD_INTENT = "android.app.action.CHANGE_PASSWORD";

    private static final String TAG = "AccountSecurityFragment";

    /**
     * Extra for the account ID.
     */
    public static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";

    public static final String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";
    public static final String EXTRA_LIGHT_THEME = "LIGHT_THEME";

    // Intent extra for password expiration
    public static final String EXTRA_PASSWORD_EXPIRY = "EXPIRY";
    // Values for EXTRA_PASSWORD_EXPIRY: ok, expired, expiring
    public static final int PASSWORD_OK = 0;
    public static final int PASSWORD_EXPIRED = 1;
    public static final int PASSWORD_EXPIRING = 2;

    // Request codes for our two startActivityForResult calls
    private static final int REQUEST_ENABLE = 1;
    private static final int REQUEST_ENCRYPTION = 2;

    /** delimiter between strings in error list */
    private static final String DELIM_SPACE = " ";

    /**
     * Loaded in onCreateView; stays null when no account has mAccountId, and the null is then
     * passed on to advanceSecurity, which only clears holds.
     */
    private Account mAccount;

    /** The ID used to fetch our security policy information. */
    private long mAccountId = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtilities.installFragment(this);

        // Report the message list as disabled for security once drawn
        UiUtilities.fireEventAfterPreDraw(getView(), 
                MessageListLoadedEvent.create(MessageListLoadedEvent.ListState.DisabledForSecurity));
    }

    /**
     * Create the UI view for this fragment, displaying the blocking content for the
     * required security changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Logging.log(TAG, this + " onCreateView");
        }

        // The host must be an EmailActivity, or this cast throws ClassCastException.
        EmailActivity activity = (EmailActivity) getActivity();

        // Restore UI state from saved state, if available
        if (savedInstanceState != null) {
            // A saved ID replaces the one set by getInstance, which is otherwise lost when the
            // fragment is recreated.
            mAccountId = savedInstanceState.getLong(ACCOUNT_ID_KEY);
        }

        mAccount = Account.restoreAccountWithId(activity, mAccountId);
        // A missing account makes the activity re-initialise itself, but the view is still
        // inflated and returned.
        if (mAccount == null) {
            activity.initFromIntent();
        }

        View root = inflater.inflate(R.layout.account_security_fragment, null);
        Button go = (Button) root.findViewById(R.id.resolve_security_holds);

        TextView hold = (TextView) root.findViewById(R.id.security_hold_reason);

        // disable action bar selection mode
        UIControllerBase uiController = activity.getUIController();
        if (uiController != null) {
            ActionBarController abController = uiController.getActionBarController();
            if (abController != null) {
                abController.setSelectionModeState(false);
            }
        }

        SecurityPolicy security = SecurityPolicy.getInstance(getActivity());
        // Stays NONE when the account or its policy is missing, so no reason text is shown and the
        // button gets no listener.
        SecurityPolicy.SecurityRequired securityRequired = SecurityPolicy.SECURITY_REQUIRED_NONE;
        if (mAccount != null) {
            Policy policy = Policy.restorePolicyWithId(activity, mAccount.mPolicyKey);
            if (policy != null) {
                securityRequired = security.getSecurityRequired(policy);
            }
        }

        if (securityRequired != SecurityPolicy.SECURITY_REQUIRED_NONE) {
            if (hold != null && mAccount != null) {
                String reasons = securityRequired.toString(activity);
                // Text is the formatted account line, one space, then the reasons, e.g. "<fmt with
                // name> <reasons>".
                hold.setText(getString(R.string.account_security_dialog_content_fmt,
                        mAccount.mDisplayName)
                        + DELIM_SPACE
                        + reasons);
            }

            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flags first lets a tap relaunch the password or encryption
                    // screen rather than only reposting the notification.
                    resetTriedFlags();
                    advanceSecurity(AccountSecurityFragment.this.getActivity(), mAccount);
                }
            });
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ACCOUNT_ID_KEY, mAccountId);
        outState.putBoolean(TRIED_PASSWORD, mTriedSetPassword);
        outState.putBoolean(TRIED_ENCRYPTION, mTriedSetEncryption);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.warn(TAG, "Resuming AccountSecurityFragment");
        // Keep advancing security
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    advanceSecurity(AccountSecurityFragment.this.getActivity(), mAccount);
                }
            }});
    }

    /**
     * Advance the state of security policies: become device admin, activate policies, and
     * request a password or encryption as needed. Clears the account's security hold once
     * nothing more is required.
     */
    public static void advanceSecurity(Activity activity, Account account) {
        SecurityPolicy sp = SecurityPolicy.getInstance(activity);

        // A null or deleted account has nothing to enforce, so holds and the notification are
        // cleared and the chain stops.
        if (account == null || account.isDeleted(activity)) {
            clearAccountSecurity(activity, account, sp);
            return;
        }

        final Policy policy = Policy.restorePolicyWithId(activity, account.mPolicyKey);
        if (policy == null) {
            // no policy get out
            clearAccountSecurity(activity, account, sp);
            return;
        }

        // Nothing further can be applied until this app is device admin; the request screen is
        // started and the method returns, and the next onResume re-enters here.
        if (!sp.isActiveAdmin()) {
            // Try to become active
            Logging.warn(TAG, "Not active admin: post initial notification");

            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, sp.getAdminComponent());
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "");
            AmazonPolicyManagerHelper.getInstance(activity).grantDeviceAdmin(intent);
            activity.startActivityForResult(intent, REQUEST_ENABLE);
            return;
        }

        // Policies already in force means no prompt is needed.
        if (sp.isActive(policy)) {
            Logging.warn(TAG, "Security active; clear security");
            clearAccountSecurity(activity, account, sp);
            return;
        }

        // Push out the policies
        sp.setActivePolicies();

        // Check for any other required changes
        SecurityPolicy.SecurityRequired securityRequired = sp.getSecurityRequired(policy);
        // One more push and re-check if the first push left policies unset; there is no further
        // retry.
        if (securityRequired.needsSetPolicy()) {
            sp.setActivePolicies();
            securityRequired = sp.getSecurityRequired(policy);
        }

        // Password is checked before encryption and at most one prompt starts per call, so
        // encryption is asked for only on a later pass once no password is needed.
        if (securityRequired.needsPassword()) {
            // The flag set on the first attempt means a resume after the password screen does not
            // reopen it; the notification is reposted instead.
            if (mTriedSetPassword) {
                Logging.warn(TAG, "Password needed; repost notification");
                repostNotification(account, sp);
            } else {
                Logging.warn(TAG, "Password needed; request it via DPM");
                mTriedSetPassword = true;
                Intent i = new Intent(CHANGE_PASSWORD_INTENT);
                activity.startActivity(i);
            }
        } else if (securityRequired.needsEncryption()) {
            // Same once-only rule as the password: a second pass reposts the notification rather
            // than starting encryption again.
            if (mTriedSetEncryption) {
                Logging.warn(TAG, "Encryption needed; repost notification");
                repostNotification(account, sp);
            } else {
                Logging.warn(TAG, "Encryption needed; request it via DPM");
                mTriedSetEncryption = true;
                Intent i = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
                activity.startActivityForResult(i, REQUEST_ENCRYPTION);
            }
        } else {
            // Security is OK - declare victory
            Logging.warn(TAG, "Policies enforced; clear holds");
            clearAccountSecurity(activity, account, sp);
        }
    }

    /** 
     * All security clear - go back to "normal operation"
     */
    private static void clearAccountSecurity(Activity activity, Account account,
            SecurityPolicy sp) {
        // account may be null here; the notification is cleared either way.
        if (account != null) {
            account.clearHidden(activity);
        }
        sp.clearNotification();
        Logging.warn(TAG, "Back to EmailActivity");

        // Only an EmailActivity is sent back to its normal startup path; other activities are left
        // as they are.
        if (activity instanceof EmailActivity) {
            ((EmailActivity) activity).initFromIntent();
        }
    }

    /**
     * Posts the policies-required notification again, off the main thread.
     */
    private static void repostNotification(final Account account, final SecurityPolicy sp) {
        // Without an account there is no ID to post for, so nothing is sent; the work runs on a
        // new thread, off the caller's thread.
        if (account != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sp.policiesRequired(account.mId);
                }}).start();
        }
    }

    /**
     * The ID is set on the field, not in an arguments bundle, so it survives recreation only
     * through onSaveInstanceState.
     */
    public static AccountSecurityFragment getInstance(long accountId) {
        AccountSecurityFragment f = new AccountSecurityFragment();
        f.mAccountId = accountId;
        return f;
    }

    // This fragment shows no messages, only the message list container.
    @Override public long getMailboxId() {return -1;}
    @Override public Mailbox getMailbox() {return null;}
    @Override public boolean isInboxList() {return false;}
    /**
     * Never reports loaded data, since no messages are ever loaded here.
     */
    @Override public boolean hasDataLoaded() {return false;}

    /**
     * Public so the button and outside callers can re-arm both prompts; it affects every instance
     * because the flags are static.
     */
    public static void resetTriedFlags() {
        mTriedSetPassword = false;
        mTriedSetEncryption = false;
    }
}
