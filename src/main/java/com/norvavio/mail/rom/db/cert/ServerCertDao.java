/*
 * Stores server certificates per account in the ServerCert table through Room. Inserts replace a
 * clashing row. Rows are removed one at a time, by uid within an account, or for a whole account.
 * They are read back as an observable list per account, a raw cursor by row id, or a single row by
 * uid.
 */
package com.norvavio.mail.rom.db.cert;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ServerCertDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ServerCert... certs);

    @Delete
    void delete(ServerCert serverCert);

    @Update
    void update(ServerCert serverCert);

    /**
     * Both uid and account must match, so a certificate with the same uid under another account
     * stays.
     */
    @Query("DELETE FROM ServerCert WHERE  uid = :uid and accountKey = :accountKey")
    void delete(String uid, long accountKey);

    @Query("DELETE FROM ServerCert WHERE accountKey = :accountKey")
    void delete(long accountKey);

    /**
     * The LiveData emits a fresh list each time Room sees the table change.
     */
    @Query("SELECT * FROM ServerCert where accountKey = :accountKey")
    LiveData<List<ServerCert>> getAllCert(long accountKey);

    @Query("SELECT * FROM ServerCert WHERE _id = :id")
    Cursor selectById(long id);

    /**
     * Returns null when no certificate is stored under this uid.
     */
    @Query("SELECT * FROM ServerCert WHERE uid = :uid ")
    ServerCert loadByUid(String uid);
}
