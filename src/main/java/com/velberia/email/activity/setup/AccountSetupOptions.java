/*
 * Collects the options for a newly configured mail account (display name, check frequency, sync
 * window, sync toggles, bill handling, body load type) and then creates the account. The activity
 * reads SetupData, hosts one preference fragment, shows a protocol-specific tip and forwards the
 * Done button and permission results to that fragment. The fragment reads the activity's SetupData
 * in initData, so the activity must restore that data before the fragment is created. On Done, the
 * fragment first obtains any permissions the checked options need, copies the chosen values into
 * the Account and commits it on a worker thread. It then registers the system account and, in its
 * callback, either opens the security-policy screen or saves the account and finishes setup.
 */
package com.velberia.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.email.SecurityPolicy;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.special.BillEmailManager;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.Logging;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.LogMainEngine;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;
import com.velberia.pushserver.beans.RegBean;

import java.io.IOException;
import java.util.ArrayList;

import miui.app.AlertDialog;
import miui.app.ProgressDialog;
import miui.os.Build;
import miui.preference.AnimatedPreference;
import miui.preference.PreferenceActivity;
import miui.preference.PreferenceFragment;

/**
 * Host activity for the options screen: it owns the shared SetupData and the pending permission
 * callback, and the fragment below does all option handling and account creation.
 */
public class AccountSetupOptions extends PreferenceActivity {

    /**
     * The SimplePreferenceFragment found under R.id.simple_preference_fragment; the Done button
     * casts it back to that type, so it must be that class.
     */
    private Fragment fg;

    /**
     * Request code for the AccountSecurity screen started in optionsComplete; only this code is
     * handled in the fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_ACCEPT_POLICIES = 1;

    /**
     * Setup state shared with the fragment, which reads it directly through its activity reference
     * in initData, so it must be non-null before the fragment's onCreate runs.
     */
    protected SetupData mSetupData;

    private TextView account_options_tips;
    private Button done_action;

    /**
     * Flag from the launching intent; handed to the fragment on Done, which passes it on to
     * AccountSetupEng.actionSetNames when the account is saved.
     */
    private boolean mIsFromBIll;

    /**
     * One-shot receiver for the next permission result; a fragment sets it just before requesting
     * permissions, and it is cleared after delivery.
     */
    private PermissionCallback mPermissionCallback;

    /**
     * Key compared in onPreferenceChange; a preference with this key only has its animation state
     * toggled.
     */
    private static final String ANIMATED_PREFERENCE = "animated_preference";

