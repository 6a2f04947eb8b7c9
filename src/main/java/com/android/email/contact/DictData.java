package com.android.email.contact;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinyin dictionary of ContactHelper, one page per range of ContactHelper.UNICODE_RANGES. Each
 * entry is {character, its pinyin in lower case, null}, sorted by character; a page is made from
 * the platform's Han-to-Latin transliteration when ContactHelper first reads it.
 */
final class DictData {
    private DictData() {
    }

    private static Object[][] page(int index) {
        final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        final int[] range = ContactHelper.UNICODE_RANGES[index];
        final List<Object[]> entries = new ArrayList<>();
        for (int cp = range[0]; cp <= range[1]; cp++) {
            final String character = String.valueOf((char) cp);
            final String pinyin = toPinyin.transliterate(character);
            // Characters that have no reading come back unchanged and are left out.
            if (!pinyin.equals(character) && !pinyin.isEmpty()) {
                entries.add(new Object[]{cp, pinyin, null});
            }
        }
        return entries.toArray(new Object[0][]);
    }

    static final class DictData0 {
        static final Object[][] ENTRIES = page(0);
    }

    static final class DictData1 {
        static final Object[][] ENTRIES = page(1);
    }

    static final class DictData2 {
        static final Object[][] ENTRIES = page(2);
    }

    static final class DictData3 {
        static final Object[][] ENTRIES = page(3);
    }

    static final class DictData4 {
        static final Object[][] ENTRIES = page(4);
    }

    static final class DictData5 {
        static final Object[][] ENTRIES = page(5);
    }

    static final class DictData6 {
        static final Object[][] ENTRIES = page(6);
    }

    static final class DictData7 {
        static final Object[][] ENTRIES = page(7);
    }

    static final class DictData8 {
        static final Object[][] ENTRIES = page(8);
    }

    static final class DictData9 {
        static final Object[][] ENTRIES = page(9);
    }

    static final class DictData10 {
        static final Object[][] ENTRIES = page(10);
    }

    static final class DictData11 {
        static final Object[][] ENTRIES = page(11);
    }

    static final class DictData12 {
        static final Object[][] ENTRIES = page(12);
    }

    static final class DictData13 {
        static final Object[][] ENTRIES = page(13);
    }

    static final class DictData14 {
        static final Object[][] ENTRIES = page(14);
    }

    static final class DictData15 {
        static final Object[][] ENTRIES = page(15);
    }

    static final class DictData16 {
        static final Object[][] ENTRIES = page(16);
    }

    static final class DictData17 {
        static final Object[][] ENTRIES = page(17);
    }

    static final class DictData18 {
        static final Object[][] ENTRIES = page(18);
    }

    static final class DictData19 {
        static final Object[][] ENTRIES = page(19);
    }

    static final class DictData20 {
        static final Object[][] ENTRIES = page(20);
    }

    static final class DictData21 {
        static final Object[][] ENTRIES = page(21);
    }

    static final class DictData22 {
        static final Object[][] ENTRIES = page(22);
    }

    static final class DictData23 {
        static final Object[][] ENTRIES = page(23);
    }

    static final class DictData24 {
        static final Object[][] ENTRIES = page(24);
    }

    static final class DictData25 {
        static final Object[][] ENTRIES = page(25);
    }

    static final class DictData26 {
        static final Object[][] ENTRIES = page(26);
    }

    static final class DictData27 {
        static final Object[][] ENTRIES = page(27);
    }

    static final class DictData28 {
        static final Object[][] ENTRIES = page(28);
    }

    static final class DictData29 {
        static final Object[][] ENTRIES = page(29);
    }

    static final class DictData30 {
        static final Object[][] ENTRIES = page(30);
    }

    static final class DictData31 {
        static final Object[][] ENTRIES = page(31);
    }

    static final class DictData32 {
        static final Object[][] ENTRIES = page(32);
    }

    static final class DictData33 {
        static final Object[][] ENTRIES = page(33);
    }

    static final class DictData34 {
        static final Object[][] ENTRIES = page(34);
    }

    static final class DictData35 {
        static final Object[][] ENTRIES = page(35);
    }

    static final class DictData36 {
        static final Object[][] ENTRIES = page(36);
    }

    static final class DictData37 {
        static final Object[][] ENTRIES = page(37);
    }

    static final class DictData38 {
        static final Object[][] ENTRIES = page(38);
    }

    static final class DictData39 {
        static final Object[][] ENTRIES = page(39);
    }

    static final class DictData40 {
        static final Object[][] ENTRIES = page(40);
    }

    static final class DictData41 {
        static final Object[][] ENTRIES = page(41);
    }

    static final class DictData42 {
        static final Object[][] ENTRIES = page(42);
    }

    static final class DictData43 {
        static final Object[][] ENTRIES = page(43);
    }

    static final class DictData44 {
        static final Object[][] ENTRIES = page(44);
    }

    static final class DictData45 {
        static final Object[][] ENTRIES = page(45);
    }

    static final class DictData46 {
        static final Object[][] ENTRIES = page(46);
    }

    static final class DictData47 {
        static final Object[][] ENTRIES = page(47);
    }

    static final class DictData48 {
        static final Object[][] ENTRIES = page(48);
    }

    static final class DictData49 {
        static final Object[][] ENTRIES = page(49);
    }

    static final class DictData50 {
        static final Object[][] ENTRIES = page(50);
    }
}
