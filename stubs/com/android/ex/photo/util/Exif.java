// Stand-in for the Android photo viewer library's Exif helper (com.android.ex.photo, served by no registry): the
// rotation a picture's EXIF data asks for, read by AndroidX's ExifInterface (a served package).
package com.android.ex.photo.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class Exif {
    /**
     * The picture's rotation in degrees (0, 90, 180 or 270) from its EXIF orientation; 0 when it has none or cannot
     * be read. byteSize is the stream's length where known, -1 otherwise; the whole stream is read either way.
     */
    public static int getOrientation(InputStream inputStream, long byteSize) {
        if (inputStream == null) {
            return 0;
        }
        try {
            return new ExifInterface(inputStream).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
