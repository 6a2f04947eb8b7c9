package com.android.email.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.email.browse.ConversationCursor;
import com.android.email.permissions.EmailPermissions;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.utils.FeedbackUtils;
import com.android.email.utils.KeyBoardNavigationUtils;
import com.android.email.utils.LogUtils;

/**
 * The mail screen: the inbox and the other folders' conversation lists, and a conversation
 * opened from them. Every job is handed to one {@link OnePaneController}, built on
 * R.layout.one_pane_activity; the getters below return it under its different roles.
 */
public class MailActivity extends AbstractMailActivity implements ControllableActivity {
    private static final String TAG = "MailActivity";
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1001;

    /** Told which fragment the controller shows now. */
    public interface FragmentStateListener {
        void onFragmentChanged(String fragmentName, Fragment fragment);
    }

    private OnePaneController mController;
    private ViewMode mViewMode;
    private boolean mAccountChanged;
    private Fragment mCurrentFragment;

    /** Opens the mail screen with the last account. */
    public static void startMailActivity(Context context) {
        final Intent intent = new Intent(context, MailActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the mail screen on the given account, passed as the "account" extra. */
    public static void launch(Context context, Account account) {
        final Intent intent = new Intent(context, MailActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mViewMode = new ViewMode();
        mController = new OnePaneController(this, mViewMode);
        setContentView(mController.getLayoutResId());
        mController.setFragmentStateListener(
                (fragmentName, fragment) -> mCurrentFragment = fragment);
        mController.onCreate(savedState);
    }

    @Override
    public MailActivity getHostContext() {
        return this;
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public ConversationCursor.ConversationListener getConversationListener() {
        return mController;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    @NonNull
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public FolderSelector getFolderSelector() {
        return mController;
    }

    @Override
    public ActivityController getActivityController() {
        return mController;
    }

    @Override
    public FolderController getFolderController() {
        return mController;
    }

    @Override
    public OutFolderController getOutFolderController() {
        return mController;
    }

    @Override
    public ColorSearchController getColorSearchController() {
        return mController.getColorSearchController();
    }

    @Override
    public ConversationListCallbacks getConversationListCallbacks() {
        return mController;
    }

    @Override
    public DrawerController getDrawerController() {
        return mController.getDrawerController();
    }

    @Override
    public KeyboardNavigationController getKeyboardNavigationController() {
        return mController;
    }

    @Override
    public AccountController getAccountController() {
        return mController;
    }

    @Override
    public ConversationUpdater getConversationUpdater() {
        return mController;
    }

    @Override
    public AggregationController getAggregationController() {
        return mController.getAggregationController();
    }

    @Override
    public Folder getFolder() {
        return mController.getFolder();
    }

    @Override
    public ConversationCheckedSet getCheckedConversations() {
        return mController.getCheckedSet();
    }

    @Override
    public ContactLoaderCallbacks getContactLoaderCallbacks() {
        return new ContactLoaderCallbacks(this);
    }

    @Override
    public boolean isTwoPane() {
        return mController.isTwoPaneMode();
    }

    @Override
    public void setSearchEnabled(boolean enabled) {
        mController.setSearchMode(enabled);
    }

    /** Makes the account the current one; with the flag 2 (the drawer's help entry) opens help and feedback. */
    @Override
    public void setAccount(Account account, int startFlag) {
        if (startFlag == 2) {
            FeedbackUtils.startFeedbackHelper(this);
            return;
        }
        mController.setAccount(account);
    }

    @Override
    public void refreshFolders() {
        mController.refresh();
    }

    @Override
    public void showUndoBar(ToastBarOperation op) {
        mController.showUndoBar(op);
    }

    public void restoreFolderView() {
        mController.restoreFolderView();
    }

    public void refreshActionBar() {
        mController.refreshActionBar();
    }

    public boolean isAccountChanged() {
        return mAccountChanged;
    }

    public void setAccountChanged(boolean changed) {
        mAccountChanged = changed;
    }

    /** The selection mode of the list started or ended: the menu shows other actions. */
    public void onCabModeChanged() {
        supportInvalidateOptionsMenu();
    }

    /** Asks for the notification permission, which Android 13 and later grant at run time. */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            EmailPermissions.requestPermissions(this, REQUEST_NOTIFICATION_PERMISSION,
                    Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedState) {
        super.onPostCreate(savedState);
        mController.onPostCreate(savedState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mController.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mController.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mController.onStop();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mController.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mController.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        mController.onRestoreInstanceState(savedState);
    }

    @Override
    public void onBackPressed() {
        // The aggregation screen takes back first: it leaves its detail or edit mode, else closes.
        if (mController.isAggregating()) {
            if (!getAggregationController().handleBackPress()) {
                mController.exitAggregation();
            }
            return;
        }
        if (!mController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mController.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mController.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return mController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mController.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mController.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onFolderClick(Folder folder) {
        mController.onFolderClick(folder);
    }

    /** Like the other mail screens, a refresh moves keyboard navigation to this screen. */
    @Override
    public void onRefresh() {
        KeyBoardNavigationUtils.navigateForegroundActivity();
    }

    @Override
    public void loadMore(Folder folder) {
        mController.loadMore(folder);
    }

    @Override
    public void onAdapterAttached(AnimatedRecyclerAdapter adapter) {
        mController.setListAdapter(adapter);
    }

    @Override
    public void onAnimationsFinished(AnimatedRecyclerAdapter adapter) {
        mController.onAnimationsFinished();
    }

    @Override
    public void onAttachmentShown(@Nullable com.android.email.providers.Attachment attachment) {
        mController.onAttachmentShown(attachment);
    }

    @Override
    public void onUndo(ToastBarOperation op) {
        LogUtils.debug(TAG, "onUndo");
        mController.onUndo(op);
    }

    /** Told once when the permissions the Huawei attachment bar asked for are granted. */
    private com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler mPermissionGrantedHandler;

    public void setPermissionGrantedHandler(
            com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler handler) {
        mPermissionGrantedHandler = handler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler handler =
                mPermissionGrantedHandler;
        if (handler == null || grantResults.length == 0
                || requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            return;
        }
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        mPermissionGrantedHandler = null;
        handler.onPermissionGranted();
    }
}
