package com.android.email.activity.setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.google.common.annotations.VisibleForTesting;

/**
 * Fragment transitions for account setup. Each install method looks its fragment up by tag first,
 * so a repeated call while the fragment exists adds no duplicate.
 */
public class SetupFragmentUtils {

    /**
     * Handle loading the fragment for the first init screen
     * 
     * @param fragmentManager
     */
    static void installInitFragment(FragmentManager fragmentManager) {
        Fragment f = fragmentManager.findFragmentByTag(
                AccountSetupBasicWithoutPasswordFragment.TAG);
        // Added without a back stack entry, so this is the root screen that inInitFragment looks
        // for.
        if (f == null) {
            Fragment fragment = new AccountSetupBasicWithoutPasswordFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_placeholder, fragment, AccountSetupBasicWithoutPasswordFragment.TAG);
            ft.commit();
        }
    }

    /**
     * Handle loading the fragment for restoring accounts
     * 
     * @param fragmentManager
     */
    static void installRestoreAccountsFragment(FragmentManager fragmentManager) {
        Fragment f = fragmentManager.findFragmentByTag(AccountRestoreFragment.TAG);
        // Like the init screen, this is added as a root with no back stack entry.
        if (f == null) {
            Fragment fragment = new AccountRestoreFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_placeholder, fragment, AccountRestoreFragment.TAG);
            ft.commit();
        }
    }

    /**
     * Handle loading the fragment for the basic add account live
     * 
     * @param fragmentManager
     */
    static void installBasicFragment(FragmentManager fragmentManager) {
        final String basicFragmentTag = "AccountSetupBasicWithPasswordFragment";
        Fragment f = fragmentManager.findFragmentByTag(basicFragmentTag);
        if (f == null) {
            // Insert UI fragment
            Fragment fragment = new AccountSetupBasicWithPasswordFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Replaces the current screen and records the transaction, so back returns to the
            // previous screen.
            ft.replace(R.id.fragment_placeholder, fragment, basicFragmentTag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Handle loading the fragment for the advanced add account live
     * 
     * @param fragmentManager
     */
    static void installAdvancedFragment(FragmentManager fragmentManager, Context context) {
        final String advancedFragmentTag = "AccountSetupAdvanced";
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(advancedFragmentTag);
        // Account defaults are written only when the fragment is first created. Returning to an
        // existing advanced screen does not overwrite its values.
        if (f == null) {
            // Initialize account settings before showing the advanced screen
            initForAdvancedFragment(context);
            Fragment fragment = new AccountSetupAdvancedFragment();
            ft.replace(R.id.fragment_placeholder, fragment, advancedFragmentTag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Setup the security fragment
     * 
     * @param fragmentManager
     */
    static void installSecuritySettingsFragment(FragmentManager fragmentManager, Context context) {
        final String securityFragmentTag = "SecuritySettings";
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Security fragment will be added to back stack and shown to user
        Fragment f = fragmentManager.findFragmentByTag(securityFragmentTag);
        if (f == null) {
            f = new SecuritySettingsFragment();
            Bundle arguments = new Bundle();
            setSecurityFragmentArguments(context, arguments);
            f.setArguments(arguments);
            ft.replace(R.id.fragment_placeholder, f, securityFragmentTag);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // Security fragment already exists -- update its arguments
            Bundle arguments = f.getArguments();
            setSecurityFragmentArguments(context, arguments);
        }
    }

    /**
     * Set of arguments for a valid security fragment
     * 
     * @param context
     * @param arguments
     */
    private static void setSecurityFragmentArguments(Context context, Bundle arguments) {
        final EmailServiceUtils.EmailServiceInfo info;
        info = EmailServiceUtils.getServiceInfo(context, SetupData.getAccount().getProtocol(context));
        
        // Incoming settings are always shown; outgoing settings are shown only when the service
        // uses SMTP.
        if (!info.usesSmtp) {
            arguments.putBoolean("ShowIncomingSecuritySettings", true);
        } else {
            arguments.putBoolean("ShowIncomingSecuritySettings", true);
            arguments.putBoolean("ShowOutgoingSecuritySettings", true);
        }
    }
    
    /**
     * Handle loading the fragment for showing the summary of a newly created account.
     * 
     * @param fragmentManager
     */
    static void installSummaryFragment(FragmentManager fragmentManager) {
        // Show the summary page after popping the whole back stack
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pop is queued before this transaction commits. The summary therefore replaces
        // whatever is left at the root, and back leaves setup instead of returning to earlier
        // screens.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(AccountSetupSummaryFragment.TAG);
        if (f == null) {
            ft.replace(R.id.fragment_placeholder, new AccountSetupSummaryFragment(),
                    AccountSetupSummaryFragment.TAG);
            ft.commit();
        }
    }

    /**
     * Initialize account information for the advanced setup screen.
     */
    @VisibleForTesting
    static void initForAdvancedFragment(final Context context) {
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        // With no known provider this is edit mode. The receive address is cleared and a POP3
        // default is loaded with the entered email and password.
        final boolean editMode = !SetupData.hasKnownProvider();
        final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));

        // If a known provider, use its protocol; otherwise, load a default POP3 configuration
        if (!editMode && info != null) {
            recvAuth.mProtocol = info.protocol;
        } else {
            recvAuth.mAddress = "";
            recvAuth.mProtocol = "pop3";
            recvAuth.setLogin(SetupData.getEmailAddress(), SetupData.getPassword());
            SecuritySettings.setDefaultIncomingSSLSettings(context, 
                    account, account.mHostAuthRecv);
        }
        // Send settings are reset in edit mode, or for a known provider whose service does not use
        // SMTP.
        if (editMode || (info != null && !info.usesSmtp)) {
            sendAuth.mAddress = "";
            SecuritySettings.setDefaultOutgoingSSLSettings(context, 
                    account, account.mHostAuthSend);
        }
        // Runs last so the flags match the final mServiceType set above.
        AccountSettingsUtils.setDefaultFlagsForServiceType(
                context, account, account.getProtocol(context), true);
    }
    
    /**
     * Tells if we are currently on the initial screen.
     * 
     * @param fragmentManager
     * @return boolean
     */
    static boolean inInitFragment(FragmentManager fragmentManager) {
    	Fragment basicFragment = fragmentManager.findFragmentByTag(
                AccountSetupBasicWithoutPasswordFragment.TAG);
        // True only at the root. Any back stack entry means a later screen has replaced the init
        // fragment.
        return ((fragmentManager.getBackStackEntryCount() == 0) && 
                (basicFragment != null));
    }
    
    /**
     * Tells if we are currently viewing the advanced setup view: the advanced fragment
     * exists and the security settings screen does not.
     *
     * @param fragmentManager
     * @return boolean
     */
    static boolean inAdvancedFragment(FragmentManager fragmentManager) {
    	return fragmentManager.findFragmentByTag("AccountSetupAdvanced") != null && 
    			fragmentManager.findFragmentByTag("SecuritySettings") == null;
    }
}
