/*
 * Static helpers: two bit tests on an algorithm flags value, and three external-storage paths
 * computed once at class load.
 */
package com.android.pgp;

import android.os.Environment;

public final class PGPString {
	private PGPString() {};
	
	
	/**
	 * Tests bit 0x1000: 0x1001 gives true, 0x0FFF false.
	 */
	static protected boolean isPublicType(int algorithm) {
		return ((algorithm & 0x1000) > 0);
	}
	
	static protected boolean isPrivateType(int algorithm) {
		return ((algorithm & 0x10000) > 0);
	}
	
	public static final String PGPHOMEPATH  = Environment.getExternalStorageDirectory() + "/openpgp";
	public static final String EXPORTFILEPATH = Environment.getExternalStorageDirectory() + "/openpgp/export";
	public static final String DOWN_FILEPATH = Environment.getExternalStorageDirectory() + "/Download";
}
