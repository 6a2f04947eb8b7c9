/*
 * A list row that carries no data. Its parcel form writes and reads nothing, and its view type
 * comes from the registry entry for its class. Any two EmptyItems count as equal in content, but
 * isSameItem always returns false, so a diff never pairs one with an earlier row.
 */
package com.velberia.mail.ui.recycler.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.email.sdk.mail.IItem;

import itemtype.ItemTypeRegistry;

public class EmptyItem implements IItem, Parcelable {
    @Override
    public long getItemId() {
        // Every instance reports id 0.
        return 0;
    }

    @Override
    public boolean isContentEqual(IItem item) {
        return item instanceof EmptyItem;
    }

    @Override
    public boolean isSameItem(IItem item) {
        return false;
    }

    @Override
    public int getState() {
        return ItemTypeRegistry.getType(getClass());
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    public EmptyItem() {

    }

    protected EmptyItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EmptyItem> CREATOR = new Creator<EmptyItem>() {
        @Override
        public EmptyItem createFromParcel(Parcel in) {
            return new EmptyItem(in);
        }

        @Override
        public EmptyItem[] newArray(int size) {
            return new EmptyItem[size];
        }
    };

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
        // Items that are not of the imported IItem type are never the same. The others are
        // delegated to isSameItem, which always returns false.
        return item instanceof IItem && isSameItem((IItem) item);
    }

    @Override
    public boolean areContentsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof IItem && isContentEqual((IItem) item);
    }
}
