/*
 * Screen for editing the security type and port of the account being set up, for the incoming
 * server, the outgoing server or both, as chosen by the SHOW_INCOMING and SHOW_OUTGOING arguments.
 * Edits go to HostAuth copies held in mIncomingTemp and mOutgoingTemp, which SecurityViewsHelper
 * listeners change as the user toggles checkboxes or types a port. The copies and the sign-in
 * choice survive recreation through the saved instance bundle. Only onSave writes flags and port
 * back to the SetupData account, and only when both ports are valid; cancel leaves the account
 * untouched.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.util.PortUtils;
import com.android.email.util.SetupUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.HostAuth;

public class SecuritySettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Which sections are shown; when both are true, the combined layout with separate incoming and
     * outgoing containers is used.
     */
    private boolean mEditIncoming;
    private boolean mEditOutgoing;
    /**
     * Working copies that onStart and onSave read; onCreate sets them either from clones of the
     * account's HostAuths or from the saved bundle.
     */
    private HostAuth mIncomingTemp;
    private HostAuth mOutgoingTemp;
    /**
     * True when the account's 32768 flag is clear; onSave writes this choice back to the account.
     */
    private boolean mRequireSignIn;

    public static final String SHOW_INCOMING = "ShowIncomingSecuritySettings";
    public static final String SHOW_OUTGOING = "ShowOutgoingSecuritySettings";
    public static final String TAG = "SecuritySettings";

    private static final String INCOMING_HOSTAUTH = "IncomingHostAuth";
    private static final String OUTGOING_HOSTAUTH = "OutgoingHostAuth";
    private static final String REQUIRE_SIGN_IN = "RequireSignIn";

    public void onCreate(Bundle savedInstanceState) {
        this.mEditIncoming = getArguments().getBoolean(SHOW_INCOMING, false);
        this.mEditOutgoing = getArguments().getBoolean(SHOW_OUTGOING, false);
        if (savedInstanceState == null) {
            try {
                // Cloning keeps edits made before a cancel away from the account's own HostAuth
                // objects.
                this.mIncomingTemp = SetupData.getAccount().mHostAuthRecv.clone();
                this.mOutgoingTemp = SetupData.getAccount().mHostAuthSend.clone();
                // The account flag is set when sign-in is not required
                this.mRequireSignIn = (SetupData.getAccount().mFlags & 32768) == 0;
            } catch (CloneNotSupportedException e) {
            }
        } else {
            // After recreation, the working copies come from the bundle, so unsaved edits are kept
            // instead of being reloaded from the account.
            this.mIncomingTemp = (HostAuth) savedInstanceState.getParcelable(INCOMING_HOSTAUTH);
            this.mOutgoingTemp = (HostAuth) savedInstanceState.getParcelable(OUTGOING_HOSTAUTH);
            this.mRequireSignIn = savedInstanceState.getBoolean(REQUIRE_SIGN_IN, false);
        }
        super.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INCOMING_HOSTAUTH, this.mIncomingTemp);
        outState.putParcelable(OUTGOING_HOSTAUTH, this.mOutgoingTemp);
        outState.putBoolean(REQUIRE_SIGN_IN, this.mRequireSignIn);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The combined layout is used only when both sections are edited; for a single section,
        // the other layout's root holds the fields directly.
        View root = inflater.inflate(this.mEditIncoming & this.mEditOutgoing ? R.layout.account_setup_advanced_security : R.layout.account_setup_exchange_security, container, false);
        UiUtilities.getView(root, R.id.save).setOnClickListener(this);
        UiUtilities.getView(root, R.id.cancel).setOnClickListener(this);
        return root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(), getString(R.string.setup_security_title));
    }

    public void onStart() {
        super.onStart();
        TextView.OnEditorActionListener oneaListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 6 is EditorInfo.IME_ACTION_DONE; returning false for any other action leaves it
                // to the default handling.
                if (actionId != 6) {
                    return false;
                }
                SecuritySettingsFragment.this.onSave();
                return true;
            }
        };
        // The views are re-initialised from the working copies on each start, so the fields show
        // any edits the copies hold.
        View root = getView();
        View incomingView = root;
        View outgoingView = root;
        if (this.mEditIncoming & this.mEditOutgoing) {
            incomingView = UiUtilities.getView(root, R.id.incoming_settings);
            outgoingView = UiUtilities.getView(root, R.id.outgoing_settings);
        }
        if (this.mEditIncoming) {
            initIncomingView(incomingView);
            initIncomingListeners(incomingView, oneaListener);
        }
        if (this.mEditOutgoing) {
            initOutgoingView(outgoingView);
            initOutgoingListeners(outgoingView, oneaListener);
        }
    }

    private void initIncomingView(View incomingView) {
        SecurityViewsHelper.initView(incomingView, this.mIncomingTemp);
        UiUtilities.getView(incomingView, R.id.port).requestFocus();
    }

    private void initOutgoingView(View outgoingView) {
        SecurityViewsHelper.initView(outgoingView, this.mOutgoingTemp);
    }

    private void initIncomingListeners(View incomingView, TextView.OnEditorActionListener oneaListener) {
        // When both sections are shown, only the outgoing port field gets the Done action, so Done
        // is bound to a single port field.
        if (!this.mEditOutgoing) {
            SecurityViewsHelper.setEditActionListenerOnPortView(incomingView, oneaListener);
        }
        SecurityViewsHelper.setListeners(incomingView, getView().findViewById(R.id.save), this.mIncomingTemp, getActivity(), SetupData.getAccount().getProtocol(getActivity()));
    }

    private void initOutgoingListeners(View outgoingView, TextView.OnEditorActionListener oneaListener) {
        SecurityViewsHelper.setEditActionListenerOnPortView(outgoingView, oneaListener);
        // Outgoing default ports are looked up for the smtp protocol whatever the account's own
        // protocol is.
        SecurityViewsHelper.setListeners(outgoingView, getView().findViewById(R.id.save), this.mOutgoingTemp, getActivity(), "smtp");
    }

    private void onSave() {
        // Both copies are checked even when only one section is shown; an invalid port makes save
        // do nothing and keeps the screen open.
        if (PortUtils.isValid(this.mIncomingTemp.mPort) && PortUtils.isValid(this.mOutgoingTemp.mPort)) {
            copySecuritySettings(this.mIncomingTemp, SetupData.getAccount().mHostAuthRecv);
            copySecuritySettings(this.mOutgoingTemp, SetupData.getAccount().mHostAuthSend);
            if (this.mRequireSignIn) {
                // -32769 equals ~32768, so this clears only the flag that marks sign-in as not
                // required.
                SetupData.getAccount().mFlags &= -32769;
            } else {
                SetupData.getAccount().mFlags |= 32768;
            }
            // Leaves the screen once the account is updated; cancel takes the same path without
            // copying anything.
            getActivity().onBackPressed();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                getActivity().onBackPressed();
                return;
            case R.id.save:
                onSave();
                return;
            default:
                return;
        }
    }

    private static void copySecuritySettings(HostAuth source, HostAuth destination) {
        // Only flags and port are copied; the other fields of the account's HostAuth keep their
        // values.
        destination.mFlags = source.mFlags;
        destination.mPort = source.mPort;
    }
}
