package com.quramsoft.qrbsecv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for Quram's native bitmap decoder (a device library, served by no registry): a picture file decoded by
 * the platform's decoder, at the sample size asked for, in ARGB 8888 whatever the Quram config code.
 */
public class QuramBitmapFactory {

    public static class Options {
        public int inSampleSize = 1;
        public int inPreferredConfig;
    }

    public static Bitmap decodeFile(String pathName, Options options) {
        BitmapFactory.Options platform = new BitmapFactory.Options();
        platform.inSampleSize = options != null ? Math.max(1, options.inSampleSize) : 1;
        platform.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(pathName, platform);
    }
}
