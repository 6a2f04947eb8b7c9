package com.android.emailcommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * What the program tells servers about this device: the device id that Exchange servers know it
 * by (kept in the file "deviceName", which backups carry), its model and the app's version.
 */
public final class Device {
    public static final String MODEL = Build.MODEL;
    public static final String DEVICE_NAME = Build.DEVICE;
    public static final String VERSION_RELEASE = Build.VERSION.RELEASE;

    private static final String DEVICE_ID_FILE = "deviceName";
    private static final String DEVICE_ID_PREFIX = "android";

    private static String sDeviceId;

    private Device() {
    }

    /** Makes and keeps the device id now (the WPS start task's step, off the main thread); a failure is logged. */
    public static void runDeviceIdTask(Context context) {
        try {
            getDeviceId(context);
        } catch (IOException e) {
            android.util.Log.w("Device", "the device id could not be kept: " + e);
        }
    }

    /** The device id, made once (random) and kept from then on. */
    public static synchronized String getDeviceId(Context context) throws IOException {
        return getDeviceId(context, null);
    }

    /**
     * The device id; a new one is made from the hardware id when one is given, else at random,
     * and kept from then on.
     */
    public static synchronized String getDeviceId(Context context, String hardwareId)
            throws IOException {
        if (sDeviceId == null) {
            File file = new File(context.getFilesDir(), DEVICE_ID_FILE);
            if (file.exists()) {
                sDeviceId = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .trim();
            }
            if (sDeviceId == null || sDeviceId.isEmpty()) {
                sDeviceId = DEVICE_ID_PREFIX + idPart(hardwareId);
                Files.write(file.toPath(), sDeviceId.getBytes(StandardCharsets.UTF_8));
            }
        }
        return sDeviceId;
    }

    /** 24 hex digits: of the hardware id's digest, or of a random uuid. */
    private static String idPart(String hardwareId) throws IOException {
        if (hardwareId == null) {
            return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(hardwareId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase(java.util.Locale.ROOT);
    }

    /** The name of the mobile operator, or "" without one. */
    public static String getOperator(Context context) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        String operator = tm == null ? null : tm.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
