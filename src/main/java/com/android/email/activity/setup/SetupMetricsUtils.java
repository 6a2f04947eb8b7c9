/*
 * Static helpers that report account-setup activity to a metrics service. They count setup starts,
 * successes, failures, abandonments, new users and removals, send click-stream records when an
 * account is added or removed, and run two named timers. The success and failure reports read the
 * in-progress account and the setup mode from SetupData, then pick a manual or automatic counter
 * split by protocol. Each timer lives in one shared MetricsManager under a string key, so a report
 * or cancel only affects a timer started under the same key.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.AccountSetupCounters;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Events;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.api.MetricsManager;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public class SetupMetricsUtils {

    /**
     * A single MetricsManager shared by every timer method; timers are looked up inside it by the
     * string keys below.
     */
    static final private MetricsManager METRICS_MANAGER = EmailMetricsLoggingHelper
            .getMetricsManager();

    /**
     * Separate keys let autodiscovery be timed while the overall setup timer keeps running.
     */
    private static final String AUTODISCOVERY_TIMER = "autodiscoveryTimer";
    private static final String SETUP_TIMER = "accountSetupTimer";

    /**
     * Click-stream fields sent by reportSuccess with the add action and by reportAccountDeleted
     * with the remove action.
     */
    private static final String PAGE_TYPE = "PIMEmailConfig";
    private static final String HIT_TYPE = "pageTouch";
    private static final String PAGE_ADD_ACTION = "addEmailAcct";
    private static final String PAGE_REMOVE_ACTION = "remEmailAcct";

    /**
     * Where account setup was launched from; reportStarted maps each value to its own started
     * counter.
     */
    enum SetupEntry {
        FROM_EMAIL,
        FROM_OOBE,
        FROM_SYSTEM_SETTINGS,
    }


    /**
     * Does nothing when SetupData holds no account. Otherwise it may record a success scheme
     * counter, a top-provider counter chosen from the receive host address and an Exchange login
     * counter, and it always records an add-account click-stream event.
     */
    static void reportSuccess(Context context) {
        final Account acct = SetupData.getAccount();
        if (acct != null) {
            final HostAuth recvAuth = acct.getOrCreateHostAuthRecv(context);
            final MetricsManager.ChildCounter schemeCounter;
            // Manual setup counters are also split by whether the provider was known; automatic
            // ones only by protocol.
            if (SetupData.isManualSetup()) {
                schemeCounter = EmailMetricsLoggingHelper.AccountSetupSchemeCounter
                        .getAdvancedSetupSuccessCounter(context, acct.getProtocol(context),
                                SetupData.hasKnownProvider());
            } else {
                schemeCounter = EmailMetricsLoggingHelper.AccountSetupSchemeCounter
                        .getAutomaticSetupSuccessCounter(context, acct.getProtocol(context));
            }
            // A null counter skips the increment rather than recording the event without a
            // sub-counter.
            if (schemeCounter != null) {
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_SUCCESS, schemeCounter);
            }
            final MetricsManager.ChildCounter popularProviderCounter =
                    EmailMetricsLoggingHelper.getTopProviderCounter(context, recvAuth.mAddress);
            // Null means no top-provider counter was returned for this address, so nothing is
            // counted.
            if (popularProviderCounter != null) {
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_TOP_PROVIDER, popularProviderCounter);
            }
            // Counts Exchange ("eas") setups whose login equals the email address;
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(acct.getProtocol(context), "eas") &&
                    TextUtils.equals(acct.mEmailAddress, recvAuth.mLogin)) {
                EmailMetricsLoggingHelper.incrementCounter(Components.ACCOUNT_SETUP,
                        Events.EXCHANGE_SETUP_WITH_EMAIL_USERNAME);
            }
            PimMetricsLoggingHelper.getMetricsManager().recordClickStreamUsageInfo(
                    Components.ACCOUNT_SETUP.getString(), PAGE_TYPE, HIT_TYPE, PAGE_ADD_ACTION);
        }
    }

    /**
     * Mirrors reportSuccess but records only the scheme counter: no provider, Exchange or
     * click-stream records.
     */
    static void reportFailure(Context context) {
        final Account acct = SetupData.getAccount();
        if (acct != null) {
            final MetricsManager.ChildCounter schemeCounter;
            if (SetupData.isManualSetup()) {
                schemeCounter = EmailMetricsLoggingHelper.AccountSetupSchemeCounter
                        .getAdvancedSetupFailedCounter(context, acct.getProtocol(context),
                                SetupData.hasKnownProvider());
            } else {
                schemeCounter = EmailMetricsLoggingHelper.AccountSetupSchemeCounter
                        .getAutomaticSetupFailedCounter(context, acct.getProtocol(context));
            }
            if (schemeCounter != null) {
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_FAILED, schemeCounter);
            }
        }
    }

    /**
     * Classifies abandonment by the fragment currently showing: the initial screen counts as
     * basic, and the advanced screen splits by known provider. With any other fragment
     * setupCounter stays null and nothing is recorded.
     */
    static void reportAbandoned(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();

        MetricsManager.ChildCounter setupCounter = null;
        if (SetupFragmentUtils.inInitFragment(fm)) {
            setupCounter = AccountSetupCounters.SETUP_ABANDONED_BASIC;
        } else if (SetupFragmentUtils.inAdvancedFragment(fm)) {
            if (SetupData.hasKnownProvider()) {
                setupCounter = AccountSetupCounters.SETUP_ABANDONED_KNOWN_ADVANCED;
            } else {
                setupCounter = AccountSetupCounters.SETUP_ABANDONED_UNKNOWN_ADVANCED;
            }
        }

        if (setupCounter != null) {
            EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                    Events.ACCOUNT_SETUP_ABANDONED, setupCounter);
        }
    }

    static void reportNewUser() {
        EmailMetricsLoggingHelper.incrementCounter(Components.ACCOUNT_SETUP,
                Events.NEW_USER);
    }

    public static void reportAllAccountsDeleted() {
        EmailMetricsLoggingHelper.incrementCounter(Components.ACCOUNT_SETUP,
                Events.ALL_ACCOUNTS_REMOVED);
    }

    /**
     * Records only the click-stream remove event; the counter for removing the last account is
     * sent separately by reportAllAccountsDeleted.
     */
    public static void reportAccountDeleted() {
        PimMetricsLoggingHelper.getMetricsManager().recordClickStreamUsageInfo(
                Components.ACCOUNT_SETUP.getString(), PAGE_TYPE, HIT_TYPE, PAGE_REMOVE_ACTION);
    }

    static void reportStarted(SetupEntry entryPoint) {
        switch (entryPoint) {
            case FROM_EMAIL:
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_STARTED,
                        AccountSetupCounters.SETUP_FROM_EMAIL);
                break;
            case FROM_SYSTEM_SETTINGS:
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_STARTED,
                        AccountSetupCounters.SETUP_FROM_SYSTEM_SETTINGS);
                break;
            case FROM_OOBE:
                EmailMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP,
                        Events.ACCOUNT_SETUP_STARTED,
                        AccountSetupCounters.SETUP_FROM_OOBE);
                break;
            // Any entry point without a case records nothing.
            default:
                break;
        }
    }

    static void startTimer() {
        // Cancelling first discards a timer left running by an earlier unfinished setup, so timing
        // restarts from now.
        cancelTimer();

        METRICS_MANAGER.startTimer(SETUP_TIMER);
    }

    static void cancelTimer() {
        METRICS_MANAGER.cancelTimer(SETUP_TIMER);
    }

    /**
     * Stops the setup timer and files the elapsed time under ACCOUNT_SETUP_TIME.
     */
    static void reportTime() {
        METRICS_MANAGER.stopTimerIfExists(
                Components.ACCOUNT_SETUP.getString(),
                Events.ACCOUNT_SETUP_TIME.getString(),
                SETUP_TIMER);
    }


    static void startAutodiscoveryTimer() {
        // Same restart rule as startTimer, applied to the autodiscovery key.
        cancelAutodiscoveryTimer();

        METRICS_MANAGER.startTimer(AUTODISCOVERY_TIMER);
    }

    static void cancelAutodiscoveryTimer() {
        METRICS_MANAGER.cancelTimer(AUTODISCOVERY_TIMER);
    }

    /**
     * The wifi flag only picks the event the time is filed under; both cases stop the same timer.
     */
    static void reportAutodiscoveryTime(boolean wifi) {
        METRICS_MANAGER.stopTimerIfExists(
                Components.ACCOUNT_SETUP.getString(),
                wifi ? Events.AUTODISCOVERY_WIFI_TIME.getString()
                        : Events.AUTODISCOVERY_WAN_TIME.getString(),
                AUTODISCOVERY_TIMER);
    }
}
