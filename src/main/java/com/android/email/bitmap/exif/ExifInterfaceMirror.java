/*
 * Reads ExifInterface's mMimeType value through a RefInt that a nested holder class binds once,
 * and returns 0 when binding or reading fails.
 */
package com.android.email.bitmap.exif;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.exifinterface.media.ExifInterface;

import com.android.email.utils.LogUtils;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ExifInterfaceMirror {
    /**
     * Describes the MIME type of an image.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageMimeType {
    }

    @VisibleForTesting
    static class RefExifInterface {
        /**
         * @see ExifInterface#mMimeType
         */
        @Keep
        public static RefInt mMimeType;

        static {
            // Runs once, on first use of this holder. Any Throwable is logged and swallowed, so
            // mMimeType may stay null and getMimeType has to check it.
            try {
                RefClass.load(RefExifInterface.class, ExifInterface.class);
            } catch (Throwable tr) {
                LogUtils.error("ExifInterfaceMirror", "failed to mirror ExifInterface", tr);
            }
        }
    }

    @ImageMimeType
    public static int getMimeType(@NonNull ExifInterface exifInterface) {
        RefInt refInt = RefExifInterface.mMimeType;
        if (refInt == null) {
            LogUtils.error("ExifInterfaceMirror", "failed to mirror mMimeType");
            return 0;
        }
        // 0 is also the default passed to getWithDefault, so a caller cannot tell an unbound field
        // from a stored 0.
        return refInt.getWithDefault(exifInterface, 0);
    }
}
