package com.norvavio.mail.rom.db.contact;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import contactentity.PublicBContact;

import java.util.List;

@Dao
public interface PublicBContactDao {

    /**
     * Returns null when no public contact has this name.
     */
    @Query("select * from public_contact where name = :targetName")
    PublicBContact queryByName(String targetName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PublicBContact> contact);

    /**
     * Removes every row, whatever its name.
     */
    @Query("delete  from public_contact")
    void deleteAll();
}
