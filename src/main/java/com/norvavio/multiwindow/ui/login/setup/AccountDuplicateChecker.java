/*
 * Handles the result of the username's repeat-account check that runs when the user taps done. A
 * unique name copies the typed address into the setup account, then asks the duplicate-account
 * view model whether that type and address may be added. A non-unique name stops here, and the
 * base callback then shows its toast.
 */
package com.norvavio.multiwindow.ui.login.setup;

import com.email.sdk.provider.Account2;
import com.velberia.mail.utils.ActionBarUtils;

import com.velberia.email.activity.setup.DuplicateAccountDialogFragment;

class AccountDuplicateChecker extends PadSetupFragment.DuplicateCheckCallback {

    final PadSetupFragment fragment;

    AccountDuplicateChecker(PadSetupFragment fragment, String emailAddress) {
        fragment.super(emailAddress);
        this.fragment = fragment;
    }

    @Override
    public void applyResult(boolean isUnique) {

        if (!isUnique) {
            return;
        }

        Account2 account = fragment.getSetupData().getAccount();
        account.setEmailAddress(fragment.getEmailAddressInput());

        String email = account.getEmailAddress();

        // The observer is tied to the view lifecycle. The same email value feeds the OAuth start,
        // the save and the duplicate dialog.
        fragment.duplicateAccountViewModel.check(account.getType(), email)
                .observe(fragment.getViewLifecycleOwner(),
                        available -> handleAccountChecked(email, account, available));
    }

    private void handleAccountChecked(String email, Account2 account, Boolean available) {
        // A new-account flow or an available address goes on to save. A Gmail address that still
        // uses a password and has type 0 first goes to Gmail OAuth. Any other case shows the
        // duplicate dialog.
        if (fragment.isNewAccount() || available) {
            if (ActionBarUtils.isGmailAccount(email)) {
                if (!account.isOAuth() && account.getType() == 0) {
                    fragment.startGmailOauth(email);
                } else {
                    fragment.saveAndLogin();
                }
            } else {
                fragment.saveAndLogin();
            }

            return;
        }
        DuplicateAccountDialogFragment.newInstance(email)
                .showAllowingStateLoss(fragment.getSupportFragmentManager(), "DuplicateAccountDialogFragment");
    }
}
