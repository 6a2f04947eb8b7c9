package com.android.email.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.amazon.pim.util.EncryptUtil;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * Decrypts the "password" column when it is read and keeps the decrypted value for the current row.
 */
public class HostAuthCursorWrapper extends CursorWrapper {
    private Context mContext;
    private final int mPasswordIndex;
    private String mPassword;
    private int mPasswordPosition = -1;

    public HostAuthCursorWrapper(Context context, Cursor cursor) {
        super(cursor);
        this.mContext = context;
        mPasswordIndex = cursor.getColumnIndex("password");
    }

    @Override
    public String getString(int columnIndex) {
        String value = super.getString(columnIndex);
        if (columnIndex == mPasswordIndex) {
            // The cache is per row. After a successful decrypt, further reads of this column on
            // the same row return that value. On failure the stored value is returned and the next
            // read tries again.
            if (mPassword == null || mPasswordPosition != getPosition()) {
                try {
                    value = EncryptUtil.decrypt(mContext, value);
                    mPassword = value;
                    mPasswordPosition = getPosition();
                }
                catch (NoSuchAlgorithmException e) {
                    Log.e("Email", "encrypt password failed", e);
                }
                catch (GeneralSecurityException e) {
                    Log.e("Email", "encrypt password failed", e);
                }
            }
            else {
                value = mPassword;
            }
        }
        return value;
    }

    @Override
    public void close() {
        // Drops the context so a closed cursor does not hold it.
        mContext = null;
        super.close();
    }
}
