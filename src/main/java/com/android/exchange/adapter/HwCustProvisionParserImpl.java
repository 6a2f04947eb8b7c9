/*
 * Overrides the provisioning hooks based on device system properties and feature checks. When a
 * property read once at class load enables it, the removable-storage check reports true if a
 * mounted removable non-USB volume exists or a second external cache directory is present. The
 * simple-password hook, gated by a per-instance property, sets the policy's simple-password ban
 * from a numeric value. The roaming hook adds a manual-sync-when-roaming requirement to the
 * caller's unsupported list.
 */
package com.android.exchange.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.android.emailcommon.provider.Policy;
import com.android.exchange.R;
import com.android.exchange.eas.HwCustEasProvisionImpl;
import com.android.exchange.service.HwCustEmailSyncAdapterServiceImpl;
import com.android.baseutils.LogUtils;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.File;
import java.util.ArrayList;

public class HwCustProvisionParserImpl extends HwCustProvisionParser {
    private static final String TAG = "HwCustProvisionParserImpl";
    /**
     * Read once when the class loads; any property value other than exactly "true", including the
     * "false" default, turns the extra storage check off.
     */
    private static final boolean IS_ALLOW_SV_SD_CHECK =  "true".equals(HwUtility.operateSystemPropertiesString
            ("ro.config.allow_sv_sd_check", "false", "get"));
    private boolean isNotAllowSimplePwd = "true".equals(HwUtility
            .operateSystemPropertiesString("ro.config.not_allow_simple_pwd", "false", "get"));

    @Override
    public boolean hasRemovableStorage(Context context, boolean value) {
        // Without a context, or with the check disabled, the caller's own answer passes through
        // unchanged.
        if (context == null || !IS_ALLOW_SV_SD_CHECK) {
            return value;
        }
        LogUtils.d(TAG, "hasRemovableStorage SVSD is enabled");
        File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        // Index 0 of the cache directories is the primary storage, so a non-null entry at index 1
        // means a secondary external volume is currently available.
        return isExternalSdCardInserted(context) || ((cacheDirs != null)
                && (cacheDirs.length > 1) && (cacheDirs[1] != null));
    }

    private boolean isExternalSdCardInserted(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(
                Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = StorageManagerEx.getVolumeList(storageManager);
        for(StorageVolume sv : storageVolumes) {
            boolean isRemovable = sv.isRemovable();
            String volumeState = sv.getState();
            boolean isState = Environment.MEDIA_MOUNTED.equals(volumeState);
            String storageVolumePath = StorageVolumeEx.getPath(sv);
            // A volume counts only if it is removable, in the mounted state, and its path does not
            // contain "usb", so USB drives are skipped.
            if (isRemovable && isState && !storageVolumePath.contains("usb")) {
                LogUtils.d(TAG, "External storage found");
                return true;
            }
        }
        LogUtils.d(TAG, "External storage not found");
        return false;
    }

    @Override
    public void customizeParseProvisionDocWbxml(Policy policy, String val) {
        // Huawei: check security settings
        if (isNotAllowSimplePwd && policy != null && !TextUtils.isEmpty(val)) {
            try {
                // Only the value 0 sets the ban. For example, "0" gives true, while "1" or "2"
                // give false. A non-numeric string throws and leaves the policy untouched.
                int numericValue = Integer.parseInt(val);
                // inverse true and false values. Here if flag is true that means we
                // should not allow simple password
                policy.mDontAllowSimpleDevicePassword = (numericValue == 0);
            } catch (NumberFormatException e) {
                // continue on
            }
        }
    }

    @Override
    public boolean addManualSyncRoamingToUnsupported(Policy policy,
            ArrayList<Integer> unsupportedList) {
        // Returns false without touching the list when policy response 13 is off, when manual sync
        // in roaming is supported, or when either argument is null.
        if (!HwCustEasProvisionImpl.enabledPolicyResponse13()
                || HwCustEmailSyncAdapterServiceImpl.isSupportManualSyncInRoaming()
                || policy == null || unsupportedList == null) {
            return false;
        }
        // True tells the caller that one entry was appended; every other path leaves the list
        // unchanged and returns false.
        if (policy.mRequireManualSyncWhenRoaming) {
            unsupportedList.add(R.string.policy_require_roaming_manual_sync);
            return true;
        }
        return false;
    }
}
