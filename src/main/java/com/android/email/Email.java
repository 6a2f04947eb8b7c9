package com.android.email;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import com.amazon.kcp.pim.commonui.BlockedDialogActivity;
import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.device.DeviceStateHolder;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationState;
import com.amazon.pim.platform.AppParentalControlState;
import com.amazon.pim.platform.DemoModeHelper;
import com.amazon.pim.platform.EmailCMSHelper;
import com.amazon.pim.platform.HomeManagerHelper;
import com.amazon.pim.platform.ResourcesHelper;
import com.amazon.pim.platform.api.CMSInterface;
import com.amazon.pim.platform.utils.HeadTrackingUtils;
import com.amazon.pim.utils.CarrierTest;
import com.amazon.pim.utils.SettingsCacheHelper;
import com.amazon.pim.utils.TPA;
import com.android.common.contacts.ContactUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.activity.ShortcutPicker;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.events.QueuedEventBus;
import com.android.email.service.AttachmentDownloadService;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.email.widget.WidgetConfiguration;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;

public class Email extends Application implements BlockedDialogActivity.Blockable,
        DeviceStateHolder.OnStateChangedListener {

    /** Number of additional messages to load when a MessageList reaches the end */
    public static final int VISIBLE_LIMIT_INCREMENT = 25;

    private static String sMessageDecodeErrorString;

    /** Counter for number of messages to load into a list initially */
    public static final int VISIBLE_LIMIT_DEFAULT = 25;
    private static boolean sDebugInhibitGraphicsAcceleration = false;

    /**
     * False until the background task in onCreate decides, so blocked-state checks run for
     * activities created before then.
     */
    private static boolean sTurnOffDCPChecking = false;

    private long mAppUsageCheckFrequencyInMiliSeconds;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 is evaluated in int and fits, then widens to long.
     */
    private static final long DAYS_TO_MILISECONDS_CONVERT_FACTOR = 1000 * 60 * 60 * 24;

    /**
     * A single bus is shared by the whole process. subscribeEvent, unsubscribeEvent and postEvent
     * all go through it.
     */
    private static final QueuedEventBus sEventBus = new QueuedEventBus();

    /**
     * False until onCreate sets it from the process name.
     */
    private static boolean sIsMainProcess;

    private static boolean sAccountsChangedNotification = false;

    /**
     * An asynchronous variant of {@link #setServicesEnabledSync(Context)}.
     */
    public static void setServicesEnabledAsync(final Context context) {
        // This runs off the caller's thread, so callers on the main thread must use it rather than
        // setServicesEnabledSync.
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                setServicesEnabledSync(context);
            }
        });
    }

    /**
     * Called throughout the application when the number of accounts has changed. This method
     * enables or disables the Compose activity and the services based on whether any
     * accounts are configured.
     *
     * Do not call this on the main thread, because it needs to access {@link Account#CONTENT_URI},
     * which might cause ANR.
     *
     * @return true if at least one account exists
     */
    public static boolean setServicesEnabledSync(Context context) {
        // The cursor stays null if the query throws, so the finally block only closes a cursor
        // that was actually opened.
        Cursor c = null;
        try {
            // Check to see whether there are any accounts.
            c = context.getContentResolver().query(Account.CONTENT_URI,
                    Account.ID_PROJECTION, null, null, null);
            // Services are enabled only when at least one account row exists. Zero rows disables
            // them.
            boolean enable =  (c.getCount() > 0);
            setServicesEnabled(context, enable);
            return enable;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void setServicesEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        // The compose screen is enabled whatever the account count. Only the components below follow
        // the enabled flag.
        pm.setComponentEnabledSetting(
                new ComponentName(context, ComposeActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(context, ShortcutPicker.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(
                new ComponentName(context, AttachmentDownloadService.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(context, WidgetConfiguration.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // No services are started while testing or in demo mode
        final boolean demoMode = TPA.isTesting() || DemoModeHelper.getInstance(context).isDemo();

        // Start/stop attachment download service as necessary
        startOrStopService(enabled && !demoMode, context, new Intent(context, AttachmentDownloadService.class));

        // Start or stop handler service; it runs regardless of the account count
        startOrStopService(!demoMode, context, new Intent(context, ServiceController.class));

        // Start/stop new message notifications as necessary
        NotificationController.getInstance(context).watchForMessages(enabled);
    }

    private static void startOrStopService(boolean start, Context context, Intent intent) {
        if (start) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler's constructor runs before this call, so it captures the previous default
        // handler and can hand crashes back to it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        TPA.buildPreferences(getApplicationContext());
        CarrierTest.buildPreferences(getApplicationContext());
        final Context context = getBaseContext();
        SettingsCacheHelper.getInstance().setContext(context);
        EmailMetricsLoggingHelper.init(context);
        ResourceHelper.init(context);

        /**
         * Most of the blocking initialization tasks in the method are
         * run on a parallel thread.
         */
        EmailAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                /*
                 * DCP checking is turned off when neither device registration nor
                 * parental controls checking is required.
                 */
                sTurnOffDCPChecking = !AmazonDeviceRegistrationHelper.getInstance().isDeviceRegistrationRequired()
                        && !AmazonDeviceRegistrationHelper.getInstance().isParentalControlsCheckingRequired();

                int appUsageMetricsCounterCheckFrequency = getResources().getInteger(
                        R.integer.email_app_usage_check_frequency);
                // The resource is in days. For example, 7 gives 7 * 86,400,000 = 604,800,000 ms.
                // The product is computed as a long because the factor is a long. Until this
                // background task runs, the field is 0, so any elapsed time counts as due.
                mAppUsageCheckFrequencyInMiliSeconds = appUsageMetricsCounterCheckFrequency
                        * DAYS_TO_MILISECONDS_CONVERT_FACTOR;
                AccountManagerHelper.getInstance(context);
                registerActivityLifecycleCallbacks(new ActivityLifeCycleCallbacks());
                Email.updateLoggingFlags(context);
                Preferences prefs = Preferences.getPreferences(context);
                // Restore these DeviceStateHolder flags, since they may be useful
                // before the user launches an Activity.
                DeviceStateHolder stateHolder = DeviceStateHolder.getInstance();
                // The stored preference is used as an ordinal index into values(). It must be
                // written with ordinal(), as onParentalControlChanged does, and reordering the
                // enum constants changes what stored values mean.
                stateHolder.setParentalControlState(AppParentalControlState.values()[prefs
                        .getAppParentalControlState()]);
                // Same ordinal rule as above, paired with onAmazonDeviceRegistrationChanged.
                stateHolder.setAmazonDeviceRegistrationState(AmazonDeviceRegistrationState
                        .values()[prefs.getAmazonDeviceRegistrationState()]);

                // The flag for graphics acceleration can be done early
                sDebugInhibitGraphicsAcceleration = prefs.getInhibitGraphicsAcceleration();
                enableStrictMode(prefs.getEnableStrictMode());

                TempDirectory.setTempDirectory(context);

                // Make sure the sMessageDecodeErrorString is setup before anyone needs it.
                sMessageDecodeErrorString = getString(R.string.message_decode_error);
                ResourcesHelper.supportsLightFont("DummyStr");
                ContactUtils.getInstance().getFirstName("DummyStr");

                /**
                 * Update the Email widget for the current view mode.
                 */
                HomeManagerHelper homeManagerHelper = new HomeManagerHelper(context);
                homeManagerHelper.setEmailWidget(prefs.isConversationView());
            }
        });
        // This runs on the calling thread while the background task above may still be running.
        // sIsMainProcess is only set after that task has been started.
        boolean isMain = checkMainThread();
        setMainProcess(isMain);

        // Refresh, CMS registration, service enabling and calendar reconciliation run only in the
        // main process, never in the secondary ones.
        if (isMain) {
            //Init Refresh Manager
            RefreshManager.getInstance(getBaseContext());
            CMSInterface.Email emailCMS = EmailCMSHelper.getInstance(context);
            emailCMS.register(context);
            emailCMS.setMLT();
            // Demo mode skips both account-based service setup and reconciliation.
            if (!DemoModeHelper.getInstance(this).isDemo()) {
                // Ensure that accounts etc. are all okay (not done in demo mode)
                setServicesEnabledAsync(context);
                new Thread() {
                    @Override
                    public void run() {
                        // initialize amazon calendar reconciliation to attach any corresponding
                        // amazon calendar entries to the corresponding in-network emails.
                        AmazonCalendarUtils.startAmazonCalendarReconciliation(getApplicationContext());
                    }
                }.start();
            }
        }
    }

    private boolean checkMainThread() {
        final int myPid = android.os.Process.myPid();
        String processName = "?";
        boolean isMainProcess = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == myPid) {
                processName = procInfo.processName;
                // A process name containing ':' marks a secondary process declared with a ":name"
                // suffix, so "com.android.email" counts as main and "com.android.email:remote"
                // does not. If no entry matches this pid, the name stays "?" and the process is
                // treated as main.
                isMainProcess = !processName.contains(":");
                break;
            }
        }
        Logging.info("Email", "Starting ", processName, isMainProcess ? "" : " (remote)");
        return isMainProcess;
    }

    /**
     * This sets Email's logging flags and passes them on
     * via EmailServiceUtils.setServicesLogging().
     */
    public static void updateLoggingFlags(Context context) {
        Preferences prefs = Preferences.getPreferences(context);
        int debugBits = 0;
        // Each preference sets one bit: debug 1, protocol 2, file 4, strict mode 8. For example,
        // debug plus file logging gives 1 | 4 = 5.
        debugBits |= (prefs.getEnableDebugLogging() ? 1 : 0);
        debugBits |= (prefs.getEnableProtocolLogging() ? 2 : 0);
        debugBits |= (prefs.getEnableFileLogging() ? 4 : 0);
        debugBits |= (prefs.getEnableStrictMode() ? 8 : 0);
        EmailServiceUtils.setServicesLogging(context, debugBits);
    }

    // It is a common practice to use ProgramNameFirst tags rather than
    // referencing individual components; we continue that practice here
    public static final String LOG_TAG = "Email";

    /*
     * The Samsung and Pantech builds' switches, read statically by their classes. This program is
     * none of their device or carrier builds: the debug switches start off (the debug screens set
     * some of them), the carrier name is empty and each Pantech (VEGA, SKY) feature is off.
     */
    public static boolean DEBUG = false;
    public static boolean DEBUG_DEV = false;
    public static boolean DEBUG_MIME = false;
    public static boolean LOGD = false;
    public static boolean SNC_DEBUG_DEV = false;
    public static boolean SEND_SNC_SMS = false;
    /** Set while an account is being added from the system's account settings. */
    public static boolean SETUP_FROM_ACCOUNT_MANAGER_FLOW = false;
    public static final String BUILD_CARRIER = "";
    public static boolean mLightTheme = false;
    /** A compose that waits for an account to be set up: whether one waits, and its intent. */
    private static boolean sStartComposeAfterSetupAccount;
    private static android.content.Intent sStartComposeIntent;
    public static final boolean VEGA_FUNCTION_LOCAL_VOICE = false;
    public static final boolean VEGA_GUI_FOR_EF52SKL = false;
    public static final boolean VEGA_GUI_FOR_EF56SKL = false;
    public static final boolean VEGA_FUNCTION_MULTI_CHECK = false;
    public static final boolean VEGA_CIRCLE_BITMAP = false;
    private static final FontSizes sFontSizes = new FontSizes();

    /** The text sizes of the Pantech reading screen's header. */
    public static FontSizes getFontSizes() {
        return sFontSizes;
    }
    public static final boolean VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP = false;
    public static final boolean VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE = false;
    public static final boolean VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT = false;
    public static final boolean VEGA_QUICK_NOTE = false;
    public static final boolean VEGA_MULTI_CHECK_POPUP_LIST = false;
    public static final boolean VEGA_MULTI_CHECK_OVERLAP = false;
    public static final boolean VEGA_SEARCH_HISTORY = false;
    public static final boolean VEGA_FUNCTION_REAR_TOUCH = false;
    public static final boolean VEGA_CUSTOM_EMPTY_LIST_FRAGMENT = false;
    public static final boolean VEGA_CLIPBOARD_IMAGE_PASTE = false;
    public static final boolean SKY_FUNC_USE_SYSTEM_BAR_OPTION_MENU = false;
    public static final boolean NOTUSE_FRAGMENT_IF_DUALWINDOW = false;
    /** The rear touch pad's enter key: no key event carries it here. */
    public static final int KEYCODE_REAR_TOUCH_ENTER = -1;

    /**
     * The application context of these builds' classes: the program's own application, since this
     * class is not the manifest's.
     */
    public static Application getApplication() {
        return EmailApplication.getInstance();
    }

    public static Context getEmailContext() {
        return getApplication();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    public static Context getEmailApplicationContext() {
        return getApplication();
    }

    /** The log calls of these builds, on the common log (emailcommon's Log). */
    public static void log(String logstring){
        Log.d(LOG_TAG, logstring);
    }

    public static void logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void loge(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** The "2" forms take a format and its arguments. */
    public static void logv2(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }

    public static void logd2(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void logi2(String tag, String format, Object... args) {
        Log.logi2(tag, format, args);
    }

    public static void logw2(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void loge2(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    /**
     * Synchronized together with the getter, so a flag set on one thread is seen by readers on
     * others.
     */
    public static synchronized void setNotifyUiAccountsChanged(boolean newSetting) {
        sAccountsChangedNotification = newSetting;
    }
    public static synchronized boolean getNotifyUiAccountsChanged() {
        return sAccountsChangedNotification;
    }

    public static void enableStrictMode(boolean enabled) {
        Utility.setStrictMode(enabled);
    }

    public static String getMessageDecodeErrorString() {
        // This class is not the manifest's application, so its onCreate does not load the string:
        // it is read from the program's application then.
        return sMessageDecodeErrorString != null ? sMessageDecodeErrorString
                : getApplication().getString(R.string.message_decode_error);
    }

    /**
     * Basic Exception Handler that logs the crash before passing
     * processing back to the original Exception Handler.
     */
    private static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

        public CustomExceptionHandler() {
            mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(final Thread t, final Throwable e) {
                // sIsMainProcess is false until setMainProcess runs, so a crash earlier in
                // onCreate is labelled as a sync process crash.
                Logging.exception("Email", e, sIsMainProcess
                        ? "Application crashed"
                        : "Sync process crashed");

                // Pass back to the default handler.
                mDefaultExceptionHandler.uncaughtException(t, e);
        }
    }

    private class ActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // This runs for every created activity, and here the blocked-state check is forced.
            // Resume repeats the check without forcing.
            checkConfiguration();
            checkAppBlockedState(activity, true);
            updateAppUsageMetrics();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            HeadTrackingUtils.setHeadTracking(activity, false);
            checkAppBlockedState(activity, false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

    /**
     * Validates the parental control and device registration state for the given activity.
     */
    public void checkAppBlockedState(Activity activity, boolean forceCheck) {
        /*
         * Do not check if:
         *     1. The Parental Control or Registration checking is off.
         *     2. Email is being tested.
         *     3. Email is in Demo Mode.
         *     4. Activity is the blocking activity.
         */
        if (!sTurnOffDCPChecking
                && !TPA.isTesting()
                && !DemoModeHelper.getInstance(activity).isDemo()
                && !(activity instanceof BlockedDialogActivity)) {
            // This object is passed both as the Blockable whose state is read and as the listener
            // whose callbacks persist state changes to preferences.
            DeviceStateHolder.getInstance().validateState(this, activity, this);
        }
    }

    private void updateAppUsageMetrics() {
        boolean updateMetrics = false;
        long currentAppUsageTimeStamp = System.currentTimeMillis();
        Preferences prefs = Preferences.getPreferences(this);
        long lastAppUsageTimeStamp = prefs.getEmailAppLastUsageTimeStamp();
        /*
         * If the last Email app usage timestamp is not available,
         * we will create one for the current timestamp.
         */
        if (lastAppUsageTimeStamp == -1) {
            updateMetrics = true;
        } else {
            /*
             * It's time to increment the Email period usage counter
             * since we got past the predefined X days.
             */
            long durationSinceLastAppUsage = currentAppUsageTimeStamp - lastAppUsageTimeStamp;
            // The counter is due once at least the configured number of days has passed since the
            // stored timestamp.
            if (durationSinceLastAppUsage >= mAppUsageCheckFrequencyInMiliSeconds) {
                updateMetrics = true;
            }
        }
        // The timestamp is stored only when accounts exist. Without accounts, every activity
        // creation evaluates again and nothing is recorded.
        if (updateMetrics && EmailGamsAccountUtils.hasAccounts(this)) {
            // Usage is only recorded when at least one email account exists.
            prefs.setEmailAppLastUsageTimeStamp(currentAppUsageTimeStamp);
            PimMetricsLoggingHelper.incrementCounters(PimMetricsLoggingHelper.Components.PIM_USAGE,
                    PimMetricsLoggingHelper.Events.PERIOD_USAGE,
                    PimMetricsLoggingHelper.ChildCounters.EMAIL_PERIOD_USAGE);
            // On the first recording, mailbox opens are neither published nor reset. Afterwards
            // the accumulated count is published once per period, then cleared.
            if (lastAppUsageTimeStamp != -1) {
                /*
                 * Don't publish mailbox open counter for the first time, even if has a non-zero
                 * value.
                 */
                PimMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.MAILBOX,
                        EmailMetricsLoggingHelper.Events.MAILBOX_OPEN_PER_DAY, prefs.getMailboxOpens());
                prefs.setMailboxOpens(0);
            }
        }
    }

    @Override
    public AppParentalControlState getAppParentalControlState() {
        return DeviceStateHolder.getInstance().getParentalControlState();
    }

    @Override
    public AmazonDeviceRegistrationState getAmazonDeviceRegistrationState() {
        return DeviceStateHolder.getInstance().getAmazonDeviceRegistrationState();
    }

    @Override
    public void setAppParentalControlState(AppParentalControlState appParentalControlState) {
        DeviceStateHolder.getInstance().setParentalControlState(appParentalControlState);
    }

    @Override
    public void setAmazonDeviceRegistrationState(
            AmazonDeviceRegistrationState amazonDeviceRegistrationState) {
        DeviceStateHolder.getInstance().setAmazonDeviceRegistrationState(amazonDeviceRegistrationState);
    }

    public static void subscribeEvent(Object object) {
        sEventBus.register(object);
    }

    public static void unsubscribeEvent(Object object) {
        sEventBus.unregister(object);
    }

    public static void postEvent(Object object) {
        sEventBus.post(object);
    }

    public static QueuedEventBus getEventBus() {
        return sEventBus;
    }

    private void checkConfiguration() {
        Preferences prefs = Preferences.getPreferences(this);
        float oldFontScale = prefs.getFontScale();
        float newFontScale = getResources().getConfiguration().fontScale;

        // -1 means no font scale has been stored yet. The first observed scale is saved without
        // posting a change event.
        if (oldFontScale != newFontScale) {
            prefs.setFontScale(newFontScale);
            if (oldFontScale != -1) {
                postEvent(new ConfigurationChangedEvent(this, ConfigurationChangedEvent.Type.FontScale));
            }
        }
    }

    @Override
    public void onParentalControlChanged(AppParentalControlState state) {
        // Stored as an ordinal so onCreate can restore it with values()[...].
        Preferences.getPreferences(this).setAppParentalControlState(state.ordinal());
    }

    @Override
    public void onAmazonDeviceRegistrationChanged(AmazonDeviceRegistrationState state) {
        Preferences.getPreferences(this).setAmazonDeviceRegistrationState(state.ordinal());
    }

    /**
     * Sets whether graphics acceleration of EditText should be inhibited.
     * True indicates that it should NOT be used.
     */
    public static void setGraphicsAccelerationInhibited(boolean inhibit) {
        sDebugInhibitGraphicsAcceleration = inhibit;
    }

    /**
     * @return true if graphics acceleration of EditText should NOT be used
     */
    public static boolean isGraphicsAccelerationInhibited() {
        return sDebugInhibitGraphicsAcceleration;
    }

    /**
     * Turns the DCP checks for Parental Control and DCP Registration
     * off (true) or on (false).
     */
    public static void turnOffDCPChecking(boolean value) {
        sTurnOffDCPChecking = value;
    }

    public static boolean isDCPCheckingOff() {
        return sTurnOffDCPChecking;
    }

    /*
     * The Meizu build's members, read by its screens. This class is not the manifest's application,
     * so they answer from the program's application and from what these screens set here.
     */
    /** Whether the Meizu screens animate their opening and closing. */
    public static boolean enableActivityAnim = true;
    /** The Meizu message card's print item: off, as no print job is switched on here. */
    public static boolean sPrintEnabled = false;
    /** Clicks closer together than this are taken as one (a double tap opens nothing twice). */
    private static final long CLICK_INTERVAL_MS = 500;
    private static long sLastClickTime;
    private static volatile boolean sPolicyAgreed;
    private static boolean sAccountsChanged;
    private static boolean sAccountSetupActive;
    private static long sRemovedAccountId = Long.MIN_VALUE;
    private static Email sInstance;

    /** This class as the Meizu screens reach it; its instance answers from the program's application. */
    public static synchronized Email getInstance() {
        if (sInstance == null) {
            sInstance = new Email();
        }
        return sInstance;
    }

    /** Whether none of the program's screens is started. */
    public boolean isInBackground() {
        return !EmailApplication.getInstance().hasActiveActivities();
    }

    public static Context getContext() {
        return getApplication();
    }

    /** False for a click that follows the last accepted one within the click interval. */
    public static synchronized boolean canClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    public static boolean canHandleClick() {
        return canClick();
    }

    /** Where saved attachments go: the shared Download folder. */
    public static String getSaveDirectory() {
        return android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static int getScreenWidth() {
        return getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    /** The message cards' reduced web content scale: off. */
    public static boolean useReducedScale() {
        return false;
    }

    /** The Meizu usage statistics: off, as nothing is sent. */
    public static boolean isUsageStatsEnabled() {
        return false;
    }

    public static void setPolicyAgreed(boolean agreed) {
        sPolicyAgreed = agreed;
    }

    public static void onPolicyAgreed() {
        setPolicyAgreed(true);
    }

    public static void onPolicyWithdrawn() {
        setPolicyAgreed(false);
    }

    /** Once the user agreed, the services start as the accounts need them. */
    public static void initAfterPolicyAgreed(Context context) {
        if (sPolicyAgreed) {
            setServicesEnabledAsync(context);
        }
    }

    /** Whether the app is being closed: the app is closed by the system here, never by itself. */
    public static boolean isExiting() {
        return false;
    }

    public static synchronized void setAccountsChanged(boolean changed) {
        sAccountsChanged = changed;
    }

    /** True once after the accounts changed: the screen that reads it starts again. */
    public static synchronized boolean needsRestart() {
        boolean restart = sAccountsChanged;
        sAccountsChanged = false;
        return restart;
    }

    /** After accounts were added, changed or removed: the services and the screens follow. */
    public static void onAccountsUpdated(Context context) {
        setServicesEnabledAsync(context);
        setNotifyUiAccountsChanged(true);
    }

    public static synchronized void setRemovedAccountId(long accountId) {
        sRemovedAccountId = accountId;
    }

    /** The account deleted last, or Long.MIN_VALUE (no account id) while none was. */
    public static synchronized long getRemovedAccountId() {
        return sRemovedAccountId;
    }

    /** The account to show instead of a removed one: the first account, or -1 when none is left. */
    public static long getFallbackAccountId() {
        return Account.getDefaultAccountId(getApplication());
    }

    public static synchronized void setAccountSetupActive(boolean active) {
        sAccountSetupActive = active;
    }

    /** An account was saved: the setup that added it is over. */
    public static synchronized void updateAccountSetupState() {
        sAccountSetupActive = false;
    }

    /** Asks for a sync of every account. */
    public static void requestSync(Context context) {
        ServiceController.kick("requestSync");
    }

    /** Return true if we're running in the main process. */
    public static boolean isMainProcess() {
        return sIsMainProcess;
    }

    private static void setMainProcess(boolean isMainProcess) {
        sIsMainProcess = isMainProcess;
    }

    public static boolean getStartComposeAfterSetupAccountFlag() {
        return sStartComposeAfterSetupAccount;
    }

    public static void setStartComposeAfterSetupAccountFlag(boolean start) {
        sStartComposeAfterSetupAccount = start;
    }

    public static void setStartComposeIntent(android.content.Intent intent) {
        sStartComposeIntent = intent;
    }

    /** The compose that waits for an account's setup to finish (null: none). */
    public static android.content.Intent getStartComposeIntent() {
        return sStartComposeIntent;
    }

    /** When each mailbox was last refreshed from its server (the Samsung progress tracker's). */
    private static final java.util.Map<Long, Long> sMailboxRefreshTime =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** The time of the mailbox's last refresh in this run, or 0 when it had none. */
    public static long getMailboxRefreshTime(long mailboxId) {
        Long time = sMailboxRefreshTime.get(mailboxId);
        return time == null ? 0 : time;
    }

    public static void updateMailboxRefreshTime(long mailboxId) {
        sMailboxRefreshTime.put(mailboxId, System.currentTimeMillis());
    }

    /** Logs where the caller was called from (the Samsung builds' trace of an odd call). */
    public static void printStackTrace() {
        android.util.Log.d("Email", "Called from", new Throwable());
    }

    /*
     * The Meizu file view records the display's size as it opens; getScreenWidth and getScreenHeight read it from
     * the display whenever they are asked, so these keep nothing.
     */
    public static void setScreenWidth(int width) {
    }

    public static void setScreenHeight(int height) {
    }

    public static void setSmallScreen(boolean smallScreen) {
    }
}
