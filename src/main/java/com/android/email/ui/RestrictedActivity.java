package com.android.email.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.android.email.browse.ConversationCursor;

/**
 * The part of an activity that the mail controllers and fragments may use. Activities get the
 * framework members from Activity itself; the defaults below reach them through
 * {@link #getAppCompatActivity()} for implementers that only stand in for an activity.
 */
public interface RestrictedActivity {
    AppCompatActivity getAppCompatActivity();

    <T extends View> T findViewById(int id);

    Context getApplicationContext();

    ContentResolver getContentResolver();

    Intent getIntent();

    MenuInflater getMenuInflater();

    Window getWindow();

    void supportInvalidateOptionsMenu();

    default Context getActivityContext() {
        return getAppCompatActivity();
    }

    default Context getContext() {
        return getAppCompatActivity();
    }

    default Context getHostContext() {
        return getAppCompatActivity();
    }

    default AppCompatActivity getActivity() {
        return getAppCompatActivity();
    }

    default AppCompatActivity getHostActivity() {
        return getAppCompatActivity();
    }

    default Resources getResources() {
        return getAppCompatActivity().getResources();
    }

    default void startActivity(Intent intent) {
        getAppCompatActivity().startActivity(intent);
    }

    default boolean isFinishing() {
        return getAppCompatActivity().isFinishing();
    }

    default boolean isDestroyed() {
        return getAppCompatActivity().isDestroyed();
    }

    default void finish() {
        getAppCompatActivity().finish();
    }

    /** The listener that a loaded conversation cursor tells about its changes. */
    default ConversationCursor.ConversationListener getConversationListener() {
        return null;
    }

    default void showUndoBar(ToastBarOperation op) {
    }

    /** A refresh of the shown list was asked for (pull to refresh). */
    default void onRefresh() {
    }
}
