/*
 * Shows and edits the incoming server settings of the account held in SetupData. The incoming host
 * auth is fetched or created in onActivityCreated, and onStart then uses it to fill the security
 * views and advanced fields. The advanced view's listeners are attached only between onResume and
 * onPause. onNext saves the edits, moves setup to the incoming check and counts the save in
 * metrics.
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
import com.android.email.util.SetupUtils;
import com.android.email.util.UiUtilities;

import java.util.HashMap;

public class AccountSettingsIncomingFragment extends AccountServerBaseFragment {
    public static final String TAG = "AccountSettingsIncomingFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lifecycle runs this before onStart, which reads mHostAuth for the security views and
        // the IMAP prefix.
        mHostAuth = SetupData.getAccount().getOrCreateHostAuthRecv(mContext);
        SetupUtils.createHeaderActionBar(getActivity(),
                getString(R.string.account_settings_incoming_label));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the incoming settings layout
        View newView = inflater.inflate(R.layout.account_settings_incoming_fragment, container,
                false);

        SetupData.setFlowMode(3);
        Activity activity = getActivity();

        // The last argument is true only on first creation, not when the fragment is rebuilt from
        // saved state.
        AccountSetupController.getInstance().init(activity, activity.getFragmentManager(),
                new SetupDialogsHelper(activity, AccountSetupController.getInstance()),
                savedInstanceState == null);

        initAdvancedView(newView);
        mAdvancedView.setUsernameUneditable();
        return newView;
    }

    @Override
    public void onStart() {
        super.onStart();
        UiUtilities.setVisibilitySafe(mAdvancedView.mHidePasswordView, View.GONE);
        View view = getView();
        SecurityViewsHelper.initView(view, mHostAuth);
        String protocol = SetupData.getAccount().getProtocol(mContext);
        SecurityViewsHelper.setListeners(view, view.findViewById(R.id.done), mHostAuth,
                getActivity(), protocol);

        loadSettings(protocol);
        mAdvancedView.loadImapPrefix(mHostAuth);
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
        // The connectivity check runs only once the fields pass validation, so invalid input never
        // triggers it.
        if (validateFields() &&
                ConnectionUtils.checkConnectivity(getActivity(), true)) {
            mAdvancedView.saveUpdates(mHostAuth);
            SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
            // Both counters get the value 1; if the protocol string equals the provider counter
            // name, the second put replaces the first and one entry remains.
            final HashMap<String, Integer> dimensionMap = new HashMap<String, Integer>(2);
            dimensionMap.put(SetupData.getAccount().getProtocol(mContext), 1);
            dimensionMap.put(EmailMetricsLoggingHelper.getTopProviderCounter(mContext,
                    mHostAuth.mAddress, true).getString(), 1);
            EmailMetricsLoggingHelper.incrementCounters(
                    EmailMetricsLoggingHelper.Components.ACCOUNT_SETTINGS,
                    EmailMetricsLoggingHelper.Events.SAVED_INCOMING_SETTINGS, dimensionMap);
        }
    }
}
