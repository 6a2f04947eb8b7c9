/*
 * Marks the add-account row at the end of the account list. It holds no data, so parcelling writes
 * nothing and reading back builds an empty item. Its view type comes from the item-type registry
 * by class, which keeps it apart from AccountItem rows.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.email.sdk.mail.IItem;

import itemtype.ItemTypeRegistry;

public class AddAccountItem implements IItem, Parcelable {
    public static final Creator<AddAccountItem> CREATOR = new Creator<AddAccountItem>() {
        @Override
        public AddAccountItem createFromParcel(Parcel in) {
            return new AddAccountItem(in);
        }

        @Override
        public AddAccountItem[] newArray(int size) {
            return new AddAccountItem[size];
        }
    };

    public AddAccountItem() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getState() {
        return ItemTypeRegistry.getType(getClass());
    }

    @Override
    public long getItemId() {
        // A fixed id of 0, since no account stands behind this row.
        return 0;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean isSameItem(@NonNull IItem item) {
        // Never matches, not even another AddAccountItem, so areItemsTheSame is always false for
        // it.
        return false;
    }

    @Override
    public boolean isContentEqual(@NonNull IItem item) {
        // Never equal either, so areContentsTheSame is always false and the adapter's IItem checks
        // never pair this row with another.
        return false;
    }

    protected AddAccountItem(Parcel in) {

    }

    /** The list adapter's view type of the row: the item's state, its class's registry type. */
    @Override
    public int getViewType() {
        return getState();
    }

    @Override
    public boolean supportSelected() {
        return false;
    }

    @Override
    public boolean areItemsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof IItem && isSameItem((IItem) item);
    }

    @Override
    public boolean areContentsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof IItem && isContentEqual((IItem) item);
    }
}
