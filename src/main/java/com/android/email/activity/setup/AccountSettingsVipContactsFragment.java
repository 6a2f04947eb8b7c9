/*
 * Shows and edits the VIP-contact notification settings: the default priority folder,
 * notifications, ringtone and vibrate. loadVIPCategory runs on every resume, reads each value from
 * Preferences and installs listeners that write changes straight back. Clicking the ringtone entry
 * opens the system ringtone picker with request code 1000. onActivityResult keeps the picked URI
 * in mRingtoneUri_ex and saves it at once, or first asks for a runtime permission (request code 1)
 * when the URI is external media, in which case onRequestPermissionsResult saves it on grant. A
 * ringer-mode receiver lives from onCreate to onDestroy and enables the vibrate box only in normal
 * ringer mode.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;

import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.emailcommon.utility.AppLogging;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.RuntimePermission;
import com.android.emailcommon.utility.Utility;

public class AccountSettingsVipContactsFragment extends PreferenceFragment {

    /**
     * Starts as the shared no-op EmptyCallback; Callback declares no methods.
     */
    private Callback mCallback = EmptyCallback.INSTANCE;

    private CheckBoxPreference mVipDefaultFolder;
    private CheckBoxPreference mVipNotification;
    private RingtonePreference mVipRingtone;
    private CheckBoxPreference mVipVibrate;
    private Preferences mPreferences;

    /**
     * URI handed to the picker as the current choice, then overwritten with the saved choice in
     * saveVIPRingtone.
     */
    private Uri mRingtoneUri;
    /**
     * Picked URI held between the picker result and saving, so it survives the permission request
     * and saveVIPRingtone can still read it after the grant arrives.
     */
    private Uri mRingtoneUri_ex;
    /**
     * True from launching the picker until its result comes back, so repeated clicks cannot open a
     * second picker.
     */
    private boolean mIsFloatingRingtonePopup = false;

    /**
     * Only RINGER_MODE_NORMAL counts; silent and vibrate ringer modes both return false.
     */
    private boolean isNormalMode() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * The null check covers broadcasts that arrive before loadVIPCategory has looked up the
     * vibrate preference.
     */
    private BroadcastReceiver mRingtoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)
                    && mVipVibrate != null) {
                mVipVibrate.setEnabled(isNormalMode());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_settings_vipcontacts_preferences);
        // Registered on the application context, so onDestroy must unregister from that same
        // context.
        getActivity().getApplicationContext().registerReceiver(mRingtoneStateReceiver,
                new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Needed for onPrepareOptionsMenu to be called, which is where the menu items get hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so values changed while this screen was in the background are
        // shown fresh.
        loadSettings();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (getActivity().getApplicationContext() != null && mRingtoneStateReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(mRingtoneStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an AccountSettings host is told about this fragment; other hosts get no call.
        if (activity instanceof AccountSettings) {
            ((AccountSettings) activity).onAttach(this);
        }
    }

    private void loadSettings() {

        mPreferences = Preferences.getPreferences(getActivity());
        loadVIPCategory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With both marker strings present, returns the text from one character after the first open
     * marker up to the first close marker; with one-character markers such as "[" and "]", the
     * title "Default [Chime]" yields "Chime". A title without both markers is returned as is, and
     * an empty title becomes the default notification sound label.
     */
    private CharSequence extractNotificationSound(String title) {

        CharSequence vipRingtoneSummary;

        if (title.contains(getString(R.string.mopen_check))
                && title.contains(getString(R.string.mclose_check))) {
            int startIx = title.indexOf(getString(R.string.mopen_check));
            int endIx = title.indexOf(getString(R.string.mclose_check));
            vipRingtoneSummary = title.subSequence(startIx + 1, endIx);
        } else {
            if (title.equals("")) {
                vipRingtoneSummary = getString(R.string.default_notification_sound);
            } else {
                vipRingtoneSummary = title;
            }
        }

        return vipRingtoneSummary;
    }

    /**
     * Binds the four preferences; findPreference needs the keys from the XML loaded in onCreate.
     */
    private void loadVIPCategory() {

        mVipDefaultFolder = (CheckBoxPreference)
                findPreference("general_preferences_set_default_priority_folder");

        mVipDefaultFolder.setChecked(mPreferences.getVIPDefaultfolder());
        // Each listener sets the box and the store itself and returns false, so the framework does
        // not persist the value on its own and Preferences stays the only record.
        mVipDefaultFolder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mVipDefaultFolder.setChecked((Boolean) newValue);
                mPreferences.setVIPDefaultfolder((Boolean) newValue);
                // Logs the toggle under the feature code "PSDF" with "check" or "uncheck".
                AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email",
                        "PSDF", (((Boolean) newValue).booleanValue()) ? "check" : "uncheck");
                return false;
            }
        });

        mVipNotification = (CheckBoxPreference)
                findPreference("general_preferences_email_notifications");
        mVipNotification.setChecked(mPreferences.getVIPNotification());
        mVipNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mVipNotification.setChecked((Boolean) newValue);
                mPreferences.setVIPNotification((Boolean) newValue);
                return false;
            }
        });

        mVipRingtone =
                (RingtonePreference) findPreference("general_preferences_select_ringtone");
        // A null or empty stored value means silent; the summary uses the platform's
        // "ringtone_silent" string, looked up by name in the system resources.
        if (mPreferences.getVIPRingtone() == null || mPreferences.getVIPRingtone().isEmpty()) {
            mVipRingtone.setSummary(getString(Resources.getSystem()
                    .getIdentifier("ringtone_silent", "string", "android")));
        } else {
            // The stored string is resolved to a URI; a null or empty result is also shown as
            // silent.
            Uri emailRingtoneUri =
                    Utility.getEmailRingtoneUri(getActivity(), mPreferences.getVIPRingtone());
            if (emailRingtoneUri == null || emailRingtoneUri.toString().isEmpty()) {
                mVipRingtone.setSummary(getString(Resources.getSystem()
                        .getIdentifier("ringtone_silent", "string", "android")));
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(
                        getActivity().getApplicationContext(), emailRingtoneUri);
                // If no Ringtone can be built for the URI, the summary is left as it was.
                if (ringtone != null) {
                    String title = ringtone.getTitle(getActivity().getApplicationContext());
                    // URIs containing "notification_sound" point at the default notification
                    // sound, so the summary becomes the default label followed by the extracted
                    // sound name in parentheses.
                    if (emailRingtoneUri != null
                            && emailRingtoneUri.toString().toString()
                                    .contains("notification_sound")) {
                        CharSequence vipRingtoneSummary =
                                extractNotificationSound(title);
                        mVipRingtone.setSummary(getString(R.string.default_notification_sound) + " ("
                                + vipRingtoneSummary + ")");
                    } else {
                        mVipRingtone.setSummary((title == null) ? "" : title);
                    }
                }
            }
        }
        mVipRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (!mIsFloatingRingtonePopup) {
                    try {
                        // A missing stored value can throw here; it is treated as having no
                        // current ringtone.
                        mRingtoneUri = Utility.getEmailRingtoneUri(getActivity(),
                                mPreferences.getVIPRingtone());
                    } catch (NullPointerException e) {
                        mRingtoneUri = null;
                        Log.v("Email", "This is normal Exception! If Silent ringtone, is it null");
                    }
                    // The picker offers both a Default entry (the system notification sound) and a
                    // Silent entry.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra("useLightTheme", true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // A null existing URI makes the picker mark its Silent entry as current.
                    Uri existingUri = null;
                    if (mRingtoneUri != null && !"".equals(mRingtoneUri.toString())) {
                        existingUri = mRingtoneUri;
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
                    }
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                            getActivity().getApplicationContext()
                                    .getString(R.string.account_settings_ringtone));
                    // 1000 must match the case in onActivityResult.
                    startActivityForResult(intent, 1000);
                    mIsFloatingRingtonePopup = true;

                }
                return true;
            }
        });

        mVipVibrate = (CheckBoxPreference) findPreference("general_preferences_vibrate");

        mVipVibrate.setChecked(mPreferences.getVIPVibrate());
        mVipVibrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mVipVibrate.setChecked((Boolean) newValue);
                mPreferences.setVIPVibrate((Boolean) newValue);
                return false;
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides every item in the menu while this fragment is shown, including items the host activity
     * added.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the stored ringtone unchanged, since only RESULT_OK reaches
        // saveVIPRingtone.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {

                    // The picked URI is null when the user chose Silent.
                    mRingtoneUri_ex =
                            (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    // Ringtones on external storage need the storage permission first
                    if (mRingtoneUri_ex != null
                            && mRingtoneUri_ex.toString().contains(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                            .toString())
                            && !RuntimePermission.hasSelfPermission(3, getContext())) {
                        // Request code 1 is matched in onRequestPermissionsResult; if the
                        // permission is denied, nothing is saved and the earlier ringtone stays.
                        PermissionUtil
                                .checkPermissions(
                                        1,
                                        3,
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.permission_function_external_storage),
                                        null);
                    } else {
                        saveVIPRingtone();
                    }
                }
                // Cleared for every result, OK or not, so the picker can be opened again.
                mIsFloatingRingtonePopup = false;
                break;
        }
    }

    /**
     * Copies the pending URI and resolves it to a Ringtone. When none comes back, it stores "" and
     * shows the summary as silent, the same empty value that loadVIPCategory reads as silent.
     */
    private void saveVIPRingtone() {

        mRingtoneUri = mRingtoneUri_ex;
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), mRingtoneUri);

        // Both fields are set only once loadSettings has run.
        if (mVipRingtone != null) {
            if (mPreferences != null) {
                mVipRingtone.getPreferenceManager().getSharedPreferences();
                if (ringtone == null) {
                    mPreferences.setVIPRingtone("");
                    mVipRingtone.setSummary(getString(Resources.getSystem()
                            .getIdentifier("ringtone_silent", "string", "android")));
                } else {
                    // A null mRingtoneUri with a non-null ringtone throws in toString and falls
                    // back to storing silent.
                    try {
                        mPreferences.setVIPRingtone(mRingtoneUri.toString());
                        String title = ringtone.getTitle(getActivity().getApplicationContext());
                        if (mRingtoneUri.toString().contains("notification_sound")) {
                            CharSequence vipRingtoneSummary = extractNotificationSound(title);
                            mVipRingtone.setSummary(getString(R.string.default_notification_sound)
                                    + " ("
                                    + vipRingtoneSummary + ")");
                        } else {
                            mVipRingtone.setSummary(title);
                        }
                    } catch (NullPointerException e) {
                        Log.v("AccountSettingsVipContactsFragment", e.toString());
                        mPreferences.setVIPRingtone("");
                        mVipRingtone.setSummary(getString(Resources.getSystem()
                                .getIdentifier("ringtone_silent", "string", "android")));
                    }
                }
            }
        }

    }

    /**
     * Request code 1 matches the permission request made in onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 1:
                Log.d("AccountSettingsVipContactsFragment",
                        "Received response for External Ringtone-External storage permission request.");

                // saveVIPRingtone then reads the URI that was held in mRingtoneUri_ex before the
                // permission dialog.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    saveVIPRingtone();
                } else {
                    Log.d("AccountSettingsVipContactsFragment",
                            "onRequestPermissionsResult External storage permission were NOT granted");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty marker interface; mCallback never invokes anything on it.
     */
    public interface Callback {
    }

    private static class EmptyCallback implements Callback {
        public final static Callback INSTANCE = new EmptyCallback();
    }
}
