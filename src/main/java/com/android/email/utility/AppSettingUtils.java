/*
 * Decides whether the email app should suppress alerts or content. It reads block-notification
 * settings from one content provider, and secret-app settings from another provider plus a system
 * property. getBlockNotiValue reads one named integer setting and inserts a "0" row when that
 * setting is missing. getSettingsBlockingAlertsInfo combines several such values with the current
 * time of day into a blocking level. isBlockingAlerts and isBlockingContents are the public entry
 * points, and they combine that level with the three secret checks.
 */
package com.android.email.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import java.util.Calendar;

/*함수들
 * isSecretMode()
 * isBlockingAlerts
 * isBlockingContents
 * isSecretSettingBlockingAlerts
 * */

public class AppSettingUtils {
	/**
	 * 제품차단설정을 위한 constant들
	 */
	private static final Uri SECRET_APP_CHECK_URI = Uri
			.parse("content://com.pantech.app.secret.settings/table_secret_apps_settings");
	private static final Uri SECRET_MODE_SETTINGS_URI = Uri
			.parse("content://com.pantech.app.secret.settings/table_secret_mode_settings");
	private static final Uri BLOCK_NOTI_CONTENT_URI = Uri
			.parse("content://com.pantech.apps.SkySetting.SkySettingsOracle");
	private static final String[] BLOCK_NOTI_PROJECTION = new String[] {
			"_id", "_value" };

	// 차단 설정값이 on인지 확인//
	private static int getSettingsBlockingAlertsInfo(Context context) {
		ContentResolver mResolver = context.getContentResolver();
		int return_value = 0;
		// Blocking is off unless blk_al is nonzero. blk_app_al then gives the level to return, and
		// a 0 there skips every later check.
		if (getBlockNotiValue(mResolver, "blk_al") != 0) {
			return_value = getBlockNotiValue(mResolver, "blk_app_al");
			if(return_value!=0){
				// Level 2 needs one more check. If blk_others_al is 0, the result is 0. If it is
				// 1, the result is 0 unless blk_email_al is nonzero. Any other blk_others_al value
				// keeps level 2.
				if(return_value ==2){
					int other_value = getBlockNotiValue(mResolver, "blk_others_al");
					if(other_value!=0){
						//넘어온 값이 email이 아니고 이메일 차단을 사용하지 않으면 차단하지 않는다고 결과값을 줘야함.
						if( other_value==1 && getBlockNotiValue(mResolver, "blk_email_al") == 0 ){
							return 0;
						}
					}else{
						return 0;
					}
				}

            // When blk_resv_always is 0, the level applies only inside the start-to-stop time
            // window.
            if (getBlockNotiValue(mResolver, "blk_resv_always") == 0) { // 시간 설정 X

				// 설정된 시간 체크
				int nToHour = getBlockNotiValue(mResolver, "blk_strt_h");
				int nToMinute = getBlockNotiValue(mResolver, "blk_strt_m");
				int nFrHour = getBlockNotiValue(mResolver, "blk_stop_h");
				int nFrMinute = getBlockNotiValue(mResolver, "blk_stop_m");

				int timeHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int timeMinute = Calendar.getInstance().get(Calendar.MINUTE);

				// Times become minutes since midnight. Example: start 22:00 (1320) and stop 07:00
				// (420) wrap past midnight, so 23:30 (1410) falls inside through the second branch
				// and 12:00 (720) falls outside.
				int nowMinutes = timeHour * 60 + timeMinute;
				int startMinutes = nToHour * 60 + nToMinute;
				int stopMinutes = nFrHour * 60 + nFrMinute;
				// Both ends of the window are inclusive, and equal start and stop times match only
				// that one minute.
				boolean inWindow = startMinutes <= stopMinutes
						? (nowMinutes >= startMinutes && nowMinutes <= stopMinutes)
						: (nowMinutes >= startMinutes || nowMinutes <= stopMinutes);
				if (!inWindow) {
					return 0;
				}
			}
			//설정 X or (설정 됨, 차단 만족했을시)
			}
		}
		return return_value;//차단 설정이 아니면 0
	}

	private static int getBlockNotiValue(ContentResolver mResolver, String name) {
		Cursor mCursor = null;
		String value = null;
		try {
			// Looks up the single row whose _name equals the requested key.
			mCursor = mResolver.query(BLOCK_NOTI_CONTENT_URI,
					BLOCK_NOTI_PROJECTION, "_name=?", new String[] { name },
					null);
			// cursor가 비어있지 않을 경우
			if (null != mCursor && mCursor.moveToNext()) {
				value = mCursor.getString(mCursor.getColumnIndexOrThrow("_value"));
				//cursor가 비어있을 경우
			} else {
				// A missing key is created with value "0", so later reads find a row; this call
				// still returns 0.
				ContentValues mValues = new ContentValues();
				mValues.put("_name", name);
				mValues.put("_value", "0");
				mValues.put("_isPro", Boolean.toString(true));
				mResolver.insert(BLOCK_NOTI_CONTENT_URI, mValues);
			}
		} catch (Exception ex) {
			// Any exception from the query or the insert is printed, and the method then returns
			// 0.
			ex.printStackTrace();
		} finally {
			if (mCursor != null && mCursor.isClosed() == false)
				mCursor.close();
		}
		// The stored text is parsed here, outside the try, so a value that is not an integer
		// throws NumberFormatException to the caller.
		return (value == null ? Integer.valueOf("0") : Integer.valueOf(value));
	}

	private static boolean isSecretMode() {
		// True only when the persist.vega.secretmode property is 1; a missing property reads as 0.
		return SystemProperties.getInt("persist.vega.secretmode", 0) == 1 ? true
				: false;
	}

	private static boolean isSecretSettingBlockingAlerts(Context context) {
		Cursor cursor = null;
		int check = -1;
		try {
			cursor = context.getContentResolver().query(SECRET_MODE_SETTINGS_URI,
					null, null, null, null);
			// Only the first row's is_apps_block_noti is read. A missing column throws
			// IllegalArgumentException, which is caught and leaves the result false.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					check = cursor.getInt(cursor
							.getColumnIndexOrThrow("is_apps_block_noti"));
				}
			}
		} catch (IllegalArgumentException e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return (check == 1) ? true : false;
	}

	/* isBlockingContents */
	public static boolean isBlockingContents(Context context) {
		// Content is blocked only for a secret app, and only when the secret settings do not block
		// alerts and secret mode is off.
		return isSecretApp(context)
				&& !isSecretSettingBlockingAlerts(context) && !isSecretMode();
	}

	/* isBlockingAlerts */
	public static boolean isBlockingAlerts(Context context) {
		int result = getSettingsBlockingAlertsInfo(context);

		// For a secret app, alerts are blocked when the level is exactly 1, or when the secret
		// settings block alerts and secret mode is off. Level 2 alone does not block here. For any
		// other app, every nonzero level blocks.
		if (isSecretApp(context)) {
			if (!(result == 1 || (isSecretSettingBlockingAlerts(context) && !isSecretMode()))) {
				return false;
			}
			return true;
		} else if (result == 0) {
			return false;
		} else {
			return true;
		}
	}


	private static boolean isSecretApp(Context context) {
		boolean check = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SECRET_APP_CHECK_URI, null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Every row's first column is compared with the email package name, and any match
				// makes the result true. An exception ends the scan and keeps whatever was found
				// so far.
				while (cursor.moveToNext()) {
					String ACTION = cursor.getString(0);
					if (ACTION.equals("com.android.email")) {
						check = true;
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return check;
	}
}
