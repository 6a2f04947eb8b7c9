package com.android.email.activity.setup;

import android.app.Fragment;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * The account being set up and its flow, held by the activity of a setup (which hands it out as a
 * {@link SetupDataContainer}) or made on its own by a receiver or service that configures an account: the Huawei
 * build's setup hooks, the re-login dialog and the out-of-office settings read the account from it.
 */
public class SetupDataFragment extends Fragment {

    /** An activity that holds the setup data of the screens it shows. */
    public interface SetupDataContainer {
        SetupDataFragment getSetupData();
    }

    private int mFlowMode;
    private Account mAccount;

    public SetupDataFragment() {
    }

    public int getFlowMode() {
        return mFlowMode;
    }

    public void setFlowMode(int flowMode) {
        mFlowMode = flowMode;
    }

    /** The account being set up; a new one until one is set. */
    public synchronized Account getAccount() {
        if (mAccount == null) {
            mAccount = new Account();
        }
        return mAccount;
    }

    public synchronized void setAccount(Account account) {
        mAccount = account;
    }

    /** The incoming server's password of the account, or null while it has none. */
    public String getPassword() {
        final HostAuth recv = getAccount().mHostAuthRecv;
        return recv == null ? null : recv.mPassword;
    }

    /** The incoming server's address of the account, or null while it has none. */
    public String getHostAuthRecvAddr() {
        final HostAuth recv = getAccount().mHostAuthRecv;
        return recv == null ? null : recv.mAddress;
    }
}
