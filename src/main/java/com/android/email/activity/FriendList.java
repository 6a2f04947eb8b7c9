package com.android.email.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.email.Preferences;

/**
 * The Pantech friends' mailbox screen: the friends' list (FriendListFragment), with the first-entry state that the
 * add-friend dialog (FriendListContextDialog) reads: on the first entry a source of addresses picked there goes on,
 * and none backs out of this screen.
 */
public class FriendList extends Activity implements FriendListFragment.Callback {
    /** Whether the screen is on its first entry, when the add-friend dialog is shown by itself. */
    public boolean mIsFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFirst = Preferences.getPreferences(this).getFirstEntryFriendMailbox();
        if (savedInstanceState == null) {
            FriendListFragment fragment = FriendListFragment.newInstance(FriendListFragment.LIST_MODE);
            fragment.setCallback(this);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** A source of addresses was picked on the first entry: the screen stays, and is no longer on its first entry. */
    public void onFirstEntryGetEmailAddress() {
        mIsFirst = false;
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onOk() {
        finish();
    }

    @Override
    public void onSetEmptyText(boolean show) {
    }

    @Override
    public void onChangedMenuState(boolean enabled) {
    }
}
