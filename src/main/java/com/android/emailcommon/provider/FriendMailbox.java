/*
 * Maps rows of the friendmailbox content table, each holding a display name and a from address, to
 * objects and back. Static helpers count, insert, delete and query rows, and build SQL selection
 * strings on fromAddress and _id. restore reads columns by position in CONTENT_PROJECTION order,
 * and toContentValues writes only the two data columns. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.android.emailcommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class FriendMailbox extends EmailContent implements Parcelable, EmailContent.FriendMailboxColumns {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/friendmailbox");

    /**
     * Projection and map of columns for loading FriendMailbox instances
     */
    public static final String[] CONTENT_PROJECTION = {
    	"_id", "displayName", "fromAddress"
    };
    
    // "collection storage" a FriendMailbox
    public String mDisplayName;
    /**
     * Stored in and read from the fromAddress column.
     */
    public String mEmailAddress;
    
    public FriendMailbox() {
    	mBaseUri = CONTENT_URI;
    }            
    
	/**
	 * Counts rows whose fromAddress equals the argument, passed as a bound parameter, and returns
	 * true when there is at least one.
	 */
	public static boolean existFriendMailboxWithEmailAddress(Context context, String emailAddress) {
        String selection = "fromAddress=?";
        if (count(context, CONTENT_URI, selection, new String[] {
        		emailAddress
        }) > 0) {
            return true;
        } else
            return false;
	}
	
	/**
	 * Returns the number of rows the resolver deleted; selection and arguments are passed through
	 * unchanged.
	 */
	public static int deleteFriendMailbox(Context context, String selection, String[] selectionArgs) {
		return context.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
	}
	
	public static Uri insertContentValuesIntoFriendMailbox(Context context, ContentValues contentValues) {
		return context.getContentResolver().insert(CONTENT_URI, contentValues);
	}

    @Override
    public void restore(Cursor c) {
        // Indexes 0 to 2 follow CONTENT_PROJECTION, so the cursor must come from a query with that
        // projection.
        mId = c.getLong(0);
        mBaseUri = CONTENT_URI;
        mDisplayName = c.getString(1);
        mEmailAddress = c.getString(2);        
    }

    @Override
    public ContentValues toContentValues() {
        // _id is not written; the row id comes back from the provider on insert.
        ContentValues values = new ContentValues();

        values.put("displayName", mDisplayName);
        values.put("fromAddress", mEmailAddress);

        return values;
    }

	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder(91);
        if (mDisplayName != null) {
            sb.append(mDisplayName);
        }
        sb.append(':');
        if (mEmailAddress != null) {
            sb.append(mEmailAddress);
        }
        sb.append(']');
        return sb.toString();
    }

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Field order here must match the Parcel constructor's reads.
    	dest.writeLong(mId);
    	dest.writeString(mDisplayName);
    	dest.writeString(mEmailAddress);
    }

    public static final Parcelable.Creator<FriendMailbox> CREATOR =
        new Parcelable.Creator<FriendMailbox>() {
        @Override
        public FriendMailbox createFromParcel(Parcel in) {
            return new FriendMailbox(in);
        }

        @Override
        public FriendMailbox[] newArray(int size) {
            return new FriendMailbox[size];
        }
    };

    /**
     * Reads id, name and address in the order writeToParcel wrote them.
     */
    public FriendMailbox(Parcel in) {
        mBaseUri = CONTENT_URI;
        
        mId = in.readLong();
        mDisplayName = in.readString();
        mEmailAddress = in.readString();
    }
    
    public static String buildAddressSelection(String addressList) {
    	// Quotes are doubled so the address stays inside the SQL string literal
    	String escaped = addressList != null ? addressList.replace("'", "''") : null;
    	return "fromAddress" + "=" + "'" + escaped + "'";
    }
    
    /**
     * For the set {"a@x", "b@x"} the result is fromAddress IN ('a@x', 'b@x'), in the set's
     * iteration order, with single quotes doubled in each address.
     */
    public static String buildAddressSelection(Set<String> addresses) {
    	StringBuilder sb = new StringBuilder();    	
    	sb.append("fromAddress");
        sb.append(" IN (");
        for (String email : addresses) {
            sb.append("'").append(email.replace("'", "''")).append("'").append(", ");
            
        }
        // Removes the ", " left after the last address.
        sb.delete(sb.length() - 2, sb.length());
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Returns the fromAddress values of rows whose _id is in ids. Duplicate addresses collapse in
     * the set, and null or empty ids return an empty set without querying. An exception while
     * reading the cursor is swallowed and leaves whatever was already collected.
     */
    public static Set<String> getEmailAddressesWithIds(Context context, long[] ids) {
        final HashSet<String> emailaddresses = new HashSet<String>();
        
        if (ids == null || ids.length == 0)
        	return emailaddresses;
        
        StringBuilder sb = new StringBuilder();
    	sb.append("_id");
        sb.append(" IN (");
        for (long email : ids) {
            sb.append(email).append(", ");
        }
        // Trims the trailing ", ", so ids {3, 7} give "_id IN (3, 7)".
        sb.delete(sb.length() - 2, sb.length());
        sb.append(")");
        String where = sb.toString();
        
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(
        		CONTENT_URI, 
                CONTENT_PROJECTION, 
                where, null, null);
             
        try {
            // A null or empty cursor leaves the set empty.
            if (c != null && c.moveToNext()) {
                do {
                    String address = c.getString(2);  
                    emailaddresses.add(address);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return emailaddresses;
    }
    
}
