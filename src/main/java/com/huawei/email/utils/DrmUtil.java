/*
 * Answers DRM questions about content URIs only when the OMA DRM system property is enabled.
 * Otherwise both checks return false without touching the DRM framework. Each check uses the
 * DrmManagerClient the caller supplies, or creates a temporary one and closes it afterwards, and
 * falls back to the application context when none is given. isForwardLock treats a handleable
 * object as forward-locked whenever its type differs from the separate-delivery constant, which is
 * read by reflection.
 */
package com.huawei.email.utils;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.android.drm.DrmStoreEx;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.lang.reflect.Field;

public class DrmUtil {

    /**
     * Evaluated once when the class loads. Boolean.parseBoolean yields true only for the text true
     * in any letter case, so an empty or absent property disables DRM handling.
     */
    private final static boolean HAS_DRM_CONFIG = getDrmConfig();

    private static boolean getDrmConfig() {
        String hasDrmConfigStr = (String) HwUtility.operateSystemPropertiesString(
                "ro.huawei.cust.oma_drm", "", "get");
        boolean hasOmaDrmConfig = Boolean.parseBoolean(hasDrmConfigStr);
        return hasOmaDrmConfig;
    }

    public static boolean canHandle(Uri uri, DrmManagerClient managerClient, Context context) {
        boolean canHandle = false;
        if (!HAS_DRM_CONFIG) {
            return canHandle;
        }
        if (context == null) {
            context = HwUtils.getAppContext();
        }
        boolean needClose = false;
        DrmManagerClient drmManagerClient = managerClient;
        // Only a client created here is closed in the finally block; a client passed in by the
        // caller stays open for reuse.
        if (managerClient == null) {
            drmManagerClient = new DrmManagerClient(context);
            needClose = true;
        }
        try {
            try {
                uri = DocumentsUIUtil.convertUri(context, uri);
                canHandle = drmManagerClient.canHandle(uri, null);
            } catch (IllegalArgumentException e) {
                LogUtils.e("HwDrm", "canHandle->ex:", e);
            }
        } finally {
            if (needClose) {
                drmManagerClient.close();
            }
        }
        return canHandle;
    }

    public static boolean isForwardLock(String contentUri, DrmManagerClient managerClient,
            Context context) {
        // An empty URI is rejected before the config check, so the warning is logged even when DRM
        // is disabled.
        if (TextUtils.isEmpty(contentUri)) {
            LogUtils.w("HwDrm", "isForwardLock->contentUri is empty.");
            return false;
        }
        boolean isForwardLock = false;
        if (!HAS_DRM_CONFIG) {
            return isForwardLock;
        }
        // If we are in the drm mode, check if the content is forward lock
        if (context == null) {
            context = HwUtils.getAppContext();
        }
        boolean needClose = false;
        DrmManagerClient drmManagerClient = managerClient;
        if (managerClient == null) {
            drmManagerClient = new DrmManagerClient(context);
            needClose = true;
        }
        try {
            try {
                Uri uri = Uri.parse(contentUri);
                uri = DocumentsUIUtil.convertUri(context, uri);
                if (drmManagerClient.canHandle(uri, null)) {
                    int objectDrmType = drmManagerClient.getDrmObjectType(uri, null);
                    // If the reflection fails, the constant is -1, so any handleable object whose
                    // type is not -1 counts as forward-locked.
                    if (objectDrmType != getDrmObjectField(DrmStoreEx.DrmObjectType.class,
                            "DRM_SEPARATE_DELIVERY")) {
                        isForwardLock = true;
                    }
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e("HwDrm", "isForwardLock->ex:", e);
            }
        } finally {
            if (needClose) {
                drmManagerClient.close();
            }
        }
        return isForwardLock;
    }

    private static int getDrmObjectField(Class type, String fieldVal) {
        int id = -1;
        try {
            Field field = type.getDeclaredField(fieldVal);
            // The field is static, so the argument to get is ignored. The reflective lookup is
            // repeated on every call.
            id = (Integer) field.get(type);
        } catch (NoSuchFieldException e) {
            LogUtils.e("HwDrm", "getDrmObjectField->ex:", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("HwDrm", "getDrmObjectField->ex:", e);
        }
        return id;
    }
}
