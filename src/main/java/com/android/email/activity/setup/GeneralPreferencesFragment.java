/*
 * Builds the general email settings screen from an XML resource and keeps its rows in step with
 * the Preferences store. onCreate inflates the screen into the "AndroidMail.Main" shared
 * preferences and drops the rich-text row when the resource flag says it is unsupported.
 * onCreateView runs retrieveViews, which caches the rows and keeps or removes the card settings
 * entry. Every onResume runs loadSettings, which copies stored values into the rows, registers
 * this fragment as change listener, and hides notification rows according to two resource flags.
 * onPreferenceChange writes each change back to Preferences, asks BackupManager for a backup and
 * logs a metrics counter; the message and card rows open sub-screens on the back stack.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.kcp.pim.commonui.ListValuePreference;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.SoftkeyBarUtility;
import com.amazon.pim.utils.SettingsCacheHelper;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;

import java.util.HashMap;

/**
 * Serves as the change listener for every row that loadSettings wires up and dispatches on the
 * row's key.
 */
public class GeneralPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{

    /** Preference keys */
    private static final String PREFERENCE_KEY_AUTO_SHOW_PICTURES = "auto_show_pictures";
    private static final String PREFERENCE_KEY_AUTO_ADVANCE = "auto_advance";
    private static final String PREFERENCE_KEY_INCLUDE_ORIGINAL_MESSAGE = "include_original_message";
    /**
     * Key of the text size row, held in mTextSizeList; its change value may arrive as an Integer
     * or as a String.
     */
    private static final String PREFERENCE_KEY_TEXT_SIZE_PICKER = "text_size_picker";
    private static final String PREFERENCE_KEY_ENABLE_NOTIFICATION_SOUND = "enable_notification_sound";
    private static final String PREFERENCE_KEY_SYSTEM_NOTIFICATION_SETTINGS = "system_notification_settings";
    private static final String PREFERENCE_BACKGROUND_ATTACHMENTS = "account_background_attachments";
    private static final String PREFERENCE_KEY_MESSAGE_SETTINGS = "message_settings";
    private static final String TEXT_FORMATTING_CONTROL = "text_formatting_control";
    private static final String PREFERENCE_KEY_CARD_SETTINGS = "card_settings";

    /** Preference views */
    private ListPreference mAutoAdvance;
    /**
     * Null when the XML has no row with the text size key; loadSettings and onPreferenceChange
     * both check for that.
     */
    private ListValuePreference mTextSizeList;
    private TextSizePickerPreference mTextSizePicker;
    private TwoStatePreference mAutoShowPictures;
    private TwoStatePreference mIncludeOriginalPictures;
    private TwoStatePreference mEnableNotificationSound;
    private Preference mSystemNotificationSettings;
    private Preference mMessageSettings;
    /**
     * Assigned only when rich text is unsupported, just so the row can be removed from the screen.
     */
    private SwitchPreference mRichTextPreference;
    private Preference mCardSettings;

    private static final String SYSTEM_NOTIFICAITON_ACTION = "amazon.intent.action.NOTIFICATION_DETAILS";
    private static final String SYSTEM_NOTIFICAITON_SCHEME = "package";
    private static final String SYSTEM_NOTIFICAITON_AUTHORITY_EMAIL = "com.android.email";

    /**
     * Read from resource booleans in onCreate. Together the first two decide whether the in-app
     * sound switch or the system notification link is shown.
     */
    private boolean mShowNotificationSetting;
    private boolean mUseSystemNotificationSettings;
    private boolean mIsRichTextSupported;

    // Account Background Attachments
    private TwoStatePreference mAccountBackgroundAttachments;

    /**
     * Set by loadSettings, which runs on each resume; onPreferenceChange relies on it being set
     * before any row can change.
     */
    private Preferences mPreferences;

