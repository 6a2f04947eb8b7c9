/*
 * Wraps the DevicePolicyManagerEx class, loaded by reflection once in the static block, to read
 * the SD card encryption status and to switch SD card decryption for an admin component.
 * Per-account flags in the "OTAUpgrade" preferences mark accounts as legacy.
 * setUpgradeFromEMUI50Flag sets them true, isLegacyAccount reads them with a default of false, and
 * setLegacyAccountAsUpgraded sets them back to false. A separate path finds the first removable,
 * non-primary volume whose disk reports itself as SD, then says whether that volume is mounted.
 */
package com.huawei.emailcommon.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.baseutils.LogUtils;
import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.VolumeInfoEx;

import java.lang.reflect.Method;
import java.util.Set;

public class SDCardEncryptionHelper {

    /**
     * Resolved once in the static block; the status query and the decryption toggle both go
     * through these reflected handles.
     */
    private static Method sMethodGetSDCardEncryptionStatus = null;

    private static Method sMethodSetSDCardDecryptionDisabled = null;

    /**
     * Target of the reflective calls; it stays null if Class.forName fails, and that failure is
     * only logged.
     */
    private static Class<?> sClassDevicePolicyManagerEx = null;
    static {
        // The lookup failure is caught so that initializing this helper does not throw; the method
        // lookups below still run with whatever value the class field holds.
        try {
            sClassDevicePolicyManagerEx = Class.forName("com.huawei.android.app.admin"
                    + ".DevicePolicyManagerEx");
        } catch (Exception e) {
            LogUtils.e("SDCardEncryptionHelper", "Get DevicePolicyManagerEx class failed->",
                    e.toString());
        }
        sMethodGetSDCardEncryptionStatus = HwUtils.getMethod(sClassDevicePolicyManagerEx,
                "getSDCardEncryptionStatus");
        sMethodSetSDCardDecryptionDisabled = HwUtils.getMethod(sClassDevicePolicyManagerEx,
                "setSDCardDecryptionDisabled", ComponentName.class, boolean.class);
    }

    /**
     * Calls the reflected status getter with the class object as the target. Any result that is
     * not an Integer, for example null, maps to -1, which the public callers below read as "not
     * supported".
     */
    private static int getSDCardEncryptionStatus() {
        Object status = HwUtils.invoke(sMethodGetSDCardEncryptionStatus, sClassDevicePolicyManagerEx);
        if (status instanceof Integer) {
            return (int) status;
        } else {
            return -1;
        }
    }

    /**
     * Support is inferred only from the status: a status of 0 or 2 gives true, and -1 gives false.
     */
    public static boolean deviceSupportsSDCardEncryption() {
        int encryptStatus = getSDCardEncryptionStatus();
        LogUtils.i("SDCardEncryptionHelper", "deviceSupportsSDCardEncryption->encryptStatus: "
                + encryptStatus);
        return (encryptStatus != -1);
    }

    /**
     * Only a status of exactly 2 counts as an encrypted card; -1 and every other value give false.
     */
    public static boolean hasEncryptedSDCard() {
        int encryptStatus = getSDCardEncryptionStatus();
        LogUtils.i("SDCardEncryptionHelper", "hasEncryptedSDCard encryptStatus "+encryptStatus);
        return (encryptStatus == 2);
    }

    /**
     * The result of the reflective call is discarded, so callers get no signal of whether the
     * setting took effect.
     */
    public static void setSDCardDecryptionDisabled(ComponentName who, boolean disabled) {
        HwUtils.invoke(sMethodSetSDCardDecryptionDisabled, sClassDevicePolicyManagerEx, who, disabled);
    }

