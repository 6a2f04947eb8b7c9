package com.norvavio.multiwindow.contact;

import databinding.ContactChoiceBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.main.ui.watcher.ViewModelHelper;
import com.norvavio.multiwindow.ui.BaseFragment;

import contacts.ContactViewManager;

import binder.ContactListBinder;

import viewmodel.AppViewModel;

/**
 * Shows the contact list in display mode: the shared layout's choice view stays hidden.
 */
public class ContactListDisplayFragment extends BaseFragment {
    ContactChoiceBinding binding;
    ContactViewModel viewModel;
    private ContactMainViewModel mainViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.ContactListActivityTheme_DayNight);
        viewModel = ViewModelHelper.get(this, ContactViewModel.class);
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
        // The layout holds both the display and the choice views, and only the display view is
        // shown here.
        binding.displayView.setVisibility(View.VISIBLE);
        binding.choiceView.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if(binding==null){
           return;
        }
        if(isInMultiWindowMode){
            binding.sideBar.setVisibility(View.INVISIBLE);
        }else {
            binding.sideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainViewModel = util.ViewModelLoader.load(this, ContactMainViewModel.class,false);
        ContactViewManager viewManager = new ContactViewManager(binding,mainViewModel);
        viewManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first click starts action mode. While it is running, further clicks are
                // ignored.
                if (!viewManager.isActionModeStarted()) {
                    ContactListDisplayFragment.this.startActionMode(viewManager);
                }
            }
        });

        initActionBar();
        viewModel.watch(binding);

        AppViewModel appViewModel = util.ViewModelLoader.load(this, AppViewModel.class,true);
        // Forwards every account change from the activity-level AppViewModel into the contact main
        // view model, observed through getLifecycleStoreOwner.
        appViewModel.getCurrentAccount().observe(getLifecycleStoreOwner(),new Observer<Account2>() {
            @Override
            public void onChanged(Account2 value) {
                setAccount(value);
            }

            public void setAccount(Account2 account){
                androidx.lifecycle.j_2 live = (androidx.lifecycle.j_2) mainViewModel.getAccount();
                live.p(account);
            }
        });
        // Binds the contact list to the view manager after account forwarding is in place.
        ContactListBinder.bind(mainViewModel.getContactList(),viewManager,this);
    }

    private void initActionBar() {
        setTitle(R.string.drawer_contacts);
        setTitleResizable();
        ContactListDisplayFragment.this.setFirstAccessibilityActionBar(getContext());
    }
}
