/*
 * Writes info-level lines under one fixed log tag, formatted as bracketed tag, name and message;
 * PGPLogMessage adds the caller's class and ignores null callers.
 */
package com.android.email;

import android.util.Log;

public class Logger {

	protected static String makeString(String tag, String mName, String msg) {
		return "[" + tag + "] " + mName + " >> " + msg;
	}
	
	public static void PGPLogMessage(Object o, String mName, String message)
	{
		if ( o != null )
			i("OpenPGP", o.getClass().toString() + " / " + mName, message);
	}
	
	public static void i(String tag, String mName, String msg) {
		Log.i("EmailFlick", makeString(tag, mName, msg));
	}
	
}
