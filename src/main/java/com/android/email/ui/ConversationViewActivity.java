package com.android.email.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Folder;

/**
 * A conversation read in its own window (split screen): one {@link ConversationViewController}
 * shows the conversation given by the "account", "folder" and "conversation" extras.
 */
public class ConversationViewActivity extends AbstractMailActivity implements ControllableActivity {
    private ConversationViewController controller;
    private ViewMode viewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_view_activity);
        viewMode = new ViewMode();
        controller = new ConversationViewController(this, viewMode);
        controller.onCreate(savedInstanceState);
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    @NonNull
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public ConversationCursor.ConversationListener getConversationListener() {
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
    public ConversationListCallbacks getConversationListCallbacks() {
        return controller;
    }

    @Override
    public AccountController getAccountController() {
        return controller;
    }

    @Override
    public ConversationUpdater getConversationUpdater() {
        return controller;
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
    public void onAttachmentShown(@Nullable com.android.email.providers.Attachment attachment) {
        controller.onAttachmentShown(attachment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!controller.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return controller.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        controller.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return controller.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
