package com.android.email.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Pantech friends' mailbox screen: the friends' list (FriendListFragment); on its first entry the add-friend
 * dialog (FriendListContextDialog) opens at once, and it either goes on to fetch an address from the source picked
 * or backs out of this screen.
 */
public class FriendList extends Activity implements FriendListFragment.Callback {
    /** Whether the screen is on its first entry, when the add-friend dialog is shown by itself. */
    public boolean mIsFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
