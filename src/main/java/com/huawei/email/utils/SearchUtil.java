package com.huawei.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.mail.utils.SearchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility to do the search related work.
 */
public class SearchUtil {
    private static final String TAG = "SearchUtil";

    private static final String GLOBAL_SEARCH_KEY = "globalSearchKey";
    private static final String MESSAGE_KEY_COLUMN = "messageKey";
    private static final String SEARCH_CONTENT_COLUMN = "searchContent";
    private static final int PARSE_SEARCH_PARAMS_MESSAGE_COLUMNS = 7;
    private static final int HIGH_LIGHT_LENGTH = 200;

    private static final String[] GLOBAL_SEARCH_PROJECTION = { "_id",
            "subject", "accountKey", "mailboxKey",
            "displayName", "snippet", "timeStamp"
    };

    private static final String[] BODY_MESSAGE_KEY_PROJECTION = {
            "_id", "messageKey"
    };

    /**
     * Return global search projection
     *
     * @return String[] . its length is GLOBAL_SEARCH_PROJECTION's length.
     */
    public static String[] getGlobalSearchProjection() {
        return GLOBAL_SEARCH_PROJECTION.clone();
    }

    /**
     * Construct a global search uri.
     *
     * @param uri The intent's data
     * @param globalSearchKey global search's key
     * @return global search uri
     */
    public static Uri buildGlobalSearchUri(Uri uri,
                                           String globalSearchKey) {
        int limit;
        String limitFormat = "50";
        try {
            String limitInUri = uri.getQueryParameter("limit");
            limit = Integer.parseInt(limitInUri); //throws exception here
            limitFormat = String.valueOf(limit);
        } catch (Exception ex) {
            LogUtils.e(TAG, "query->get limit ex:-globalsearch-", ex);
        }

        String uriStr = "content://com.android.email.provider/globalSearch";
        Uri.Builder builder = Uri.parse(uriStr).buildUpon();
        builder.appendQueryParameter("limit", limitFormat);
        builder.appendQueryParameter(GLOBAL_SEARCH_KEY, globalSearchKey);
        return builder.build();
    }

    /**
     * Construct a uri of global search detail.
     *
     * @param accountId account id
     * @param mailboxId mailbox id
     * @param messageId message id
     * @return uri string
     */
    public static String buildGlobalSearchDetailUri(long accountId, long mailboxId, long messageId) {
        String uriStr = "content://com.android.email.provider/globalsearchDetail";
        Uri.Builder builder = Uri.parse(uriStr).buildUpon();
        builder.appendQueryParameter("account_id", String.valueOf(accountId));
        builder.appendQueryParameter("mailbox_id", String.valueOf(mailboxId));
        builder.appendQueryParameter("message_id", String.valueOf(messageId));
        return builder.build().toString();
    }

    /**
     * Construct a uri of global search detail.
     *
     * @param conversationId conversation id
     * @param mailboxId mailbox id
     * @return uri
     */
    public static Uri constructGlobalSearchDetailUri(long conversationId, long mailboxId) {
        String uriStr = "content://com.android.email.provider/globalSearch/" + conversationId;
        Uri.Builder builder = Uri.parse(uriStr).buildUpon();
        builder.appendQueryParameter("mailbox_id",
                String.valueOf(mailboxId));
        return builder.build();
    }

    /**
     * Fill imap commands.
     *
     * @param commands list of search commands to be sent to server, may contain
     *            multiple commands.
     * @param query current query string entered by user.
     * @param charsetName the charset name of the query string.
     */
    public static void fillImapCommands(List<String> commands, String query,
                                        String charsetName) {
        if (commands == null) {
            SearchHelper.w(TAG, "fillImapCommands->commands is null.");
            return;
        }

        String queryStrByteCount = "";
        try {
            byte[] encode = query.getBytes(charsetName);
            queryStrByteCount = "{" + encode.length + "}";
        } catch (Exception ex) {
            SearchHelper.w(TAG,
                    "fillImapCommands->ex:" + ex.getMessage(), ex);
        }

        int currentSearchType = SearchHelper.getCurrentSearchType();
        if (currentSearchType == 2) {
            commands.add("UID SEARCH CHARSET " + charsetName + " FROM "
                    + queryStrByteCount);
            commands.add(query);
        } else if (currentSearchType == 3) {
            commands.add("UID SEARCH CHARSET " + charsetName + " TO "
                    + queryStrByteCount);
            commands.add(query);
        } else if (currentSearchType == 1) {
            commands.add("UID SEARCH CHARSET " + charsetName + " SUBJECT "
                    + queryStrByteCount);
            commands.add(query);
        } else {
            commands.add("UID SEARCH CHARSET " + charsetName + " OR FROM "
                    + queryStrByteCount);
            commands.add(query + " (OR TO " + queryStrByteCount);
            commands.add(query + " (OR SUBJECT " + queryStrByteCount);
            commands.add(query + " BODY " + queryStrByteCount);
            commands.add(query + "))");
        }
    }

