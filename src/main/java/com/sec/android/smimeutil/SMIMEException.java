package com.sec.android.smimeutil;

/**
 * Custom exception class for S/MIME based applications.
 */
public class SMIMEException extends Exception {

	// indicate the error type.
	int mType;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            Type of exception.
	 */
	public SMIMEException(int type) {
		// Type codes are plain ints. Verify raises type 22.
		mType = type;
	}

	/**
	 * Getter to get the type.
	 */
	public int getType() {
		return mType;
	}

}
