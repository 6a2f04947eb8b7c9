package com.android.pgp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.emailcommon.utility.Log;

public class PGPUtil {
	/**
	 * isShowing is forced to false when a hardware keyboard is attached (accessory keyboard state bit 1). Nothing
	 * happens when the dialog has no focused view.
	 */
	public static void showSoftKeyboard(AlertDialog dialog, boolean isShowing) {
		InputMethodManager imm = (InputMethodManager)dialog.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		// The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
		int mKeyboard = dialog.getContext().getResources().getConfiguration().hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0;
		
		// An accessory keyboard state was reported: keep the soft keyboard hidden
		if ((mKeyboard & 1) == 1 
				|| (mKeyboard & 2) == 2) {
			isShowing = false;
		}
	
		View v = dialog.getCurrentFocus();
		
		if (v != null) {
			if (isShowing) {
				imm.showSoftInput(v, 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);			
			}
		}
	}
	
	/**
	 * Both items must be non-null, or the failure is only logged and nothing changes. Portrait
	 * shows text without icons, always in the bar. Other orientations show the white icons, and
	 * only when there is room.
	 */
	public static void setActionBarMenu(ActionBarMenu temp, int where) {
		try {
			if (temp.mItem1 == null || temp.mItem2 == null)
				throw new Exception("Parameter is not valid");

			temp.mItem1.setVisible(true);
			temp.mItem2.setVisible(true);
			
			if (where == Configuration.ORIENTATION_PORTRAIT) {
				temp.mItem1.setIcon(null);
				temp.mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				
				temp.mItem2.setIcon(null);
				temp.mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				temp.mItem1.setIcon(temp.mIconWhiteID1);
				temp.mItem2.setIcon(temp.mIconWhiteID2);
				
				temp.mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				temp.mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		} catch (Exception e) {
			Log.d("OpenPGP", "setActionBarMenu : " + e.toString());
		}
	}
}
