/*
 * Holds one process-wide face tracker, created when the class initializes, whose engine comes from
 * a HeadPoseEngine class loaded by reflection and cast to FaceTrackerEngine. A failed load or
 * construction is logged and leaves mEngine null.
 */
package com.sec.android.secvision.face;

import android.util.Log;

public class FaceTracker
{
    private static FaceTracker mTrackerInstance = new FaceTracker();
    interface FaceTrackerEngine
    {
    }

    private FaceTrackerEngine mEngine;

    private FaceTracker()
    {
        // The two literals differ, so this test is false and the else branch sets mEngine to null.
        if("DMC_HS".equals(""))
        {
            try
            {
                Class<?> tempClass = Class.forName("com.sec.android.secvision.face.HeadPoseEngine");
                mEngine = (FaceTrackerEngine) tempClass.newInstance();
            } catch (ClassNotFoundException e)
            {
                Log.e("FaceTracker", "Class <com.sec.android.secvision.face.HeadPoseEngine> cannot find");
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                Log.e("FaceTracker", "Class <com.sec.android.secvision.face.HeadPoseEngine> made fail instance");
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                Log.e("FaceTracker", "Class <com.sec.android.secvision.face.HeadPoseEngine> wrong access");
                e.printStackTrace();
            }
        }
        else
        {
            mEngine = null;
        }
    }

}
