package com.velberia.email.activity.setup;

import android.os.Bundle;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Base of the WPS setup screens: a miuix activity that keeps the setup's data, taken from the
 * intent that started it (or its saved state), in mSetupData.
 */
public class AccountSetupActivity extends AppCompatActivity implements SetupData.SetupDataContainer {
    static final String EXTRA_SETUP_DATA = "com.android.email.setupdata";

    protected SetupData mSetupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSetupData = savedInstanceState.getParcelable(EXTRA_SETUP_DATA);
        }
        if (mSetupData == null && getIntent() != null) {
            mSetupData = getIntent().getParcelableExtra(EXTRA_SETUP_DATA);
        }
        if (mSetupData == null) {
            mSetupData = new SetupData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SETUP_DATA, mSetupData);
    }

    @Override
    public SetupData getSetupData() {
        return mSetupData;
    }

    @Override
    public void setSetupData(SetupData setupData) {
        mSetupData = setupData;
    }
}
