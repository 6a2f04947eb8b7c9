/*
 * Presents the rows of a wrapped Cursor in sorted order without copying them. The two-argument
 * constructor reads one key per row from the named column and records each row's original index.
 * It then sorts these pairs with compare, which picks its ordering from the same column name.
 * Every move method goes through moveToPosition, which maps a sorted position to the original row.
 * mPos keeps the sorted position separately from the wrapped cursor's own position.
 */
package com.velberia.email.mail.attachment;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velberia.log.utils.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortCursor extends CursorWrapper implements Comparator<SortCursor.SortEntry> {

    private static final String TAG = SortCursor.class.getSimpleName();
    // 匹配尖括号内的邮箱地址
    public static final String EMAIL_MATCH = "(?<=\\<)[^\\>]+";
    private String strColumnName;
    Cursor mCursor;

    List<SortEntry> sortList = new ArrayList<SortEntry>();

    /**
     * Sorted position: -1 before the first row and sortList.size() after the last, as in the
     * Cursor convention.
     */
    int mPos = -1;

    public static class SortEntry {
        public String key; // 排序的字段数值

        /**
         * Row index in the wrapped cursor, used by moveToPosition to reach the real row.
         */
        public int order; // 原始的位置
    }

    /**
     * sortList stays empty here, so every move falls through to the wrapped cursor's own positions
     * unchanged.
     */
    public SortCursor(Cursor cursor) {
        super(cursor);
        mCursor = cursor;
    }

    public SortCursor(Cursor cursor, String orderby) {
        super(cursor);
        strColumnName = orderby;
        mCursor = cursor;
        if (mCursor != null && mCursor.getCount() > 0) {
            int order_index = cursor.getColumnIndexOrThrow(orderby);
            int index_name = -1;
            // For mimeType, the key is the suffix of the fileName column, so that column must also
            // exist or this throws.
            if (orderby.equalsIgnoreCase("mimeType")) {
                index_name = cursor.getColumnIndexOrThrow("fileName");
            }
            int i = 0;
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                SortEntry sortKey = new SortEntry();

                sortKey.key = cursor.getString(order_index);
                if (orderby.equalsIgnoreCase("senderAddress")) {

                    Pattern p = Pattern.compile(EMAIL_MATCH);
                    Matcher m = p.matcher(sortKey.key);
                    // A value without angle brackets keeps its raw text and is not lowercased.
                    if (m.find()) {
                        sortKey.key = m.group().toLowerCase();
                    }
                } else if (orderby.equalsIgnoreCase("fileName")) { // 按名称
                                                                   // 不分大小写
                    sortKey.key = sortKey.key.toLowerCase();
                } else if (orderby.equalsIgnoreCase("mimeType")) { // 按类型
                    sortKey.key = StringUtil.getFileNameSuffix(cursor.getString(index_name));
                }

                sortKey.order = i++;
                sortList.add(sortKey);
                mCursor.moveToNext();
            }
        }
        // Collections.sort is stable, so equal keys keep their original row order. An empty list
        // is fine.
        Collections.sort(sortList, this);

        // 按首字母排序
        if (orderby.equalsIgnoreCase("fileName")) { // 按名称
            Iterator<SortEntry> itSort = sortList.iterator();
            List<SortEntry> arrayDigits = new ArrayList<SortEntry>(); // 数字
            List<SortEntry> arrayLetters = new ArrayList<SortEntry>(); // 字母
            List<SortEntry> arrayWords = new ArrayList<SortEntry>(); // 汉字
            List<SortEntry> arrayOthers = new ArrayList<SortEntry>(); // 其它字符

            // Entries are visited in collator order, so each group keeps that order. The final
            // order is non-ASCII letters, then a–z, then digits, then empty or other keys. For
            // example, "2a", "abc", "中文", "_x" become "中文", "abc", "2a", "_x".
            while (itSort.hasNext()) {

                SortEntry sortEntry = itSort.next();
                if (StringUtil.isEmpty(sortEntry.key)) {
                    // 空名称放在最后，不能在遍历时修改sortList
                    arrayOthers.add(sortEntry);
                    continue;
                }
                char first = sortEntry.key.charAt(0);
                if (Character.isDigit(first)) { // 只能检测汉字以外的数字
                    arrayDigits.add(sortEntry);
                    LogUtils.d(TAG, "数字:%s", String.valueOf(first));
                } else if ('a' <= first && first <= 'z') {
                    arrayLetters.add(sortEntry);
                    LogUtils.d(TAG, "字母:%s", String.valueOf(first));
                } else if (Character.isLetter(first)) {
                    arrayWords.add(sortEntry);
                    LogUtils.d(TAG, "汉字:%s", String.valueOf(first));
                } else {
                    arrayOthers.add(sortEntry);
                    LogUtils.d(TAG, "其它字符:%s", String.valueOf(first));
                }

            }
            sortList.clear();
            sortList.addAll(arrayWords);
            sortList.addAll(arrayLetters);
            sortList.addAll(arrayDigits);
            sortList.addAll(arrayOthers);
        }

    }

    @Override
    public int compare(SortEntry object1, SortEntry object2) {
        // Long类型避免溢出，排序由大到小
        if ("recvTime".equals(strColumnName)) {
            // Compares descending by value: keys "100" and "200" give 100 > 0, so 1 is returned
            // and "200" sorts first. A non-numeric key throws NumberFormatException.
            Long lCompareResult = Long.valueOf(object2.key) - Long.valueOf(object1.key);
            return (lCompareResult > 0 ? 1 : (0 == lCompareResult) ? 0 : -1);
        } else if (strColumnName.equalsIgnoreCase("fileName")) {
            // 中文名字按汉语拼音排序
            Collator instance = Collator.getInstance(Locale.CHINA);
            int order = instance.compare(object1.key, object2.key);
            return order;
        } else {
            // Reverses the natural string order, so senderAddress and mimeType sort descending.
            return (object2.key.compareTo(object1.key));
        }

    }

    @Override
    public boolean moveToPosition(int position) {
        boolean retval = false;
        if (position >= 0 && position < sortList.size()) {
            mPos = position;
            SortEntry sortEntry = sortList.get(position);
            int order = sortEntry.order;
            retval = mCursor.moveToPosition(order);
        } else {
            // An out-of-range position clamps mPos to -1 or size, and the raw position is passed
            // on so the wrapped cursor also ends up outside its rows.
            if (position < 0) {
                mPos = -1;
            }
            if (position >= sortList.size()) {
                mPos = sortList.size();
            }
            retval = mCursor.moveToPosition(position);

        }
        return retval;
    }

    @Override
    public boolean moveToFirst() {
        boolean retval = moveToPosition(0);
        return retval;
    }

    @Override
    public boolean moveToLast() {
        // getCount comes from the wrapped cursor, which matches sortList.size() whenever sorting
        // was done.
        boolean retval = moveToPosition(getCount() - 1);
        return retval;
    }

    @Override
    public boolean moveToNext() {
        // Relative moves start from mPos, not the wrapped cursor's position, because that one
        // follows the original row order.
        boolean retval = moveToPosition(mPos + 1);
        return retval;
    }

    @Override
    public boolean moveToPrevious() {
        boolean retval = moveToPosition(mPos - 1);
        return retval;
    }

    @Override
    public boolean move(int offset) {
        boolean retval = moveToPosition(mPos + offset);
        return retval;
    }

    @Override
    public int getPosition() {
        // Returns the sorted position, not the wrapped cursor's row index.
        return mPos;
    }
}
