/*
 * Settings screen for VIP notifications: ringtone, vibration, status bar, banners and lock screen.
 * onStart loads the screen once, wiring listeners and filling values from VipPreferences.
 * onPreferenceChange then saves each switch and reports the change through EmailBigDataReport.
 * Choosing a ringtone first checks storage read permission, then opens a picker; its result comes
 * back through onActivityResult and is saved by setRingtone. The ringtone summary is rebuilt from
 * the cached Ringtone and the follow-system flag whenever either changes.
 */
package com.huawei.email.activity.vip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.HwCustUtility;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.PreferenceFragmentEx;
import com.android.email.provider.Utilities;
import com.android.mail.preferences.VipPreferences;
import com.android.mail.ui.PanelPaddingController;
import com.android.email.utils.NotificationUtils;
import com.android.mail.utils.PermissionUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.RingtoneUtil;

public class VipNotificationPreferences extends PreferenceFragmentEx implements
        Preference.OnPreferenceChangeListener, PermissionUtils.IPermissionGrantedHandler {

    private static final String TAG = "VipNoticePreferences";

    private static final String VIP_NOTIFICATION_RINGTONE_PREF =
            "notification-ringtone";

    private static final String VIP_NOTIFICATION_VIBRATE_PREF =
            "notification-vibrate";

    private static final String VIP_NOTIFICATION_STATUS_BAR_PREF =
            "notification-status-bar";

    private static final String VIP_NOTIFICATION_BANNERS_PREF =
            "notification-banners";

    private static final String VIP_NOTIFICATION_LOCK_SCREEN_PREF =
            "notification-lock-screen";

    /**
     * Only picker results carrying this request code are handled in onActivityResult; any other
     * code is just logged.
     */
    private static final int REQUEST_CODE_RINGTONE = 0;

    /**
     * vip notification shared preferences.
     */
    private VipPreferences mVipPreferences;

    /**
     * Notification Category Header
     */
    private PreferenceCategory mNotificationsCategory;

    /**
     * Vip notification Ringtone
     */
    private Preference mVipRingtone;

    /**
     * Vip notification vibrate
     */
    private SwitchPreference mVipVibrate;

    /**
     * Vip notification in the status bar.
     */
    private SwitchPreference mVipStatusBar;

    /**
     * Vip notification banners in the screen.
     */
    private SwitchPreference mVipBanners;

    /**
     * Vip notification lock screen.
     */
    private SwitchPreference mVipLockScreen;

    /**
     * Guards loadSettings, so a fragment that stops and starts again keeps its bound preferences
     * instead of wiring and filling them a second time.
     */
    private boolean mLoaded;

    private PanelPaddingController mPanelPaddingController;

    /**
     * Cached tone for the stored URI, null when silent or unresolved; setRingtoneSummary shows its
     * title.
     */
    private Ringtone mRingtone;

    /**
     * Set in onAttach and used by loadSettings and the summary code, so these need the fragment
     * attached first.
     */
    private Context mContext;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inherited items are cleared whenever HwCustUtility reports isClearMenu as false for
        // these resources.
        if (!HwCustUtility.getInstance().isClearMenu(getResources())) {
            menu.clear();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        final Activity activity = getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.preference_vip_notification);
            }
            activity.setTitle(R.string.preference_vip_notification);
        }
        // Only inflates the preference XML here; the individual preferences are looked up later,
        // in loadSettings.
        addPreferencesFromResource(R.xml.preferences_vip_notification);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPanelPaddingController = new PanelPaddingController(getActivity());
        mPanelPaddingController.onCreateView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controller exists only after onViewCreated, so the null check skips configuration
        // changes that arrive before the view is built.
        if (mPanelPaddingController != null) {
            mPanelPaddingController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart->AccountSettingsFragment onStart");
        super.onStart();
        if (!mLoaded) {
            loadSettings();
        }
    }

    /**
     * Loads the vip notification settings into the preferences.
     */
    private void loadSettings() {
        LogUtils.d(TAG, "loadSettings->start");
        mLoaded = true;
        mNotificationsCategory =
                (PreferenceCategory)findPreference("vip_notifications");
        mVipRingtone = findPreference(VIP_NOTIFICATION_RINGTONE_PREF);
        // The ringtone value is changed through the click handler and the picker result;
        // onPreferenceChange has no branch for this key and returns false for it.
        mVipRingtone.setOnPreferenceChangeListener(this);
        mVipRingtone
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                handleClickVipRingtonePref();
                return true;
            }

        });

        mVipVibrate = (SwitchPreference)findPreference(VIP_NOTIFICATION_VIBRATE_PREF);
        Vibrator vibrator = (Vibrator)mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
        // On a device without a vibrator the switch is removed from the category. It is still
        // given the stored value below, but no listener is attached.
        if (vibrator.hasVibrator()) {
            mVipVibrate.setOnPreferenceChangeListener(this);
        } else {
            mNotificationsCategory.removePreference(mVipVibrate);
        }

        mVipPreferences = new VipPreferences(mContext);
        // On first use no follow-system flag is stored yet, so the initial URI and flag come from
        // RingtoneUtil and are written before getRingtone reads them.
        if (!mVipPreferences.isFollowSystemNotificationSet()) {
            boolean followSys = RingtoneUtil.isFollowSysRingtone(mContext);
            String uriStr = RingtoneUtil.getInitRingtoneUri(mContext, followSys);
            mVipPreferences.setNotificationRingtoneUri(mContext, uriStr, followSys);
        }
        // getRingtone reads from mVipPreferences, so this must follow its creation and the
        // first-use initialization above.
        mRingtone = getRingtone();
        setRingtoneSummary();
        mVipVibrate.setChecked(mVipPreferences.isNotificationVibrateEnabled());
        // status bar
        mVipStatusBar = (SwitchPreference)findPreference(VIP_NOTIFICATION_STATUS_BAR_PREF);
        mVipStatusBar.setOnPreferenceChangeListener(this);
        mVipStatusBar.setChecked(mVipPreferences.isNotificationStatusBar());
        // banners
        mVipBanners = (SwitchPreference)findPreference(VIP_NOTIFICATION_BANNERS_PREF);
        mVipBanners.setOnPreferenceChangeListener(this);
        mVipBanners.setChecked(mVipPreferences.isNotificationBanners());
        // lock screen
        mVipLockScreen = (SwitchPreference)findPreference(VIP_NOTIFICATION_LOCK_SCREEN_PREF);
        mVipLockScreen.setOnPreferenceChangeListener(this);
        mVipLockScreen.setChecked(mVipPreferences.isNotificationLockScreen());

        // The category is enabled only after every switch holds its stored value.
        mNotificationsCategory.setEnabled(true);
        LogUtils.d(TAG, "loadSettings->end");
    }
    /**
     * Opens the picker through Utilities with the stored URI, the follow-system flag, and a theme
     * path read under 'theme_email_path' with null as the default.
     */
    private void showRingtonePicker() {
        String currentRingtone = mVipPreferences
                .getNotificationRingtoneUri();
        boolean isFollowSystemNotification = mVipPreferences
                .isFollowSystemNotification();

        String path = RingtoneUtil.getHwSystemexSettingsWithDefault(getActivity(),
                    "theme_email_path", null);

        Utilities
                .showRingtonePicker(this, currentRingtone,
                        isFollowSystemNotification, path);
    }

    /**
     * Each switch key sets its widget, writes its VipPreferences value, reports the new state as 1
     * or 0, and returns true to accept the change. The status-bar key also passes the value to
     * NotificationUtils. Any other key, the ringtone included, returns false, so the framework
     * does not save it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        if (VIP_NOTIFICATION_VIBRATE_PREF.equals(key)) {
            final boolean value = (Boolean)newValue;
            mVipVibrate.setChecked(value);
            mVipPreferences.setNotificationVibrateEnabled(value);
            EmailBigDataReport.reportData(1043, "{STATE:%d}", value ? 1 : 0);
            return true;

        } else if (VIP_NOTIFICATION_STATUS_BAR_PREF.equals(key)) {
            final boolean value = (Boolean)newValue;
            mVipStatusBar.setChecked(value);
            mVipPreferences.setNotificationStatusBar(value);
            NotificationUtils.onVipStatusBarChanged(getActivity(), value);
            EmailBigDataReport.reportData(1044, "{STATE:%d}", value ? 1 : 0);
            return true;

        } else if (VIP_NOTIFICATION_BANNERS_PREF.equals(key)) {
            final boolean value = (Boolean)newValue;
            mVipBanners.setChecked(value);
            mVipPreferences.setNotificationBanners(value);
            EmailBigDataReport.reportData(1045, "{STATE:%d}", value ? 1 : 0);
            return true;

        } else if (VIP_NOTIFICATION_LOCK_SCREEN_PREF.equals(key)) {
            final boolean value = (Boolean)newValue;
            mVipLockScreen.setChecked(value);
            mVipPreferences.setNotificationLockScreen(value);
            EmailBigDataReport.reportVipNotifyLockScreen(value);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE:
                // A cancelled picker or a missing intent leaves the stored ringtone and summary
                // unchanged.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                final Uri ringtone = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // 'is_follow_notification' defaults to false when the result intent does not carry
                // it.
                boolean isFollowSystemNotification =
                    data.getBooleanExtra("is_follow_notification", false);
                setRingtone(ringtone, isFollowSystemNotification);
                break;
            default:
                LogUtils.w(TAG,
                        "addVipSetting->onActivityResult->for an invalid requestCode:"
                                + requestCode);
                break;
        }

    }

    /**
     * A null URI, which RingtoneManager returns when silent is picked, is stored as an empty
     * string and clears the cached tone. In both cases the summary is refreshed afterwards.
     */
    private void setRingtone(final Uri ringtone, boolean isFollowSystemNotification) {
        if (ringtone != null) {
            mVipPreferences.setNotificationRingtoneUri(getActivity(), ringtone
                    .toString(), isFollowSystemNotification);
            mRingtone = RingtoneManager.getRingtone(getActivity(), ringtone);
        } else {
            mVipPreferences.setNotificationRingtoneUri(getActivity(), "", isFollowSystemNotification);
            mRingtone = null;
        }

        setRingtoneSummary();
    }

    /**
     * Sets the summary text for the ringtone preference.
     */
    private void setRingtoneSummary() {
        LogUtils.d(TAG, "addVipSetting->setRingtoneSummary->mRingtone:"
                + mRingtone + " isFollowSystemNotification:"
                + mVipPreferences.isFollowSystemNotification());
        String summary;
        if (mRingtone != null) {
            summary = mRingtone.getTitle(mContext);
        } else {
            summary = mContext.getString(R.string.silent_ringtone);
        }

        if (mVipPreferences.isFollowSystemNotification()) {
            summary = mContext.getString(R.string.default_ringtone);
        }

        mVipRingtone.setSummary(summary);
    }

    /**
     * Resolves the stored URI through RingtoneUtil first; an empty result yields null, which the
     * summary then shows as silent.
     */
    private Ringtone getRingtone() {
        Ringtone ringtone = null;
        LogUtils.d(TAG, "addVipSetting->getRingtone");
        String ringtoneStr = RingtoneUtil.getRingtoneUri(mContext, mVipPreferences.getNotificationRingtoneUri());
        LogUtils.d(TAG, "addVipSetting->getRingtone->ringtoneUri:" + ringtoneStr);
        if (!TextUtils.isEmpty(ringtoneStr)) {
            ringtone = RingtoneManager.getRingtone(getActivity(), Uri
                    .parse(ringtoneStr));
        }
        return ringtone;
    }

    /**
     * Opens the picker and reports the event. handleClickVipRingtonePref calls this directly, and
     * it is also this fragment's IPermissionGrantedHandler callback.
     */
    @Override
    public void onPermissionGranted() {
        showRingtonePicker();
        EmailBigDataReport.reportData(1046, "");
    }

    /**
     *
     * handle preference click: vip ringtone.
     */
    private void handleClickVipRingtonePref() {
        // The picker opens at once unless read-storage permission is missing and the host is
        // AccountSettings. In that case this fragment is registered as the grant handler and the
        // permission is requested with code 200. When permission is missing under any other host,
        // the code still goes straight to the picker.
        final String[] permissions = new String[] {
                        "android.permission.READ_EXTERNAL_STORAGE",
                    };
        Activity parentAct = getActivity();
        if (!PermissionUtils.isPermissionListGranted(permissions, parentAct)
                && (parentAct instanceof AccountSettings)) {
            ((AccountSettings)parentAct).setPermissionGrantedHandler(this);
            PermissionUtils.checkPermissions(parentAct, permissions,
                    200);
        } else {
            onPermissionGranted();
        }
    }
}
