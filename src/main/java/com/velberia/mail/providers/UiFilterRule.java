/*
 * Holds one filter rule read from columns 0 to 5 of a cursor row, an id, a name and two type and
 * content pairs, exposed read-only.
 */
package com.velberia.mail.providers;

import android.database.Cursor;

public class UiFilterRule {

    private long id;
    private String name;
    private int firstType;
    //文本
    private String firstContent;
    private int secondType;
    private String secondContent;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFirstType() {
        return firstType;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public int getSecondType() {
        return secondType;
    }

    public String getSecondContent() {
        return secondContent;
    }

    public UiFilterRule(Cursor data) {
        // A null, closed or empty cursor leaves every field at its default, 0 or null.
        if(data == null || data.isClosed() || data.getCount() <= 0){
            return;
        }
        // A cursor still before its first row or past its last, as a fresh query result is at
        // position -1, is moved to row 0; otherwise the current row is read.
        if((data.getPosition() < 0 || data.getPosition() >= data.getCount()) && !data.moveToFirst()){
            return;
        }
        this.id = data.getLong(0);
        this.name = data.getString(1);
        this.firstType = data.getInt(2);
        this.firstContent = data.getString(3);
        this.secondType = data.getInt(4);
        this.secondContent = data.getString(5);

    }

    /** The same row read from the WPS SDK's cursor (its filter rule list), on its current row. */
    public UiFilterRule(com.email.sdk.customUtil.sdk.AccountCursor data) {
        // This cursor returns boxed values, so a null column becomes 0 rather than failing on
        // unboxing.
        this.id = data.getLong(0) == null ? 0 : data.getLong(0);
        this.name = data.getString(1);
        this.firstType = data.getInt(2) == null ? 0 : data.getInt(2);
        this.firstContent = data.getString(3);
        this.secondType = data.getInt(4) == null ? 0 : data.getInt(4);
        this.secondContent = data.getString(5);
    }
}
