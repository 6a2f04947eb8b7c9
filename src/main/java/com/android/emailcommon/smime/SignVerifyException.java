/*
 * Checked exception that holds an int type code and an SMIMEHelper.Message, which its getters
 * return unchanged.
 */
package com.android.emailcommon.smime;

public class SignVerifyException extends Exception {
	
	int type;
	SMIMEHelper.Message message = null;
	
	public SignVerifyException(int type, SMIMEHelper.Message smimeMsg)
	{
		super();
		this.type = type;
		message = smimeMsg;
	}
	
	public int getType()
	{
		return type;
	}
	
	public SMIMEHelper.Message getSMIMEMsg()
	{
		return message;
	}

}
