/*
 * Collects mutable static defaults shared across the package; encodeSEF copies the two view angles
 * into every header it writes.
 */
package com.sec.android.secvision.solutions.virtualtour;

import android.graphics.Color;

public class Settings
{
    // UI constants
    public static int    m_nImageWidth            			= 1920;
    public static int    m_nImageHeight            			= 1080;
    public static float  cameraHorizontalViewAngle 			= 62.0f;
    public static float  cameraVerticalViewAngle   			= 42.5f;
    
    /**
     * Parsed once at class initialisation; a six-digit hex string yields a fully opaque colour.
     */
    public static final int   CIRCLE_COLOR 			   		 = Color.parseColor("#FFFF96");
    
    // Show Settings screen (on / off)
    public static boolean SETTINGS_SCREEN_VISIBILITY = true;
    
    // Auto capture mode (on / off)
    public static boolean B_AUTO_CAPTURE_MODE = true;
}
