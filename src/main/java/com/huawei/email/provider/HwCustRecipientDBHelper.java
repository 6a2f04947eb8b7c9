/*
 * Default no-op hooks: the table is left unchanged and value customization always returns false,
 * so callers keep their own handling.
 */
package com.huawei.email.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class HwCustRecipientDBHelper {
    public void customizeRecipientAddressTable(SQLiteDatabase database) {
    }

    public boolean customizeValuesToBeInserted(ContentValues values) {
        return false;
    }
}
