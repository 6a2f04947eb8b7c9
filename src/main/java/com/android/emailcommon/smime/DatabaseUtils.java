/*
 * Keeps a context, a content URI and two path strings in static fields set by the setters, then
 * reads and writes rows of that content provider that are matched by their "dp" column. setContext
 * and setCONTENT_URI must be called before query, update or insert, because those calls
 * dereference mContext and pass CONTENT_URI. The getters each run query and scan the cursor for
 * one column. updateOrInsert either changes the first matching row or adds a new one.
 */
package com.android.emailcommon.smime;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtils {
	public static String DATABASE_PATH = null;
	public static String CRL_DIR_PATH = null;
	private static Context mContext = null;
	private static Uri CONTENT_URI = null;
	/**
	 * The getters read by position, so this order is relied on: 0 _id, 2 crlLocation, 3
	 * nextUpdate, 4 lastUsed, 5 freshestCrl.
	 */
	private static final String[] CONTENT_PROJECTION = new String[] { "_id", "dp", "crlLocation", "nextUpdate",
			"lastUsed", "freshestCrl" };

	public static void setDATABASE_PATH(String dATABASE_PATH) {
		DATABASE_PATH = dATABASE_PATH;
	}

	public static void setCRL_DIR_PATH(String cRL_DIR_PATH) {
		CRL_DIR_PATH = cRL_DIR_PATH;
	}

	/**
	 * @param mContext
	 *            the mContext to set
	 */
	public static void setContext(Context mContext) {
		DatabaseUtils.mContext = mContext;
	}

	/**
	 * @param contentUri
	 *            the contentUri to set
	 */
	public static void setCONTENT_URI(Uri contentUri) {
		DatabaseUtils.CONTENT_URI = contentUri;
	}

	public static Cursor query(String urlKey) {
		// String.valueOf turns a null key into the text "null", so a null key matches only rows
		// whose dp is that literal text.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
				"dp=?", new String[] { String.valueOf(urlKey) }, null);
		return cursor;
	}

	public static String getLocalCRLPath(String urlKey) {
		String crlLocation = null;
		Cursor cursor = null;
		try {
			cursor = query(urlKey);
			if (cursor != null) {
				// take the first row that has a value
				while (cursor.moveToNext() && (crlLocation = cursor.getString(2)) == null) {
				}
			}

		} catch (Exception e) {
			// Any failure, including a null context before setContext, is printed and swallowed,
			// so the caller just gets null.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return crlLocation;
	}

	public static String getFreshestCrlUrl(String urlKey) {
		String freshestCrl = null;
		Cursor cursor = null;
		try {
			cursor = query(urlKey);
			if (cursor != null) {
				while (cursor.moveToNext() && (freshestCrl = cursor.getString(5)) == null) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return freshestCrl;
	}

	public static long getNextUpdateTime(String urlKey) {
		long nextUpdate = -1;
		Cursor cursor = null;
		try {
			cursor = query(urlKey);
			if (cursor != null) {
				// A stored 0 counts as absent. The result is -1 only when no row is read, and 0
				// when every row read holds 0.
				while (cursor.moveToNext() && (nextUpdate = cursor.getLong(3)) == 0) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nextUpdate;
	}

	public static long getLastUsedTime(String urlKey) {
		long lastUsed = -1;
		Cursor cursor = null;
		try {
			cursor = query(urlKey);
			if (cursor != null) {
				while (cursor.moveToNext() && (lastUsed = cursor.getLong(4)) == 0) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastUsed;
	}

	public static void update(long id, ContentValues cv) {
		// Appending the id makes the update hit that single row without a selection.
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
		mContext.getContentResolver().update(uri, cv, null, null);
	}

	public static void insert(ContentValues cv) {
		mContext.getContentResolver().insert(CONTENT_URI, cv);
	}

	public static void updateOrInsert(String url, String crlLocation, long nextUpdateTime, String freshestCrlUrl,
			long lastUsedTime) {
		Cursor cursor = null;
		try {
			cursor = query(url);
			// Only the first matching row is updated; other rows with the same dp are left as they
			// are.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				long id = cursor.getLong(0);
				ContentValues cv = new ContentValues();
				if (crlLocation != null) {
					cv.put("crlLocation", crlLocation);
				}
				// Values are added to cv only when they are not sentinels, so columns left out
				// keep their stored values. nextUpdate skips only -1, while lastUsed skips 0 and
				// negatives.
				if (nextUpdateTime != -1) {
					cv.put("nextUpdate", nextUpdateTime);
				}
				if (freshestCrlUrl != null) {
					cv.put("freshestCrl", freshestCrlUrl);
				}
				if(lastUsedTime > 0)
				{
					cv.put("lastUsed", lastUsedTime);
				}
				update(id, cv);
			} else {
				ContentValues cv = new ContentValues();
				// A null url inserts a row with no dp, which query can never find again.
				if (url != null) {
					cv.put("dp", url);
				}
				if (crlLocation != null) {
					cv.put("crlLocation", crlLocation);
				}
				if (nextUpdateTime != -1) {
					cv.put("nextUpdate", nextUpdateTime);
				}
				if (freshestCrlUrl != null) {
					cv.put("freshestCrl", freshestCrlUrl);
				}
				if (lastUsedTime > 0) {
					cv.put("lastUsed", lastUsedTime);
				}
				insert(cv);
			}

		} catch (Exception e) {
			// Failures are printed and not rethrown, so callers cannot tell whether the write
			// happened.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; for 5000 bytes that is one read of 4096
	 * and then 904. The total is kept as a long so the method can return -1 past
	 * Integer.MAX_VALUE. Neither stream is closed.
	 */
	public static int copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0L;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

}
