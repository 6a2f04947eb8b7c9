/*
 * Holds one mail-filter rule for an account: a name, a comma-separated list of FilterCondition row
 * ids, a target local mailbox and an operation type, of which only OPERATION_TYPE_MOVE_TO_FOLDER
 * is defined here. createFilterRule saves any unsaved conditions, joins their ids into the
 * condition key and saves the rule; restoreRuleListByAccountId loads an account's rules,
 * deleteFilterRules removes rules by id, and getAccountIdForFilterRule reads one rule's account.
 * The condition key uses the same comma format that FilterCondition.getConditionList splits.
 * CONTENT_URI is null until init() runs, and the constructors and restore copy it into mBaseUri.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 邮件过滤规则，可以对条件进行组装。目前只支持移动操作
 */
public class FilterRule extends EmailContent {

    /**
     * content provide url
     */
    public static Uri CONTENT_URI;

    public static void init() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/filterRule");
    }

    /**
     * 操作类型，移动
     */
    public static final int OPERATION_TYPE_MOVE_TO_FOLDER = 0;

    // 表名
    public static final String TABLE_NAME = "FilterRule";

    /**
     * 表各字段
     */
    public interface FilterRuleColumns {
        /**
         * Column names shared by the projection, toContentValues and the selections below;
         * conditionKey holds text such as "3,7", not a single numeric key.
         */
        String ID = "_id";
        String NAME = "name";
        String ACCOUNT_KEY = "accountKey";
        String CONDITION_KEY = "conditionKey";
        String LOCAL_MAILBOX_KEY = "localMailboxKey";
        String OPERATION_TYPE = "operationType";
    }

    /**
     * field id
     */
    public static final int CONTENT_ID_COLUMN = 0;
    /**
     * 规则名
     */
    public static final int CONTENT_NAME = 1;
    /**
     * 账户id
     */
    public static final int CONTENT_ACCOUNT_KEY_COLUMN = 2;
    /**
     * 条件id
     */
    public static final int CONTENT_CONDITION_KEY_COLUMN = 3;
    /**
     * 本地文件夹key
     */
    public static final int CONTENT_LOCAL_MAILBOX_KEY_COLUMN = 4;
    /**
     * 操作类型
     */
    public static final int CONTENT_OPERATION_TYPE_COLUMN = 5;

    /**
     * 内容查询字段
     */
    public static final String[] CONTENT_PROJECTION = {
            FilterRuleColumns.ID,
            FilterRuleColumns.NAME,
            FilterRuleColumns.ACCOUNT_KEY,
            FilterRuleColumns.CONDITION_KEY,
            FilterRuleColumns.LOCAL_MAILBOX_KEY,
            FilterRuleColumns.OPERATION_TYPE
    };

    // 规格名
    private String mName;
    // 账户id
    private long mAccountKey;
    // 条件id
    private String mConditionKey;
    // 本地mailbox
    private long mLocalMailboxKey;
    // 操作type
    private int mOperationType;

    /**
     * getter
     *
     * @return mName
     */
    public String getName() {
        return mName;
    }

    /**
     * setter
     *
     * @param mName name
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * getter
     *
     * @return accountKey
     */
    public long getAccountKey() {
        return mAccountKey;
    }

    /**
     * setter
     *
     * @param mAccountKey
     */
    public void setAccountKey(long mAccountKey) {
        this.mAccountKey = mAccountKey;
    }

    /**
     * getter
     *
     * @return String
     */
    public String getConditionKey() {
        return mConditionKey;
    }

    /**
     * setter
     *
     * @param mConditionKey
     */
    public void setConditionKey(String mConditionKey) {
        this.mConditionKey = mConditionKey;
    }

    /**
     * getter
     *
     * @return long
     */
    public long getLocalMailboxKey() {
        return mLocalMailboxKey;
    }

    /**
     * setter
     *
     * @param mLocalMailboxKey
     */
    public void setLocalMailboxKey(long mLocalMailboxKey) {
        this.mLocalMailboxKey = mLocalMailboxKey;
    }

    /**
     * getter
     *
     * @return int
     */
    public int getOperationType() {
        return mOperationType;
    }

    /**
     * setter
     *
     * @param mOperationType
     */
    public void setOperationType(int mOperationType) {
        this.mOperationType = mOperationType;
    }

    /**
     * constructor
     */
    public FilterRule() {
        // Copies CONTENT_URI at construction time, so a rule built before init() keeps a null base
        // URI.
        mBaseUri = CONTENT_URI;
    }

    /**
     * constructor use cr
     *
     * @param cursor cr
     */
    public FilterRule(Cursor cursor) {
        // restore reads by fixed index, so the cursor must be positioned on a row of a
        // CONTENT_PROJECTION query.
        restore(cursor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues toContentValues() {
        // _id is not written; the condition key is put as the joined id string exactly as stored
        // in the field.
        ContentValues values = new ContentValues();
        values.put(FilterRuleColumns.NAME, mName);
        values.put(FilterRuleColumns.ACCOUNT_KEY, mAccountKey);
        values.put(FilterRuleColumns.CONDITION_KEY, mConditionKey);
        values.put(FilterRuleColumns.LOCAL_MAILBOX_KEY, mLocalMailboxKey);
        values.put(FilterRuleColumns.OPERATION_TYPE, mOperationType);
        return values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        // Each read uses the index matching CONTENT_PROJECTION order; CONTENT_NAME is index 1 like
        // the other index constants, and changing the projection means changing these indices with
        // it.
        mName = cursor.getString(CONTENT_NAME);
        mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
        mConditionKey = cursor.getString(CONTENT_CONDITION_KEY_COLUMN);
        mLocalMailboxKey = cursor.getLong(CONTENT_LOCAL_MAILBOX_KEY_COLUMN);
        mOperationType = cursor.getInt(CONTENT_OPERATION_TYPE_COLUMN);
    }

    /**
     * currentClass == this ? equals
     *
     * @param o ==
     * @return if the currentClass's value same, return true
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        FilterRule filterRule = (FilterRule) o;
        // Compares the five data fields and ignores mId. The condition key is compared as text, so
        // keys "3,7" and "7,3" make two different rules.
        return Objects.equals(mName, filterRule.mName) &&
                mAccountKey == filterRule.mAccountKey &&
                Objects.equals(mConditionKey, filterRule.mConditionKey) &&
                mLocalMailboxKey == filterRule.mLocalMailboxKey &&
                mOperationType == filterRule.mOperationType;
    }

    /**
     * value eq, then two class a equal
     *
     * @return int
     */
    @Override
    public int hashCode() {
        return Objects.hash(mName, mAccountKey, mConditionKey, mLocalMailboxKey, mOperationType);
    }

    /**
     * toString
     *
     * @return string
     */
    @Override
    public String toString() {
        return "[filterRule " + mId
                + "," + mName
                + "," + mAccountKey
                + ",(" + mConditionKey + ")"
                + "," + mLocalMailboxKey
                + "," + mOperationType
                + "]";
    }

    /**
     * 根据一个条件表达式创建一个对应的
     *
     * @param context      context
     * @param filterName   规则名
     * @param accountId    哪个账户
     * @param needMoveId   需要移动的boxid(local mailbox id)
     * @param conditionObj 条件
     * @return 是否创建成功
     */
    public static boolean createFilterRule(Context context,
                                           String filterName,
                                           long accountId,
                                           long needMoveId,
                                           List<FilterCondition> conditionObj) {
        // The whole build runs inside one try: any exception, including one from a null
        // conditionObj or a failed save, is logged and the method returns false.
        try {
            String[] conditionIdArray;
            List<String> ids = new ArrayList<>();
            for (FilterCondition filterCondition : conditionObj) {

                // Each unsaved condition is saved first so its mId can go into the key; already
                // saved conditions keep their existing mId. Conditions saved in this loop stay
                // saved even if the rule save later fails.
                if (!filterCondition.isSaved()) {
                    filterCondition.save(context);
                }
                ids.add(String.valueOf(filterCondition.mId));
            }
            // The id list becomes an array for String.join below: ids 3 and 7 give the key "3,7",
            // and an empty condition list gives "".
            conditionIdArray = new String[ids.size()];
            ids.toArray(conditionIdArray);

            // The rule is always created with OPERATION_TYPE_MOVE_TO_FOLDER, and needMoveId is
            // stored as its local mailbox key.
            FilterRule filterRule = new FilterRule();
            // 过滤名字
            filterRule.setName(filterName);
            // 条件id
            filterRule.setConditionKey(String.join(",", conditionIdArray));
            // 选择的账户
            filterRule.setAccountKey(accountId);
            // 需要移动到box id(local mailbox box id)
            filterRule.setLocalMailboxKey(needMoveId);
            // 操作类型
            filterRule.setOperationType(FilterRule.OPERATION_TYPE_MOVE_TO_FOLDER);

            Uri rst;
            // The Uri returned by save decides the result: non-null means success, null means
            // false.
            rst = filterRule.save(context);
            return rst != null;
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, "createFilterRule failed:" + e);
        }
        return false;
    }

    /**
     * 根据账户id恢复已有的规则
     *
     * @param context   context
     * @param accountId 账户id
     * @return list
     */
    public static List<FilterRule> restoreRuleListByAccountId(Context context,
                                                              long accountId) {
        // Filters on accountKey with a bound argument; a null cursor gives an empty list, and the
        // cursor is closed in finally once all rows are read.
        List<FilterRule> filterRuleList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_KEY_SELECTION, new String[]{String.valueOf(accountId)}, null);

        if (cursor == null) {
            return filterRuleList;
        }

        try {
            while (cursor.moveToNext()) {
                filterRuleList.add(new FilterRule(cursor));
            }
        } finally {
            cursor.close();
        }
        return filterRuleList;
    }

    /**
     * 按账户id查询的条件
     */
    public static final String ACCOUNT_KEY_SELECTION = FilterRuleColumns.ACCOUNT_KEY + "=?";

    /**
     * 删除过滤规则的接口
     *
     * @param ids        需要删除的id
     * @param accountKey 选中的accountKey
     * @return int 删除行数
     */
    public static int deleteFilterRules(Context context, String[] ids, long accountKey) {
        // A null context, null ids or an empty id array return 0 without calling the provider.
        if (context == null || ids == null || ids.length == 0) {
            return 0;
        }
        // accountKey is only passed along as the notifyAccountID query parameter; it does not
        // narrow the selection, which matches on _id alone.
        Uri deleteUri = FilterRule.CONTENT_URI.buildUpon()
                .appendQueryParameter("notifyAccountID", String.valueOf(accountKey)).build();
        // Utility.generateInClauseSelection turns the ids into selection text appended to _id; the
        // selection args stay null, so the ids travel inside the text.
        String deleteSelection = FilterRuleColumns.ID + Utility.generateInClauseSelection(ids);
        String[] deleteSelectionArg = null;
        return context.getContentResolver().delete(deleteUri, deleteSelection, deleteSelectionArg);
    }

    /**
     * One-column projection used only to read accountKey, which sits at index 0.
     */
    private static final String[] ACCOUNT_KEY_PROJECTION = {FilterRuleColumns.ACCOUNT_KEY};
    private static final int ACCOUNT_KEY_PROJECTION_ACCOUNT_KEY_COLUMN = 0;

    /**
     * 根据filterRule rule id获取账户ID
     *
     * @param context     context
     * @param filterRuleID rule id
     * @return account key
     */
    public static long getAccountIdForFilterRule(Context context, String filterRuleID) {
        // filterRuleID is appended as an already-encoded path segment, so rule "12" is read from
        // CONTENT_URI/12; the account key comes from column 0 of ACCOUNT_KEY_PROJECTION in the
        // first row, with -1L passed as the last argument.
        Uri uri = FilterRule.CONTENT_URI.buildUpon()
                .appendEncodedPath(filterRuleID).build();
        return Utility.getFirstRowLong(context, uri, ACCOUNT_KEY_PROJECTION,
                null, null,
                null, ACCOUNT_KEY_PROJECTION_ACCOUNT_KEY_COLUMN, -1L);
    }
}
