/*
 * Keeps an in-memory list of the platform user dictionary's words, for the default locale and for
 * entries with no locale, and answers lookups against it. A ContentObserver only marks the copy
 * stale, and checkReloadDictionary reloads it when marked. Words given to addWord are staged
 * separately and count as valid at once. On commit they are written to the provider and merged
 * into the main list.
 */
package com.android.email.activity.utils.spellcheck;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserDictionary extends Dictionary {

    private static final String[] PROJECTION = {
            android.provider.UserDictionary.Words._ID, android.provider.UserDictionary.Words.WORD,
            android.provider.UserDictionary.Words.FREQUENCY
    };

    private static final int INDEX_WORD = 1;

    private static final int INDEX_FREQUENCY = 2;

    private static Context mContext = null;

    private static class LazyHolder {
        private static final UserDictionary INSTANCE = new UserDictionary();
    }

    /**
     * mContext must be set before LazyHolder is first touched, since the constructor reads it;
     * only the first call's context builds the instance.
     */
    public static UserDictionary getInstance(final Context context) {
        mContext = context;
        return LazyHolder.INSTANCE;
    }

    private ArrayList<String> mWordList;
    private ArrayList<String> mNewWordList;

    private ContentObserver mObserver;

    private boolean mRequiresReload;

    private UserDictionary() {
        final ContentResolver cres = mContext.getContentResolver();
        final Uri uri = android.provider.UserDictionary.Words.CONTENT_URI;
        // onChange only sets a flag, and the actual query waits for checkReloadDictionary; the
        // registration below also covers descendant URIs.
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean self) {
                mRequiresReload = true;
            }
        };
        cres.registerContentObserver(uri, true, mObserver);
        loadDictionary();
    }

    private synchronized void loadDictionary() {
        if (mWordList == null) {
            mWordList = new ArrayList<String>();
        }
        // The selection keeps rows whose locale is null or equals the default locale's text, such
        // as "en_US".
        final Cursor cursor = mContext.getApplicationContext().getContentResolver().query(
                android.provider.UserDictionary.Words.CONTENT_URI, PROJECTION, "("
                        + android.provider.UserDictionary.Words.LOCALE
                        + " IS NULL) or (" + android.provider.UserDictionary.Words.LOCALE + "=?)",
                new String[] {
                    Locale.getDefault().toString()
                }, null);
        // With no cursor the old list is kept, yet the stale flag is still cleared.
        if (cursor != null) {
            addWords(cursor);
        }
        mRequiresReload = false;
    }

    private void addWords(Cursor cursor) {
        // Clearing first makes a reload replace the list rather than append to it.
        clearDictionary();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String word = cursor.getString(INDEX_WORD);
                cursor.getInt(INDEX_FREQUENCY);
                // Keeps words of up to 47 chars; a 48-char entry is skipped.
                if (word.length() < 48) {
                    mWordList.add(word);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    private void clearDictionary() {
        mWordList.clear();
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        boolean flag = false;
        // Words are compared without regard to case.
        String testWord = word.toString().toLowerCase();
        // Linear, case-insensitive scans: committed words first, then staged ones.
        if (mWordList != null || mNewWordList != null) {
            if (mWordList != null) {
                for (String str : mWordList) {
                    if (testWord.compareToIgnoreCase(str) == 0) {
                        flag = true;
                        return flag;
                    }
                }
            }

            if (flag == false && mNewWordList != null) {
                for (String str : mNewWordList) {
                    if (testWord.compareToIgnoreCase(str) == 0) {
                        flag = true;
                         return flag;
                    }
                }
            }
        }
        return flag;

    }

    @Override
    public List<String> getSuggestion(String test) {
        return null;
    }

    public void addWord(String test) {
        if (mNewWordList == null) {
            mNewWordList = new ArrayList<String>();
        }
        mNewWordList.add(test);
    }

    @Override
    public void commit() {
        if (mNewWordList != null) {
            for (String str : mNewWordList) {
                android.provider.UserDictionary.Words.addWord(mContext, str, 1, 1);
            }
            // mWordList already exists because the constructor loaded it. Staged words move into
            // it and the staging list is emptied, so a second commit does not add them again.
            mWordList.addAll(mNewWordList);
            mNewWordList.clear();
        }
    }

    /**
     * Returns the live list, so later reloads and commits show through it.
     */
    public ArrayList<String> getWordList() {
        return mWordList;
    }

    public void checkReloadDictionary() {
        if (mRequiresReload) {
            loadDictionary();
        }
    }
}
