/*
 * Exposes stored string preferences as two-column cursors through query, while insert, delete,
 * update and getType return null or zero and change nothing. query compares the whole URI text,
 * ignoring case, against two fixed URIs. listall reads every key in AccountSetupbyCSC.KEY_PRFS
 * from the CSCDATA_EmailEAS preference file. listall_account reads numbered saved-account entries
 * from CSCDATA_EmailAccountSetting. Both loaders open the preferences through a package context
 * for com.android.email and return null instead of a cursor when that context cannot be created.
 */
package com.android.email.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.email.EmailLog;

public class PreferenceProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Both cursors use these columns, and each row pairs a preference name with its stored value.
	 */
	private static final String[] PREF_COLUMNS = new String[] { "pref_name", "pref_value" };
	/**
	 * Only loadPreference assigns this field; loadPreference_account reads through a local
	 * variable of the same name.
	 */
	private SharedPreferences sPrefs = null;

	static {
		URI_MATCHER.addURI("com.android.email.service.PreferenceProvider",
				"listall", 400);
		URI_MATCHER.addURI("com.android.email.service.PreferenceProvider", "listall_account",
				400);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Decode the URI to choose which action to take
        Cursor query_oong = null;
        String check_uri = uri.toString();
        EmailLog.d("Preference","start query_oong = "+uri.toString());
        // Any other URI text, such as one with a trailing slash or query string, matches neither
        // branch, and query returns null.
        if (check_uri.equalsIgnoreCase("content://com.android.email.service.PreferenceProvider/listall")) {
            query_oong = loadPreference();
        } else if (check_uri.equalsIgnoreCase("content://com.android.email.service.PreferenceProvider/listall_account")) {
            // Here selection is not a SQL clause but the account count as decimal text; "3" yields
            // rows for indexes 0, 1 and 2.
            query_oong = loadPreference_account(selection);
        }
        return query_oong;
    }


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public Cursor loadPreference() {
		MatrixCursor prefCursor = new MatrixCursor(PREF_COLUMNS);
		EmailLog.d("Preference_account", "start loadPreference()");
		try {
			Context cntx_oong = getContext().getApplicationContext()
					.createPackageContext("com.android.email",
							Context.CONTEXT_IGNORE_SECURITY);
			EmailLog.d("Prefs", "before sPrefs");
			sPrefs = cntx_oong
					.getSharedPreferences(
							"CSCDATA_EmailEAS",
							Context.MODE_MULTI_PROCESS);
			EmailLog.d("Prefs", "after sPrefs");
			// Rows follow KEY_PRFS order, and a key with no stored string reports "NONE".
			for (int i = 0; i < AccountSetupbyCSC.KEY_PRFS.length; i++) {
				prefCursor.addRow(new Object[] {
						AccountSetupbyCSC.KEY_PRFS[i],
						sPrefs.getString(AccountSetupbyCSC.KEY_PRFS[i], "NONE") });
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The cursor is closed before the reference is dropped, so callers get null and must
			// check for it.
			prefCursor.close();
			prefCursor = null;
		}

		return prefCursor;
	}

	public Cursor loadPreference_account(String rcv_num_CustomerCount) {
		MatrixCursor prefCursor = new MatrixCursor(PREF_COLUMNS);
		EmailLog.d("Preference_account", "start loadPreference_account()");
		try {
			Context cntx_oong = getContext().getApplicationContext()
					.createPackageContext("com.android.email",
							Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sPrefs = cntx_oong.getSharedPreferences(
					"CSCDATA_EmailAccountSetting", Context.MODE_PRIVATE);

			// Null or non-numeric text throws NumberFormatException, which is caught below; a
			// count of zero or less leaves the cursor empty.
			int num_account = Integer.parseInt(rcv_num_CustomerCount);
			EmailLog.d("Preference_account",
					"start loadPreference_account() num_account => "
							+ num_account);
			for (int i = 0; i < num_account; i++) {
				// The name column holds a label such as "Saved Account[0] = ", while the lookup
				// key is "Saved Account[0]" without the trailing " = ".
				prefCursor.addRow(new Object[] {
						"Saved Account[" + i + "] = ",
						sPrefs.getString(("Saved Account" + "[" + i + "]"),
								"NONE") });
				EmailLog.d("Preference_account",
						"Saved Account[" + i
								+ "] = "
								+ sPrefs.getString("Saved Account" + "[" + i
										+ "]", "NONE"));
			}
		} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
			prefCursor.close();
			prefCursor = null;
		}

		return prefCursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
