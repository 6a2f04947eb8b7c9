/*
 * Finds the letter a contact name is listed under. getInitialChar looks at the first character
 * only: getCharType puts it in a class, and class 2 characters go through a pinyin lookup while
 * others are returned as they are. The lookup takes the first character's code, picks the page of
 * UNICODE_RANGES that contains it, and binary-searches the matching DictData table on its first
 * column. Lookups that fail return the shared NOT_FOUND array, which callers detect by identity.
 * An empty name or a missing pinyin both yield '0'.
 */
package com.android.email.contact;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.android.email.utils.LogUtils;

import java.util.Locale;

/**
 * 联系人辅助类
 */
public class ContactHelper {

    /** 匹配不到遵循的默认格式 */
    static final Object[] NOT_FOUND = new Object[]{-1, null, null};

    /** 各个汉字字典分页对应的编码区间 */
    static final int[][] UNICODE_RANGES = new int[][]{{12295, 20385}, {20386, 20801}, {20802, 21224}, {21225, 21642},
            {21643, 22063}, {22064, 22480}, {22481, 22897}, {22898, 23313}, {23314, 23729}, {23730, 24146},
            {24147, 24562}, {24563, 24979}, {24980, 25395}, {25396, 25811}, {25812, 26228}, {26229, 26649},
            {26650, 27067}, {27068, 27483}, {27484, 27900}, {27901, 28316}, {28317, 28732}, {28733, 29149},
            {29150, 29566}, {29567, 29989}, {29990, 30406}, {30407, 30823}, {30824, 31240}, {31241, 31657},
            {31658, 32073}, {32074, 32490}, {32491, 32907}, {32908, 33324}, {33325, 33741}, {33742, 34158},
            {34159, 34576}, {34577, 34993}, {34994, 35410}, {35411, 35826}, {35827, 36242}, {36243, 36658},
            {36659, 37075}, {37076, 37491}, {37492, 37908}, {37909, 38325}, {38326, 38744}, {38745, 39160},
            {39161, 39576}, {39577, 39992}, {39993, 40408}, {40409, 40824}, {40825, 63865}};

    /**
     * Returns the first character of the pinyin string, or '0' when getSinglePinyin returns null
     * or an empty string.
     */
    @VisibleForTesting
    public static char getPinyinChar(char chinese) {
        String pinyinStr = ContactHelper.getSinglePinyin(String.valueOf(chinese));
        if (TextUtils.isEmpty(pinyinStr) || pinyinStr.length() <= 0) {
            return '0';
        } else {
            return pinyinStr.charAt(0);
        }
    }

    /**
     * The letter a name is listed and shown under: its initial (the pinyin initial of a Chinese
     * character) in upper case, for example "Z" for "zoe" and for "张".
     */
    public static String getFirstLetter(String name) {
        // Upper-casing with Locale.ROOT keeps results the same on every device locale, for example
        // an 'i' never becomes a dotted capital. Characters without case, such as '0' or '7', pass
        // through unchanged.
        return String.valueOf(getInitialChar(name)).toUpperCase(Locale.ROOT);
    }

    //获取拼音首字母,非中文直接返回
    public static char getInitialChar(String name) {
        // Only the first character of the name is examined; a null or empty name gives '0'.
        char resultChar;
        if (!TextUtils.isEmpty(name)) {
            char firstChar = name.charAt(0);
            // Class 2 characters are replaced by their pinyin initial; letters, digits and others
            // are returned unchanged and are not upper-cased here.
            if (ContactHelper.getCharType(firstChar) == 2) {
                resultChar = ContactHelper.getPinyinChar(firstChar);
            } else {
                resultChar = firstChar;
            }
        } else {
            resultChar = '0';
        }
        return resultChar;
    }

    /**
     * 获取字符类型
     */
    @VisibleForTesting
    public static int getCharType(char c) {
        // The range test runs first, so code units 19968 to 40869 inclusive are class 2. After
        // that come ASCII digits as 3, then ASCII letters as 1, and everything else as 4; for
        // example 'A' gives 1, '5' gives 3 and '-' gives 4.
        if (c >= 19968 && c <= 40869) {
            return 2;
        } else if (isDigit(c)) {
            return 3;
        } else {
            return isAsciiLetter(c) ? 1 : 4;
        }
    }

