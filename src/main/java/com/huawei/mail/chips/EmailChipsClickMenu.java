/*
 * Builds the popup menu shown for one recipient chip. Its entries depend on the field the chip is
 * in and, when a system property enables it, on whether the address is already in the contacts.
 * The callback is stored before setItems runs because getItems reads it. The editable flag the
 * callback returns decides whether rows after the first are greyed.
 */
package com.huawei.mail.chips;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Defining a display menu's ListView
 *
 */
public class EmailChipsClickMenu extends CustListPopupWindow {
    private EmailChipsEditText.IEmailChipsCallback mIEmailChipsCallback;

    public EmailChipsClickMenu(Context context, EmailChipsEditText.IEmailChipsCallback emailChipsCallback, Address address) {
        super(context);
        mIEmailChipsCallback = emailChipsCallback;
        setItems(getItems(address));
        setChipsEditable(mIEmailChipsCallback.isChipsEditable());
    }

    private List<String> getItems(Address address) {
        List<String> items = new ArrayList<String>();
        items.add(mContext.getString(R.string.open_as_card));
        items.add(mContext.getString(R.string.mail_copy));
        String moveToTo = mContext.getString(R.string.move_to_to);
        String moveToCc = mContext.getString(R.string.move_to_cc);
        String moveToBcc = mContext.getString(R.string.move_to_bcc);
        // view type: 0 To, 1 Cc, 2 Bcc
        items.add((mIEmailChipsCallback != null && mIEmailChipsCallback.getViewType() == 0) ? moveToCc : moveToTo);
        items.add((mIEmailChipsCallback != null && 2 == mIEmailChipsCallback.getViewType()) ? moveToCc : moveToBcc);
        // Without this property the menu has four items. With it, the menu has five when the
        // address is found in the contacts and six otherwise.
        if (isSaveEmailIdToContacts()) {
            boolean isSaved = false;

            try {
                if (address != null) {
                    if (HwUtils.queryContactAddress(mContext, address.getAddress()) != null) {
                        isSaved = true;
                    }
                }
            } catch (SecurityException e) {
                // Without contacts permission the address counts as unsaved, so the copy and
                // create entries are offered.
                LogUtils.e("EmailChipsClickMenu", "No permission to query contacts");
            }
            if (isSaved) {
                items.add(mContext.getString(R.string.create_contact_view_contact));
            } else {
                items.add(mContext.getString(R.string.copy_email));
                items.add(mContext.getString(R.string.create_contact));
            }
        }
        return items;
    }

    private boolean isSaveEmailIdToContacts() {
        String status = (String) HwUtility.operateSystemPropertiesString("ro.config.save_emailid_contacts", "", "get");
        return "true".equalsIgnoreCase(status);
    }
}
