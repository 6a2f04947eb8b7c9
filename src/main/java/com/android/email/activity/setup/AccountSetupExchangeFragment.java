package com.android.email.activity.setup;

import android.text.TextUtils;

import com.android.emailcommon.provider.HostAuth;

/**
 * The Meizu setup's form of the Exchange server of the account being set up, which its screen's layout holds; the
 * server settings that autodiscovery found come in through {@link #applyHostAuth}.
 */
public class AccountSetupExchangeFragment extends AccountServerBaseFragment {

    @Override
    protected HostAuth getHostAuth() {
        return getSetupData().getAccount().getOrCreateHostAuthRecv();
    }

    /**
     * The server that autodiscovery found becomes the account's Exchange server (the login and password the user
     * gave stay where it names none) and is shown; false when it names no server, so the form stays as it was.
     */
    public boolean applyHostAuth(HostAuth found) {
        if (found == null || TextUtils.isEmpty(found.mAddress)) {
            return false;
        }
        HostAuth hostAuth = getHostAuth();
        String login = TextUtils.isEmpty(found.mLogin) ? hostAuth.mLogin : found.mLogin;
        String password = TextUtils.isEmpty(found.mPassword) ? hostAuth.mPassword : found.mPassword;
        hostAuth.setConnection(hostAuth.mProtocol, found.mAddress, found.mPort, found.mFlags);
        hostAuth.setLogin(login, password);
        if (getView() != null) {
            loadSettings();
        }
        return true;
    }
}
