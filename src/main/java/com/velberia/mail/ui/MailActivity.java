package com.velberia.mail.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import com.velberia.mail.utils.Utils;

/**
 * The WPS build's mail screen: its list, conversation and chat views, run by a one-pane or (on a
 * tablet layout) two-pane controller, to which it hands its creation, saved state, back and up,
 * focus and configuration changes. Written from its controllers and the views that reach the
 * controller through it. The program's launcher opens the program's own MailActivity; nothing
 * starts this one.
 */
public class MailActivity extends AppCompatActivity implements ControllableActivity {
    private final ViewMode mViewMode = new ViewMode();
    private AbstractActivityController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = Utils.useTabletUI(getResources())
                ? new TwoPaneController(this, mViewMode)
                : new OnePaneController(this, mViewMode);
        if (!mController.onCreate(savedInstanceState)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mController.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!mController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return mController.handleUpPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mController.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mController.onConfigurationChanged(newConfig);
    }

    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public LoaderManager getLoaderManagerX() {
        return LoaderManager.getInstance(this);
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public AbstractActivityController getmController() {
        return mController;
    }

    /** The screen's conversation list, which the list rows and the list's footer filter ask. */
    @Override
    public ConversationListFragment getListHandler() {
        return mController.getConversationListFragment();
    }

    /** The screen's account, which the list rows and filters read: its controller holds it. */
    @Override
    public AccountController getAccountController() {
        return mController;
    }

    /** The screen's folder, which the list rows and filters read: its controller holds it. */
    @Override
    public com.android.email.ui.FolderController getFolderController() {
        return mController;
    }

    /** Folders are opened through the screen's controller. */
    @Override
    public com.android.email.ui.FolderSelector getFolderSelector() {
        return mController::onFolderSelected;
    }

    /** What the list rows change conversations through: the screen's controller. */
    @Override
    public ConversationUpdater getConversationUpdater() {
        return mController;
    }
}
