/*
 * SQLiteOpenHelper for a single email table that holds addresses with a display name, a use
 * frequency and a last-use time. onCreate builds the table. onUpgrade adds display_name to
 * databases older than version 2, and if that ALTER fails it drops and rebuilds the table.
 */
package com.meizu.commonwidget;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 用于管理最近联系人表
 *
 */
public class RecipientDbHelper extends SQLiteOpenHelper {
    
    protected RecipientDbHelper() {
    	super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
	}
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS email "
                + "(_id INTEGER PRIMARY KEY," + "email TEXT,"
                + "display_name TEXT," + "frequence INTEGER,"
                + "last_time INTEGER" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("RecipientDbHelper", "Upgrading database from version " +
                oldVersion + " to " + newVersion);
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE email ADD COLUMN display_name TEXT;");
            } catch (SQLException e) {
                // Rebuilding through onCreate discards the stored rows but leaves the current
                // schema in place.
                db.execSQL("DROP TABLE IF EXISTS email");
                onCreate(db);
            }
        }
    }
}
