/*
 * String constants naming a crash-information table and its columns: crash time, version, stack
 * trace, ROM info, app state and an MD5 value.
 */
package com.velberia.mailstat.crashhandler.bean;

public class CrashInfoTable {
    public static final String TABLE_NAME = "CrashInfo";

    public static final String CRASH_TIME = "crashTime";

    public static final String CRASH_VERSION = "crashVersion";

    public static final String CRASH_STACK = "stackTrace";
    
    public static final String ROM_INFO = "romInfo";
    
    public static final String APP_STATE = "appState";
    
    public static final String CRASH_MD5 = "md5";
}
