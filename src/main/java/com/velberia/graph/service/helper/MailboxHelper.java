/*
 * Keeps the local mailbox table in step with a mail-folder delta from Microsoft Graph by queuing
 * ContentProviderOperations, and resolves each account's well-known system folders.
 * parseMailboxFromServer gathers every page of the delta and gets system folder ids from
 * getSystemMailboxesInfo. handlerMailboxesFromServer then matches each folder to local mailboxes
 * and queues a delete, update or insert. The new delta link is queued last as the account's sync
 * key; nothing is written here, so the caller must apply syncOps. getAddMailboxCv builds a new
 * mailbox's columns for server folders and for locally created ones.
 */
package com.velberia.graph.service.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.graph.utils.CollectionUtils;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.BatchApi;
import com.velberia.mail.graph.graph.api.MailboxApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.MailFolder;
import com.microsoft.graph.requests.extensions.IMailFolderDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IMailFolderDeltaCollectionRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

public class MailboxHelper {

	/**
	 * Most requests placed in one batch call; with seven system names, getSystemMailboxesInfo
	 * sends two batches of 4 and 3.
	 */
	final static int mailboxconcurency = 4;


	/**
	 * Keys are Graph well-known folder names, used as the URL path segment; values are the local
	 * mailbox type stored for each.
	 */
	private final static Map<String, Integer> systemMailboxesTypeMap = new HashMap<String, Integer>();

	static {
		systemMailboxesTypeMap.put("inbox", 0);
		systemMailboxesTypeMap.put("sentitems", 5);
		systemMailboxesTypeMap.put("junkemail", 7);
		systemMailboxesTypeMap.put("deleteditems", 6);
		systemMailboxesTypeMap.put("drafts", 3);
		systemMailboxesTypeMap.put("outbox", 4);
		systemMailboxesTypeMap.put("archive", 1);
	}

	/**
	 * Per-account cache keyed by account id; each inner map is keyed by server folder id, not by
	 * well-known name.
	 */
	private static Map<Long, Map<String, MailboxTypeInfo>> sysFolderInfoMapWithAccount =  new ConcurrentHashMap<>();

	public static Map<String, MailboxTypeInfo> getSystemMailboxesInfo(Account account) throws MsalException, InterruptedException, IOException {
		Map<String, MailboxTypeInfo> systemInfo = sysFolderInfoMapWithAccount.get(account.mId);
		// The cache is reused only when it holds one entry per well-known name; if fewer distinct
		// folder ids came back, every call fetches again.
		if (systemInfo == null || systemInfo.size() != systemMailboxesTypeMap.size()) { //请求内部系统邮箱
			List<MailboxTypeInfo> sysinfoList = parseSysInfoToList();
			AtomicInteger start = new AtomicInteger();
			Map<String, MailFolder> allConfigParams = new HashMap<>();
			int size = sysinfoList.size();
			// start advances inside the inner loop, so each outer pass takes the next up to four
			// names; size 7 gives indexes 0–3, then 4–6.
			while (start.get() < size) {
				BatchApi batchApi = BatchApi.getIntance(account.getEmailAddress());
				for (int i=0; i<mailboxconcurency; i++) { // 一次性最多处理4个
					int index = start.get();
					if(index > (size-1)) {
						break;
					}
					String sysname = sysinfoList.get(index).getSysName();
					Request request = new Request.Builder().url("https://graph.microsoft.com/v1.0/me/mailFolders/" + sysname).build();
					batchApi.append(sysname, request, null);
					start.incrementAndGet();
				}
				Map<String, MailFolder> responses = batchApi.send().getAllSerialObj(MailFolder.class);
				allConfigParams.putAll(responses);
			}
			systemInfo = new HashMap<>();
			for (String name : allConfigParams.keySet()) {
				MailFolder mailFolder = allConfigParams.get(name);
				// Each response key is treated as the well-known name when looking up the type.
				systemInfo.put(mailFolder.id, new MailboxTypeInfo(name, mailFolder.id, systemMailboxesTypeMap.get(name)));
			}
			sysFolderInfoMapWithAccount.put(account.mId, systemInfo);
		} else {
			Ms365LogUtils.d("getSystemMailboxesInfo had get , use cache!");
		}
		return systemInfo;
	}

	private static List<MailboxTypeInfo> parseSysInfoToList(){
		List<MailboxTypeInfo> list = new ArrayList<MailboxTypeInfo>();
		for (String name : systemMailboxesTypeMap.keySet()) {
			// serverId stays empty; only the name is used, to build request URLs.
			list.add(new MailboxTypeInfo(name, "", systemMailboxesTypeMap.get(name)));
		}
		return list;
	}