    /**
     * Construct a local search sql clause.
     */
    public static String constructLocalSearchSelection(long accountId, String query,
                                                       long folderId, int currentSearchType) {
        ArrayList<String> andSelections = new ArrayList<String>();

        //append key search clause
        String keySelection = constructKeySelection(query, currentSearchType);
        if (!keySelection.isEmpty()) {
            andSelections.add(keySelection);
        }

        // search type 10 searches all folders
        if (currentSearchType != 10) {
            //append accountMailboxSelection
            String accountMailboxSelection =
                    constructAccountMailboxSelection(accountId, folderId);
            if (!accountMailboxSelection.isEmpty()) {
                andSelections.add(accountMailboxSelection);
            }
        }

        return constructAndSelection(andSelections);
    }

    /**
     * Filter out the messages which are downloaded
     */
    public static Message[] filterMessages(Context context, long accountId,
                                           Message[] remoteMessages, long mailbox) {
        if ((mailbox <= 0) || (remoteMessages == null) || (remoteMessages.length == 0)) {
            SearchHelper.w(TAG, "filterMessages->mailboxId <=0:" + mailbox +" or remoteMessages is null.");
            return null;
        }
        List<String> syncServerIds = getSyncServerIds(context, accountId, mailbox);

        boolean isUidMatched = false;
        ArrayList<Message> msgs = new ArrayList<Message>();
        for (int i = 0; i < remoteMessages.length; i++) {
            Message msg = remoteMessages[i];
            String uid = msg.getUid();
            isUidMatched = isUidInList(uid, syncServerIds);
            if (!isUidMatched) {
                msgs.add(msg);
            }
        }
        return msgs.toArray(new Message[0]);
    }

    private static boolean isUidInList(String uid, List<String> syncServerIds) {
        boolean isUidMatched = false;
        if ((syncServerIds != null)) {
            isUidMatched = syncServerIds.contains(uid);
        }
        return isUidMatched;
    }

