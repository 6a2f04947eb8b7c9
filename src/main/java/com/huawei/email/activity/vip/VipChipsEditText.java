/*
 * Adapts the chip-entry field to hold one VIP address as plain text while remembering display
 * names seen for addresses. Names go into a shared map when a suggestion is committed through the
 * callback or when addresses are pasted. getAddress later looks up the field's exact text in that
 * map to attach a name to the returned address string.
 */
package com.huawei.email.activity.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.emailcommon.mail.Address;
import com.huawei.mail.chips.ChipsEditText;
import com.huawei.mail.chips.RecipientEntry;

import java.util.HashMap;

/**
 * specify the behaviors of {@link ChipsEditText}
 */
public class VipChipsEditText extends ChipsEditText {
    /**
     * Keyed by bare address text. A later entry for the same address replaces the earlier name,
     * and pasted entries may store a null name.
     */
    private HashMap<String, String> mNamesMap = new HashMap<String, String>();

    public VipChipsEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCallback(new VipCallback());
    }

    /**
     * overrides {@link ChipsEditText#clearText()}
     */
    @Override
    protected void clearText() {
        // Only the composing span is cleared, so committed text stays in the field.
        clearComposingText();
    }

    /**
     * retrieve the entered address, with its display name if one is known.
     * @return String mailbox address, or null when nothing is entered
     */
    public String getAddress() {
        String address = getText().toString();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String name = mNamesMap.get(address);
        Address mailAddress = new Address(address);
        if (!TextUtils.isEmpty(address)) {
            mailAddress = new Address(address, name);
        }
        return mailAddress.toString();
    }

    @Override
    protected void pasteAddresses(Address[] addresses) {
        // Just get the first and resolve data immediately
        if (addresses.length > 0) {
            // Only the first pasted address is used. It is appended even when invalid, but its
            // name is remembered only for a valid address.
            String address = addresses[0].getAddress();
            String name = addresses[0].getPersonal();
            append(address);
            if (Address.isValidAddress(address)) {
                mNamesMap.put(address, name);
            }
        }
    }

    @Override
    protected void submitItemAtPosition(int position) {
        commitVipOneEntry(position);
    }

    private class VipCallback implements ChipsEditText.Callback {

        @Override
        public String commitOneEntry(RecipientEntry item) {
            if (item == null) {
                return null;
            }

            // Empty names are not stored, so an earlier name for the same address survives a later
            // nameless entry.
            String address = item.getDestination();
            String name = item.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                mNamesMap.put(address, name);
            }

            return address;
        }

        @Override
        public int getAddressQuantity() {
            // Fixed zeros report no extra addresses to the base class; getLabelWidth likewise
            // reports no label width.
            return 0;
        }

        @Override
        public void doUpdateUi() {
            // nothing to update
        }

        @Override
        public int getLabelWidth() {
            return 0;
        }
    }
}
