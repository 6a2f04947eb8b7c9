package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The Meizu attachment list's search screen: the account's attachment list (AttachmentListFragment) in its search
 * mode, opened from the list's search header with the list's arguments.
 */
public class AttachmentSearchActivity extends AppCompatActivity {

    public static void start(Activity activity, Bundle listArguments) {
        Intent intent = new Intent(activity, AttachmentSearchActivity.class);
        if (listArguments != null) {
            intent.putExtras(listArguments);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putBoolean("AttachmentListFragment.isSearchMode", true);
            Fragment fragment = new AttachmentListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
