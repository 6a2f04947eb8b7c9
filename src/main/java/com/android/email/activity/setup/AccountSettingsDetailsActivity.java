/*
 * Hosts one account settings screen picked by the "Start_Fragment" intent extra and also checks
 * permissions each time the activity resumes. Permission results go through PermissionUtils, which
 * also uses the handler stored via the IPermissionHandlerSetGet methods. isFinishActivity closes
 * the whole task instead of only this activity when the MDM policy blocks adding accounts and no
 * email or exchange account exists.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.BadParcelableException;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.PermissionUtils;
import com.huawei.emailmdm.MdmPolicyManager;

public class AccountSettingsDetailsActivity extends BaseHwToolbarActivity implements
    PermissionUtils.IPermissionHandlerSetGet {
    private PermissionUtils.IPermissionGrantedHandler mPermissionGrantedHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        initHwToolbar();
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Fragment setFragment = null;

        try {
            // 1 opens the general preferences and 2 the account settings; any other value,
            // including the default -1, adds no fragment.
            int startFragment = getIntent().getIntExtra("Start_Fragment", -1);
            if (startFragment == 1) {
                setFragment = new GeneralPreferencesFragment();
            } else if (startFragment == 2) {
                setFragment = new AccountSettingsFragment();
            }
        } catch (BadParcelableException localBadParcelableException) {
            LogUtils.e("AccountSettingsDetailsActivity", "onCreate->getIntExtra, "
                + "BadParcelableException " + localBadParcelableException.toString());
            return;
        }

        // Nothing is added for an unknown start value, so the container stays empty.
        if (setFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.activity_account_fragment,
                setFragment)
                .commit();
        }

    }

    /**
     * A null activity or an id of -1 is ignored, so callers can pass -1 to keep the current title.
     */
    public static void setSettingsActivityTitle(Activity act, int id) {
        if ((act == null) || (-1 == id)) {
            return;
        }
        act.setTitle(id);
    }

    /**
     * finishAffinity closes every activity in the task, used when no account exists and the policy
     * allows no new one to be added.
     */
    public void isFinishActivity() {
        if ((!(MdmPolicyManager.getInstance().allowToAddAccount())) && (this.noAccountExists())) {
            this.finishAffinity();
        } else {
            this.finish();
        }
    }

    /**
     * True only when both the email and the exchange account types have zero accounts.
     */
    private boolean noAccountExists() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] emailAccountList = accountManager
            .getAccountsByType(getResources().getString(R.string.emailaccounttype));
        Account[] exchangeAccountList = accountManager
            .getAccountsByType(getResources().getString(R.string.exchangeaccounttype));
        return ((emailAccountList.length == 0) && (exchangeAccountList.length == 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionUtils.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // An empty result array is ignored.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        // If PermissionUtils shows its request dialog, handling stops here.
        boolean isRequestDialog =
            PermissionUtils.showEmailRequestDialog(this, permissions, grantResults);
        if (isRequestDialog) {
            return;
        }
        // Request code 103 exits when permissions are still missing; every other code goes to the
        // stored granted handler path.
        if (requestCode == 103) {
            PermissionUtils.exitIfPermissionNotGranted(this);
        } else {
            PermissionUtils.handlePermissionGranted(requestCode, this);
        }
    }

    @Override
    public void setPermissionGrantedHandler(PermissionUtils.IPermissionGrantedHandler
        permissionGrantedHandler) {
        this.mPermissionGrantedHandler = permissionGrantedHandler;
    }

    @Override
    public PermissionUtils.IPermissionGrantedHandler getPermissionGrantedHandler() {
        return this.mPermissionGrantedHandler;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // A condensed title containing '@' is replaced by "*" before the item is passed on.
        final CharSequence menuTitle = item.getTitleCondensed();
        if (menuTitle != null) {
            if (TextUtils.indexOf(menuTitle, '@') != -1) {
                item.setTitleCondensed("*");
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
