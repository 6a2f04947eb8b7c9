package com.sec.android.secvision.sef;

import com.dordefen.sweep.ResourceManager;

/**
 * Stand-in for the Samsung vision library's reader of a virtual tour's pictures, which the camera
 * keeps in the tour's SEF file (see SEF): this host has no such library, so no picture is read and
 * the buffer is left as it was.
 */
class SEFImageProvider implements ResourceManager.ImageProvider {
    @Override
    public void getImageDataByIndex(String strSEFFile, byte[] baImage, int nIndex) {
    }
}
