/*
 * Holds one process-wide face detector, created when the class initializes, with an engine that is
 * loaded by name through reflection rather than referenced directly. If loading or constructing
 * the engine fails, the error is logged and mEngine stays null.
 */
package com.sec.android.secvision.face;

import android.util.Log;

public class FaceDetector
{
    private static FaceDetector mDetectorInstance =	new FaceDetector();

    interface FaceDetectorEngine
    {
    }

    private FaceDetectorEngine mEngine;

    private FaceDetector()
    {
        // Both sides are the same literal, so the reflective branch always runs.
        if("DMC".equals("DMC"))
        {
            try
            {
                Class<?> tempClass = Class.forName("com.sec.android.secvision.face.MVFDEngine");
                // newInstance needs an accessible no-argument constructor, and loading the class
                // first runs MVFDEngine's static block, which loads its native library.
                mEngine = (FaceDetectorEngine) tempClass.newInstance();
            } catch (ClassNotFoundException e)
            {
                Log.e("FaceDetector", "Class <com.sec.android.secvision.face.MVFDEngine> cannot find");
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                Log.e("FaceDetector", "Class <com.sec.android.secvision.face.MVFDEngine> made fail instance");
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                Log.e("FaceDetector", "Class <com.sec.android.secvision.face.MVFDEngine> wrong access");
                e.printStackTrace();
            }
        }
        else
        {
            mEngine = null;
        }
    }
}
