/*
 * Builds SQL selection strings for task queries: every selection excludes rows whose operation is
 * 2, and it can narrow the result to one folder and to a search term found in the subject or body.
 */
package com.android.exchange.tasks.activity;

import android.content.ContentResolver;

public class TaskUtility {

    /**
     * selection构造函数, 任务数据没有收信箱、草稿箱、垃圾箱信息
     */
    public static String buildMailboxIdSelection(final ContentResolver resolver, long mailboxId) {

        final StringBuilder selection = new StringBuilder();

        // 选择条件
        selection.append("operation<>2 ");

        // 邮箱条件
        if (mailboxId != -1) {
            // -1 means no folder filter; mailbox 5 gives "operation<>2  and folderID=5".
            selection.append(" and folderID=" + mailboxId);
        }

        return selection.toString();
    }

    /**
     * 根据传入的邮箱以及搜索字段构造selection
     * @param resolver content resolver
     * @param mailboxId 邮箱ID
     * @param query 搜索字段
     * @return The selection
     */
    public static String buildMessageQuerySelection(final ContentResolver resolver, long mailboxId,
            String query) {

        String queryFrag = query;
        final StringBuilder selection = new StringBuilder();

        // 选择条件
        selection.append("operation<>2 ");

        // 邮箱条件
        selection.append(" and (" + buildMailboxIdSelection(resolver, mailboxId) + ") ");

        // 查询条件判断是否合法
        if (queryFrag != null) {
            // Single quotes are swapped for double quotes before the term goes inside the quoted
            // LIKE patterns, so it's becomes it"s.
            queryFrag = queryFrag.replace("'", "\""); // assumption that ' is never valid
            selection.append(" and (");
            // A query of ab appends " and (subject like '%ab%'  or body like '%ab%'  ) ", a
            // substring match on either column.
            selection.append("subject like " + "'%" + queryFrag + "%' ");
            selection.append(" or ");
            selection.append("body like " + "'%" + queryFrag + "%' ");
            selection.append(" ) ");
        }

        return selection.toString();
    }

}
