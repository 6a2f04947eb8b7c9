/*
 * Hosts GroupFragment, passing it the email id and display-name lists from the launching intent,
 * and keeps the core permissions requested. onCreate sets up the toolbar and action bar before
 * adding the fragment. onResume requests any missing permissions. The fragment registers itself
 * here as the permission-granted handler, which is stored and returned through
 * getPermissionGrantedHandler.
 */
package com.android.mail.group.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.PermissionUtils;
import com.huawei.emailcommon.utility.HwActionBarExHelper;

import java.util.ArrayList;

public class GroupSelectActivity extends BaseHwToolbarActivity implements PermissionUtils.IPermissionHandlerSetGet {
    private String TAG = "GroupSelectActivity";
    /**
     * Kept so the end icon set in setActionBarStartAndEndIcon can forward its click to the
     * fragment.
     */
    GroupFragment mGroupFragment;
    private PermissionUtils.IPermissionGrantedHandler mPermissionGrantedHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
        setContentView(R.layout.group_select_layout);
        initView();
        Intent intent = getIntent();
        // A missing extra yields null, and the fragment then passes null lists on to its
        // presenter.
        ArrayList<String> emailIdList = intent.getStringArrayListExtra("email_list");
        ArrayList<String> nameList = intent.getStringArrayListExtra("email_displayname_list");
        mGroupFragment = GroupFragment.newInstance(emailIdList, nameList);
        if (mGroupFragment != null) {
            // Replace swaps out whatever the container holds, including a fragment the framework
            // restored after recreation, for this new instance.
            getFragmentManager().beginTransaction().replace(R.id.group_fragment_layout, mGroupFragment).commit();
        }
    }

    public void initView() {
        initHwToolbar();
        initializeActionBar();
    }

    /**
     * Shows the up affordance and title, then sets the toolbar icons: start acts as back, and end
     * forwards to the fragment's startGroupByEmailService. The fragment's refreshUI later hides or
     * rewires that end icon depending on whether any groups exist.
     */
    public void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        int mask = ActionBar.DISPLAY_HOME_AS_UP;
        actionBar.setDisplayOptions(mask, mask);
        actionBar.setTitle(R.string.add_group);
        actionBar.setHomeButtonEnabled(true);
        setActionBarStartAndEndIcon(actionBar, true);
        invalidateOptionsMenu();
    }

    private void setActionBarStartAndEndIcon(ActionBar actionBar, boolean isShow) {
        HwActionBarExHelper.setStartIcon(actionBar,
                getHwToolbar(), isShow, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        HwActionBarExHelper.setEndIcon(actionBar,
                getHwToolbar(), isShow, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGroupFragment != null) {
                            mGroupFragment.startGroupByEmailService();
                        }
                    }
                });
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
    protected void onResume() {
        super.onResume();
        if (!PermissionUtils.isPermissionListGranted(PermissionUtils.CORE_PERMISSION_LIST,
                this)){
            LogUtils.i(TAG, "onResume check permission");
            PermissionUtils.checkPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        if (PermissionUtils.showEmailRequestDialog(this, permissions, grantResults)) {
            return;
        }
        if (requestCode == 103) {
            PermissionUtils.exitIfPermissionNotGranted(this);
            PermissionUtils.handlePermissionGranted(requestCode, this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setPermissionGrantedHandler(PermissionUtils.IPermissionGrantedHandler permissionGrantedHandler) {
        mPermissionGrantedHandler = permissionGrantedHandler;
    }

    @Override
    public PermissionUtils.IPermissionGrantedHandler getPermissionGrantedHandler() {
        return mPermissionGrantedHandler;
    }
}
