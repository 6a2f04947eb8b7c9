package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.email.R;
import com.android.emailcommon.provider.HostAuth;

import com.velberia.email.activity.setup.SetupData;

/**
 * The base of the Meizu setup's server settings fragments (incoming, outgoing, Exchange), which the setup screens
 * hold: Next hands the setup state to the screen, which shows the settings check; the check's result comes back
 * here and is told to the screen as the step done. Written from its callers. The incoming, outgoing and Exchange
 * forms share one form of their server's settings (login, password, server, port, SSL) and its Next button.
 */
public abstract class AccountServerBaseFragment extends Fragment {

    /** The screen that holds the fragment. */
    public interface Callback {
        /**
         * A step of the server settings is done: 0 the settings checked, 4 checked and to be saved as they are. A
         * screen of the Amazon form is told of the check's result, with the setup's flow mode.
         */
        default void onStepComplete(int step, SetupData setupData) {
            onCheckSettingsComplete(step, setupData.getFlowMode());
        }

        /** The settings of the setup are to be checked against the server: the Amazon form checks the caller's. */
        default void showAccountCheck(AccountServerBaseFragment caller, SetupData setupData) {
            onProceedNext(caller.getCheckMode(), caller);
        }

        default void setTitle(String title) {
        }

        default void onBusyChanged(boolean isBusy) {
        }

        /** The Amazon form (AccountSetupAdvanced): the check of the target's server (1 receiving, 2 sending). */
        default void onProceedNext(int checkMode, AccountServerBaseFragment target) {
        }

        default void onEnableProceedButtons(boolean enable) {
        }

        /** The Amazon form: the check is over with this result (0: the settings work). */
        default void onCheckSettingsComplete(int result, int setupMode) {
        }

        default void onHidePasswordCheckChanged() {
        }
    }

    protected Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The setup state that the fragment's fields are written into. */
    protected SetupData getSetupData() {
        return ((AccountSetupActivity) getActivity()).setupData;
    }

    /**
     * Next: the form goes into the server's settings (it stays while the server is empty) and the settings of the
     * setup are checked; the result comes to {@link #onCheckSettingsComplete}.
     */
    public void onNext() {
        if (mServerView != null && getView() != null && !saveSettings()) {
            return;
        }
        mCallback.showAccountCheck(this, getSetupData());
    }

    /** Which of the setup's servers this form's check covers: 1 the receiving one (the sending form: 2). */
    protected int getCheckMode() {
        return AccountCheckSettingsFragment.CHECK_INCOMING;
    }

    /** The account's server changed (another receiving protocol): the form shows it again. */
    public void reloadSettings() {
        if (mUsernameView != null) {
            loadSettings();
        }
    }

    /**
     * The other form's show-password box changed: this form has no such box (its password is always masked), so
     * it has nothing to match.
     */
    public void showPasswordChanged() {
    }

    /** The settings check is over with this result (0: the settings work); the screen goes on from there. */
    public void onCheckSettingsComplete(int result, SetupData setupData) {
        mCallback.onStepComplete(result, setupData);
    }

    /**
     * The server whose settings the form shows and edits: the account's receiving or sending server (the Amazon
     * settings forms keep it in mHostAuth).
     */
    protected HostAuth getHostAuth() {
        return mHostAuth;
    }

    /** The Amazon settings forms (AccountSettings{Incoming,Outgoing}Fragment): the server they edit, its views. */
    protected Context mContext;
    protected HostAuth mHostAuth;
    protected AdvancedViewsContainer mAdvancedView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /** The Amazon form's server views, in the form's own layout. */
    protected void initAdvancedView(View view) {
        mAdvancedView = new AdvancedViewsContainer();
        mAdvancedView.initView(mContext, view);
    }

    /** The server's settings into the Amazon form, for the scheme given. */
    protected void loadSettings(String scheme) {
        mAdvancedView.loadSettings(scheme, mHostAuth);
    }

    /** Whether the Amazon form's fields may be saved (errors shown; the login is needed). */
    protected boolean validateFields() {
        return mAdvancedView.validateFields(true, false);
    }

    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mServerView;
    private EditText mPortView;
    private CheckBox mSslView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setup_server_form, container, false);
        mUsernameView = view.findViewById(R.id.account_username);
        mPasswordView = view.findViewById(R.id.account_password);
        mServerView = view.findViewById(R.id.account_server);
        mPortView = view.findViewById(R.id.account_port);
        mSslView = view.findViewById(R.id.account_ssl);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the Meizu form is filled here; the Amazon forms load theirs when they start.
        if (savedInstanceState == null && mUsernameView != null) {
            loadSettings();
        }
    }

    /** The server's settings into the form. */
    protected void loadSettings() {
        HostAuth hostAuth = getHostAuth();
        mUsernameView.setText(hostAuth.mLogin);
        mPasswordView.setText(hostAuth.mPassword);
        mServerView.setText(hostAuth.mAddress);
        mPortView.setText(hostAuth.mPort > 0 ? String.valueOf(hostAuth.mPort) : "");
        mSslView.setChecked(HostAuth.isSsl(hostAuth.mFlags));
    }

    /**
     * The form into the server's settings; false (and the field marked) while the server is empty. An empty or
     * out-of-range port is the protocol's default one for the security chosen.
     */
    private boolean saveSettings() {
        String server = mServerView.getText().toString().trim();
        if (TextUtils.isEmpty(server)) {
            mServerView.setError(getString(R.string.account_setup_names_servername_empty_error));
            return false;
        }
        HostAuth hostAuth = getHostAuth();
        int flags = mSslView.isChecked() ? (hostAuth.mFlags & ~HostAuth.FLAG_TLS) | HostAuth.FLAG_SSL
                : hostAuth.mFlags & ~HostAuth.FLAG_SSL;
        String port = mPortView.getText().toString().trim();
        int portNum = TextUtils.isDigitsOnly(port) && !port.isEmpty() && port.length() <= 5
                ? Integer.parseInt(port) : 0;
        hostAuth.setConnection(hostAuth.mProtocol, server,
                portNum > 0 && portNum <= 65535 ? portNum
                        : HostAuth.getDefaultPort(hostAuth.mProtocol, flags), flags);
        hostAuth.setLogin(mUsernameView.getText().toString().trim(), mPasswordView.getText().toString());
        return true;
    }
}
