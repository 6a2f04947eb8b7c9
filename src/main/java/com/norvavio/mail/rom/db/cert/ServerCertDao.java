package com.norvavio.mail.rom.db.cert;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import certentity.ServerCert;

@Dao
public interface ServerCertDao {

    /**
     * Returns null when no certificate is stored for this email.
     */
    @Query("select * from server_cert where email = :email")
    ServerCert queryByEmail(String email);

    @Query("delete from server_cert where id=:targetId")
    void deleteById(long targetId);

    /**
     * A row with the same key is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ServerCert serverCert);

}
