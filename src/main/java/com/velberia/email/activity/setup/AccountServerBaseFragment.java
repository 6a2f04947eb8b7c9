package com.velberia.email.activity.setup;

import androidx.fragment.app.Fragment;

/**
 * Base of the WPS server settings forms: tells its host when the form may proceed, and starts the
 * settings check (AccountCheckSettingsFragment) whose result it hands back to the host.
 */
public abstract class AccountServerBaseFragment extends Fragment {

    /** What the host of a server form answers. */
    public interface Callback {
        /** Check the form's settings in the given mode (1 incoming, 2 outgoing, 4 autodiscover; or'ed). */
        void onProceedNext(int checkMode, AccountServerBaseFragment target);

        /** The form's fields are complete (or not): the host enables its proceed button. */
        void onEnableProceedButtons(boolean enable);

        /** The settings check is over; 0 is success. */
        void onCheckSettingsComplete(int result, SetupData setupData);
    }

    /** Editing an existing account's servers rather than adding one. */
    public boolean mSettingsMode;
    protected Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The user asked to proceed: the form's values go into the account and the check starts. */
    public abstract void onNext();

    /** Called by the check fragment when it is over. */
    public void onCheckSettingsComplete(int result, SetupData setupData) {
        if (mCallback != null) {
            mCallback.onCheckSettingsComplete(result, setupData);
        }
    }
}
