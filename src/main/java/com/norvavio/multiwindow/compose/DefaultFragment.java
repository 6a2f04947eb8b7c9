/*
 * Placeholder destination that shows an empty view and then forwards navigation once the
 * activity-scoped account list reports a value. A null list leads to the wait screen; any non-null
 * list, even an empty one, leads to compose.
 */
package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.email.R;
import com.android.email.providers.Account;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;

import java.util.List;

/**
 * A PlaceHolder Fragment for NavigationUI As some navDestination shouln't display any ui.
 */
public class DefaultFragment extends Fragment {

    @Override
    public View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A bare View is enough because this destination draws nothing, yet it still lets
        // Navigation.findNavController resolve from it.
        return new View(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final NavController navController = Navigation.findNavController(view);
        // Scoped to the activity, so this fragment gets the same ViewModel instance as other
        // fragments of that activity.
        ApplicationViewModel viewModel = new ViewModelProvider(requireActivity()).get(
                ApplicationViewModel.class);
        // Tied to the view lifecycle, so the callback stops once this view is destroyed; it can
        // fire again on each later change.
        viewModel.getAccounts().observe(getViewLifecycleOwner(), new Observer<List<Account>>() {
            @Override
            public void onChanged(final List<Account> accounts) {
                if (accounts == null) {
                    navController.navigate(R.id.action_default_to_wait);
                } else {
                    navController.navigate(R.id.action_default_to_compose);
                }
            }
        });
    }
}
