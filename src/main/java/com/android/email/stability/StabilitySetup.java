/*
 * Turns a numeric email state into a status code and passes it to one shared PantechStability, but
 * only while the stored test mode is 1. The state indexes arrayState for the toast label and picks
 * the code in the same order. For example, state 2 gives "SENDOK" and "0x0002".
 */
package com.android.email.stability;

import android.content.Context;

import com.android.email.Preferences;
import com.android.emailcommon.utility.Utility;

public class StabilitySetup {
	
	private static PantechStability Stability;
	public static boolean SKY_STABILITY = true;
	public static boolean TOAST_ENABLE = true;
	public static final String[] arrayState = 	{	"IDLE",
													"SENDING",
													"SENDOK",
													"SENDFAIL",
													"VIEWING",
													"VIEWOK",
													"VIEWFAIL"
												};

	/**
	 * state must lie in 0 to 6, since it is used directly as an index into arrayState.
	 */
	public static void SetStabilityState(Context context, int state, long Id )
	{
		Preferences pref = Preferences.getPreferences(context);
		int mode;
		mode = pref.getEmailStabilityTestMode();

		if (mode == 1) {
			// The object is created on first use in test mode and kept in a static field, so the
			// last accepted status carries over between calls.
			if (Stability == null)
				Stability = new PantechStability();

			// state indexes arrayState
			String emailState = null;
			switch (state) {
				case 0: {
					emailState = "0x4000";
					break;
				}
				case 1: {
					emailState = "0x0004";
					break;
				}
				case 2: {
					emailState = "0x0002";
					break;
				}
				case 3: {
					emailState = "0x0001";
					break;
				}
				case 4: {
					emailState = "0x0400";
					break;
				}
				case 5: {
					emailState = "0x0200";
					break;
				}
				case 6: {
					emailState = "0x0100";
					break;
				}
			}
			Stability.setEmailStatus(emailState, Id);
			// TOAST_ENABLE is public and mutable, so callers can turn off this confirmation toast.
			if (TOAST_ENABLE)
				Utility.showToast(context, "STABILITY SET [" + arrayState[state] + "]");
		}
	}
	
	/**
	 * Returns the raw stored mode, where 1 means test mode as checked in SetStabilityState.
	 */
	public static int getStabilityMode(Context context) {
		Preferences pref = Preferences.getPreferences(context);
        int mode;
        mode = pref.getEmailStabilityTestMode();
		return mode;
	}
}
