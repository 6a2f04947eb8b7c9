package com.velberia.mail.ui.recycler.item;

import android.os.Parcel;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.ViewTypePool;

/**
 * The contact header row of a contact's mail list (the header filter puts it first; the contact
 * provider shows it). Written from its callers: it carries no data, one such row per list.
 */
public class ContactItem implements IItem {

    public ContactItem() {
    }

    protected ContactItem(Parcel in) {
    }

    /** The contact provider's view type: the one the view type pool gives this class. */
    @Override
    public int getViewType() {
        return ViewTypePool.obtainType(ContactItem.class);
    }

    @Override
    public long getItemId() {
        return NO_ID;
    }

    @Override
    public boolean supportSelected() {
        return false;
    }

    @Override
    public boolean areItemsTheSame(IItem iItem) {
        return iItem instanceof ContactItem;
    }

    @Override
    public boolean areContentsTheSame(IItem iItem) {
        return iItem instanceof ContactItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
}
