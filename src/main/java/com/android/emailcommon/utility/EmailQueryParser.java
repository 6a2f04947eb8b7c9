/*
 * Pulls out the bracketed pieces of a query string in order, dropping text outside brackets.
 */
package com.android.emailcommon.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailQueryParser {

    public static String[] regexParser(String str) {

        String tmpString;
        List<String> resultList = new ArrayList<String>();
        // Contents may not contain '[' and need at least one character, so "[]" is skipped, and
        // "[a[b]" yields only "b".
        Pattern pattern = Pattern.compile("\\[([^\\[]+)\\]");
        Matcher matcher = pattern.matcher(str);

        while (matcher.find()) {
            // Strips the brackets, and single & or | become AND or OR. For example "[x][&][y]"
            // gives {"x","AND","y"}.
            tmpString = matcher.group().replaceAll("^\\[|\\]$", "");
            if ("&".equals(tmpString)) {
                resultList.add("AND");
            } else if ("|".equals(tmpString)) {
                resultList.add("OR");
            } else {
                resultList.add(tmpString);
            }
        }

        return resultList.toArray(new String[resultList.size()]);
    }
}
