/*
 * Stores, reads and searches Contact rows in a Room database through prepared SQL. Four statement
 * adapters are built once in the constructor, and each binds a Contact's fields to positional
 * parameters. Write methods wrap one adapter call in a database transaction. Read methods acquire
 * a pooled query, bind arguments, turn each cursor row into a new Contact, and close the cursor
 * and release the query in a finally block. Writes and reads share one field-to-column mapping:
 * contactId to _id, name to contact_name, email to contact_mail, frequency to is_vip, displayName
 * to sort_letters, and photoUri to my_email.
 */
package com.android.email.contact;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContactDao_Impl implements ContactDao {

	/**
	 * Shared by all adapters and queries; its transaction calls bracket each of the write methods
	 * here.
	 */
	private final RoomDatabase database;

	/**
	 * Insert that skips any row breaking a unique or primary key constraint instead of failing;
	 * used by insertContacts and insertContactArray.
	 */
	private final EntityInsertionAdapter<Contact> insertAdapter;

	/**
	 * Insert that overwrites a conflicting row with the new values; used only by
	 * insertContactList.
	 */
	private final EntityInsertionAdapter<Contact> replaceAdapter;

	/**
	 * Delete keyed on _id alone; no other field of the passed Contact is read.
	 */
	private final EntityDeletionOrUpdateAdapter<Contact> deleteAdapter;

	/**
	 * Full-row update keyed on _id; used by updateContact.
	 */
	private final EntityDeletionOrUpdateAdapter<Contact> updateAdapter;

	/**
	 * Each adapter pairs a SQL string with a bind method, and the parameter positions in bind must
	 * match the column order in that string.
	 */
	public ContactDao_Impl(RoomDatabase database) {
		this.database = database;

		this.insertAdapter = new EntityInsertionAdapter<Contact>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Contact contact) {
				// With nullif(?, 0) in the query, an id of 0 reaches the table as NULL, while any
				// other id is stored as given. Example: contactId 0 becomes NULL, and 42 stays 42.
				statement.bindLong(1, contact.getContactId());
				// A null string is bound as SQL NULL explicitly rather than passed to bindString;
				// each text column below follows the same pattern.
				if (contact.getName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, contact.getName());
				}
				if (contact.getEmail() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, contact.getEmail());
				}
				// frequency is written into the is_vip column, so the is_vip = 1 filter in
				// getAllContacts tests this value.
				statement.bindLong(4, contact.getFrequency());
				if (contact.getDisplayName() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, contact.getDisplayName());
				}
				if (contact.getPhotoUri() == null) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, contact.getPhotoUri());
				}
			}

			@Override
			public String createQuery() {
				// OR IGNORE drops a row that violates a unique or primary key constraint without
				// an error, and the rest of the batch still runs.
				return "INSERT OR IGNORE INTO `Contact` (`_id`,`contact_name`,`contact_mail`,`is_vip`,`sort_letters`,`my_email`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};

		this.replaceAdapter = new EntityInsertionAdapter<Contact>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Contact contact) {
				// Bindings are identical to the insert adapter; only the conflict clause in the
				// query differs.
				statement.bindLong(1, contact.getContactId());
				if (contact.getName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, contact.getName());
				}
				if (contact.getEmail() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, contact.getEmail());
				}
				statement.bindLong(4, contact.getFrequency());
				if (contact.getDisplayName() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, contact.getDisplayName());
				}
				if (contact.getPhotoUri() == null) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, contact.getPhotoUri());
				}
			}

			@Override
			public String createQuery() {
				// OR REPLACE deletes any existing row that conflicts on a unique key before
				// inserting, so the stored row ends up with exactly the new values.
				return "INSERT OR REPLACE INTO `Contact` (`_id`,`contact_name`,`contact_mail`,`is_vip`,`sort_letters`,`my_email`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};
		this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Contact contact) {
				// Only parameter 1 is bound because the delete has a single placeholder.
				statement.bindLong(1, contact.getContactId());
			}

			@Override
			public String createQuery() {
				return "DELETE FROM `Contact` WHERE `_id` = ?";
			}
		};

		this.updateAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Contact contact) {
				// Parameters 1–6 fill the SET list in the same order as the insert bindings.
				statement.bindLong(1, contact.getContactId());
				if (contact.getName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, contact.getName());
				}
				if (contact.getEmail() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, contact.getEmail());
				}
				statement.bindLong(4, contact.getFrequency());
				if (contact.getDisplayName() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, contact.getDisplayName());
				}
				if (contact.getPhotoUri() == null) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, contact.getPhotoUri());
				}
				// Parameter 7 is the WHERE key, and it reuses contactId, so SET `_id` writes back
				// the same value. Example: contactId 7 updates the row with _id 7 and leaves its
				// _id at 7.
				statement.bindLong(7, contact.getContactId());
			}

			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation throw. The exception skips
				// setTransactionSuccessful in updateContact, so the transaction rolls back.
				return "UPDATE OR ABORT `Contact` SET `_id` = ?,`contact_name` = ?,`contact_mail` = ?,`is_vip` = ?," +
						"`sort_letters` = ?,`my_email` = ? WHERE `_id` = ?";
			}
		};
	}

	/**
	 * Returns an empty list because every column here is read and written as a primitive or a
	 * String.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public void insertContacts(List<Contact> contacts) {
		// Room's check that this blocking call is not made from inside a suspending transaction;
		// it runs before the transaction opens.
		database.assertNotSuspendingTransaction();
		// The whole list goes in one transaction. setTransactionSuccessful is reached only if
		// every insert returns, and endTransaction in finally then commits, or otherwise rolls
		// back all rows.
		database.beginTransaction();
		try {
			insertAdapter.insert(contacts);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void deleteContacts(List<Contact> contacts) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// handleMultiple runs the delete once per contact; an id with no matching row changes
			// nothing and raises no error.
			deleteAdapter.handleMultiple(contacts);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<Contact> getContacts() {
		// GROUP BY contact_mail yields one row per distinct address, and rows with a NULL
		// contact_mail form a single group. The other columns are bare columns beside an
		// aggregate, so SQLite takes them from one row of each group. The count column is selected
		// but never read.
		final String sql = "SELECT `Contact`.`_id` AS `_id`, `Contact`.`contact_name` AS `contact_name`, `Contact`.`contact_mail` AS `contact_mail`, " +
				"`Contact`.`is_vip` AS `is_vip`, `Contact`.`sort_letters` AS `sort_letters`, `Contact`.`my_email` AS `my_email` , count(DISTINCT contact_mail) FROM Contact GROUP BY contact_mail";
		// The second argument is the number of bound parameters, zero here; the query object comes
		// from Room's pool and must be released after use.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
		database.assertNotSuspendingTransaction();
		// false asks for no in-memory copy of the cursor, and null supplies no cancellation
		// signal.
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Contact item;
				item = new Contact();
				// Columns are read by fixed positions 0–5, matching the select order; reordering
				// the select list means changing these indexes.
				item.setContactId(cursor.getInt(0));
				final String tmp = cursor.isNull(1) ? null : cursor.getString(1);
				item.setName(tmp);
				final String tmp1 = cursor.isNull(2) ? null : cursor.getString(2);
				item.setEmail(tmp1);
				item.setFrequency(cursor.getInt(3));
				final String tmp2 = cursor.isNull(4) ? null : cursor.getString(4);
				item.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(5) ? null : cursor.getString(5);
				item.setPhotoUri(tmp3);
				result.add(item);
			}
			return result;
		} finally {
			// Runs on both normal return and exception, so neither the cursor nor the pooled query
			// is left open.
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void updateContact(Contact contact) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Updates rows whose _id matches; if none match, nothing changes and no error is
			// raised.
			updateAdapter.handle(contact);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public Contact findContact(String myEmail, String contactMail) {
		// Both tests use =, so a null argument binds SQL NULL, matches no row, and yields a null
		// result.
		final String sql = "SELECT * FROM Contact WHERE  my_email =? AND  contact_mail =?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
		if (myEmail == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, myEmail);
		}
		if (contactMail == null) {
			statement.bindNull(2);
		} else {
			statement.bindString(2, contactMail);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int cursorColumnIndex = CursorUtil.d(cursor, "_id");
			final int cursorColumnIndex1 = CursorUtil.d(cursor, "contact_name");
			final int cursorColumnIndex2 = CursorUtil.d(cursor, "contact_mail");
			final int cursorColumnIndex3 = CursorUtil.d(cursor, "is_vip");
			final int cursorColumnIndex4 = CursorUtil.d(cursor, "sort_letters");
			final int cursorColumnIndex5 = CursorUtil.d(cursor, "my_email");
			final Contact result;
			// Only the first matching row is used; extra matches are ignored, and no match returns
			// null.
			if (cursor.moveToFirst()) {
				result = new Contact();
				result.setContactId(cursor.getInt(cursorColumnIndex));
				final String tmp = cursor.isNull(cursorColumnIndex1) ? null : cursor.getString(cursorColumnIndex1);
				result.setName(tmp);
				final String tmp1 = cursor.isNull(cursorColumnIndex2) ? null : cursor.getString(cursorColumnIndex2);
				result.setEmail(tmp1);
				result.setFrequency(cursor.getInt(cursorColumnIndex3));
				final String tmp2 = cursor.isNull(cursorColumnIndex4) ? null : cursor.getString(cursorColumnIndex4);
				result.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(cursorColumnIndex5) ? null : cursor.getString(cursorColumnIndex5);
				result.setPhotoUri(tmp3);
			} else {
				result = null;
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void insertContactList(List<Contact> contacts) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Unlike insertContacts, this uses the replace adapter, so an existing conflicting row
			// is overwritten rather than kept.
			replaceAdapter.insert(contacts);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<Contact> getAllContacts() {
		// Same grouping as getContacts, limited to rows whose is_vip is 1. Example: a contact
		// stored with frequency 1 appears, while one with frequency 2 does not.
		final String sql = "SELECT `Contact`.`_id` AS `_id`, `Contact`.`contact_name` AS `contact_name`, `Contact`.`contact_mail` AS `contact_mail`, " +
				"`Contact`.`is_vip` AS `is_vip`, `Contact`.`sort_letters` AS `sort_letters`, `Contact`.`my_email` AS `my_email` , count(DISTINCT contact_mail) FROM Contact WHERE is_vip = 1 GROUP BY contact_mail";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Contact item;
				item = new Contact();
				// Fixed positions again match the select list order.
				item.setContactId(cursor.getInt(0));
				final String tmp = cursor.isNull(1) ? null : cursor.getString(1);
				item.setName(tmp);
				final String tmp1 = cursor.isNull(2) ? null : cursor.getString(2);
				item.setEmail(tmp1);
				item.setFrequency(cursor.getInt(3));
				final String tmp2 = cursor.isNull(4) ? null : cursor.getString(4);
				item.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(5) ? null : cursor.getString(5);
				item.setPhotoUri(tmp3);
				result.add(item);
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public List<Contact> searchContacts(String name, String contactMail, String myEmail) {
		// Five placeholders: each of the two pairs tests contact_name and contact_mail for a
		// substring, and my_email must equal the fifth argument.
		final String sql = "SELECT * FROM Contact WHERE ((contact_name LIKE '%'||?||'%' OR contact_mail LIKE '%'||?||'%') " +
				"OR (contact_name LIKE '%'||? ||'%'OR contact_mail LIKE '%'||?||'%')) AND  my_email =?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 5);
		// name fills placeholders 1 and 2, and contactMail fills 3 and 4, so each term is tried
		// against both columns. Example: name "ann" matches contact_name "Joanne" or contact_mail
		// "ann@host". A null term makes its LIKE tests NULL, so only the other term can produce
		// matches.
		if (name == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, name);
		}
		if (name == null) {
			statement.bindNull(2);
		} else {
			statement.bindString(2, name);
		}
		if (contactMail == null) {
			statement.bindNull(3);
		} else {
			statement.bindString(3, contactMail);
		}
		if (contactMail == null) {
			statement.bindNull(4);
		} else {
			statement.bindString(4, contactMail);
		}
		// A null myEmail makes the final equality NULL, so the query returns no rows.
		if (myEmail == null) {
			statement.bindNull(5);
		} else {
			statement.bindString(5, myEmail);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int cursorColumnIndex = CursorUtil.d(cursor, "_id");
			final int cursorColumnIndex1 = CursorUtil.d(cursor, "contact_name");
			final int cursorColumnIndex2 = CursorUtil.d(cursor, "contact_mail");
			final int cursorColumnIndex3 = CursorUtil.d(cursor, "is_vip");
			final int cursorColumnIndex4 = CursorUtil.d(cursor, "sort_letters");
			final int cursorColumnIndex5 = CursorUtil.d(cursor, "my_email");
			final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Contact item;
				item = new Contact();
				item.setContactId(cursor.getInt(cursorColumnIndex));
				final String tmp = cursor.isNull(cursorColumnIndex1) ? null : cursor.getString(cursorColumnIndex1);
				item.setName(tmp);
				final String tmp1 = cursor.isNull(cursorColumnIndex2) ? null : cursor.getString(cursorColumnIndex2);
				item.setEmail(tmp1);
				item.setFrequency(cursor.getInt(cursorColumnIndex3));
				final String tmp2 = cursor.isNull(cursorColumnIndex4) ? null : cursor.getString(cursorColumnIndex4);
				item.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(cursorColumnIndex5) ? null : cursor.getString(cursorColumnIndex5);
				item.setPhotoUri(tmp3);
				result.add(item);
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public List<Contact> findContactsByAddress(String address) {
		// Returns every row whose my_email equals address; a null address matches nothing.
		final String sql = "SELECT * FROM Contact WHERE  my_email =?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		if (address == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, address);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int cursorColumnIndex = CursorUtil.d(cursor, "_id");
			final int cursorColumnIndex1 = CursorUtil.d(cursor, "contact_name");
			final int cursorColumnIndex2 = CursorUtil.d(cursor, "contact_mail");
			final int cursorColumnIndex3 = CursorUtil.d(cursor, "is_vip");
			final int cursorColumnIndex4 = CursorUtil.d(cursor, "sort_letters");
			final int cursorColumnIndex5 = CursorUtil.d(cursor, "my_email");
			final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Contact item;
				item = new Contact();
				item.setContactId(cursor.getInt(cursorColumnIndex));
				final String tmp = cursor.isNull(cursorColumnIndex1) ? null : cursor.getString(cursorColumnIndex1);
				item.setName(tmp);
				final String tmp1 = cursor.isNull(cursorColumnIndex2) ? null : cursor.getString(cursorColumnIndex2);
				item.setEmail(tmp1);
				item.setFrequency(cursor.getInt(cursorColumnIndex3));
				final String tmp2 = cursor.isNull(cursorColumnIndex4) ? null : cursor.getString(cursorColumnIndex4);
				item.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(cursorColumnIndex5) ? null : cursor.getString(cursorColumnIndex5);
				item.setPhotoUri(tmp3);
				result.add(item);
			}
			// An empty list, not null, is returned when no row matches.
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void insertContactArray(Contact... contacts) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// The varargs form also uses the ignore adapter, so conflicting rows are skipped just
			// as in insertContacts.
			insertAdapter.insert(contacts);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<Contact> findContactsByName(String name) {
		// The argument is matched exactly against contact_mail; a null argument matches no row.
		final String sql = "SELECT * FROM Contact WHERE  contact_mail =?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		if (name == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, name);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int cursorColumnIndex = CursorUtil.d(cursor, "_id");
			final int cursorColumnIndex1 = CursorUtil.d(cursor, "contact_name");
			final int cursorColumnIndex2 = CursorUtil.d(cursor, "contact_mail");
			final int cursorColumnIndex3 = CursorUtil.d(cursor, "is_vip");
			final int cursorColumnIndex4 = CursorUtil.d(cursor, "sort_letters");
			final int cursorColumnIndex5 = CursorUtil.d(cursor, "my_email");
			final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Contact item;
				item = new Contact();
				item.setContactId(cursor.getInt(cursorColumnIndex));
				final String tmp = cursor.isNull(cursorColumnIndex1) ? null : cursor.getString(cursorColumnIndex1);
				item.setName(tmp);
				final String tmp1 = cursor.isNull(cursorColumnIndex2) ? null : cursor.getString(cursorColumnIndex2);
				item.setEmail(tmp1);
				item.setFrequency(cursor.getInt(cursorColumnIndex3));
				final String tmp2 = cursor.isNull(cursorColumnIndex4) ? null : cursor.getString(cursorColumnIndex4);
				item.setDisplayName(tmp2);
				final String tmp3 = cursor.isNull(cursorColumnIndex5) ? null : cursor.getString(cursorColumnIndex5);
				item.setPhotoUri(tmp3);
				result.add(item);
			}
			// There is no grouping, so every stored row with that address comes back as its own
			// Contact.
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}
}
