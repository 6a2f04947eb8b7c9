package com.norvavio.mail.rom.db.contact;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Contacts are scoped by myemail, the account's address. The "email" methods match on the email
 * column; whitelisted rows stay out of the lists.
 */
@Dao
public interface BContactDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(BContact... bcontacts);

    @Delete
    void delete(BContact user);

    @Update
    void update(BContact bcontact);

    @Query("DELETE FROM BContact WHERE myEmail = :email")
    void deleteAll(String email);

    @Query("DELETE FROM BContact WHERE  email = :email and myemail = :myemail")
    void delete(String email, String myemail);

    @Query("SELECT * FROM BContact ORDER BY pinyin ASC")
    LiveData<List<BContact>> getAll();

    /**
     * Emits a new list whenever the table changes. Names that start with a letter come first.
     */
    @Query("SELECT * FROM BContact WHERE myemail = :myemail AND whitelist != 1 ORDER BY case when substr(lower(pinyin),1,1) BETWEEN 'a' and 'z' then 1 else 0 end desc, pinyin")
    LiveData<List<BContact>> loadAllByEmail(String myemail);

    @Query("SELECT * FROM BContact WHERE _id = :uid")
    Cursor selectById(long uid);

    /**
     * Returns null when the account holds no entry for this address.
     */
    @Query("SELECT * FROM BContact WHERE myemail = :myemail AND email = :email")
    BContact loadByEmail(String email, String myemail);

    /**
     * emailWhere goes to LIKE as given, so callers add any % wildcards.
     */
    @Query("SELECT * FROM BContact WHERE myemail = :myemail AND whitelist != 1 AND ( name LIKE  :emailWhere or  email LIKE  :emailWhere)  ORDER BY pinyin ASC")
    List<BContact> loadContacts(String emailWhere, String myemail);

    /** The entry of an address in an account, as the conversation's contact view looks it up. */
    default BContact find(String email, String myemail) {
        return loadByEmail(email, myemail);
    }
}