    /**
     * Starts this screen with the SetupData parcel and bill flag under the same extra keys that
     * onCreate and onSaveInstanceState use, so those keys must stay in step.
     */
    public static void actionOptions(Activity fromActivity, SetupData setupData, boolean isFromBill) {
        Intent i = new ForwardingIntent(fromActivity, AccountSetupOptions.class);
        i.putExtra("com.android.email.setupdata", setupData);
        i.putExtra("is_from_bill", isFromBill);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        // The setup data is taken from the saved state, or else the launching intent, before
        // super.onCreate(), because on recreation the restored fragment runs onCreate() inside
        // super.onCreate() and its initData() reads mSetupData from this activity.
        if (null != savedInstanceState && null == mSetupData) {
            mSetupData = (SetupData) savedInstanceState.getParcelable("com.android.email.setupdata");
        }
        if (null != extras && null == mSetupData) {
            mSetupData = (SetupData) extras.getParcelable("com.android.email.setupdata");
        }
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setTitle(getResources().getString(R.string.account_setup_options_actionbar_title));
        setContentView(R.layout.account_setup_option_activity);
        // On recreation the framework restores the fragment itself, so a new one is added only
        // when none is found; commitNow attaches it synchronously so initActivityView can look it
        // up by id right after.
        if (getFragmentManager().findFragmentById(R.id.simple_preference_fragment) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.simple_preference_fragment, new SimplePreferenceFragment()).commitNow();
        }
        // Read after the fragment exists but before the Done listener is wired; the fragment only
        // receives this value when Done is pressed.
        mIsFromBIll=getIntent().getBooleanExtra("is_from_bill",false);
        initActivityView();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    /**
     * Caches the fragment, sets the protocol tip and wires Done; a click first records
     * first-account setup, then hands control to the fragment's permission and save flow.
     */
    private void initActivityView() {
        fg = getFragmentManager().findFragmentById(R.id.simple_preference_fragment);
        account_options_tips = (TextView) findViewById(R.id.setup_option_tip);
        setEndTips();
        done_action = (Button) findViewById(R.id.done_btn);
        done_action.setText(R.string.done_action);
        done_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordCreateAccountBehavior();
                SimplePreferenceFragment singlePreferenceFragment = (SimplePreferenceFragment) fg;
                singlePreferenceFragment.onActionDoneBtnClick(mIsFromBIll);
            }
        });
    }

    /**
     * Queries the app's account list; when it is null or empty, the account being created is the
     * first one, so an analytics event is recorded, auto-start is enabled if not already allowed,
     * and the advertisement address loader is initialized. The finally block closes the cursor
     * whenever the query returned one.
     */
    private void recordCreateAccountBehavior() {
        // The fragment's activity is this activity, so this is the same resolver as
        // getContentResolver().
        ContentResolver resolver = fg.getActivity().getContentResolver();
        Cursor accountsCursor = null;
        try {
            accountsCursor = resolver.query(MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);

            if (accountsCursor == null || accountsCursor.getCount() == 0) {
                KingsoftAgent.onEventHappened("WPSMAIL_AS44");

                if(!PermissionUtil.canAutoStart(getBaseContext())){
                    PermissionUtil.setAutoStart(getBaseContext(), true);
                }
                AdvertisementAddressLoader.initAdvertisementAddressLoader();
            }

        } finally {
            if (accountsCursor != null) {
                accountsCursor.close();
            }
        }
    }

    /**
     * Chooses the tip shown above the options: the IMAP text by default, with the POP3 or EAS text
     * for those protocols. Only pop3 and eas make the view visible; other protocols keep the
     * layout's visibility and only get the text. Any exception, such as a missing account or
     * receive HostAuth, leaves the tip untouched.
     */
    private void setEndTips(){
        int tips = R.string.preference_imap_tips;
        try{
            Account account = mSetupData.getAccount();
            String protocol = account.mHostAuthRecv.mProtocol;
            if(protocol.equals("pop3")){
                account_options_tips.setVisibility(View.VISIBLE);
                tips = R.string.preference_pop_tips;
            }else if(protocol.equals("eas")){
                account_options_tips.setVisibility(View.VISIBLE);
                tips = R.string.preference_eas_tips;
            }
            account_options_tips.setText(tips);
        }catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored after super so the next onCreate can take SetupData from the saved state before
        // creating the fragment.
        outState.putParcelable("com.android.email.setupdata", mSetupData);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
    }

    /**
     * Delivers the result to whichever fragment registered last, then drops it. Results that
     * arrive with no callback registered are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionCallback != null) {
            mPermissionCallback.onPermissionCallback(requestCode, permissions, grantResults);
            mPermissionCallback = null;
        }
    }

    /**
     * Builds the options from XML, fills protocol-dependent defaults, reacts to each change and
     * runs the Done flow: permissions, filling the Account, committing it, registering the system
     * account, then security handling and final save.
     */
    public static class SimplePreferenceFragment extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener, PermissionCallback {

        private static String TAG = SimplePreferenceFragment.class.getSimpleName();
        /**
         * The key constants must match the keys in R.xml.account_options_preferences, because
         * initView looks each preference up by them.
         */
        private static final String ACCOUNT_SETTINGS_NAME_LABEL = "account_settings_name_label";
        private static final String ACCOUNT_SETTINGS_MAIL_CHECK_FREQUENCY_LABEL = "account_settings_mail_check_frequency_label";
        private static final String ACCOUNT_SETUP_OPTIONS_MAIL_WINDOW_LABEL = "account_setup_options_mail_window_label";
        private static final String ACCOUNT_SETTINGS_SYNC_CONTACTS_PREFERENCE = "account_settings_sync_contacts_summary";
        private static final String ACCOUNT_SETTINGS_SYNC_CALENDAR_PREFERENCE = "account_settings_sync_calendar_summary";
        private static final String ACCOUNT_SETTINGS_BACKGROUND_ATTACHMENTS_PREFERENCE = "account_settings_background_attachments_summary";
        private static final String ACCOUNT_OPTIONS_MIBILL_RESOLVE = "account_mibill_resolve";
        private static final String ACCOUNT_SETUP_OPTIONS_BODY_LOAD_TYPE = "account_setup_options_body_load_type";

        private EditTextPreference account_settings_name_label;
        private ListPreference account_settings_mail_check_frequency_label;
        private ListPreference account_setup_options_mail_window_label;
        private CheckBoxPreference account_settings_sync_contacts_summary;
        private CheckBoxPreference account_settings_sync_calendar_summary;
        private CheckBoxPreference account_settings_background_attachments_summary;
        private PreferenceCategory account_options_sync_cate;

        private CheckBoxPreference account_mibill_resolve;
        private ListPreference account_setup_options_body_load_type;

        private boolean mIsFromBIll;

        private EmailServiceUtils.EmailServiceInfo mServiceInfo;

        /**
         * Host activity, set only when the fragment is attached to an AccountSetupOptions; most
         * methods below dereference it without a check.
         */
        private AccountSetupOptions mContext;
        private SetupData mSetupData;
        private Account mAccount;

        /**
         * Created lazily on the first enable of the bill option and reused on later enables.
         */
        private miuix.appcompat.app.WpsAlertDialog mMiBillDialog;
        /**
         * Only the positive button stores the bill switch as on, keyed by the account's email
         * address.
         */
        private DialogInterface.OnClickListener miBillPosBtnLis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.get(mContext, mAccount.getEmailAddress()).setBillSwitch(true);
            }
        };

        /**
         * On dismiss, the checkbox is reset from the stored switch. If the dialog is closed
         * without the positive button, the box shown as checked by the change falls back to the
         * stored value.
         */
        private DialogInterface.OnDismissListener miBillDismissLis = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                account_mibill_resolve.setChecked(AccountPreferences.get(mContext, mAccount.getEmailAddress()).isBillSwitchOn());
            }
        };

        /**
         * Plain factory; the activity itself creates the fragment with the constructor.
         */
        public static SimplePreferenceFragment initialize() {
            SimplePreferenceFragment fragment = new SimplePreferenceFragment();
            return fragment;
        }

        /**
         * Resolves every preference field by key; it must run after addPreferencesFromResource, or
         * findPreference has nothing to return.
         */
        private void initView() {
            account_settings_name_label = (EditTextPreference) findPreference(ACCOUNT_SETTINGS_NAME_LABEL);
            account_settings_name_label.setOnPreferenceChangeListener(this);
            final EditText mAccountNameEd = account_settings_name_label.getEditText();
            // When the name field gains focus, the cursor is moved to the end of the existing text
            // rather than the start.
            mAccountNameEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mAccountNameEd.setSelection(mAccountNameEd.getText().length());
                    }
                }
            });

            account_settings_mail_check_frequency_label = (ListPreference) findPreference(ACCOUNT_SETTINGS_MAIL_CHECK_FREQUENCY_LABEL);
            account_setup_options_mail_window_label = (ListPreference) findPreference(ACCOUNT_SETUP_OPTIONS_MAIL_WINDOW_LABEL);
            account_settings_sync_contacts_summary = (CheckBoxPreference) findPreference(ACCOUNT_SETTINGS_SYNC_CONTACTS_PREFERENCE);
            account_settings_sync_calendar_summary = (CheckBoxPreference) findPreference(ACCOUNT_SETTINGS_SYNC_CALENDAR_PREFERENCE);
            account_settings_background_attachments_summary = (CheckBoxPreference) findPreference(ACCOUNT_SETTINGS_BACKGROUND_ATTACHMENTS_PREFERENCE);
            account_options_sync_cate = (PreferenceCategory) findPreference("account_options_sync_cate");
            account_mibill_resolve = (CheckBoxPreference) findPreference(ACCOUNT_OPTIONS_MIBILL_RESOLVE);
            account_setup_options_body_load_type = (ListPreference)findPreference(ACCOUNT_SETUP_OPTIONS_BODY_LOAD_TYPE);

        }

        /**
         * With isInit true, shows the account's display name cut before its first '@' (a name of
         * the form local@domain becomes local) as both summary and edit text. With isInit false,
         * copies the current summary into the sender name if it is non-empty. Any exception, such
         * as a null display name, is swallowed.
         */
        public void setNickName(boolean isInit) {
            try{
                String nickName = mSetupData.getAccount().getDisplayName();
                if(isInit){
                    if(nickName.contains("@")){
                        nickName = nickName.split("@")[0];
                    }
                    account_settings_name_label.setSummary(nickName);
                    account_settings_name_label.setText(nickName);
                }
                else{
                    String currentName = account_settings_name_label.getSummary().toString();
                    if (!TextUtils.isEmpty(currentName)){
                        mSetupData.getAccount().setSenderName(currentName);
                    }
                }
            }catch (Exception e) {}
        }


        /**
         * Takes the activity's SetupData and Account, looks up service capabilities for the
         * receive protocol, then sets defaults for every option. checkFrequencyLabel runs first
         * because it may swap the frequency arrays, and the default index is counted in the final
         * array.
         */
        private void initData() {
            if(getActivity() instanceof AccountSetupOptions){
                mContext = (AccountSetupOptions)getActivity();
                mSetupData = mContext.mSetupData;
                mAccount = mContext.mSetupData.getAccount();
            }

            // Service capabilities decide below which sync options stay in the category and, in
            // onDone, whether the bit 0x4000 may be set.
            mServiceInfo = EmailServiceUtils.getServiceInfo(mContext, mAccount.mHostAuthRecv.mProtocol);

            setNickName(true);


            checkFrequencyLabel();
            int freq_len = account_settings_mail_check_frequency_label.getEntryValues().length;
            // The default is the third entry from the end; with seven values, freq_len is 7 and
            // the index is 4.
            account_settings_mail_check_frequency_label.setValueIndex(freq_len - 3);
            account_settings_mail_check_frequency_label.setSummary(account_settings_mail_check_frequency_label.getEntry());
            account_settings_mail_check_frequency_label.setOnPreferenceChangeListener(this);
            account_setup_options_mail_window_label.setOnPreferenceChangeListener(this);
            account_setup_options_mail_window_label.setDialogTitle("");
            // For non-EAS accounts the title changes and the last value of the XML array is
            // chosen. For EAS the EAS arrays are loaded and index 2 is chosen, so that array needs
            // at least three values.
            if(!mContext.mSetupData.getAccount().mHostAuthRecv.mProtocol.equals("eas")){
                account_setup_options_mail_window_label.setTitle(R.string.account_setup_options_mail_window_label_imap_or_pop3);
                account_setup_options_mail_window_label.setValueIndex(account_setup_options_mail_window_label.getEntryValues().length - 1);
            }else{
                account_setup_options_mail_window_label.setEntryValues(R.array.account_settings_mail_window_values_eas);
                account_setup_options_mail_window_label.setEntries(R.array.account_settings_mail_window_entries_eas);
                account_setup_options_mail_window_label.setValueIndex(2);
            }
            // The summary mirrors the chosen entry, just as onPreferenceChange keeps it in step
            // later.
            account_setup_options_mail_window_label.setSummary(account_setup_options_mail_window_label.getEntry());


            // Calendar and contact sync start checked and background attachments unchecked. These
            // are only initial states; permissions are requested on a later toggle or on Done.
            account_settings_sync_calendar_summary.setChecked(true);
            account_settings_sync_contacts_summary.setChecked(true);
            account_settings_sync_calendar_summary.setOnPreferenceChangeListener(this);
            account_settings_sync_contacts_summary.setOnPreferenceChangeListener(this);
            account_settings_background_attachments_summary.setChecked(false);
            account_settings_background_attachments_summary.setOnPreferenceChangeListener(this);
            if (Build.IS_INTERNATIONAL_BUILD) {
                account_settings_background_attachments_summary
                        .setTitle(R.string.account_settings_background_attachments_summary_inter);
            }
            else {
                account_settings_background_attachments_summary
                        .setTitle(R.string.account_settings_background_attachments_summary);
            }

            // Options the service cannot handle are removed from the category.
            // onActionDoneBtnClick tests for contacts and calendar being in the category before
            // checking their permissions.
            if (!mServiceInfo.syncContacts) {
                account_options_sync_cate.removePreference(account_settings_sync_contacts_summary);
            }
            if (!mServiceInfo.syncCalendar) {
                account_options_sync_cate.removePreference(account_settings_sync_calendar_summary);
            }
            if(!mServiceInfo.offerAttachmentPreload){
                account_options_sync_cate.removePreference(account_settings_background_attachments_summary);
            }

            // The bill checkbox starts from the switch already stored for this email address.
            account_mibill_resolve.setChecked(AccountPreferences.get(mContext, mAccount.getEmailAddress()).isBillSwitchOn());
            account_mibill_resolve.setOnPreferenceChangeListener(this);
            account_setup_options_body_load_type.setOnPreferenceChangeListener(this);
            // Default body load type is 2, or 1 when the protocol string contains "pop". Utils
            // fills the entries for the protocol first, so setValue and getEntry resolve against
            // that list.
            int defBodyLoadType = 2;
            if(mContext.mSetupData.getAccount().mHostAuthRecv.mProtocol.contains("pop")){
                defBodyLoadType = 1;
            }
            Utils.messageBodyLoadPreferenceOptions(mContext, account_setup_options_body_load_type,mContext.mSetupData.getAccount().mHostAuthRecv.mProtocol);
            account_setup_options_body_load_type.setValue(String.valueOf(defBodyLoadType));
            account_setup_options_body_load_type.setSummary(account_setup_options_body_load_type.getEntry());
            // On tablet UI the body load option is only removed from the category; the field stays
            // set, so onDone still reads its value.
            if (Utils.useTabletUI(mContext.getResources())) {
            	account_options_sync_cate.removePreference(account_setup_options_body_load_type);
            }
            mContext.invalidateOptionsMenu();
        }

        /**
         * pop3 uses the non-push frequency arrays. For imap, IDLE support is saved to MailPrefs
         * and those arrays are used only when IDLE is unsupported. Other protocols keep the arrays
         * from XML, and any exception leaves them as they are.
         */
        private void checkFrequencyLabel(){
            try {
                Account account = mContext.mSetupData.getAccount();
                String protocol = account.mHostAuthRecv.mProtocol;
                if(protocol.equals("pop3")){
                    account_settings_mail_check_frequency_label.setEntries(R.array.account_settings_check_frequency_entries);
                    account_settings_mail_check_frequency_label.setEntryValues(R.array.account_settings_check_frequency_values);
                }else if (protocol.equals("imap")) {
                    //imap 不支持IDEL用以下frequency
                    boolean supportPush = account.supportIdel;
                    MailPrefs.setSupportIDEL(getActivity(), account.mEmailAddress, supportPush);
                    if(!supportPush){
                        account_settings_mail_check_frequency_label.setEntries(R.array.account_settings_check_frequency_entries);
                        account_settings_mail_check_frequency_label.setEntryValues(R.array.account_settings_check_frequency_values);
                    }
                }
            } catch (Exception e) {}
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Order matters: the XML must be inflated before initView resolves preferences, and
            // initView must fill the fields before initData uses them.
            addPreferencesFromResource(R.xml.account_options_preferences);
            initView();
            initData();
        }

        /**
         * Linear search for key among values, returning the entry at the same position. With
         * values {"15","30","60"} and key "30", it returns entry[1]. When nothing matches, the
         * index stays 0 and the first entry is returned.
         */
        private String getIndexFromList(Object[] values, String key, Object[] entry) {
            int index = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i].toString().equals(key)) {
                    index = i;
                    break;
                }
            }
            return entry[index].toString();
        }

        /*
         * Handles value changes of all option preferences.
         *
         * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Each key block below is tested on its own rather than as a chain. The method always
            // returns true, so the framework then applies the new value to the preference.
            final String key = preference.getKey();
            if (ANIMATED_PREFERENCE.equals(key)) {
                // The double cast through Object lets the compiler accept the cast from Preference
                // to AnimatedPreference.
                AnimatedPreference ap = (AnimatedPreference) (Object) preference;
                ap.setAnimating((Boolean) newValue);
            }
            else {
                if (ACCOUNT_SETTINGS_NAME_LABEL.equals(key)) {
                    // The trimmed name becomes both summary and text; setNickName(false) later
                    // reads the summary as the sender name.
                    String nickName=newValue.toString().trim();
                    account_settings_name_label.setSummary(nickName);
                    account_settings_name_label.setText(nickName);
                    KingsoftAgent.onEventHappened("WPSMAIL_ASO00");
                }

                if (ACCOUNT_SETTINGS_MAIL_CHECK_FREQUENCY_LABEL.equals(key)) {
                    account_settings_mail_check_frequency_label.setSummary(
                            getIndexFromList(account_settings_mail_check_frequency_label.getEntryValues(),
                                    newValue.toString(), account_settings_mail_check_frequency_label.getEntries()));

                    // Analytics only: the new value is compared with positions 0 to 5 of the push
                    // frequency values. A value that matches none of the six sends no event, and
                    // the summary update above does not depend on this.
                    String[] checkFrequency = mContext.getResources().getStringArray(R.array.account_settings_check_frequency_values_push);
                    if (newValue.toString().equals(checkFrequency[0])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO01");
                    } else if (newValue.toString().equals(checkFrequency[1])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO02");
                    } else if (newValue.toString().equals(checkFrequency[2])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO03");
                    } else if (newValue.toString().equals(checkFrequency[3])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO04");
                    } else if (newValue.toString().equals(checkFrequency[4])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO05");
                    } else if (newValue.toString().equals(checkFrequency[5])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO06");
                    }
                    LogMainEngine.getInstance().d(15, "account SyncInterval is" + newValue);
                }
                if (ACCOUNT_SETUP_OPTIONS_MAIL_WINDOW_LABEL.equals(key)) {
                    account_setup_options_mail_window_label.setSummary(
                            getIndexFromList(account_setup_options_mail_window_label.getEntryValues(),
                                    newValue.toString(), account_setup_options_mail_window_label.getEntries()));
                    // The plain value array is used by default, and the "with_default" variant is
                    // used when the receive protocol does not contain "eas". If reading HostAuth
                    // throws, the plain array stays.
                    String[] syncDay = mContext.getResources().getStringArray(R.array.account_settings_mail_window_values);
                    try  {
                        HostAuth hostAuth = mAccount.getOrCreateHostAuthRecv(mContext);
                        if (!hostAuth.mProtocol.contains("eas")) {
                            syncDay = mContext.getResources().getStringArray(R.array.account_settings_mail_window_values_with_default);
                        }
                    } catch (Exception e){}
                    // Positions 0 to 4 map to one event each. Position 5 depends on array length:
                    // a 6-long array sends WPSMAIL_ASO0D, any other length sends WPSMAIL_ASO0E. A
                    // 7-long array's position 6 also sends WPSMAIL_ASO0D, so with 7 values,
                    // syncDay[5] gives ASO0E and syncDay[6] gives ASO0D.
                    if (newValue.toString().equals(syncDay[0])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO08");
                    } else if (newValue.toString().equals(syncDay[1])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO09");
                    } else if (newValue.toString().equals(syncDay[2])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0A");
                    } else if (newValue.toString().equals(syncDay[3])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0B");
                    } else if (newValue.toString().equals(syncDay[4])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0C");
                    } else if (syncDay.length != 6 && newValue.toString().equals(syncDay[5])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0E");
                    } else if (syncDay.length == 6 && newValue.equals(syncDay[5]))
                    {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0D");
                    }
                    else if (syncDay.length == 7 && newValue.equals(syncDay[6])) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO0D");
                    }
                }
                // Enabling shows the confirmation dialog, and the switch is stored only by its
                // positive button. Disabling stores the switch as off immediately with no dialog.
                if(ACCOUNT_OPTIONS_MIBILL_RESOLVE.equals(key)){
                    if (((Boolean)newValue).booleanValue()) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO16");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO17");
                    }
                    if(((Boolean)newValue).booleanValue()) {
                        if (mMiBillDialog == null) {
                            mMiBillDialog = BillEmailManager.getInstance().createAlertDialog(
                                    mContext,
                                    miBillPosBtnLis,
                                    miBillDismissLis);
                        }
                        mMiBillDialog.show();
                    }
                    else {
                        AccountPreferences.get(mContext, mAccount.getEmailAddress()).setBillSwitch(false);
                    }
                }
                // Only enabling asks for calendar permission, under the toggle-time request code.
                // A denial unchecks the box again in onPermissionCallback.
                if (ACCOUNT_SETTINGS_SYNC_CALENDAR_PREFERENCE.equals(key)) {
                    if (((Boolean) newValue).booleanValue()) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO12");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO13");
                    }
                    if (((Boolean) newValue).booleanValue()) {
                        checkCalendarPermission(PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CALENDAR);
                    }
                }
                // Same pattern as calendar: enabling requests contact permissions, and a denial
                // later unchecks the box.
                if (ACCOUNT_SETTINGS_SYNC_CONTACTS_PREFERENCE.equals(key)) {
                    if (((Boolean) newValue).booleanValue()) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO10");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO11");
                    }
                    if (((Boolean) newValue).booleanValue()) {
                        checkContactPermission(PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CONTACTS);
                    }
                }
                // Enabling background attachment download requests external storage write
                // permission; a denial unchecks the box and shows a toast.
                if (ACCOUNT_SETTINGS_BACKGROUND_ATTACHMENTS_PREFERENCE.equals(key)) {
                    if (((Boolean) newValue).booleanValue()) {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO14");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_ASO15");
                    }
                    if (((Boolean) newValue).booleanValue()) {
                        checkExternalStoragePermission(PermissionUtil.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
                // Updates the summary from the entry matching the new value, sets the value
                // explicitly so getValue returns it now, and stores the parsed type in the
                // account's preferences right away, keyed by email address.
                if (ACCOUNT_SETUP_OPTIONS_BODY_LOAD_TYPE.equals(key)) {
                    String summary = newValue.toString();
                    int index = account_setup_options_body_load_type.findIndexOfValue(summary);
                    account_setup_options_body_load_type.setSummary(account_setup_options_body_load_type.getEntries()[index]);
                    account_setup_options_body_load_type.setValue(summary);
                    int loadType = Integer.parseInt(account_setup_options_body_load_type.getValue());
                    AccountPreferences prefs = AccountPreferences.get(mContext, mAccount.getEmailAddress().toString());
                    prefs.setBodyLoadType(loadType);

                }
            }

            return true;
        }

        /**
         * Checks permissions in the order contacts, calendar, storage, and stops at the first
         * group still missing. The request uses a Done-specific code (1105, 1109, 1101), and
         * onPermissionCallback calls this method again on a grant. onDone therefore runs only once
         * every needed group is granted. Contacts and calendar count only if still in the category
         * and checked; storage counts whenever its box is checked.
         */
        public void onActionDoneBtnClick(boolean isFromBIll) {
            mIsFromBIll=isFromBIll;
            boolean needPermission = false;
            if (account_options_sync_cate.findPreference(ACCOUNT_SETTINGS_SYNC_CONTACTS_PREFERENCE) != null
                    && account_settings_sync_contacts_summary.isChecked()) {
                needPermission = !checkContactPermission(1105);
                if (needPermission)
                    return;
            }
            if (account_options_sync_cate.findPreference(ACCOUNT_SETTINGS_SYNC_CALENDAR_PREFERENCE) != null
                    && account_settings_sync_calendar_summary.isChecked()) {
                needPermission = !checkCalendarPermission(1109);
                if (needPermission)
                    return;
            }
            if (account_settings_background_attachments_summary.isChecked()) {
                needPermission = !checkExternalStoragePermission(1101);
                if (needPermission)
                    return;
            }
            onDone();
        }

        /**
         * Acts only on an account not yet saved. Once the account is saved, further Done taps do
         * nothing here. It fills the Account from the options, marks it incomplete, applies any
         * policy hold, stores the body load type, then shows progress and starts the background
         * add.
         */
        private void onDone() {
            final Account account = mSetupData.getAccount();
            if (!account.isSaved()) {
                // Finish setting up the account, and commit it to the database
                // Set up the account name and display name.  These are both set to the
                // email address the user has entered.
                if (account.mHostAuthRecv == null) {
                    throw new IllegalStateException("in AccountSetupOptions with null mHostAuthRecv");
                }
                final String accountName = account.getEmailAddress();
                // Copies the nickname summary into the sender name; the display name is then set
                // to the email address on the next lines.
                setNickName(false);
                account.mEmailAddress = accountName;
                account.setDisplayName(accountName);
                // The bit 0x4000 is cleared and set again only when the service offers attachment
                // preload and the box is checked. For example, flags 0x4001 with the box unchecked
                // become 0x0001.
                int newFlags = account.getFlags() & ~0x4000;
                if (mServiceInfo.offerAttachmentPreload && account_settings_background_attachments_summary.isChecked()) {
                    newFlags |= 0x4000;
                }
                account.setFlags(newFlags);

                // The stored values are strings, so Integer.valueOf needs them to be numeric;
                // values that are not numeric throw NumberFormatException here.
                account.setSyncLookback(Integer.valueOf(account_setup_options_mail_window_label.getValue()));
                account.setSyncInterval(Integer.valueOf(account_settings_mail_check_frequency_label.getValue()));
                // FLAGS_INCOMPLETE stays set until optionsComplete clears it after the system
                // account has been created.
                account.mFlags |= Account.FLAGS_INCOMPLETE;

                // A pending policy puts the account on security hold, which makes optionsComplete
                // open the AccountSecurity screen instead of saving directly.
                if (mSetupData.getPolicy() != null) {
                    account.mFlags |= Account.FLAGS_SECURITY_HOLD;
                    account.mPolicy = mSetupData.getPolicy();
                }

                if (account_setup_options_body_load_type != null) {
                    int loadType = Integer.parseInt(account_setup_options_body_load_type.getValue());
                    AccountPreferences prefs = AccountPreferences.get(getActivity(), accountName);
                    prefs.setBodyLoadType(loadType);
                }

                // The dialog is shown before the background work starts. In this class it is
                // dismissed only when replaced by a new one or in onDestroy.
                showCreateAccountDialog();
                addAccountAsync(account);
            }
        }


        /**
         * Runs on the parallel executor. The lock plus the isSaved check makes a second
         * overlapping run return once the first one's commit has saved the account. The sync
         * checkboxes are read inside the task, after any permission changes. The result of
         * setupAccountManagerAccount arrives in mAccountManagerCallback.
         */
        private void addAccountAsync(final Account account) {
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    synchronized (mAddAccountLock) {
                        if (account.isSaved()) {
                            LogUtils.e("Email", "The Account is saved and must return");
                            return;
                        }

                        // Calendar and contact sync are set up only when the service supports them
                        // and the box is still checked.
                        boolean setupCalendar = mServiceInfo.syncCalendar
                                && account_settings_sync_calendar_summary.isChecked();
                        boolean setupContacts = mServiceInfo.syncContacts
                                && account_settings_sync_contacts_summary.isChecked();


                        AccountSettingsUtils.commitSettings(mContext, account);

                        SystemClock.sleep(1000);

                        // Finally, setup the AccountManager
                        EmailServiceUtils.setupAccountManagerAccount(mContext, account, true,
                                setupCalendar, setupContacts, mAccountManagerCallback);
                        // Set up default inbox notification settings for this account.
                        AccountPreferences.get(mContext, account.getEmailAddress()).
                                setDefaultInboxNotificationsEnabled(true);

                        // Push topic subscription happens only when a RegBean instance already
                        // exists.
                        if (RegBean.hasInstance()) {
                            RegBean.getInstance().subscribeAccountTopic(account.getEmailAddress());
                        }
                    }
                }
            });
        }

        /**
         * Zero-length array used only as the monitor for addAccountAsync; each fragment instance
         * has its own lock.
         */
        private byte[] mAddAccountLock = new byte[0];
        private ProgressDialog mCreateAccountDialog = null;

        /**
         * A dialog that is still showing is dismissed first, so only one progress dialog is
         * referenced and shown at a time.
         */
        private void showCreateAccountDialog(){
            if (mCreateAccountDialog != null && mCreateAccountDialog.isShowing()) {
                mCreateAccountDialog.dismiss();
                mCreateAccountDialog = null;
            }
            mCreateAccountDialog = new ProgressDialog(mContext);
            mCreateAccountDialog.setIndeterminate(true);
            mCreateAccountDialog.setCanceledOnTouchOutside(false);
            mCreateAccountDialog.setMessage(getString(R.string.account_setup_creating_account_msg));

            mCreateAccountDialog.show();
        }

         /**
          * getResult throws if the add was canceled or failed on I/O or authentication; each case
          * is logged and leads to the error dialog. On success, optionsComplete is posted to the
          * UI thread because it touches views and may start an activity.
          */
         AccountManagerCallback<Bundle> mAccountManagerCallback =
             new AccountManagerCallback<Bundle>() {
                 @Override
                 public void run(AccountManagerFuture<Bundle> future) {
                 boolean isOk = false;
                 try {
                     future.getResult();
                     isOk = true;
                 } catch (OperationCanceledException e) {
                     LogUtils.d(Logging.LOG_TAG, "addAccount was canceled");
                 } catch (IOException e) {
                     LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e);
                 } catch (AuthenticatorException e) {
                     LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e);
                 }
                 if (!isOk) {
                     showErrorDialog(R.string.account_setup_failed_dlg_auth_message,
                             R.string.system_account_create_failed);
                 } else {
                     mContext.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             optionsComplete();
                         }
                     });
                 }
             }
         };

         /**
          * Posts to the UI thread, so it can be called from the AccountManager callback. The
          * dialog's only button finishes the host activity.
          */
         private void showErrorDialog(final int msgResId, final Object... args) {
             mContext.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     new AlertDialog.Builder(mContext)
                     .setTitle(getString(R.string.account_setup_failed_dlg_title))
                     .setMessage(getString(msgResId, args))
                     .setCancelable(true)
                     .setPositiveButton(
                             getString(R.string.account_setup_failed_dlg_edit_details_action),
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     if (mContext != null) {
                                         mContext.finish();
                                     }
                                 }
                             })
                             .show();
                 }
             });
}

         /**
          * Handles the result from AccountSecurity: a canceled result saves the account with the
          * security hold kept, and any other result saves it with the hold cleared.
          */
         @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
             switch (requestCode) {
                 case REQUEST_CODE_ACCEPT_POLICIES:
                     if (resultCode == Activity.RESULT_CANCELED) {
                         saveAccountAndFinish(false);
                     }
                     else {
                         saveAccountAndFinish(true);
                     }
                     break;
             }
        }

         /**
         * Called once the system account has been created.  Clears the incomplete flag and
         * either asks for the security policies or saves the account in the background.
         */
         private void optionsComplete() {
             AccountAuthenticatorResponse authenticatorResponse =
                 mSetupData.getAccountAuthenticatorResponse();
             if (authenticatorResponse != null) {
                 // Send the success response back to the Authenticator.
                 authenticatorResponse.onResult(null);

                 // Clear the reference to the authenticator response, since it's no
                 // longer valid.
                 mSetupData.setAccountAuthenticatorResponse(null);
             }

             Account account = mSetupData.getAccount();
             // Clear incomplete settings flag
             account.mFlags &= ~Account.FLAGS_INCOMPLETE;
             // Persists the cleared incomplete flag before either branch below continues.
             AccountSettingsUtils.commitSettings(mContext, account);

             // If the account is held for security policies,
             // go ahead and immediately put up the provisioning dialog.
             if (((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) &&
                     isAdded()) {
                 Intent intent = AccountSecurity.actionUpdateSecurityIntent(mContext,
                         account.mId, false);
                 startActivityForResult(intent, REQUEST_CODE_ACCEPT_POLICIES);
             } else {
                 saveAccountAndFinish(true);
                 try {
                     // After saving is queued, an EAS account is synced through SecurityPolicy;
                     // other protocols ask the account's service to refresh the folder list.
                     String protocol = account.getProtocol(mContext);
                     if (protocol.equals(getResources().getString(R.string.protocol_eas))) {
                         SecurityPolicy.syncAccount(mContext, account);
                     }
                     else {
                         EmailServiceProxy proxy = EmailServiceUtils.getServiceForAccount(mContext, account.mId);
                         proxy.updateFolderList(account.mId);
                     }
                 }
                 catch (RemoteException e) {
                     // Comms error - we don't care here
                 }
             }
         }

         @Override
         public void onDestroy() {
             // The progress dialog is dismissed before the fragment goes away, so its window is
             // not left attached to a finishing activity.
             if (mCreateAccountDialog != null && mCreateAccountDialog.isShowing()) {
                 mCreateAccountDialog.dismiss();
                 mCreateAccountDialog = null;
             }
             super.onDestroy();
         }

        /**
         * AsyncTask.execute runs tasks serially on a background thread. The task optionally clears
         * the security hold, commits the account, enables services, starts the protocol's service,
         * and finally hands SetupData and the bill flag to AccountSetupEng.actionSetNames.
         */
        public void saveAccountAndFinish(final boolean clearHold) {
            AsyncTask<Void, Void, Void> saveAccountTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Account account = mSetupData.getAccount();
                    if (clearHold) {
                        // Clear security hold and update the account object
                        account.mFlags &= ~Account.FLAGS_SECURITY_HOLD;
                    }
                    AccountSettingsUtils.commitSettings(mContext, account);
                    Utils.setServicesEnabledSync(mContext);
                    EmailServiceUtils.startService(mContext, account.mHostAuthRecv.mProtocol);
                    AccountSetupEng.getInstance().actionSetNames(mContext, mSetupData, mIsFromBIll);
                    return null;
                }
            };
            saveAccountTask.execute();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Home finishes the host activity and the item counts as handled; other items go to
            // the superclass.
            if (item.getItemId() == android.R.id.home && mContext != null) {
                mContext.finish();
            }else{
                return super.onOptionsItemSelected(item);
            }
            return true;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * Requests only the contact permissions still missing and registers this fragment as the
         * one-shot callback. It returns true only when both are already granted; false means a
         * request is pending and its result arrives in onPermissionCallback.
         */
        private boolean checkContactPermission(int requestCode) {
            ArrayList<String> requested = new ArrayList<String>();
            final AccountSetupOptions activity = (AccountSetupOptions)getActivity();
            if (!PermissionUtil.grantedPermission(activity, "android.permission.READ_CONTACTS")) {
                requested.add("android.permission.READ_CONTACTS");
            }
            if (!PermissionUtil.grantedPermission(activity, "android.permission.WRITE_CONTACTS")) {
                requested.add("android.permission.WRITE_CONTACTS");
            }
            if (requested.size() > 0) {
                activity.setPermissionCallback(this);
                ActivityCompat.requestPermissions(activity,
                        requested.toArray(new String[requested.size()]), requestCode);
                return false;
            }
            return true;
        }

        /**
         * Same pattern as contacts, for read and write calendar permission.
         */
        private boolean checkCalendarPermission(int requestCode) {
            final AccountSetupOptions activity = (AccountSetupOptions)getActivity();
            ArrayList<String> requested = new ArrayList<String>();
            if (!PermissionUtil.grantedPermission(activity, "android.permission.READ_CALENDAR")) {
                requested.add("android.permission.READ_CALENDAR");
            }
            if (!PermissionUtil.grantedPermission(activity, "android.permission.WRITE_CALENDAR")) {
                requested.add("android.permission.WRITE_CALENDAR");
            }
            if (requested.size() > 0) {
                activity.setPermissionCallback(this);
                ActivityCompat.requestPermissions(activity,
                        requested.toArray(new String[requested.size()]), requestCode);
                return false;
            }
            return true;
        }

        /**
         * Single-permission version for external storage write; false means a request is now
         * pending.
         */
        private boolean checkExternalStoragePermission(int requestCode) {
            if (!PermissionUtil.grantedPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AccountSetupOptions activity = (AccountSetupOptions) getActivity();
                activity.setPermissionCallback(this);
                ActivityCompat.requestPermissions(activity,
                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                        requestCode);
                return false;
            }
            return true;
        }

        /**
         * Two groups of codes. Java rejects duplicate case labels, so the PermissionUtil codes
         * differ from 1101, 1105 and 1109. For toggle-time codes, a denial unchecks the matching
         * box and shows a toast. For Done codes, a grant re-enters onActionDoneBtnClick, which
         * requests the next missing group or reaches onDone, while a denial only shows a toast and
         * leaves the boxes as they are.
         */
        @Override
        public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
            case PermissionUtil.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    account_settings_background_attachments_summary.setChecked(false);
                    Utility.showToast(mContext, R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                }
                break;
            case PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CONTACTS:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    account_settings_sync_contacts_summary.setChecked(false);
                    Utility.showToast(mContext, R.string.failed_read_write_contacts_permission, Toast.LENGTH_SHORT);
                }
                break;
            case PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CALENDAR:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    account_settings_sync_calendar_summary.setChecked(false);
                    Utility.showToast(mContext, R.string.failed_read_write_calendar_permission, Toast.LENGTH_SHORT);
                }
                break;
            case 1101:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    onActionDoneBtnClick(mIsFromBIll);
                } else {
                    Utility.showToast(mContext, R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                }
                break;
            case 1105:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    onActionDoneBtnClick(mIsFromBIll);
                } else {
                    Utility.showToast(mContext, R.string.failed_read_write_contacts_permission, Toast.LENGTH_SHORT);
                }
                break;
            case 1109:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    onActionDoneBtnClick(mIsFromBIll);
                } else {
                    Utility.showToast(mContext, R.string.failed_read_write_calendar_permission, Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }

}