    /**
     * 获取指定字符的拼音
     *
     * @param inputStr 可以是其他语言或者其他字符，默认走字典查询
     */
    @VisibleForTesting
    public static String getSinglePinyin(String inputStr) {
        try {
            // A null or empty input returns null.
            if (TextUtils.isEmpty(inputStr) || inputStr.length() < 1) {
                return null;
            }
            String charStr = inputStr.substring(0, 1);
            // A leading space returns null without a lookup, so getPinyinChar maps it to '0'.
            if (" ".equals(charStr)) {
                return null;
            } else {
                Object[] result = findDictEntry(charStr);
                // NOT_FOUND is compared by identity. A found row's second element is turned into a
                // string.
                return result != NOT_FOUND ? "" + result[1] : null;
            }
        } catch (Exception e) {
            LogUtils.warn("ContactHelper", "getSinglePinyinStr exception: %s", e.getMessage());
            return null;
        }
    }

    /**
     * 判断是否是字母
     */
    @VisibleForTesting
    public static boolean isAsciiLetter(char s) {
        // Accepts only ASCII 'A' to 'Z' and 'a' to 'z'; letters outside ASCII return false.
        return s >= 65 && s <= 90 || s >= 97 && s <= 122;
    }

    /**
     * 判断是否是数字
     */
    @VisibleForTesting
    public static boolean isDigit(char s) {
        // Only the ASCII digits '0' to '9' count; other Unicode digits return false.
        return (s < 48 || s > 57) ? false : true;
    }

    /**
     * 使用二分法查询字典文件实现
     */
    @VisibleForTesting
    public static Object[] binarySearchDict(int value, Object[][] a) {
        // Requires the rows to be sorted ascending by the Integer in column 0, and returns the
        // matching row itself. For example, searching for 40 in keys 10, 20, 30, 40, 50 checks
        // index 2 (30), moves u to 3, then finds 40 at index 3.
        int u = 0;
        for (int v = a.length - 1; u <= v; ) {
            // Addition binds tighter than the shift, so this is (u + v) / 2.
            int w = u + v >> 1;
            int current = (Integer) a[w][0];
            if (value == current) {
                return a[w];
            }
            if (value < current) {
                v = w - 1;
            } else {
                u = w + 1;
            }
        }
        return NOT_FOUND;
    }

