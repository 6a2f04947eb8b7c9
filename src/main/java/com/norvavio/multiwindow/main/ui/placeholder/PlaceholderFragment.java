/*
 * Placeholder pane that watches the activity-wide current account and shows either a waiting group
 * or a retry group. If setup is incomplete or login is required, a pad or J18 layout is sent to
 * the welcome screen; pending navigation is cleared for every non-null account. The retry text
 * resets a counter, forces a sync and starts a one-second poll, which swaps the waiting group for
 * the retry group on its thirtieth tick. The counter survives recreation through saved state. It
 * is zeroed, and pending callbacks are dropped, when the view is destroyed.
 */
package com.norvavio.multiwindow.main.ui.placeholder;

import com.android.email.databinding.FragmentPlaceholderBinding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.customUtil.sdk.Bundle2;
import com.email.sdk.sync.SyncDispatcher;
import com.norvavio.mail.core.startup.InflateTask;
import com.norvavio.multiwindow.ui.BaseFragment;

import nav.NavigationHelper;
import com.norvavio.multiwindow.utils.NavigationUtils;
import viewmodel.AppViewModel;

public class PlaceholderFragment extends BaseFragment {
    private static final int MAX_CIRCLE_TIMES = 30;
    FragmentPlaceholderBinding binding;
    private final Handler handler = new Handler();
    private int circleTimes;
    private AppViewModel viewModel;

    /**
     * A null account is ignored. For any other account, clearPending runs whether or not the
     * welcome screen was opened.
     */
    private void handleAccount(Account2 account) {
        if (account == null) return;
        if (account.isSetupIncomplete() || account.isLoginRequired()) {
            navigateToWelcome();
        }
        NavigationHelper.clearPending(this);
    }

    /**
     * Navigates only when the right-hand controller is showing nav_right. Popping
     * placeholderFragment inclusively means Back will not return to this pane.
     */
    private void navigateToWelcome() {
        if (isPadOrJ18()) {
            NavDestination destination = NavigationHelper.currentDestination(this);
            if (destination != null && R.id.nav_right == destination.getId()) {
                int placeholderFragment = R.id.placeholderFragment;
                boolean inclusive = true;
                NavOptions options = NavigationUtils.getNavOptions().setPopUpTo(placeholderFragment, inclusive).build();
                getRightNavController().navigate(R.id.welcomeFragment, null, options);
            }
        }
    }

    /**
     * Checks once a second; after the last attempt shows the retry view.
     */
    private void pollProgress() {
        // Pre-increment from 0: calls 1 through 29 reschedule themselves and call 30 takes the
        // else branch, about 30 seconds after a retry.
        if (++circleTimes < MAX_CIRCLE_TIMES) {
            handler.postDelayed(this::pollProgress, 1000);
        } else {
            // A delayed tick can still run while the activity is finishing; the views are then
            // left alone.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            binding.groupWaitSync.setVisibility(View.GONE);
            binding.groupRestartSync.setVisibility(View.VISIBLE);
        }
    }

    private void triggerSync(Account2 account) {
        if (account == null) return;
        // Sized for the three flags below.
        Bundle2 bundle = new Bundle2(3);
        bundle.put("force", true);
        bundle.put("do_not_retry", true);
        bundle.put("expedited", true);
        SyncDispatcher.Companion.sync(account.getId(), bundle);
    }

    private void onRetryClicked(View v) {
        // Resetting the counter gives a fresh retry the full thirty ticks.
        circleTimes = 0;
        binding.groupRestartSync.setVisibility(View.GONE);
        binding.groupWaitSync.setVisibility(View.VISIBLE);
        Account2 account = viewModel.getCurrentAccount().getValue();
        triggerSync(account);
        handler.postDelayed(this::pollProgress, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as 0, which matches onSaveInstanceState skipping a zero count.
            circleTimes = savedInstanceState.getInt("circle_times");
        }
        viewModel = getActivityViewModel(AppViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        circleTimes = 0;
        // Removes every queued pollProgress so no tick touches the binding after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view pre-inflated by InflateTask when one is available; otherwise it inflates a
        // new one.
        View cached = InflateTask.INSTANCE.obtainView(R.layout.fragment_placeholder);
        if (cached == null) {
            binding = FragmentPlaceholderBinding.inflate(inflater, container, false);
        } else {
            binding = FragmentPlaceholderBinding.bind(cached);
        }
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (circleTimes != 0) {
            outState.putInt("circle_times", circleTimes);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observer stops when the view is destroyed.
        viewModel.getCurrentAccount().observe(getViewLifecycleOwner(), this::handleAccount);
        binding.syncRestartText.setOnClickListener(this::onRetryClicked);
    }

    @Override
    public void startIconClick(View v) {
        // Pad or J18 layouts move the left controller to the sidebar; other layouts open the
        // drawer.
        if (isPadOrJ18()) {
            getLeftNavController().navigate(R.id.action_conversation_list_to_sidebar);
        } else {
            openDrawer(true);
        }
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }
}
