/*
 * Presents a stored email attachment record as a mail Body. The getters pass through the record's
 * MIME type, name, size and content id, and map its flags to a disposition. getInputStream opens
 * the raw content, and writeTo streams that content out as base64. writeTo relies on
 * getInputStream and turns a null stream into a MessagingException.
 */
package com.android.emailcommon.internet;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class AttachmentBody implements Body {
	EmailContent.Attachment mAttachmentBody;
	Context mContext;

    public AttachmentBody(Context context, EmailContent.Attachment body) {
    	mContext = context;
    	mAttachmentBody = body;
    }
    
	public String getMimeType() {
		return mAttachmentBody.mMimeType;
	}
	
	public String getFileName() {
		return mAttachmentBody.mFileName;
	}
	
	public long getFileSize() {
		return mAttachmentBody.mSize;
	}
	
	public String getContentId() {
		return mAttachmentBody.mContentId;
	}
	
	public String getDispositionType() {
		// When bit 0x8000 of mFlags is set the disposition is "inline"; every other flag value
		// gives "attachment".
		if ((mAttachmentBody.mFlags & 0x8000) != 0)
			return "inline";
		else
			return "attachment";
	}	

    /**
     * Returns an InputStream over the raw attachment content, read from the
     * in-memory bytes, a file on external storage or the content resolver.
     * Returns null if the content cannot be opened.
     */
	@Override
    public InputStream getInputStream() throws MessagingException {
    	InputStream inStream = null; 
        try {
        	// In-memory bytes take precedence, so mContentUri is read only when mContentBytes is
        	// null.
        	if (mAttachmentBody.mContentBytes != null) {
    	        inStream = new ByteArrayInputStream(mAttachmentBody.mContentBytes);        		
        	} else {
        		Uri fileUri = Uri.parse(mAttachmentBody.mContentUri);
        		boolean bDocument = false;
        		
    	        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	        // A URI string that begins with the external storage path is opened as a plain
    	        // file path, for example "/sdcard/a.pdf" when that path is "/sdcard". Any other
    	        // URI goes through the content resolver.
    	        if(fileUri != null && fileUri.toString().startsWith(path)) {
    	        	bDocument = true;
    	        }
    	        
    	        if (bDocument) {
        	        inStream = new FileInputStream(fileUri.toString());
    	        } else {
	        		inStream = mContext.getContentResolver().openInputStream(fileUri);        		
    	        }
        	}
        } catch (FileNotFoundException fe) { 
        } catch (NullPointerException np) {
        	np.printStackTrace();
        }
        return inStream;
    }
    
    /**
     * Writes the base64-encoded body to the given OutputStream.
     */
	@Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        // A body that cannot be opened fails the write.
        if (in == null) {
            throw new MessagingException("Attachment content unavailable");
        }
        try {
            // CRLF ends each encoded line with a CR LF pair rather than a bare LF.
            Base64OutputStream base64Out = new Base64OutputStream(out, Base64.NO_CLOSE | Base64.CRLF);
            IOUtils.copy(in, base64Out);
            // Writes the final encoded block; NO_CLOSE keeps out open
            base64Out.close();
        } finally {
            // The input is closed even when the copy or the encoder close throws.
            in.close();
        }
    }

}
