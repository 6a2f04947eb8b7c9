package com.android.email;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.emailcommon.mail.Address;

/**
 * The Samsung build's address suggestions: the contacts' e-mail addresses whose name or address
 * begins with what is typed, each shown and entered as "Name <address>". Online search (the
 * contacts' other directories, such as an Exchange account's) can be turned off, leaving the
 * device's own contacts.
 */
public class EmailAddressAdapter extends ResourceCursorAdapter {

    private static final String[] PROJECTION = {
            Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.ADDRESS
    };
    private static final int NAME_COLUMN = 1;
    private static final int ADDRESS_COLUMN = 2;

    private boolean mOnlineSearchDisabled;

    public EmailAddressAdapter(Context context, long accountId) {
        super(context, android.R.layout.simple_dropdown_item_1line, null, 0);
    }

    public void disableOnlineSearch(boolean disable) {
        mOnlineSearchDisabled = disable;
    }

    /**
     * The "show more" row of a directory's results: this adapter lists no directories apart, so it searches all of
     * them (online search on) from the next filtering.
     */
    public void doGalSearch(int partitionIndex) {
        mOnlineSearchDisabled = false;
    }

    /** A contact without a photo's thumbnail: a plain square of one of a few colours, chosen by the contact's id. */
    public static android.graphics.Bitmap createDefaultThumbnail(Context context, int width, int height, int id) {
        int[] colors = {0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFF8D6E63};
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(width, 1),
                Math.max(height, 1), android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colors[Math.abs(id) % colors.length]);
        return bitmap;
    }

    /** Closes the suggestions' cursor (its owner is going away). */
    public void close() {
        changeCursor(null);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        Uri.Builder uri = Email.CONTENT_FILTER_URI.buildUpon().appendPath(constraint.toString());
        if (mOnlineSearchDisabled) {
            uri.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                    String.valueOf(ContactsContract.Directory.DEFAULT));
        }
        return mContext.getContentResolver().query(uri.build(), PROJECTION, null, null,
                Email.DISPLAY_NAME_PRIMARY);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new Address(cursor.getString(ADDRESS_COLUMN), cursor.getString(NAME_COLUMN))
                .toString();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }
}
