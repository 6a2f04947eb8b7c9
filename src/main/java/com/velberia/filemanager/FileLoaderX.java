/*
 * Loads, on a background thread, the subdirectories directly inside one path and hands them to the
 * loader's caller as a list. The list is cached in a field. onStartLoading delivers any cached
 * list at once, then reloads only when content has changed or nothing is cached yet, while
 * loadInBackground replaces the cache with a fresh listing. Only the constructor taking a path
 * sets it; with the other two, every load returns the cached list, which stays null.
 */
package com.velberia.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;

public class FileLoaderX extends AsyncTaskLoader<ArrayList<File>> {

    private static final String TAG = "FileLoader";
    private String mPath;
    private ArrayList<File> mFileEntries;

    public FileLoaderX(Context context) {
        super(context);
    }

    public FileLoaderX(Context context, Bundle args) {
        super(context);
    }

    public FileLoaderX(Context context, Bundle args, String path) {
        super(context);
        this.mPath = path;
    }

    @Override
    public ArrayList<File> loadInBackground() {
        if (!TextUtils.isEmpty(mPath)) {
            File[] files = new File(mPath).listFiles();
            if (files != null) {
                // A new list is built whenever the directory can be listed. A missing or
                // unreadable path returns the previous result, which may be null.
                mFileEntries = new ArrayList<File>();
                // Plain files are skipped. For example, a folder holding directories Music and
                // Photos and a file notes.txt yields only Music and Photos.
                for(File file : files) {
                    if (file.isDirectory()){
                        mFileEntries.add(file);
                    }
                }
            }
        }
        return mFileEntries;
    }

    @Override
    public void deliverResult(ArrayList<File> data) {
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mFileEntries != null) {
            deliverResult(mFileEntries);
        }
        // This runs after the cached delivery, so the caller sees old data first.
        // takeContentChanged also clears the changed flag, so one change forces only one reload.
        if (takeContentChanged() || mFileEntries == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }
}
