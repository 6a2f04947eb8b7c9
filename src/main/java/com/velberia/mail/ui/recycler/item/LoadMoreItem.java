/*
 * A list row that marks the load-more position and carries no data. It is written to a parcel as
 * nothing and rebuilt empty. Its view type and state come from the registry entry for its class. A
 * diff treats any two LoadMoreItems as the same item with equal content, so the row stays in place
 * across list updates.
 */
package com.velberia.mail.ui.recycler.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.email.sdk.mail.IItem;

import itemtype.ItemTypeRegistry;

public class LoadMoreItem implements IItem, Parcelable {
    @Override
    public long getItemId() {
        // All instances share id 0.
        return 0;
    }

    @Override
    public boolean isContentEqual(IItem item) {
        return item instanceof LoadMoreItem;
    }

    @Override
    public boolean isSameItem(IItem item) {
        // Treated as the same item only as another LoadMoreItem.
        return item instanceof LoadMoreItem;
    }

    @Override
    public int getState() {
        return ItemTypeRegistry.getType(getClass());
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LoadMoreItem){
            // Two instances are equal when the registry resolves their getClass values to the same
            // type. This holds for any two plain LoadMoreItem instances.
            return this.getState() == ((LoadMoreItem) obj).getState();
        }
        return false;
    }

    public LoadMoreItem() {

    }

    protected LoadMoreItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LoadMoreItem> CREATOR = new Creator<LoadMoreItem>() {
        @Override
        public LoadMoreItem createFromParcel(Parcel in) {
            return new LoadMoreItem(in);
        }

        @Override
        public LoadMoreItem[] newArray(int size) {
            return new LoadMoreItem[size];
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
        // Items that are not of the imported IItem type are never the same.
        return item instanceof IItem && isSameItem((IItem) item);
    }

    @Override
    public boolean areContentsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof IItem && isContentEqual((IItem) item);
    }
}
