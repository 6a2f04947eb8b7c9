/*
 * Adds nothing to the providers Account; each constructor passes its cursor, its parcel and
 * loader, or nothing straight to the matching Account constructor.
 */
package com.norvavio.multiwindow.bean;

import android.database.Cursor;
import android.os.Parcel;

import com.android.email.providers.Account;

public class MuAccount extends Account {

    public MuAccount() {
        super();
    }

    public MuAccount(Cursor cursor) {
        super(cursor);
    }

    public MuAccount(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
