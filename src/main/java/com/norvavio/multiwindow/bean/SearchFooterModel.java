/*
 * Holds a search footer's item type, kept in the inherited field, plus a count that is set to
 * NO_COUNT (-1) when the one-argument constructor is used.
 */
package com.norvavio.multiwindow.bean;

public class SearchFooterModel extends SearchBaseModel {
    public static final int NO_COUNT = -1;
    public int count;

    public SearchFooterModel(int type) {
        this(NO_COUNT, type);
    }

    public SearchFooterModel(int count, int type) {
        this.type = type;
        this.count = count;
    }
}