    /**
     * Writes true under each account id, stored as its decimal string, through one editor and
     * saves with apply(), which persists asynchronously. Keys for other ids are left untouched,
     * and a null context only logs and returns.
     */
    public static void setUpgradeFromEMUI50Flag(Context context, Set<Long> ids) {
        if (context == null) {
            LogUtils.w("SDCardEncryptionHelper", "setUpgradeFromEMUI50Flag: context is null!");
            return;
        }
        LogUtils.d("SDCardEncryptionHelper", "setUpgradeFromEMUI50Flag->start");
        SharedPreferences pref = context.getSharedPreferences("OTAUpgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Example: ids {3, 7} produce keys "3" and "7", both set to true.
        for (Long id : ids) {
            editor.putBoolean(String.valueOf(id), true);
        }
        editor.apply();
        LogUtils.d("SDCardEncryptionHelper", "setUpgradeFromEMUI50Flag->end");
    }

    /**
     * Reads the flag written by setUpgradeFromEMUI50Flag. An id that was never written, an id
     * cleared by setLegacyAccountAsUpgraded, or a null context all return false.
     */
    public static boolean isLegacyAccount(Context context, long accountId) {
        if (context == null) {
            LogUtils.w("SDCardEncryptionHelper", "isLegacyAccount: context is null!");
            return false;
        }
        LogUtils.i("SDCardEncryptionHelper", "isLegacyAccount->start");
        SharedPreferences pref = context.getSharedPreferences("OTAUpgrade", Context.MODE_PRIVATE);
        boolean upgrade = pref.getBoolean(String.valueOf(accountId), false);
        LogUtils.i("SDCardEncryptionHelper", "isLegacyAccount->end->isUpgrade:" + upgrade);
        return upgrade;
    }

    /**
     * Writes false instead of removing the key, so isLegacyAccount returns false afterwards while
     * the key remains in the file.
     */
    public static void setLegacyAccountAsUpgraded(Context context, long accountId) {
        if (context == null) {
            LogUtils.w("SDCardEncryptionHelper", "setLegacyAccountAsUpgraded: context is null!");
            return;
        }
        LogUtils.i("SDCardEncryptionHelper", "setLegacyAccountAsUpgraded->start");
        SharedPreferences pref = context.getSharedPreferences("OTAUpgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(String.valueOf(accountId), false);
        editor.apply();
        LogUtils.i("SDCardEncryptionHelper", "setLegacyAccountAsUpgraded->end");
    }

    /**
     * Chains the volume search with the mount check; returns false when no SD volume is found.
     */
    public static boolean isExternalSdcardMounted(Context context) {
        StorageVolume storageVolume = getExternalSdcardVolume(context);
        return isVolumeMounted(storageVolume);
    }

    /**
     * Only Environment.MEDIA_MOUNTED counts; other states, such as read-only mounted, return
     * false.
     */
    private static boolean isVolumeMounted(StorageVolume sv) {
        if (sv == null) {
            return false;
        }

        String state = sv.getState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            LogUtils.i("SDCardEncryptionHelper", "isVolumeMounted: sdcard is mounted.");
            return true;
        }
        return false;
    }

    /**
     * Walks the volume list in order and returns the first volume that passes
     * isVolumeExternalSDcard, or null when none does.
     */
    private static StorageVolume getExternalSdcardVolume(Context context) {
        StorageVolume sdVolume = null;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = StorageManagerEx.getVolumeList(sm);
        for (StorageVolume volume : volumes) {
            if (isVolumeExternalSDcard(context, volume)) {
                sdVolume = volume;
                break;
            }
        }
        return sdVolume;
    }

    /**
     * Runs the cheap checks on the StorageVolume first: it must be non-primary, removable and have
     * a UUID. Only then does it look up the volume info by UUID, so internal storage never reaches
     * that lookup. The answer comes from the disk's own SD flag, and a missing volume info or disk
     * gives false.
     */
    private static boolean isVolumeExternalSDcard(Context context, StorageVolume storageVolume) {
        if (storageVolume == null || context == null) {
            LogUtils.w("SDCardEncryptionHelper",
                    "isVolumeExternalSDcard: storageVolume or context is null!");
            return false;
        }

        if (storageVolume.isPrimary()) {
            LogUtils.d("SDCardEncryptionHelper",
                    "isVolumeExternalSDcard: storageVolume is primary!");
            return false;
        }

        if (!storageVolume.isRemovable()) {
            LogUtils.d("SDCardEncryptionHelper",
                    "isVolumeExternalSDcard: storageVolume is not removable!");
            return false;
        }

        if (storageVolume.getUuid() == null) {
            LogUtils.d("SDCardEncryptionHelper",
                    "isVolumeExternalSDcard: storageVolume getUuid is null!");
            return false;
        }

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        VolumeInfoEx volumeInfoEx = StorageManagerEx.findVolumeByUuid(sm, storageVolume.getUuid());
        if (volumeInfoEx == null) {
            LogUtils.d("SDCardEncryptionHelper", "isVolumeExternalSDcard: volumeInfoEx is null!");
            return false;
        }
        DiskInfoEx diskInfoEx = volumeInfoEx.getDisk();
        if (diskInfoEx != null) {
            boolean isSd = diskInfoEx.isSd();
            LogUtils.i("SDCardEncryptionHelper", "isVolumeExternalSDcard isSd:" + isSd);
            return isSd;
        }
        return false;
    }
}
