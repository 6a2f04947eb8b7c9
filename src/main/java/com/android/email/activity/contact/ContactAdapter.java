package com.android.email.activity.contact;

/** A contact picker's list: the name and address of each row, and the address in lower case as its key. */
public interface ContactAdapter {
    String getName(int position);

    String getAddress(int position);

    String getLowercaseAddress(int position);

    int getItemCount();
}
