/*
 * Orders strings by their first character, uppercased, putting A to Z first in character order and
 * everything else after.
 */
package com.android.email.contact;

import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Comparator<String> {
    public ContactComparator() {
    }

    @Override
    public int compare(String firstLetter, String secondLetter) {
        // A one-character String's hashCode is that character's code, so 65..90 is 'A'..'Z'; "#"
        // (35) against "b" (66) returns 1, and an empty string throws.
        int first = String.valueOf(firstLetter.charAt(0)).toUpperCase(Locale.getDefault())
                .hashCode();
        int second = String.valueOf(secondLetter.charAt(0)).toUpperCase(Locale.getDefault())
                .hashCode();
        boolean firstFlag = first < 65 || first > 90;
        boolean secondFlag = second < 65 || second > 90;
        if (firstFlag && !secondFlag) {
            return 1;
        } else {
            return firstFlag != secondFlag ? -1 : first - second;
        }
    }
}
