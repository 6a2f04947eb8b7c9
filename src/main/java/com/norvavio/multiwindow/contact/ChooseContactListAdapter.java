/*
 * Shows the base contact list with a visible checkbox on each row. A row's checkbox is marked
 * selected when its contact is already in a list of chosen recipients passed in by the caller.
 */
package com.norvavio.multiwindow.contact;

import android.content.Context;
import android.view.View;

import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.EmailSmallBean;

import java.util.ArrayList;

public class ChooseContactListAdapter extends ContactListAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up the next
     * time rows are bound.
     */
    private ArrayList<EmailSmallBean> mAllCheckedList;

    public ChooseContactListAdapter(Context context,
                                    ArrayList<EmailSmallBean> allChecked) {
        super(context);
        mAllCheckedList = allChecked;
    }

    @Override
    protected void bindView(HolderView holder, ContactContent item, int position) {
        super.bindView(holder, item, position);
        holder.checkBox.setVisibility(View.VISIBLE);
        if (isChecked(item)) {
            holder.checkBox.setSelected(true);
        } else {
            holder.checkBox.setSelected(false);
        }
    }

    private boolean isChecked(ContactContent contact) {
        // Membership goes through EmailSmallBean equality in contains and lastIndexOf. The last
        // equal entry must then also have the same email, ignoring case.
        EmailSmallBean emailSmallBean = new EmailSmallBean(contact.getEmail(),
                contact.getName());
        boolean trueOrFalse = false;
        if (mAllCheckedList.contains(emailSmallBean)) {
            if (mAllCheckedList.get(mAllCheckedList.lastIndexOf(emailSmallBean)).email
                    .equalsIgnoreCase(emailSmallBean.email)) {
                trueOrFalse = true;
            }
        }
        return trueOrFalse;
    }
}
