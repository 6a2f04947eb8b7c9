/*
 * Wraps one Account2 as a row of the account list, taking its row id from the account and its view
 * type from the item-type registry by class. It also carries the account through a Parcel. The
 * write side stores the form returned by SerializeHelperKt.wrapAccount, and the read side loads it
 * with Account2's class loader, so the two must stay in step.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.email.sdk.api.Account2;
import com.email.sdk.mail.IItem;
import com.norvavio.mail.serialize.SerializeHelperKt;

import itemtype.ItemTypeRegistry;

public class AccountItem implements IItem, Parcelable {

    /**
     * Parcel uses this to rebuild items written by writeToParcel; newArray only sizes an empty
     * array.
     */
    public static final Creator<AccountItem> CREATOR = new Creator<AccountItem>() {
        @Override
        public AccountItem createFromParcel(Parcel in) {
            return new AccountItem(in);
        }

        @Override
        public AccountItem[] newArray(int size) {
            return new AccountItem[size];
        }
    };
    public Account2 account;

    public AccountItem(@NonNull Account2 account2) {
        this.account = account2;
    }

    /**
     * Reads back whatever writeToParcel stored; a change to the wrapping there must be matched
     * here.
     */
    protected AccountItem(Parcel in) {
        account = in.readParcelable(Account2.class.getClassLoader());
    }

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
        // The row id is the account id, so two items for the same account report the same id.
        return account.getId();
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean isSameItem(@NonNull IItem item) {
        // Never matches, so areItemsTheSame is false for every pair, even two items for one
        // account.
        return false;
    }

    @Override
    public boolean isContentEqual(@NonNull IItem item) {
        // Content counts as equal for any AccountItem with the same account id, so
        // areContentsTheSame can be true while areItemsTheSame is false.
        return item instanceof AccountItem && item.getItemId() == getItemId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(SerializeHelperKt.wrapAccount(account), flags);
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
        // Items from the adapter's own IItem type that are not the email SDK's IItem never match.
        return item instanceof IItem && isSameItem((IItem) item);
    }

    @Override
    public boolean areContentsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof IItem && isContentEqual((IItem) item);
    }
}