	public static class MailboxTypeInfo {

		private final String sysName;
		int type;
		String serverId;

		public MailboxTypeInfo(String sysName, String serverId, int type) {
			this.type = type;
			this.serverId = serverId;
			this.sysName = sysName;
		}

		public int getType() {
			return type;
		}

		public String getServerId() {
			return serverId;
		}

		public String getSysName() {
			return sysName;
		}
	}

	public static Set<String> parseMailboxFromServer(Context context, Account account, IMailFolderDeltaCollectionPage folderPage, ArrayList<ContentProviderOperation> syncOps) throws IOException, MsalException, InterruptedException {
		List<MailFolder> mailFolders = folderPage.getCurrentPage();
		// An empty first page returns at once, without fetching system folders or queuing a new
		// sync key.
		if (CollectionUtils.isEmpty(mailFolders)) {
			Ms365LogUtils.d("fetch mailbox , has not data!");
			return new HashSet<>();
		}
		Ms365LogUtils.d("fetch mailbox , has data!");
		Map<String, MailboxTypeInfo> systemInfo = getSystemMailboxesInfo(account);
		Map<String, Mailbox> localMailboxMaps = GraphUtils.getAllLocalMailboxes(context, account.mId);
		List<MailFolder> targetList = new ArrayList<>(); //目标集合
		targetList.addAll(mailFolders);
		IMailFolderDeltaCollectionRequestBuilder nextBuild = folderPage.getNextPage();
		// Follows next links to the last page, rethrowing any failure as IOException; folderPage
		// ends on the last page, whose deltaLink is stored below.
		while (nextBuild != null) {
			try {
				folderPage = MailboxApi.getMailboxesDeltaWithNextLink(nextBuild);
				targetList.addAll(folderPage.getCurrentPage());
				nextBuild = folderPage.getNextPage();
			}  catch (Exception e) {
				 throw new IOException(e);
			}
		}
		Set<String> parentIds = handlerMailboxesFromServer(context,  account, localMailboxMaps, targetList, syncOps, systemInfo);
		// mSyncKey changes on the in-memory account now, while the row update is only queued.
		account.mSyncKey = folderPage.deltaLink();
		ContentValues update = new ContentValues();
		update.put("syncKey", account.mSyncKey);
		syncOps.add(ContentProviderOperation.newUpdate(Account.CONTENT_URI)
				.withSelection("_id=?", new String[] {String.valueOf(account.mId)})
				.withValues(update)
				.build());
		return parentIds;
	}


	// Matches server folders to local mailboxes by id or system name and queues deletes, updates and inserts
	private static Set<String> handlerMailboxesFromServer(Context context, Account account, Map<String, Mailbox> localMailboxMaps, List<MailFolder> targetList, ArrayList<ContentProviderOperation> syncOps, Map<String, MailboxTypeInfo> systemInfo) throws IOException {
		// A live view of the local map's keys, the serverIds of the account's local mailboxes.
		Set<String> allServerIds = localMailboxMaps.keySet();
		Set<String> parentIds = new LinkedHashSet<>();
		for (MailFolder mailFolder : targetList) {
			String displayName = mailFolder.displayName;
			String parentId = mailFolder.parentFolderId;
			String serverId = mailFolder.id;

			// A removed folder only queues a delete by serverId and account, and its parent id is
			// not added to the result.
			if (GraphUtils.isRemoved(mailFolder)) {
				syncOps.add(ContentProviderOperation.newDelete(Mailbox.CONTENT_URI)
						.withSelection("serverId=? and accountKey=?", new String[] {serverId, String.valueOf(account.mId)})
						.build());
				continue;
			}
			MailboxTypeInfo typeInfo = GraphUtils.inferMailboxTypeFromName(context, mailFolder, systemInfo);
			int mtype = typeInfo.getType();
			String sysName = typeInfo.getSysName();

			String matchedServerId = null;
			if (allServerIds.contains(serverId)) {
				matchedServerId = serverId;
			}
			// The sysName check runs second, so it wins over an id match; a local mailbox whose
			// serverId is the well-known name is updated in place.
			if (allServerIds.contains(sysName)) {
				matchedServerId = sysName;
			}

			if (!TextUtils.isEmpty(matchedServerId)) {
				//即便没改名，修改parentId则认为需要更新
				Mailbox update = localMailboxMaps.get(matchedServerId);
				updateMailboxOp(account, syncOps, update, mailFolder, matchedServerId);
				// Both branches add the parent id, so the result holds, in first-seen order, the
				// parents of every folder kept or added, including null if parentFolderId is null.
				parentIds.add(parentId);
			} else { // 新增
				addMailboxOp(syncOps, account, displayName, serverId, parentId, mtype, true);
				parentIds.add(parentId);
			}
		}
		return parentIds;
	}


