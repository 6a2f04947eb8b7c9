/*
 * Accepts text only when Address.parse yields exactly one address, and replaces any rejected text
 * with an empty string.
 */
package com.velberia.email;

import android.widget.AutoCompleteTextView;

import com.android.emailcommon.mail.Address;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {

    @Override
    public boolean isValid(CharSequence text) {
        Address[] addresses = Address.parse(text.toString());
        return (addresses.length == 1);
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
