/*
 * Hosts the VIP list fragment for one account and turns the fragment's callbacks into action bar
 * changes for single-select and multi-select modes. onCreate reads the account id from the intent,
 * adds or re-finds the fragment by tag, sets up the action bar, creates the customization hook and
 * registers an account observer. onDestroy unregisters that observer. In multi-select the title
 * shows the selected count and the start and end icons carry the fragment's listeners; leaving it
 * restores the up arrow and list title. Back presses reach the fragment first, and the screen
 * finishes once no email accounts remain.
 */
package com.huawei.email.activity.vip;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.PermissionUtils;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.ImmersionStyleHelper;

import huawei.android.widget.ActionBarEx;

public class VipListActivity extends BaseHwToolbarActivity implements VipListFragment.Callback {

    private static final String TAG = "VIP_Settings/VipListActivity";
    /**
     * Tag the fragment is added under, so onCreate can find the restored instance after
     * recreation.
     */
    private static final String VIP_FRAGMENT_TAG = "vip_list_fragment_tag";

    /**
     * Account whose VIP list is shown; -1 when the intent carries no id.
     */
    private long mAccountId;
    private VipListFragment mListFragment;
    private ActionBar mActionBar;
    private View mCustomActionBar;
    private TextView mActionCountView;
    /**
     * listen Account change
     */
    private ContentObserver mAccountObserver;
    /**
     * Built through HwCustUtils and null-checked before use on configuration changes.
     */
    private HwCustVipListActivity mHwCustVipListActivity;

    /**
     * The account id travels under the "accountId" extra, which onCreate reads back.
     */
    public static Intent createIntent(final Context context, long accountId) {
        final Intent intent = new Intent(context, VipListActivity.class);
        intent.putExtra("accountId", accountId);
        return intent;
    }

    /** The list, which takes the address dialog's results. */
    public VipListFragment getVipListFragment() {
        return mListFragment;
    }

