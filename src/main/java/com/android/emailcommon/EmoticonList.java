package com.android.emailcommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoticons that names and file names may not hold (EmoticonInputFilter): every code point of
 * the Unicode emoji and pictograph blocks, each as a hex literal ("0x1F600").
 */
public final class EmoticonList {

    /** First and last code point of each block. */
    private static final int[][] BLOCKS = {
            {0x2600, 0x27BF},   // miscellaneous symbols, dingbats
            {0x1F300, 0x1F5FF}, // miscellaneous symbols and pictographs
            {0x1F600, 0x1F64F}, // emoticons
            {0x1F680, 0x1F6FF}, // transport and map symbols
            {0x1F900, 0x1F9FF}, // supplemental symbols and pictographs
    };

    private static List<String> sUnicodeList;

    private EmoticonList() {
    }

    public static synchronized List<String> getUnicodeList() {
        if (sUnicodeList == null) {
            List<String> list = new ArrayList<>();
            for (int[] block : BLOCKS) {
                for (int codePoint = block[0]; codePoint <= block[1]; codePoint++) {
                    list.add("0x" + Integer.toHexString(codePoint).toUpperCase());
                }
            }
            sUnicodeList = Collections.unmodifiableList(list);
        }
        return sUnicodeList;
    }
}
