/*
 * Loads two matting native libraries on class load; the threshold is sqrt(1280*720) = 960.
 */
package com.sec.android.secvision.segmentation;

public class ImageMatte
{
    static
    {
        System.loadLibrary("DualShotMattingCoreLIB");
        System.loadLibrary("DMCImageMatting");
    }

    final static double NUM_PIXEL_THRESHOLD_SQRT = Math.sqrt(1280.0 * 720.0);

}
