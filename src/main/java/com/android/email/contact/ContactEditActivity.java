/*
 * Hosts the contact edit screen and hands almost all of its behavior to a ContactEditController
 * created in onCreate. Static helpers start the activity with the account and contact details as
 * intent extras. Lifecycle, key, back and state-saving callbacks are forwarded to the controller.
 * The interface getters return the controller itself or objects obtained from it, and a ViewMode
 * created beside the controller is shared with it.
 */
package com.android.email.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;

import com.android.email.R;
import com.android.email.navigation.EmailNavHostFragment;
import com.android.email.oplusui.activity.BaseActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;
import com.android.email.ui.AccountController;
import com.android.email.ui.ActivityController;
import com.android.email.ui.AggregationController;
import com.android.email.ui.AnimatedRecyclerAdapter;
import com.android.email.ui.ColorSearchController;
import com.android.email.ui.ContactLoaderCallbacks;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.ConversationCheckedSet;
import com.android.email.ui.ConversationListCallbacks;
import com.android.email.ui.ConversationUpdater;
import com.android.email.ui.DrawerController;
import com.android.email.ui.FolderController;
import com.android.email.ui.FolderSelector;
import com.android.email.ui.KeyboardNavigationController;
import com.android.email.ui.OutFolderController;
import com.android.email.ui.ViewMode;
import com.android.email.utils.LogUtils;

public class ContactEditActivity extends BaseActivity implements ControllableActivity {

	/**
	 * Set in onCreate and handed to the controller; it is null until onCreate runs.
	 */
	private ViewMode viewMode;
	/**
	 * Package-visible for tests; it is created in onCreate, so each delegating method here needs
	 * onCreate to have run first.
	 */
	@VisibleForTesting
	ContactEditController controller;

	/**
	 * The receiving side must read the extras keys "account", "contact_mail", "contact_name" and
	 * "contact_account_key". No input is checked here, unlike openContactDetails.
	 */
	public static void launchContactEdit(Context context, Account account, String contactMail,
										 String accountKey, String contactName) {
		final Intent intent = new Intent(context, ContactEditActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("contact_mail", contactMail);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("contact_account_key", accountKey);
		context.startActivity(intent);
	}

	/**
	 * A null account, or an empty mail or name, logs and returns without starting anything;
	 * otherwise the account key is taken from the account itself.
	 */
	public static void openContactDetails(Context context, Account account, String contactMail, String contactName) {
		if (account == null) {
			LogUtils.debug("ContactEditActivity", "toggleContactDetails account is null");
			return;
		}
		final String accountKey = account.getAccountKey();
		if (TextUtils.isEmpty(contactMail) || TextUtils.isEmpty(contactName)) {
			// Both flags are logged so the output shows which of the two fields was empty.
			LogUtils.debug("ContactEditActivity", "toggleContactDetails contact info is null: %b and contact name is null: %b",
					TextUtils.isEmpty(contactMail), TextUtils.isEmpty(contactName));
			return;
		}
		launchContactEdit(context, account, contactMail, accountKey, contactName);
	}

	/**
	 * The controller is returned under this interface and several others below, so one object
	 * serves all of those roles.
	 */
	@Override
	public FolderSelector getFolderSelector() {
		return controller;
	}

	@Override
	public ActivityController getActivityController() {
		return controller;
	}

	@Override
	public FolderController getFolderController() {
		return controller;
	}

	@Override
	public OutFolderController getOutFolderController() {
		return controller;
	}

	public void registerVipReceiver(BroadcastReceiver broadcastReceiver) {
		// Receivers registered here get only local broadcasts with this action, and each
		// registration should be paired with unregisterVipReceiver.
		IntentFilter filter = new IntentFilter("action_change_vip_state");
		getLocalBroadcastManager().registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Uses the same local manager, so receivers registered through registerVipReceiver can receive
	 * it.
	 */
	public void sendLocalBroadcast(Intent intent) {
		getLocalBroadcastManager().sendBroadcast(intent);
	}

	public void unregisterVipReceiver(BroadcastReceiver broadcastReceiver) {
		getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public ColorSearchController getColorSearchController() {
		return controller.getColorSearchController();
	}

	@Override
	public Context getHostContext() {
		return this;
	}

	@Override
	public void onAttachmentShown(@Nullable Attachment attachment) {
		//This interface is empty during implementation
	}

	@Override
	public void onAdapterAttached(AnimatedRecyclerAdapter animatedRecyclerAdapter) {
		controller.setListAdapter(animatedRecyclerAdapter);
	}

	@NonNull
	@Override
	public ViewMode getViewMode() {
		return viewMode;
	}

	@Override
	public ConversationListCallbacks getConversationListCallbacks() {
		return controller;
	}

	@Override
	public DrawerController getDrawerController() {
		return controller.getDrawerController();
	}

	@Override
	public KeyboardNavigationController getKeyboardNavigationController() {
		return controller;
	}

	@Override
	public Folder getFolder() {
		return controller.getFolder();
	}

	@Override
	public AccountController getAccountController() {
		return controller;
	}

	@Override
	public AppCompatActivity getAppCompatActivity() {
		return this;
	}

	@Override
	public ConversationCheckedSet getCheckedConversations() {
		return controller.getCheckedConversations();
	}

	@Override
	public void onBackPressed() {
		// The controller gets the first chance; the default back action runs only when it returns
		// false.
		if (!controller.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so that the nav host fragment can be found inside it.
		setContentView(R.layout.activity_contact_edit);
		final EmailNavHostFragment navHostFragment = (EmailNavHostFragment) getSupportFragmentManager().findFragmentById(R.id.contact_edit_container);
		viewMode = new ViewMode();
		controller = new ContactEditController(this, viewMode);
		// The controller's onCreate runs before the nav controller is attached, and no nav
		// controller is set if the fragment is missing.
		controller.onCreate(savedInstanceState);
		if(navHostFragment != null) {
			controller.setNavController(navHostFragment.getNavController());
		}
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the activity's own destroy runs.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the controller handles the key, the default key handling is skipped.
		return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The framework restores state first and the controller second; onSaveInstanceState keeps
		// the same order.
		controller.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle bundle) {
		super.onSaveInstanceState(bundle);
		controller.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The controller starts after the activity and stops after it in onStop.
		controller.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		controller.onStop();
	}

	@Override
	public void onFolderClick(Folder folder) {
		controller.onFolderClick(folder);
	}

	@Override
	public ContactLoaderCallbacks getContactLoaderCallbacks() {
		// Builds a new callbacks object on each call, using this activity as its context.
		return new ContactLoaderCallbacks(getHostContext());
	}

	@Override
	public ConversationUpdater getConversationUpdater() {
		return controller;
	}

	@Override
	public AggregationController getAggregationController() {
		return controller.getAggregationController();
	}
}