    private static List<String> getSyncServerIds(Context context, long accountId,
                                                 long mailbox) {
        Cursor c = null;
        List<String> syncServerIds = new ArrayList<String>();

        String[] CONTENT_PROJECTION_SYNC_SERVER_ID = new String[] {
                "syncServerId"
        };
        try {
            c = context.getContentResolver().query(EmailContent.Message.MESSAGE_CONTENT_URI,
                    CONTENT_PROJECTION_SYNC_SERVER_ID,
                    "accountKey=? AND mailboxKey=?",
                    new String[] {
                    String.valueOf(accountId),
                    String.valueOf(mailbox)
                    }, null);

            int columnIndex = -1;
            if (c != null) {
                columnIndex = c.getColumnIndex("syncServerId");
            }

            if (-1 != columnIndex) {
                while (c.moveToNext()) {
                    String syncServerId = c.getString(columnIndex);
                    syncServerIds.add(syncServerId);
                }
            }
        } catch (Exception ex) {
            SearchHelper.w(TAG,
                    "getSyncServerIds->ex:" + ex.getMessage(), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return syncServerIds;
    }

    private static String constructAndSelection(ArrayList<String> andSelections) {
        String selection = "";
        if ((andSelections == null) || (andSelections.size() == 0)) {
            return selection;
        }

        StringBuilder sb = new StringBuilder();
        int andSelectionsSize = andSelections.size();
        for (int i = 0; i < andSelectionsSize; i++) {
            String andSelection = andSelections.get(i);
            if (i > 0) sb.append(" AND ");
            sb.append(" ( ").append(andSelection).append(" ) ");
        }
        return sb.toString();
    }

    /**
     * Construct a sql clause which use accountId and mailBoxId as constraint.
     */
    public static String constructAccountMailboxSelection(long accountId, long mailBoxId) {
        String selection = "";

        //Add account_id constraint; this id stands for the combined account view (all accounts).
        if (accountId == 1152921504606846976L) {
            if (isMagicMailbox(mailBoxId)) {
                String combinedSelection =
                        EmailContent.Message.buildMailboxSelection(null, 0, mailBoxId);
                selection += combinedSelection;
            }
        } else if ((mailBoxId == -4L) || (mailBoxId == -3L)
                || (mailBoxId == -18L)){
            String magicboxSelection =
                    EmailContent.Message.buildMailboxSelection(null, accountId, mailBoxId);
            selection += magicboxSelection;
        } else {
            selection += "mailboxKey = " + mailBoxId + " ";
        }
        return selection;
    }

    private static boolean isMagicMailbox(long mailBoxId) {
        boolean isMagicMailbox = false;
        if ((mailBoxId == -2L)
                || (mailBoxId == -3L)
                || (mailBoxId == -4L)
                || (mailBoxId == -5L)
                || (mailBoxId == -6L)
                || (mailBoxId == -17L) || (mailBoxId == -8L)
                || (mailBoxId == -7L) || (mailBoxId == -18L)){
            isMagicMailbox = true;
        }
        return isMagicMailbox;
    }

    /**
     * Whether the search is VIP Mailbox
     */
    public static boolean isVipMailbox(long mailBoxId) {
        boolean isVipMailbox = false;
        if ((mailBoxId == -17L) || (mailBoxId == -18L)) {
            isVipMailbox = true;
        }
        return isVipMailbox;
    }

    private static String constructKeySelection(String queryString, int currentSearchType) {
        ArrayList<String> sqlList = new ArrayList<String>();
        String sql;
        //append key constraint
        if (currentSearchType == 2) {
            //from
            sql = constructLikeSql("fromList", queryString);
            sqlList.add(sql);
        } else if (currentSearchType == 3) {
            //to,cc,bcc
            sql = constructLikeSql("toList", queryString);
            sqlList.add(sql);
            sql = constructLikeSql("ccList", queryString);
            sqlList.add(sql);
            sql = constructLikeSql("bccList", queryString);
            sqlList.add(sql);
        } else if (currentSearchType == 1) {
            //subject
            sql = constructLikeSql("subject", queryString);
            sqlList.add(sql);
        } else if (currentSearchType == 10) {
            //from,to,cc,bcc,subject
            constructMessageSql(sqlList, queryString);
        } else if (currentSearchType == 0) {
            //from,to,cc,bcc,subject,snippet
            constructMessageSql(sqlList, queryString);
            sql = constructLikeSql("snippet", queryString);
            sqlList.add(sql);
        }
        return constructSql(sqlList, " OR ");
    }

    private static void constructMessageSql(ArrayList<String> sqlList, String queryString) {
        String sql;
        sql = constructLikeSql("fromList", queryString);
        sqlList.add(sql);
        sql = constructLikeSql("toList", queryString);
        sqlList.add(sql);
        sql = constructLikeSql("ccList", queryString);
        sqlList.add(sql);
        sql = constructLikeSql("bccList", queryString);
        sqlList.add(sql);
        sql = constructLikeSql("subject", queryString);
        sqlList.add(sql);
    }

    private static String constructLikeSql(String columnName, String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            return null;
        }
        String rtnKey = sqliteEscape(queryString);
        String escapeStr = "";
        if (!queryString.equals(rtnKey)) {
            escapeStr = " escape '/' ";
        }
        return " " + columnName + " LIKE '%" + rtnKey + "%' " + escapeStr;
    }

    private static String sqliteEscape(String keyWord) {
        return keyWord.replace("/", "//").replace("'", "''").replace("[", "/[")
                .replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_")
                .replace("(", "/(").replace(")", "/)");
    }

    private static String constructEqualSql(String columnName, int value) {
        return " " + columnName + "  =  " + value + " ";
    }

    private static String constructSql(ArrayList<String> sqlList, String OrAndKey) {
        String selection = "";
        if ((sqlList == null)) {
            return selection;
        }

        int sqlListSize = sqlList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sqlListSize; i++) {
            if (i > 0) sb.append(OrAndKey);
            sb.append(sqlList.get(i));
        }
        selection = sb.toString();
        return selection;
    }

