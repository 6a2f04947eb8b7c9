package com.velberia.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.velberia.emailcommon.mail.MessagingException;

/**
 * The WPS settings check: a fragment without views that checks the host's account (its incoming
 * and outgoing servers, through WebViewCheckAccountTask) and reports the result to the server form
 * that asked for it, which hands it to its host (0 success, 1 failure, the error shown).
 */
public class AccountCheckSettingsFragment extends Fragment implements CheckTaskMonitor {
    private WebViewCheckAccountTask mTask;
    private boolean mReported;

    /** The check mode travels as the target's request code, since the host sets the arguments afterwards. */
    @SuppressWarnings("deprecation")
    public static AccountCheckSettingsFragment newInstance(int checkMode, AccountServerBaseFragment target) {
        AccountCheckSettingsFragment fragment = new AccountCheckSettingsFragment();
        fragment.setTargetFragment(target, checkMode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Activity activity = getActivity();
        SetupData setupData = ((SetupData.SetupDataContainer) activity).getSetupData();
        mTask = new WebViewCheckAccountTask(activity, setupData.getAccount(), setupData, this, 0);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    public void reportProgress(int summary, MessagingException exception, int retryCount) {
        // 4: both checked; 5: the server asks for its security policy, which the account accepts on creation.
        if (summary == 4 || summary == 5) {
            finish(0);
        } else if (summary == 6) {
            if (getActivity() != null) {
                String message = exception == null ? null : exception.getMessage();
                Toast.makeText(getActivity(), message != null ? message
                        : getString(R.string.account_setup_failed_check_credentials_message), Toast.LENGTH_LONG).show();
            }
            finish(1);
        }
    }

    @SuppressWarnings("deprecation")
    private void finish(int result) {
        if (mReported || !isAdded()) {
            return;
        }
        mReported = true;
        SetupData setupData = ((SetupData.SetupDataContainer) getActivity()).getSetupData();
        getParentFragmentManager().popBackStack();
        Fragment target = getTargetFragment();
        if (target instanceof AccountServerBaseFragment) {
            ((AccountServerBaseFragment) target).onCheckSettingsComplete(result, setupData);
        }
    }
}
