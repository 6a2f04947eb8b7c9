/*
 * Shows the accounts held by the activity-scoped AppViewModel as a vertical list, with one row per
 * account and an add-account row at the end. onCreate gets the view model and onInflateView2
 * inflates the binding. On the first onViewCreated the fragment registers the observer, the two
 * row providers and the list filter; every later view only reattaches the same adapter. Each
 * update builds AccountItems and hands them to adapter.setUpDataSet. The registered filter appends
 * an AddAccountItem to the list it is given.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import com.android.email.databinding.FragmentAccountListBinding;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import miuix.core.util.n_2;
import miuix.internal.util.ViewUtils;

import viewmodel.AppViewModel;

public class AccountListFragment extends BaseFragment {
    private AppViewModel viewModel;
    FragmentAccountListBinding binding;
    /**
     * Created with the fragment rather than with a view, so the registrations made once in
     * onViewCreated stay valid when the view is recreated.
     */
    private MutiAdapter adapter = new MutiAdapter();
    /**
     * Guards the one-time registration; without it, a recreated view would add a second observer,
     * providers and filter.
     */
    private boolean observing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getActivityViewModel(AppViewModel.class);
    }

    @Nullable
    @Override
    public View onInflateView2(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentAccountListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.account_change);
        // The start icon shows only on a phone or when a single panel is shown.
        setStartIconVisible(isPhoneOrShowOnePanel());
        setFirstAccessibilityActionBar(view.getContext());

        TypedValue value = new TypedValue();
        thisActivity.getTheme().resolveAttribute(R.attr.accountsAddFolderlist, value, false);

        if (!observing) {
            observing = true;
            // Bound to the fragment rather than to a view, since it is registered once and must
            // outlive each view; it fills the field adapter, which every new view sets again.
            viewModel.getAccounts().observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    onAccountsChanged((List) o);
                }

                public void onAccountsChanged(List list) {
                    updateAccounts(list);
                }
            });
            adapter.registerProviders(
                new AccountViewProvider(AccountListFragment.this),
                new AddAccountViewProvider(AccountListFragment.this)
            );

            // Receives the list and adds the add-account row in place. That row therefore always
            // comes last, and it appears alone when there are no accounts.
            adapter.registerFilters((list -> appendAddAccountItem(list)));
        }

        binding.recycler.setAdapter(adapter);
        // Clearing the animator means updates redraw rows without change animations.
        binding.recycler.setItemAnimator(null);
        binding.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recycler.setClipToPadding(false);
        ViewUtils.k(binding.recycler, n_2.l(getContext()));

        // Pushes the current value at once, so a new view is filled without waiting for a change.
        // A null value reaches updateAccounts, which treats it as empty.
        if (viewModel.getAccounts() != null) {
            updateAccounts((List) viewModel.getAccounts().getValue());
        }
    }

    /**
     * Mutates and returns the same list, so the list it gets must accept add; updateAccounts
     * supplies an ArrayList.
     */
    private static List appendAddAccountItem(List list) {
        list.add(new AddAccountItem());
        return list;
    }

    /**
     * Null or empty input gives an empty list. With two accounts, the list holds two AccountItems
     * in the order given, and the filter then adds the add-account row.
     */
    private void updateAccounts(List<Account2> accounts) {
        List list = new ArrayList<AccountItem>();
        if (accounts != null && !accounts.isEmpty()) {
            for (Account2 account : accounts) {
                list.add(new AccountItem(account));
            }
        }
        adapter.setUpDataSet(list);
    }
}
