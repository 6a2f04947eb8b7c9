package com.android.email.activity.setup;

import com.android.emailcommon.provider.HostAuth;

/** The Meizu setup's form of the receiving server (POP3 or IMAP) of the account being set up, which its screen's layout holds. */
public class AccountSetupIncomingFragment extends AccountServerBaseFragment {

    @Override
    protected HostAuth getHostAuth() {
        return getSetupData().getAccount().getOrCreateHostAuthRecv();
    }
}