	private static void updateMailboxOp(Account account, ArrayList<ContentProviderOperation> syncOps, Mailbox update, MailFolder mailFolder, String localServerId) {
		String name = mailFolder.displayName;
		String parentId = mailFolder.parentFolderId;
		// The local Mailbox is changed in place before its values are written, and the row is
		// selected by the matched local serverId, which may be the well-known name rather than the
		// Graph id.
		update.mDisplayName = name;
		update.mParentServerId = parentId;
		syncOps.add(ContentProviderOperation.newUpdate(Mailbox.CONTENT_URI)
				.withValues(update.toContentValues())
				.withSelection("serverId=? and accountKey=?", new String[]{localServerId, String.valueOf((account.mId))})
				.build());
	}


	public static void addMailboxOp(ArrayList<ContentProviderOperation> syncOps, Account account, String displayName, String serverId, String parentId, int type, boolean fromServer) {
		ContentValues values = getAddMailboxCv(account, displayName, serverId, parentId, type, fromServer);
		syncOps.add(ContentProviderOperation.newInsert(Mailbox.CONTENT_URI)
				.withValues(values)
				.build());
	}

	public static ContentValues getAddMailboxCv(Account account, String displayName, String serverId, String parentId, int type, boolean fromServer) {
		SparseBooleanArray existingTypes =
				new SparseBooleanArray(Mailbox.REQUIRED_FOLDER_TYPES.length);
		List<String> serverIds = new ArrayList<>();
		Set<String> parentServerIds = new LinkedHashSet<>();
		Long NO_PARENT = -1L;
		String NO_PARENT_SERVERID = Long.toString(-1L);
		final ContentValues cv = new ContentValues(10);
		cv.put("displayName", displayName);
		if (fromServer) {
			cv.put("serverId", serverId);
			serverIds.add(serverId);
			// A server folder with no parent id or parent "0" is stored as parentless, with
			// parentKey -1 and parentServerId "-1"; any other parent id is stored as given.
			if (TextUtils.isEmpty(parentId) || parentId.equals("0")) {
				cv.put("parentKey", NO_PARENT);
				parentId = NO_PARENT_SERVERID;
			} else {
				parentServerIds.add(parentId);
			}
			cv.put("parentServerId", parentId);
		} else {
			//疑垃圾邮件 hotmail特殊处理
			if ((type == Mailbox.TYPE_JUNK) && (account.getEmailAddress().endsWith("@hotmail.com"))) {
				boolean needNewId = true;
				for (int random = 1; random < 20; random++) {
					if (!serverIds.contains(String.valueOf(random))) {
						cv.put("serverId", String.valueOf(random));
						serverIds.add(String.valueOf(random));
						needNewId = false;
						break;
					}
				}
				if (needNewId) {
					cv.put("serverId", "");
				}
			} else {
				cv.put("serverId", "");
			}
			// Locally created mailboxes are always parentless and start with a total count of -1.
			cv.put("parentKey", NO_PARENT);
			cv.put("parentServerId", NO_PARENT_SERVERID);
			cv.put("totalCount", -1);
		}
		cv.put("accountKey", account.mId);
		cv.put("type", type);
		int syncInterval = 0;
		// Auto sync is on only for server folders whose type defaults to syncing and is inbox or
		// calendar.
		if (fromServer && Mailbox.getDefaultSyncStateForType(type) && allowAutoSync(type)) {
			syncInterval = 1;
		}
		cv.put("syncInterval", syncInterval);
		int flag = 0;
		// Any type up to 64 gets flags 72, and mail, trash, junk or inbox add 0x10; such a folder
		// at or below 64 gets 72 | 16 = 88.
		if(type <= 64){
			flag = 72;
		}
		if (type == Mailbox.TYPE_MAIL || type == Mailbox.TYPE_TRASH || type == Mailbox.TYPE_JUNK || type == Mailbox.TYPE_INBOX) {
			flag |= 0x10;
		}

		cv.put("flags", flag);
		// Only types below 64 are visible, so a type of exactly 64 gets flags 72 yet is hidden.
		cv.put("flagVisible", type < 64);
		existingTypes.put(type, true);
		return cv;
	}




	private static boolean allowAutoSync(int type) {
		return type == Mailbox.TYPE_INBOX || type == Mailbox.TYPE_CALENDAR;
	}




}
