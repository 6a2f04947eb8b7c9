/*
 * Lets the user pick which restored account becomes the default during account setup.
 * actionDisplayAllAccounts first puts an entry for each Exchange ActiveSync account from
 * Account.restoreAccounts at the front of the given endpoint list. With one entry it makes that
 * account the default directly; with any other count it starts this activity and passes the list
 * through an intent bundle. The activity shows the list through ConfiguredAccountsAdapter and
 * keeps the chosen row in mSelectedListItem. That account is committed as default on each tap, on
 * Next and on Back, and updateExchangeProfile runs before leaving; outside the account manager
 * flow the setup wizard starts next.
 */
package com.android.email.activity.setup.snc;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.R;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.setup.SetupData;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class AccountSetupSncRestoreOptions extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "AccountSetupSncRestoreOptions";

	/**
	 * Key of the intent extra that holds the bundle. CONFIGURED_ACCOUNTS keys the list inside it,
	 * and both actionDisplayAllAccounts and onCreate must use the same keys.
	 */
	private static final String EXTRA_BUNDLE = "Bundle";

	private static final String CONFIGURED_ACCOUNTS = "ConfiguredAccounts";

	private Button mNextButton;

	/**
	 * Set by the first accepted Next press, so further presses skip the default commit, the wizard
	 * launch and finish.
	 */
	private boolean mNextClick = false;

	private ListView mListView;

	/**
	 * default acount preference icon selected(initially select the first item)
	 */
	private int mSelectedListItem = -1;

	/**
	 * Entries shown in the list, read from the launching intent. Row positions index straight into
	 * this list, so setDefaultAccount relies on the adapter keeping the same order.
	 */
	private List<SncUserEndpoint> mList = null;

	/**
	 * When true, Next and Back finish without starting AccountSetupWizard.
	 */
	private boolean mSetupFromAccountManager = false;

	/**
	 * Holds the same list reference that setupActivity passes in from mList. Item ids are just the
	 * positions.
	 */
	private class ConfiguredAccountsAdapter extends BaseAdapter {

		private List<SncUserEndpoint> mSncList = new ArrayList<SncUserEndpoint>();

		private LayoutInflater mInflater;

		public ConfiguredAccountsAdapter(List<SncUserEndpoint> SncList) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSncList = SncList;
		}

		@Override
		public int getCount() {
			return mSncList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSncList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Child views are looked up and cached in a ViewHolder only when a new row is
			// inflated. Recycled rows get their holder back from the tag.
			if (view == null) {
				view = mInflater.inflate(
						R.layout.account_setup_snc_restore_options_item, null);
				holder = new ViewHolder();
				holder.accountImageView = (ImageView) view
						.findViewById(R.id.account_icon);
				holder.userNameView = (TextView) view.findViewById(R.id.name);
				holder.accountNameView = (TextView) view
						.findViewById(R.id.provider_name);
				holder.defaultAccountIconView = (ImageView) view
						.findViewById(R.id.snc_default);

				// This runs only when a fresh row view is inflated for position 0 and no row is
				// selected yet. It preselects the first entry so Next works without a tap.
				if (position == 0 && mSelectedListItem == -1) {
					mSelectedListItem = position;
					holder.defaultAccountIconView
							.setImageResource(R.drawable.btn_radio_on);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Resources res = getResources();

			// Colours and the radio drawable are set again on every bind in both themes. This also
			// replaces the btn_radio_on image set at inflation, so the checked look comes from the
			// selected state set below.
			if (SetupWizardHelper
					.isSetupWizardMode(AccountSetupSncRestoreOptions.this)) {
				holder.userNameView.setTextColor(res
						.getColorStateList(R.color.account_restore_flow_mail_text_color));
				holder.accountNameView
						.setTextColor(res
								.getColorStateList(R.color.setup_wizard_gridview_provider_color));
				holder.defaultAccountIconView
						.setImageResource(R.drawable.btn_radio_holo_dark_option);
			} else {
				holder.defaultAccountIconView
						.setImageResource(R.drawable.btn_radio_holo_light_option);
				holder.userNameView.setTextColor(res
						.getColorStateList(R.color.snc_email_address_text_selector));
				holder.accountNameView
						.setTextColor(res
								.getColorStateList(R.color.snc_provider_text_selector));
			}
			// Only the row whose position equals mSelectedListItem shows as selected. After a tap,
			// notifyDataSetChanged rebinds all visible rows, which moves the mark.
			if (mSelectedListItem != position) {
				holder.defaultAccountIconView.setSelected(false);
			} else {
				holder.defaultAccountIconView.setSelected(true);
			}

			int ResId = ServiceProvider.getProviderImageFromSnc(mSncList.get(
					position).getProvider());
			holder.accountImageView.setImageResource(ResId);

			String providerName = mSncList.get(position).getProvider();
			String userNameValue = mSncList.get(position).getUserName();

			// The literal provider set for Exchange entries in actionDisplayAllAccounts is shown
			// as a localized label instead. The comparison ignores case, and a null provider is
			// passed to setText unchanged.
			if (providerName != null
					&& providerName.equalsIgnoreCase("Microsoft ActiveSync")) {
				providerName = getString(R.string.account_setup_exchange_account_label);
			}

			holder.accountNameView.setText(providerName);
			holder.userNameView.setText(userNameValue);
			view.setTag(holder);

			return view;
		}
	}

	/**
	 * Caches the four child views of a row so each inflated row looks them up only once.
	 */
	public static class ViewHolder {
		public ImageView accountImageView;
		public TextView userNameView;
		public TextView accountNameView;
		public ImageView defaultAccountIconView;
	}

	/**
	 * Changes the caller's sncList in place. Example: restoreAccounts gives one Exchange and one
	 * other account, and sncList holds one endpoint. The Exchange entry goes in at index 0, the
	 * list grows to two, and the screen opens. If the account array or sncList is null, Welcome
	 * starts instead.
	 */
	public static void actionDisplayAllAccounts(Activity fromActivity,
			List<SncUserEndpoint> sncList,
			boolean setupFromAccountManagerFlow) {

		Account[] accounts = Account.restoreAccounts(fromActivity);
		if (accounts != null && sncList != null) {
			Intent i = new Intent(fromActivity,
					AccountSetupSncRestoreOptions.class);

			// Counts the inserted entries, so Exchange accounts keep their restored order and sit
			// ahead of the entries the caller supplied.
			int index = 0;

			for (Account account : accounts) {
				// provider type 1 is Exchange ActiveSync
				if (1 == ServiceProvider
						.getProviderFromType(account.mAccountType)) {

					String userName = account.getEmailAddress();
					EmailLog.d(TAG,
							"Exchange account with userName - " + userName
									+ " has been retrieved");

					SncUserEndpoint sncUserEndPoint = new SncUserEndpoint();
					sncUserEndPoint.setEndpointId("6");
					sncUserEndPoint.setProvider("Microsoft ActiveSync");
					sncUserEndPoint.setUserName(userName);
					sncUserEndPoint.setSncServiceList(null);
					sncList.add(index, sncUserEndPoint);
					index++;
				}
			}

			if (optionsScreenRequired(fromActivity, sncList,
					setupFromAccountManagerFlow)) {
				Bundle accounts_bundle = new Bundle();
				// putParcelableArrayList needs an ArrayList. This cast throws ClassCastException
				// if the caller passes any other List type.
				accounts_bundle.putParcelableArrayList(CONFIGURED_ACCOUNTS,
						(ArrayList) sncList);

				i.putExtra(EXTRA_BUNDLE, accounts_bundle);

				// Read back in onCreate to set mSetupFromAccountManager.
				i.putExtra(
						"com.android.email.extra.account_manager_flow",
						setupFromAccountManagerFlow);
				fromActivity.startActivity(i);
			} else {
				EmailLog.d(TAG, "Skipping options screen");
			}
		} else {
			Welcome.actionStart(fromActivity);
		}
	}

	/**
	 * Returns true when the user has to choose among several accounts. With a
	 * single account it is made the default directly.
	 */
	private static boolean optionsScreenRequired(Activity fromActivity,
			List<SncUserEndpoint> sncList, boolean setupFromAccountManagerFlow) {
		// With exactly one entry the screen is skipped, and this does what onClick would: commit
		// the default, update the profile and start the wizard. With zero entries the result is
		// true, so the screen opens with an empty list.
		boolean optionsScreenRequired = false;
		if (sncList.size() == 1) {
			EmailLog.d(TAG, "list.size() == 1");
			SncUserEndpoint sncUserEndPoint = sncList.get(0);
			Account account = Account.restoreAccountWithEmailAddress(
					fromActivity, sncUserEndPoint.getUserName());

			// An mId of -1 or a failed lookup only logs an error. The result stays false, so
			// neither the screen nor the wizard starts.
			if (account != null && account.mId != -1L) {
				SetupData.setAccount(account);
				account.setDefaultAccount(true);
				AccountSettingsUtils.commitSettings(fromActivity, account);
				Email.setServicesEnabledSync(fromActivity);
				updateExchangeProfile(fromActivity);

				if (!setupFromAccountManagerFlow) {
					AccountSetupWizard.actionNewAccount(fromActivity);
				}
			} else {
				EmailLog.e(TAG, "######Account is INVALID from SNC Module ########");
			}

		} else {
			optionsScreenRequired = true;
		}
		return optionsScreenRequired;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EmailLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Set before setupActivity calls setContentView, so the theme applies to the inflated
		// layout.
		if (SetupWizardHelper.isSetupWizardMode(this)) {
			this.setTheme(R.style.emailBlackTheme);
		}

		Intent i = getIntent();
		if (i != null) {
			// Precondition: the intent carries the bundle that actionDisplayAllAccounts puts in
			// it.
			Bundle accounts_bundle = i.getBundleExtra(EXTRA_BUNDLE);
			mList = accounts_bundle.getParcelableArrayList(CONFIGURED_ACCOUNTS);

			mSetupFromAccountManager = i
					.getBooleanExtra(
							"com.android.email.extra.account_manager_flow",
							false);
		}

		setupActivity();
	}

	/**
	 * Rebuilds the whole view tree and a new adapter each time it runs, from onCreate and from
	 * onConfigurationChanged. mSelectedListItem survives the rebuild, so the chosen row stays
	 * marked.
	 */
	private void setupActivity() {
		setContentView(R.layout.account_setup_snc_restore_options);
		if (!SetupWizardHelper.isSetupWizardMode(this)) {
			((TextView) findViewById(R.id.account_setup_subtitle))
					.setVisibility(View.GONE);
		}

		SetupWizardHelper.setCustomTitle(this, getActionBar());
		mListView = getListView();
		mListView.setOnItemClickListener(this);
		mListView.setLongClickable(true);
		ConfiguredAccountsAdapter configuredAccountsAdapter = new ConfiguredAccountsAdapter(
				mList);
		mListView.setAdapter(configuredAccountsAdapter);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						EmailLog.v(TAG, "In OnClickSelected Item ::" + position);
						// A tap stores the position, redraws every row and commits that account as
						// default at once. Next later commits it again.
						mSelectedListItem = position;
						ViewHolder holder = (ViewHolder) v.getTag();

						ConfiguredAccountsAdapter adapter = ((ConfiguredAccountsAdapter) mListView
								.getAdapter());

						adapter.notifyDataSetChanged();

						if (mSelectedListItem != -1) {
							setDefaultAccount();
						}
					}
				});

		// In setup wizard mode the stub's layout is swapped before inflation. Both layouts must
		// contain R.id.right, or mNextButton is null.
		final ViewStub buttonsStub = (ViewStub) findViewById(R.id.account_setup_options_button_layout_id);
		if (SetupWizardHelper.isSetupWizardMode(this)) {
			buttonsStub.setLayoutResource(R.layout.setupwizard_button_layout);
		}
		final LinearLayout buttonsView = (LinearLayout) buttonsStub.inflate();
		mNextButton = (Button) buttonsView.findViewById(R.id.right);
		mNextButton.setOnClickListener(this);
		mNextButton.setText(R.string.next_action);

		final Resources res = getResources();

		if (SetupWizardHelper.isSetupWizardMode(this)) {
			// setting background for actionbar
			getActionBar().setBackgroundDrawable(
					res.getDrawable(R.drawable.setupwizard_bg_top));

			// setting background for main activity
			final LinearLayout activityLyt = (LinearLayout) findViewById(R.id.description);
			if (activityLyt != null) {
				activityLyt.setBackground(res
						.getDrawable(R.drawable.setupwizard_bg_bottom));
			}

			// setting onclick listener to container of right button
			final LinearLayout rightBtmLyt = (LinearLayout) buttonsView
					.findViewById(R.id.right_btn_layout);
			// The whole right container also receives clicks; onClick treats R.id.right_btn_layout
			// the same as the button.
			rightBtmLyt.setOnClickListener(this);

			// clearing the background of the next button
			mNextButton.setBackground(null);

			// account email deatils color
			((TextView) findViewById(R.id.guide_username)).setTextColor(res
					.getColor(R.color.setup_wizard_gridview_provider_color));
			// setting the color for top divider
			findViewById(R.id.top_divider).setBackgroundColor(
					res.getColor(R.color.message_list_header_text1_color_white_theme));
			// showing the actionbar divider
			findViewById(R.id.actionbar_divider).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.guide_username)).setTextColor(res
					.getColor(R.color.account_setup_label_text_white_theme));
			// Light-theme styling for the Next button, used outside setup wizard mode.
			mNextButton.setBackground(res
					.getDrawable(R.drawable.tw_btn_selector_light));
			mNextButton
					.setShadowLayer(2.0f, 2.0f, 2.0f, res.getColor(R.color.text_black_color));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout for the new configuration instead of letting the system recreate the
		// activity.
		setupActivity();
	}

	@Override
	protected void onPause() {
		EmailLog.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		EmailLog.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		EmailLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Looks up the stored account whose email address equals the selected entry's user name. It
	 * then marks it default, commits its settings and enables services. Requires mSelectedListItem
	 * to be a valid index into mList.
	 */
	private void setDefaultAccount() {
		EmailLog.d(TAG, "setDefaultAccount: Selected Item ::" + mSelectedListItem);
		SncUserEndpoint sncUserEndPoint = mList.get(mSelectedListItem);
		Account account = Account.restoreAccountWithEmailAddress(this,
				sncUserEndPoint.getUserName());
		if (account != null && account.mId != -1L) {
			SetupData.setAccount(account);
			account.setDefaultAccount(true);
			AccountSettingsUtils.commitSettings(AccountSetupSncRestoreOptions.this,
					account);
			Email.setServicesEnabledSync(AccountSetupSncRestoreOptions.this);
		} else {
			EmailLog.e(TAG, "######Account is INVALID from SNC Module ########");
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right:
		case R.id.right_btn_layout:
			EmailLog.d(TAG, "User Pressed Next");

			// Next does nothing but show a toast while no row is chosen.
			if (mSelectedListItem == -1) {
				Toast.makeText(this, "Select an account", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!mNextClick) {
					mNextClick = true;
					// The profile update starts before the default is committed. Then the wizard
					// starts (unless in the account manager flow), and the activity finishes.
					updateExchangeProfile(this);
					setDefaultAccount();
					if (!mSetupFromAccountManager) {
						AccountSetupWizard
								.actionNewAccount(AccountSetupSncRestoreOptions.this);
					}
					finish();
				} else {
					EmailLog.d(TAG, "User pressed the next button more than once");
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, yet the steps below still run after it. Back therefore
		// commits any choice and may start the wizard just as Next does.
		super.onBackPressed();
		EmailLog.d(TAG, "onBackPressed");
		updateExchangeProfile(this);
		if (mSelectedListItem != -1) {
			setDefaultAccount();
		}
		if (!mSetupFromAccountManager) {
			AccountSetupWizard
					.actionNewAccount(AccountSetupSncRestoreOptions.this);
		}
		finish();

	}

	/**
	 * Every call clears the static SncprofileV2 and sets the EAS account count to -1. Only when
	 * DatabaseUtils reports a pending profile update does updateSncProfile run, through
	 * Utility.runAsync rather than on the caller's thread. Callers are optionsScreenRequired,
	 * onClick and onBackPressed.
	 */
	public static void updateExchangeProfile(final Activity context) {
		EmailLog.d(TAG, "Into updateExchangeProfile() method");
		AccountSetupConstants.SncprofileV2 = null;
		SncSettingsPreference.setEasAccountsCount(-1);

		if (DatabaseUtils.isUpdateProfileStatePending(context)) {
			Utility.runAsync(new Runnable() {
				public void run() {
					SncExchangeProfileUtils exchangeProfile = new SncExchangeProfileUtils(
							context);
					exchangeProfile.updateSncProfile();
				}
			});
		}
	}
}
