package com.email.sdk.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.email.sdk.core.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The SDK's contact database, opened over an older one. */
@RunWith(RobolectricTestRunner.class)
public class ContactDBHelperTest {

    /** A contact stored without pinyin gets its name's pinyin alone, as the name is written. */
    @Test
    public void upgradeFromVersion4FillsEmptyPinyin() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.init(app);
        File file = app.getDatabasePath("Contact.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table contact_table (id integer primary key autoincrement, name text, email text not null,"
                + " blacklist integer default 0, writelist integer default 1, weight REAL default 1.0, nickname text,"
                + " pinyin text, fristpinyin text, isenable integer default 1, myemail text, lasttime text,"
                + " timeStamp integer, selected text)");
        old.execSQL("create table nick_table (key text not null, len integer, email text not null)");
        old.execSQL("create table crowdsourcing (_id integer primary key autoincrement, source_type_id integer,"
                + " data1 text, data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text,"
                + " data9 text)");
        old.execSQL("insert into contact_table (name, email, pinyin, myemail) values"
                + " ('Tom & Jerry', 'tom@example.com', '', 'me@example.com')");
        old.setVersion(4);
        old.close();

        ContactDBHelper.INSTANCE.getDatabase();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select pinyin from contact_table where email='tom@example.com'", null)) {
            c.moveToFirst();
            assertEquals("Tom & Jerry", c.getString(0));
        } finally {
            db.close();
        }
    }
}
