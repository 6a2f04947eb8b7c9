package com.velberia.KSO.stat;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A crash of the app for the statistics: its stack trace, the app version it happened in and its time, kept once
 * by the MD5 of the stack trace (a row of the statistics database's CrashInfo table).
 */
public class MailError {
    private final String crashVersion;
    private final String stackTrace;
    private final long crashTime;

    public MailError(String crashVersion, String stackTrace, long crashTime) {
        this.crashVersion = crashVersion;
        this.stackTrace = stackTrace;
        this.crashTime = crashTime;
    }

    /** The MD5 of the stack trace, in hex; null without a stack trace. */
    public String getMD5() {
        if (stackTrace == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(stackTrace.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("md5", getMD5());
        values.put("crashVersion", crashVersion);
        values.put("stackTrace", stackTrace);
        values.put("crashTime", crashTime);
        values.put("uploadStatus", String.valueOf(com.velberia.KSO.stat.tables.Table.uploadStatus.ORIGINAL));
        return values;
    }

    /** The stored crashes to upload, one JSON array of them per app version. */
    public static List<String> getMailCrashInfo(Context context) {
        StatisticsDatabaseHelper helper = StatisticsDatabaseHelper.getInstance(context);
        List<String> crashes = new ArrayList<>();
        for (String version : helper.getDistinctCrashVersion()) {
            JSONArray crashInfo = helper.getCrashInfoByVersion(version);
            if (crashInfo != null && crashInfo.length() > 0) {
                crashes.add(crashInfo.toString());
            }
        }
        return crashes;
    }
}
