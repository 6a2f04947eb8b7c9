/*
 * Static helpers for the email app. They format byte sizes and show toasts, look up a device id,
 * test attachments for DRM, and prune locally stored messages that fall outside an account's sync
 * window. They also query IMAP and SMTP servers for capabilities, keep forwarded-flag bits in the
 * account flags, classify Indic characters, toggle window fullscreen, read image rotation, and
 * route keystore and certificate setup. Pruning runs deleteOutOfSyncSncMessages, then
 * getAllSncAccounts, then the per-account deleteOutOfSyncMessages, which computes a cutoff through
 * getSyncLookbackTimestamp and parseSyncLookback. Capability checks funnel into
 * isIMAPCapabilitySupported and parseCapabilities. Shared state is limited to a few static fields.
 */
package com.android.email;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.email.activity.ActivityResourceInterface;
import com.android.email.activity.EmailUpgradeKeystoreActivity;
import com.android.email.activity.SecurityCertificates;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.service.AccountSetupbyCSC;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.Device;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.service.SyncWindow;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.smime.CertificateMgr;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EmailUtility {

    private static final String LOG_TAG = "EmailUtility";

	static HashMap<String,Integer> resource_ids = new HashMap<String, Integer>();

    public static final int[] mFont = {6, 7, 9, 10, 12, 14, 17, 21, 25, 7, 8, 10, 12, 14, 16, 19, 23, 27, 8, 9, 11, 13,
            15, 18, 21, 25, 29, 9, 10, 12, 14, 16, 19, 22, 26, 30, 11, 13, 14, 16, 19, 22, 26, 30, 34, 13, 15, 17, 19,
            22, 26, 30, 34, 38, 15, 17, 19, 22, 25, 29, 34, 38, 44};

    /**
     * Returns null instead of throwing when no package with that name is installed, because
     * NameNotFoundException is swallowed; callers must handle a null Drawable.
     */
    public static Drawable getApplicationIcon(Context context, String package_name){
        Drawable appIcon = null;
        try {
            PackageManager manager = context.getPackageManager();
            appIcon = manager.getApplicationIcon(package_name);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appIcon;
    }

    /**
     * Resolves the resource string on the calling thread and hands off to the String overload; a
     * null activity skips the toast entirely.
     */
    public static void showToast(final Activity activity, final int resId, final int duration) {
        if (activity != null) {
        showToast(activity, activity.getResources().getString(resId), duration);
        }
    }

    /**
     * Posts the work to the activity's UI thread, so this may be called from a background thread.
     * The theme resource id is read before the toast is built and set back on the activity after
     * show(), so the activity ends with the same theme id it had before.
     */
    public static void showToast(final Activity activity, final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    int oriThemeId = activity.getThemeResId();
                    Toast.makeText(activity, message, duration).show();
                    activity.setTheme(oriThemeId);
                }
            }
        });
    }

    /**
     * Same as the two-argument String overload, but the toast is anchored to the top-left corner
     * and offset by x and y pixels.
     */
    public static void showToast(final Activity activity, final String message, final int duration, final int x, final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    int oriThemeId = activity.getThemeResId();
                    Toast t = Toast.makeText(activity, message, duration);
                    t.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                    t.show();
                    activity.setTheme(oriThemeId);
                }
            }
        });
    }

    /**
     * Copies elements in the collection's iteration order into an array sized from size() at
     * entry. For example, a list of "a","b" yields {"a","b"}, and an empty collection yields a
     * zero-length array.
     */
    public static String[] toPrimitiveStringArray(final Collection<String> collection) {
        final String[] ret = new String[collection.size()];
        int i = 0;
        for (final String v : collection) {
            ret[i++] = v;
        }
        return ret;
    }

    /**
     * Converts bytes to megabytes with one decimal place and no unit label. For example, 1572864
     * gives 1.5 and is formatted as "1.5". String.format uses the default locale, so the separator
     * may be a comma.
     */
    public static String formatSize4SummaryText(Context context, float size) {
        float dumsize = 0;
        String tmpsize=null;
        dumsize = size/(1024*1024);
        tmpsize = String.format("%.1f", dumsize);
        return tmpsize;
    }

    /**
     * Picks a unit by thresholds of 1024 and appends a localized unit string from resources. For
     * example, 1536 gives size/1024 = 1.5f, Math.round makes 2, and the result is "2 " plus the KB
     * label. 5242880 formats as "5.0 " plus the MB label.
     */
    public static String formatSize(Context context, float size) {

        String size_str = null;

        if (size < 1024) { // < 1KB                   
            size_str = new DecimalFormat("0").format(size) + " "+ context.getResources().getString(R.string.email_size_byte);                
        } else if (size < 1024 * 1024) { // < 1MB
            size_str = new DecimalFormat("0").format(Math.round(size / 1024)) + " " + context.getResources().getString(R.string.email_size_kbyte);
        } else if (size < 1024 * 1024 * 1024) { // < 1GB
            size_str = new DecimalFormat("0.0").format(size / (1024 * 1024)) + " " + context.getResources().getString(R.string.email_size_mbyte);
        } else
                // >= 1GB
                size_str = new DecimalFormat("0.00").format(size / (1024 * 1024 * 1024)) + " " + context.getResources().getString(R.string.email_size_gbyte);
        return size_str;
    }

    /**
     * Long variant of formatSize. Dividing by 1024f keeps the fraction before rounding, so 1536
     * becomes 1.5f and rounds to 2 KB. 3221225472 takes the last branch and becomes "3.00 " plus
     * the GB label.
     */
    public static String formatSize4Composer(Context context, long size) {
        String size_str = null;

        if (size < 1024) { // < 1KB
            size_str = new DecimalFormat("0").format(size) + " "+ context.getResources().getString(R.string.email_size_byte);
        } else if (size < 1024 * 1024) { // < 1MB
            size_str = new DecimalFormat("0").format(Math.round(size / 1024f)) + " " + context.getResources().getString(R.string.email_size_kbyte);
        } else if (size < 1024 * 1024 * 1024) { // < 1GB
            size_str = new DecimalFormat("0.0").format(size / (1024f * 1024)) + " " + context.getResources().getString(R.string.email_size_mbyte);
        } else
        // >= 1GB
        size_str = new DecimalFormat("0.00").format(size / (1024f * 1024 * 1024)) + " " + context.getResources().getString(R.string.email_size_gbyte);
        return size_str;
    }

    /**
     * Returns true only when the mailbox row can be restored and its mType equals type. A missing
     * mailbox or any exception while restoring yields false.
     */
    public static boolean isMailboxType(Context context, long mailboxid, int type) {
        boolean ret = false;

        Mailbox mailbox = null;
        try {
            mailbox = Mailbox.restoreMailboxWithId(context, mailboxid);
        } catch (Exception e) {
            return ret;
        }
        if (mailbox != null) {
            if (mailbox.mType == type) {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * Synchronized on the class, so concurrent callers are serialized. Returns null for a null
     * context, for a non-phone device with no hardware id, or when an exception interrupts the
     * lookup; all exceptions are swallowed, despite the IOException in the signature.
     */
    public static synchronized String getDeviceId(Context context ) throws IOException {
	if (context == null) {
	    return null;
	}
	String deviceId = null;
        try {
		if (Utility.isNonPhone(context)) {
		    String hardwareId = Settings.Secure.getString(
			    context.getContentResolver(), "hardware_id");
		    // For non-phone devices, the secure setting is tried first, then the ro.serialno
		    // property. The Build.UNKNOWN default is treated as absent, so a device that reports
		    // no serial ends up with no id.
		    if( hardwareId == null ) {
			hardwareId = SystemProperties.get("ro.serialno", Build.UNKNOWN);
			if(hardwareId.equals(Build.UNKNOWN)) {
			    hardwareId = null;
			}
		    }

		    if( hardwareId == null ) {
			if (EasRefs.USER_LOG) {
			    Log.d("EAS", "Wifi Model, hardwareId : null ");
			}
			return null;
		    }
		    deviceId = Device.getDeviceId(context, hardwareId);
		    if (EasRefs.USER_LOG) {
			Log.d("EAS", "Wifi Model, hardware_id : "
				+ hardwareId);
		    }
		} else {
		    deviceId = Device.getDeviceId(context);
		}
		if (EasRefs.USER_LOG) {
		    Log.d("Email", "Receive deviceId from Email app: " + deviceId);
		}
        } catch(Exception ignore) {
        }
        return deviceId;
    }

    /**
     * Thin pass-through to ActivityResourceInterface, kept so callers can use EmailUtility alone.
     */
    public static String makeDisplayName(Context context, String addrto, String addrcc, String addrbcc) {
        return ActivityResourceInterface.makeDisplayName(context, addrto, addrcc, addrbcc);
    }

    public static String makeAddressName(Context context, String addrto, String addrcc, String addrbcc, int max_count) {
        return ActivityResourceInterface.makeAddressName(context, addrto, addrcc, addrbcc, max_count);
    }
    
    /**
     * A negative count from the provider is clamped to 0, so callers always get a non-negative
     * total.
     */
    public static int getUnreadTotalCount(Context context) {
        int count = EmailContent.Message.getAllUnreadCount(context);
        if (count < 0) {
            count = 0;
        }
        return count;
    }
    
    /**
     * The first value is true when the mailbox belongs to the unified account and mSyncLookback is
     * positive. The second is true when more than 900 seconds (15 minutes) have passed since that
     * value, which is compared against wall-clock seconds. For example, mSyncLookback = now - 600
     * gives 600 <= 900, so the result is (true, false). A null mailbox or a failed test yields
     * (false, false).
     */
    public static Pair<Boolean, Boolean> isAccountAddedRecently(Mailbox uniMB) {
        Pair<Boolean, Boolean> isTimePassRet;
        if (uniMB == null) {
            EmailLog.e("EmailUtility","isAccountAddedRecently - Null params");
            isTimePassRet = new Pair<Boolean, Boolean>(false, false);
            return isTimePassRet;
        }
        if (Controller.isUnifiedAccount(uniMB.mAccountKey) && uniMB.mSyncLookback > 0) {
            long cur_time = System.currentTimeMillis()/1000;
            if (cur_time-uniMB.mSyncLookback > 60*15) {
                // Acc added long back
                EmailLog.d("EmailUtility","isAccountAddedRecently - Yes. but, it has been long time " + "[true, true]- " + uniMB.mSyncLookback);
                isTimePassRet = new Pair<Boolean, Boolean>(true, true);
            } else {
                // Acc added recently
                EmailLog.i("EmailUtility","isAccountAddedRecently - Yes. acc added recently " + "[true, false] - " + uniMB.mSyncLookback);
                isTimePassRet = new Pair<Boolean, Boolean>(true, false);
            }
        }else {
            EmailLog.d("EmailUtility","isAccountAddedRecently - "+
                    "isUnifiedAccount - " + Controller.isUnifiedAccount(uniMB.mAccountKey) + 
                    " Or mSyncLookback is <= zero " + "[" + uniMB.mSyncLookback +"]");
            isTimePassRet = new Pair<Boolean, Boolean>(false, false);
        }
        return isTimePassRet;
    }

	/**
	 * Returns null when restoreAccounts returns null. Otherwise it returns a list, possibly empty,
	 * of the accounts for which Controller.isSnc is true.
	 */
	public static List<Account> getAllSncAccounts(Context mContext) {
		EmailLog.v(LOG_TAG , "Into getAllSncAccounts");
		List<Account> sncAccountList = null;

		Account accounts[] = Account.restoreAccounts(mContext);
		if (accounts != null) {
			sncAccountList = new ArrayList<Account>();
			for (Account acc : accounts) {
				if (Controller.isSnc(acc.mId)) {
					EmailLog.v(LOG_TAG , "SNC Account :: " + acc.getEmailAddress());
					sncAccountList.add(acc);
				}
			}
		}
		return sncAccountList;
	}
	
	/**
	 * Uses the application context, so no caller context is needed. True requires an active
	 * network that reports isConnected and a detailed state of exactly CONNECTED. Any exception,
	 * such as a missing service, falls through to false.
	 */
	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) Email.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				Log.d("Email", "isNetworkConnected(): info is null");
			} else {
				if (info.isConnected()) {
					NetworkInfo.DetailedState state = info.getDetailedState();
					if (state == NetworkInfo.DetailedState.CONNECTED) {
						Log.d("Email", "isNetworkConnected(): network is connected");
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("Email", "isNetworkConnected(): exception...");
		}
		Log.d("Email", "isNetworkConnected(): network is disconnected");
		return false;
	}

	/**
	 * The extension test is case-insensitive, so "NOTE.VNT" also matches. A null path returns
	 * false.
	 */
	public static boolean isIgnoreDrmCheck(String strFilePath) {
		boolean bIgnoreDrmCheck;

		if (strFilePath == null) {
			return false;
		}

		bIgnoreDrmCheck = false;

		if (strFilePath.toLowerCase().endsWith(".vnt")) {
			bIgnoreDrmCheck = true;
		}
		return bIgnoreDrmCheck;
	}
	
    /**
     * File-scheme URIs use their path directly. Any other scheme goes through getFilePath, and an
     * unresolved path means not DRM.
     */
    public static boolean IsDRMFile(Context mcontext ,Uri uri) {
        if (uri == null) return false;
       
        String path = null;
        
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        }else {
            path = getFilePath(mcontext, uri);
            if(path == null)
                return false;
        }
       return IsDRMFile(mcontext,path);   
    }
    
    /**
     * Asks the DRM framework about the path and reads the "type" entry of the reply as an integer.
     * It stays -1 when there is no info or no type. The client is released before the result is
     * computed.
     */
    public static boolean IsDRMFile(Context mcontext ,String path) {
        DrmInfoRequest drmrequest = new DrmInfoRequest(14, "application/vnd.oma.drm.content");
           
        drmrequest.put("drm_path", path);
         DrmManagerClient mDrmClient = new DrmManagerClient(mcontext);
        DrmInfo drminfo = mDrmClient.acquireDrmInfo(drmrequest);
        int drmtype = -1;
        if(drminfo != null){
            String temp_type =(String)drminfo.get("type");
            if(temp_type != null) {
            drmtype = Integer.parseInt(temp_type);

                Log.d("EmailUtility", "DrmType : "+ drmtype);
            }else{
                Log.d("EmailUtility", "DrmType is null!");   
            }
        }else{
            Log.d("EmailUtility", "DrmInfo is null!");  
        }
        if (mDrmClient != null) {
            try {
                mDrmClient.release();
            } catch (Exception ex) {
                 ex.printStackTrace();
            }
        }

        // True only when a type was reported and it is neither a rights object nor a trigger
        // object. For example, no DrmInfo leaves -1, which gives false.
        return -1 != drmtype && DrmStore.DrmObjectType.RIGHTS_OBJECT != drmtype && DrmStore.DrmObjectType.TRIGGER_OBJECT != drmtype;
    }
    /**
     * Turns a URI into a filesystem path. It returns null for null, empty or schemeless URIs and
     * for schemes other than file and content. Content URIs whose text contains either of two
     * excluded substrings are also rejected.
     */
    private static String getFilePath(Context mcontext, Uri uri) {
        String strFileName = null;
        
        if (uri == null || uri.toString().length() == 0 || uri.getScheme() == null) {
            return null;
        }
        
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            strFileName = uri.getPath();
            if(Email.DEBUG)Email.loge( "Email", "getFilePath file path = " + strFileName );
        } else if ((uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) && !uri.toString().contains("picasa")
                && !uri.toString().contains("sns")) {
            Cursor cursor = null;
            try {
                
                String callingPackage = null;
                try {
    				// Grants read permission on the URI to the package of the Binder calling uid
    				// before querying. If that fails, the exception is printed and the query still
    				// runs.
    				callingPackage = mcontext.getPackageManager().getNameForUid(Binder.getCallingUid());
                    mcontext.grantUriPermission(callingPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} catch (Exception e) {
					e.printStackTrace();
				}
            
                cursor = SqliteWrapper.query(mcontext, mcontext.getContentResolver(), uri, null, null, null, null);
                if (cursor == null) {
                    if(Email.DEBUG)Email.loge( "Email", "Query on " + uri + " returns null result.");
                    return null;
                }
                // Requires exactly one row; zero or several matches are treated as unresolvable
                // rather than picking one.
                if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                    if(Email.DEBUG)Email.loge( "Email", "Query on " + uri + " returns 0 or multiple rows.");
                    return null;
                }
                // The DATA column holds the file path. If the column is missing,
                // getColumnIndexOrThrow throws, the catch logs it, and the method returns null.
                // The finally block closes the cursor on every path.
                strFileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if(Email.DEBUG)Email.loge( "Email", "getFilePath file path = " + strFileName );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {
            if(Email.DEBUG)Email.loge( "Email", "getFilePath URI path is not file scheme - " + uri.getScheme());
            strFileName = null;
        }

        return strFileName;
    }

	/**
	 * Deletes local messages older than the account's sync cutoff and returns the number of rows
	 * removed. Nothing is deleted for POP accounts or for zero days-based IMAP sync (see
	 * isRecentMessageSettingsEnabled). When mb is null and the lookback is not SYNC_WINDOW_ALL,
	 * mbId stays -1 and is passed as the mailboxKey argument.
	 */
	public static int deleteOutOfSyncMessages(Context context, Account acc, Mailbox mb) {
		int rowsDeleted = 0;
		if (context == null || acc == null) {
			Log.e("EmailUtility","deleteOutOfSyncMessages : invalid args [context/acc] : "+ context + "/" + acc);
			return rowsDeleted;
		}
		if (isRecentMessageSettingsEnabled(acc)) {
			// Do nothing. 
			return rowsDeleted;
		}
		long syncFrom = 0;
		// A finite window uses local midnight N days back as the cutoff. For SYNC_WINDOW_ALL, only
		// SNC accounts get a cutoff. Other accounts keep syncFrom at 0 and return early below.
		if (acc.mSyncLookback != SyncWindow.SYNC_WINDOW_ALL) {
			syncFrom = getSyncLookbackTimestamp(acc.mSyncLookback);
		} else if (Controller.isSnc(acc.mId)) {
			if (mb == null) {
				mb = Mailbox.restoreMailboxOfType(context, acc.mId,Mailbox.TYPE_INBOX);
				if (mb == null) {	
					Log.e("EmailUtility","deleteOutOfSyncMessages : unable to find INBOX for account "+ acc.mId);
					return rowsDeleted;
				}
			}
			// Time stamp of the 101st newest message in the mailbox
			Cursor c = context.getContentResolver().query(
					Message.CONTENT_URI,
					new String[] { EmailContent.RECORD_ID, "syncServerTimeStamp" },
					"mailboxKey =?  ORDER BY syncServerTimeStamp DESC  LIMIT 100,1",
					new String[] { Long.toString(mb.mId) }, null);
			// With 100 or fewer messages the cursor is empty and syncFrom stays 0, so nothing is
			// deleted. With 150 messages, the delete below uses <=, removes the 101st and
			// everything older, and leaves 100, not counting timestamp ties.
			while (c.moveToNext()) {
				Log.d("EmailUtility","deleteOutOfSyncMessages : id " + c.getInt(0)+ " syncServertimeStamp: " + c.getLong(1));
				syncFrom = c.getLong(1);
			}
			c.close();
		}
		long mbId = -1;
		if (mb != null) {
			mbId = mb.mId;
		}
		Log.v("EmailUtility","deleteOutOfSyncMessages : Deleting msgs from "+ acc.mId + "/" + mbId+ " where syncServertimeStamp < " + syncFrom);
		// A zero cutoff means no usable boundary was found, so the method returns before any
		// delete runs.
		if (syncFrom == 0) {
			Log.e("EmailUtility","deleteOutOfSyncMessages : not able to find the syncFrom syncServertimeStamp");
			return rowsDeleted;
		}
		String selection = "mailboxKey=? AND syncServerTimeStamp<=?";
		// In a server drafts folder, rows whose syncServerId is '-8' or '-7' are excluded from the
		// delete.
		if (isServerDraftsFolder(context, mb)) {
			selection += " AND (syncServerId<>'-8' AND syncServerId<>'-7')";
	    }
		rowsDeleted = context.getContentResolver().delete(
				Message.CONTENT_URI,selection,
				new String[] { Long.toString(mbId), Long.toString(syncFrom) });
		Log.d("EmailUtility","deleteOutOfSyncMessages :: deleted " + rowsDeleted +" from acc/mb "+ acc.mId + "/" + mbId + " syncFrom: " + syncFrom);
		return rowsDeleted;
	}
	
	/**
	 * Per-account variant used by deleteOutOfSyncSncMessages. For SYNC_WINDOW_ALL it delegates
	 * with a null mailbox, which looks up the Inbox only for SNC accounts. Otherwise it deletes
	 * across the whole account by timeStamp, not syncServerTimeStamp; the timeStamp>0 clause keeps
	 * rows that have no timestamp.
	 */
	private static int deleteOutOfSyncMessages(Context context, Account acc) {
		int rowsDeleted = 0;
		if (context == null || acc == null) {
			Log.e("EmailUtility","deleteOutOfSyncMessages : invalid args [context/acc] : "+ context + "/" + acc);
			return rowsDeleted;
		}
		
		if (isRecentMessageSettingsEnabled(acc)) {
			// Do nothing. 
		} else if (acc.mSyncLookback == SyncWindow.SYNC_WINDOW_ALL) {
			rowsDeleted = deleteOutOfSyncMessages(context, acc, null);
		} else {
			long syncFrom = getSyncLookbackTimestamp(acc.mSyncLookback);
			Log.v("EmailUtility","deleteOutOfSyncMessages : Deleting msgs from "+ acc.mId + " where syncServertimeStamp < " + syncFrom);
			if (syncFrom == 0) {
				Log.e("EmailUtility","not able to find the syncFrom timestamp");
				return rowsDeleted;
			}
			rowsDeleted = context.getContentResolver().delete(
					Message.CONTENT_URI,
					"accountKey=? AND timeStamp>0 AND timeStamp<=?",
					new String[] { Long.toString(acc.mId), Long.toString(syncFrom) });
			Log.d("EmailUtility","deleteOutOfSyncMessages : deleted " + rowsDeleted + " from acc" + acc.mId + " syncFrom: " + syncFrom);
		}
		return rowsDeleted;
	}
	
	/**
	 * Runs the per-account pruning for every SNC account; a null account list is a no-op.
	 */
	public static void deleteOutOfSyncSncMessages(Context context) {
		Log.v("EmailUtility","deleteOutOfSyncSncMessages : Deleting out of sync messages");
		List<Account> sncAccounts = getAllSncAccounts(context);
		if (sncAccounts != null) {
			for (Account acc : sncAccounts) {
				deleteOutOfSyncMessages(context, acc);
			}
		}
	}

	/**
	 * Maps a SyncWindow constant to a day count. SYNC_WINDOW_ALL maps to -1, and one month or any
	 * unrecognized value maps to 30.
	 */
	public static int parseSyncLookback(int minus /* Pass the value of Account.mSyncLookback */) {
		switch (minus) {
		case SyncWindow.SYNC_WINDOW_1_DAY:
			return 1;
		case SyncWindow.SYNC_WINDOW_3_DAYS:
			return 3;
		case SyncWindow.SYNC_WINDOW_1_WEEK:
			return 7;
		case SyncWindow.SYNC_WINDOW_2_WEEKS:
			return 14;
		case SyncWindow.SYNC_WINDOW_ALL:
			return -1;
		case SyncWindow.SYNC_WINDOW_1_MONTH:
		default:
			return 30;
		}
	}	
	
	public static long getSyncLookbackTimestamp(int minus) {
		return getSyncLookbackTimestamp(minus, 0);
	}

	/**
	 * Returns local midnight of today, shifted back by the window's days and forward by dayGap.
	 * For example, SYNC_WINDOW_1_WEEK with dayGap 0 on the 10th gives the 3rd at 00:00.
	 * SYNC_WINDOW_ALL maps to -1, so -(-1) = +1 gives tomorrow's midnight; the deletion paths here
	 * branch on ALL before calling.
	 */
	public static long getSyncLookbackTimestamp(int minus,int dayGap) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, -parseSyncLookback(minus) + dayGap);
		return cal.getTimeInMillis();
	}
	
	/**
	 * Only SIM_STATE_ABSENT counts as unavailable; every other state, including unknown or locked,
	 * returns true.
	 */
	public static boolean isSIMCardAvailable(Context context)
	{
		boolean ret = true;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if(telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		    ret = false;
		EmailLog.v(LOG_TAG ,"isSIMCardAvailable | ret: " + ret);
		return ret;
	}

    /**
     * The toast uses the application context so it is not tied to an activity. The SNC account is
     * then deactivated through SyncConnectImpl.
     */
    public static void deleteAccountsOnSimSwap(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.snc_sim_card_changed_message, Toast.LENGTH_LONG).show();
        SyncConnectImpl.getInstance(context).deactivateSnCAccount(context, true);
    }
    
    /**
     * @return true for POP accounts and for accounts whose IMAP days based sync is zero, otherwise false
     */
    public static boolean isRecentMessageSettingsEnabled(Account acc) {
    	return (Controller.isPop(acc.mId) || (acc.getImapDaysBasedSync() == 0));
    }
    
    
    
    /**
     * @param account must be non-null
     * @return true if IMAP IDLE support is enabled and IMAP IDLE is supported by server
     */
    public static boolean isIMAPPushSupported(Account account) {
        // The feature flag is tested here and again in isIdleSupported; the real work is the
        // server IDLE capability lookup.
        EmailLog.e(LOG_TAG, "isIMAPPushSupported");
        if(!EmailFeature.isIMAPPushEnabled()){
            EmailLog.e(LOG_TAG,"IMAP Idle support feature is not enabled");
            return false;
        }
        return isIdleSupported(account);
    }
    
    /**
     * @param account must be non-null
     * @return true if IMAP Smart Forward support is enabled and IMAP Smart Forward support is supported by server
     */
    public static boolean isIMAPSmartForwardSupported(Account account) {
        // Needs URLAUTH from the IMAP server and BURL from the SMTP server. The SMTP lookup is
        // skipped when URLAUTH is absent. The SMTP test is a substring match on the raw string,
        // while the IMAP test matches a whole token.
        if (!EmailFeature.isIMAPSmartForwardEnabled()) {
            EmailLog.e(LOG_TAG, "IMAP Smart Forward feature is not enabled");
            return false;
        }
        boolean imapSFSupported = isIMAPCapabilitySupported(account, "URLAUTH");
        // The SMTP server is only asked when the IMAP server supports URLAUTH
        boolean smtpSFSupported = imapSFSupported && isSMTPCapabilitySupported(account, "BURL");
        if (imapSFSupported && smtpSFSupported)
            return true;
        return false;
    }

    /**
     * @param account must be non-null
     * @return true if IMAP IDLE support is enabled and IMAP IDLE is supported by server
     */
    public static boolean isIdleSupported(Account account) {
        EmailLog.e(LOG_TAG, "isIdleSupported");
        if(!EmailFeature.isIMAPPushEnabled()){
            EmailLog.e(LOG_TAG,"IMAP Idle support feature is not enabled");
            return false;
        }
        return isIMAPCapabilitySupported(account, "IDLE");
    }            

    /**
     * updates the FLAG field with the flag value to indicate IMAP Forwarded Flag verification has been done successfully
     * @param context
     * @param account
     */
    public static void setIMAPForwardedFlagVerified(Context context, Account account) {
        // Only applies to IMAP accounts with the forwarded-flag feature on. It sets bit 0x400000
        // and clears 0x800000, 0x200000 and 0x100000, so the verified state stays exclusive of the
        // other three.
        EmailLog.d(LOG_TAG, "setIMAPForwardedFlagVerified");
        
        if(!Controller.isImap(account.mId)){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is supported only for IMAP");
            return;
        }
        if(!EmailFeature.isIMAPForwardedFlagEnabled()){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is not enabled");
            return;
        }

        // Mark forwarded flag as supported
        account.mFlags |= 0x400000;

        //resetting these flags
        account.mFlags &= (~0x800000);
        account.mFlags &= (~0x200000);
        account.mFlags &= (~0x100000);
        // Writes only the flags column of the account row by id. The passed Account object was
        // already changed in memory, so caller and database agree after the update.
        ContentValues cv = new ContentValues();
        cv.put("flags", account.mFlags);
        Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, account.mId);
        context.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * updates the FLAG field with the flag value to indicate IMAP Forwarded Flag Support is disabled for that account
     * @param context
     * @param account
     */
    public static void disableIMAPForwardedFlagFeature(Context context, Account account) {
        // Mirror of setIMAPForwardedFlagVerified: it clears 0x400000, 0x200000 and 0x100000, then
        // sets 0x800000. isIMAPForwadedFlagVerificationDone will then report true, and
        // isIMAPForwadedFlagSupported false unless bit 0x200000 is set again.
        EmailLog.d(LOG_TAG, "disableIMAPForwardedFlagFeature");

        if(!Controller.isImap(account.mId)){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is supported only for IMAP");
            return;
        }
        if(!EmailFeature.isIMAPForwardedFlagEnabled()){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is not enabled");
            return;
        }
        
        //resetting these set flags if any
        account.mFlags &= (~0x400000);
        account.mFlags &= (~0x200000);
        account.mFlags &= (~0x100000);

        // Mark forwarded flag as not supported
        account.mFlags |= 0x800000;
        ContentValues cv = new ContentValues();
        cv.put("flags", account.mFlags);
        Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, account.mId);
        context.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * Returns if the IMAP keyword support check is done for the account, whether support 
     * is available or not
     * 
     * @param context non-null valid Context
     * @param account account record
     */
    public static boolean isIMAPForwadedFlagVerificationDone(Context context, Account account) {
        // Verification counts as done when either 0x400000 (set by setIMAPForwardedFlagVerified)
        // or 0x800000 (set by disableIMAPForwardedFlagFeature) is present; context is not used.
        if(((account.mFlags & 0x400000) != 0)||
                ((account.mFlags & 0x800000) != 0))
            return true;
        return false;
    }

    /**
     * Returns if the IMAP Forwarded Flag Support is supported for that account.  
     * Returns false and logs a message in case of error scenarios and unsupported 
     * scenarios
     * 
     * @param context non-null valid Context
     * @param account account record
     */
    public static boolean isIMAPForwadedFlagSupported(Context context, Account account) {
        EmailLog.d(LOG_TAG, "isIMAPForwadedFlagSupported");
        if(!Controller.isImap(account.mId)){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is supported only for IMAP");
            return false;
        }
        if(!EmailFeature.isIMAPForwardedFlagEnabled()){
            EmailLog.e(LOG_TAG,"IMAP Forwarded flag is not enabled");
            return false;
        }
        // Supported when 0x200000 or 0x400000 is set. An account with only 0x800000 therefore
        // reads as unsupported.
        if(((account.mFlags & 0x200000) != 0)||
                ((account.mFlags & 0x400000) != 0)){
            return true;
        }
        return false;        
    }
    
    
    /**
     * Does a dynamic check on the SMTP Server to see if the capability is supported
     * 
     * @param account must be non-null
     * @return true if the capability is supported by the server otherwise false
     */
    private static boolean isSMTPCapabilitySupported(Account account, String capability) {
        // Takes the sending HostAuth from the account, or loads it by key when it is not attached.
        // Capabilities come from a live Sender query, falling back to the stored mCapabilities
        // when the sender returns null. On MessagingException capabilityStr stays "", so the
        // contains test fails for any non-empty capability.
        EmailLog.e(LOG_TAG, "isSMTPCapabilitySupported");
        if(account == null){
            EmailLog.e(LOG_TAG,"Account is null");
            return false;
        }
        String capabilityStr = "";
        HostAuth hostauth = account.mHostAuthSend;
        if( hostauth == null ) {
            hostauth = HostAuth.restoreHostAuthWithId(Email.getEmailContext(), account.mHostAuthKeySend);
        }
        if( hostauth == null ) {
            Log.e(LOG_TAG,"No host auth to check protocol and capabilities");
            return false;
        }
        try {
            Context context = Email.getEmailContext();
            Sender sender = Sender.getInstance(context, account.getSenderUri(context));
            capabilityStr = sender.getSenderCapabilities();
            if(capabilityStr == null)
            	capabilityStr =hostauth.mCapabilities;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        if (capabilityStr == null) {
            Log.e(LOG_TAG, "Capabilities are null");
            return false;
        }
        return capabilityStr.contains(capability);
    }

    /**
     * Same lookup pattern as the SMTP check, but on the receiving HostAuth, and only for protocol
     * "imap". If the Store throws, capabilityStr stays "", parses to the set {""}, and any named
     * capability is reported missing.
     */
    private static boolean isIMAPCapabilitySupported(Account account, String capability) {
        EmailLog.e(LOG_TAG, "isIMAPCapabilitySupported");
        if(account == null){
            EmailLog.e(LOG_TAG,"Account is null");
            return false;
        }
        String capabilityStr = "";
        HostAuth hostauth = account.mHostAuthRecv;
        if( hostauth == null ) {
            hostauth = HostAuth.restoreHostAuthWithId(Email.getEmailContext(), account.mHostAuthKeyRecv);
        }
        if( hostauth == null ) {
            Log.e(LOG_TAG,"No host auth to check protocol and capabilities");
            return false;
        }
        String protocol = hostauth.mProtocol;
        if(!"imap".equals(protocol)){
            Log.e(LOG_TAG,"Non IMAP account");
            return false;
        }
        try {
            Context context = Email.getEmailContext();
            Store store = Store.getInstance(account.getStoreUri(context), context, null);
            capabilityStr = store.getCapabilities();
            if(capabilityStr == null)
            	capabilityStr =hostauth.mCapabilities;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        if (capabilityStr == null) {
            Log.e(LOG_TAG, "Capabilities are null");
            return false;
        }
        // Set membership requires an exact token. For example, "IDLE,UIDPLUS" contains IDLE, but
        // "IDLEX" does not.
        HashSet<String> cap = new HashSet<String>();
        parseCapabilities(cap, capabilityStr);
        if (cap.contains(capability))
            return true;
        return false;
    }

    /**
     * helper function to parse capability strings into a set
     * @param capSet a destination HashSet the capability strings are added to.
     * @param capStr A comma separated capability string. If it contains brackets,
     * only the part between the first '[' and the first ']' is parsed.
     */
    public static void parseCapabilities(HashSet<String> capSet, String capStr) {
        // Strips text outside the first bracket pair, so "[IDLE,URLAUTH]" becomes "IDLE,URLAUTH".
        // When ']' comes before '[', as in "a]b[c", substring throws; the exception is caught and
        // logged, and the whole string is used unchanged.
        try {
            if(capStr.contains("[") && capStr.contains("]")){
                capStr = capStr.substring(capStr.indexOf("[")+1,capStr.indexOf("]"));
            }
        } catch (Exception e) {
            Log.e("Email","parseCapabilities - Exception while parsing");
        }
        // Splits on commas without trimming, so "IDLE, URLAUTH" yields " URLAUTH" with a leading
        // space, which does not equal "URLAUTH" in an exact lookup.
        String[] capabilities = capStr.split(",");
        if(capabilities == null) {
            Log.e("Email", "IMAP server capabilities is null/empty");
            return;
        }
        try {
            for (int i = 0; i < capabilities.length; i++) {
                capSet.add(capabilities[i]);
            }
        } catch (Exception e) {
            Log.e("Email", "IMAP Capability parsing failed", e);
        }
    }

    // Indic keyboard - start

    public static boolean isDependentVowel(char primaryCodes) {
        // True when the char falls in any of the listed code point ranges or single values. The
        // second assignment ORs in a further group of ranges, so a match in either group is
        // enough.
        boolean specialMatraCheck = false;
        specialMatraCheck = ((primaryCodes >= 0x0093E && primaryCodes <= 0x00944)
                || (primaryCodes >= 0x00946 && primaryCodes <= 0x0094C)
                || (primaryCodes >= 0x00962 && primaryCodes <= 0x00963)
                || (primaryCodes >= 0x00951 && primaryCodes <= 0x00954)
                || (primaryCodes >= 0x009BE && primaryCodes <= 0x009CC)
                || (primaryCodes >= 0x009E2 && primaryCodes <= 0x009E3)
                || (primaryCodes == 0x009D7) || (primaryCodes >= 0x00A3E && primaryCodes <= 0x00A4C)
                || (primaryCodes >= 0x00ABE && primaryCodes <= 0x00ACC)
                || (primaryCodes >= 0x00AE2 && primaryCodes <= 0x00AE3)
                || (primaryCodes >= 0x00BBE && primaryCodes <= 0x00BCC) || (primaryCodes == 0x00BD7)
                || (primaryCodes >= 0x00C3E && primaryCodes <= 0x00C4C)
                || (primaryCodes >= 0x00C62 && primaryCodes <= 0x00C63)
                || (primaryCodes >= 0x00C55 && primaryCodes <= 0x00C56)
                || (primaryCodes >= 0x00CBE && primaryCodes <= 0x00CCC)
                || (primaryCodes >= 0x00CD5 && primaryCodes <= 0x00CD6)
                || (primaryCodes >= 0x00CE2 && primaryCodes <= 0x00CE3)
                || (primaryCodes >= 0x00D3E && primaryCodes <= 0x00D4C)
                || (primaryCodes >= 0x00D62 && primaryCodes <= 0x00D63)
                || (primaryCodes == 0x00D57) || (primaryCodes >= 0x00DCA && primaryCodes <= 0x00DDE)
                || (primaryCodes >= 0x00DF2 && primaryCodes <= 0x00DF3));
        specialMatraCheck = (specialMatraCheck || (primaryCodes >= 0x00B3E && primaryCodes <= 0x00B48)
                || (primaryCodes >= 0x00B4B && primaryCodes <= 0x00B4C)
                || (primaryCodes >= 0x00B62 && primaryCodes <= 0x00B63)
                || (primaryCodes >= 0x00B56 && primaryCodes <= 0x00B57));
        return specialMatraCheck;

    }

    /**
     * Matches exactly one code point, 0x00985; every other value returns false.
     */
    public static boolean isSpecialMatra(int primaryCodes) {

        boolean isSpecialMatra = false;
        switch (primaryCodes) {

            case 0x00985: {
                isSpecialMatra = true;
                break;
            }
        }
        return isSpecialMatra;
    }

    /**
     * True for any of the ten listed code points and false otherwise.
     */
    public static boolean isHalant(int primaryCode) {
        boolean isHalant = false;

        if (primaryCode == 0x0094D || primaryCode == 0x009CD || primaryCode == 0x00A4D
        		|| primaryCode == 0x00ACD|| primaryCode == 0x00BCD
        		|| primaryCode == 0x00C4D ||  primaryCode == 0x00CCD
        		|| primaryCode == 0x00D4D || primaryCode == 0x00DDF 
        		|| primaryCode == 0x00B4D)
        	{
            isHalant = true;
        }
        return isHalant;
    }

    /**
     * True for any of the six listed code points and false otherwise.
     */
    public static boolean isNuktaSymbol(int primaryCodes) {
        boolean nuktaCheck = false;
        	nuktaCheck = (primaryCodes == 0x0093C || primaryCodes == 0x009BC
        			|| primaryCodes == 0x00A3C || primaryCodes == 0x00ABC
        			|| primaryCodes == 0x00CBC || primaryCodes == 0x00B3C);

        return nuktaCheck;

    }

    /**
     * True when the value lies in one of the listed inclusive ranges or equals 0x00945 or 0x00B82.
     */
    public static boolean isSpecialVowel(int primaryCodes) {
    	
    	boolean specialVowelCheck =false;
    	specialVowelCheck = ((primaryCodes >= 0x00901 && primaryCodes <= 0x00903)
    			|| primaryCodes == 0x00945 
    			|| (primaryCodes >= 0x00981 && primaryCodes <= 0x00983)
    			|| (primaryCodes >= 0x00A01 && primaryCodes <= 0x00A03)
    			|| (primaryCodes >= 0x00A70 && primaryCodes <= 0x00A71)
    			|| (primaryCodes >= 0x00A81 && primaryCodes <= 0x00A83)
    			|| primaryCodes == 0x00B82
    			|| (primaryCodes >= 0x00C01 && primaryCodes <= 0x00C03)
    			|| (primaryCodes >= 0x00C82 && primaryCodes <= 0x00C83)
    			|| (primaryCodes >= 0x00D02 && primaryCodes <= 0x00D03)
    			|| (primaryCodes >= 0x00D82 && primaryCodes <= 0x00D83)
    			|| (primaryCodes >= 0x00B01 && primaryCodes <= 0x00B03));
    			
    	return specialVowelCheck;        
    }

    /**
     * getAttributes returns the window's params, and setAttributes must be called for the added
     * FLAG_FULLSCREEN bit to take effect. Other flags are left as they were.
     */
    public static void setHideIndicatorBar(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Clears only FLAG_FULLSCREEN and reapplies the params; this undoes setHideIndicatorBar.
     */
    public static void setShowIndicatorBar(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(params);
    }

    // Indic keyboard - end

    public static enum SEVEN_ENABLE_STATUS {
        NOT_INITIALIZED,
        ENABLED,
        DIABLED
    }

    private static SEVEN_ENABLE_STATUS m_seven_status = SEVEN_ENABLE_STATUS.NOT_INITIALIZED;

    /**
     * Backslash-escapes double quotes and backslashes and copies every other char. For example,
     * a"b\c becomes a\"b\\c. A null or empty input is logged and returns null, not an empty
     * string.
     */
    public static String addEscapeSeq(final String strInput) {
        String strOutput = null;

        if (TextUtils.isEmpty(strInput)) {
            Log.e(LOG_TAG, "[addEscapeSeq]Null or Empty String");
        } else {
            final StringBuilder outStr = new StringBuilder();
            final int mInStrSize = strInput.length();
            char ch;
            for (int i = 0; i < mInStrSize; i++) {
                ch = strInput.charAt(i);
                switch (ch) {
	                    case '"' :
	                        outStr.append("\\\"");
	                        break;
	                    case '\\':
	                        outStr.append("\\\\");
	                        break;
	                    default:
	                        outStr.append(ch);
	                        break;
                }
            }
            strOutput = outStr.toString();
        }
        return strOutput;
    }

	/**
	 * Subjects keyed by message id narrowed to int. Hashtable methods are synchronized, so
	 * concurrent senders can add entries.
	 */
	private static Hashtable<Integer, String> Notificationdata = new Hashtable<Integer, String>();
	public static void showSendingNotification_Start(Message message) {
		// Hashtable rejects null values, so a null subject is stored as an empty string.
		Notificationdata.put((int)message.mId, message.mSubject != null ? message.mSubject : "");
	}

    /**
     * True only for content-scheme URIs whose authority starts with "media" or with one other
     * fixed prefix; these are read through the content provider rather than EXIF.
     */
    private static boolean isMediaUri(Uri uri) {
        String authority = uri.getAuthority();
        return "content".equals(uri.getScheme()) && authority != null
                && (authority.startsWith("media") || authority.startsWith("com.samsung.android.memo"));
    }

     /**
     * Converts EXIF orientation values to degrees
     * @param exifOrientation EXIF orientation value from {@link android.media.ExifInterface}
     * @return exif orientation as degrees, CW
     */
    public static float exifOrientationToDegrees(final int exifOrientation) {
        // Any value other than the three rotation constants, including the flip and transpose
        // orientations, maps to 0.
        final float degrees;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            degrees = 0;
        }
        return degrees;
    }

    /**
     * Holder that lets the private getRotatedDegree return rotation and geotag presence together;
     * both start at 0 and false.
     */
    private static class ImageInfo {
        int exif_rotate_info;
        boolean hasGeoTag;
        
        ImageInfo()
        {
            exif_rotate_info  = 0;
            hasGeoTag =false;
        }
    }

    /**
     * Get Rotated Degree for JPEG file
     *
     * @param uri
     * @param mContext
     *
     */
    public static int getRotatedDegree(Uri uri,Context mContext) {
        // Only the rotation is returned, and it stays 0 when the URI is null, unrecognized, or
        // unreadable.
        ImageInfo info = new ImageInfo();
        getRotatedDegree(uri, mContext,info);
        return info.exif_rotate_info;
    }

    /**
     * Media URIs are read from the provider's orientation, latitude and longitude columns. A
     * latitude and longitude both equal to 0 count as no geotag. Other file or content URIs are
     * opened with ExifInterface on uri.getPath(). Any failure leaves degree 0 and hasGeoTag false.
     */
    private static void getRotatedDegree(Uri uri,Context mContext, ImageInfo info) {
      if (null == info) {
        return;
      }
      int degree = 0;
      boolean hasGeoTag = false;
      if (null != uri && isMediaUri(uri)) 
      {
        Cursor cur = null;
        try {
          double[] geotag_lat = new double[2];
          cur = mContext.getContentResolver().query(uri, null, null, null, null);
          if (cur != null && cur.moveToFirst()) {
            degree = cur.getInt(cur.getColumnIndexOrThrow("orientation"));
            geotag_lat[0] = cur.getFloat(cur.getColumnIndexOrThrow("latitude"));
            geotag_lat[1] = cur.getFloat(cur.getColumnIndexOrThrow("longitude"));
            if (geotag_lat[0] == 0 && geotag_lat[1] == 0) {
              hasGeoTag = false;
            } else {
              hasGeoTag = true;
            }
          }
        }catch(Exception ignore) {
        }finally  {
          if (cur != null) {
            cur.close();
          }  
        }
      }else if (null != uri &&("file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) ){
        try {
          float[] geoinfo = new float[2];
          ExifInterface exif = null;
          exif = new ExifInterface(uri.getPath());
          // An image without an orientation tag defaults to ORIENTATION_NORMAL, which converts to
          // 0 degrees.
          degree = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
          hasGeoTag = exif.getLatLong(geoinfo);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    info.exif_rotate_info = degree;
    info.hasGeoTag = hasGeoTag;
  }

    /**
     * True only when the current user id equals the owner user id.
     */
    public static boolean isUserAdmin() {
		return UserHandle.myUserId() == UserHandle.USER_OWNER;
	}
	
	
    /**
     * Checks whether the mailbox folder is server drafts sync folder
     * @param mailbox valid mailbox
     * @return returns true if it is a drafts folder. 
     */
    public static boolean isServerDraftsFolder(Context cntx, Mailbox mailbox) {
        // A server drafts folder requires drafts sync to be enabled globally, a mailbox with a
        // non-empty server id, an IMAP account, and mailbox type TYPE_DRAFTS. The mailbox null
        // test comes before any field is read.
        return (isDraftsSyncEnabled(cntx) && mailbox != null && !TextUtils.isEmpty(mailbox.mServerId)
                && isDraftsSyncEnabled(cntx,mailbox.mAccountKey) && mailbox.mType == Mailbox.TYPE_DRAFTS);
    }

    public static boolean isServerDraftsFolder(Context cntx, long mailboxKey) {
        // The global switch is tested first so no mailbox is loaded from the database when drafts
        // sync is off.
        if(!isDraftsSyncEnabled(cntx)) return false;
        
        Mailbox mb = Mailbox.restoreMailboxWithId(cntx, mailboxKey);
        if (isServerDraftsFolder(cntx,mb))
            return true;
        return false;
    }    

    /**
     * Loads the account's drafts mailbox and returns true only if it passes the server drafts
     * folder test; no drafts mailbox yields false.
     */
    public static boolean isServerDraftsFolderAvailable(Context cntx, long accountId) {
        if(!isDraftsSyncEnabled(cntx)) return false;
        
        Mailbox mb = Mailbox.restoreMailboxOfType(cntx, accountId, Mailbox.TYPE_DRAFTS);
        if (!isServerDraftsFolder(cntx,mb))
            return false;
        return true;
    }
    
    public static boolean isDraftsSyncEnabled(Context cntx,long accountId) {
        return isDraftsSyncEnabled(cntx) && Controller.isImap(accountId);
    }    

    /**
     * Both the build feature flag and the user preference must be on.
     */
    public static boolean isDraftsSyncEnabled(Context cntx) {
        if(!EmailFeature.isIMAPDraftSyncEnabled() || !Preferences.getPreferences(cntx).getEnableIMAPDraftsSync()){
            return false;
        }
        return true;
    }        
	
    /**
     * 
     * @param serverId server id of a message
     * @return true if the server id is a positive number
     */
    public static boolean isGenuineServerId(String serverId) {
        // For example, "42" returns true, while "0" and "-7" return false. "abc" makes parseLong
        // throw; the exception is printed and the result is false.
        if (!TextUtils.isEmpty(serverId)) {
            try {
                long id = Long.parseLong( serverId );
                if( id > 0) {
                    return true;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Does a deep copy on Message and returns the object
     * @param sourceMsg non-null source
     * @return new message object
     */
    public static Message makeDeepCopy(Message sourceMsg) {
        // Copies only the account, mailbox, mailbox type, message id, server id and display name
        // fields; every other field keeps the Message defaults. mId is -1 so the copy is not tied
        // to the source row, and the load state is set to unloaded.
        Message newMessage = new Message();
        newMessage.mId = -1; // Invalidate
        newMessage.mAccountKey = sourceMsg.mAccountKey;
        newMessage.mMailboxKey = sourceMsg.mMailboxKey;
        newMessage.mMailboxType = sourceMsg.mMailboxType;
        newMessage.mMessageId = sourceMsg.mMessageId;
        newMessage.mServerId = sourceMsg.mServerId;
        newMessage.mDisplayName = sourceMsg.mDisplayName;
        newMessage.mFlagLoaded = Message.FLAG_LOADED_UNLOADED;
        return newMessage;
    }
    
    public static boolean isRefreshable(Context cntx, long mailboxId, 
            boolean isActiveSyncAccount) {
    	// The mailbox's own answer is kept unless the mailbox is a drafts folder that passes the
    	// server drafts test, in which case refresh is forced to true.
    	boolean bIsRetVal = Mailbox.isRefreshable(cntx, mailboxId, isActiveSyncAccount);
		
		if( Mailbox.getMailboxType(cntx, mailboxId) == Mailbox.TYPE_DRAFTS )
		{
			if( isServerDraftsFolder(cntx, mailboxId) )
			{
				bIsRetVal = true;
			}
		}

		return bIsRetVal;
    }

    /**
     * When a keystore file exists in the app's files directory, its entries are counted using the
     * device id. An empty keystore is deleted; otherwise the upgrade activity is started. The
     * context is cast to Activity in that branch, so a non-activity context would throw there.
     */
    public static void checkKeystoreExistsAndMove(Context mContext) {
        Intent upgradeKeystoreIntent = new Intent(
                mContext, EmailUpgradeKeystoreActivity.class);
        File keyStore = new File(mContext.getApplicationContext().getFilesDir(), "keystore");

        if (keyStore.exists()) {
            try {
                if (CertificateMgr.getCountfromKeyStoreFile(mContext,
                        getDeviceId(mContext), keyStore) == 0) {
                    keyStore.delete();
                } else {
                    ((Activity) mContext).startActivity(upgradeKeystoreIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean checkCertificatesForInstall(Context mContext) {
        Intent installCertIntent = new Intent(
                mContext, SecurityCertificates.class);
        
        // The certificate screen is started only when pushed certificates are present, and the
        // context must be an Activity for the cast to succeed.
        boolean validCert = containsMDMPushedCertificates(mContext);
        if(validCert)
        {
            ((Activity) mContext).startActivity(installCertIntent);
        }
        
        return validCert;
    }
    
    public static boolean containsMDMPushedCertificates(Context context) {
        Preferences p = Preferences
                .getPreferences(context);
        // Needs a non-empty account list preference and CCM turned off. The split length test
        // rejects strings made only of commas: ",".split(",") returns a zero-length array.
        return (p.getMDMSmimeCertsAcc() != null && 
                !p.getMDMSmimeCertsAcc().equals("") && 
                p.getMDMSmimeCertsAcc().split(",").length > 0 &&
                !CertificateMgr.isCCMEnabled(context));
    }

	/**
	 * Landscape sets fullscreen and lays the window into the display's short edges (the platform's
	 * form of the Samsung edge screen's window flag). Any other value clears both.
	 * Nothing changes when the feature is unsupported or the activity is null.
	 */
	public static void updateIndicatorArea(Activity activity, int layout) {
		if (activity == null || !EmailFeature.isSupportCocktailbar(activity))
			return;

		if (layout == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(params);
		} else {
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
			activity.getWindow().setAttributes(params);
		}
	}	

	/**
	 * Each call builds a new AccountSetupbyCSC on the application context. When is_cameleonDATA is
	 * true, its isRoamPrefMenuDisplayed value is returned; otherwise the result is 1.
	 */
	public static int getRoamingPreference(Context context) {
		AccountSetupbyCSC mAccountSetupbyCSCCameleon = new AccountSetupbyCSC(context.getApplicationContext(), true);
		if (mAccountSetupbyCSCCameleon.is_cameleonDATA()) {
			return mAccountSetupbyCSCCameleon.isRoamPrefMenuDisplayed();
		} else {
			return 1;
		}
	}

}
