package com.android.email.oplusui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.base.BasePreferenceFragment;
import com.android.email.contact.Contact;
import com.android.email.contact.ContactDao;
import com.android.email.login.utils.DeleteAccountHelper;
import com.android.email.oplusui.behavior.BelowViewBehavior;
import com.android.email.permissions.EmailPermissions;
import com.android.email.preferences.AccountPreferences;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.UIProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.signature.SignatureMainActivity;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.ui.MailActivity;
import com.android.email.utils.ActExtends;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.ContentProviderTask;
import com.android.email.utils.Converter;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.DialogHelper;
import com.android.email.utils.helper.EmailDialogDeleteHelper;
import com.android.email.utils.helper.InputEditTextBottomSheetDialogHelp;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.responsiveui.config.UIConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Implements four listener interfaces so that the fragment itself receives button clicks, text
 * saved from the name input sheet, switch and menu changes, and clicks on jump preferences.
 */
public class AccountSettingFragment extends BasePreferenceFragment implements
    View.OnClickListener, InputEditTextBottomSheetDialogHelp.onSaveTextListener,
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
  /**
   * Assigned in onCreateView by casting the host activity, so this fragment must be hosted by
   * SettingsAct; it is used for permission requests, navigation, fragment switching and reporting
   * the current account id.
   */
  public SettingsAct settingsActivity;
  private static final String TAG = "AccountSettingFragment";
  /**
   * Sync interval value that turns automatic mail sync off; choosing it opens a confirmation
   * dialog, and saving it calls setSyncAutomatically with false.
   */
  private static final int SYNC_INTERVAL_NEVER = -1;

  private static final String PREFERENCE_NAME_USER = "key_account_display_name";
  private static final String PREFERENCE_NAME_SENDER = "key_account_sender_name";
  private static final String PREFERENCE_SEND_SELF = "key_account_send_self";
  private static final String PREFERENCE_SIGNATURE = "key_account_signature_config";
  private static final String PREFERENCE_SYNC_INTERVAL = "key_account_sync_interval";
  private static final String PREFERENCE_LOAD_MODE = "key_account_load_mode";
  private static final String PREFERENCE_SYNC_CONTACTS = "key_account_sync_contacts_config";
  private static final String PREFERENCE_SYNC_CALENDAR = "key_account_sync_calendar_config";
  private static final String PREFERENCE_MANUAL_CONFIG = "key_account_manual_config";
  private static final String PREFERENCE_GROUP_ACCOUNT = "key_account_group";
  private static final String PREFERENCE_GROUP_DATA_USAGE = "key_account_data_usage_group";
  private static final String PREFERENCE_GROUP_MANUAL_CONFIG = "key_account_manual_config_group";
  private static final String PREFERENCE_GROUP_EAS_SYNC = "key_account_eas_sync_group";

  /**
   * Keys shown only in normal mode: showSetupLayout hides every one of them, while
   * showManualSettingsLayout shows them all except load mode, whose visibility depends on
   * ActExtends.isDialSupported. Group keys and single preference keys are mixed here, because
   * findPreference handles both.
   */
  private static final String[] accountPreferenceKeys = {
      PREFERENCE_NAME_USER,
      PREFERENCE_SEND_SELF,
      PREFERENCE_GROUP_DATA_USAGE,
      PREFERENCE_SYNC_INTERVAL,
      PREFERENCE_LOAD_MODE,
      PREFERENCE_GROUP_MANUAL_CONFIG,
      PREFERENCE_MANUAL_CONFIG
  };

  /**
   * Keys that are visible only in setup mode and hidden in normal mode.
   */
  private static final String[] signaturePreferenceKeys = {
      PREFERENCE_SIGNATURE
  };

  /**
   * Selects which name the shared input sheet edits; the value is kept in inputType so that
   * onSaveText knows where to store the entered text.
   */
  private static final int PREFERENCE_TYPE_USER = 0x00;
  private static final int PREFERENCE_TYPE_SENDER = 0x01;

  /**
   * Keys for the map built by loadAccountData; some of them are reused as bundle keys when the
   * manual configuration fragment is opened.
   */
  private static final String PARAM_ACCOUNT = "param_account";
  private static final String PARAM_UI_ACCOUNT = "param_uiaccount";
  private static final String PARAM_EMAIL_SERVICE = "param_email_service";
  private static final String PARAM_RECEIVE_HOST_AUTH = "param_receive_host_auth";
  private static final String PARAM_SEND_HOST_AUTH = "param_send_host_auth";
  private static final String PARAM_PROTOCOL = "param_protocol";
  /**
   * These UPDATE_ keys only select a branch in saveSetting; the provider column names
   * ("displayName", "senderName", "syncInterval") are written separately inside that method.
   */
  private static final String UPDATE_DISPLAY_NAME = "account_description";
  private static final String UPDATE_SYNC_INTERVAL = "account_sync_interval";
  private static final String UPDATE_SENDER_NAME = "account_name";
  private static final String UPDATE_SYNC_CONTACTS = "account_sync_contacts";
  private static final String UPDATE_SYNC_CALENDAR = "account_sync_calendar";
  private static final String UPDATE_SYNC_CONTACTS_SET_UP = "account_sync_contacts_set_up";
  private static final String UPDATE_SYNC_CALENDAR_SET_UP = "account_sync_calendar_set_up";
  private static final String UPDATE_LOAD_MODE = "account_load_mode";
  private static final String UPDATE_BBC_SELF= "account_bbc_self";

  /**
   * Provider-level account record. It may be null until the background load has been applied, and
   * saveSetting does nothing unless both this field and uiAccount are set.
   */
  private com.android.emailcommon.provider.Account account;
  private Account uiAccount;
  private EmailServiceUtils.EmailServiceInfo serviceInfo;
  private HostAuth receiveHostAuth;
  private HostAuth sendHostAuth;
  private String protocol;
  private InputEditTextBottomSheetDialogHelp inputDialogHelper;
  /**
   * Parallel arrays taken from serviceInfo: entries are the labels shown in the menu and values
   * are interval strings parsed with Converter, matched by index. Both stay null until
   * loadSettings runs with a non-null serviceInfo.
   */
  private CharSequence[] syncIntervalEntries;
  private CharSequence[] syncIntervalValues;
  /**
   * Index of the last committed interval; the warning dialog's dismiss handler restores this index
   * when the user leaves without confirming.
   */
  private int syncIntervalIndex = 0;
  private Context context;
  private ViewGroup contentView;
  /**
   * Set by requestScrollReset; every later restoreScrollPosition call, including the one from
   * bindPreferences, then scrolls the list to the top.
   */
  private boolean resetPagePending = false;
  private COUIJumpPreference displayNamePref;
  private COUIJumpPreference senderNamePref;
  private COUISwitchPreference sendSelfPref;
  private COUIMenuPreference syncIntervalPref;
  private COUISwitchPreference loadModePref;
  private COUISwitchPreference contactsSyncPref;
  private COUISwitchPreference calendarSyncPref;
  /**
   * Read from the "is_setup" argument and overridden by saved state; it selects the layout, the
   * save keys for the sync switches, and whether those switches write to AccountPreferences or to
   * system sync.
   */
  private boolean isSetup;
  /**
   * Name text restored after recreation, so an edited value is shown instead of the stored account
   * value; an empty value means the account's own value is used.
   */
  private CharSequence savedDisplayName;
  private CharSequence savedSenderName;
  private COUIButton deleteButton;
  private COUIButton doneButton;
  /**
   * popSyncIntervalDialog comes from the "popSyncInterval" argument. syncIntervalDialogShown is
   * saved across recreation, so the interval menu opens automatically at most once.
   */
  private boolean popSyncIntervalDialog = false;
  private boolean syncIntervalDialogShown = false;
  /**
   * Last warning or delete dialog that was shown; onConfigurationChanged dismisses it, and
   * dismissDialogIfShowing lets the host close it.
   */
  private AlertDialog dialog;
  /**
   * Stays -1 until showInputDialog runs; onSaveText ignores any value other than the two
   * PREFERENCE_TYPE constants.
   */
  private int inputType = -1;
  /**
   * Set when the warning dialog is confirmed, so the dismiss that follows the confirmation does
   * not revert the chosen interval.
   */
  private boolean ignoreSyncIntervalDismiss = false;
  /**
   * Set when a permission request is made for a switch and cleared when it is granted; if one
   * request is denied while the other is still pending, the other switch is turned off as well.
   */
  private boolean contactsPermissionPending = false;
  private boolean calendarPermissionPending = false;
  /**
   * Handle to the background account load; onDestroy cancels it and the completion callback clears
   * it.
   */
  private Future<Map<String, Object>> accountLoadFuture;

  /**
   * Completion callback of the job submitted in initData. It posts applyAccountData to the UI
   * thread, because preferences and views may only be changed there.
   */
  private void onAccountDataLoaded(Future future) {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    ThreadPool.runOnUiThread(() -> fragment.applyAccountData(future));
    accountLoadFuture = null;
  }

  /**
   * Preference categories whose visibility depends on the mode (account, data usage, manual
   * config) or on whether the account is EAS (eas sync).
   */
  private COUIPreferenceCategory accountGroup;
  private COUIPreferenceCategory dataUsageGroup;
  private COUIPreferenceCategory manualConfigGroup;
  private COUIPreferenceCategory easSyncGroup;
  private ViewGroup buttonContainer;
  /**
   * Opaque handle returned by addStatusChangeListener; it is the only way to unregister the
   * listener later.
   */
  private Object statusListenerHandle;

  /**
   * Called from onViewCreated and paired with removeStatusListener in onDestroyView.
   */
  @VisibleForTesting
  void registerStatusListener() {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    // The callback fires when sync settings change, including changes made from system settings.
    statusListenerHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
        fragment::onStatusChanged);
  }

  /**
   * Posts to contentView so that the comparison and any reload run on the UI thread, whatever
   * thread delivered the status change.
   */
  private void onStatusChanged(int status) {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    contentView.post(() -> fragment.refreshSyncSettingsIfNeeded());
  }

  /**
   * Reloads the switches only when the system flag disagrees with what is shown, so sync-setting
   * changes that do not affect this account's contacts or calendar cause no rewrite.
   */
  private void refreshSyncSettingsIfNeeded() {
    if (hasSyncSettingsChanged()) {
      loadEasSyncSettings();
    }
  }

  /**
   * Whether the system's contact or calendar sync state differs from the switches shown.
   */
  @VisibleForTesting
  boolean hasSyncSettingsChanged() {
    // Both accounts are set only after arguments or the background load have provided them; before
    // that the switches cannot be compared.
    if (uiAccount == null || account == null) {
      LogUtils.debug(TAG, "checkSyncSettings acc is null");

      return false;
    }

    return isCalendarSyncOutOfDate() || isContactsSyncOutOfDate();
  }

  @VisibleForTesting
  void removeStatusListener() {
    if (statusListenerHandle == null) {
      return;
    }

    ContentResolver.removeStatusChangeListener(statusListenerHandle);
  }

  /**
   * Returns true when the system auto-sync flag for the calendar authority differs from the
   * switch; for example, a system value of true with the switch off gives true. uiAccount must be
   * non-null, which hasSyncSettingsChanged checks before calling.
   */
  boolean isCalendarSyncOutOfDate() {
    android.accounts.Account androidAccount = uiAccount.getAccountManagerAccount();

    return ContentResolver.getSyncAutomatically(androidAccount,
        CalendarContract.AUTHORITY) != calendarSyncPref.isChecked();
  }

  /**
   * Same comparison as isCalendarSyncOutOfDate, but for the contacts authority and the contacts
   * switch.
   */
  boolean isContactsSyncOutOfDate() {
    android.accounts.Account androidAccount = uiAccount.getAccountManagerAccount();

    return ContentResolver.getSyncAutomatically(androidAccount,
        ContactsContract.AUTHORITY) != contactsSyncPref.isChecked();
  }

  /**
   * contentView is assigned in onCreateView, so this reports whether that callback has already
   * run.
   */
  public boolean isViewCreated() {
    return contentView != null;
  }

  /**
   * Re-initialises from new arguments without saved state, so the restored names reset to empty
   * and a fresh background load is submitted.
   */
  public void initFromArguments(Bundle args) {
    initData(null, args);
  }

  public void requestScrollReset() {
    resetPagePending = true;
    restoreScrollPosition();
  }

  private void restoreScrollPosition() {
    RecyclerView listView = getListView();

    // If the list is not available yet, the flag stays set and the call made later from
    // bindPreferences tries again.
    if (resetPagePending) {
      if (listView == null) {
        LogUtils.debug(TAG, "resetPagePosition scrollView is null");

        return;
      }

      // Posting runs the scroll after the current layout pass, so it is not undone by a pending
      // layout.
      listView.post(() -> resetScrollPosition(listView));
    }
  }

  // Falls back to the second entry when no value matches.
  private int findSyncIntervalIndex(int syncInterval, CharSequence[] entryValues) {
    // Compares each parsed value with the interval; for example, values {"-1","15","30"} and an
    // interval of 30 give index 2, while an interval of 60 finds no match and falls back to index
    // 1.
    for (int i = 0; i < entryValues.length; i++) {
      if (Converter.toPrimitiveInt(entryValues[i]) == syncInterval) {
        return i;
      }
    }

    return 1;
  }

  @NonNull
  private CharSequence getInputText(int type) {
    // Provides the text currently shown on the matching preference as the default text of the
    // input sheet, or an empty string for an unknown type.
    if (type == PREFERENCE_TYPE_USER) {
      return displayNamePref.getAssignment();
    }

    if (type == PREFERENCE_TYPE_SENDER) {
      return senderNamePref.getAssignment();
    }

    return "";
  }

  @NotNull
  private CharSequence getInputLabel(int type) {
    // Provides the sheet title for the matching name; an unknown type gets an empty title.
    if (type == PREFERENCE_TYPE_USER) {
      return ResourcesUtils.getString(R.string.account_settings_description_label);
    }

    if (type == PREFERENCE_TYPE_SENDER) {
      return ResourcesUtils.getString(R.string.new_account_settings_name_label);
    }

    return "";
  }

  /**
   * This needs both accounts; outside setup nothing is loaded until serviceInfo is set.
   */
  void loadEasSyncSettings() {
    if (uiAccount == null || account == null) {
      LogUtils.debug(TAG, "loadEasSyncSettings acc is null");

      return;
    }

    // In setup mode only the contacts switch is set, and it is set from the stored
    // AccountPreferences value rather than from the system sync flag; the calendar switch is not
    // touched here.
    if (isSetup) {
      switchContactsSync(true,
          AccountPreferences.forAccount(context, uiAccount).isSyncContacts());
    } else if (serviceInfo != null && (serviceInfo.syncContacts || serviceInfo.syncCalendar)) {
      if (serviceInfo.syncContacts) {
        initContactsState();
      } else {
        contactsSyncPref.setChecked(false);
        contactsSyncPref.setEnabled(false);
      }

      if (serviceInfo.syncCalendar) {
        initCalendarState();
      } else {
        calendarSyncPref.setChecked(false);
        calendarSyncPref.setEnabled(false);
      }
    }
  }

  @Override
  public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
    String key = preference.getKey();
    int syncInterval;

    switch (key) {
      case PREFERENCE_SEND_SELF:
        switchSendSelfMode();

        break;
      case PREFERENCE_SYNC_INTERVAL:
        // The menu's entry values are the display labels (see loadSettings), so the label is
        // mapped back to its index; if no label matches, index 0 is used.
        int selectedIndex = 0;

        for (int i = 0; i < syncIntervalEntries.length; i++) {
          if (Objects.equals(newValue, syncIntervalEntries[i])) {
            selectedIndex = i;

            break;
          }
        }

        syncInterval =
            Converter.toPrimitiveInt((String) syncIntervalValues[selectedIndex]);

        // Choosing "never" saves nothing yet: the warning dialog either confirms the index or,
        // when dismissed, restores the previous one.
        if (syncInterval == SYNC_INTERVAL_NEVER) {
          showSyncIntervalWarningDialog(uiAccount.isEasAccount(), selectedIndex);
        } else {
          saveSetting(UPDATE_SYNC_INTERVAL, selectedIndex);
        }

        break;
      case PREFERENCE_LOAD_MODE:
        switchLoadMode();

        break;
      case PREFERENCE_SYNC_CONTACTS:
        boolean contactsChecked = contactsSyncPref.isChecked();
        boolean contactsNewState = !contactsChecked;

        // Setup mode stores the choice in AccountPreferences through the _SET_UP key, while normal
        // mode changes system sync and tracks an event that reports 1 when the switch was on
        // before this change and 0 otherwise.
        if (isSetup) {
          saveSetting(UPDATE_SYNC_CONTACTS_SET_UP, contactsNewState);
        } else {
          saveSetting(UPDATE_SYNC_CONTACTS, contactsNewState);
          DcsUtils.trackIntEvent("Setting", "setting_synchronization_setting",
              contactsChecked ? 1 : 0);
        }

        break;
      case PREFERENCE_SYNC_CALENDAR:
        boolean calendarChecked = calendarSyncPref.isChecked();
        boolean calendarNewState = !calendarChecked;

        if (isSetup) {
          saveSetting(UPDATE_SYNC_CALENDAR_SET_UP, calendarNewState);
        } else {
          saveSetting(UPDATE_SYNC_CALENDAR, calendarNewState);
          // The calendar event reports 2 when the switch is turning on and 3 when it is turning
          // off.
          DcsUtils.trackIntEvent("Setting", "setting_synchronization_setting",
              calendarNewState ? 2 : 3);
        }

        break;
      default:
    }

    return true;
  }

  /**
   * The new state is the inverse of the current one, because the switch has not changed yet when
   * onPreferenceChange runs; setChecked sets the same value the framework applies afterwards.
   */
  private void switchLoadMode() {
    boolean newState = !loadModePref.isChecked();

    saveSetting(UPDATE_LOAD_MODE, newState);
    loadModePref.setChecked(newState);
  }

  /**
   * Same inversion as switchLoadMode, applied to the send-to-self switch.
   */
  private void switchSendSelfMode() {
    boolean sendSelfCheckState = !sendSelfPref.isChecked();

    saveSetting(UPDATE_BBC_SELF, sendSelfCheckState);
    sendSelfPref.setChecked(sendSelfCheckState);
  }

  /**
   * Central writer for all edits. It returns early until both accounts exist; only the display
   * name, sync interval and sender name branches fill values, so only those update the account
   * row, while the others write through AccountPreferences, ContentResolver or the sync helpers.
   */
  private void saveSetting(String key, Object value) {
    if (uiAccount == null || account == null) {
      LogUtils.debug(TAG, "onPreferenceChanged acc is null");

      return;
    }

    ContentValues values = new ContentValues(1);

    switch (key) {
      case UPDATE_SYNC_CONTACTS: {
        boolean sync = (Boolean) value;

        LogUtils.debug(TAG, "onPreferenceChanged PREFERENCE_SYNC_CONTACTS sync: %b", sync);

        // Turning contacts on goes through the permission check first, while turning it off is
        // applied directly; the false argument selects system sync rather than the stored setup
        // preference.
        if (sync) {
          turnOnContactSwitch(false);
        } else {
          switchContactsSync(false, false);
        }

        break;
      }
      case UPDATE_SYNC_CONTACTS_SET_UP: {
        boolean sync = (Boolean) value;

        LogUtils.debug(TAG, "onPreferenceChanged PREFERENCE_SYNC_CONTACTS_SET_UP sync: %b", sync);

        if (sync) {
          turnOnContactSwitch(true);
        } else {
          switchContactsSync(true, false);
        }

        break;
      }
      case UPDATE_DISPLAY_NAME: {
        // Trims the text, and an empty result falls back to the email address; for example, "  "
        // becomes "", so the address is shown and stored.
        String displayName = value.toString().trim();

        if (TextUtils.isEmpty(displayName)) {
          displayName = uiAccount.getEmailAddress();
        }

        displayNamePref.setAssignment(displayName);
        values.put("displayName", displayName);

        break;
      }
      case UPDATE_SYNC_CALENDAR: {
        boolean sync = (Boolean) value;

        LogUtils.debug(TAG, "onPreferenceChanged PREFERENCE_SYNC_CALENDAR sync: %b", sync);

        if (sync) {
          turnOnCalendarSwitch(false);
        } else {
          switchCalendarSync(false, false);
        }

        break;
      }
      case UPDATE_SYNC_INTERVAL: {
        // The index must be valid in both parallel arrays, and serviceInfo must be non-null,
        // because its account type builds the system account.
        int index = (Integer) value;
        CharSequence entry = syncIntervalEntries[index];
        String interval = (String) syncIntervalValues[index];
        Map<String, String> map = new ArrayMap<>();

        map.put("setting_synchronization", interval);
        DcsUtils.trackEvent("Setting", "setting_synchronization", map);

        // Automatic sync is enabled for every value except -1; the value itself, including -1, is
        // still written to the syncInterval column below.
        ContentResolver.setSyncAutomatically(
            new android.accounts.Account(account.mEmailAddress, serviceInfo.accountType),
            EmailContent.AUTHORITY,
            Converter.toPrimitiveInt(interval) != SYNC_INTERVAL_NEVER);

        // Recording the index here lets a later dismiss of the warning dialog restore it.
        syncIntervalIndex = index;
        syncIntervalPref.setAssignment(entry);
        values.put("syncInterval", Integer.valueOf(Converter.toPrimitiveInt(interval)));

        break;
      }
      case UPDATE_BBC_SELF: {
        boolean sendSelf = (Boolean) value;

        DcsUtils.trackBooleanEvent("Setting", "setting_cc_self", sendSelf);
        // Send-to-self is not a provider column; it is stored per address in AccountPreferences.
        AccountPreferences.forAddress(context, account.mEmailAddress).setSendToSelf(sendSelf);

        break;
      }
      case UPDATE_SYNC_CALENDAR_SET_UP: {
        boolean sync = (Boolean) value;

        LogUtils.debug(TAG, "onPreferenceChanged PREFERENCE_SYNC_CALENDAR_SET_UP sync: %b", sync);

        if (sync) {
          turnOnCalendarSwitch(true);
        } else {
          switchCalendarSync(true, false);
        }

        break;
      }
      case UPDATE_LOAD_MODE: {
        // Stored as 1 or 0; loadSettings treats only 1 as checked.
        int loadMode = ((Boolean) value) ? 1 : 0;

        DcsUtils.trackIntEvent("Setting", "setting_only_size", loadMode);
        AccountPreferences.forAddress(context, uiAccount.getEmailAddress()).setLoadMode(loadMode);

        break;
      }
      case UPDATE_SENDER_NAME: {
        DcsUtils.trackEvent("Setting", "setting_account_nick", null);

        String senderName = value.toString().trim();

        // An empty name after trimming is ignored: the preference keeps its old text and nothing
        // is written, although the event above has already been tracked. A non-empty name is also
        // copied to the stored contact for this address.
        if (!TextUtils.isEmpty(senderName)) {
          senderNamePref.setAssignment(senderName);
          values.put("senderName", senderName);
          updateContactName(senderName);
        }

        break;
      }
      default:
    }

    // Runs only when a column was added; the row is updated by its URI without a selection, and
    // EmailProvider is then told that accounts changed.
    if (values.size() > 0) {
      new ContentProviderTask.UpdateTask().updateWithSelection(ResourcesUtils.INSTANCE.getContentResolver(),
          account.getUri(), values, null, null);
      EmailProvider.notifyAccountsChanged(EmailApplication.getInstance2());
    }
  }

  /**
   * Called by the host with the codes used in turnOnContactSwitch (101) and turnOnCalendarSwitch
   * (102); other codes are ignored.
   */
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    LogUtils.info(TAG, "onPermissionsDenied requestCode: %d", requestCode);
    String title;
    String message;

    switch (requestCode) {
      case 101:
        title = ResourcesUtils.getString(R.string.request_contact_permission_dialog_title);
        message = ResourcesUtils.getString(R.string.request_contact_permission_dialog_message);

        // Hands the permanently-denied case to the dispatcher with a contacts title and message,
        // then switches contacts sync off in the current mode.
        settingsActivity.mPermissionDispatcher.handlePermissionPermanentlyDenied(Manifest.permission.READ_CONTACTS,
            title, message, perms);

        switchContactsSync(isSetup, false);

        // If a calendar request was also pending, its switch is turned off too and both pending
        // flags are cleared.
        if (calendarPermissionPending) {
          LogUtils.info(TAG, "onPermissionsDenied mPermissionsCalendarNoRequest");
          switchCalendarSync(isSetup, false);

          calendarPermissionPending = false;
          contactsPermissionPending = false;
        }

        break;
      case 102:
        title = ResourcesUtils.getString(R.string.request_calendar_permission_dialog_title);
        message = ResourcesUtils.getString(R.string.request_calendar_permission_dialog_message);

        settingsActivity.mPermissionDispatcher.handlePermissionPermanentlyDenied(Manifest.permission.READ_CALENDAR,
            title, message, perms);

        switchCalendarSync(isSetup, false);

        if (contactsPermissionPending) {
          LogUtils.info(TAG, "onPermissionsDenied mPermissionsContactNoRequest");
          switchContactsSync(isSetup, false);

          contactsPermissionPending = false;
          calendarPermissionPending = false;
        }

        break;
      default:
    }
  }

  /**
   * A grant turns the matching switch on in the current mode and clears only that switch's pending
   * flag.
   */
  public void onPermissionsGranted(int requestCode) {
    LogUtils.info(TAG, "onPermissionsGranted requestCode: %d", requestCode);

    switch (requestCode) {
      case 101:
        switchContactsSync(isSetup, true);
        contactsPermissionPending = false;

        break;
      case 102:
        switchCalendarSync(isSetup, true);
        calendarPermissionPending = false;

        break;
      default:
    }
  }

  /**
   * Updates the switch, then persists the choice: setup mode stores it in AccountPreferences, and
   * normal mode sets the system auto-sync flag for the calendar authority. uiAccount must be
   * non-null.
   */
  private void switchCalendarSync(boolean setup, boolean on) {
    LogUtils.debug(TAG, "switchCalendar isSetup: %b onOrOff: %b", setup, on);
    calendarSyncPref.setChecked(on);

    if (setup) {
      AccountPreferences.forAccount(context, uiAccount).setSyncCalendar(on);
    } else {
      ContentResolver.setSyncAutomatically(uiAccount.getAccountManagerAccount(),
          CalendarContract.AUTHORITY, on);
    }
  }

  /**
   * Contacts counterpart of switchCalendarSync, writing the setup preference or the contacts
   * authority's system flag.
   */
  private void switchContactsSync(boolean setup, boolean on) {
    LogUtils.debug(TAG, "switchContacts isSetup: %b onOrOff: %b", setup, on);
    contactsSyncPref.setChecked(on);

    if (setup) {
      AccountPreferences.forAccount(context, uiAccount).setSyncContacts(on);
    } else {
      ContentResolver.setSyncAutomatically(uiAccount.getAccountManagerAccount(),
          ContactsContract.AUTHORITY, on);
    }
  }

  /**
   * Needs both read and write contacts permission. When both are held the switch is turned on at
   * once; otherwise only the missing permissions are requested under code 101 and the final state
   * is left to onPermissionsGranted or onPermissionsDenied.
   */
  private void turnOnContactSwitch(boolean setup) {
    boolean contactRead = EmailPermissions.hasPermissions(context,
        Manifest.permission.READ_CONTACTS);
    boolean contactWrite = EmailPermissions.hasPermissions(context,
        Manifest.permission.WRITE_CONTACTS);
    boolean hasContactPermission = contactRead && contactWrite;

    if (hasContactPermission) {
      switchContactsSync(setup, true);
      contactsPermissionPending = false;
    } else {
      if (!contactRead && !contactWrite) {
        LogUtils.debug(TAG, "turnOnContactSwitch not have READ_CONTACTS and WRITE_CONTACTS, "
            + "isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            101,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS);
      } else if (!contactRead) {
        LogUtils.debug(TAG, "turnOnContactSwitch not have READ_CONTACTS, isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            101,
            Manifest.permission.READ_CONTACTS);
      } else {
        LogUtils.debug(TAG, "turnOnContactSwitch not have WRITE_CONTACTS, isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            101,
            Manifest.permission.WRITE_CONTACTS);
      }

      contactsPermissionPending = true;
    }
  }

  /**
   * Calendar counterpart of turnOnContactSwitch, using request code 102 and the read and write
   * calendar permissions.
   */
  private void turnOnCalendarSwitch(boolean setup) {
    boolean calendarRead = EmailPermissions.hasPermissions(context,
        Manifest.permission.READ_CALENDAR);
    boolean calendarWrite = EmailPermissions.hasPermissions(context,
        Manifest.permission.WRITE_CALENDAR);
    boolean hasCalendarPermission = calendarRead && calendarWrite;

    if (hasCalendarPermission) {
      switchCalendarSync(setup, true);
      calendarPermissionPending = false;
    } else {
      if (!calendarRead && !calendarWrite) {
        LogUtils.debug(TAG, "turnOnCalendarSwitch not have READ_CALENDAR and WRITE_CALENDAR, "
            + "isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            102,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR);
      } else if (!calendarRead) {
        LogUtils.debug(TAG, "turnOnCalendarSwitch not have READ_CALENDAR, isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            102,
            Manifest.permission.READ_CALENDAR);
      } else {
        LogUtils.debug(TAG, "turnOnCalendarSwitch not have WRITE_CALENDAR, isSetup: %b", setup);
        settingsActivity.mPermissionDispatcher.requestPermissions(
            102,
            Manifest.permission.WRITE_CALENDAR);
      }

      calendarPermissionPending = true;
    }
  }

  /**
   * Delays the divider check by 100 ms, giving the list time to lay out so that
   * canScrollVertically reflects the new content.
   */
  private void scheduleDividerUpdate() {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    contentView.postDelayed(fragment::updateDividerVisibility, 100);
  }

  private void adjustButtonLayout(COUIButton addButton) {
    if (addButton == null) {
      LogUtils.debug(TAG, "addButton is  null");

      return;
    }

    EmailDialogDeleteHelper.INSTANCE.updateDialogWidth(addButton,
        addButton.getLayoutParams());
  }

  /**
   * Inflates the bottom bar holding both buttons and anchors it to the bottom of contentView with
   * CoordinatorLayout parameters; the list gets a bottom margin equal to the bar height so its
   * last items are not covered. Both buttons are created here, and the mode methods then only
   * toggle their visibility.
   */
  private void addActionButtons() {
    int height;
    View buttonLayout = LayoutInflater.from(getContext()).inflate(R.layout.account_setting_button_layout,
        null, false);

    height =
        ResourcesUtils.getDimensionPixelOffset(R.dimen.login_setting_confirm_height);

    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height);

    params.gravity = Gravity.BOTTOM;

    contentView.addView(buttonLayout, params);
    buttonContainer = (ViewGroup) buttonLayout;
    contentView.setFitsSystemWindows(true);

    deleteButton = contentView.findViewById(R.id.btn_delete);
    deleteButton.setOnClickListener(this);
    doneButton = contentView.findViewById(R.id.btn_done);
    doneButton.setOnClickListener(this);
    ViewUtils.setBottomMargin(getListView(), height);
    scheduleDividerUpdate();

    adjustButtonLayout(doneButton);
    adjustButtonLayout(deleteButton);
  }

  @Override
  public void onUIConfigChanged(@NotNull UIConfig uiConfig, int oldConfig) {
    super.onUIConfigChanged(uiConfig, oldConfig);

    // Reapplies the list container indentation for the new responsive UI configuration.
    ViewUtils.applyConfigIndentParams(uiConfig, oldConfig, getListContainer());
  }

  /**
   * The casts assume the preference types declared in the XML resource. This must run before
   * initData, because initData and the loaders dereference these fields and toggle the buttons
   * created in addActionButtons.
   */
  private void bindPreferences() {
    accountGroup = (COUIPreferenceCategory) findPreference(PREFERENCE_GROUP_ACCOUNT);
    displayNamePref = (COUIJumpPreference) findPreference(PREFERENCE_NAME_USER);
    senderNamePref = (COUIJumpPreference) findPreference(PREFERENCE_NAME_SENDER);
    sendSelfPref = (COUISwitchPreference) findPreference(PREFERENCE_SEND_SELF);
    COUIJumpPreference signaturePref = findPreference(PREFERENCE_SIGNATURE);

    dataUsageGroup = (COUIPreferenceCategory) findPreference(PREFERENCE_GROUP_DATA_USAGE);
    syncIntervalPref = (COUIMenuPreference) findPreference(PREFERENCE_SYNC_INTERVAL);
    loadModePref = (COUISwitchPreference) findPreference(PREFERENCE_LOAD_MODE);

    easSyncGroup = (COUIPreferenceCategory) findPreference(PREFERENCE_GROUP_EAS_SYNC);
    contactsSyncPref = (COUISwitchPreference) findPreference(PREFERENCE_SYNC_CONTACTS);
    calendarSyncPref = (COUISwitchPreference) findPreference(PREFERENCE_SYNC_CALENDAR);

    manualConfigGroup = (COUIPreferenceCategory) findPreference(PREFERENCE_GROUP_MANUAL_CONFIG);
    COUIJumpPreference manualConfigPref = findPreference(PREFERENCE_MANUAL_CONFIG);

    displayNamePref.setOnPreferenceClickListener(this);
    senderNamePref.setOnPreferenceClickListener(this);
    signaturePref.setOnPreferenceClickListener(this);
    sendSelfPref.setOnPreferenceChangeListener(this);
    loadModePref.setOnPreferenceChangeListener(this);
    syncIntervalPref.setOnPreferenceChangeListener(this);
    manualConfigPref.setOnPreferenceClickListener(this);
    contactsSyncPref.setOnPreferenceChangeListener(this);
    calendarSyncPref.setOnPreferenceChangeListener(this);

    restoreScrollPosition();
    addActionButtons();
  }

  /**
   * Reads accounts and flags from the arguments, sets up the toolbar and layout for the mode, and
   * starts the background load. A null bundle leaves the fragment without data.
   */
  private void initData(Bundle savedInstanceState, Bundle args) {
    if (args == null) {
      LogUtils.debug(TAG, "initData bundle is null");

      return;
    }

    uiAccount = args.getParcelable("uiaccount");
    account = args.getParcelable("account");

    // With neither account available nothing can be shown, so the screen is closed.
    if (uiAccount == null && account == null) {
      LogUtils.warn(TAG, "initData acc is null");

      settingsActivity.onBackPressed();

      return;
    }

    isSetup = args.getBoolean("is_setup");

    // Saved state overrides the argument's setup flag and restores the names and the auto-open
    // flag after recreation.
    if (savedInstanceState != null) {
      savedDisplayName = savedInstanceState.getCharSequence("displayName", "");
      savedSenderName = savedInstanceState.getCharSequence("senderName", "");
      syncIntervalDialogShown = savedInstanceState.getBoolean("showSyncIntervalDialog", false);
      isSetup = savedInstanceState.getBoolean("is_setup");
    } else {
      savedDisplayName = "";
      savedSenderName = "";
    }

    COUIToolbar toolBar = getToolbar();

    // The back arrow is added on small screens, or in setup mode on any screen size.
    if (toolBar != null
        && (!ScreenUtils.isLargeScreen(getContext()) || isSetup)) {
      toolBar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow);
      toolBar.setNavigationOnClickListener(AccountSettingFragment.this::onNavigationClick);
    }

    if (isSetup) {
      // Setup mode reports a fixed placeholder id instead of a real account id.
      settingsActivity.setAccountId("account_setup_id");

      showSetupLayout();
    } else {
      String accountId;

      if (uiAccount != null || account != null) {
        // Prefers the UI account's id and falls back to the provider account's numeric id.
        accountId = uiAccount != null ? uiAccount.getAccountId()
            : String.valueOf(account.mId);
        settingsActivity.setAccountId(accountId);
      }

      showManualSettingsLayout();

      // On this first call serviceInfo is normally null, so loadSettings fills only the names and
      // switches; the sync interval is filled when applyAccountData calls loadSettings again.
      loadSettings();
    }

    updatePreferenceVisibility();

    // Read here and used by loadSettings once service info has arrived.
    popSyncIntervalDialog = args.getBoolean("popSyncInterval");

    // Loads account data off the UI thread; onAccountDataLoaded delivers the result to
    // applyAccountData.
    accountLoadFuture = ThreadPool.getInstance().submit(this::loadAccountData,
        this::onAccountDataLoaded,
        "AccountSettingAct-restoreAccountWithAddress", true);
  }

  private void onNavigationClick(View view) {
    navigateBack();
  }

  private static void resetScrollPosition(RecyclerView scrollView) {
    LogUtils.debug(TAG, "resetPagePosition");
    scrollView.scrollTo(0, 0);
  }

  /**
   * Drops the helper so that the next showInputDialog builds a fresh one, and resets the soft
   * input mode set while the sheet was open.
   */
  private void dismissInputDialog() {
    inputDialogHelper = null;

    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
  }

  /**
   * Also runs after a confirmation, which is why the flag is checked first. Without confirmation,
   * the previously committed index is reselected in the menu and saved again, which also restores
   * automatic sync for any value other than -1.
   */
  private void onSyncIntervalDismiss(DialogInterface dialogInterface) {
    if (ignoreSyncIntervalDismiss) {
      ignoreSyncIntervalDismiss = false;
    } else {
      String sync = syncIntervalEntries[syncIntervalIndex].toString();

      syncIntervalPref.setValue(sync);
      saveSetting(UPDATE_SYNC_INTERVAL, syncIntervalIndex);
    }
  }

  /**
   * Sets the flag before saving, so the dismiss that follows keeps the confirmed index.
   */
  private void onSyncIntervalConfirmed(int autoSync, DialogInterface dialogInterface, int type) {
    ignoreSyncIntervalDismiss = true;
    saveSetting(UPDATE_SYNC_INTERVAL, autoSync);
  }

  private void buildSyncIntervalDialog(boolean from, int autoSync,
      COUIAlertDialogBuilder builder) {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    // The EAS flag chooses a different message text for the same warning.
    @StringRes
    int msgRes = from
        ? R.string.account_settings_mail_check_frequency_dialog_title_eas
        : R.string.account_settings_mail_check_frequency_dialog_title;

    builder
        .setMessage(msgRes)
        .setTitle(R.string.configure_manually)
        .setPositiveButton(R.string.confirm,
            (dialog, which) -> fragment.onSyncIntervalConfirmed(autoSync, dialog, which))
        .setOnDismissListener(dialog -> fragment.onSyncIntervalDismiss(dialog));
  }

  /**
   * Asks for confirmation before turning automatic sync off. Dismissing without confirming
   * restores the previously selected interval.
   *
   * @param from     eas
   * @param autoSync index of sync interval
   */
  private void showSyncIntervalWarningDialog(boolean from, int autoSync) {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    // Keeps the dialog so configuration changes and dismissDialogIfShowing can close it.
    dialog = DialogHelper.showDialog(context, builder ->
        fragment.buildSyncIntervalDialog(from, autoSync, builder));
  }

  /**
   * The delete action is placed on the neutral button, and it calls onDeleteConfirmed.
   */
  private void buildDeleteDialog(COUIAlertDialogBuilder builder) {
    AccountSettingFragment fragment = AccountSettingFragment.this;

    int deleteTextRes = R.string.delete;

    builder
        .setTitle(R.string.confirm_delete_one_account)
        .setNeutralButton(deleteTextRes, (dialog, which)
            -> fragment.onDeleteConfirmed(dialog, which));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels a load that is still pending when the fragment is destroyed.
    if (accountLoadFuture != null) {
      accountLoadFuture.cancel();
      accountLoadFuture = null;
    }
  }

  /**
   * Without a provider account, the host is only told that the UI account's address was deleted,
   * and the screen closes; otherwise the deletion is tracked and DeleteAccountHelper performs it.
   */
  private void onDeleteConfirmed(DialogInterface dialog, int which) {

    if (account == null) {
      if (uiAccount != null) {
        String uuid = uiAccount.getEmailAddress();

        LogUtils.debug(TAG, "delete acc is null: %s", LogUtils.anonymizeAccount(uuid));

        settingsActivity.onAccountDeleted(uuid);
      }

      settingsActivity.onBackPressed();
    } else {
      DcsUtils.trackEvent("Setting", "delete_account", null);
      deleteAccount(account);
    }
  }

  /**
   * Shows the divider only when the list can scroll in at least one direction, meaning its content
   * is taller than the view; a short list that fits entirely hides it.
   */
  private void updateDividerVisibility() {
    final View dividerView = contentView.findViewById(R.id.setting_divider);

    int visible = getListView().canScrollVertically(-1)
        || getListView().canScrollVertically(1)
        ? View.VISIBLE
        : View.GONE;

    dividerView.setVisibility(visible);
  }

  /**
   * Runs as a background job: it looks up the stored contact using the address for both lookup
   * arguments, renames it if one is found, ignores a missing contact, and returns null as the job
   * result.
   */
  private static Object saveContactName(String key, String name, ThreadPool.JobContext context) {
    final ContactDao entityDao = EmailDatabase.Companion.getInstance().getContactDao();
    Contact contact = entityDao.findContact(key, key);

    if (contact != null) {
      contact.setName(name);
      entityDao.updateContact(contact);
    }

    return null;
  }

  /**
   * Updates the stored contact of this account's address with the new sender name
   * on a background thread.
   */
  private void updateContactName(String name) {
    if (account == null) {
      LogUtils.debug(TAG, "updateContactName acc is null");

      return;
    }

    // The key is taken from the provider account's address at submit time; no completion callback
    // is passed.
    String key = account.mEmailAddress;

    ThreadPool.getInstance().submit((context) -> saveContactName(key, name, context),
        null, "AccountSettingAct-updateContactName", true);
  }


  /**
   * Applies normal-mode visibility; the button checks allow this to run before the buttons exist,
   * although bindPreferences normally creates them first.
   */
  private void showManualSettingsLayout() {
    for (String key : accountPreferenceKeys) {
      Preference pref = findPreference(key);
      boolean visible = true;

      if (Objects.equals(key, PREFERENCE_LOAD_MODE)) {
        // Load mode is visible only when ActExtends.isDialSupported returns true for this context.
        visible = ActExtends.isDialSupported(context);
      }

      if (pref != null) {
        pref.setVisible(visible);
      }
    }

    for (String key : signaturePreferenceKeys) {
      Preference pref = findPreference(key);
      if (pref != null) {
        pref.setVisible(false);
      }
    }

    if (doneButton != null) {
      doneButton.setVisibility(View.GONE);
    }

    if (deleteButton != null) {
      deleteButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Applies setup-mode visibility: hides the normal-mode keys, shows the signature entry and the
   * Done button, and hides Delete.
   */
  private void showSetupLayout() {
    for (String key : accountPreferenceKeys) {
      Preference pref = findPreference(key);

      if (pref != null) {
        pref.setVisible(false);
      }
    }

    for (String key : signaturePreferenceKeys) {
      Preference pref = findPreference(key);

      if (pref != null) {
        pref.setVisible(true);
      }
    }

    if (doneButton != null) {
      doneButton.setVisibility(View.VISIBLE);
    }

    if (deleteButton != null) {
      deleteButton.setVisibility(View.GONE);
    }
  }

  @SuppressLint("RestrictedApi")
  private void loadSettings() {
    if (uiAccount == null) {
      LogUtils.debug(TAG, "loadSettings ui acc is null");

      return;
    }

    getToolbar().setTitle(uiAccount.getEmailAddress());
    // Restored names take priority over the account's values, so an edit survives recreation.
    displayNamePref.setAssignment(TextUtils.isEmpty(savedDisplayName) ? uiAccount.getDisplayName() :
        savedDisplayName);
    senderNamePref.setAssignment(TextUtils.isEmpty(savedSenderName) ? uiAccount.getSenderName() :
        savedSenderName);

    AccountPreferences accountPreferences = AccountPreferences.forAddress(context,
        uiAccount.getEmailAddress());

    boolean sendSelf = accountPreferences.isSendToSelf();

    sendSelfPref.setChecked(sendSelf);

    boolean loadMode = accountPreferences.getLoadMode() == 1;

    loadModePref.setChecked(loadMode);

    // The first part needs only uiAccount; the sync interval part needs serviceInfo and account,
    // which the background load provides.
    if (serviceInfo == null || account == null) {
      LogUtils.debug(TAG, "loadSettings serviceInfo or acc is null");

      return;
    }

    syncIntervalEntries = serviceInfo.syncIntervalStrings;
    syncIntervalValues = serviceInfo.syncIntervals;

    android.accounts.Account androidAccount = uiAccount.getAccountManagerAccount();

    boolean accountAutomatically = ContentResolver.getSyncAutomatically(androidAccount,
        EmailContent.AUTHORITY);

    // When system auto-sync is off, the -1 entry is selected whatever interval is stored; when it
    // is on, the stored interval is looked up, with index 1 as the fallback.
    if (accountAutomatically) {
      int interval = account.getSyncInterval();

      syncIntervalIndex = findSyncIntervalIndex(interval, syncIntervalValues);
    } else {
      syncIntervalIndex = findSyncIntervalIndex(SYNC_INTERVAL_NEVER, syncIntervalValues);
    }

    // The display labels serve as the menu's values, which is why onPreferenceChange compares
    // newValue against syncIntervalEntries.
    syncIntervalPref.setEntryValues(syncIntervalEntries);

    String sync = syncIntervalEntries[syncIntervalIndex].toString();

    syncIntervalPref.setValue(sync);
    syncIntervalPref.setAssignment(sync);

    // Opens the interval menu automatically only once per screen, even across recreation, because
    // the shown flag is saved.
    if (popSyncIntervalDialog && !syncIntervalDialogShown) {
      syncIntervalDialogShown = true;
      syncIntervalPref.performClick();
    }
  }

  /**
   * Setup mode shows only the sender name from the account and a fixed toolbar title.
   */
  private void loadSetupSettings() {
    if (uiAccount == null) {
      LogUtils.debug(TAG, "loadSetupSettings ui acc is null");

      return;
    }

    senderNamePref.setAssignment(uiAccount.getSenderName());
    getToolbar().setTitle(R.string.account_options_actionbar_title);
  }

  /**
   * Runs on a worker thread using snapshots of the fields. With no UI account, one is built from
   * the provider's uiaccount row, which requires a provider account; otherwise the provider
   * account is restored by the UI account's address. When no provider account is found, the
   * protocol stays empty and blank HostAuth objects are used.
   */
  private Map loadAccountData(ThreadPool.JobContext method) {
    Map map = new HashMap(2);
    Account uiAccount = this.uiAccount;
    com.android.emailcommon.provider.Account account;

    if (uiAccount == null) {
      Cursor cursor = ResourcesUtils.INSTANCE.getContentResolver().query(
          EmailProvider.uiUri("uiaccount", this.account.getId()),
          UIProvider.ACCOUNTS_PROJECTION, null, null, null);

      if (cursor != null) {
        if (cursor.moveToNext()) {
          uiAccount = Account.builder().buildFrom(cursor);
        }

        cursor.close();
      }

      account = this.account;
    } else {
      account = com.android.emailcommon.provider.Account.restoreAccountWithAddress(context,
          uiAccount.getEmailAddress());
    }

    map.put(PARAM_ACCOUNT, account);
    map.put(PARAM_UI_ACCOUNT, uiAccount);

    String protocol = "";

    if (account != null) {
      protocol = account.getProtocol(context);
    }

    HostAuth hostAuth;
    HostAuth sendAuth;

    if (account != null) {
      hostAuth = account.getOrCreateHostAuthRecv(context);
      sendAuth = account.getOrCreateHostAuthSend(context);

    } else {
      hostAuth = new HostAuth();
      sendAuth = new HostAuth();

      LogUtils.debug(TAG, "restore hostAuth failed.");
    }

    EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context,
        protocol);

    map.put(PARAM_EMAIL_SERVICE, info);
    map.put(PARAM_PROTOCOL, protocol);
    map.put(PARAM_RECEIVE_HOST_AUTH, hostAuth);
    map.put(PARAM_SEND_HOST_AUTH, sendAuth);

    return map;
  }

  private void applyAccountData(Future future) {
    // The job can finish after the host was destroyed or after this fragment was detached; either
    // case drops the result.
    if (settingsActivity.isDestroyed()) {
      LogUtils.debug(TAG, "initData failed owe to activity is destroyed");

      return;
    }

    if (getContext() == null) {
      LogUtils.debug(TAG, "initData failed owe to context is null");

      return;
    }

    Map data = (Map) future.get();

    // Replaces every field with the loaded values, including the accounts given in the arguments.
    protocol = (String) data.get(PARAM_PROTOCOL);
    account = (com.android.emailcommon.provider.Account) data.get(PARAM_ACCOUNT);
    uiAccount = (Account) data.get(PARAM_UI_ACCOUNT);
    serviceInfo = (EmailServiceUtils.EmailServiceInfo) data.get(PARAM_EMAIL_SERVICE);
    receiveHostAuth = (HostAuth) data.get(PARAM_RECEIVE_HOST_AUTH);
    sendHostAuth = (HostAuth) data.get(PARAM_SEND_HOST_AUTH);

    // loadSettings now sees serviceInfo, so this call fills the sync interval part skipped during
    // initData.
    if (isSetup) {
      loadSetupSettings();
    } else {
      loadSettings();
    }

    initEasSyncSettings();
  }

  /**
   * Shows the EAS sync group only for EAS accounts and loads its switches only when the group is
   * visible.
   */
  private void initEasSyncSettings() {
    if (uiAccount == null) {
      LogUtils.debug(TAG, "initEasSyncSettings ui acc is null");

      return;
    }

    boolean visible = uiAccount.isEasAccount();

    easSyncGroup.setVisible(visible);

    if (!visible) {
      return;
    }

    loadEasSyncSettings();
  }

  private void initContactsState() {
    android.accounts.Account androidAccount = uiAccount.getAccountManagerAccount();

    final boolean automatically = ContentResolver.getSyncAutomatically(androidAccount,
        ContactsContract.AUTHORITY);
    final boolean manual = AccountPreferences.forAccount(EmailApplication.getInstance2(),
        uiAccount).isSyncContacts();
    // The switch counts as on if either source says so; for example, system sync false with a
    // stored preference of true gives checked.
    final boolean checked = automatically || manual;

    LogUtils.debug(TAG, "initContactsState state: %b isSyncContacts: %b",
        automatically, manual);

    // Without contacts permissions the switch is shown off and system sync is turned off.
    if (EmailPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS)) {
      contactsSyncPref.setChecked(checked);
    } else {
      // Without permission, a checked state from either source turns the system flag off, and the
      // switch is shown off.
      if (checked) {
        ContentResolver.setSyncAutomatically(androidAccount, ContactsContract.AUTHORITY, false);
      }

      contactsSyncPref.setChecked(false);
    }
  }

  /**
   * Calendar counterpart of initContactsState, combining the system flag for the calendar
   * authority with the stored setup preference and gated on read and write calendar permission.
   */
  private void initCalendarState() {
    android.accounts.Account androidAccount = uiAccount.getAccountManagerAccount();
    final boolean automatically = ContentResolver.getSyncAutomatically(androidAccount,
        CalendarContract.AUTHORITY);
    final boolean manual = AccountPreferences.forAccount(EmailApplication.getInstance2(),
        uiAccount).isSyncCalendar();
    final boolean checked = automatically || manual;

    LogUtils.debug(TAG, "initCalendarState state: %b isSyncCalendar: %b", automatically, manual);

    if (EmailPermissions.hasPermissions(context, Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR)) {
      calendarSyncPref.setChecked(checked);
    } else {
      if (checked) {
        ContentResolver.setSyncAutomatically(androidAccount, CalendarContract.AUTHORITY, false);
      }

      calendarSyncPref.setChecked(false);
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    super.onCreatePreferences(savedInstanceState, rootKey);
    // Adds the preferences declared in the XML resource that bindPreferences later looks up by
    // key.
    addPreferencesFromResource(R.xml.fragment_account_setting_preference);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
    // requireActivity throws if the fragment is not attached; the cast makes SettingsAct the
    // required host.
    context = requireActivity();
    settingsActivity = ((SettingsAct) requireActivity());

    return contentView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Order matters: preferences and buttons must exist before initData uses them.
    bindPreferences();
    registerStatusListener();
    initData(savedInstanceState, getArguments());

    // Disables item animations, so preference visibility and value changes apply without
    // animation.
    getListView().setItemAnimator(null);
    ViewUtils.applyIndent(getActivity(), getListContainer());

    // In setup mode the button bar is placed below the list container with a fixed top margin
    // instead of staying pinned to the bottom.
    if (isSetup) {
      int setupFragmentButtonLayoutMarginTop =
          ResourcesUtils.getDimensionPixelOffset(
              R.dimen.setup_fragment_button_layout_margin_top);
      CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
          buttonContainer.getLayoutParams();

      lp.setBehavior(new BelowViewBehavior(android.R.id.list_container,
          setupFragmentButtonLayoutMarginTop));
      buttonContainer.setLayoutParams(lp);
    }
  }

  @Override
  public String getTitle() {
    // Returns an empty title; the toolbar title is set in loadSettings or loadSetupSettings
    // instead.
    return "";
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Dismissing an open sync warning here triggers its dismiss listener, which restores the
    // previous interval.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }

    // The list height can change with the configuration, so the divider check runs again.
    scheduleDividerUpdate();
  }

  /**
   * Dismisses the dialog if it is showing.
   *
   * @return If don't show dialog will return false.
   */
  public boolean dismissDialogIfShowing() {
    // Leaves the field set, and the dialog's own dismiss listener runs as it would for a user
    // dismissal.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();

      return true;
    }

    return false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_done:
        // Done leaves the screen through the same path as the toolbar arrow.
        navigateBack();

        break;
      case R.id.btn_delete:
        // Delete first asks for confirmation; onDeleteConfirmed does the work.
        dialog = DialogHelper.showDialog(context, this::buildDeleteDialog);

        break;
      default:
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Unregisters the listener added in onViewCreated, so status changes stop posting to this
    // fragment's view.
    removeStatusListener();
  }

  /**
   * Used by the toolbar arrow and the Done button.
   */
  public void navigateBack() {
    // Coming from account setup, open the mail screen instead of going back.
    if ("AccountSetUpFragment".equals(settingsActivity.getFragmentName())) {
      MailActivity.launch(settingsActivity, this.uiAccount);
      // Opens the mail screen with no transition animation and finishes the settings activity.
      settingsActivity.overridePendingTransition(0, 0);
      settingsActivity.finish();
    } else {
      settingsActivity.onBackPressed();
    }
  }

  /**
   * Clears the reported account id when deletion starts. On small screens a successful callback
   * reports the address when the deleted flag is true and goes back; on large screens the success
   * callback does nothing here.
   */
  private void deleteAccount(com.android.emailcommon.provider.Account account) {
    DeleteAccountHelper.DeleteAccountListener listener =
        new DeleteAccountHelper.DeleteAccountListener() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onSuccess(@Nullable Boolean deleted) {
        if (!ScreenUtils.isLargeScreen(settingsActivity)) {
          if (Boolean.TRUE.equals(deleted)) {
            settingsActivity.onAccountDeleted(account.getEmailAddress());
          }

          settingsActivity.onBackPressed();
        }
      }

      @Override
      public void onStart() {
        settingsActivity.setAccountId("");
      }
    };

    DeleteAccountHelper.deleteAccount(settingsActivity, account, listener);
  }

  /**
   * The account group is always shown, while the data usage and manual config groups are hidden in
   * setup mode.
   */
  private void updatePreferenceVisibility() {
    accountGroup.setVisible(true);

    dataUsageGroup.setVisible(!isSetup);
    manualConfigGroup.setVisible(!isSetup);
  }

  private void showInputDialog(int inputType) {
    // Rapid repeated clicks are ignored, so the sheet is not opened twice.
    if (ClickEventUtils.isRapidClick()) {
      LogUtils.debug(TAG, "showInputDialog isFastClick inputType: %d", inputType);

      return;
    }

    LogUtils.debug(TAG, "showInputDialog inputType: %d", inputType);

    // Pans the window while the sheet's keyboard is open; dismissInputDialog resets this mode.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    AccountSettingFragment fragment = AccountSettingFragment.this;

    this.inputType = inputType;

    // The helper is reused until a cancel clears it; default text and title are refreshed on every
    // show.
    if (inputDialogHelper == null) {
      inputDialogHelper = new InputEditTextBottomSheetDialogHelp(context, true)
          .setSaveTextListener(this);
    }

    inputDialogHelper.setCountEnabled(true);
    inputDialogHelper.setDefaultText(getInputText(this.inputType))
        .setTitle2(getInputLabel(this.inputType))
        .show();
    inputDialogHelper.setCancelListener(fragment::dismissInputDialog);
  }

  private void setSoftInputMode(int mode) {
    final Window window = requireActivity().getWindow();

    // For the unspecified mode, the window attribute field is also written directly before
    // setSoftInputMode is called.
    if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
      window.getAttributes().softInputMode = mode;
    }
    window.setSoftInputMode(mode);
  }

  @Override
  public void onSaveText(String enterText) {
    // Routes the entered text by the type stored in showInputDialog; other types are ignored.
    if (inputType == PREFERENCE_TYPE_USER) {
      saveSetting(UPDATE_DISPLAY_NAME, enterText);
    } else if (inputType == PREFERENCE_TYPE_SENDER) {
      saveSetting(UPDATE_SENDER_NAME, enterText);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saves the shown names rather than the stored ones, so unsaved display changes are restored
    // by initData.
    outState.putCharSequence("displayName", displayNamePref.getAssignment());
    outState.putCharSequence("senderName", senderNamePref.getAssignment());
    outState.putBoolean("showSyncIntervalDialog", syncIntervalDialogShown);
    outState.putBoolean("is_setup", isSetup);
  }

  /**
   * Returns true for every key, marking the click as handled even when a missing account makes the
   * branch stop early.
   */
  @Override
  public boolean onPreferenceClick(@NonNull Preference preference) {
    String key = preference.getKey();

    switch (key) {
      case PREFERENCE_SIGNATURE:
        if (uiAccount == null) {
          LogUtils.debug(TAG, "signature config ui acc is null");

          return true;
        }
        // Opens the signature editor for the UI account.
        SignatureMainActivity.start(context, uiAccount, null);

        break;
      case PREFERENCE_NAME_USER:
        showInputDialog(PREFERENCE_TYPE_USER);

        break;
      case PREFERENCE_NAME_SENDER:
        showInputDialog(PREFERENCE_TYPE_SENDER);

        break;
      case PREFERENCE_MANUAL_CONFIG:
        if (account == null) {
          LogUtils.debug(TAG, "manual config acc is null");

          return true;
        }

        DcsUtils.trackEvent("Setting", "manual_setup", null);

        // Passes the account, protocol and host auths loaded by the background job to the manual
        // configuration fragment through the host.
        Bundle bundle = new Bundle();

        bundle.putParcelable(PARAM_ACCOUNT, account);
        bundle.putString(PARAM_PROTOCOL, protocol);
        bundle.putParcelable(PARAM_RECEIVE_HOST_AUTH, receiveHostAuth);
        bundle.putParcelable(PARAM_SEND_HOST_AUTH, sendHostAuth);
        bundle.putString("settings_fragment_name",
            "AccountConfigSettingActFragment");
        settingsActivity.switchFragment(bundle,
            "AccountConfigSettingActFragment");

        break;
      default:
    }

    return true;
  }
}