    /**
     * 在对应字典中查询出拼音数据
     */
    @VisibleForTesting
    static Object[] findDictEntry(String wd) {
        int cp = getCodePoint(wd);
        // Codes outside 12295 to 63865, the outer bounds of UNICODE_RANGES, return NOT_FOUND
        // without scanning the pages.
        if (cp >= 12295 && cp <= 63865) {
            int page = -1;
            // Scans the ranges in order and takes the first one that contains the code; its index
            // selects the dictionary page.
            for (int m = 0; m < UNICODE_RANGES.length; ++m) {
                if (cp >= UNICODE_RANGES[m][0] && cp <= UNICODE_RANGES[m][1]) {
                    page = m;
                    break;
                }
            }
            // Case m searches DictData m; a page of -1, meaning no range matched, falls to the
            // default.
            switch (page) {
                case 0:
                    return binarySearchDict(cp, DictData.DictData0.ENTRIES);
                case 1:
                    return binarySearchDict(cp, DictData.DictData1.ENTRIES);
                case 2:
                    return binarySearchDict(cp, DictData.DictData2.ENTRIES);
                case 3:
                    return binarySearchDict(cp, DictData.DictData3.ENTRIES);
                case 4:
                    return binarySearchDict(cp, DictData.DictData4.ENTRIES);
                case 5:
                    return binarySearchDict(cp, DictData.DictData5.ENTRIES);
                case 6:
                    return binarySearchDict(cp, DictData.DictData6.ENTRIES);
                case 7:
                    return binarySearchDict(cp, DictData.DictData7.ENTRIES);
                case 8:
                    return binarySearchDict(cp, DictData.DictData8.ENTRIES);
                case 9:
                    return binarySearchDict(cp, DictData.DictData9.ENTRIES);
                case 10:
                    return binarySearchDict(cp, DictData.DictData10.ENTRIES);
                case 11:
                    return binarySearchDict(cp, DictData.DictData11.ENTRIES);
                case 12:
                    return binarySearchDict(cp, DictData.DictData12.ENTRIES);
                case 13:
                    return binarySearchDict(cp, DictData.DictData13.ENTRIES);
                case 14:
                    return binarySearchDict(cp, DictData.DictData14.ENTRIES);
                case 15:
                    return binarySearchDict(cp, DictData.DictData15.ENTRIES);
                case 16:
                    return binarySearchDict(cp, DictData.DictData16.ENTRIES);
                case 17:
                    return binarySearchDict(cp, DictData.DictData17.ENTRIES);
                case 18:
                    return binarySearchDict(cp, DictData.DictData18.ENTRIES);
                case 19:
                    return binarySearchDict(cp, DictData.DictData19.ENTRIES);
                case 20:
                    return binarySearchDict(cp, DictData.DictData20.ENTRIES);
                case 21:
                    return binarySearchDict(cp, DictData.DictData21.ENTRIES);
                case 22:
                    return binarySearchDict(cp, DictData.DictData22.ENTRIES);
                case 23:
                    return binarySearchDict(cp, DictData.DictData23.ENTRIES);
                case 24:
                    return binarySearchDict(cp, DictData.DictData24.ENTRIES);
                case 25:
                    return binarySearchDict(cp, DictData.DictData25.ENTRIES);
                case 26:
                    return binarySearchDict(cp, DictData.DictData26.ENTRIES);
                case 27:
                    return binarySearchDict(cp, DictData.DictData27.ENTRIES);
                case 28:
                    return binarySearchDict(cp, DictData.DictData28.ENTRIES);
                case 29:
                    return binarySearchDict(cp, DictData.DictData29.ENTRIES);
                case 30:
                    return binarySearchDict(cp, DictData.DictData30.ENTRIES);
                case 31:
                    return binarySearchDict(cp, DictData.DictData31.ENTRIES);
                case 32:
                    return binarySearchDict(cp, DictData.DictData32.ENTRIES);
                case 33:
                    return binarySearchDict(cp, DictData.DictData33.ENTRIES);
                case 34:
                    return binarySearchDict(cp, DictData.DictData34.ENTRIES);
                case 35:
                    return binarySearchDict(cp, DictData.DictData35.ENTRIES);
                case 36:
                    return binarySearchDict(cp, DictData.DictData36.ENTRIES);
                case 37:
                    return binarySearchDict(cp, DictData.DictData37.ENTRIES);
                case 38:
                    return binarySearchDict(cp, DictData.DictData38.ENTRIES);
                case 39:
                    return binarySearchDict(cp, DictData.DictData39.ENTRIES);
                case 40:
                    return binarySearchDict(cp, DictData.DictData40.ENTRIES);
                case 41:
                    return binarySearchDict(cp, DictData.DictData41.ENTRIES);
                case 42:
                    return binarySearchDict(cp, DictData.DictData42.ENTRIES);
                case 43:
                    return binarySearchDict(cp, DictData.DictData43.ENTRIES);
                case 44:
                    return binarySearchDict(cp, DictData.DictData44.ENTRIES);
                case 45:
                    return binarySearchDict(cp, DictData.DictData45.ENTRIES);
                case 46:
                    return binarySearchDict(cp, DictData.DictData46.ENTRIES);
                case 47:
                    return binarySearchDict(cp, DictData.DictData47.ENTRIES);
                case 48:
                    return binarySearchDict(cp, DictData.DictData48.ENTRIES);
                case 49:
                    return binarySearchDict(cp, DictData.DictData49.ENTRIES);
                case 50:
                    return binarySearchDict(cp, DictData.DictData50.ENTRIES);
                default:
                    return NOT_FOUND;
            }
        } else {
            return NOT_FOUND;
        }
    }

    @VisibleForTesting
    static int getCodePoint(String word) {
        return word.charAt(0);
    }



}
