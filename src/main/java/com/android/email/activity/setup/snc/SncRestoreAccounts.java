/*
 * Lets the user pick one of a list of SncUserEndpoint entries and restore it as a mail account by
 * typing its password. The list comes from the launching intent's "ConfiguredAccounts" extra. If
 * that extra is absent, onCreate shows a blocking spinner, registers a ControllerResults callback
 * and asks the Controller for available accounts. The callback moves to the UI thread, dismisses
 * the spinner and, on status code 0, reads the endpoints from the local store and rebuilds the
 * screen. Each row's button opens a password dialog whose Restore action calls
 * Controller.addUserAccount and finishes the activity. The callback is unregistered in onDestroy.
 */
package com.android.email.activity.setup.snc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.ArrayList;
import java.util.List;

public class SncRestoreAccounts extends ListActivity {

	/**
	 * Endpoints to show; null until supplied by the intent extra or by getUserConfiguredAccounts,
	 * and setupActivity attaches the list adapter only when it is non-null.
	 */
	private List<SncUserEndpoint> mList;
	private ListView mListView;
	/**
	 * Registered with the Controller only when onCreate has to fetch accounts; non-null means
	 * onDestroy still has to remove it.
	 */
	private ControllerResults mControllerCallback;
	/**
	 * Backing list for the rows; the adapter constructor replaces it, and showPasswordDialog
	 * indexes it by row position, so it must be the same list the rows were built from.
	 */
	private List<SncUserEndpoint> mSncList = new ArrayList<SncUserEndpoint>();
	/**
	 * Spinner shown while waiting for the account callback; set to null once dismissed so a later
	 * response does not dismiss it again.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Lets the password TextWatcher toggle the Restore button; it is only assigned when
	 * dialog.show() returns, so before that the watcher does nothing.
	 */
	AlertDialog mPasswordDialog;
	EditText mPasswordView;
	CheckBox mShowPassword;

	/**
	 * The cast requires the given list to be an ArrayList, otherwise a ClassCastException is
	 * thrown. A null list leaves the extra out, which makes onCreate fetch the accounts itself.
	 */
	public static Intent actionSetupSncIntent(Context context,
			List<SncUserEndpoint> sncUserEndpointList) {
		Intent intent = new Intent(context, SncRestoreAccounts.class);
		if (sncUserEndpointList != null) {
			intent.putParcelableArrayListExtra("ConfiguredAccounts",
					(ArrayList<SncUserEndpoint>) sncUserEndpointList);
		}
		// CLEAR_TOP clears any activities above an existing instance of this activity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Launches without a list, so onCreate takes the fetch path.
	 */
	public static Intent actionSetupSncIntent(Context context) {
		Intent intent = new Intent(context, SncRestoreAccounts.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EmailLog.d("SncRestoreAccounts", "onCreate");
		super.onCreate(savedInstanceState);
		// Applied before setupActivity calls setContentView, so the views are inflated with this
		// theme.
		if (SetupWizardHelper.isSetupWizardMode(this)) {
			setTheme(R.style.emailBlackTheme);
		}
		mList = getIntent().getParcelableArrayListExtra("ConfiguredAccounts");
		// The callback is registered before getAvailableAccounts is called so it is in place when
		// the Controller reports back. setupActivity still runs below and shows the screen without
		// rows until the response rebuilds it.
		if (mList == null) {
			createProgressDialog();
			mControllerCallback = new ControllerResults();
			Controller.getInstance(this).addResultCallback(mControllerCallback);
			Controller.getInstance(this).getAvailableAccounts();
		}

		setupActivity();
	}

	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getText(R.string.snc_account_setup_progress));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog is not cancelable, so Back does not close it; the Search key is consumed too,
		// so it cannot act while the fetch runs.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					// Ignoring the Search Key by doing nothing
					EmailLog.d("SncRestoreAccounts",
							"Ignore the Search Key request");
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();
		EmailLog.d("SncRestoreAccounts", "Created Progress dialog");
	}

