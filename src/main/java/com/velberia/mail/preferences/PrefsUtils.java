/*
 * Moves settings out of shared_prefs files whose names embed an email address into their current
 * counterparts, then deletes the old files. scanSpFile lists the directory and hands each name to
 * patternContent, which sorts it into the account, folder or SUPPORT_IDEL group by the first
 * pattern that matches. Each group's old preferences are then copied key by key through updateSp
 * and putEditor, and the matched files are removed only after all copying.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.mail.preferences.FolderPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SP文件处理类
 */
public class PrefsUtils {

	/**
	 * 匹配account sp文件名
	 */
	private static Pattern ACCOUNT_PATTERN = Pattern
			.compile("Account-([^@]+@[^@]+).xml");
	/**
	 * 匹配Folder sp文件名
	 */
	private static Pattern FOLDER_PATTERN = Pattern
			.compile("Folder-([^@]+@[^@]+)-([^@]+).xml");
	/**
	 * 匹配Idel sp文件名
	 */
	private static Pattern MAIL_PATTERN = Pattern
			.compile("([^@]+@[^@&&^_]+)SUPPORT_IDEL.xml");

	/**
	 * 将以邮箱名命名的旧sp文件内容迁移到新的sp文件中，并删除旧文件
	 * 
	 * @param context
	 */
	public static void scanSpFile(Context context) {

		if (context == null) {
			return;
		}

		StringBuffer pathBuffer = new StringBuffer();
		pathBuffer.append(context.getApplicationInfo().dataDir);
		pathBuffer.append(SP);
		// This gives the app's own data directory plus "/shared_prefs".
		String spPath = pathBuffer.toString();
		File spFileDir = new File(spPath);

		// folderNameVector stays index-aligned with folderVector because patternContent appends to
		// both on each folder match; the folder loop below depends on that pairing.
		Vector<String> accountVector = new Vector<String>();
		Vector<String> folderVector = new Vector<String>();
		Vector<String> mailVector = new Vector<String>();
		// removeVector gets the matched text of every hit from all three patterns, for deletion at
		// the end.
		Vector<String> removeVector = new Vector<String>();
		Vector<String> folderNameVector = new Vector<String>();

		if (spFileDir.exists()) {
			String[] fileList = spFileDir.list();
			for (String name : fileList) {
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				if (patternContent(accountVector, removeVector, null,
						ACCOUNT_PATTERN, name)) {
					// 账户SP
				} else if (patternContent(folderVector, removeVector,
						folderNameVector, FOLDER_PATTERN, name)) {
					// 邮件夹SP
				} else if (patternContent(mailVector, removeVector, null,
						MAIL_PATTERN, name)) {
					// idel服务
				}
			}
		}

		for (String accountName : accountVector) {
			AccountOldPreferences onp = new AccountOldPreferences(context,
					accountName);
			AccountPreferences nnp = AccountPreferences.get(context, accountName);
			updateSp(onp.getSharedPreferences(), nnp.getSharedPreferences());
		}

		for (int i = 0; i < folderVector.size(); i++) {
			String accountName = folderVector.get(i);
			String folderName = folderNameVector.get(i);
			FolderOldPreferences onp = new FolderOldPreferences(context,
                    accountName, folderName);
            FolderPreferences nnp = new FolderPreferences(context,
                    accountName, folderName, true);
            updateSp(onp.getSharedPreferences(), nnp.getSharedPreferences());
		}

		for (String mai : mailVector) {
			// Mode 0 is MODE_PRIVATE; the old file name appends SUPPORT_IDEL directly to the
			// captured address, while the new one joins EmailMapSp.mailToStamps output with an
			// underscore.
			SharedPreferences onp = context.getSharedPreferences(mai
					+ "SUPPORT_IDEL", 0);
			String mailStamp = EmailMapSp.mailToStamps(mai);
			SharedPreferences nnp = context.getSharedPreferences(mailStamp
					+ "_SUPPORT_IDEL", 0);
			updateSp(onp, nnp);
		}

		// Runs after all copy loops; each matched name is joined to the shared_prefs path and
		// deleted only if it exists as a regular file.
		for (String removeString : removeVector) {
			StringBuffer filePath = new StringBuffer();
			filePath.append(spPath);
			filePath.append("/");
			filePath.append(removeString);
			File file = new File(filePath.toString());
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * 匹配各类SP的名字，根据正则获取账户名和文件夹名
	 * 
	 * @param vector
	 *            返回账户名
	 * @param removeVector
	 *            返回文件名
	 * @param folderNameVector
	 *            返回文件夹名
	 * @param p
	 *            匹配表达式
	 * @param key
	 *            匹配文件名
	 * @return 是否匹配成功
	 */
	private static boolean patternContent(Vector<String> vector,
			Vector<String> removeVector, Vector<String> folderNameVector,
			Pattern p, String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		Matcher matcher = p.matcher(key);
		// find() accepts a match anywhere in the name, and group(0) holds just the matched text,
		// which is what later gets deleted.
		if (matcher.find()) {
			String removePath = matcher.group(0);
			removeVector.add(removePath);
			String accountName = matcher.group(1);
			// Only the folder pattern has a second group, so the other callers pass null here.
			if (folderNameVector != null) {
				String folderName = matcher.group(2);
				folderNameVector.add(folderName);
			}
			vector.add(accountName);
			return true;
		}
		return false;
	}

	/**
	 * 更新SharedPreferences
	 * 
	 * @param oldSp
	 *            之前的sp
	 * @param newSp
	 *            要更新成的sp
	 */
	private static void updateSp(SharedPreferences oldSp,
			SharedPreferences newSp) {
		if (oldSp == null || newSp == null) {
			return;
		}
		Map<?, ?> map = oldSp.getAll();
		if (map != null) {
			// An empty old file returns before opening an editor, so nothing is committed.
			if (0 >= map.size()) {
				return;
			}
			Set<?> keySet = map.keySet();
			if (keySet != null && !keySet.isEmpty()) {
				Iterator<String> iterator = (Iterator<String>) keySet
						.iterator();
				if (iterator == null) {
					return;
				}
				SharedPreferences.Editor edit = newSp.edit();
				if (edit == null) {
					return;
				}
				// Each old entry overwrites the same key in the new file; keys present only in the
				// new file are kept, since the editor is never cleared.
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = map.get(key);
					putEditor(edit, key, value);
				}
				edit.commit();
			}
		}
	}

	/**
	 * 赋值对应的sp值
	 * 
	 * @param edit
	 *            SP操作类
	 * @param key
	 *            sp key
	 * @param value
	 *            sp 值
	 */
	private static void putEditor(SharedPreferences.Editor edit, String key, Object value) {
		if (edit == null || key == null) {
			return;
		}
		// Only these five types are copied; string sets and null values from getAll are skipped.
		if (value instanceof String) {
			edit.putString(key, (String) value);
		} else if (value instanceof Long) {
			edit.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			edit.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean) value);
		}
	}

	/**
	 * SP文件夹名
	 */
	private static String SP = "/shared_prefs";

}
