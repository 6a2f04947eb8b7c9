/*
 * Supplies conversation search results to the Paging library by position. The constructor reads
 * the query, search kind, account id and folders from a Bundle, and builds the search URIs and a
 * SQL selection with its bound arguments once. loadInitial builds the account's folder map, then
 * reads the first page and the total count, and trims the page to fit the positional paging rules.
 * loadRange reads later pages by putting a LIMIT clause in the sort argument. Both loads are
 * synchronized and share folderMap, which loadInitial must fill before loadRange can return rows.
 */
package com.android.email.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.android.email.R;
import com.android.email.provider.GeneralConversationCursor;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Utils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TextUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 带分页策略的搜索数据源（Paging数据源）
 */
public class ConversationDataSource extends PositionalDataSource<Conversation> {

    private String accountId;
    private String queryText;
  
    private int searchType;
    private Uri conversationsUri;
    private LongSparseArray<Folder> folderMap;
    private ContentResolver resolver;
    private String junkFolderName;
    private String selection;
    private String[] selectionArgs;
    private Uri totalCountUri;
    private Folder searchFolder;
    private Folder currentFolder;
    /**
     * The number of rows the first load asks for. It is replaced by the Bundle value, which is 0
     * when the key is absent.
     */
    private int initLoadSize = 50;

    public ConversationDataSource(Bundle arguments) {

        resolver =  ResourcesUtils.INSTANCE.getContentResolver();
        junkFolderName = ResourcesUtils.getString(R.string.mailbox_name_display_junk);
        if (arguments != null) {
            queryText = arguments.getString("query");
            // The query is escaped here because every LIKE clause declares a backslash as its
            // escape character.
            queryText = TextUtilities.escapeForLike(queryText);
            searchType = arguments.getInt("queryType");
            accountId = arguments.getString("accountId");
            searchFolder = arguments.getParcelable("searchFolder");
            currentFolder =arguments.getParcelable("currentFolder");
            initLoadSize =arguments.getInt("initLoadSize");
            // Both builders read accountId and the other arguments, so they run only when a Bundle
            // was given.
            buildUris();
            buildSelection();
        }
    }

    /**
     * Appends the column, a LIKE placeholder and the ESCAPE clause, and adds the matching
     * argument, so placeholders and args stay in step. For example, subject with "%foo%" adds one
     * placeholder and one arg.
     */
    private void appendLikeClause(StringBuilder builder, String column, String like, ArrayList<String> args) {
        builder.append(column);
        builder.append(" LIKE ? ESCAPE '\\'");
        args.add(like);
    }

    @NotNull
    private Uri getTotalCountUri(){
        return totalCountUri;
    }

