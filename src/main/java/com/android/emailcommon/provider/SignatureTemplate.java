/*
 * Maps rows of the signaturetemplate table to objects and back; each row holds a template type,
 * extra signature text, an owning account and a default flag. Static helpers restore a template by
 * id, count templates by account and default flag, and fetch one by account and flag through
 * ACCOUNT_ID_URI with the account id appended. restore, the Parcel constructor and writeToParcel
 * all carry the default flag as a 0 or 1 integer. equals compares all five fields, while hashCode
 * hashes every field except mExtraSignature.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.logger.LL;
import com.android.emailcommon.logger.mLog;
import com.google.common.base.Objects;

/**
 * Signature 중 사용자 정의 영역
 *
 */
public final class SignatureTemplate extends EmailContent implements Parcelable, EmailContent.SignatureTemplateColumns {
	/**
	 * Base content URI; restoreSignatureTemplateWithId and
	 * getSignatureTemplateDefaultCountWithAccountId query it directly.
	 */
	public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/signaturetemplate");
	
	/**
	 * Base URI for querying templates by account id
	 */
	public static final Uri ACCOUNT_ID_URI = Uri.parse(EmailContent.CONTENT_URI + "/signaturetemplate/account");

	/**
	 * Projection and map of columns for loading SignatureTemplate instances
	 */
    public static final String[] CONTENT_PROJECTION = {
    	"_id", 
    	"templateType", 
    	"extraSignature",
    	"accountKey",
    	"isDefault"
	};

    // "collection storage" a SignatureTemplate
    public int mTemplateType;
    public String mExtraSignature;
    public long mAccountKey;
    public boolean mIsDefault;

    public SignatureTemplate() {
    	mBaseUri = CONTENT_URI;
    }
    
    /**
     * this() sets mBaseUri; mId keeps its default until the row is saved.
     */
    public SignatureTemplate(int templateType, String extraSignature, long accountKey, boolean isDefault) {
    	this();
    	mTemplateType = templateType;
    	mExtraSignature = extraSignature;
    	mAccountKey = accountKey;   
    	mIsDefault = isDefault;
    }      
    
    /**
     * Private, so only CREATOR builds instances from a Parcel; any nonzero int read for the flag
     * means true.
     */
    private SignatureTemplate(Parcel in) {
    	mBaseUri = CONTENT_URI;
        mId = in.readLong();
        mTemplateType = in.readInt();        
        mExtraSignature = in.readString();
        mAccountKey = in.readLong(); 
        mIsDefault = in.readInt() != 0;
    }
        
	@Override
    public void restore(Cursor c) {
		mBaseUri = CONTENT_URI;
		
        // Indexes follow CONTENT_PROJECTION, and a nonzero isDefault means true.
        mId = c.getLong(0);
        mTemplateType = c.getInt(1);
        mExtraSignature = c.getString(2);
        mAccountKey = c.getLong(3);
        mIsDefault = c.getInt(4) != 0;
    }
	
	/**
	 * Delegates the query to EmailContent.restoreContentWithId, then logs only when
	 * LL.DEBUG_COMMON_PROVIDER is set.
	 */
	public static SignatureTemplate restoreSignatureTemplateWithId(Context context, long id) {
        SignatureTemplate signature = EmailContent.restoreContentWithId(context, SignatureTemplate.class,
        		CONTENT_URI, CONTENT_PROJECTION, id);
		
		if (LL.DEBUG_COMMON_PROVIDER) mLog.d("SignatureTemplate", "restoreSignatureTemplateWithId(" + id + ")");
        return signature;
    }
	
