/*
 * Stores and reads OpenPGP keys through an Android ContentResolver over three content URIs:
 * private-key rows, public-key rows and key-ring rows. Save methods turn BouncyCastle keys and
 * rings into ContentValues (algorithm, times in seconds, key id, encoded ring, user id and name)
 * and insert them. Lookups query by c_key_id or c_email_id and rebuild BouncyCastle objects from
 * the stored ring blobs. Public-key and key-ring rows are tied to a private-key row by a c_id
 * column holding that row's _id, which the delete and default-key methods match on. The resolver
 * is a static field set by the constructor, so the static lookups work only after an instance has
 * been built.
 */
package com.android.emailcommon.pgp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.utility.Log;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class PGPDatabase {

	private static final String TAG = "PGPDataBase";
	/**
	 * Shared by every instance and by the static lookups; each constructor call replaces it with
	 * the resolver of the newest context.
	 */
	private static ContentResolver mContentResolver;
	public static final Uri mPrivateKeys = PrivateKey.PrivateKeys.CONTENT_URI;
	public static final Uri mPublicKeys = PublicKey.PublicKeys.CONTENT_URI;
	public static final Uri mKeyRings = KeyRing.KeyRings.CONTENT_URI;
	/**
	 * Status of the secret-key saveKey only: set to 2 on entry and to 8 when its insert returns no
	 * row.
	 */
	private int mStatus = 0;

	public static final class KeyRingType {
	}

	public PGPDatabase(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/*
	 * gets privatekey object of an keyid
	 */
	public PGPSecretKey getPrivateKey(long keyId) throws PGPKeyException,
			IOException {
		// Loads the whole ring stored under keyId, then picks the key with that id out of it; null
		// when no row matched or the ring lacks that key.
		PGPSecretKeyRing keyRing = getSecretKeyRing(keyId);
		return keyRing == null ? null : keyRing.getSecretKey(keyId);
	}

	/*
	 * get stored passphrase for keyid. Passphrase is encrypted
	 */

	public byte[] getPassPhrase(long keyId) {
		byte[] passPhrase = null;
		Cursor cursor = null;

		String[] projection = { "c_pass_phrase" };
		// The id is concatenated into a quoted literal here rather than passed as a selection
		// argument; for keyId 42 the clause reads c_key_id='42'.
		String selection = "c_key_id='" + keyId + "'";
		try {
			cursor = mContentResolver.query(mPrivateKeys, projection,
					selection, null, null);
			if (cursor != null) {

				try {
					// Only the first matching row is read; with no match the passphrase stays
					// null.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor
								.getColumnIndex("c_pass_phrase");
						passPhrase = cursor.getBlob(columnIndex);
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			passPhrase = null;
			Log.e(TAG, "RuntimeException in getPassPhrase", e);
		}
		return passPhrase;
	}

	/*
	 * get keyring of pgp keyid
	 */
	public static PGPSecretKeyRing getSecretKeyRing(long keyId)
			throws PGPKeyException, IOException {
		// Static, so it relies on mContentResolver having been set by a constructed PGPDatabase.
		byte[] keyRing = null;
		Cursor cursor = null;
		String[] projection = { "c_key_ring" };
		String selection = "c_key_id=?";
		String[] selArgs = { "" + keyId };

		try {
			cursor = mContentResolver.query(mPrivateKeys, projection,
					selection, selArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Column 0 is c_key_ring, the only column in the projection.
						keyRing = cursor.getBlob(0);
						cursor.close();
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					// The cursor may already have been closed right after reading; this closes it
					// on the empty and exception paths.
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in getSecretKeyRing", e);
			return null;
		} finally {
			// A last close attempt whose own exceptions are swallowed so the parse below still
			// runs.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		try {
			// Parsing happens after the cursor is closed; a malformed blob surfaces as
			// PGPKeyException carrying the BouncyCastle message.
			return keyRing == null ? null : new PGPSecretKeyRing(keyRing);
		} catch (PGPException e) {
			throw new PGPKeyException("KeyRing Read failed" + e);
		}
	}

	/*
	 * gets public key for pgp keyId
	 */

	public PGPPublicKey getPublicKey(long keyId) throws IOException,
			PGPException {
		PGPPublicKeyRing keyRing = getPublicKeyRing(keyId);
		return keyRing == null ? null : keyRing.getPublicKey(keyId);
	}

	/*
	 * gets public key for pgp keyId, or null unless its validity is 33
	 */

	public PGPPublicKey getValidPublicKey(long keyId) throws IOException,
			PGPException {
		// Same lookup as getPublicKey, then the key is returned only when
		// PGPKeyUtil.getKeyValidity reports 33; a missing ring, a missing key or any other
		// validity all give null.
		PGPPublicKeyRing keyRing = getPublicKeyRing(keyId);
		PGPPublicKey pubKey = null;
		if (keyRing == null)
			return null;
		else {
			pubKey = keyRing.getPublicKey(keyId);
			if (pubKey != null) {
				if (33 == PGPKeyUtil.getKeyValidity(pubKey))
					return pubKey;
				else
					return null;
			} else
				return null;
		}
	}

	/*
	 * gets public key ring of pgp keyId
	 */

	public static PGPPublicKeyRing getPublicKeyRing(long keyId)
			throws IOException {
		// Mirror of getSecretKeyRing against the public-key table; also static and dependent on a
		// constructed instance.
		byte[] keyRing = null;
		Cursor cursor = null;
		String[] projection = { "c_key_ring" };
		String selection = "c_key_id=?";
		String[] selArgs = { "" + keyId };

		try {
			cursor = mContentResolver.query(mPublicKeys, projection, selection,
					selArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						keyRing = cursor.getBlob(0);
						cursor.close();
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in getSecretKeyRing", e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		// Null when no row matched; the ring is built from the blob after the cursor is released.
		return keyRing == null ? null : new PGPPublicKeyRing(keyRing);
	}


	/*
	 * get user info for pgp keyId
	 */

	public PGPUserInfo getUserInfoByKeyId(long keyId) {
		PGPUserInfo userInfo = null;
		Cursor cursor = null;

		// Projection order matters: index 0 is the email and index 1 the user name.
		String[] projection = { "c_email_id", "c_user_name" };
		String selection = "c_key_id=?";
		String[] selArgs = { "" + keyId };
		try {
			cursor = mContentResolver.query(mPrivateKeys, projection,
					selection, selArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// PGPUserInfo takes the name first and the email second, hence columns 1
						// then 0.
						userInfo = new PGPUserInfo(cursor.getString(1),
								cursor.getString(0));
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			userInfo = null;
			Log.e(TAG, "RuntimeException in getUserInfoByKeyId", e);
		}

		return userInfo;
	}

	/*
	 * save encrypted passphrase to db
	 */

	public int savePassPhrasebyKeyId(byte[] data, String pgpKeyId) {
		// Returns 2 when at least one private-key row was updated and 25 when the update touched
		// no row.
		int returnvalue = 2;
		ContentValues values = new ContentValues();
		String where = new String("c_key_id=?");
		values.put("c_pass_phrase", data);
		// pgpKeyId is a String here, so the row matches only when its stored c_key_id equals that
		// text.
		int updSts = mContentResolver.update(mPrivateKeys, values, where,
				new String[] { "" + pgpKeyId });
		if (updSts == 0)
			returnvalue = 25;
		return returnvalue;
	}

	/*
	 * save PGPPrivateKey to db
	 */

	public int saveKey(PGPSecretKey key, PGPSecretKeyRing seckeyRing)
			throws IOException {
		ContentValues values = new ContentValues();
		Uri rowId = null;
		mStatus = 2;
		values.put("c_algorithm", key.getPublicKey()
				.getAlgorithm());

		values.put("c_can_sign", key.isSigningKey());

		// Times are stored in seconds: a creation time of 1,500,000,000,000 ms becomes
		// 1,500,000,000.
		values.put("c_creation",
				PGPKeyUtil.getCreationDate(key).getTime() / 1000);
		Date expdate = PGPKeyUtil.getExpirationDate(key);
		if (expdate != null)
			values.put("c_expiry", expdate.getTime() / 1000);
		else
			values.put("c_expiry", 0);
		values.put("c_key_id", key.getKeyID());
		values.put("c_key_ring", seckeyRing.getEncoded());
		values.put("c_is_default", 0);

		PGPUserInfo userinfo = PGPKeyUtil.getMainUserId(key);
		// Falls back to the ring's main user id; if both are null the email and name columns are
		// left out of the row.
		if (userinfo == null)
			userinfo = PGPKeyUtil.getMainUserIdForRing(seckeyRing);

		if (userinfo != null) {
			values.put("c_email_id", userinfo.mUserId);
			values.put("c_user_name", userinfo.mUserName);
		}
		rowId = mContentResolver.insert(mPrivateKeys, values);
		if (rowId == null)
			mStatus = 8;
		// Runs whether or not the insert produced a row, linking the public key and key ring to
		// the new private row.
		updatePublicKey(key.getKeyID());
		return mStatus;

	}

	/**
	 * Links public-key rows to a private-key row in three steps: read c_key_id from the public row
	 * whose c_id equals keyId, read the _id of the private row whose c_key_id equals keyId, then
	 * write that _id into c_id of the public rows with the first c_key_id. Any null cursor, empty
	 * result or exception returns early without writing anything.
	 */
	private void updatePublicKey(long keyId) {
		Cursor cursor = null;
		String[] projection;
		String selection;
		String[] selectionArgs;
		long pKeyID = keyId;
		long rID = -1;
		projection = new String[] { "c_key_id" };
		selection = "c_id=?";
		selectionArgs = new String[] { "" + keyId };
		try {
			cursor = mContentResolver.query(mPublicKeys, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				Log.e(TAG, "Cursor is NULL. Query failed");
				return;
			}
			try {
				if (cursor.moveToFirst()) {
					// Every path that reaches the update below has replaced the keyId default with
					// this value.
					pKeyID = cursor.getLong(0);

					cursor.close();
				} else {
					Log.e(TAG, "Cursor is empty.");
					return;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in updatePublicKey", e);
			return;
		}
		projection = new String[] { "_id" };
		selection = "c_key_id=?";
		selectionArgs = new String[] { "" + keyId };
		try {
			cursor = mContentResolver.query(mPrivateKeys, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				Log.e(TAG, "Cursor is NULL. Query failed");
				return;
			}
			try {
				if (cursor.moveToFirst()) {
					rID = cursor.getLong(0);
				} else {
					Log.e(TAG, "Cursor is empty.");
					return;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in updatePublicKey", e);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("c_id", rID);
		selection = "c_key_id=?";

		String[] whereArgs = new String[1];
		whereArgs[0] = "" + pKeyID;
		mContentResolver.update(mPublicKeys, values, selection, whereArgs);
		// Copies the public row's c_id onto the key-ring row whose c_master_key_id is keyId.
		updateKeyRing(mPublicKeys, "c_key_id", "c_id", keyId);
	}

	/*
	 * saves pgppublicKey to db
	 */

	public int saveKey(PGPPublicKey key, PGPPublicKeyRing pubkeyRing)
			throws IOException {
		ContentValues values = new ContentValues();
		Uri rowId = null;
		long rowID = -1;
		int returnvalue = 2;
		values.put("c_algorithm", key.getAlgorithm());

		values.put("c_can_encrypt", key.isEncryptionKey());
		values.put("c_is_default", 0);

		values.put("c_creation",
				PGPKeyUtil.getCreationDate(key).getTime() / 1000);
		Date expdate = PGPKeyUtil.getExpirationDate(key);
		if (expdate != null)
			values.put("c_expiry", expdate.getTime() / 1000);
		else
			values.put("c_expiry", 0);
		values.put("c_key_id", key.getKeyID());

		values.put("c_key_ring", pubkeyRing.getEncoded());

		PGPUserInfo userinfo = PGPKeyUtil.getMainUserId(key);
		if (userinfo == null)
			userinfo = PGPKeyUtil.getMainUserIdForRing(pubkeyRing);

		if (userinfo != null) {
			values.put("c_email_id", userinfo.mUserId);
			values.put("c_user_name", userinfo.mUserName);
		}
		String[] projection = { "_id" };
		String selection = "c_key_id=?";
		String selectionArgs[] = { "" + key.getKeyID() };
		Cursor cursor = null;
		try {
			// Looks for a private row with the same key id so the public row can carry its _id as
			// c_id.
			cursor = mContentResolver.query(mPrivateKeys, projection,
					selection, selectionArgs, null);

			if (cursor != null) {

				try {
					if (cursor.moveToFirst()) {
						rowID = cursor.getLong(0);
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in saveKey", e);
			return 8;
		}
		// Left at -1 when no private row exists, in which case c_id is set after the insert
		// instead.
		if (rowID != -1)
			values.put("c_id", rowID);

		rowId = mContentResolver.insert(mPublicKeys, values);

		// Unpaired public key: c_id is set to the key id of the newest public row. For key id 1234
		// with no private row, the newest row's c_key_id is 1234, so rows with c_key_id 1234 get
		// c_id 1234.
		if (rowID == -1) {

			projection = new String[] { "c_key_id" };
			try {
				cursor = mContentResolver.query(mPublicKeys, projection, null,
						null, "_id DESC limit 1");
				if (cursor != null) {

					try {
						if (cursor.moveToFirst()) {
							rowID = cursor.getLong(0);
						} else {
							Log.e(TAG, "Cursor is empty.");
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				Log.e(TAG, "RuntimeException in saveKey", e);
				return 8;
			}

			values = new ContentValues();
			values.put("c_id", rowID);

			selection = "c_key_id=?";

			String[] whereArgs = new String[1];
			whereArgs[0] = "" + rowID;
			mContentResolver.update(mPublicKeys, values, selection, whereArgs);

		}
		// Propagates the public row's c_id to the key-ring row whose master key id matches.
		updateKeyRing(mPublicKeys, "c_key_id", "c_id", key.getKeyID());
		if (rowId == null)
			returnvalue = 8;
		return returnvalue;
	}

	/*
	 * Save master public key to database.
	 */

	public int saveKeyRing(PGPPublicKeyRing pubkeyring) throws IOException {
		int returnvalue = 2;
		Uri rowId = null;
		ContentValues values = new ContentValues();
		// getPublicKey() with no argument yields the ring's master key, whose id keys the key-ring
		// row.
		PGPPublicKey masterKey = pubkeyring.getPublicKey();
		values.put("c_master_key_id", masterKey.getKeyID());
		// c_type 0 marks a public ring; getKeyRings decodes rows by this flag.
		values.put("c_type", 0);
		values.put("c_key_ring_data", pubkeyring.getEncoded());
		rowId = mContentResolver.insert(KeyRing.KeyRings.CONTENT_URI, values);

		if (rowId == null)
			returnvalue = 8;
		return returnvalue;

	}

	/*
	 * save masterkeyring to database
	 */

	public int saveKeyRing(PGPSecretKeyRing seckeyring) throws IOException {
		int returnvalue = 2;
		Uri rowId = null;
		ContentValues values = new ContentValues();
		PGPSecretKey masterKey = seckeyring.getSecretKey();
		values.put("c_master_key_id", masterKey.getKeyID());
		// c_type 1 marks a secret ring.
		values.put("c_type", 1);
		values.put("c_key_ring_data", seckeyring.getEncoded());
		rowId = mContentResolver.insert(KeyRing.KeyRings.CONTENT_URI, values);

		if (rowId == null)
			returnvalue = 8;
		return returnvalue;

	}

	/*
	 * get all key ids for an email id.
	 */
	public Vector<Long> getKeyIds(Uri uri, String emailId) {
		// Returns all c_key_id values of rows in the given table whose c_email_id equals emailId.
		// Empty when nothing matches, and null when the query throws or a null pointer occurs
		// while reading. "" + emailId turns a null email into the text "null".
		Vector<Long> keyIds = new Vector<Long>();
		String[] projection = { "c_key_id" };
		/*
		 * Cursor is for storing a cursor data type which iterates row by row
		 * and contains the result returned by the query
		 */
		Cursor cursor = null;
		try {
			String selection = "c_email_id=?";
			cursor = mContentResolver.query(uri, projection, selection,
					new String[] { "" + emailId }, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						long tempKeyId = cursor.getLong(0);
						keyIds.add(tempKeyId);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					keyIds = null;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return keyIds;
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in getKeyIds", e);
			return null;
		}
	}

	/*
	 * update masterkeyring
	 */

	public int updateKeyRing(Uri uri, String key, String type, long keyId) {
		long data = -1;
		int returnvalue = 2;
		String[] projection = new String[] { type };
		// key and type are concatenated into SQL as column names, so callers must pass column
		// names, not user data.
		String where = key + "=?";
		String[] whereArgs = new String[] { "" + keyId };
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(uri, projection, where, whereArgs,
					null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						data = cursor.getLong(0);
					} else {
						Log.e(TAG, "Cursor is empty.");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, "RuntimeException in updateKeyRing", e);
			return 8;
		}
		// Runs even when no source row was found, writing c_id -1 to matching key-ring rows.
		ContentValues values = new ContentValues();
		values.put("c_id", data);
		where = "c_master_key_id=?";
		String[] whereArgs1 = new String[] { "" + keyId };
		int updSts = mContentResolver.update(KeyRing.KeyRings.CONTENT_URI,
				values, where, whereArgs1);
		// Only a result of -1 yields 8; an update touching zero rows still returns 2.
		if (updSts == -1)
			returnvalue = 8;
		return returnvalue;
	}

	/*
	 * get all key rings from db
	 */
	public Vector<Object> getKeyRings() throws IOException, PGPException {
		Vector<Object> keyring = new Vector<Object>();
		String[] projection = { "c_type", "c_key_ring_data" };
		/*
		 * Cursor is for storing a cursor data type which iterates row by row
		 * and contains the result returned by the query
		 */
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(mKeyRings, projection, null, null,
					null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						// Column 1 is c_key_ring_data and column 0 is c_type, per the projection.
						byte[] data = cursor.getBlob(1);
						// type 1 is a secret key ring, anything else a public one
						keyring.add((cursor.getInt(0) == 1) ? new PGPSecretKeyRing(
								data) : new PGPPublicKeyRing(data));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			keyring = null;
			Log.e(TAG, "RuntimeException in getKeyRings", e);
		}
		return keyring;
	}

	/*
	 * get all public keys from db
	 */
	public Vector<PGPPublicKey> getPublicKeys() throws IOException,
			PGPException {
		Vector<PGPPublicKey> keys = new Vector<PGPPublicKey>();
		String[] projection = { "c_key_id" };
		/*
		 * Cursor is for storing a cursor data type which iterates row by row
		 * and contains the result returned by the query
		 */
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(mPublicKeys, projection, null,
					null, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						// Each row triggers a second query and parse through getPublicKey while
						// this cursor stays open; a ring lacking that key adds a null element.
						PGPPublicKey pubkey = getPublicKey(cursor.getLong(0));
						keys.add(pubkey);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A runtime failure discards any keys already collected.
			keys = null;
			Log.e(TAG, "RuntimeException in getPublicKeys", e);
		}
		return keys;
	}

	/*
	 * get default key id for an email id
	 */
	public long getDefaultKeyIdByEmailId(String emailId) {
		long defaultKeyId = -1;
		String[] projection = { "c_key_id" };
		/*
		 * Cursor is for storing a cursor data type which iterates row by row
		 * and contains the result returned by the query
		 */
		Cursor cursor = null;
		try {
			// Reads only the public-key table; the default flag is matched as the literal '1'.
			String selection = "c_email_id= ? AND c_is_default='1'";
			cursor = mContentResolver.query(mPublicKeys, projection, selection,
					new String[] { emailId }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						if (cursor.getCount() > 0) {
							defaultKeyId = cursor.getLong(0);
						} else
							defaultKeyId = -1;
					} else {
						Log.e(TAG, "Cursor is empty.");
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			defaultKeyId = -1;
			Log.e(TAG, "RuntimeException in getDefaultKeyIdByEmailId", e);
		}
		// -1 when no default public key exists for the email or the query fails.
		return defaultKeyId;
	}

	/*
	 * delete key from db
	 */

	public int deleteKeyFromDB(long rId) {
		int retvalue = 2;
		String[] selArgs = { "" + rId };
		String selection = "c_id=?";
		int delStatus = mContentResolver.delete(mPublicKeys, selection,
				selArgs);
		if (delStatus < 0)
			retvalue = 26;
		selection = "_id=?";
		delStatus = mContentResolver.delete(mPrivateKeys, selection, selArgs);
		if (delStatus < 0)
			retvalue = 27;
		selection = "c_id=?";
		delStatus = mContentResolver.delete(mKeyRings, selection, selArgs);
		if (delStatus < 0)
			retvalue = 31;
		return retvalue;
	}

	/*
	 * delete key from db
	 */

	public int deleteKeyFromDB(String emailId) throws IOException,
			PGPException {
		int retvalue = 2;
		String selection = "c_email_id=?";
		String[] selArgs = { "" + emailId };
		String[] projection = { "c_key_id" };
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(mPublicKeys, projection, selection,
					selArgs, null);
			if (cursor != null) {
				try {
					// Key-ring rows are found through each public key's parsed id, so they are
					// deleted before the public rows that supply those ids.
					while (cursor.moveToNext()) {
						// IOException or PGPException from parsing propagates to the caller after
						// the cursor is closed, leaving the public and private rows in place.
						PGPPublicKey pubKey = getPublicKey(cursor.getLong(0));
						if (pubKey != null) {
							int delStatus = mContentResolver.delete(
									KeyRing.KeyRings.CONTENT_URI,
									"c_master_key_id=?",
									new String[] { "" + pubKey.getKeyID() });
							if (delStatus < 0)
								retvalue = 31;
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			retvalue = 31;
			Log.e(TAG, "RuntimeException in getDefaultKeyIdByEmailId", e);
			// A runtime failure returns 31 before any public or private row is deleted.
			return retvalue;
		}
		// Reuses the email selection from the query above.
		int delStatus = mContentResolver.delete(mPublicKeys, selection, selArgs);
		if (delStatus < 0)
			retvalue = 26;
		selection = "c_email_id=?";
		delStatus = mContentResolver.delete(mPrivateKeys, selection, selArgs);
		if (delStatus < 0)
			retvalue = 27;

		return retvalue;
	}

	/*
	 * Delete all keys and keyrings from db
	 */

	public int deleteAllKeys() {
		int delStatus = -1;
		int retvalue = 2;
		// Without a resolver nothing is deleted and 31 is returned.
		if (mContentResolver == null)
			retvalue = 31;
		else {
			delStatus = mContentResolver.delete(mPublicKeys, null, null);
			if (delStatus < 0)
				retvalue = 26;
			delStatus = mContentResolver.delete(mPrivateKeys, null, null);
			if (delStatus < 0)
				retvalue = 27;
			delStatus = mContentResolver.delete(mKeyRings, null, null);
			if (delStatus < 0)
				retvalue = 31;
		}
		return retvalue;
	}

	/*
	 * set key as default on db
	 */

	private int setDefaultPrivateKey(long keyId, String emailId) {
		ContentValues values = new ContentValues();
		values.put("c_is_default", 0);
		String where = "c_is_default='1' AND c_email_id=?";
		mContentResolver.update(mPrivateKeys, values, where,
				new String[] { emailId });
		values.put("c_is_default", 1);
		where = "_id=?  AND c_email_id=?";
		return (mContentResolver.update(PrivateKey.PrivateKeys.CONTENT_URI,
				values, where, new String[] { Long.toString(keyId), emailId }));
	}

	/*
	 * set public as default key on database
	 */
	private int setDefaultPublicKey(long keyId, String emailId) {
		ContentValues values = new ContentValues();
		values.put("c_is_default", 0);

		String where = "c_is_default='1' AND c_email_id=?";
		int retvalue = mContentResolver.update(mPublicKeys, values, where,
				new String[] { emailId });
		if (retvalue >= 0) {
			values.put("c_is_default", 1);
			where = "c_id= ? AND c_email_id=?";
			retvalue = mContentResolver.update(mPublicKeys, values, where,
					new String[] { Long.toString(keyId), emailId });

		}
		return retvalue;

	}

	/*
	 * set default pgp key by email id
	 */

	public int setDefaultKeyForEmailId(long keyId, String emailId) {
		// The private-key result is discarded; only the public update's row count is returned,
		// e.g. 1 when one linked public row has this email.
		setDefaultPrivateKey(keyId, emailId);
		return setDefaultPublicKey(keyId, emailId);

	}
}
