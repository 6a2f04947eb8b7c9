/*
 * Holds only a private log tag and an orientation field preset to -1.
 */
package com.sec.android.secvision.solutions.virtualtour;

public class CDirectionEstimator
{
	private String TAG = "3DTour";
	private int m_s32ScreenOreintation = -1;

}
