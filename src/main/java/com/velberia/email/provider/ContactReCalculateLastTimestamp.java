/*
 * For every row in the Account table, reads up to 300 of that account's newest messages and writes
 * each message's value from cursor column 2 into contact_table.lastTimestamp, setting dirty=1.
 * reCalculate opens its own readable database and builds an id-to-address map, then calls
 * updateLastTimeStamp once per account; every write goes through the caller's writable database.
 * Messages in sent or outbox mailboxes update the contacts whose email is among the to/cc/bcc
 * recipients. Other mailbox types, except search, update every contact of the account, but only
 * when the account address appears among the recipients. Each UPDATE only moves lastTimestamp
 * forward, never back.
 */
package com.velberia.email.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.email.provider.DBHelper;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.mail.utils.ContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 联系人与用户有联系时，是联系人.记录他们联系的时间点
 */
public class ContactReCalculateLastTimestamp {
	/**
	 * Row limit for getLatestMsgs. Because that query sorts newest first, messages older than the
	 * 300 newest are never looked at.
	 */
	private static final int LATEST_MESSAGES_COUNT = 300;

	/**
	 * The readable handle is opened here and closed in the finally block, even when there are no
	 * accounts; writeableDb belongs to the caller and stays open.
	 */
	public void reCalculate(Context context, SQLiteDatabase writeableDb) {
		SQLiteDatabase readableDb = new DBHelper.DatabaseHelper(context, "EmailProvider.db").getReadableDatabase();
		try {
			HashMap<Integer, String> accountMaps = getAccountMap(readableDb);
			if (accountMaps.size() == 0) {
				return;
			}
			for (Map.Entry<Integer, String> entry : accountMaps.entrySet()) {
				updateLastTimeStamp(readableDb, entry.getKey(), entry.getValue(),writeableDb);
			}
		} finally {
			readableDb.close();
		}
	}

	/**
	 * Reads cursor columns by position from EmailContent.Message.CONTENT_PROJECTION: 2 is the
	 * value written, 12 the mailbox key, and 15 to 17 to/cc/bcc. A change to that projection's
	 * order changes what is read here. Mailbox types are cached for the length of one call, so
	 * each mailbox id queries the Mailbox table at most once.
	 */
	private void updateLastTimeStamp(SQLiteDatabase readableDb, int acctId, String acctAddress, SQLiteDatabase writeableDb) {
		Cursor latestMessage = getLatestMsgs(readableDb, acctId);
		if (latestMessage == null) {
			return;
		}
		if (latestMessage.getCount() == 0 || TextUtils.isEmpty(acctAddress)) {
			latestMessage.close();
			return;
		}
		// The address is passed through preProcessSql because it is spliced between single quotes
		// in the UPDATE text below.
		acctAddress = Utilities.preProcessSql(acctAddress);

		int mailBoxId;
		// Holds over from the previous message; a mailbox whose stored type is -1 is skipped by
		// the check below.
		int mailBoxType = -1;

		HashMap<Integer, Integer> mailBoxTypeCache = new HashMap<Integer, Integer>();

		while (latestMessage.moveToNext()) {
			// Message 投影中的 mailboxKey 列
			mailBoxId = latestMessage.getInt(12);
			if (mailBoxTypeCache.containsKey(mailBoxId)) {
				mailBoxType = mailBoxTypeCache.get(mailBoxId);
			} else {
				Cursor cursor = readableDb.query("Mailbox", new String[] { "type" },
						"_id = " + mailBoxId, null, null, null, null, String.valueOf(1));
				// If the mailbox row is missing, the message is skipped and nothing is cached, so
				// the next message from that mailbox queries again.
				if (cursor != null && cursor.moveToNext()) {
					mailBoxType = cursor.getInt(0);
					mailBoxTypeCache.put(mailBoxId, mailBoxType);
					cursor.close();
				} else {
					if (cursor != null) {
						cursor.close();
					}
					continue;
				}
			}
			if (mailBoxType == -1) {
				continue;
			}
			StringBuilder messageEmailAddressWhereinBuilder = new StringBuilder("");
			if (!TextUtils.isEmpty(acctAddress) && Mailbox.TYPE_SEARCH != mailBoxType) {
				messageEmailAddressWhereinBuilder.setLength(0);
				// to、cc、bcc 列
				String targetAddrs = getEmailInStr(
						latestMessage.getString(15),
						latestMessage.getString(16),
						latestMessage.getString(17));
				if (mailBoxType != Mailbox.TYPE_OUTBOX && mailBoxType != Mailbox.TYPE_SENT) {
					// 收件人中包含本人地址时才更新
					boolean containAcctAddr = targetAddrs.contains(
							acctAddress.toLowerCase());
					if (containAcctAddr) {
						// The bound ? is compared against lastTimestamp cast to INTEGER, so a null
						// or smaller stored value is replaced and a larger one is kept.
						writeableDb.execSQL(messageEmailAddressWhereinBuilder.append("UPDATE contact_table").append(" SET lastTimestamp='")
								.append(latestMessage.getLong(2)).append("',dirty=1")
								.append(" WHERE myemail='")
								.append(acctAddress + "'")
								.append(" AND (lastTimestamp IS NULL OR CAST(lastTimestamp AS INTEGER) < ?)")
								.toString(), new Object[] { latestMessage.getLong(2) });
					}
					continue;
				}
				// Sent or outbox message: only rows whose email is in the recipient list change.
				// With no recipients the list is empty, and SQLite matches no rows for an empty IN
				// list.
				writeableDb.execSQL(messageEmailAddressWhereinBuilder.append("UPDATE contact_table").append(" SET lastTimestamp='")
						.append(latestMessage.getLong(2)).append("',dirty=1")
						.append(" WHERE email IN (")
						.append(targetAddrs).append(") AND myemail='")
						.append(acctAddress + "'")
						.append(" AND (lastTimestamp IS NULL OR CAST(lastTimestamp AS INTEGER) < ?)")
						.toString(), new Object[] { latestMessage.getLong(2) });
			}
		}
		if (latestMessage != null) {
			latestMessage.close();
		}
	}

