/*
 * Stores one mail-filter condition in the FilterCondition table: a type code, one of the TYPE_*
 * constants 0 to 7 pairing a field with include or exclude, and a content string. toContentValues
 * and restore convert between the object and provider rows. getConditionList loads several
 * conditions at once from a comma-separated id string, using generateSelection to build an _id
 * IN(...) selection. CONTENT_URI is null until init() runs, and both constructors copy it into
 * mBaseUri, so init must come first.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 邮件过滤条件
 */
public class FilterCondition extends EmailContent {
    /**
     * content provide url
     */
    public static Uri CONTENT_URI;

    public static void init() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/filterCondition");
    }

    /**
     * 接收者包含
     */
    public static final int TYPE_RECEIVER_INCLUDE = 0;
    /**
     * 接收者不包含
     */
    public static final int TYPE_RECEIVER_EXCLUDE = 1;
    /**
     * 发送者包含
     */
    public static final int TYPE_SENDER_INCLUDE = 2;
    /**
     * 发送者不包含
     */
    public static final int TYPE_SENDER_EXCLUDE = 3;
    /**
     * CC包含
     */
    public static final int TYPE_CC_INCLUDE = 4;
    /**
     * CC不包含
     */
    public static final int TYPE_CC_EXCLUDE = 5;
    /**
     * 主题包含
     */
    public static final int TYPE_THEME_INCLUDE = 6;
    /**
     * 主题不包含
     */
    public static final int TYPE_THEME_EXCLUDE = 7;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "FilterCondition";

    /**
     * 表各字段
     */
    public interface FilterConditionColumns {
        /**
         * ID is both the first projection column and the left side of the IN selection built by
         * generateSelection.
         */
        String ID = "_id";
        String TYPE = "type";
        String CONTENT = "content";
    }

    /**
     * field id
     */
    public static final int CONTENT_ID_COLUMN = 0;
    /**
     * 类型
     */
    public static final int CONTENT_TYPE_COLUMN = 1;
    /**
     * 内容
     */
    public static final int CONTENT_CONTENT_COLUMN = 2;

    /**
     * 内容查询字段
     */
    public static final String[] CONTENT_PROJECTION = {
            FilterConditionColumns.ID,
            FilterConditionColumns.TYPE,
            FilterConditionColumns.CONTENT
    };

    // 属性
    // 1
    private int type;
    // 2
    private String content;

    /**
     * constructor
     */
    public FilterCondition() {
        // Copies CONTENT_URI at construction time, so a condition built before init() keeps a null
        // base URI.
        mBaseUri = CONTENT_URI;
    }

    /**
     * constructor
     *
     * @param cursor cr
     */
    public FilterCondition(Cursor cursor) {
        // restore reads by fixed index, so the cursor must be positioned on a row of a
        // CONTENT_PROJECTION query.
        restore(cursor);
    }

    /**
     * getter
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * setter
     *
     * @param type type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * getter
     *
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * setter
     *
     * @param content content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues toContentValues() {
        // _id is not written; only type and content are put.
        ContentValues values = new ContentValues();
        values.put(FilterConditionColumns.TYPE, type);
        values.put(FilterConditionColumns.CONTENT, content);
        return values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        type = cursor.getInt(CONTENT_TYPE_COLUMN);
        content = cursor.getString(CONTENT_CONTENT_COLUMN);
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
        FilterCondition that = (FilterCondition) o;
        // Compares type and content only; mId is ignored, so a saved and an unsaved condition with
        // the same values are equal.
        return type == that.type &&
                Objects.equals(that.content, this.content);
    }

    /**
     * value eq, then two class a equal
     *
     * @return int
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, content);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        return "[FilterCondition " + mId + " , " + type + " , " + content + "]";
    }


    /**
     * 根据ids创建一个条件list
     *
     * @param context      context
     * @param conditionIds conditionIds
     * @return 条件list
     */
    public static List<FilterCondition> getConditionList(Context context, String conditionIds) {
        // conditionIds must not be null, since split is called on it directly. split drops
        // trailing empty strings, so "" gives one empty element while "," gives an empty array,
        // which is the case the check below returns early on.
        String[] idArray = conditionIds.split(",");

        List<FilterCondition> filterConditions = new ArrayList<>();
        if (idArray.length == 0) {
            return filterConditions;
        }
        // The ids go into the selection text itself and no selection args are passed; a null
        // cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                generateSelection(idArray), null, null);
        if (cursor == null) {
            return filterConditions;
        }
        // The finally block closes the cursor even if building a condition from a row throws.
        try {
            while (cursor.moveToNext()) {
                filterConditions.add(new FilterCondition(cursor));
            }
        } finally {
            cursor.close();
        }
        return filterConditions;
    }

    /**
     * generate query selection
     *
     * @param array id array
     * @return selection
     */
    public static String generateSelection(String[] array) {
        // Null or empty input gives an empty string. Otherwise each element is appended with a
        // trailing comma, the last comma is deleted and the list is closed: for {"3","7"} the
        // builder goes " IN(3,7," to " IN(3,7)" and the result is "_id IN(3,7)". Elements are
        // inserted as given, with no quoting or trimming.
        if (array == null) {
            return "";
        }
        if (array.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" IN(");
        for (String str : array) {
            builder.append(str);
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        builder.append(")");
        return FilterConditionColumns.ID + builder.toString();
    }
}