	/**
	 * Rebuilds the whole content view; it is called from onCreate, after accounts arrive and on
	 * configuration changes. The header and adapter are added to the list only when mList is
	 * non-null, but the header labels are set in every case.
	 */
	private void setupActivity() {
		setContentView(R.layout.account_setup_snc_restore_accounts);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(
				R.layout.account_setup_snc_account_list_header, mListView,
				false);
		TextView subTitle = (TextView) findViewById(R.id.account_setup_subtitle);
		SetupWizardHelper.setCustomTitle(this, getActionBar(), subTitle);
		header.setClickable(false);
		// Each call gets a fresh content view and list, so adding the header here does not stack
		// headers across rebuilds.
		if (mList != null) {
			mListView = getListView();
			mListView.addHeaderView(header, null, false);
			mListView.setClickable(false);
			mListView.setLongClickable(false);
			mListView.setAdapter(new ConfiguredAccountsAdapter(mList));
		}
		Resources res = getResources();
		TextView usernameLabel = (TextView) header
				.findViewById(R.id.guide_username_header);
		usernameLabel.setTextColor(res
				.getColor(R.color.account_setup_label_text_white_theme));
		Button addLogin = (Button) findViewById(R.id.add);
		addLogin.setVisibility(View.GONE);
		TextView info = (TextView) header
				.findViewById(R.id.guide_username_header);
		info.setText(R.string.snc_restore_accounts_label);
		TextView subtitle = (TextView) findViewById(R.id.account_setup_subtitle);
		subtitle.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		EmailLog.d("SncRestoreAccounts", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		EmailLog.d("SncRestoreAccounts", "onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EmailLog.d("SncRestoreAccounts", "onDestroy");
		if (mControllerCallback != null) {
			Controller.getInstance(this)
					.removeResultCallback(mControllerCallback);
			mControllerCallback = null;
		}

	}

	/**
	 * Re-inflating the layout picks up resources for the new configuration; mList stays in its
	 * field, so the rows come back without a new fetch.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupActivity();
	}

	/**
	 * The adapter calls this for every row it hands out, so a recycled row's button is rebound to
	 * its current position rather than the one it was first built for.
	 */
	public void bindView(View view, final int accountPosition) {
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		mViewHolder.restoreloginButtonView
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showPasswordDialog(accountPosition);
					}
				});
	}

	/**
	 * Stored on each row view with setTag so getView can skip findViewById when a row is recycled;
	 * the endpoint fields copy the row's data.
	 */
	public static class ViewHolder {
		public TextView userNameView;
		public TextView accountNameView;
		public ImageView accountIconView;
		public Button restoreloginButtonView;
		public List<SncService> serviceList;
		public String endpointName;
		public String userName;
	}

	/**
	 * Its constructor points the activity's mSncList at the given list, which is how
	 * showPasswordDialog finds the endpoint for a clicked row.
	 */
	private class ConfiguredAccountsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ConfiguredAccountsAdapter(List<SncUserEndpoint> list) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSncList = list;
		}

		@Override
		public int getCount() {
			return mSncList.size();
		}

		@Override
		public SncUserEndpoint getItem(int position) {
			return mSncList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only new rows inflate and look up their child views; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.account_setup_snc_restore_accounts_item, null);
				viewHolder = new ViewHolder();
				viewHolder.userNameView = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.accountNameView = (TextView) convertView
						.findViewById(R.id.provider_name);
				viewHolder.accountIconView = (ImageView) convertView
						.findViewById(R.id.account_icon);
				viewHolder.restoreloginButtonView = (Button) convertView
						.findViewById(R.id.accountrestore_login);
				viewHolder.restoreloginButtonView.setClickable(true);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Resources res = getResources();
			ColorStateList emailTextColor = res
					.getColorStateList(R.color.snc_email_address_text_selector);
			viewHolder.userNameView.setTextColor(emailTextColor);
			ColorStateList providerTextColor = res
					.getColorStateList(R.color.snc_provider_text_selector);
			viewHolder.accountNameView.setTextColor(providerTextColor);
			viewHolder.restoreloginButtonView.setTextColor(providerTextColor);
			viewHolder.userNameView.setText(mSncList.get(position)
					.getUserName());
			viewHolder.accountNameView.setText(mSncList.get(position)
					.getProvider());
			// The icon resource is chosen from the provider string.
			int accountIconResId = ServiceProvider
					.getProviderImageFromSnc(mSncList.get(position)
							.getProvider());
			viewHolder.accountIconView.setImageResource(accountIconResId);
			viewHolder.serviceList = mSncList.get(position)
					.getSncServiceList();
			viewHolder.endpointName = mSncList.get(position)
					.getProvider();
			viewHolder.userName = mSncList.get(position).getUserName();
			convertView.setTag(viewHolder);
			SncRestoreAccounts.this.bindView(convertView, position);
			return convertView;
		}
	}

	/**
	 * Leaving with Back shows the password notification through SyncConnectImpl before the
	 * activity closes.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		EmailLog.d("SncRestoreAccounts", "onBackPressed");
		SyncConnectImpl.showPasswordNotification(this);
		finish();
	}

	/**
	 * Builds and shows the password prompt for the endpoint at the given row. The Restore button
	 * starts disabled, and the TextWatcher enables it only while the trimmed text is non-empty.
	 * The Restore handler checks again for an empty string and shows an alert in that case.
	 */
	private void showPasswordDialog(int position) {
		final SncUserEndpoint userEndpoint;
		userEndpoint = mSncList.get(position);
		AlertDialog.Builder dialog;
		LayoutInflater factory;
		View view;
		if (userEndpoint == null) {
			EmailLog.d("SncRestoreAccounts", "UserEndpoint is NULL");
		} else {
			EmailLog.d("SncRestoreAccounts", "showPasswordDialog endpointName - "
					+ userEndpoint.getProvider()
					+ " userName- "
					+ userEndpoint.getUserName()
					+ " serviceList- "
					+ userEndpoint.getSncServiceList());
			
			dialog = new AlertDialog.Builder(this);
			factory = LayoutInflater.from(this);
			view = factory.inflate(R.layout.password_dialog, null);
			
			dialog.setView(view);
            dialog.setTitle(R.string.account_setup_snc_title);
			TextView emailAddressView = (TextView) view
					.findViewById(R.id.email_address);
			emailAddressView.setText(userEndpoint.getUserName());
			emailAddressView.setTextColor(Color.BLACK);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.email_address_layout);
			layout.setBackgroundResource(R.drawable.popup_section_divider_holo_light);

			TextView title = (TextView) view.findViewById(R.id.password_dlg_title);
			title.setTextColor(Color.BLACK);

			TextView passwordPromptView = (TextView) view
					.findViewById(R.id.password_prompt_view);
			passwordPromptView.setTextColor(Color.BLACK);

			mPasswordView = (EditText) view
					.findViewById(R.id.textpasswordprompt);
			mShowPassword = (CheckBox) view
					.findViewById(R.id.check_show_password);
			// If the layout lacks either view, no dialog is shown.
			if (mPasswordView == null || mShowPassword == null) {
				return;
			}

			mPasswordView.setBackgroundResource(R.drawable.password_input_light_bg);
			mPasswordView.setTextColor(Color.BLACK);
			mShowPassword.setTextColor(Color.BLACK);

			// Starts masked; the check box switches between visible and masked password input and
			// keeps the cursor at the end of the text.
			mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
			mShowPassword
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// If it is checked then show password else
							// hide password
							if (isChecked) {

								mPasswordView
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								mPasswordView
										.setTransformationMethod(null);
								mPasswordView.setSelection(mPasswordView
										.getText().length());
							} else {
								mPasswordView
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
								mPasswordView.setSelection(mPasswordView
										.getText().length());
							}
							if (mPasswordView.getText() != null) {
								int size = mPasswordView.getText().toString()
										.length();
								if (size != 0) {
									mPasswordView
											.setSelection(mPasswordView
													.getText().toString()
													.length());
								}
							}
						}
					});

			// When Email.DEBUG_DEV is set, the field is shown unmasked and filled from
			// AccountSetupConstants.getPwd for this user name if that returns non-null. That text
			// is set before the watcher is attached, and the button is disabled after show, so
			// Restore stays off until the text is edited.
			if (userEndpoint.getUserName() != null) {
				if (Email.DEBUG_DEV) {
					mPasswordView
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					String PK = AccountSetupConstants.getPwd(userEndpoint
							.getUserName());
					if (PK != null) {
						mPasswordView.setText(PK);
					}
				}
			}
			dialog.setNegativeButton(R.string.back_action,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Hides the keyboard before dismissing so it does not stay up over the
							// list.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mPasswordView.getWindowToken(), 0);
							dialog.dismiss();
						}
					});
			dialog.setPositiveButton(R.string.restore_action,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String password = mPasswordView.getText()
									.toString();
							if (password != null && password.length() != 0) {
								EmailLog.d(
										"SncRestoreAccounts",
										"EndpointName - "
												+ userEndpoint.getProvider()
												+ " userName- "
												+ userEndpoint.getUserName()
												+ " serviceList- "
												+ userEndpoint
														.getSncServiceList());
								// Passes the endpoint's provider, user name and service list with
								// the typed password, and true as the last argument. The
								// notification with this fixed id is then cancelled, and the
								// activity finishes without waiting for a result.
								Controller.getInstance(SncRestoreAccounts.this)
										.addUserAccount(
												userEndpoint.getProvider(),
												userEndpoint.getUserName(),
												password,
												userEndpoint
														.getSncServiceList(),
												true);
								NotificationController
										.getInstance(SncRestoreAccounts.this)
										.cancelNotification(1342177280);
								dialog.dismiss();
								finish();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SncRestoreAccounts.this);
								builder.setMessage(R.string.empty_password)
										.setCancelable(false)
										.setPositiveButton(
												getString(R.string.okay_action),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});

			mPasswordView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Example: typing two spaces gives trimlen 0 and keeps Restore disabled; " a"
					// gives 1 and enables it.
					if (mPasswordDialog != null) {
						int trimlen = 0;

						if (s != null && s.toString() != null) {
							trimlen = s.toString().trim().length();
						}

						if (trimlen > 0) {
							mPasswordDialog.getButton(
									AlertDialog.BUTTON_POSITIVE).setEnabled(
									true);
						} else {
							mPasswordDialog.getButton(
									AlertDialog.BUTTON_POSITIVE).setEnabled(
									false);
						}
					}
				}
			});
			// show() returns the dialog, so mPasswordDialog is only set now; the button is
			// disabled here because the watcher has not run for the initial text.
			mPasswordDialog = dialog.show();
			mPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setEnabled(false);
		}
	}

	/**
	 * The response is posted with runOnUiThread before any dialog or view is touched, since the
	 * callback may arrive off the UI thread.
	 */
	private class ControllerResults extends Controller.Result {
		@Override
		public void getAvailableAccountCallback(final Bundle status,
				final List<SncEndpoint> endpointsList) {
			EmailLog.d("SncRestoreAccounts", "getAvailableAccountCallback");
			runOnUiThread(new Runnable() {
				public void run() {
					getAvailableAccountResponse(status, endpointsList);
				}
			});
		}
	}

	/**
	 * Dismisses the spinner first, then treats a null bundle or a non-zero "status_code" as
	 * failure; a non-zero code also shows "status_text" in a toast. Code 0 loads the endpoints
	 * from the local store.
	 */
	private void getAvailableAccountResponse(Bundle status,
			List<SncEndpoint> endpointsList) {
		EmailLog.d("SncRestoreAccounts", "getAvailableAccountResponse - Bundle "
				+ status);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (status == null) {
			EmailLog.e("SncRestoreAccounts",
					"getAvailableAccountResponse - Bundle is empty from S&C module");
			showErrorDialog();
			return;
		}
		int resultCode = status.getInt("status_code");
		String errorMessage = status.getString("status_text");
		EmailLog.d("SncRestoreAccounts",
				"getAvailableAccountResponse - resultCode :" + resultCode
						+ " errorMessage: " + errorMessage);
		if (resultCode == 0) {
			getUserConfiguredAccounts();
		} else {
			Toast.makeText(getApplicationContext(), errorMessage,
					Toast.LENGTH_LONG).show();
			showErrorDialog();
		}

	}

	/**
	 * Acknowledging the failure closes the activity, because there is nothing to restore.
	 */
	private void showErrorDialog() {
		new AlertDialog.Builder(SncRestoreAccounts.this)
				.setMessage(R.string.account_setup_restore_failed)
				.setPositiveButton(getString(R.string.okay_action),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						}).show();
	}

	/**
	 * A null or empty list is handled like a failed fetch; otherwise the screen is rebuilt so
	 * setupActivity attaches the adapter.
	 */
	private void getUserConfiguredAccounts() {
		mList = Controller.getInstance(this)
				.getUserConfiguredAccountsFromLocalStore();
		if (mList != null && mList.size() > 0) {
			EmailLog.d("SncRestoreAccounts",
					"No of Received SncUserEndpoint - list " + mList.size());
			setupActivity();
		} else {
			EmailLog.e("SncRestoreAccounts", " user endpoints list is null");
			showErrorDialog();
		}
	}

}