	private String getEmailInStr(String to, String cc, String bcc) {
		ArrayList<String> result = getEmailList(to);
		result.addAll(getEmailList(cc));
		result.addAll(getEmailList(bcc));

		if (result.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String item : result) {
			item = Utilities.preProcessSql(item);
			sb.append("'").append(item).append("',");
		}
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Decodes MIME encoded words, splits the header into beans with ContactHelper, normalizes each
	 * address and lowercases it. Entries with no '@', or with '@' as the first character, are
	 * dropped; null or empty input gives an empty list.
	 */
	private ArrayList<String> getEmailList(String emailAddress) {
		ArrayList<String> result = new ArrayList<String>();
		if (TextUtils.isEmpty(emailAddress)) {
			return result;
		}
		String decode = MimeUtil.MimeDecode(emailAddress);
		ArrayList<EmailSmallBean> list = ContactHelper.getEmailSmallBean(decode);
		for (EmailSmallBean item : list) {
			item.email = ContactHelper.getTrueEmailAddress(item.email).toLowerCase();
			if (item.email == null || item.email.trim().equals("") || item.email.indexOf("@") <= 0) {
				continue;
			}
			result.add(item.email.toLowerCase());
		}
		return result;
	}

	/**
	 * Maps each Account _id to its emailAddress. A null database gives an empty map, and
	 * reCalculate then does no work.
	 */
	private HashMap<Integer, String> getAccountMap(SQLiteDatabase readableDb) {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		if (readableDb == null) {
			return result;
		}
		Cursor cursor = null;
		cursor = readableDb.query("Account", new String[] { "_id",
				"emailAddress" }, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result.put(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
		}
		return result;
	}

	private Cursor getLatestMsgs(SQLiteDatabase readableDb, int accountId) {
		if (readableDb == null) {
			return null;
		}
		String selection = "accountKey = '" + String.valueOf(accountId) + "'";

		// Returns null only when the database is null; updateLastTimeStamp checks for that before
		// use.
		return readableDb.query("Message", EmailContent.Message.CONTENT_PROJECTION, selection,
				null, null, null, "timeStamp desc", String.valueOf(LATEST_MESSAGES_COUNT));
	}
}