	public static int getSignatureTemplateDefaultCountWithAccountId(Context context, long accountKey, boolean isDefault) {
        String selection = "accountKey=? AND isDefault=?";
        // The boolean is bound as "1" or "0" to match integer storage, so account 4 with true
        // binds {"4", "1"}.
        int count = count(context, CONTENT_URI, selection,
                new String[] { Long.toString(accountKey), String.valueOf(isDefault ? 1 : 0) });
		
		if (LL.DEBUG_COMMON_PROVIDER) mLog.d("SignatureTemplate", "getSignatureTemplateDefaultCountWithAccountId(" + accountKey + "," + isDefault + ")");
		return count;
	}	
	
	public static SignatureTemplate restoreSignatureTemplateWithAccountIdAndIsDefault(Context context, long accountId, boolean isDefault) {
		Cursor cursor = null;
		// The account filter travels in the URI path, for example
		// .../signaturetemplate/account/12, and the default flag goes in the selection.
		final Uri uri = ContentUris.withAppendedId(ACCOUNT_ID_URI, accountId);
		
		cursor = context.getContentResolver().query(uri, 
				CONTENT_PROJECTION, 
				"isDefault=?", 
				new String[] { String.valueOf(isDefault ? 1 : 0)}, 
				null);
		
		try {
			// Only the first matching row is returned; null is returned when there are none.
			if (cursor.moveToFirst()) 
				return EmailContent.getContent(cursor, SignatureTemplate.class);
			else 
				return null;
		} finally {
			cursor.close();
		}		
	}	

	@Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        
        values.put("templateType", mTemplateType);
        values.put("extraSignature", mExtraSignature);
        values.put("accountKey", mAccountKey);
        // The boolean goes in as is; restore reads the column back as an int.
        values.put("isDefault", mIsDefault);
        
        return values;
    }
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder(91);

        // Output looks like "2:(Hi)]" for type 2 and text "Hi".
        sb.append(mTemplateType);
        sb.append(":(");
        sb.append(mExtraSignature);
        sb.append(")]");
        return sb.toString();
    }
	
	@Override
    public boolean equals(Object objectThat) {
        boolean result = false;
        
        // Short-circuit test.
        if (this == objectThat) {
            result = true;
        } else if (!(objectThat instanceof SignatureTemplate)) {
            result = false;
        }else {
        	SignatureTemplate that = (SignatureTemplate) objectThat;
	        // Objects.equal lets a null mExtraSignature on either side compare without throwing.
	        result = (Objects.equal(this.mExtraSignature, that.mExtraSignature)
	        		&& this.mId == that.mId
	                && this.mTemplateType == that.mTemplateType
	                && this.mAccountKey == that.mAccountKey
	                && this.mIsDefault == that.mIsDefault
	        );
        }
        
        return result;
    }
	
	@Override
	public int hashCode() {
		// Leaving out mExtraSignature keeps hashCode consistent with equals, because every hashed
		// field is also compared there.
		return Objects.hashCode(
				this.mId,
				this.mTemplateType,
				this.mAccountKey,
				this.mIsDefault
		);
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Order must match the private Parcel constructor, and the boolean is written as 1 or 0.
    	dest.writeLong(mId);
    	dest.writeInt(mTemplateType);
    	dest.writeString(mExtraSignature);
    	dest.writeLong(mAccountKey);
    	dest.writeInt(mIsDefault ? 1 : 0);	
    }    
	
	public static final Parcelable.Creator<SignatureTemplate> CREATOR =
        new Parcelable.Creator<SignatureTemplate>() {
        @Override
        public SignatureTemplate createFromParcel(Parcel in) {
            return new SignatureTemplate(in);
        }

        @Override
        public SignatureTemplate[] newArray(int size) {
            return new SignatureTemplate[size];
        }
    };
    
	@Override
    public int describeContents() {
        return 0;
    }
    
	// getters / setters
	public int getTemplateType() {
		return mTemplateType;
	}
	
	public void setTemplateType(int templateType) {
		mTemplateType = templateType;
	}
	
	public String getExtraSignature() {
		return mExtraSignature;
	}
	
	public void setExtraSignature(String extraSignature) {
		mExtraSignature = extraSignature;
	}	
}
