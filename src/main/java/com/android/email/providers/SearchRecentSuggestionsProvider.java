package com.android.email.providers;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search queries the user made, newest first, for the search screen's suggestions. Each query
 * is kept once (a repeated query moves to the front) in suggestions.db.
 */
public class SearchRecentSuggestionsProvider {

    private static final String DATABASE_NAME = "suggestions.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "suggestions";
    private static final String QUERY = "query";
    private static final String DATE = "date";

    private final SQLiteOpenHelper helper;

    public SearchRecentSuggestionsProvider(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, " + QUERY
                        + " TEXT UNIQUE ON CONFLICT REPLACE, " + DATE + " LONG)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    public void saveRecentQuery(String query) {
        ContentValues values = new ContentValues(2);
        values.put(QUERY, query);
        values.put(DATE, System.currentTimeMillis());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** The saved queries that start with the given text, newest first. */
    public Cursor querySuggestions(String prefix) {
        String start = prefix == null ? "" : prefix;
        return helper.getReadableDatabase().query(TABLE,
                new String[] {"_id", QUERY + " AS " + SearchManager.SUGGEST_COLUMN_QUERY},
                "substr(" + QUERY + ", 1, ?) = ?",
                new String[] {Integer.toString(start.length()), start}, null, null,
                DATE + " DESC");
    }

    public void clearHistory() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    public void clearRecentSuggestions() {
        clearHistory();
    }

    /** Closes the database once a batch of queries is saved. */
    public void flush() {
        helper.close();
    }
}
