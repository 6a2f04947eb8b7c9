/*
 * Keeps the last accepted status code and message id, and publishes each accepted code to a system
 * property. Only the seven listed codes are accepted.
 */
package com.android.email.stability;

import android.os.SystemProperties;

public class PantechStability {

	private String emailstatus = "";
	private long messageId = 0;
	
	public PantechStability()
	{
		super();
	}
	
	public void setEmailStatus(String status, long mId )
	{
		if(status.equals("0x4000") || 
		   status.equals("0x0004") ||
		   status.equals("0x0002") || status.equals("0x0001") ||
		   status.equals("0x0400") ||
		   status.equals("0x0200") || status.equals("0x0100"))
		{
			// A 0x0002 arriving while 0x0001 is current is ignored, so the earlier code stays
			// published.
			if(!(emailstatus.equals("0x0001") && status.equals("0x0002")))
			{
				emailstatus = status;
				messageId = mId;
				SystemProperties.set("com.pantech.ui.emailstat", status);
			}
	    }
	}
	
}
