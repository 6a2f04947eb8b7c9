/*
 * Keeps the compose action bar's sender selector in step with the view model's current account and
 * account list. Two LiveData observers write the shared fields. The list observer either fills the
 * viewer with items or, with one account or none, turns the selector into a plain non-clickable
 * title. The account observer shows the address and moves the selection. Both get the selected
 * position from findSelectIndex, so whichever observer fires second sees the value the first one
 * stored.
 */
package com.norvavio.multiwindow.compose.monitor;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.view.ActionbarViewer;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

import java.util.ArrayList;
import java.util.List;

public class ActionbarViewMonitor {
    private ActionbarViewer viewer;
    /**
     * Latest values from the two observers, null until each has fired; findSelectIndex reads both.
     */
    private List<Account> accounts;
    private Account account;

    public ActionbarViewMonitor(ActionbarViewer viewer) {
        this.viewer = viewer;
    }

    public void monitor(LifecycleOwner owner, ComposeViewHolder bindingHolder, ComposeViewModel composeViewModel) {
        composeViewModel.getAccount().observe(owner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                ComposeActionBarLayoutBinding composeActionBarAreaBinding = bindingHolder.getComposeActionBarLayoutBinding();
                // Once the list observer has made the selector non-clickable, account changes no
                // longer overwrite its compose or feedback title.
                if (!composeActionBarAreaBinding.fromAccountSelect.isClickable() || account == null) {
                    return;
                }
                composeActionBarAreaBinding.fromAccountSelect.setText(account.getEmailAddress());
               ActionbarViewMonitor.this.account = account;
                // The stored list is still null if accounts have not arrived yet, and then
                // position 0 is selected.
                int selectIndex = findSelectIndex();
                viewer.setSelectedItem(selectIndex);
            }
        });
        composeViewModel.getAccounts().observe(owner, new Observer<List<Account>>() {
            @Override
            public void onChanged(List<Account> accounts) {
                ActionbarViewMonitor.this.accounts = accounts;
                // With two or more accounts, the viewer gets the whole list and the current
                // account's position, or 0 when none matches.
                if (accounts.size() > 1) {
                    int index = findSelectIndex();
                    viewer.setItems(accounts, index);
                } else {
                    ComposeActionBarLayoutBinding composeActionBarAreaBinding = bindingHolder.getComposeActionBarLayoutBinding();
                    composeActionBarAreaBinding.fromAccountSelect.setCompoundDrawables(null, null, null, null);
                    composeActionBarAreaBinding.fromAccountSelect.setClickable(false);
                    // Action code 4 shows the feedback title in place of the compose title.
                    if (composeViewModel.getAction() == 4) {
                        composeActionBarAreaBinding.fromAccountSelect.setText(R.string.feedback);
                    } else {
                        composeActionBarAreaBinding.fromAccountSelect.setText(R.string.compose);
                    }
                }
            }
        });
    }

    /**
     * Matches by accountKey, not by object identity. With keys [5, 9] and a current account of key
     * 9, it returns 1. It returns 0 when either field is null or nothing matches.
     */
    private int findSelectIndex() {
        if (accounts == null || account == null) {
            return 0;
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (account.accountKey() == accounts.get(i).accountKey()) {
                return i;
            }
        }
        return 0;
    }

    private Account findSelected(String address) {
        for (Account account : accounts) {
            if (address.equalsIgnoreCase(account.getEmailAddress())) {
                return account;
            }
        }
        return null;
    }

    private List<String> getAddressList(List<Account> list) {
        List<String> addressList = new ArrayList<>();
        for (Account account : list) {
            addressList.add(account.getEmailAddress());
        }
        return addressList;
    }

}
