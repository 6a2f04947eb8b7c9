/*
 * Shows the contact list screen. The display half of the shared contact-choice layout is made
 * visible, the choice half is hidden, and a search box is inflated into it. In onViewCreated a
 * SearchViewer ties the search box to the ContactViewModel, and a ContactListMonitor watches the
 * display view. The current account from the AppViewModel is pushed into the contact view model's
 * account data, and ContactListBinder binds the loaded contacts to the search viewer for this
 * fragment.
 */
package com.norvavio.multiwindow.contact;

import com.android.email.databinding.ContactChoiceBinding;
import com.android.email.databinding.ConversationSearchItemBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;
import com.norvavio.multiwindow.main.ui.watcher.WatcherFactory;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import com.norvavio.multiwindow.contact.search.SearchViewer;

import binder.ContactListBinder;

import viewmodel.AppViewModel;

public class ContactListDisplayFragment extends BaseFragment {
    ContactChoiceBinding binding;
    ConversationSearchItemBinding searchItemBinding;
    ContactListMonitor viewModel;
    private ContactViewModel mainViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.ContactListActivityTheme_DayNight);
        // The watcher is created in onCreate, so it already exists when onViewCreated calls watch
        // on it.
        viewModel = WatcherFactory.createWatcher(this, ContactListMonitor.class);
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
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContactChoiceBinding.inflate(inflater);
        binding.displayView.getRoot().setVisibility(View.VISIBLE);
        binding.choiceView.setVisibility(View.GONE);
        // The search item is attached to the search container at once, because attach is true. The
        // returned binding is kept for the SearchViewer.
        searchItemBinding = ConversationSearchItemBinding.inflate(inflater, binding.displayView.searchContainer, true);
        return binding.getRoot();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Mode changes can arrive while no view is inflated; then nothing is touched.
        if(binding==null){
           return;
        }
        if(isInMultiWindowMode){
            // INVISIBLE, unlike GONE, keeps the side bar's space in the layout.
            binding.sideBar.setVisibility(View.INVISIBLE);
        }else {
            binding.sideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainViewModel = ViewModelUtils.getViewModel(this, ContactViewModel.class,false);
        SearchViewer viewManager = new SearchViewer(searchItemBinding, binding.displayView, mainViewModel);
        viewManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the search action mode only when search mode is not already active,
                // so repeated taps do not start it again.
                if (!viewManager.isEnterSearchMode()) {
                    ContactListDisplayFragment.this.startActionMode(viewManager);
                }
            }
        });

        initActionBar();
        viewModel.watch(binding.displayView);

        AppViewModel appViewModel = ViewModelUtils.getViewModel(this, AppViewModel.class,true);
        // LiveData delivers the current value when the owner becomes active, so the contact view
        // model gets the account at start and again on every change.
        appViewModel.getCurrentAccount().observe(getLifecycleStoreOwner(),new Observer<Account2>() {
            @Override
            public void onChanged(Account2 value) {
                setAccount(value);
            }

            public void setAccount(Account2 account){
                // A null current account sets null; otherwise the provider's Account with the same
                // id is set. The cast relies on loadAccount returning a MutableLiveData.
                MutableLiveData<Account> live = (MutableLiveData<Account>) mainViewModel.loadAccount();
                live.setValue(account == null ? null : MailAppProvider.getInstance().getAccountFromAccountKey(account.getId()));
            }
        });
        // Binds the contact data from loadContact to the search viewer, with this fragment passed
        // as the third argument.
        ContactListBinder.bind(mainViewModel.loadContact(),viewManager,this);
    }

    private void initActionBar() {
        setTitle(R.string.drawer_contacts);
        setTitleResizable();
        ContactListDisplayFragment.this.setFirstAccessibilityActionBar(getContext());
    }
}
