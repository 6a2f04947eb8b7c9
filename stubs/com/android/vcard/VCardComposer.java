package com.android.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android vCard library's composer (no registry serves the library): the contacts a query selects,
 * one after the other, each as a vCard 3.0 of its data rows (read through the raw contacts' entity uri).
 */
public class VCardComposer {
    private final ContentResolver mResolver;
    private Cursor mCursor;
    private int mIdColumn;
    private Uri mEntityUri;
    private String mErrorReason = "";

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        mResolver = context.getContentResolver();
    }

    /** Selects the contacts; false, with the reason, when they cannot be read. */
    public boolean init(Uri contentUri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, Uri contentUriForRawContactsEntity) {
        mEntityUri = contentUriForRawContactsEntity != null ? contentUriForRawContactsEntity
                : RawContactsEntity.CONTENT_URI;
        mCursor = mResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
        if (mCursor == null) {
            mErrorReason = "Failed to get database information";
            return false;
        }
        mIdColumn = mCursor.getColumnIndex("_id");
        if (mIdColumn < 0 || !mCursor.moveToFirst() && mCursor.getCount() > 0) {
            mErrorReason = "No contact id column";
            return false;
        }
        return true;
    }

    /** Closes the contacts' cursor. */
    public void terminate() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /** The vCard of the next contact, null when none is left. */
    public String createOneEntry() {
        if (mCursor == null || mCursor.isAfterLast()) {
            return null;
        }
        long contactId = mCursor.getLong(mIdColumn);
        mCursor.moveToNext();
        if (mCursor.isAfterLast()) {
            mCursor.close();
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        boolean named = false;
        try (Cursor c = mResolver.query(mEntityUri, null, RawContactsEntity.CONTACT_ID + "=?",
                new String[] {Long.toString(contactId)}, null)) {
            while (c != null && c.moveToNext()) {
                String mime = string(c, Data.MIMETYPE);
                if (mime == null) {
                    continue;
                }
                switch (mime) {
                    case StructuredName.CONTENT_ITEM_TYPE:
                        if (!named) {
                            named = true;
                            line(card, "N", null, string(c, StructuredName.FAMILY_NAME),
                                    string(c, StructuredName.GIVEN_NAME), string(c, StructuredName.MIDDLE_NAME),
                                    string(c, StructuredName.PREFIX), string(c, StructuredName.SUFFIX));
                            line(card, "FN", null, string(c, StructuredName.DISPLAY_NAME));
                        }
                        break;
                    case Nickname.CONTENT_ITEM_TYPE:
                        line(card, "NICKNAME", null, string(c, Nickname.NAME));
                        break;
                    case Email.CONTENT_ITEM_TYPE:
                        line(card, "EMAIL", emailType(integer(c, Email.TYPE)), string(c, Email.ADDRESS));
                        break;
                    case Phone.CONTENT_ITEM_TYPE:
                        line(card, "TEL", phoneType(integer(c, Phone.TYPE)), string(c, Phone.NUMBER));
                        break;
                    case Im.CONTENT_ITEM_TYPE:
                        line(card, imName(integer(c, Im.PROTOCOL)), null, string(c, Im.DATA));
                        break;
                    case Organization.CONTENT_ITEM_TYPE:
                        line(card, "ORG", null, string(c, Organization.COMPANY));
                        line(card, "TITLE", null, string(c, Organization.TITLE));
                        break;
                    case StructuredPostal.CONTENT_ITEM_TYPE:
                        int postalType = integer(c, StructuredPostal.TYPE);
                        line(card, "ADR", postalType == StructuredPostal.TYPE_HOME ? "HOME"
                                        : postalType == StructuredPostal.TYPE_WORK ? "WORK" : null, null, null,
                                string(c, StructuredPostal.STREET), string(c, StructuredPostal.CITY),
                                string(c, StructuredPostal.REGION), string(c, StructuredPostal.POSTCODE),
                                string(c, StructuredPostal.COUNTRY));
                        break;
                    case Website.CONTENT_ITEM_TYPE:
                        line(card, "URL", null, string(c, Website.URL));
                        break;
                    case Event.CONTENT_ITEM_TYPE:
                        line(card, integer(c, Event.TYPE) == Event.TYPE_BIRTHDAY ? "BDAY" : "X-ANNIVERSARY", null,
                                string(c, Event.START_DATE));
                        break;
                    case Note.CONTENT_ITEM_TYPE:
                        line(card, "NOTE", null, string(c, Note.NOTE));
                        break;
                    case Photo.CONTENT_ITEM_TYPE:
                        int column = c.getColumnIndex(Photo.PHOTO);
                        byte[] photo = column < 0 ? null : c.getBlob(column);
                        if (photo != null) {
                            card.append("PHOTO;ENCODING=b;TYPE=JPEG:")
                                    .append(Base64.encodeToString(photo, Base64.NO_WRAP)).append("\r\n");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (!named) {
            card.append("N:;;;;\r\nFN:\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    private static void line(StringBuilder card, String name, String type, String... values) {
        List<String> escaped = new ArrayList<String>();
        boolean any = false;
        for (String value : values) {
            any |= value != null && !value.isEmpty();
            escaped.add(value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                    .replace("\n", "\\n"));
        }
        if (!any) {
            return;
        }
        card.append(name);
        if (type != null) {
            card.append(";TYPE=").append(type);
        }
        card.append(':').append(String.join(";", escaped)).append("\r\n");
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? -1 : c.getInt(index);
    }

    private static String emailType(int type) {
        return type == Email.TYPE_HOME ? "HOME" : type == Email.TYPE_WORK ? "WORK"
                : type == Email.TYPE_MOBILE ? "CELL" : null;
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            case Phone.TYPE_FAX_WORK: return "WORK,FAX";
            case Phone.TYPE_FAX_HOME: return "HOME,FAX";
            case Phone.TYPE_PAGER: return "PAGER";
            case Phone.TYPE_MAIN: return "MAIN";
            default: return null;
        }
    }

    private static String imName(int protocol) {
        switch (protocol) {
            case Im.PROTOCOL_AIM: return "X-AIM";
            case Im.PROTOCOL_MSN: return "X-MSN";
            case Im.PROTOCOL_YAHOO: return "X-YAHOO";
            case Im.PROTOCOL_SKYPE: return "X-SKYPE-USERNAME";
            case Im.PROTOCOL_QQ: return "X-QQ";
            case Im.PROTOCOL_GOOGLE_TALK: return "X-GOOGLE-TALK";
            case Im.PROTOCOL_ICQ: return "X-ICQ";
            case Im.PROTOCOL_JABBER: return "X-JABBER";
            default: return "IMPP";
        }
    }
}
