package com.android.email.activity.setup;

import android.app.Fragment;

import com.velberia.email.activity.setup.SetupData;

/**
 * The base of the Meizu setup's server settings fragments (incoming, outgoing, Exchange), which the setup screens
 * hold: Next hands the setup state to the screen, which shows the settings check; the check's result comes back
 * here and is told to the screen as the step done. Written from its callers.
 */
public abstract class AccountServerBaseFragment extends Fragment {

    /** The screen that holds the fragment. */
    public interface Callback {
        /** A step of the server settings is done: 0 the settings checked, 4 checked and to be saved as they are. */
        void onStepComplete(int step, SetupData setupData);

        /** The settings of the setup are to be checked against the server. */
        void showAccountCheck(AccountServerBaseFragment caller, SetupData setupData);

        void setTitle(String title);

        void onBusyChanged(boolean isBusy);
    }

    protected Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The setup state that the fragment's fields are written into. */
    protected SetupData getSetupData() {
        return ((AccountSetupActivity) getActivity()).setupData;
    }

    /** Next: the settings of the setup are checked; the result comes to {@link #onCheckSettingsComplete}. */
    public void onNext() {
        mCallback.showAccountCheck(this, getSetupData());
    }

    /** The settings check is over with this result (0: the settings work); the screen goes on from there. */
    public void onCheckSettingsComplete(int result, SetupData setupData) {
        mCallback.onStepComplete(result, setupData);
    }
}
