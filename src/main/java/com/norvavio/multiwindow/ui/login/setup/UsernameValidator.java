/*
 * Handles the repeat-account result for the username; validateUsername creates one after each
 * edit. It does nothing until the form has loaded or while the fragment is detached. The name
 * counts as valid only if it is non-empty, has no "/" separator, is unique and, for an existing
 * account, parses as an address. A valid name gets the day or night text color. Either way, the
 * trimmed name is cached as the login credential.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;

import com.email.sdk.mail.Address;
import com.velberia.mail.utils.ActionBarUtils;

class UsernameValidator extends PadSetupFragment.DuplicateCheckCallback {

    final PadSetupFragment fragment;

    UsernameValidator(final PadSetupFragment fragment, String username) {
        fragment.super(username);
        this.fragment = fragment;
    }

    @Override
    public void applyResult(boolean isUnique) {
        if ((!fragment.serverSettingViewModel.isLoaded() || fragment.isDetached())) {
            return;
        }

        EditText username = fragment.recvUsername;
        String value = "";
        if ((username != null) && (username.getText() != null)) {
            value = username.getText().toString().trim();
        }

        boolean isValid = !fragment.isNewAccount() ? Address.AddressListParser.isValid(value) : true;

        if (!TextUtils.isEmpty(value) && !value.contains(PadSetupFragment.pathSeparator) && isUnique && isValid) {
            fragment.usernameValid = true;
            if (!fragment.isNewAccount()) {
                if (ActionBarUtils.isNightMode()) {
                    username.setTextColor(Color.WHITE);
                } else {
                    username.setTextColor(Color.BLACK);
                }
            }
        } else {
            fragment.usernameValid = false;
        }

        fragment.serverSettingViewModel.setCacheLoginCredential(fragment.recvUsername.getText().toString().trim());
    }
}
