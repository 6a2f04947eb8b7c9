/*
 * Edits the account's outgoing (SMTP) server settings on a single screen. Creation sets the setup
 * flow mode and initializes the shared AccountSetupController. Each start takes the send HostAuth
 * from the account held in SetupData and binds the advanced and security views to it. onNext
 * validates the fields, writes the views back into that HostAuth and, when connected, moves
 * SetupData to the outgoing-check state and logs metrics. Field listeners are attached in onResume
 * and detached in onPause, so they exist only while the screen is in the foreground.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.email.R;
import com.android.email.util.PortUtils;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;

import java.util.HashMap;

/**
 *  Outgoing (SMTP) server settings screen.
 */
public class AccountSettingsOutgoingFragment extends AccountServerBaseFragment {

    public static final String TAG = "AccountSettingsOutgoingFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.account_settings_outgoing_fragment, container, false);

        // Set the flow mode before initializing the controller.
        SetupData.setFlowMode(4);

        final Activity activity = getActivity();
        final AccountSetupController controller = AccountSetupController.getInstance();
        // The last argument is true only on first creation and false when the fragment is rebuilt
        // from saved state, so the controller can tell a fresh setup from a recreation.
        controller.init(activity, activity.getFragmentManager(), new SetupDialogsHelper(activity,
                controller), savedInstanceState == null);

        // Set up screen
        initAdvancedView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(), getString(R.string.account_settings_outgoing_label));
    }

    @Override
    public void onStart() {
        super.onStart();
        final View v = getView();
        final Account account = SetupData.getAccount();
        // mHostAuth is set here on every start, and validateFields and onNext both read it, so
        // they rely on onStart having run first.
        mHostAuth = account.getOrCreateHostAuthSend(mContext);

        // The checkbox mirrors a single bit of the account flags: it is checked only when that bit
        // is set and cleared otherwise.
        final boolean sameLoginAsIncoming = (account.mFlags & 0x4000) != 0;
        mAdvancedView.mSameLoginAsIncoming.setChecked(sameLoginAsIncoming);

        SecurityViewsHelper.initView(v, mHostAuth);
        SecurityViewsHelper.setListeners(v, v.findViewById(R.id.done), mHostAuth, getActivity(), "smtp");

        // Runs after mHostAuth and the security views are set up, so the loaded values land on
        // views that are already bound.
        loadSettings("smtp");
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdvancedView.initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdvancedView.removeListeners();
    }

    @Override
    public void onNext() {
        if (validateFields()) {
            // Runs only after validation passes, so rejected input is never written into
            // mHostAuth.
            mAdvancedView.saveUpdates(mHostAuth);
            if (ConnectionUtils.checkConnectivity(getActivity(), true)) {
                // Without connectivity the edits are still saved into mHostAuth, but the setup
                // state does not advance and no metrics are logged.
                SetupData.setState(SetupData.SetupState.OUTGOING_CHECK);
                // Each counter is incremented by 1; if the protocol name and the provider counter
                // are the same string, the map keeps a single entry.
                final HashMap<String, Integer> counters = new HashMap<>(2);

                final String protocol = SetupData.getAccount().getProtocol(mContext);
                final String topProviderCounter =
                        EmailMetricsLoggingHelper.getTopProviderCounter(mContext,
                                mHostAuth.mAddress, true).getString();
                counters.put(protocol, Integer.valueOf(1));
                counters.put(topProviderCounter, Integer.valueOf(1));

                EmailMetricsLoggingHelper.incrementCounters(
                        EmailMetricsLoggingHelper.Components.ACCOUNT_SETTINGS,
                        EmailMetricsLoggingHelper.Events.SAVED_OUTGOING_SETTINGS,
                        counters);
            }
        }
    }

    @Override
    protected boolean validateFields() {
        // The port check reads the value currently stored in mHostAuth, not the text in the port
        // field.
        return mAdvancedView.validateFields(true, true)
                && PortUtils.isValid(mHostAuth.mPort);
    }
}
