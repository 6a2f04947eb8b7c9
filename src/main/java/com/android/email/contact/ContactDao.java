package com.android.email.contact;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    @Insert
    void insertContactList(List<Contact> contactList);
    @Delete
    void deleteContacts(List<Contact> contactsToDelete);
    /**
     * The caller supplies any LIKE wildcards. Returns at most 5 rows, most frequent first.
     */
    @Query("select * from contact where email like :address order by `frequency` desc limit 5")
    List<Contact> findContactsByAddress(String address);

    @Query("Select * from contact")
        List<Contact> getContacts();

    /**
     * The contacts of one account: photoUri holds the address of the account the contact belongs to.
     */
    @Query("select * from contact where photoUri = :myEmail")
    List<Contact> getContacts(String myEmail);

    /**
     * A VIP contact is stored with frequency 1.
     */
    @Query("select * from contact where frequency = 1")
    List<Contact> getVipContacts();
    /**
     * Returns at most 5 contacts whose email matches address and whose name does not match name.
     */
    @Query("select * from contact where email like :address and name not like :name limit 5")
    List<Contact> searchContacts(String address, String name);


    /**
     * Exact match on both columns. Room returns null when no row matches.
     */
    @Query("select * from Contact where email = :string and name = :name")
    Contact findContact(String string, String name);

    @Query("select * from contact where name like :address")
    List<Contact> findContactsByName(String address);
    /**
     * Inserts use Room's default abort strategy, so a duplicate contactId throws.
     */
    @Insert
    void insertContact(Contact... newContact);
    @Insert
    void insertContacts(List<Contact> contacts);
    /**
     * The row is matched by the contactId primary key.
     */
    @Update
    void updateContact(Contact contact);
    @Query("select * from contact")
    List<Contact> getAllContacts();

}
