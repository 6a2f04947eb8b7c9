package com.velberia.mail.ui;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.android.email.ui.RestrictedActivity;

/**
 * What the WPS mail screen's controllers, list controllers and list rows ask of the activity that
 * hosts them (the WPS MailActivity): its mode, fragments, layout and loaders, on top of the
 * program's RestrictedActivity (the activity's context, views, intent and finish).
 */
public interface ControllableActivity extends RestrictedActivity {
    ViewMode getViewMode();

    FragmentManager getSupportFragmentManager();

    void setContentView(int layoutResID);

    /** The activity's loader manager, through which the controllers load accounts and folders. */
    LoaderManager getLoaderManagerX();

    /** The screen's controller (one or two panes). */
    AbstractActivityController getmController();

    /** What opens a folder on the screen (the outbox's send-failure bar opens the outbox). */
    com.android.email.ui.FolderSelector getFolderSelector();

    /** The screen's current folder (the list's header and footer rows read it). */
    com.android.email.ui.FolderController getFolderController();

    /** The screen's current account. */
    AccountController getAccountController();

    /** The screen's conversation list (its loaded cursor). */
    ConversationListFragment getListHandler();

    /** What the list rows change conversations through (read, star, delete). */
    ConversationUpdater getConversationUpdater();
}
