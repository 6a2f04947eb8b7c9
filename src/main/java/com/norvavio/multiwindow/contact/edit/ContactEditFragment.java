/*
 * Shows the per-contact settings screen, reading the contact through ContactEditViewModel and
 * saving each blacklist toggle back through it. createViewModel runs initData, which observes
 * loadContact and then either queries a stored contact by id or builds a new one from the
 * arguments and an account lookup. Both paths end in setViewData, which records the loaded state
 * in mOldContact and a working copy in mNewContact, then sets the two checkboxes.
 * onPreferenceChange edits the bit mask in mNewContact and saves through the view model; after a
 * successful save the current folder is set again in ApplicationViewModel. The phone contact entry
 * opens a quick contact badge for the address.
 */
package com.norvavio.multiwindow.contact.edit;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.android.email.ContactInfo;
import com.android.email.providers.Folder;
import com.android.email.ui.ContactLoaderCallbacks;
import com.velberia.mail.ui.CustomQuickContactBadge;
import com.norvavio.multiwindow.bean.TransAccount;
import com.norvavio.multiwindow.contact.ContactEditViewModel;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

public class ContactEditFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * These values must match the keys in R.xml.contact_edit; otherwise findPreference returns
     * null and the listener setup in onCreatePreferences throws NullPointerException.
     */
    private static final String CONTACT_SET_PHONE_CONTACT = "contact_set_phone_contact";
    private static final String CONTACT_EDIT_BLACK_LIST_FROM = "contact_edit_black_list_from";
    private static final String CONTACT_EDIT_BLACK_LIST_RECEIVE = "contact_edit_black_list_receive";

    /**
     * initData reads these arguments: "_id" (missing or negative means a new contact), IS_COMBINE,
     * and for a new contact "email", "name", ACCOUNT_ID and REAL_ACCOUNT_STR.
     */
    public static ContactEditFragment getInstance(Bundle bundle) {
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mRealAccountStr;
    private String mAccountEmail;
    private String mEmailAddress;
    private String mContactName;

    /**
     * -1 marks a contact not yet stored; saveContact then uses insertTask, otherwise updateTask.
     */
    private int mContactId;
    /**
     * mOldContact is the state as loaded and mNewContact the state being edited; comparing them
     * decides whether a toggle needs saving.
     */
    private ContactUnit mOldContact;
    private ContactUnit mNewContact;
    private boolean mIsCombine = false;

    private ContactEditViewModel mViewModel;
    private ApplicationViewModel mShareModel;

    private CheckBoxPreference mBlackListFromPreference;
    private CheckBoxPreference mBlackListReceivePreference;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The preferences must be inflated before findPreference runs, and the casts assume the
        // XML declares a CheckBoxPreference and a PreferenceScreen for these keys.
        setPreferencesFromResource(R.xml.contact_edit, rootKey);
        mBlackListFromPreference = (CheckBoxPreference) findPreference(CONTACT_EDIT_BLACK_LIST_FROM);
        mBlackListReceivePreference = (CheckBoxPreference) findPreference(CONTACT_EDIT_BLACK_LIST_RECEIVE);
        mBlackListFromPreference.setOnPreferenceChangeListener(this);
        mBlackListReceivePreference.setOnPreferenceChangeListener(this);

        PreferenceScreen phoneContact = (PreferenceScreen) findPreference(CONTACT_SET_PHONE_CONTACT);
        phoneContact.setOnPreferenceClickListener(this);
    }

    @Override
    protected void createViewModel() {
        super.createViewModel();
        mViewModel = getFragmentViewModel(ContactEditViewModel.class);
        mShareModel = getActivityViewModel(ApplicationViewModel.class);
        // initData runs here rather than in onCreatePreferences because it needs mViewModel and
        // mShareModel, which are assigned just above.
        initData();
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            popBackStack();
            return;
        }
        mContactId = bundle.getInt("_id", -1);
        mIsCombine = bundle.getBoolean(ContactEditConstants.IS_COMBINE, false);

        // A null contact closes the screen; otherwise the two booleans become 1 or 0 for
        // ContactUnit and the blacklist value passes through unchanged.
        mViewModel.loadContact().observe(getViewLifecycleOwner(), contactUnitLiveData -> {
            if (contactUnitLiveData == null) {
                popBackStack();
            }else {
                ContactUnit contactUnit = new ContactUnit(
                        contactUnitLiveData.mUnread2Top ? 1 : 0,
                        contactUnitLiveData.mPop ? 1 : 0,
                        contactUnitLiveData.mBlacklist);
                setViewData(contactUnit, contactUnitLiveData.mName,
                        contactUnitLiveData.mEmail, contactUnitLiveData.mMyEmail);
            }
        });

        // Any negative id takes the new-contact path, not only -1.
        if (mContactId < 0) {
            createTheNewContactInfo(bundle);
        } else {
            mViewModel.query(mContactId);
        }
    }

    private void createTheNewContactInfo(Bundle bundle) {
        mEmailAddress = bundle.getString("email");
        long accountId = bundle.getLong(ContactEditConstants.ACCOUNT_ID, -1);
        // Without an account id there is nothing to attach the contact to, so the screen closes.
        if (accountId == -1) {
            popBackStack();
            return;
        }
        mContactName = bundle.getString("name");
        // With no name given, the part before "@" is used, so "name@host" gives "name"; an address
        // without "@" is used whole. This requires the "email" argument to be present.
        if (TextUtils.isEmpty(mContactName)) {
            int atIndex = mEmailAddress.indexOf("@");
            mContactName = atIndex < 0 ? mEmailAddress : mEmailAddress.substring(0, atIndex);
        }
        mRealAccountStr = bundle.getString(ContactEditConstants.REAL_ACCOUNT_STR);
        LiveData<TransAccount> accountLiveData = mViewModel.queryAccount(accountId);
        accountLiveData.observe(getViewLifecycleOwner(), new Observer<TransAccount>() {

            @Override
            public void onChanged(TransAccount transAccount) {
                // A new contact starts with everything off: unread-to-top 0, pop-up 0, blacklist
                // 0.
                ContactUnit contactUnit = new ContactUnit(0, 0, 0);
                String account;
                // When the account lookup yields nothing, the REAL_ACCOUNT_STR argument serves as
                // the account address; with neither, the screen closes.
                if (transAccount == null) {
                    if (TextUtils.isEmpty(mRealAccountStr)) {
                        popBackStack();
                        return;
                    }
                    account = mRealAccountStr;
                }else {
                    account = transAccount.getEmailAddress();
                }
                setViewData(contactUnit, mContactName, mEmailAddress, account);
                // The observer removes itself after applying the data, so a later account update
                // cannot reset the checkboxes to all-off once the user has changed them.
                accountLiveData.removeObserver(this);
            }
        });

    }

    /**
     * Depends on setViewData having set mNewContact, mOldContact and mAccountEmail; the current
     * account list from ApplicationViewModel is passed along to the task.
     */
    private void saveContact() {
        if (mContactId == -1) {
            mViewModel.insertTask(mNewContact,mOldContact, mEmailAddress, mContactName, mAccountEmail, mIsCombine, mShareModel.getAccounts().getValue())
                    .observe(getViewLifecycleOwner(), this::notifyDataChange);
        }else {
            mViewModel.updateTask(mContactId, mIsCombine, mContactName, mEmailAddress, mNewContact, mOldContact, mAccountEmail, mShareModel.getAccounts().getValue())
                    .observe(getViewLifecycleOwner(), this::notifyDataChange);
        }
    }

    private void notifyDataChange(Boolean aBoolean) {
        // Only a TRUE result counts as success; null or false leaves everything as it is.
        if (Boolean.TRUE.equals(aBoolean)) {
            Folder folder = mShareModel.getFolder().getValue();
            if (folder != null) {
                // Setting the same folder again in ApplicationViewModel re-emits it, so observers
                // of the folder receive it once more after the contact change.
                mShareModel.setFolder(folder);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (CONTACT_SET_PHONE_CONTACT.equals(key)) {
            KingsoftAgent.onEventHappened("WPSMAIL_MC06");
            showQuickContact();
            return true;
        }
        return false;
    }

    private void showQuickContact() {
        View view = getView();
        if (view == null) {
            return;
        }
        // If the layout has no badge, the click is dropped after a warning.
        CustomQuickContactBadge badge = (CustomQuickContactBadge) view.findViewById(R.id.contact_edit_contact_badge);
        if (badge == null) {
            LogUtils.w(LogUtils.TAG,"find view quick contact badge is null`");
            return;
        }
        ContactLoaderCallbacks contactLoaderCallbacks = new ContactLoaderCallbacks(mActivity);
        ContactInfo info = contactLoaderCallbacks.getContactInfo(mEmailAddress);
        Uri uri = null;
        if (info != null)
            uri = info.uri;
        // The device contact's URI is preferred when one is found for the address; otherwise the
        // badge is assigned by email, and performClick then fires its own click handling as if
        // tapped.
        if (uri == null) {
            badge.assignContactFromEmail(mEmailAddress, true);
        } else {
            badge.assignContactUri(uri);
        }
        badge.performClick();
    }


    private void setViewData(ContactUnit contactUnit, String name, String emailAddress, String accountEmail) {
        mContactName = name;
        mAccountEmail = accountEmail;
        mEmailAddress = emailAddress;
        // When the contact is the account's own address, both blacklist options are disabled.
        if (mAccountEmail.equalsIgnoreCase(mEmailAddress)) {
            mBlackListFromPreference.setEnabled(false);
            mBlackListReceivePreference.setEnabled(false);
        }
        // Once a state is recorded and still unedited, later deliveries return here: name and
        // addresses are updated, but the title and checkboxes are left as they are.
        if (mOldContact != null && mOldContact.equals(mNewContact)) {
            return;
        }
        // Two separate copies, so edits to mNewContact never alter the baseline held in
        // mOldContact.
        mOldContact = new ContactUnit(contactUnit.getUnread2Top(), contactUnit.getSetPop(), contactUnit.getBlackList());
        mNewContact = new ContactUnit(contactUnit.getUnread2Top(), contactUnit.getSetPop(), contactUnit.getBlackList());
        // The title goes on the parent ContactEditWrapper; the cast throws if the parent is
        // another type of fragment.
        ContactEditWrapper wrapper = (ContactEditWrapper) getParentFragment();
        if (wrapper != null) {
            wrapper.setTitle(mContactName+ " " + mEmailAddress);
        }
        // Value 1 checks only "from", but stays unchecked for the account's own address. Value 2
        // checks only "receive" and 3 checks both. Value 4 clears "from" and leaves "receive" as
        // it was. Any other value clears both.
        switch (contactUnit.getBlackList()) {
            case 1:
                if (mAccountEmail.equalsIgnoreCase(mEmailAddress)) {
                    mBlackListFromPreference.setChecked(false);
                }else {
                    mBlackListFromPreference.setChecked(true);
                }
                mBlackListReceivePreference.setChecked(false);
                break;
            case 2:
                mBlackListFromPreference.setChecked(false);
                mBlackListReceivePreference.setChecked(true);
                break;
            case 3:
                mBlackListFromPreference.setChecked(true);
                mBlackListReceivePreference.setChecked(true);
                break;
            case 4:
                mBlackListFromPreference.setChecked(false);
                break;
            default:
                mBlackListFromPreference.setChecked(false);
                mBlackListReceivePreference.setChecked(false);
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Before setViewData has run there is no state to edit, so the change is accepted without
        // saving.
        if (mNewContact == null)
            return true;
        // Black list is a bit mask: 1 for "from", 2 for "receive"
        if (CONTACT_EDIT_BLACK_LIST_FROM.equals(key)) {
            if ((boolean) newValue) {
                // Example: checking "from" when the mask is 2 gives 2|1=3; unchecking it when the
                // mask is 3 gives 3&~1=2.
                mNewContact.setBlackList(mNewContact.getBlackList() | 1);
            }else {
                mNewContact.setBlackList(mNewContact.getBlackList() & ~1);
            }
        } else if (CONTACT_EDIT_BLACK_LIST_RECEIVE.equals(key)) {
            if ((boolean) newValue) {
                mNewContact.setBlackList(mNewContact.getBlackList() | 2);
            }else {
                mNewContact.setBlackList(mNewContact.getBlackList() & ~2);
            }
        }
        // A contact with id -1 is saved on every change; a stored one only when the edited mask or
        // flags differ from mOldContact.
        if (mContactId == -1 || !mOldContact.equals(mNewContact)) {
            saveContact();
        }
        // Returning true lets the checkbox keep its new checked state.
        return true;
    }
}
