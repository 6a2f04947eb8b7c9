package com.velberia.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.databinding.AccountSetupServerFragmentBinding;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * The WPS server settings form (layout account_setup_server_fragment): the address, the incoming
 * server's login, password, host, port and SSL switch, and the same for the outgoing (SMTP) server.
 * The values go into the setup's account host auths when the user proceeds, then the check starts.
 */
public class AccountSetupServerFragment extends AccountServerBaseFragment {

    /** Told whether the form's values are valid, before the host looks for a duplicate account. */
    public interface ValidRepeatCall {
        void validIsOk(boolean isOk);
    }

    private AccountSetupServerFragmentBinding mBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = AccountSetupServerFragmentBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    /** The fields are filled once the host's setup data is there, before their saved state is restored. */
    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSettingsMode = AccountSetupServer.mSettingsModle;
        Activity activity = getActivity();
        Account account = getSetupData().getAccount();
        HostAuth recv = account.getOrCreateHostAuthRecv(activity);
        HostAuth send = account.getOrCreateHostAuthSend(activity);
        mBinding.accountAddress.setText(account.getEmailAddress());
        mBinding.accountUsername.setText(recv.mLogin);
        mBinding.accountPassword.setText(recv.mPassword);
        mBinding.accountServer.setText(recv.mAddress);
        mBinding.accountPort.setText(recv.mPort > 0 ? String.valueOf(recv.mPort) : "");
        mBinding.accountSecurityButton.setChecked((recv.mFlags & HostAuth.FLAG_SSL) != 0);
        mBinding.accountUsernameSendServer.setText(send.mLogin);
        mBinding.accountPasswordSendServer.setText(send.mPassword);
        mBinding.accountServerSmtp.setText(send.mAddress);
        mBinding.accountPortSmtp.setText(send.mPort > 0 ? String.valueOf(send.mPort) : "");
        mBinding.accountSecurityButtonSmtp.setChecked((send.mFlags & HostAuth.FLAG_SSL) != 0);
        if (mSettingsMode) {
            mBinding.accountAddress.setEnabled(false);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCallback != null) {
                    mCallback.onEnableProceedButtons(isComplete());
                }
            }
        };
        for (EditText field : new EditText[]{mBinding.accountAddress, mBinding.accountUsername,
                mBinding.accountPassword, mBinding.accountServer, mBinding.accountPort,
                mBinding.accountServerSmtp, mBinding.accountPortSmtp}) {
            field.addTextChangedListener(watcher);
        }
        if (mCallback != null) {
            mCallback.onEnableProceedButtons(isComplete());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

    private SetupData getSetupData() {
        return ((SetupData.SetupDataContainer) getActivity()).getSetupData();
    }

    public String getEmailAddress() {
        return mBinding.accountAddress.getText().toString().trim();
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private static boolean isPort(String port) {
        try {
            int value = Integer.parseInt(port);
            return value > 0 && value <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Every field the check needs is filled in with a value of its kind. */
    private boolean isComplete() {
        return Patterns.EMAIL_ADDRESS.matcher(getEmailAddress()).matches()
                && !TextUtils.isEmpty(text(mBinding.accountUsername))
                && !TextUtils.isEmpty(mBinding.accountPassword.getText())
                && !TextUtils.isEmpty(text(mBinding.accountServer)) && isPort(text(mBinding.accountPort))
                && !TextUtils.isEmpty(text(mBinding.accountServerSmtp)) && isPort(text(mBinding.accountPortSmtp));
    }

    /** Marks the first field that is not valid and tells the caller whether all are. */
    public void validRepeatAccountCall(ValidRepeatCall call) {
        boolean ok = isComplete();
        if (!ok) {
            EditText[] fields = {mBinding.accountAddress, mBinding.accountUsername, mBinding.accountPassword,
                    mBinding.accountServer, mBinding.accountPort, mBinding.accountServerSmtp, mBinding.accountPortSmtp};
            for (EditText field : fields) {
                String value = text(field);
                boolean valid = field == mBinding.accountAddress ? Patterns.EMAIL_ADDRESS.matcher(value).matches()
                        : (field == mBinding.accountPort || field == mBinding.accountPortSmtp) ? isPort(value)
                        : !TextUtils.isEmpty(value);
                if (!valid) {
                    field.setError(getString(R.string.account_setup_failed_check_credentials_message));
                    field.requestFocus();
                    break;
                }
            }
        }
        call.validIsOk(ok);
    }

    /** The form's values into the account's incoming and outgoing host auths, then the check of both. */
    @Override
    public void onNext() {
        Activity activity = getActivity();
        Account account = getSetupData().getAccount();
        account.setEmailAddress(getEmailAddress());
        HostAuth recv = account.getOrCreateHostAuthRecv(activity);
        recv.setLogin(text(mBinding.accountUsername), mBinding.accountPassword.getText().toString());
        int recvFlags = (recv.mFlags & ~HostAuth.FLAG_SSL)
                | (mBinding.accountSecurityButton.isChecked() ? HostAuth.FLAG_SSL : 0);
        recv.setConnection(recv.mProtocol, text(mBinding.accountServer),
                Integer.parseInt(text(mBinding.accountPort)), recvFlags);
        HostAuth send = account.getOrCreateHostAuthSend(activity);
        String sendLogin = text(mBinding.accountUsernameSendServer);
        String sendPassword = mBinding.accountPasswordSendServer.getText().toString();
        send.setLogin(TextUtils.isEmpty(sendLogin) ? recv.mLogin : sendLogin,
                TextUtils.isEmpty(sendPassword) ? recv.mPassword : sendPassword);
        int sendFlags = (send.mFlags & ~HostAuth.FLAG_SSL)
                | (mBinding.accountSecurityButtonSmtp.isChecked() ? HostAuth.FLAG_SSL : 0);
        send.setConnection(TextUtils.isEmpty(send.mProtocol) ? "smtp" : send.mProtocol,
                text(mBinding.accountServerSmtp), Integer.parseInt(text(mBinding.accountPortSmtp)), sendFlags);
        if (mCallback != null) {
            mCallback.onProceedNext(3, this);
        }
    }
}
