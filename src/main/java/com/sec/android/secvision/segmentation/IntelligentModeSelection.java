/*
 * Holds two private static tuning constants and no behavior.
 */
package com.sec.android.secvision.segmentation;

class IntelligentModeSelection
{
    private static double THRESHOLD = 0.5;
    private static double MIN_LENGTH = 10;
}
