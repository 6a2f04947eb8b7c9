/*
 * Serves as the start screen and picks the next destination once the account list is known. With
 * no accounts it goes to account setup. Otherwise it goes to the main screen, unless a pending
 * ActionChain takes over navigation. The account list comes from the activity's AppViewModel; it
 * is read directly and observed only when null or empty.
 */
package com.norvavio.multiwindow.main;

import com.android.email.databinding.FragmentSplashBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;

import com.android.email.R;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.util.List;

import com.norvavio.multiwindow.action.chain.ActionChain;

import chainhandler.ActionChainExecutor;

import viewmodel.AppViewModel;

public class SplashFragment extends BaseFragment {

    FragmentSplashBinding binding;
    private NavController navController;

    @Override
    public View onInflateView2(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSplashBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeAccounts();
    }

    private void observeAccounts() {
        navController = getNavController();
        AppViewModel viewModel = getActivityViewModel(AppViewModel.class);
        LiveData<? extends List> accounts = viewModel.getAccounts();
        // A non-empty value already present navigates at once, with no observer.
        List list = accounts.getValue();
        if (list == null || list.isEmpty()) {
            // An already-empty list is delivered as soon as the observer becomes active. Later
            // emissions call navigateNext again while this view exists.
            accounts.observe(getViewLifecycleOwner(), this::onAccountsLoaded);
        } else {
            navigateNext(navController, list);
        }
    }

    private void onAccountsLoaded(List list) {
        // Uses the controller captured in observeAccounts.
        navigateNext(navController, list);
    }

    private void navigateNext(NavController navController, List list) {
        ActionChain actionChain = getActionChain();
        // An empty list discards any chain and goes to account setup. A non-empty list with no
        // chain goes to main. With a chain, execute returning false means it did not navigate, so
        // main is the fallback.
        if (list.size() == 0) {
            resetActionChain();
            navController.navigate(R.id.action_splash_to_accountAdd);
        } else if (actionChain == null) {
            navController.navigate(R.id.action_splash_to_main);
        } else {
            if (!ActionChainExecutor.execute(SplashFragment.this)) {
                navController.navigate(R.id.action_splash_to_main);
            }
        }
    }

}
