/*
 * Maps a numeric sort type to the SQL ORDER BY clause used for message queries, falling back to
 * newest first for unknown types.
 */
package com.huawei.mail.utils;

public class EmailProviderSortUtils {
    /**
     * Indexed by sort type, and every clause ends with a timeStamp key so ties stay in time order.
     * Types 2 and 4 give the same clause, and so do types 3 and 5.
     */
    private static final String[] ORDERBY = { "timeStamp DESC ",
                                              "timeStamp ASC ",
                                              "Lower(displayNameSortKey) asc, timeStamp desc",
                                              "Lower(displayNameSortKey) desc, timeStamp desc",
                                              "Lower(displayNameSortKey) asc, timeStamp desc",
                                              "Lower(displayNameSortKey) desc, timeStamp desc",
                                              "flagRead ASC , timeStamp DESC ",
                                              "Lower(subjectSortKey) asc, timeStamp desc",
                                              "Lower(subjectSortKey) desc, timeStamp desc",
                                              "attachmentSize desc , timeStamp desc",
                                              "attachmentSize asc , timeStamp desc",
                                              "emailPriority asc , timeStamp desc",
                                              "emailPriority desc , timeStamp desc" };

    public static String getOrderByFromSortType(int sortType,
            boolean queryAggregationMember) {
        // Out-of-range types, such as -1 or 13, fall back to index 0, newest first.
        if (sortType < 0 || sortType >= ORDERBY.length) {
            return ORDERBY[0];
        } else if (!queryAggregationMember
                && 6 == sortType) {
            // unread sort over aggregated rows
            return "MIN(flagRead) ASC , timeStamp DESC ";
        } else {
            // Every other in-range type, including 6 when aggregation members are queried, uses
            // its table entry directly.
            return ORDERBY[sortType];
        }
    }
}
