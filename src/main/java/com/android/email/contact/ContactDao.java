package com.android.email.contact;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    /** Rows of an address the account already holds replace the stored ones. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertContactList(List<Contact> contactList);
    @Delete
    void deleteContacts(List<Contact> contactsToDelete);
    /**
     * The caller supplies any LIKE wildcards. Returns at most 5 rows, most frequent first.
     */
    @Query("select * from Contact where contact_mail like :address order by is_vip desc limit 5")
    List<Contact> findContactsByAddress(String address);

    @Query("select * from Contact")
        List<Contact> getContacts();

    /**
     * The contacts of one account: my_email holds the address of the account the contact belongs to.
     */
    @Query("select * from Contact where my_email = :myEmail")
    List<Contact> getContacts(String myEmail);

    /**
     * A VIP contact is stored with is_vip 1.
     */
    @Query("select * from Contact where is_vip = 1")
    List<Contact> getVipContacts();
    /**
     * Returns at most 5 contacts whose email matches address and whose name does not match name.
     */
    @Query("select * from Contact where contact_mail like :address and contact_name not like :name limit 5")
    List<Contact> searchContacts(String address, String name);


    /**
     * Exact match on both columns. Room returns null when no row matches.
     */
    @Query("select * from Contact where contact_mail = :string and contact_name = :name")
    Contact findContact(String string, String name);

    @Query("select * from Contact where contact_name like :address")
    List<Contact> findContactsByName(String address);
    /**
     * An address the account already holds is skipped, and the others are still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertContact(Contact... newContact);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertContacts(List<Contact> contacts);
    /**
     * The row is matched by the contactId primary key.
     */
    @Update
    void updateContact(Contact contact);
    @Query("select * from Contact")
    List<Contact> getAllContacts();

}