    /**
     * Single-column projection for the card summary query, so the display name is always column 0.
     */
    private static final String[] DISPLAY_NAME_PROJECTION = { "displayName" };
    private static final int DISPLAY_NAME_COLUMN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so the inflated rows read and persist their
        // values in this shared preferences file.
        getPreferenceManager().setSharedPreferencesName("AndroidMail.Main");
        addPreferencesFromResource(R.xml.general_preferences);
        Resources resources = getResources();
        mShowNotificationSetting = resources.getBoolean(R.bool.show_email_notifications_sound);
        mUseSystemNotificationSettings = resources.getBoolean(R.bool.use_system_notification_settings);
        mIsRichTextSupported = resources.getBoolean(R.bool.rich_text_supported);
        // Removing the row from the screen means later findPreference calls for this key return
        // null.
        if (!mIsRichTextSupported){
            mRichTextPreference = (SwitchPreference) findPreference(TEXT_FORMATTING_CONTROL);
            getPreferenceScreen().removePreference(mRichTextPreference);
        }

        EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                EmailMetricsLoggingHelper.Events.OPENED_EMAIL_SETTINGS);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.settings, container, false);

        // The host must be a ListActivity or this cast throws; focusable items let widgets inside
        // rows take focus.
        final ListActivity activity = (ListActivity)getActivity();
        SoftkeyBarUtility.getInstance().setBackOnly(activity);
        activity.getListView().setItemsCanFocus(true);

        // Initialize
        retrieveViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();
        SetupUtils.createHeaderActionBar(a, getString(R.string.pim_email_settings_title));
    }

    /**
     * Fills in the list values for the listviews, and sets listeners if
     * necessary. Values are determined from Preferences. This function should
     * be called whenever GeneralPreferencesFragment is displayed. Must be called
     * to get initial values for the settings.
     */
    private void loadSettings()
    {
        // Fetched on every load, so onPreferenceChange always writes through the current
        // Preferences instance.
        mPreferences = Preferences.getPreferences(getActivity());
        // Looked up again here rather than using the rows cached by retrieveViews; both lookups
        // use the same keys.
        mAccountBackgroundAttachments = (TwoStatePreference) findPreference(PREFERENCE_BACKGROUND_ATTACHMENTS);
        mAccountBackgroundAttachments.setChecked(mPreferences.getBackgroundAttachments());
        mAccountBackgroundAttachments.setOnPreferenceChangeListener(this);

        // Auto show pictures
        mAutoShowPictures = (TwoStatePreference) findPreference(PREFERENCE_KEY_AUTO_SHOW_PICTURES);
        mAutoShowPictures.setChecked(mPreferences.getAutoShowPictures());
        mAutoShowPictures.setOnPreferenceChangeListener(this);

        // Include original message
        mIncludeOriginalPictures = (TwoStatePreference) findPreference(PREFERENCE_KEY_INCLUDE_ORIGINAL_MESSAGE);
        mIncludeOriginalPictures.setChecked(mPreferences.getIncludeOriginalMessage());
        mIncludeOriginalPictures.setOnPreferenceChangeListener(this);

        // The stored zoom index chooses the checked row, and its entry becomes the summary. For
        // example, a stored 2 selects and shows the third entry of the text size array.
        if (mTextSizeList != null)
        {
            int position = mPreferences.getTextZoom(getActivity());
            mTextSizeList.setOnPreferenceChangeListener(this);
            mTextSizeList.setValueIndex(position);
            mTextSizeList.setSummary(mTextSizeList.getEntry());
            mTextSizeList.setAdapter(new TextSizeAdapter(mTextSizeList), position);
        }
        if (mTextSizePicker != null)
        {
            mTextSizePicker.setOnPreferenceChangeListener(this);
        }

        mEnableNotificationSound = (TwoStatePreference) findPreference(PREFERENCE_KEY_ENABLE_NOTIFICATION_SOUND);
        // After an earlier resume has removed this row, findPreference returns null, and this
        // check stops a crash on later resumes.
        if (mEnableNotificationSound != null)
        {
            // The in-app sound switch stays only when sound settings are shown and system
            // notification settings are not used. In every other case it is removed.
            if (mShowNotificationSetting && !mUseSystemNotificationSettings)
            {
                mEnableNotificationSound.setChecked(mPreferences.getEnableNotificationSound());
                mEnableNotificationSound.setOnPreferenceChangeListener(this);
            }
            else
            {
                getPreferenceScreen().removePreference(mEnableNotificationSound);
            }
        }

        mAutoAdvance = (ListPreference) findPreference(PREFERENCE_KEY_AUTO_ADVANCE);
        // The stored direction is an index into the list's values, and the matching entry text is
        // shown as the summary.
        mAutoAdvance.setValueIndex(mPreferences.getAutoAdvanceDirection());
        mAutoAdvance.setSummary(mAutoAdvance.getEntry());
        mAutoAdvance.setOnPreferenceChangeListener(this);

        mSystemNotificationSettings = findPreference(PREFERENCE_KEY_SYSTEM_NOTIFICATION_SETTINGS);
        if (mSystemNotificationSettings != null)
        {
            // A Preference that has an intent starts it when clicked, so no click listener is
            // needed for this row.
            if (mUseSystemNotificationSettings)
            {
                final Intent intent = new Intent(SYSTEM_NOTIFICAITON_ACTION);
                intent.setData(new Uri.Builder().scheme(SYSTEM_NOTIFICAITON_SCHEME)
                        .authority(SYSTEM_NOTIFICAITON_AUTHORITY_EMAIL).build());
                mSystemNotificationSettings.setIntent(intent);
            }
            else
            {
                getPreferenceScreen().removePreference(mSystemNotificationSettings);
            }
        }

        mMessageSettings = findPreference(PREFERENCE_KEY_MESSAGE_SETTINGS);
        // Replaces the whole content area with the message settings screen. Adding it to the back
        // stack lets Back return here, and returning true marks the click as handled.
        mMessageSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, new MessagePreferencesFragment());
                ft.addToBackStack(null);
                ft.commit();

                return true;
            }
        });

        // List the account names in the card settings summary.
        if (SettingsCacheHelper.getInstance().isPimEmailCardEnabled())
        {
            // The application context lets the worker thread run the query without touching the
            // fragment's activity.
            final Context appContext = getActivity().getApplicationContext();
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    final Cursor c = appContext.getContentResolver().query(Account.CONTENT_URI, DISPLAY_NAME_PROJECTION,
                                    getSelection(), null, "displayName");
                    final StringBuilder sb = new StringBuilder();
                    if (c != null)
                    {
                        try
                        {
                            // Joins names with ", ": the first row goes in alone and each later
                            // row gets a prefix. Rows "Home" and "Work" give "Home, Work", and no
                            // rows give an empty summary.
                            if (c.moveToFirst())
                            {
                                sb.append(c.getString(DISPLAY_NAME_COLUMN));
                            }
                            while (c.moveToNext())
                            {
                                sb.append(", ").append(c.getString(DISPLAY_NAME_COLUMN));
                            }
                        }
                        finally
                        {
                            c.close();
                        }
                    }
                    return sb.toString();
                }

                // Rows whose flags column has the 1048576 bit set are always excluded. Unless
                // isPimEmailCardExchangeEnabled returns true, rows with a non-zero policyKey are
                // excluded too, which matches the accounts CardPreferencesFragment disables.
                private String getSelection()
                {
                    boolean allowExchange = SettingsCacheHelper.getInstance().isPimEmailCardExchangeEnabled();
                    return allowExchange ? "flags&1048576=0"
                                         : "flags&1048576=0 AND (policyKey IS NULL OR policyKey=0)";
                }

                @Override
                protected void onPostExecute(String s)
                {
                    // Runs on the UI thread once the query finishes, replacing the summary with
                    // the joined account names.
                    mCardSettings.setSummary(s);
                }
            }.execute();
        }
    }

    /**
     * Assigns the preference views to their respective views. Must be called
     * before use.
     */
    private void retrieveViews()
    {
        // These rows are looked up again in loadSettings. Among the rows cached here,
        // mTextSizeList is taken only from this method, and mCardSettings also comes from here.
        mAccountBackgroundAttachments = (TwoStatePreference) findPreference(PREFERENCE_BACKGROUND_ATTACHMENTS);
        mAutoShowPictures = (TwoStatePreference) findPreference(PREFERENCE_KEY_AUTO_SHOW_PICTURES);
        mIncludeOriginalPictures = (TwoStatePreference) findPreference(PREFERENCE_KEY_INCLUDE_ORIGINAL_MESSAGE);
        mEnableNotificationSound = (TwoStatePreference) findPreference(PREFERENCE_KEY_ENABLE_NOTIFICATION_SOUND);
        mAutoAdvance = (ListPreference) findPreference(PREFERENCE_KEY_AUTO_ADVANCE);
        mTextSizeList = (ListValuePreference) findPreference(PREFERENCE_KEY_TEXT_SIZE_PICKER);
        mCardSettings = findPreference(PREFERENCE_KEY_CARD_SETTINGS);

        // A missing card row is skipped entirely.
        if(mCardSettings != null) {
            if(SettingsCacheHelper.getInstance().isPimEmailCardEnabled()) {
                // Opening the card screen works like the message settings row: it replaces the
                // content area and adds a back stack entry, so Back returns here.
                mCardSettings.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(android.R.id.content, new CardPreferencesFragment());
                        ft.addToBackStack(null);
                        ft.commit();

                        return true;
                    }
                });
            }
            else
            {
                // Removed when the card feature is off, so loadSettings also skips its summary
                // query in that case.
                getPreferenceScreen().removePreference(mCardSettings);
            }
        }
    }

    @Override
    public void onResume()
    {
        // Runs loadSettings on every resume, so coming back from a sub-screen refreshes the stored
        // values and the card summary.
        loadSettings();
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean isAction = true;
        int value;

        // Called for every change, including keys that are later rejected, so the backup service
        // is told that app data changed.
        BackupManager.dataChanged(getActivity().getPackageName());
        String key = preference.getKey();
        // Holds at most the single VALUE subcounter sent with the switch events.
        HashMap<String, Integer> counters = new HashMap<String, Integer>(1);

        if (PREFERENCE_BACKGROUND_ATTACHMENTS.equals(key))
        {
            mPreferences.setBackgroundAttachments(((Boolean)newValue).booleanValue());
            // The switch state is logged as 1 for on and 0 for off; the same mapping is used for
            // the other switches below.
            value = ((Boolean)newValue).booleanValue() ? 1 : 0;
            counters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(), value);
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.AUTO_DOWNLOAD_ATTACHMENTS, counters);
        }
        else if (PREFERENCE_KEY_AUTO_SHOW_PICTURES.equals(key))
        {
            mPreferences.setAutoShowPictures(((Boolean)newValue).booleanValue());
            value = ((Boolean)newValue).booleanValue() ? 1 : 0;
            counters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(), value);
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.SHOW_EMBEDDED_IMAGE,  counters);
        }
        else if (PREFERENCE_KEY_INCLUDE_ORIGINAL_MESSAGE.equals(key))
        {
            mPreferences.setIncludeOriginalMessage(((Boolean)newValue).booleanValue());
            value = ((Boolean)newValue).booleanValue() ? 1 : 0;
            counters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(), value);
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.INCLUDE_ORIGINAL, counters);
        }
        else if (PREFERENCE_KEY_TEXT_SIZE_PICKER.equals(key))
        {
            // The text size row may send the index as an Integer or as a numeric String. For
            // example, "3" and 3 both store zoom index 3.
            final int index;
            if (newValue instanceof java.lang.Integer)
            {
                index = (Integer) newValue;
            }
            else
            {
                index = Integer.parseInt((String) newValue);
            }
            mPreferences.setTextZoom(index);
            // Updates the checked row and summary directly, since the stored index, not the row's
            // own value, is what loadSettings reads back.
            if (mTextSizeList != null)
            {
                mTextSizeList.setValueIndex(index);
                mTextSizeList.setSummary(mTextSizeList.getEntry());
            }
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.TEXT_SIZE);
        }
        else if (PREFERENCE_KEY_ENABLE_NOTIFICATION_SOUND.equals(key))
        {
            mPreferences.setEnableNotificationSound(((Boolean)newValue).booleanValue());

            value = ((Boolean)newValue).booleanValue() ? 1 : 0;
            counters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(), value);
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.NOTIFICATION_SOUND, counters);
        }
        else if (PREFERENCE_KEY_AUTO_ADVANCE.equals(key))
        {
            // The chosen string value is mapped to its position in the list's values, and that
            // position is the direction that is stored.
            int autoAdvanceDirectionPreference = mAutoAdvance.findIndexOfValue((String) newValue);
            mPreferences.setAutoAdvanceDirection(autoAdvanceDirectionPreference);
            mAutoAdvance.setValue((String) newValue);
            mAutoAdvance.setSummary(mAutoAdvance.getEntry());

            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.AUTO_ADVANCE);
        }
        else if(TEXT_FORMATTING_CONTROL.equals(key))
        {
            mPreferences.setRichTextFormatting(((Boolean)newValue).booleanValue());
            // The new value is saved, but returning false tells the framework not to apply it to
            // the switch itself.
            isAction = false;
        }
        else
        {
            // Changes from any key not matched above are rejected and nothing is stored.
            isAction = false;
        }

        return isAction;
    }

    //--------------------------------------------------------------------------------------------
    // Inline classes

    private static class TextSizeAdapter extends ListValuePreference.AbstractListValueAdapter
    {
        /**
         * Parallel arrays from resources: entries give the row titles and values give what
         * getValue returns for each position.
         */
        private String[] mEntries;
        private String[] mValues;

        /**
         * Indexed by row position, so the text size arrays must have no more than these five
         * items, or bindView goes out of bounds.
         */
        private static final int[] DRAWABLE_SELECTED = new int[]
        {
                R.drawable.ic_settings_aa_highlight_xsmall,
                R.drawable.ic_settings_aa_highlight_small,
                R.drawable.ic_settings_aa_highlight_medium,
                R.drawable.ic_settings_aa_highlight_large,
                R.drawable.ic_settings_aa_highlight_xlarge
        };

        private static final int[] DRAWABLE_NOT_SELECTED = new int[]
        {
                R.drawable.ic_settings_aa_xsmall,
                R.drawable.ic_settings_aa_small,
                R.drawable.ic_settings_aa_medium,
                R.drawable.ic_settings_aa_large,
                R.drawable.ic_settings_aa_xlarge
        };

        public TextSizeAdapter(ListValuePreference listView)
        {
            super(listView);
            // Uses the context held by the base adapter to load both string arrays once.
            final Resources res = mContext.getResources();
            mEntries = res.getStringArray(R.array.account_settings_text_size_entries);
            mValues = res.getStringArray(R.array.account_settings_text_size_values);
        }

        @Override
        public String getValue(int position)
        {
            // Gives the value string for a row, which the list preference uses as the chosen
            // value.
            return mValues[position];
        }

        @Override
        public void initView(ListValuePreference.ViewHolder holder, int position)
        {
            // Text size rows show no summary line; the image view at the end of the row holds the
            // size icon instead.
            holder.summaryView.setVisibility(View.GONE);
            holder.postView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindView(final ListValuePreference.ViewHolder holder, Context context, final int position)
        {
            holder.titleView.setText(mEntries[position]);
            // The row is marked selected only when it matches the list's checked item. That row's
            // radio button is checked and it shows the highlighted icon.
            final boolean isSelected = (position == mListView.getCheckedItem());
            holder.radioView.setChecked(isSelected);
            holder.postView.setImageResource(isSelected ? DRAWABLE_SELECTED[position]
                    : DRAWABLE_NOT_SELECTED[position]);
        }

        @Override
        public int getCount()
        {
            // The row count comes from the entries array, which also bounds every position the
            // other methods receive.
            return mEntries.length;
        }

        @Override
        public Object getItem(int position)
        {
            return mEntries[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Positions serve as ids, since the rows are fixed and never reordered.
            return position;
        }
    }
}
