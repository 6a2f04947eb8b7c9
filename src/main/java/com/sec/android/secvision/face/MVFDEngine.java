/*
 * Face detector engine that FaceDetector creates by reflection; loading this class loads the
 * DmcMVFD native library, and a load failure is only logged.
 */
package com.sec.android.secvision.face;

import android.util.Log;

class MVFDEngine implements FaceDetector.FaceDetectorEngine
{
    static
    {
        try
        {
            System.loadLibrary("DmcMVFD");
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.e("MVFDEngine", "load error");
            e.printStackTrace();
        }
    }

    private class FaceROI
    {
    }
}
