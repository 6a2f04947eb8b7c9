/*
 * Shows the PGP settings for one email account. Two checkboxes save the account's encrypt-all and
 * sign-all flags as soon as they are clicked. Three entries open the key-creation, key-list and
 * default-key panels in the hosting PreferenceActivity, with this fragment as the result target.
 * onCreate loads the account and key manager before building the preferences, because the
 * preference setup reads both. A shared isPreferenceClicked flag blocks further panel launches
 * until setDefaultValue clears it, which onResume calls.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;

import com.android.email.Logger;
import com.android.email.R;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.pgp.CreateKeySettingsFragment;
import com.android.pgp.PGPKeyListEditFragment;
import com.android.pgp.PGPKeyListFragment;

/**
 * Fragment only used for PGP options menu in setting activity.
 */
public class AccountSettingsPGPSecurityOptionsFragment extends PreferenceFragment {

	private CheckBoxPreference mSmimeEncryptAll;
	private CheckBoxPreference mSmimeSignAll;
	private PreferenceScreen mCreateKey;
	private PreferenceScreen mListPubKey;
	private PreferenceScreen mListPrivKey;
	private PreferenceScreen mSetDefaultKey;

	/**
	 * -1 means no account id was supplied; accountInit cancels the panel in that case.
	 */
	private long mAccountId = -1;
	private Account mAccount;
	private PGPManager mgr;
	private PGPKeyManager keymgr;
	/**
	 * Request codes passed to startPreferencePanel; onActivityResult acts only on
	 * RETURN_PGP_LIST_DEFAULT_KEYS.
	 */
	private int RETURN_PGP_CREATEKEY = 3;
	private int RETURN_PGP_LIST_PUBLIC_KEYS = 5;
	private int RETURN_PGP_LIST_PRIVATE_KEYS = 6;
	private int RETURN_PGP_LIST_DEFAULT_KEYS = 7;
	/**
	 * Set when a panel is launched and cleared in setDefaultValue, so repeated taps before this
	 * fragment resumes cannot open several panels.
	 */
	private boolean isPreferenceClicked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.PGPLogMessage(this, "onCreate", "created");
		// Must run before onInitPreference, which dereferences mAccount and keymgr; if accountInit
		// cancels the panel, mAccount is null and onInitPreference falls into its catch block.
		accountInit();
		onInitPreference();
		// Enables the onCreateOptionsMenu callback below, which empties the menu.
		setHasOptionsMenu(true);
	}

	/**
	 * Shows the account's default key as the "key_id" string plus ": 0x" and the hex id, or an
	 * empty summary when the key manager returns -1; it also re-enables panel launches.
	 */
	public void setDefaultValue() {
		long defaultKeyId = keymgr.getDefaultKeyIdByEmailId(mAccount.getEmailAddress());
		if(defaultKeyId!=-1){
			mSetDefaultKey.setSummary(getString(R.string.key_id) + ": 0x" +PGPKeyUtil.getHexKeyID(defaultKeyId));
		}
		else{
			mSetDefaultKey.setSummary("");
		}
		isPreferenceClicked = false;
	}

	public void onInitPreference() {
		try {
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.pgp_settings_fragment_layout);
			mSmimeEncryptAll = (CheckBoxPreference)
					findPreference("account_smime_encrypt_all");
			mSmimeSignAll = (CheckBoxPreference)
					findPreference("account_smime_sign_all");
			mCreateKey = (PreferenceScreen) findPreference("security_create_key");
			mListPubKey = (PreferenceScreen) findPreference("security_list_pub_keys");
			mListPrivKey = (PreferenceScreen) findPreference("security_list_priv_keys");
			mSetDefaultKey = (PreferenceScreen) findPreference("security_list_def_keys");

			mSmimeEncryptAll.setChecked(mAccount.getSmimeEncryptAll());
			mSmimeSignAll.setChecked(mAccount.getSmimeSignAll());
			setDefaultValue();

			// A CheckBoxPreference toggles before its click listener runs, so isChecked() is
			// already the new value, which is saved and committed at once; returning false does
			// not block default handling.
			mSmimeEncryptAll
            .setOnPreferenceClickListener(new OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                mAccount.setSmimeEncryptAll(mSmimeEncryptAll.isChecked());
                AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
                return false;
              }
            });
			
			mSmimeSignAll
          .setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
              mAccount.setSmimeSignAll(mSmimeSignAll.isChecked());
              AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
              return false;
            }
          });


			// Passes the account id, sender name and address to the key-creation panel. Unlike the
			// other three listeners, this returns false when a panel opens and true when the click
			// is blocked.
			mCreateKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean eventConsumed = true;
					if(!isPreferenceClicked){
						PreferenceActivity pa = (PreferenceActivity) getActivity();
						Bundle local_bundle = new Bundle();
						local_bundle.putLong("account_id", mAccountId); 
						local_bundle.putString("SenderName", mAccount.getSenderName());
						local_bundle.putString("EmailId", mAccount.mEmailAddress); 

						pa.startPreferencePanel(CreateKeySettingsFragment.class.getName(),
								local_bundle, R.string.pgp_createkey_settings, null,
								AccountSettingsPGPSecurityOptionsFragment.this, RETURN_PGP_CREATEKEY);
						eventConsumed = false;
						isPreferenceClicked = true;
					}
					return eventConsumed;
				}
			});

			mListPubKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean eventConsumed = false;
					if(!isPreferenceClicked){
						PreferenceActivity pa = (PreferenceActivity) getActivity();
						Bundle local_bundle = new Bundle();
						// Each list panel gets its own "flag" value (0x00001000 here, 0x00010000
						// for private keys, 0x10000000 for the default key); the receiving
						// fragment interprets it.
						local_bundle.putInt("flag", 0x00001000);
						pa.startPreferencePanel(PGPKeyListFragment.class.getName(),
								local_bundle, R.string.list_pub_keys, null,
								AccountSettingsPGPSecurityOptionsFragment.this,
								RETURN_PGP_LIST_PUBLIC_KEYS);
						eventConsumed = true;
						isPreferenceClicked = true;
					}
					return eventConsumed;
				}
			});

			mListPrivKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean eventConsumed = false;
					if(!isPreferenceClicked){
						PreferenceActivity pa = (PreferenceActivity) getActivity();
						Bundle local_bundle = new Bundle();
						local_bundle.putInt("flag", 0x00010000);
						// The private-key and default-key panels also receive the account address;
						// the public-key panel does not.
						local_bundle.putString("EmailId", mAccount.mEmailAddress);
						pa.startPreferencePanel(PGPKeyListFragment.class.getName(),
								local_bundle, R.string.list_priv_keys, null,
								AccountSettingsPGPSecurityOptionsFragment.this,
								RETURN_PGP_LIST_PRIVATE_KEYS);
						eventConsumed = true;
						isPreferenceClicked = true;
					}
					return eventConsumed;
				}
			});

			mSetDefaultKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean eventConsumed = false;
					if(!isPreferenceClicked){
						PreferenceActivity pa = (PreferenceActivity) getActivity();
						Bundle local_bundle = new Bundle();
						local_bundle.putInt("flag", 0x10000000);
						local_bundle.putString("EmailId", mAccount.mEmailAddress);

						// Its result reaches onActivityResult under RETURN_PGP_LIST_DEFAULT_KEYS.
						pa.startPreferencePanel(PGPKeyListEditFragment.class.getName(),
								local_bundle, R.string.set_default_key_list, null,
								AccountSettingsPGPSecurityOptionsFragment.this,
								RETURN_PGP_LIST_DEFAULT_KEYS);
						eventConsumed = true;
						isPreferenceClicked = true;
					}
					return eventConsumed;
				}
			});
		} catch (Exception e) {
			// Any setup failure, such as a missing preference or null account, is only logged, so
			// later fields and listeners may stay unset.
			Logger.PGPLogMessage(this, "onInitPreference()", e.toString());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item from the menu passed in, so this screen shows no options menu.
		menu.clear();
	}

	/**
	 * initialize the account
	 */	
	public void accountInit() {
		// A missing "account_id" argument gives -1. The method then cancels the panel and returns
		// before the PGP managers are created, leaving keymgr null.
		mAccountId = getArguments().getLong("account_id", -1);
		if (mAccountId == -1) {
			PreferenceActivity pa = (PreferenceActivity) getActivity();
			pa.finishPreferencePanel(this, Activity.RESULT_CANCELED, null);
			return;
		}
		// A stale id whose account no longer exists also cancels the panel.
		mAccount = Account.restoreAccountWithId(getActivity(), mAccountId);
		if (mAccount == null) {
			PreferenceActivity pa = (PreferenceActivity) getActivity();
			pa.finishPreferencePanel(this, Activity.RESULT_CANCELED, null);
			return;
		}
		mgr = new PGPManager(getActivity(),true);
		keymgr = mgr.getPGPKeyManager();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the default-key panel is handled. The sign algorithm becomes 1 if
		// the address now has a default key, or -1 if the lookup returns -1, and it is committed
		// either way.
		if (requestCode == RETURN_PGP_LIST_DEFAULT_KEYS) {
			if (resultCode == Activity.RESULT_OK) {
				if(keymgr.getDefaultKeyIdByEmailId(mAccount.mEmailAddress)!= -1){
					mAccount.setSmimeSignAlgorithm(1);
					AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
				}
				else{
					mAccount.setSmimeSignAlgorithm(-1);
					AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Reloads the account each time the fragment resumes, so changes made in child panels show
		// up in the summary and checkboxes, and the click guard resets.
		mAccount = Account.restoreAccountWithId(getActivity(), mAccountId);
		if (mAccount != null) {
			setDefaultValue();
			mSmimeEncryptAll.setChecked(mAccount.getSmimeEncryptAll());
			mSmimeSignAll.setChecked(mAccount.getSmimeSignAll());
		} else {
			PreferenceActivity pa = (PreferenceActivity) getActivity();
			// getActivity() can be null if the fragment is detached, so the panel is closed only
			// when an activity exists.
			if (pa != null)
				pa.finishPreferencePanel(this, Activity.RESULT_CANCELED, null);
		}
		super.onResume();
	}
}
