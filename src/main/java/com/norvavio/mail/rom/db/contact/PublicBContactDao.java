package com.norvavio.mail.rom.db.contact;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PublicBContactDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PublicBContact bcontact);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PublicBContact> bcontacts);

    /**
     * Removes every row, whatever its address.
     */
    @Query("DELETE FROM public_blacklist_contact")
    void deleteAll();

    /**
     * Returns null when the public list does not hold this address.
     */
    @Query("SELECT * FROM public_blacklist_contact WHERE email = :email")
    PublicBContact loadBContact(String email);

    /** The WPS application's name for the same lookup. */
    default PublicBContact find(String email) {
        return loadBContact(email);
    }
}
