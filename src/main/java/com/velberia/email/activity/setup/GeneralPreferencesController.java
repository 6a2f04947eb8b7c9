/*
 * Builds the general settings screen of a preference activity and writes each user change back to
 * the store it was read from. The owning activity must call onCreate first. onCreate names the
 * shared preferences file, inflates the XML and drops entries that do not apply. loadSettings then
 * seeds each remaining checkbox or list from Preferences, MailPrefs or the translation engine, and
 * registers this object as the listener. onPreferenceChange saves the new value and reports an
 * analytics event, while onPreferenceClick opens the battery settings screen. mSettingsChanged is
 * reset in onResume and decides whether onPause notifies account observers.
 */
package com.velberia.email.activity.setup;

import android.content.ContentResolver;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.android.email.R;
import com.velberia.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.translate.TranslateEngine;
import com.velberia.mail.preferences.MailPrefs;

import miui.os.Build;

public class GeneralPreferencesController implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String PREFERENCE_KEY_HEAD_ICON = "head_icon_switch";
    private static final String PREFERENCE_KEY_CONFIRM_DELETE = "confirm_delete";
    private static final String PREFERENCE_KEY_AUTO_ADVANCE = "auto_advance";
    private static final String PREFERENCE_KEY_CONFIRM_SEND = "confirm_send";
    private static final String PREFERENCE_KEY_TOPIC_MERGE = "topic_merge";
    private static final String PREFERENCE_KEY_AD_MERGE = "ad_merge";
    private static final String PREFERENCE_KEY_TEXT_ZOOM = "text_zoom";
    private static final String PREFERENCE_KEY_TRANSLATE = "preference_translate";
    public static final String PREFERENCE_KEY_INFO_SWITCH = "preference_info_switch";
    public static final String PREFERENCE_KEY_SAVE_BATTERY = "preference_save_battery";
    /**
     * Activity whose preference screen this controller fills; every lookup and activity start goes
     * through it.
     */
    private PreferenceActivity mActivity; 
    /**
     * Set only in loadSettings, so onPreferenceChange relies on onCreate having run first.
     */
    private Preferences mPreferences;
    private MailPrefs mMailPrefs;
    /**
     * Null after loadSettings, because onCreate removes the auto-advance entry before the lookup.
     */
    private ListPreference mAutoAdvance;
    /**
     * Becomes true on any preference change since the last onResume, even for a key no branch
     * handles.
     */
    private boolean mSettingsChanged = false;
    
    public GeneralPreferencesController(PreferenceActivity aotivity) {
        mActivity = aotivity;
    }
    
    public void onCreate() {
        mMailPrefs = MailPrefs.get(mActivity);
        // Must come before the XML is inflated so the inflated preferences persist into this named
        // file rather than the default one.
        mActivity.getPreferenceManager().setSharedPreferencesName("AndroidMail.Main");
        
        PreferenceScreen ps = mActivity.getPreferenceScreen();
        // Added before the XML entries so its title heads the list.
        PreferenceCategory generalCategory = new PreferenceCategory(mActivity);
        generalCategory.setTitle(R.string.header_category_general);
        ps.addPreference(generalCategory);
        
        mActivity.addPreferencesFromResource(R.xml.general_preferences);
        ps.removePreference(mActivity.findPreference(PREFERENCE_KEY_TEXT_ZOOM));
        // Local search stays only when the boolean resource enables it.
        if (!mActivity.getResources().getBoolean(R.bool.local_search)) {
            ps.removePreference(mActivity.findPreference("local-search"));
        }
        
        // The translate entry is hidden on international builds, so loadSettings finds no
        // translate checkbox there.
        if(Build.IS_INTERNATIONAL_BUILD){
            ps.removePreference(mActivity.findPreference(PREFERENCE_KEY_TRANSLATE));
        }
        
        // Ad merge and auto-advance are removed unconditionally, so their lookups in loadSettings
        // return null and their blocks are skipped.
        ps.removePreference(mActivity.findPreference(PREFERENCE_KEY_AD_MERGE));
		
		ps.removePreference(mActivity.findPreference(PREFERENCE_KEY_AUTO_ADVANCE));
        
        loadSettings();
    }
    
    public void onResume() {
        // Starts a fresh tracking window, so a pause only notifies for changes made since the
        // screen resumed.
        mSettingsChanged = false;
    }
    
    public void onPause() {
        // Notifying the all-accounts URI lets observers of the account list reload with the new
        // settings; with no change nothing is sent.
        if (mSettingsChanged) {
            ContentResolver resolver = mActivity.getContentResolver();
            resolver.notifyChange(EmailProvider.UIPROVIDER_ALL_ACCOUNTS_NOTIFIER, null/* observer */);
        }
    }
    
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks on any other preference return false, so default handling continues.
        boolean result = false;
        if (PREFERENCE_KEY_SAVE_BATTERY.equals(preference.getKey())) {
            KingsoftAgent.onEventHappened("WPSMAIL_GS10");
            Intent batteryIntent = new Intent(mActivity, SaveBatterySettingActivity.class);
            mActivity.startActivity(batteryIntent);
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store the new value in the preference; unknown keys
        // return false, which rejects the change.
        boolean returnValue = false;
        String key = preference.getKey();
        mSettingsChanged = true;
        if (PREFERENCE_KEY_CONFIRM_DELETE.equals(key)) {
            // Checkbox preferences deliver newValue as a Boolean, so these casts hold only for
            // checkbox keys.
            mPreferences.setConfirmDelete(((Boolean)newValue).booleanValue());
            if(((Boolean) newValue).booleanValue()){
                // Each toggle reports a separate analytics event for on and for off.
                KingsoftAgent.onEventHappened("WPSMAIL_GS04");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_GS05");
            }
            returnValue = true;
        } else if (PREFERENCE_KEY_CONFIRM_SEND.equals(key)) {
            mPreferences.setConfirmSend(((Boolean)newValue).booleanValue());
            if(((Boolean) newValue).booleanValue()){
                KingsoftAgent.onEventHappened("WPSMAIL_GS06");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_GS07");
            }
            returnValue = true;
        }else if (PREFERENCE_KEY_HEAD_ICON.equals(key)) {
            // Sender images go through MailPrefs.get, the same store loadSettings reads them from.
            MailPrefs.get(mActivity).setShowSenderImages((Boolean)newValue);
            if((Boolean)newValue){
                KingsoftAgent.onEventHappened("WPSMAIL_GS25");
            }else {
                KingsoftAgent.onEventHappened("WPSMAIL_GS26");
            }
            returnValue = true;
        } else if (PREFERENCE_KEY_AUTO_ADVANCE.equals(key)) {
            // Stores the position of the chosen value, not the value itself. With values x, y, z,
            // picking y stores 1, the index loadSettings later passes to setValueIndex. A value
            // not in the list yields -1.
            mPreferences.setAutoAdvanceDirection(mAutoAdvance.findIndexOfValue((String) newValue));
            returnValue = true;
        } else if ("local-search".equals(key)) {
            mMailPrefs.setLocalSearch((Boolean)newValue);
            returnValue = true;
        } else if (PREFERENCE_KEY_TOPIC_MERGE.equals(key)) {
            mMailPrefs.setIsTopicMergeEnabled((Boolean) newValue);
            if ((Boolean)newValue) {
                KingsoftAgent.onEventHappened("WPSMAIL_GS00");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_GS01");
            }
            returnValue = true;
        } else if (PREFERENCE_KEY_AD_MERGE.equals(key)) {
            mMailPrefs.setIsADMergeEnabled((Boolean) newValue);
            returnValue = true;
        } else if (PREFERENCE_KEY_TRANSLATE.equals(key)){
            // Translation state lives in the engine singleton, which loadSettings also queries to
            // seed the checkbox.
            TranslateEngine translateEngine = TranslateEngine.getInstance(mActivity);
            translateEngine.setSwitch((Boolean) newValue);
            if((Boolean)newValue){
             KingsoftAgent.onEventHappened("WPSMAIL_GS18"); 
            }else {
                KingsoftAgent.onEventHappened("WPSMAIL_GS17");
            }
            returnValue = true;
        }
        return returnValue;
    }
    
    private void loadSettings() {
        // Loads the store used by onPreferenceChange before any listener is attached.
        mPreferences = Preferences.getPreferences(mActivity);
        mAutoAdvance = (ListPreference) mActivity.findPreference(PREFERENCE_KEY_AUTO_ADVANCE);
        if (mAutoAdvance != null) {
            // The stored direction index selects the list entry, mirroring findIndexOfValue on
            // save.
            mAutoAdvance.setValueIndex(mPreferences.getAutoAdvanceDirection());
            mAutoAdvance.setOnPreferenceChangeListener(this);
        }
        
        // Each block below seeds a checkbox from its store and attaches this listener only if the
        // entry survived the removals in onCreate.
        CheckBoxPreference cPref = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_CONFIRM_DELETE);
        if (cPref != null) {
            cPref.setChecked(mPreferences.getConfirmDelete());
            cPref.setOnPreferenceChangeListener(this);
        }
        CheckBoxPreference cSendPref = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_CONFIRM_SEND);
        if (cSendPref != null) {
            cSendPref.setChecked(mPreferences.getConfirmSend());
            cSendPref.setOnPreferenceChangeListener(this);
        }
        
        CheckBoxPreference cMPref = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_HEAD_ICON);
        if (cMPref != null) {
            boolean showSenderImages = MailPrefs.get(mActivity).getShowSenderImages();
            cMPref.setChecked(showSenderImages);
            cMPref.setOnPreferenceChangeListener(this);
        }
        
        CheckBoxPreference cTopicMergePref = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_TOPIC_MERGE);
        if (cTopicMergePref != null) {
            cTopicMergePref.setChecked(mMailPrefs.getIsTopicMergeEnabled());
            cTopicMergePref.setOnPreferenceChangeListener(this);
        }
        
        CheckBoxPreference cPrefLocalSearch = (CheckBoxPreference) mActivity.findPreference("local-search");
        if (cPrefLocalSearch != null) {
            cPrefLocalSearch.setChecked(mMailPrefs.getLocalSearch());
            cPrefLocalSearch.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference cAdMergePref = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_AD_MERGE);
        if (cAdMergePref != null) {
            cAdMergePref.setChecked(mMailPrefs.getIsADMergeEnabled());
            cAdMergePref.setOnPreferenceChangeListener(this);
        }
        Preference preferenceSaveBattery = mActivity.findPreference(PREFERENCE_KEY_SAVE_BATTERY);
        // This entry is bound for clicks rather than changes; onPreferenceClick opens its screen.
        preferenceSaveBattery.setOnPreferenceClickListener(this);

        CheckBoxPreference translatePreference = (CheckBoxPreference) mActivity.findPreference(PREFERENCE_KEY_TRANSLATE);
        if(translatePreference != null){
            translatePreference.setChecked(TranslateEngine.getInstance(mActivity).isSwitvhOn());
            translatePreference.setOnPreferenceChangeListener(this);
        }
    }

}