    /**
     * If the string is a especial symbol is to determine whether the message to
     * search across the database
     */
    public static boolean isSearchMessageAcrossDb(String str) {
        if (TextUtils.isEmpty(str) || (str.indexOf('\u0001') == -1)) {
            return false;
        } else {
            String[] array = str.split(String.valueOf('\u0001'));
            if ((array == null) || (array.length != PARSE_SEARCH_PARAMS_MESSAGE_COLUMNS)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Split the search parameters at the separator char.
     */
    public static String[] parseSearchParams(String str) {
        if ((str == null) || (str.indexOf('\u0001') == -1)) {
            return new String[]{};
        } else {
            String[] array = new String[]{};
            try {
                array = str.split(String.valueOf('\u0001'));
            } catch (Exception ex) {
                SearchHelper.w(TAG,
                        "parseSearchParams->ex:" + ex.getMessage(), ex);
            }
            return array;
        }
    }

    /**
     * No object in a string of the query
     */
    public static String constructNoResultWhere() {
        StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(" in () ");
        return sb.toString();
    }

    /**
     * Construct where clause.
     *
     * @param ids list of integer
     * @param isIn whether use "in" clause or "not in" clause
     * @return where clause
     */
    public static String constructInWhereClause(List<Long> ids, boolean isIn) {
        return constructInWhereClause(ids, isIn, "_id");
    }

    /**
     * Construct where clause.
     *
     * @param ids list of integer
     * @param isIn whether use "in" clause or "not in" clause
     * @param fieldName field name of the in or not in clause.
     * @return where clause
     */
    public static String constructInWhereClause(List<Long> ids, boolean isIn,
                                                String fieldName) {
        String where = "";
        if ((ids == null) || (ids.size() == 0)) {
            return where;
        }
        StringBuffer sb;
        String isNotStr = "";
        if (!isIn) {//not in case
            isNotStr = " not ";
        }
        where +=  fieldName + isNotStr +
                " in (";
        sb = new StringBuffer();
        sb.append(where);
        int idsSize = ids.size();
        for (int i = 0; i < idsSize; i++) {
            sb.append(ids.get(i));
            if (i != (idsSize - 1)) sb.append(",");
        }
        where = sb.toString();
        where += " ) ";
        return where;
    }

    /**
     * Construct the where clause for the body query.
     *
     * @param query current query string
     * @param ids list of integer
     * @return where clause.
     */
    public static String constructBodyWhere(String query, List<Long> ids) {
        String where = "";
        if (TextUtils.isEmpty(query) || (ids == null)
                || (ids.size() == 0)) {
            return where;
        }
        where = constructInWhereClause(ids, true, SearchUtil.MESSAGE_KEY_COLUMN);
        where += " AND ";
        String likeSql = constructLikeSql(SearchUtil.SEARCH_CONTENT_COLUMN, query);
        where += likeSql;
        return where;
    }

    /**
     * Construct where clause.
     *
     * @param query current query string
     * @param currentAccountId current account id
     * @param currentFolderId currentFolderId
     * @param matchedIds list of integer.
     * @return where clause.
     */
    public static String constructNomatchedWhere(String query, long currentAccountId,
                                                 long currentFolderId, List<Long> matchedIds) {
        String where = constructAccountMailboxSelection(currentAccountId, currentFolderId);
        String snippetSql = constructEqualSql("snippetCharNum", HIGH_LIGHT_LENGTH);
        String noInWhere;

        if (!TextUtils.isEmpty(where)) {
            where += " AND ";
        }
        where += snippetSql + " ";

        noInWhere = constructInWhereClause(matchedIds, false);
        if (!noInWhere.isEmpty()) {
            where += " AND ";
            where += noInWhere + " ";
        }
        return where;
    }

    /**
     * Search messages across accounts.
     *
     * @param str current search condition
     * @param emailDb mail Db
     * @param bodyDb body Db
     * @return where clause.
     */
    public static String searchMessagesAcrossDb(String str,
            SQLiteDatabase emailDb, SQLiteDatabase bodyDb) {
        String where = constructNoResultWhere();
        String[] array = parseSearchParams(str);
        if ((array == null)
                || (array.length != PARSE_SEARCH_PARAMS_MESSAGE_COLUMNS)) {
            return where;
        }

        int arrayIndex = 1;
        String query = array[arrayIndex++];
        long accountId = Long.parseLong(array[arrayIndex++]);
        long currentFolderId = Long.parseLong(array[arrayIndex++]);
        long searchAcrossFolderId = Long.parseLong(array[arrayIndex++]);
        boolean isSearchOnServer = Boolean.parseBoolean(array[arrayIndex++]);
        int currentSearchType = Integer.parseInt(array[arrayIndex++]);

        where = searchMessagesAcrossDb(query, accountId, currentFolderId,
                searchAcrossFolderId, isSearchOnServer,
                currentSearchType, emailDb, bodyDb);
        return where;
    }

    /**
     * Search messages across accounts.
     *
     * @param query current query
     * @param currentAccountId current account Id
     * @param currentFolderId current folder id
     * @param serverFolderId the id of the folder for the search result
     * @param isSearchOnServer flag if the search is on server
     * @param currentSearchType current search type
     * @param emailDb mail Db
     * @param bodyDb body Db
     * @return where clause.
     */
    public static String searchMessagesAcrossDb(String query,
                                                long currentAccountId,
                                                long currentFolderId,
                                                long serverFolderId,
                                                boolean isSearchOnServer,
                                                int currentSearchType,
                                                SQLiteDatabase emailDb, SQLiteDatabase bodyDb) {
        String where = constructNoResultWhere();
        List<Long> matchedIds;

        //Search messages except for body.
        matchedIds = searchNonBodyColumn(query, currentAccountId, currentFolderId,
                currentSearchType, emailDb);

        //search type 0 also searches the message bodies.
        if (currentSearchType == 0) {
            //search the nonmatched messages.
            List<Long> nonMatchedIds = searchNonmatchedMessages(query,
                    currentAccountId, currentFolderId, matchedIds, emailDb);

            //Find matched messages in unmatched ids.
            List<Long> matchedBodyIds = searchBody(query, nonMatchedIds, bodyDb);
            if ((matchedBodyIds != null)
                    && (matchedBodyIds.size() > 0)) {
                SearchHelper.i(TAG, "SearchUtil->matchedBodyIds size:"
                        + matchedBodyIds.size());
            }

            //Merge body results.
            matchedIds.addAll(matchedBodyIds);
        }

        //whether search on server.
        if (isSearchOnServer) {
            List<Long> idsInSearchMailbox = searchSearchMailbox(serverFolderId, emailDb);
            matchedIds.addAll(idsInSearchMailbox);
        }

        if (matchedIds.size() > 0) {
            where = constructInWhereClause(matchedIds, true);
        }

        return where;
    }

    private static List<Long> searchBody(String query, List<Long> ids,
            SQLiteDatabase bodyDb) {
        List<Long> matchedBody = new ArrayList<Long>();

        if (TextUtils.isEmpty(query) || (ids == null) || (ids.size() == 0)) {
            return matchedBody;
        }

        long messageId;
        String where;
        Cursor c = null;

        try {
            where = constructBodyWhere(query, ids);
            c = bodyDb.query("Body",
                    BODY_MESSAGE_KEY_PROJECTION, where, null, null, null, null, null);
            while (c.moveToNext()) {
                messageId = c.getLong(1);
                matchedBody.add(messageId);
            }
        } catch (Exception ex) {
            SearchHelper.w(TAG, "searchBody->ex:" + ex.getMessage(), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return matchedBody;
    }


    private static List<Long> searchNonBodyColumn(String query, long accountId,
                                                  long currentFolderId, int currentSearchType, SQLiteDatabase emailDb) {
        String where = constructLocalSearchSelection(accountId, query,
                currentFolderId, currentSearchType);
        List<Long> ids = searchDatabase(emailDb, where);
        return ids;
    }

    private static List<Long> searchNonmatchedMessages(String query,
            long currentAccountId, long currentFolderId,
            List<Long> matchedIds, SQLiteDatabase emailDb) {
        List<Long> nonMatchedIds = new ArrayList<Long>();
        String where = constructNomatchedWhere(query,
                currentAccountId, currentFolderId, matchedIds);

        long messageId;
        Cursor c = null;

        try {
            c = emailDb.query("Message",
                    EmailContent.Message.ID_COLUMN_PROJECTION, where, null, null,
                    null, null, null);
            if (c.moveToFirst()) {
                do {
                    messageId = c.getLong(0);
                    nonMatchedIds.add(messageId);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            SearchHelper.w(TAG, "searchNonmatchedMessages->ex:"
                    + ex.getMessage(), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return nonMatchedIds;
    }

    private static List<Long> searchSearchMailbox(long serverFolderId,
            SQLiteDatabase emailDb) {
        String where = "mailboxKey=" + serverFolderId;
        List<Long> ids = searchDatabase(emailDb, where);
        return ids;
    }

    private static List<Long> searchDatabase(SQLiteDatabase emailDb, String where) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = null;
        long messageId;

        try {
            c = emailDb.query("Message",
                    EmailContent.Message.ID_COLUMN_PROJECTION, where, null, null, null,
                    null, null);
            if (c.moveToFirst()) {
                do {
                    messageId = c.getLong(0);
                    ids.add(messageId);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            SearchHelper.w(TAG, "searchDatabase->ex:"
                    + ex.getMessage(), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ids;
    }

    /**
     * Construct HasHighlight column sql.
     *
     * @param query current query
     * @return String
     */
    public static String constructHasHighlightColumnSql(String query) {
        String escapeQuery = sqliteEscape(query);
        String hasHighlightColumn = " " +
                " LIKE ('%" + escapeQuery +
                "%',displayName, '/') as hasHighlight ";
        return hasHighlightColumn;
    }
}
