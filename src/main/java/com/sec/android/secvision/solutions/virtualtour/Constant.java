package com.sec.android.secvision.solutions.virtualtour;

import android.os.Environment;

public class Constant
{
	// Enable this flag for Modeller aligment
	public static boolean MODELLER_IMAGE_ALIGNMENT_MODULE = true;
	// Export path
	public static String EXPORT_PATH = Environment.getExternalStorageDirectory().toString() + "/Sweeps/";
	/**
	 * Off by default; the field is not final, so it can be switched at runtime.
	 */
	public static boolean B_USE_ROT_VECTOR_PROCESSING = false;
}
