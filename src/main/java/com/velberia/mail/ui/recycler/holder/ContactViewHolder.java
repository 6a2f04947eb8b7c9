/*
 * Fills the contact header view. It gathers the current account, the sender email from the host, a
 * display name, the filter account key from the list handler, and a type code that depends on
 * whether the current folder is the virtual junk folder. It then hands all of these to the view in
 * a single bind call.
 */
package com.velberia.mail.ui.recycler.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Account;
import com.velberia.mail.ui.ConversationContactItemView;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.item.ContactItem;

public class ContactViewHolder extends MutiViewHolder<ContactItem> {
    private IAdapterHost mAdapterHost;

    public ContactViewHolder(View itemView, IAdapterHost adapterHost) {
        super(itemView);
        mAdapterHost = adapterHost;
    }

    @Override
    public void bindItem(ContactItem item) {
        ConversationContactItemView contactItemView = (ConversationContactItemView)itemView;
        Account account = mAdapterHost.getControllableActivity().getAccountController().getAccount();
        // 2: contact opened from a regular folder, 3: from the virtual junk folder
        int type = 2;
        if (mAdapterHost.getControllableActivity().getFolderController().getFolder().isVirtualJunk()) {
            type = 3;
        }
        // The host's activity context is cast to Activity, so it must really be an Activity
        // instance, or this throws ClassCastException.
        contactItemView.bindAccountAndSenderInfo((Activity) mAdapterHost.getControllableActivity().getActivityContext(), account,
                mAdapterHost.getFromContactEmail(), getContactName(), getAccountId(), type);
    }

    /**
     * Prefers the contact name kept by the list handler. When that name is null or empty, it
     * parses the handler's filter sender and takes element 0. If parsing yields null or an empty
     * array, the original null or empty name is returned.
     */
    private String getContactName() {
        String contactName = mAdapterHost.getControllableActivity().getListHandler().getContactName();
        if (TextUtils.isEmpty(contactName)) {
            String[] senderNameAddress = Utility.getSenderNameAndAddressFromMergedMessage(mAdapterHost.getControllableActivity().getListHandler().getFilterSender());
            contactName = (senderNameAddress != null && senderNameAddress.length >= 1) ? senderNameAddress[0] : contactName;
        }
        return contactName;
    }

    /**
     * The id comes from the list handler's filter account key, not from the Account object used in
     * bindItem.
     */
    private long getAccountId() {
        return mAdapterHost.getControllableActivity().getListHandler().getFilterAccountKey();
    }
}
