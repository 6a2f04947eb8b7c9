/*
 * Decides whether the app must still show the system permission statement, and builds the intent
 * that opens it in the security center. Outside international builds, the stored accepted flag in
 * MailPrefs decides first. When that flag is false, the statement is still skipped if no activity
 * on the device answers the intent.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.email.EmailApplication;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.RegionUtil;
import com.miui.blur.R;

import java.util.List;
import java.util.Locale;

import miui.os.Build;

public class PermissionDialogUtil {
	public static final int REQUEST_CODE = 101;
	
	public static boolean checkNecessaryAuthorityAccessed() {
		if (Build.IS_INTERNATIONAL_BUILD) {
			return true;
		}

		boolean result = isAuthorityAccessed();
		if (!result) {
			Intent p = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
			p.setPackage("com.miui.securitycenter");
			List<ResolveInfo> resolveinfos = EmailApplication.getInstance().getPackageManager().queryIntentActivities(p, 0);
			// Example: a false flag with one matching activity gives false, so the statement must
			// be shown; a false flag with no match gives true.
			result = resolveinfos.size() > 0 ? false : true;
		}
		return result;
	}

	public static boolean isAuthorityAccessed() {
		return MailPrefs.get(EmailApplication.getInstance()).getNecessaryAuthorityAccessed();
	}

	public static void setNecessaryAuthorityAccessed(boolean result) {
		MailPrefs.get(EmailApplication.getInstance()).setNecessaryAuthorityAccessed(result);
	}

	/**
	 * Opens the system's permission statement where the device has one; its answer comes back to the activity as
	 * request REQUEST_CODE.
	 */
	public static void startNecessaryAuthorityActivty(android.app.Activity activity) {
		Intent intent = getNecessaryAuthorityActivtyIntent(activity);
		if (intent != null) {
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}

	public static Intent getNecessaryAuthorityActivtyIntent(Context activity) {
		Intent intent = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
		intent.setPackage("com.miui.securitycenter");
		// app_name comes from the imported com.miui.blur R, unlike the other strings, which use
		// the app's own R.
		intent.putExtra("app_name", activity.getString(R.string.app_name));
		intent.putExtra("all_purpose", activity.getString(com.android.email.R.string.all_purpose));
		intent.putExtra("use_network", true);
		intent.putExtra("mandatory_permission", true);
		// Below API 28 the older permission and subtitle arrays are sent, otherwise the pie ones.
		// Both extras use the same test, so names and descriptions stay paired.
		intent.putExtra("optional_perm", activity.getResources().getStringArray(isSmallThanPie() ? com.android.email.R.array.permission_array : com.android.email.R.array.permission_array_pie));
		intent.putExtra("optional_perm_desc", activity.getResources().getStringArray(isSmallThanPie() ? com.android.email.R.array.permission_array_subtitle : com.android.email.R.array.permission_array_pie_subtitle));
		// The agreement string is formatted with the device region and the default locale.
		intent.putExtra("user_agreement", activity.getString(com.android.email.R.string.agreement_url, RegionUtil.getRegion(), Locale.getDefault().toString()));
		intent.putExtra("privacy_policy", activity.getResources().getString(com.android.email.R.string.privacy_policy_url));
		// Null when nothing resolves, so callers such as startNecessaryAuthorityActivty launch
		// nothing.
		if (activity.getPackageManager().queryIntentActivities(intent,0).size() > 0) {
			return intent;
		}
		return null;
	}

	private static boolean isSmallThanPie() {
		// Returns true below API 28.
		if (android.os.Build.VERSION.SDK_INT < 28) {
			return true;
		}
		return false;
	}	
}
