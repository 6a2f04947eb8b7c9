/*
 * Copies an attachment's image onto the Amazon clipboard when run. It decodes the image at full
 * size from the attachment's content Uri, round-trips it through JPEG at quality 100, and puts the
 * re-decoded bitmap on the clipboard with a fixed label, session id and text. Nothing happens
 * without a clipboard service, an attachment and a content Uri, and clipboard failures are logged,
 * not rethrown.
 */
package com.android.email.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.amazon.clipboard.AmazonBitmapMimeType;
import com.amazon.clipboard.AmazonClipBuilder;
import com.amazon.clipboard.AmazonClipboardManager;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.utils.BitmapUtils;
import com.android.email.AttachmentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runnable that copies an image attachment to the Amazon clipboard
 */
public class SipToClipboardAsyncTask implements Runnable {
    
    private static final String TAG = FlowFromClipboardAsyncTask.class.getSimpleName();

    private static final String CLIPBOARD_LABEL = "Attachment image label";
    private static final String TEXT_STUB = "Image Attachment";
    /**
     * Fixed session id attached to every clip this task creates.
     */
    private static final int SESSION_ID = 0;

    private Context mContext;
    private AmazonClipboardManager mClipboardManager;
    private AttachmentInfo mAttachment;
    
    public SipToClipboardAsyncTask(Context context, float x, float y, AttachmentInfo attachment)
    {
        mContext = context;
        mAttachment = attachment;
        mClipboardManager = (AmazonClipboardManager)mContext.getSystemService("amzClipboard");
    }
    
    @Override
    public void run()
    {
        AmazonClipBuilder clipBuilder = new AmazonClipBuilder();
        // All three must be present; otherwise run does nothing and onCompleted is not called.
        if(mClipboardManager != null && mAttachment != null && mAttachment.mContentUri != null)
        {
            //decode to full scale bitmap
            Bitmap bitmap = BitmapUtils.getBitmapFromUri(mContext,Uri.parse(mAttachment.mContentUri), -1, -1);//full sized
            if (bitmap != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //compress to JPEG so it can be passed as an Amazon bitmap type
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The clipboard receives the bitmap decoded from these JPEG bytes, not the
                // original.
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                Bitmap compressedBitmap = BitmapFactory.decodeStream(bais);
                
                if(compressedBitmap != null)
                {
                    try
                    {
                        mClipboardManager.copyToClipboard(clipBuilder
                            .addLabel(CLIPBOARD_LABEL)
                            .addSessionId(SESSION_ID)
                            .addText(TEXT_STUB)
                            .addBitmap(AmazonBitmapMimeType.MIMETYPE_IMAGE_JPEG, compressedBitmap));
                    }
                    catch (IOException e)
                    {
                        Logging.error(TAG, "IOException copying to clipboard");
                    }
                    catch (Exception e)
                    {
                        Logging.error(TAG, "Exception copying to clipboard");
                    }
                    // The clipboard copy is recycled after the copy attempt, whether or not it
                    // failed.
                    compressedBitmap.recycle();
                }
                // onCompleted gets the original full-size bitmap, which is recycled as soon as the
                // hook returns, so overrides must not keep it.
                onCompleted(bitmap);
                bitmap.recycle();
            }
        }
    }
    /**
     * Hook for subclasses; not called when a precondition fails or the image cannot be decoded.
     */
    public void onCompleted(Bitmap bitmap) {}
}
