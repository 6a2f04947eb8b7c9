/*
 * Hosts the attachment manager screen: onCreate builds a ViewMode and an
 * AttachmentManagerActivityController, and most lifecycle, menu, key and result callbacks are then
 * handed to that controller. The controller object is returned directly for several controller
 * interfaces, while search, drawer, aggregation, folder and checked conversations come from
 * getters on it. Callers open the screen through launch, which packs the account and folder into
 * the intent extras. A ShortcutManager is created after the controller, gets the first look at key
 * presses, and is cleared in onDestroy.
 */
package com.android.email.ui.attachment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.email.R;
import com.android.email.event.ShortcutHandler;
import com.android.email.event.ShortcutManager;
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
import com.android.email.utils.KeyBoardNavigationUtils;
import com.android.email.utils.LogUtils;

import org.jetbrains.annotations.NotNull;

public class AttachmentManagerActivity extends BaseActivity implements
        ControllableActivity, ShortcutHandler {

    /**
     * Assigned in onCreate; the getters and callbacks below use it without a null check, so they
     * assume onCreate has already run.
     */
    private AttachmentManagerActivityController controller;
    private ViewMode viewMode;
    /**
     * Assigned at the end of onCreate; onKeyDown uses it without a null check, while onDestroy
     * does check it.
     */
    private ShortcutManager shortcutManager;

    private void initShortcutManager() {
        shortcutManager = new ShortcutManager(this);
        shortcutManager.addFShortcut();
    }

    /**
     * Account and folder travel as parcelables under the keys "account" and "folder" in one extras
     * Bundle; a null folder is put as is.
     */
    public static void launch(Context context, @NotNull Account account, Folder folder) {
        LogUtils.debug("AttachmentManagerActivity", "startActivity");
        final Intent intent = new Intent(context, AttachmentManagerActivity.class);
        final Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putParcelable("folder", folder);
        intent.putExtras(args);
        context.startActivity(intent);
    }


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
        controller.onAttachmentShown(attachment);
    }

    @Override
    public void onAdapterAttached(AnimatedRecyclerAdapter adapter) {
        controller.setListAdapter(adapter);
    }

    @Override
    @NonNull
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public ConversationListCallbacks getConversationListCallbacks() {
        return controller;
    }

    /**
     * A touch that closes a dialog shown by the fragment is consumed here (returns true) and never
     * reaches the views below; with no fragment or no dialog to close, normal dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final AttachmentManagerFragment fragment = controller.getAttachmentManagerFragment();
        if (fragment != null
                && fragment.dismissShowingDialog()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("AttachmentManagerActivity", "onActivityResult(reqCode:%d, resCode:%d)",
                requestCode, resultCode);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The controller gets the first chance; the default back handling runs only when it returns
     * false.
     */
    @Override
    public void onBackPressed() {
        if (!controller.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and immersive setup are applied before the controller is created and its
        // onCreate runs.
        setContentView(R.layout.attachment_manager_activity);
        immersiveLayout();

        // The same ViewMode instance is given to the controller and returned by getViewMode, so
        // both sides see the same mode.
        viewMode = new ViewMode();
        controller = new AttachmentManagerActivityController(this, viewMode);
        controller.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // A missing intent or missing extras is only logged; creation goes on either way.
        if (intent == null) {
            LogUtils.warn("AttachmentManagerActivity", "onCreate(), get null intent");
        } else if (intent.getExtras() == null) {
            LogUtils.warn("AttachmentManagerActivity", "onCreate(), get null extras");
        }

        initShortcutManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true if the controller built a menu, otherwise falls back to the framework
        // result.
        return controller.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Guards the case where onCreate never reached initShortcutManager.
        if (shortcutManager != null) {
            shortcutManager.clearAll();
        }
        // The controller is torn down before super.onDestroy, while the activity is still alive.
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit order: shortcut manager, then controller, then framework; the first to
        // return true consumes the key and later handlers are skipped.
        return shortcutManager.dispatchKeyEvent(event)
                || controller.onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug("AttachmentManagerActivity", "onNewIntent()");
        // The slide animation is set for this transition before the intent is handled; if no
        // fragment exists yet, the new intent is not passed on.
        overridePendingTransition(R.anim.acticity_slide_in_left, R.anim.activity_slide_out_right);
        super.onNewIntent(intent);
        final AttachmentManagerFragment fragment = controller.getAttachmentManagerFragment();
        if (null != fragment) {
            fragment.handleActionIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return controller.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The controller's changes to the menu are kept, but whether the menu is shown is left to
        // the framework result.
        controller.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // super saves first, then the controller adds its own entries to the same bundle.
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The controller starts after the framework's onStart and, in onStop, stops after the
        // framework's onStop.
        super.onStart();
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
        // A new ContactLoaderCallbacks is built on every call; nothing is cached.
        return new ContactLoaderCallbacks(getHostContext());
    }

    @Override
    public void onRefresh() {
        // A refresh does not reach the controller; it only asks KeyBoardNavigationUtils to
        // navigate the foreground activity.
        KeyBoardNavigationUtils.navigateForegroundActivity();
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
