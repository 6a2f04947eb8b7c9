package com.android.email.activity.utils.spellcheck;

/**
 * The character rules that the dictionaries share when they compare words.
 */
public class ExpandableDictionary {

    /** The lower-case form of a character, as the dictionaries compare letters. */
    public static char toLowerCase(char c) {
        return Character.toLowerCase(c);
    }
}
