/*
 * A chips text field for a single VIP address that remembers display names, so getAddress can
 * return an Address with its personal part. VipCallback commits a suggestion as just its address
 * text and records destination to name in mNamesMap. pasteAddresses takes only the first pasted
 * address and records its name the same way. getAddress then looks the whole field text up in that
 * map.
 */
package com.huawei.mail.ui.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.emailcommon.mail.Address;
import com.huawei.mail.chips.ChipsEditText;
import com.huawei.mail.chips.RecipientEntry;

import java.util.HashMap;

public class VipChipsEditText extends ChipsEditText {

    /**
     * Keyed by exact address text, and entries are never removed; a name is attached only when the
     * whole field text equals a stored key.
     */
    private HashMap<String, String> mNamesMap = new HashMap<>();

    private class VipCallback implements ChipsEditText.Callback {

        @Override
        public String commitOneEntry(RecipientEntry entry) {
            // A null entry commits nothing.
            if (entry == null) {
                return null;
            }
            String address = entry.getDestination();
            String personal = entry.getDisplayName();
            // An empty display name is not stored, so that address later gets a null personal
            // part.
            if (!TextUtils.isEmpty(personal)) {
                mNamesMap.put(address, personal);
            }
            return address;
        }

        @Override
        public int getAddressQuantity() {
            return 0;
        }

        @Override
        public int getLabelWidth() {
            return 0;
        }

        @Override
        public void doUpdateUi() {

        }
    }

    public VipChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCallback(new VipCallback());
    }

    @Override
    protected void clearText() {
        // Only composing text is cleared here; committed text in the field stays.
        clearComposingText();

    }

    public Address getAddress() {
        // The whole untrimmed field text is treated as one address.
        String address = getText().toString();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Gives null when the text was never committed or pasted with a name.
        String personal = mNamesMap.get(address);
        Address ret = new Address(address);
        if (!TextUtils.isEmpty(address)) {
            ret = new Address(address, personal);
        }
        return ret;
    }

    @Override
    protected void pasteAddresses(Address[] addresses) {
        // Only the first pasted address is used, and it is appended after any text already in the
        // field.
        if (addresses.length > 0) {
            String address = addresses[0].getAddress();
            String personal = addresses[0].getPersonal();

            append(address);
            // A name is recorded only for an address that passes validation.
            if (Address.isValidAddress(address)) {
                mNamesMap.put(address, personal);
            }
        }
    }

    @Override
    protected void submitItemAtPosition(int position) {
        // Delegates to the parent's VIP commit for the chosen suggestion.
        commitVipOneEntry(position);
    }
}
