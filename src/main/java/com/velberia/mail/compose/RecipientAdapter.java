package com.velberia.mail.compose;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

import com.android.email.providers.Account;

/**
 * Suggests recipients for a recipient field of the account's compose form: the device contacts'
 * addresses that match the typed text, each offered as "name <address>".
 */
public class RecipientAdapter extends SimpleCursorAdapter {
    private static final String[] PROJECTION = {Email._ID, Email.DISPLAY_NAME, Email.ADDRESS};

    public RecipientAdapter(Context context, Account account) {
        super(context, android.R.layout.simple_dropdown_item_1line, null,
                new String[] {Email.ADDRESS}, new int[] {android.R.id.text1}, 0);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
        return mContext.getContentResolver().query(uri, PROJECTION, null, null, Email.SORT_KEY_PRIMARY);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        String name = cursor.getString(1);
        String address = cursor.getString(2);
        return TextUtils.isEmpty(name) ? address : name + " <" + address + ">";
    }
}
