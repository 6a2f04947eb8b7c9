package com.norvavio.multiwindow.ui.login.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velberia.email.activity.setup.SetupData;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;

/**
 * Base Fragment for AccountSetup that handles common features like SetupState management etc.
 */
public class BaseAccountSetupFragment extends BaseFragmentWithBundle
        implements SetupData.SetupDataContainer {

    private static final boolean DEBUG_SETUP_FLOWS = false;

    /**
     * Tells whether the Fragment is in an active state.
     * Be set true in {@link BaseAccountSetupFragment#onStart()} and
     * {@link BaseAccountSetupFragment#onResume()}
     * Be set false in {@link BaseAccountSetupFragment#onStop()} and
     * {@link BaseAccountSetupFragment#onSaveInstanceState(Bundle)}
     */
    public boolean mStateEnable;
    protected SetupData mSetupData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SetupData is restored from the saved state, or else read from the arguments
        if (savedInstanceState != null) {
            // The saved state wins over the arguments, so SetupData edited before a recreation is
            // not replaced by the original arguments.
            mSetupData = (SetupData) savedInstanceState.getParcelable("com.android.email.setupdata");
        } else {
            mSetupData = (SetupData) getParcelable("com.android.email.setupdata");
        }
        // Neither source may hold SetupData, so an empty one is created. This keeps getSetupData
        // from ever returning null after onCreate.
        if (mSetupData == null) {
            mSetupData = new SetupData();
        }
        // mSetupData is assigned before super.onCreate, so it is already set while the base class
        // creates.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateEnable = true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        mStateEnable = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An IllegalStateException while storing SetupData is only printed. The rest of the saved
        // state and the flag reset below still go ahead.
        try {
            outState.putParcelable("com.android.email.setupdata", mSetupData);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The flag is also cleared here, not just in onStop, because state can be saved before
        // onStop runs.
        mStateEnable = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStateEnable = true;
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
