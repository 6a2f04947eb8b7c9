// Stand-in for the Huawei framework's IndexSearchParserEx (device search service, served by no registry): the device's
// search index takes the app's tables to index; this host has no such index, so the registration reaches nothing.
package com.huawei.indexsearch;

public class IndexSearchParserEx {
    public static void createIndexSearchParser(String packageName, String[] tables) {
    }
}
