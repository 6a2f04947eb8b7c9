/*
 * A content provider with two jobs. openFile and delete map a Uri under the provider's authority
 * to a path in the app's data directory, which is the parent of its files directory. They refuse
 * any path that resolves outside that directory, then open or delete the file. query uses the
 * first path segment to answer one-row boolean lookups: either a project flag named by the second
 * segment, or the stored APN proxy setting. getType, insert and update do nothing.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.email.Preferences;
import com.android.email.ProjectsConfigUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

	/**
	 * openFile and delete replace this prefix with the data directory path to turn a Uri into a
	 * file path.
	 */
	static String AUTHORITES = "content://com.android.email.fileprovider";
	static String PROJECT_MODE = "project";
	static String EXCHANGE_APN = "apn_proxy";
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Context ctx = getContext();
		File file = ctx.getFilesDir();
		// Removing /files from the files directory path gives its parent, e.g.
		// /data/data/pkg/files becomes /data/data/pkg.
		String path = file.getAbsolutePath().replace("/files", "");
		File baseDir = new File(path);
		// For example, <authority>/cache/a.eml becomes /data/data/pkg/cache/a.eml.
		path = uri.toString().replace(AUTHORITES, path);
		
		File f = new File(path);
		// Canonical paths resolve .. segments and symbolic links, so a Uri such as
		// <authority>/../other is refused.
		if (!isInsideDir(baseDir, f)) {
		    throw new FileNotFoundException(uri.toString());
		}
		// Missing parent folders are created even for read requests.
		if(f.getParentFile().exists() == false)
		    f.getParentFile().mkdirs();

		// Only the exact mode w opens for writing, creating or truncating the file. Any other mode
		// string, including rw, opens read-only.
		if(mode.equals("w"))
		{
		    int fileMode = ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE;
		    return ParcelFileDescriptor.open(f, fileMode);
		}
		else {
		    // A missing file gives null rather than FileNotFoundException.
		    if(f.exists() == false) return null;
		    return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        Context ctx = getContext();
        File file = ctx.getFilesDir();
        String path = file.getAbsolutePath().replace("/files", "");
        File baseDir = new File(path);
        path = uri.toString().replace(AUTHORITES, path);
        
        File f = new File(path);
        if (!isInsideDir(baseDir, f)) {
            return 0;
        }
        // Returns 1 only if the file existed and was removed. Paths outside the base and failed
        // deletes return 0.
        if(f.exists() == true && f.delete()) return 1;
		return 0;
	}

	/**
	 * Accepts the base itself or anything below it. The separator is appended so that a sibling
	 * such as /data/app2 does not match the base /data/app.
	 */
	private static boolean isInsideDir(File baseDir, File f) {
	    try {
	        String base = baseDir.getCanonicalPath();
	        String target = f.getCanonicalPath();
	        return target.equals(base) || target.startsWith(base + File.separator);
	    } catch (IOException e) {
	        return false;
	    }
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    // The first path segment picks the lookup and is compared ignoring case, e.g.
	    // <authority>/project/NAME. Any other value returns null.
	    String modeValue = uri.getPathSegments().get(0);
	    if (modeValue.equalsIgnoreCase(PROJECT_MODE)) {
	        return queryProjectMacro(uri, projection);
        }
	    else if(modeValue.equalsIgnoreCase(EXCHANGE_APN)){
	        return queryExchangeApn(uri, projection);
	    }
		return null;
	}
	
	/**
	 * Fills only column 0, with 1 or 0 from the stored preference; any other requested columns
	 * stay null.
	 */
	private MatrixCursor queryExchangeApn(Uri uri, String[] projection) {
	    final MatrixCursor cursor = new MatrixCursor(projection);
        boolean result = Preferences.getPreferences(getContext()).getApnProxy();
        Object[] ret = new Object[projection.length];
        if (result)
            ret[0] = 1;
        else
            ret[0] = 0;
        cursor.addRow(ret);
        return cursor;
    }

    private MatrixCursor queryProjectMacro(Uri uri, String[] projection) {
	    // The second path segment names the project flag to look up.
	    final String modeValue = uri.getPathSegments().get(1);
        boolean result = ProjectsConfigUtils.getProjectMacro(getContext(), modeValue);
        final MatrixCursor cursor = new MatrixCursor(projection);
        final Object[] ret = new Object[projection.length];
        if (result)
            ret[0] = 1;
        else
            ret[0] = 0;
        cursor.addRow(ret);
        return cursor;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
