package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.android.email.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads in attachment images from arrays and takes care of associating them with the
 * correct extension.
 */
public class AttachmentImageHelper {
    private final Map<String, Integer> mAttachmentImageIndexMap;
    private final TypedArray mAttachmentImages;

    /**
     * Attempt to read file extension image paths from an array and correlate
     * them with a set of known extension names. If successful, fill in a hash map that helps
     * with image lookups.
     */
    public AttachmentImageHelper(final Context context) {
        mAttachmentImageIndexMap = new HashMap<String, Integer>();
        final Resources res = context.getResources();

        // Get arrays from resources
        final String[] attachmentTypes = res.getStringArray(R.array.attachment_extension_names);
        mAttachmentImages =
                res.obtainTypedArray(R.array.attachment_extension_image_paths);

        // Set up map from image array index to name array index.
        if ((attachmentTypes != null) &&
                (mAttachmentImages != null) &&
                (mAttachmentImages.length() == attachmentTypes.length)) {
            // The two resource arrays are paired by index. If their lengths differ, the map stays
            // empty and every lookup falls back to the default image.
            for (int i = 0; i < attachmentTypes.length; i++) {
                mAttachmentImageIndexMap.put(attachmentTypes[i], i);
            }
        }
    }

    /**
     * Find the drawable corresponding to the attachment extension passed in. If the extension
     * isn't known, return the default drawable.
     */
    public Drawable getDrawableForAttachment(final Context context, final String extension,
            int defaultImageRes) {
        // The lookup is an exact key match against the names array, so the extension must be
        // written exactly as listed there, for example in case and leading dot.
        return mAttachmentImageIndexMap.containsKey(extension) ?
                mAttachmentImages.getDrawable(mAttachmentImageIndexMap.get(extension)) :
                    context.getResources().getDrawable(defaultImageRes);
    }
}
