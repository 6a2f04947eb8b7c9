/*
 * Sets up the contact screen's action bar with a custom layout that holds a back button and a
 * title. The owner calls watch with the action bar. watch replaces the bar's content with the
 * inflated binding and wires the back button to pop the owner's left navigation stack. It then
 * observes the account loaded by the ContactViewModel and sets the title from it.
 */
package com.norvavio.multiwindow.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.android.email.R;
import com.android.email.databinding.ContactDisplayActionBarBinding;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import miuix.appcompat.app.ActionBar;

public class ActionBarMonitor extends OwnerWatcher<ActionBar> {

    ActionBar mActionbar;
    ContactDisplayActionBarBinding binding;
    private ContactViewModel mSharedViewMode;
    public ActionBarMonitor(LifecycleStoreOwner owner) {
        super(owner);
        // Set once here, because watch needs it to already exist before it can observe
        // loadAccount.
        mSharedViewMode = ViewModelUtils.getViewModel(owner, ContactViewModel.class, false);
    }

    @Override
    public void watch(ActionBar ab) {
        mActionbar = ab;
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Inflating with the bar's themed context gives the custom view the action bar's theme
        // rather than the activity's.
        binding = ContactDisplayActionBarBinding.inflate(LayoutInflater.from(mActionbar.getThemedContext()));
        mActionbar.setCustomView(binding.getRoot(), new androidx.appcompat.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        binding.contactActionbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOwner == null || mOwner.getLeftNavController() == null) return;
                Utils.removeAccessibilityFocus(binding.contactActionbarBackBtn);
                mOwner.getLeftNavController().popBackStack();
            }
        });
        // The observer is tied to the owner's view lifecycle, so updates stop when that view is
        // destroyed. A null account leaves the title unchanged.
        mSharedViewMode.loadAccount().observe(mOwner.getViewLifecycleOwner(), new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                if(account != null){
                    binding.contactActionbarTitle.setText(R.string.drawer_contacts);
                }
            }
        });
    }
}
