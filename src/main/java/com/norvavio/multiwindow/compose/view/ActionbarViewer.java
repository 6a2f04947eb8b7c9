/*
 * Wires the compose action bar to a ComposeAction. The home button requests closing, the send
 * button sends mail, and the from-account view opens a single-choice dropdown of accounts. The
 * menu's show and dismiss callbacks swap the arrow drawable on the account view. onViewCreated
 * creates the menu, so it must run before setItems or setSelectedItem. setItems stores the account
 * list that onItemSelected indexes into, so it must run before the user can pick an item.
 */
package com.norvavio.multiwindow.compose.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.android.email.R;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.velberia.email.activity.UiUtilities;
import com.velberia.email.provider.Utilities;
import com.android.email.providers.Account;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.multiwindow.compose.ComposeAction;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import miuix.popupwidget.widget.DropDownSingleChoiceMenu;

public class ActionbarViewer implements DropDownSingleChoiceMenu.OnMenuListener {
    private ComposeAction composeAction;
    private ComposeActionBarLayoutBinding binding;
    private DropDownSingleChoiceMenu choiceMenu;
    /**
     * Accounts in the same order as the menu rows. This stays null until setItems runs.
     */
    private List<Account> accounts;

    public ActionbarViewer(ComposeAction composeAction) {
        this.composeAction = composeAction;
    }

    public void onViewCreated(ComposeViewHolder viewHolder, Fragment fragment) {
        choiceMenu = new DropDownSingleChoiceMenu(fragment.getContext());
        binding = viewHolder.getComposeActionBarLayoutBinding();
        // The dropdown is anchored to the account view, so it opens from that spot.
        choiceMenu.setAnchorView(binding.fromAccountSelect);
        choiceMenu.setMenuListener(this);
        binding = viewHolder.getComposeActionBarLayoutBinding();
        binding.fromAccountSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is shown first and the soft keyboard of the tapped view is hidden after
                // it.
                choiceMenu.show();
                KeyboardUtil.hideSoftInput(view);
            }
        });

        binding.composeHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                composeAction.onCloseRequested();
            }
        });

        binding.composeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                composeAction.sendMail();
            }
        });
    }

    @Override
    public void onMenuShown() {
        // While the menu is open the account view shows the close-state arrow. onDismiss puts the
        // open-state arrow back.
        handleAccountTextDrawable(R.drawable.expander_account_close);
    }

    @Override
    public void onDismiss() {
        handleAccountTextDrawable(R.drawable.expander_account_open_light);
    }

    /**
     * Places the arrow at the text's end side. That is the left compound slot in right-to-left
     * layouts and the right slot otherwise. setCompoundDrawables, unlike the WithIntrinsicBounds
     * variant, draws with the bounds the drawable already has.
     */
    private void handleAccountTextDrawable(@DrawableRes int resId) {
        Drawable drawable = UiUtilities.getRightArrowDrawable(binding.fromAccountSelect.getContext(), resId);
        if (Utilities.isLayoutDirectionRTL(binding.fromAccountSelect)) {
            binding.fromAccountSelect.setCompoundDrawables(drawable, null,
                    null, null);
        } else {
            binding.fromAccountSelect.setCompoundDrawables(null, null,
                    drawable, null);
        }
    }

    @Override
    public void onItemSelected(DropDownSingleChoiceMenu dropDownSingleChoiceMenu, int position) {
        // The position points into the list passed to setItems, whose names were added to the menu
        // in the same order.
        Account account = accounts.get(position);
        // Only the selected account's email address is passed on, not the Account object.
        composeAction.chooseAccount(account.getEmailAddress());
    }

    /**
     * defaultSelectIndex must be a valid index into accounts. The menu shows the account's display name, but a
     * selection reports the email address.
     */
    public void setItems(List<Account> accounts, int defaultSelectIndex) {
        this.accounts = accounts;
        List<String> ss = new ArrayList<>();
        for (Account account : accounts) {
            ss.add(account.getDisplayName());
        }
        // Rows show display names, so two accounts with the same name appear identical. They are
        // still told apart by position.
        choiceMenu.setItems(ss);
        choiceMenu.setSelectedIndex(defaultSelectIndex);
    }

    public void setSelectedItem(int index) {
        // Changes only the highlighted row. The stored account list is left as it is.
        choiceMenu.setSelectedIndex(index);
    }
}
