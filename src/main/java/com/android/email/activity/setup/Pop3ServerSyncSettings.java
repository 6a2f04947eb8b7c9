/*
 * Shows two POP3 delete-sync choices as pairs of radio buttons, set up from the Account in the
 * "extra_account" extra. Tapping a row checks one button of its pair and unchecks the other. When
 * the user leaves with Back or Up, the choices are returned as a bit mask in the "extra_result"
 * extra with RESULT_OK.
 */
package com.android.email.activity.setup;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.mail.ui.BaseActionbarActivity;

/**
 * for POP3 server sync settings
 */
public class Pop3ServerSyncSettings extends BaseActionbarActivity implements View.OnClickListener {
    private RadioButton mServerSyncBtn;
    private RadioButton mSyncServerNeverBtn;
    private RadioButton mSyncLocalBtn;
    private RadioButton mSyncLocalNeverBtn;
    private RelativeLayout mServerSyncGroup;
    private RelativeLayout mSyncServerNeverGroup;
    private RelativeLayout mSyncLocalGroup;
    private RelativeLayout mSyncLocalNeverGroup;
    /**
     * This is null when the extra is missing or fails to unparcel, and then every button starts
     * unchecked.
     */
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop3_server_sync_settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mServerSyncBtn = (RadioButton)findViewById(R.id.server_sync_button);
        mSyncServerNeverBtn = (RadioButton)findViewById(R.id.sync_server_never_button);
        mSyncLocalBtn = (RadioButton)findViewById(R.id.sync_local_button);
        mSyncLocalNeverBtn = (RadioButton)findViewById(R.id.sync_local_never_button);

        mServerSyncGroup = (RelativeLayout)findViewById(R.id.server_sync_group);
        mSyncServerNeverGroup = (RelativeLayout)findViewById(R.id.sync_server_never_group);
        mSyncLocalGroup = (RelativeLayout)findViewById(R.id.sync_local_group);
        mSyncLocalNeverGroup = (RelativeLayout)findViewById(R.id.sync_local_never_group);

        mServerSyncGroup.setOnClickListener(this);
        mSyncServerNeverGroup.setOnClickListener(this);
        mSyncLocalGroup.setOnClickListener(this);
        mSyncLocalNeverGroup.setOnClickListener(this);

        try {
            // On BadParcelableException, onCreate returns after the click listeners are already
            // set, so the rows still work but start unchecked.
            mAccount = getIntent().getParcelableExtra("extra_account");
        } catch (BadParcelableException e) {
            LogUtils.e("Pop3ServerSyncSettings",
                "onCreate->getParcelableExtra, BadParcelableException " + e.toString());
            return;
        }
        initClickCheck(mAccount);
    }

    private void initClickCheck(Account accout) {
        if (accout != null) {
            // The local pair follows isLocalSyncDelete.
            boolean isSyncLocalDelete = accout.isLocalSyncDelete();
            mSyncLocalBtn.setChecked(isSyncLocalDelete);
            mSyncLocalNeverBtn.setChecked(!isSyncLocalDelete);
            // delete policy 2: delete from server when deleted locally
            boolean isDeleteServer = accout.getDeletePolicy() == Account.DELETE_POLICY_ON_DELETE;
            mServerSyncBtn.setChecked(isDeleteServer);
            mSyncServerNeverBtn.setChecked(!isDeleteServer);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes through onBackPressed so the result is set the same way as for Back, and then
        // the superclass's return value is passed on.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or it would
        // not reach the caller.
        setResult();
        super.onBackPressed();
    }

    private void setResult() {
        Intent intent = new Intent();

        // Only mServerSyncBtn adds 0xc and only mSyncLocalNeverBtn adds 0x8000. For example,
        // server sync with local sync gives 0xc, and both "never" buttons give 0x8000.
        int result = 0;

        if (mServerSyncBtn.isChecked()) {
            result |= 0xc;
        }

        if (mSyncLocalNeverBtn.isChecked()) {
            result |= 0x8000;
        }

        intent.putExtra("extra_result", result);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // Each row keeps its pair exclusive by setting both buttons explicitly. Ids not listed are
        // ignored.
        switch(v.getId()) {
            case R.id.server_sync_group:
                mServerSyncBtn.setChecked(true);
                mSyncServerNeverBtn.setChecked(false);
                break;

            case R.id.sync_server_never_group:
                mSyncServerNeverBtn.setChecked(true);
                mServerSyncBtn.setChecked(false);
                break;

            case R.id.sync_local_group:
                mSyncLocalBtn.setChecked(true);
                mSyncLocalNeverBtn.setChecked(false);
                break;

            case R.id.sync_local_never_group:
                mSyncLocalNeverBtn.setChecked(true);
                mSyncLocalBtn.setChecked(false);
                break;
        }
    }
}