    /**
     * getActionBar's result is used directly, so the activity must have an action bar here.
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        // Passing the flag as both value and mask sets home-as-up alone and leaves the other
        // display options untouched.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        mActionBar.setTitle(R.string.vip_list_title);

        mCustomActionBar = LinearLayout.inflate(this, R.layout.multi_select_action_bar_view, null);
        ImmersionStyleHelper.immersionStyleForActionBar(this, mCustomActionBar);
        mActionCountView = (TextView) mCustomActionBar.findViewById(R.id.action_bar_count);
        mActionCountView.setVisibility(View.VISIBLE);
        mActionCountView.setTextColor(getColor(R.color.emui_functional_red));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        setContentView(R.layout.activity_vip_list);
        initHwToolbar();
        final Intent intent = getIntent();
        try {
            // A missing extra yields -1, which is only logged below; the fragment is still created
            // with that id.
            mAccountId = intent.getLongExtra("accountId", -1L);
        } catch (BadParcelableException e) {
            LogUtils.e(TAG, "onCreate->getLongExtra, BadParcelableException " + e.toString());
            return;
        }

        if (-1L == mAccountId) {
            LogUtils.w(TAG, "onCreate-> accountId is invalide");
        }

        // A new fragment is added only on a fresh start; after recreation the framework restores
        // it, and looking it up by tag avoids adding a duplicate.
        if (null == savedInstanceState) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();

            mListFragment = VipListFragment.newInstance(mAccountId);

            ft.add(R.id.vip_list_container, mListFragment, VIP_FRAGMENT_TAG);
            ft.commit();
        } else {
            mListFragment = (VipListFragment) getFragmentManager()
                    .findFragmentByTag(VIP_FRAGMENT_TAG);
        }
        initActionBar();

        // The activity is passed as the hook's constructor argument.
        mHwCustVipListActivity = (HwCustVipListActivity) HwCustUtils
                .createObj(HwCustVipListActivity.class,
                        new Object[]{VipListActivity.this});

        // A null handler means onChange runs on a binder thread rather than the main thread.
        // Because notifyForDescendants is true, changes under any URI below the notifier URI
        // trigger it.
        if (mAccountObserver == null) {
            mAccountObserver = new AccountContentObserver(null, this);
        }
        getContentResolver().registerContentObserver(Account.getNotifierUri(), true, mAccountObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vip_list_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like back, so the fragment can leave multi-select before
            // the activity closes.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked on each resume, not only at creation.
        PermissionUtils.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // If the array is empty, it means the interaction was interrupted
        if (grantResults.length <= 0) {
            return;
        }
        // When the helper shows its request dialog, the outcome is left to that dialog.
        if (PermissionUtils.showEmailRequestDialog(
                VipListActivity.this, permissions, grantResults)) {
            return;
        }
        switch (requestCode) {
            // For this request code the helper decides whether to exit because permission was not
            // granted.
            case 103:
                PermissionUtils.exitIfPermissionNotGranted(VipListActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // The field is still null if onCreate returned early, so nothing is unregistered; nulling
        // it afterwards prevents a second unregister.
        if (null != mAccountObserver) {
            getContentResolver().unregisterContentObserver(mAccountObserver);
            mAccountObserver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onVipMemberChanged(final boolean isInMultiMode, final int selectSize) {
        if (null == mActionBar) {
            LogUtils.w(TAG, "onVipMemberChanged->actionbar is null");
            return;
        }

        if (isInMultiMode) {
            final String textString = getResources()
                    .getQuantityString(R.plurals.num_user_selected, selectSize, selectSize);
            mActionBar.setTitle(textString);
            invalidateOptionsMenu();
        } else {
            // Restores the up arrow that onStartMultiMode turned off, along with the normal title.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            mActionBar.setTitle(R.string.vip_list_title);
        }
    }

    @Override
    public void onStartMultiMode(final View.OnClickListener acListener,
            final View.OnClickListener cancelListener) {
        if (null == mActionBar) {
            LogUtils.w(TAG, "onStartMultiMode->actionbar is null");
            return;
        }

        // The up arrow is hidden so the start icon takes its slot; each icon is shown only when
        // its listener is non-null.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        ActionBarEx.setStartIcon(mActionBar, getHwToolbar(), acListener != null, null, acListener);
        ActionBarEx.setEndIcon(mActionBar, getHwToolbar(), cancelListener != null, null, cancelListener);
        // Announces the mode switch to accessibility services.
        HwUtils.sendTalkBackEvent(getApplication(), getString(R.string.switch_to_multiple));
    }

    @Override
    public void onQuitMultiMode() {
        if (null == mActionBar) {
            LogUtils.w(TAG, "onStartMultiMode->actionbar is null");
            return;
        }
        // Hides both icons and drops their listeners; the title and up arrow come back through
        // onVipMemberChanged with isInMultiMode false.
        ActionBarEx.setStartIcon(mActionBar, getHwToolbar(), false, null, null);
        ActionBarEx.setEndIcon(mActionBar, getHwToolbar(), false, null, null);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; only when it returns false does the activity close.
        if (null != mListFragment && mListFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * listen Account change
     */
    private class AccountContentObserver extends ContentObserver {
        /**
         * This is the activity itself, so the observer holds it until onDestroy unregisters it.
         */
        private final Context mContext;

        public AccountContentObserver(Handler handler, Context context) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Accounts are re-counted on every notification; only a count of zero closes the
            // screen, and other changes are ignored.
            int count = Account.count(mContext, Account.CONTENT_URI);
            if (count == 0) {
                // when all email accounts was delete, finish VIP Activity
                VipListActivity.this.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The menu is rebuilt and the hook reapplies its pad background with the new resources
        // before the framework handler runs.
        invalidateOptionsMenu();
        if (null != mHwCustVipListActivity) {
            mHwCustVipListActivity.setBackgroundInVipListforPad(getResources());
        }
        super.onConfigurationChanged(newConfig);
    }
}