    @NotNull
    private Uri getConversationsUri() {
       return conversationsUri;
    }
    //查询结果总数
    private int queryTotalCount(){
        // Returns the first column of the first row that the count URI yields for the same
        // selection. It returns 0 when the resolver or selection is missing and when the cursor is
        // null or empty.
        if (resolver == null||selection==null||selectionArgs==null)
            return 0;
        Cursor countCursor = null;
        try {
            countCursor = resolver.query(getTotalCountUri(), null, selection, selectionArgs, null);
            if (countCursor != null) {
                countCursor.moveToPosition(-1);
                if(countCursor.moveToNext()){
                    int count = countCursor.getInt(0);
                    LogUtils.debug("Email-Search", "getTotalCount = " + count);
                    return count;
                }
            }
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        LogUtils.debug("Email-Search", "getTotalCount=0");
        return 0;
    }
    //builder selection
    private void buildSelection() {
        // Every branch starts the selection with " AND ", so it only works appended after a
        // condition the provider supplies.
        ArrayList<String> args = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // When accountId is the string form of 268435456, no account restriction is added.
        if (!TextUtils.equals(Long.toString(268435456L), accountId)) {
            builder.append(" AND ");
            //选择的帐号ID
            builder.append("accountKey");
            builder.append("=? ");
            args.add(accountId);
        }

        // Keeps only messages whose mailbox type is in the listed set. A private current folder
        // adds type 7, and a search folder adds type 8.
        builder.append(" AND ");
        builder.append("mailboxKey");
        builder.append(" IN (");
        {
            builder.append(" SELECT ");
            builder.append("_id");
            builder.append(" FROM ");
            builder.append("Mailbox");
            builder.append(" WHERE ");
            builder.append("type");
            builder.append(" IN (");
            builder.append(0);
            builder.append(",");
            builder.append(5);
            builder.append(",");
            builder.append(1);

            if(currentFolder!=null&&currentFolder.isPrivate()) {
                builder.append(",");
                builder.append(7);
            }
            if (searchFolder != null) {
                builder.append(",");
                builder.append(8);
            }
            builder.append(")");
            // With a private current folder, a type-1 mailbox whose serverId equals the localized
            // junk folder name also matches.
            if(currentFolder!=null&&currentFolder.isPrivate()) {
                builder.append(" OR (");
                builder.append("type");
                builder.append("=");
                builder.append(1);
                builder.append(" AND ");
                builder.append("serverId");
                builder.append("='");
                builder.append(junkFolderName);
                builder.append("')");
            }
        }
        builder.append(")");
        builder.append(" AND (");
        // The escaped query is wrapped in % signs for a substring match, so "bob" becomes "%bob%".
        // The same value is bound to every clause.
        String like = "%" + queryText + "%";
        // searchType picks the columns: 1 is subject, 2 is sender, 3 is to, cc and bcc, and any
        // other value is all of these plus snippet. All clauses are ORed inside one parenthesis.
        switch (this.searchType) {
            case 3:
                //收件人
                appendLikeClause(builder, "toList", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "ccList", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "bccList", like, args);
                break;
            case 1:
                //主题
                appendLikeClause(builder, "subject", like, args);
                break;
            case 2:
                appendLikeClause(builder, "fromList", like, args);
                break;
            default:
                appendLikeClause(builder, "subject", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "fromList", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "toList", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "ccList", like, args);
                builder.append(" OR ");
                appendLikeClause(builder, "bccList", like, args);
                builder.append(" OR ");
                //摘要
                appendLikeClause(builder, "snippet", like, args);
                break;
        }

        builder.append(" ) ");
        selection = builder.toString();
        // For example, the default search type binds six equal args, plus one leading accountId
        // when the account filter is on.
        selectionArgs = args.toArray(new String[]{});
    }
    //populate Uris for search
    private void buildUris() {
        //build uris for equery.
        this.conversationsUri = EmailContent.SEARCH_CONVERSATIONS_URI.buildUpon().appendPath(accountId).build();
        this.totalCountUri = EmailContent.SEARCH_COUNT_URI.buildUpon()
                .appendPath(accountId).build();
    }
    /**
     * Reads size rows from position start by passing " LIMIT start, size " as the sort order, so
     * start 50 and size 50 gives " LIMIT 50, 50 ". Folders are resolved from folderMap for each
     * row. A row is flagged when its mailbox is the search folder, and it carries the query text.
     * Without a selection or folders, the list comes back empty.
     */
    private List<Conversation> loadConversations(int start, int size){
        List<Conversation> list = new ArrayList<>();

        if (resolver == null | selection == null | selectionArgs == null) {
            return list;
        }
        if (folderMap == null || folderMap.size() == 0) {
            return list;
        }

        final Uri uri = getConversationsUri();
        Cursor dataCursor = null;
        try {
            dataCursor = resolver.query(uri, UIProvider.CONVERSATION_PROJECTION, selection, selectionArgs, " LIMIT " + start + ", " + size + " ");
            if (dataCursor == null) {
                LogUtils.debug("Email-Search", "loadData, cursor = null return empty data");
                return list;
            }

            GeneralConversationCursor cursor = new GeneralConversationCursor(dataCursor);
            // dataCursor now points at the wrapper, so the finally block closes it if building a
            // Conversation throws. It is nulled after the normal close to avoid closing twice.
            dataCursor = cursor;
            cursor.setFolders(folderMap);
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation(cursor);

                if (searchFolder != null && searchFolder.id == conversation.mailboxKey) {

                    conversation.inSearchFolder = true;
                }
                conversation.setQueryText(queryText);
                list.add (conversation);
            }

            cursor.close();
            dataCursor = null;

            LogUtils.debug("Email-Search", "loadData, count = " + list.size());

        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return list;
    }
    /**
     * Reports the first rows from position 0 together with the total. Missing folders or an empty
     * page report an empty list with total 0. The folder map is rebuilt on every initial load, and
     * the search folder is added so its rows resolve.
     */
    @Override
    public synchronized void loadInitial(@NonNull LoadInitialParams params, @NonNull final LoadInitialCallback<Conversation> callback) {
        folderMap = Utils.getFoldersByAccount(Long.parseLong(accountId));
        if (folderMap == null) {
            LogUtils.debug("Email-Search", "loadInitial, mFolders = null, return");
            callback.onResult(Collections.emptyList(), 0, 0);
            return;
        }
        if (searchFolder != null) {
            folderMap.put(searchFolder.id, searchFolder);
        }
        List<Conversation> data =loadConversations(0,initLoadSize);
        if (data.isEmpty()){
            callback.onResult(data, 0, 0);
            return;
        }
        int total = queryTotalCount();
        // A page larger than the reported total cannot be passed to the callback, so an empty
        // result is sent instead.
        if (data.size()>total){
            callback.onResult(Collections.emptyList(), 0, 0);
            return;
        }
        // The paging rules need the first page to reach the end or be a whole number of pages. A
        // page shorter than asked for is the end, so its size is the total; from a full page any
        // partial last page is dropped here and loaded later by loadRange.
        if (data.size() != total && data.size() % params.pageSize != 0) {
            // For example, with pageSize 20 and initLoadSize 50: 37 rows against a total of 100
            // make the total 37, while 50 rows against 100 are cut to 40.
            if (data.size() < initLoadSize) {
                total = data.size();
            } else {
                data = data.subList(0, data.size() - data.size() % params.pageSize);
            }
        }
        // onResult checks the position, data size and total against each other and throws on a
        // mismatch. Here that is only logged, so no result is delivered for this load.
        try {
            callback.onResult(data, 0, total);
        }catch (Exception e){
            LogUtils.error("Email-Search","Requires initial load size to be a multiple of page size to support internal tiling. totalCount:%d  ,count:%d ",total,data.size());
        }

    }

    //每次加载50条
    @Override
    public synchronized void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Conversation> callback) {

        // The range starts at the position Paging asks for and returns nothing until loadInitial
        // has filled folderMap.
        int startPosition = params.startPosition;
        LogUtils.debug("Email-Search", "loadRange.  ");
        callback.onResult( loadConversations(startPosition, 50));
    }

}
