/*
 * Entry activity for message search. It resolves which account to search, taking it from a list
 * context in the launching extras or else from the default account, and hosts one search pager
 * fragment that fills the content area. When no account exists it opens account setup and
 * finishes. On creation it also shows the permission or renewed-policy dialog if the user has not
 * completed it yet.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.android.email.EmailUseful;
import com.android.email.LauncherMenuUtil;
import com.android.email.MessageListContext;
import com.android.email.MzUtility;
import com.android.email.activity.setup.AccountSetupSelectActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.UsageStatsManager;

public class MessageSearchActivity extends EmailUseful.ParentNormalActivity {
    private Bundle extras = null;
    private long accountId = -1;

    /**
     * The caller's extras are forwarded unchanged, so a list context stored under
     * "list_context_arg" reaches both initFromIntent and the pager fragment's arguments.
     */
    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, MessageSearchActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void initFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // Only launches through the search shortcut action are counted in usage stats.
        if ("com.android.email.intent.action.SHORTCUT_SEARCH".equals(action)) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("short_search", String.valueOf(1));
        }
        extras = getIntent().getExtras();
        // A list context in the extras fixes the account. Without one the default account is used.
        // A result of -1 from either path means there is no account to search.
        if (extras != null && extras.containsKey("list_context_arg")) {
            MessageListContext listContext = extras.getParcelable("list_context_arg");
            if (listContext != null) {
                accountId = listContext.accountId;
            }
        } else {
            accountId = Account.getDefaultAccountId(this);
        }
        if (accountId == -1) {
            AccountSetupSelectActivity.start(this);
            LauncherMenuUtil.getInstance().addAddAccountItem();
            finish();
        }

        // The fragment is added only when the manager holds none, so after recreation the restored
        // pager fragment is kept rather than stacked twice. commitAllowingStateLoss lets the
        // commit go ahead even after state was saved.
        if (this.getSupportFragmentManager().getFragments().isEmpty()) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            final MessageSearchPagerFragment fragment = MessageSearchPagerFragment.newInstance(extras);
            ft.replace(android.R.id.content, fragment);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // UI options are set before super.onCreate, ahead of any view being created.
        setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        super.onCreate(savedInstanceState);
        initFromIntent(getIntent());
        // 权限说明对话框尚未完成时显示
        if (!MzUtility.isPermissionDialogComplete(this)) {
            // A user who has already seen the permission dialog gets the renewed-policy dialog
            // once the policy check finishes. One who never saw it gets the full permission
            // dialog.
            if (MzUtility.isPermissionDialogShown(this)) {
                MzUtility.runAfterPolicyCheck(this,new Runnable() {
                    @Override
                    public void run() {
                        MzUtility.showRenewPolicyDialog(MessageSearchActivity.this);
                    }
                });
            } else {
                MzUtility.showPermissionPolicyDialog(this, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button acts as back and leaves the search.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
