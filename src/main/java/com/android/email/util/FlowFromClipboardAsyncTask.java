/*
 * Reads the first item of the Amazon clipboard's primary clip when the task is constructed. On a
 * background thread it decides what kind of content that item holds and turns it into an email
 * Attachment. inferType picks a Type from the clip's MIME types. doInBackground dispatches on that
 * type, opening the clip's stream through getInputStream to build an image, card or file
 * attachment, or keeping plain text in mText. Side results stay in fields for later reads: the
 * bitmap for getPreviewIcon and a card's url for getImageUrl. The result reaches subclasses
 * through onCompleted, and getAccountKey lets them choose the owning account.
 */
package com.android.email.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazon.cardlib.AmazonCardLib;
import com.amazon.cardlib.CardUtils;
import com.amazon.clipboard.AmazonClipboardManager;
import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to process types from the clipboard
 */
public class FlowFromClipboardAsyncTask extends
        AsyncTask<Void, Void, Attachment> {
    
    private static final String TAG = FlowFromClipboardAsyncTask.class.getSimpleName();
    /**
     * Starts as UNKNOWN and is replaced in doInBackground, so code reading it after execution sees
     * the inferred type and its MIME type.
     */
    protected MimeTypeHolder mMimeTypeHolder = new MimeTypeHolder();
    /**
     * Set only when the clip is inferred as TEXT; that path produces no Attachment.
     */
    protected CharSequence mText;

    private static final String AMAZON_CARD_MIME_TYPE = "application/vnd.amazon.card";
    private static final String AMAZON_CARD_ENCODING = "UTF-8";
    /**
     * With a Scanner, a delimiter that matches only the start of input makes next() return the
     * whole remaining stream as one token.
     */
    private static final String AMAZON_CARD_DELIMITER = "\\A"; //matches beginning of input
    private static final String FILENAME_FILE = "file";
    private static final String FILENAME_IMAGE = "img";

    private int mId;
    private Context mContext;
    private Bitmap mBitmap;
    private String mImageUrl;
    private AmazonClipboardManager mClipboardManager;
    private ClipData.Item mClipItem;
    /**
     * Uri of the first clip item, handed back to the clipboard manager to open its data stream for
     * whichever MIME type was chosen.
     */
    private Uri mConsumeUri;
    private ClipDescription mClipDescription;
    
    /**
     * Types of clipboard content that can be handled.
     */
    public enum Type {
        /**
         * Declaration order matters because inferType compares ordinals, and a lower ordinal means
         * higher priority: IMAGE outranks TEXT, TEXT outranks FILE, and FILE outranks UNKNOWN.
         */
        AMAZON_CARD,
        IMAGE,
        TEXT,
        FILE,
        UNKNOWN
    }

    /**
     * Pairs an inferred Type with the MIME type chosen for it and never changes afterwards; the
     * no-argument form means nothing was recognised and carries a null MIME type.
     */
    public static class MimeTypeHolder {
        private final Type mType;
        private final String mPrimaryMimeType;

        public MimeTypeHolder() {
            mType = Type.UNKNOWN;
            mPrimaryMimeType = null;
        }

        public MimeTypeHolder(final Type type,
                final String primaryMimeType) {
            mType = type;
            mPrimaryMimeType = primaryMimeType;
        }

        public String getMimeType() {
            return mPrimaryMimeType;
        }

        public Type getType() {
            return mType;
        }
    }
    
    /**
     * Takes a snapshot of the clipboard at construction, not when the task runs, and uses only
     * item 0 of a multi-item clip. With no clipboard service or no primary clip, the clip fields
     * stay null and doInBackground returns null.
     */
    public FlowFromClipboardAsyncTask(Context context, float x, float y, int id)
    {
        mContext = context;
        mId = id;
        mClipboardManager = (AmazonClipboardManager)mContext.getSystemService("amzClipboard");
        if(mClipboardManager != null && mClipboardManager.hasPrimaryClip())
        {
            ClipData clipData = mClipboardManager.getPrimaryClip();
         
            mClipItem = clipData.getItemAt(0);
            mConsumeUri = mClipItem.getUri();
            mClipDescription = clipData.getDescription();
        }
    }
    
    @Override
    protected Attachment doInBackground(Void... params)
    {
        Attachment attachment = null;
        if(mClipDescription != null)
        {
            // Stored in the field before the switch so the type stays readable after the task
            // finishes.
            mMimeTypeHolder = inferType(mClipDescription);
            switch (mMimeTypeHolder.mType) 
            {
                case AMAZON_CARD:
                    attachment = attachImage(generateAmazonCardFromClipboard(mMimeTypeHolder));
                    break;
                case IMAGE:
                    attachment = attachImage(generateImageFromClipboard(mMimeTypeHolder));
                    break;
                case FILE:
                    attachment = attachFile(generateFileFromClipboard(mMimeTypeHolder), mMimeTypeHolder.getMimeType());
                    break;
                case TEXT:
                    // Text is kept for the caller instead of becoming an attachment, so the result
                    // here is null, as it is for UNKNOWN.
                    mText = mClipItem.getText();
                    break;
                default:
                    break;
            }
        }
        return attachment;
    }
    
    /**
     * Analyze the description of the clipboard item
     * and try to best decide what kind of data it holds.
     *
     * @param clipDesc ClipDescription to inspect
     * @return MimeTypeHolder describing the type of item that Amazon Clipboard has.
     */
    @VisibleForTesting
    static MimeTypeHolder inferType(final ClipDescription clipDesc) {
        MimeTypeHolder toReturn;
        Type inferredType;
        // A clip with no MIME types stays UNKNOWN, and a card MIME type anywhere in the list wins
        // over every other type.
        if (clipDesc.getMimeTypeCount() == 0) {
            toReturn = new MimeTypeHolder();
        } else if (clipDesc.hasMimeType(AMAZON_CARD_MIME_TYPE)) {
            toReturn = new MimeTypeHolder(Type.AMAZON_CARD, AMAZON_CARD_MIME_TYPE);
        } else {
            inferredType = Type.UNKNOWN;
            String inferredMimeType = null;
            int cnt = clipDesc.getMimeTypeCount();
            // Each branch fires only if its type outranks the current one, so the first image MIME
            // type is kept and an image always replaces text. For example, text/plain followed by
            // image/png gives TEXT and then IMAGE with image/png, provided
            // AttachmentUtilities.isImage accepts it.
            for (int i = 0; i < cnt; i++) {
                String mimeType = clipDesc.getMimeType(i);
                //don't downgrade the type
                if (Type.IMAGE.ordinal() < inferredType.ordinal() &&
                        AttachmentUtilities.isImage(mimeType)) {
                    inferredType = Type.IMAGE;
                    inferredMimeType = mimeType;
                } else if (Type.TEXT.ordinal() < inferredType.ordinal() &&
                        mimeType.equals(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    inferredType = Type.TEXT;
                    inferredMimeType = mimeType;
                }
            }
            // FILE outranks only UNKNOWN, so the allowed-attachment search runs only when no image
            // or plain-text type was found.
            if (Type.FILE.ordinal() < inferredType.ordinal()) {
                // Can be optimized to avoid two iterations on ClipDescription
                String tempMime = getAllowedAttachmentType(clipDesc);
                if (tempMime != null) {
                    inferredType = Type.FILE;
                    inferredMimeType = tempMime;

                    // We parsed it, let's bail out.
                    return new MimeTypeHolder(inferredType, inferredMimeType);
                }
            }
            // Reached with IMAGE or TEXT, or with UNKNOWN and a null MIME type when no allowed
            // attachment type matched.
            toReturn = new MimeTypeHolder(inferredType, inferredMimeType);
        }
        return toReturn;
    }

    /**
     * Builds the name from the prefix, the task id and the extension for the MIME type; for
     * example, id 7 with extension pdf gives file7.pdf. fileData is null here when the clip stream
     * could not be opened or read.
     */
    private Attachment attachFile(final byte[] fileData, String mimeType) {
        StringBuilder sb = new StringBuilder();
        sb.append(FILENAME_FILE).append(mId).append(".")
            .append(AttachmentUtilities.getFilenameExtension(null, mimeType));
        return AttachmentUtilities.createAttachment(sb.toString(), mimeType, fileData,
                getAccountKey());
    }

    /**
     * Attempt to parse out an "Allowed" MimeType type from the ClipDescription
     *
     * @param clipDesc ClipDescription
     * @return An Allowed MimeType type or null
     */
    @VisibleForTesting
    public static String getAllowedAttachmentType(
            final ClipDescription clipDesc) {
        String toReturn = null;
        ClipDescription clone = clipDesc;
        // Patterns are tried in the list's order and the first pattern with any match wins,
        // returning that pattern's first matching clip MIME type. filterMimeTypes returns null
        // when nothing matches.
        for (String mime : AttachmentUtilities.ACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES) {
            String[] filteredMIMEs = clone.filterMimeTypes(mime);
            if (filteredMIMEs != null) {
                toReturn = filteredMIMEs[0];
                break;
            }
        }
        return toReturn;
    }

    /**
     * Keeps the bitmap for getPreviewIcon and names the attachment img plus the task id, for
     * example img7.
     */
    private Attachment attachImage(Bitmap bitmap) {
        mBitmap = bitmap;
        return AttachmentUtilities.createImageAttachment(bitmap, FILENAME_IMAGE + mId, getAccountKey());
    }
    
    /**
     * Returns null, after logging, when the clipboard cannot open the stream; every caller checks
     * for null before reading.
     */
    private BufferedInputStream getInputStream(AmazonClipboardManager clipboardManager, Uri consumeUri, String clipMimeType)
    {
        BufferedInputStream bis = null;
        try
        {
            bis = clipboardManager.getStreamToConsume(consumeUri, clipMimeType);
        }
        catch (FileNotFoundException e)
        {
            Logging.error(TAG, "FileNotFoundException getStreamToConsume");
        }
        catch (IOException e)
        {
            Logging.error(TAG, "IOException getStreamToConsume");
        }
        return bis;
    }

    /**
     * Reads the whole stream as one JSON string, records its url field in mImageUrl, then renders
     * the card's front image. An empty stream returns null, and the finally block still closes
     * both the scanner and the stream.
     */
    private Bitmap generateAmazonCardFromClipboard(MimeTypeHolder mimeType)
    {
        Bitmap amazonCardBitmap = null;
        InputStream input = getInputStream(mClipboardManager, mConsumeUri, mimeType.getMimeType());
        if( input != null )
        {
            Scanner s = new Scanner( input, AMAZON_CARD_ENCODING );
            s.useDelimiter( AMAZON_CARD_DELIMITER );
            JSONObject jsonObject = null;
            try 
            {
                String cardStringObjectJava = "";
                if (s.hasNext())
                {
                    cardStringObjectJava = s.next();
                }
                // no card content, nothing to render
                if( TextUtils.isEmpty(cardStringObjectJava))
                {
                    return null;
                }
                jsonObject = new JSONObject( cardStringObjectJava );
                mImageUrl = CardUtils.getJSONString(jsonObject,"url");
            }
            catch (JSONException e) 
            {
                Logging.error(TAG, "JSONException parsing amazon card");
            }
            finally
            {
                s.close();
                try {
                    input.close();
                } catch (IOException e) {
                    Logging.error(TAG, "IOException closing input stream");
                }
            }
            AmazonCardLib cardLibrary = new AmazonCardLib();
            amazonCardBitmap = cardLibrary.getFrontImage(mContext, jsonObject);
        }
        return amazonCardBitmap;
    }

    /**
     * Decodes the stream, then wraps the image in tap-to-edit padding. addTapToEditPadding
     * recycles the decoded bitmap, so only the padded copy is returned.
     */
    private Bitmap generateImageFromClipboard(MimeTypeHolder mimeType)
    {
        Bitmap imageBitmap = null;
        BufferedInputStream bis = getInputStream(mClipboardManager, mConsumeUri, mimeType.getMimeType());
        if( bis != null )
        {
            try 
            {
                imageBitmap = BitmapFactory.decodeStream(bis);                
                imageBitmap = EmailNitroUtils.addTapToEditPadding(mContext, imageBitmap);

            } 
            finally 
            {
                try
                {
                    bis.close();
                }
                catch(IOException e)
                {
                    Logging.error(TAG, "IOException closing input stream");
                }
            }
        }
        return imageBitmap;
    }

    /**
     * Buffers the entire clip stream in memory, and returns null if the stream cannot be opened or
     * read.
     */
    private byte[] generateFileFromClipboard(MimeTypeHolder mimeType)
    { 
        byte[] fileByte = null;
        BufferedInputStream bis = getInputStream(mClipboardManager, mConsumeUri, mimeType.getMimeType());
        if( bis != null )
        {
            try 
            {
                fileByte = IOUtils.toByteArray(bis);
            } 
            catch (IOException e)
            {
                Logging.error(TAG, "IOException converting file data to bytes");
            }
            finally 
            {
                try
                {
                    bis.close();
                }
                catch(IOException e)
                {
                    Logging.error(TAG, "IOException closing input stream");
                }
            }
        }
        return fileByte;
    }
    
    /**
     * Non-null only after an image or card attachment was built.
     */
    public Bitmap getPreviewIcon()
    {
        return mBitmap;
    }
    
    /**
     * Set only while parsing a card clip.
     */
    public String getImageUrl()
    {
        return mImageUrl;
    }
    
    /**
     * Hook for subclasses, run from onPostExecute with the attachment or null.
     */
    public void onCompleted(Attachment result) {}
    
    @Override
    protected void onPostExecute(Attachment result)
    {
        onCompleted(result);
    }

    /**
     * Default account key passed to every attachment built here; subclasses override it to attach
     * to a real account.
     */
    protected long getAccountKey() {
        return -1;
    }

    public static String getAmazonCardMimeType()
    {
        return AMAZON_CARD_MIME_TYPE;
    }
}
