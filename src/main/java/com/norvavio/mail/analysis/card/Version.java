/*
 * Holds the current card format version that MessageCard defaults to and that CardUtils compares
 * against.
 */
package com.norvavio.mail.analysis.card;

public class Version {
    /**
     * 版本号
     */
    public static int VERSION = 4;
}
