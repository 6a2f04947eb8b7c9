/*
 * Checked exception that carries a message plus an integer error code, which callers set and read
 * separately; the code defaults to zero.
 */
package com.android.emailcommon.pgp;

public class PGPKeyException extends Exception {
	
	private static final long serialVersionUID = -7948749223776229621L;

    private int mErrcode;
	
	public PGPKeyException(String msg) {
		super(msg);
	}
	
	public void setErrorcode(int errcode){
		mErrcode = errcode;
    }
	
	public int getErrcode(){
		return mErrcode;
	}

}
