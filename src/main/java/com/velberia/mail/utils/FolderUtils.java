package com.velberia.mail.utils;

/** The folder helpers of the mail screens: the matcher of folder keys. */
public class FolderUtils {
    public static final FolderMatcher matcher = FolderMatcher.instance;
}
