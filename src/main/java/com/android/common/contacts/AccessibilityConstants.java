package com.android.common.contacts;

/**
 * This utility class puts in one place accessibility constant definitions
 * that we use this constants for consistency across the apps.
 */
public class AccessibilityConstants {

    /**
     * The separator to use for a set of words. The sepparator will ensure
     * a pause in the speech flow enough to know which is one and which
     * is the next one.
     */
    public static final String WORD_SEPARATOR = " ";

    /**
     * A word separator that will introduce a more significant pause
     * then {@link #WORD_SEPARATOR}.
     */
    public static final String PAUSE_LEVEL_1_STRING_SEPARATOR = ", ";
}
