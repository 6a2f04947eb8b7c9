/*
 * Shows a fixed layout under a custom action bar whose title text is fixed and whose home view
 * closes the activity. When it is started with an accountId extra, it first asks ToastHelper to
 * broadcast a deletion of the toast-bar cache for that account.
 */
package com.velberia.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import miuix.appcompat.app.ActionBar;

public class OnlyImageActivity extends AppCompatActivity {

    public static final String ACCOUNT_ID = "accountId";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_image);
        initActionbar();
        Intent intent = getIntent();
        // -1 stands for a missing extra, so a real account id of -1 would never send the
        // broadcast.
        long accountId = intent.getLongExtra(ACCOUNT_ID, -1);
        if( accountId != -1 ){
            ToastHelper.sendDeleteToastBarCacheBroadcast(accountId);
        }

    }

    private void initActionbar() {
        ActionBar actionBar = getAppCompatActionBar();
        // With no action bar, the activity shows neither the title nor the home control that
        // closes it.
        if (actionBar == null) {
            return;
        }
        // The inflated action bar layout must contain views with the platform ids home and title,
        // because both lookups below use them without a null check.
        View customView = LayoutInflater.from(this).inflate(R.layout.gmail_web_login_actionbar, null);
        actionBar.setCustomView(customView, new androidx.appcompat.app.ActionBar.LayoutParams(
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT,
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT));

        View root = customView.findViewById(android.R.id.home);
        root.setOnClickListener(v -> finish());
        TextView tx = (TextView) customView.findViewById(android.R.id.title);
        tx.setText(getString(R.string.qq_sent_no_message_setting));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
