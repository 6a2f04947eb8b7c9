package com.android.email.activity.setup;

import com.android.emailcommon.provider.HostAuth;

/** The Meizu setup's form of the sending (SMTP) server of the account being set up, which its screen's layout holds. */
public class AccountSetupOutgoingFragment extends AccountServerBaseFragment {

    @Override
    protected HostAuth getHostAuth() {
        return getSetupData().getAccount().getOrCreateHostAuthSend();
    }

    @Override
    protected int getCheckMode() {
        return AccountCheckSettingsFragment.CHECK_OUTGOING;
    }
}
