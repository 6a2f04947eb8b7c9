package com.email.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.email.sdk.customUtil.sdk.ContentValues2;
import com.email.sdk.customUtil.sdk.WarpCursor;
import com.email.sdk.smime.db.CertificateDBHelper;

/** The SDK's database: its schema is created on the first open, rows go in and come back through its cursor. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDataBaseTest {
  @Test
  public void certificatesAreStoredAndReadBack() {
    SQLiteDataBase db = CertificateDBHelper.INSTANCE.getDatabase1();
    ContentValues2 values = new ContentValues2();
    values.putString("uid", "cert-1");
    values.putLong("accountKey", 7L);
    values.putInt("trust", 0);
    assertTrue(db.insert("certificates", values, 0) > 0);
    // The same account and uid again replaces the row (the table's unique constraint).
    values.putInt("trust", 1);
    assertTrue(db.insert("certificates", values, 0) > 0);

    WarpCursor cursor = db.selectSimple("certificates", new String[] {"_id", "uid", "trust"}, "accountKey=?",
        new Object[] {7L}, null, null, false);
    assertEquals(1, cursor.getCount());
    assertEquals(0, cursor.getColumnIndex("_id"));
    assertEquals(2, cursor.getColumnIndex("trust"));
    assertFalse(cursor.isAfterLast());
    assertTrue(cursor.moveToFirst());
    assertEquals("cert-1", cursor.getString(1));
    assertEquals(Integer.valueOf(1), cursor.getInt(2));
    // Moves stop one past the last row, where values read as null.
    assertFalse(cursor.moveToNext());
    assertTrue(cursor.isAfterLast());
    assertEquals(null, cursor.getString(1));
  }
}
