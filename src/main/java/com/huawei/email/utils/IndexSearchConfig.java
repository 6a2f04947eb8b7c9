/*
 * Registers the Message, Body and Mailbox tables of the email package with the index-search
 * parser, one caller at a time.
 */
package com.huawei.email.utils;

import com.huawei.indexsearch.IndexSearchParserEx;

public class IndexSearchConfig {

    public static synchronized void createIndexSearchParser() {
        IndexSearchParserEx.createIndexSearchParser("com.android.email", TABLES);
    }

    private static final String[] TABLES = new String[]{
            "Message",
            "Body",
            "Mailbox"};
}
