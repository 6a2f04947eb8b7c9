/*
 * Locks an activity to the orientation it currently shows, or releases the lock back to
 * unspecified.
 */
package com.norvavio.multiwindow.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

public class RotationUtils {

	public static void enableRotation(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static void disableRotation(Activity activity) {
		if (activity == null) {
			return;
		}
		// In multi-window mode no lock is applied and the existing request stays as it is.
		if (activity.isInMultiWindowMode()) {
			return;
		}
		int orientation = activity.getResources().getConfiguration().orientation;
		int coreRotation = activity.getWindowManager().getDefaultDisplay().getOrientation();

		// Reverse orientations (9, 8) only on newer platforms
		int upSideDown = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int upSideDownLandscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			upSideDown = 9;
			upSideDownLandscape = 8;
		}

		// In portrait, display rotation 0 or 270 locks plain portrait and any other rotation, such
		// as 180, locks upSideDown. In landscape, rotation 0 or 90 locks plain landscape and
		// otherwise upSideDownLandscape.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(coreRotation != Surface.ROTATION_0 && coreRotation != Surface.ROTATION_270) {
				activity.setRequestedOrientation(upSideDown);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			if (coreRotation != Surface.ROTATION_90 && coreRotation != Surface.ROTATION_0) {
				activity.setRequestedOrientation(upSideDownLandscape);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

}
