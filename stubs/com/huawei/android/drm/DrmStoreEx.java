// Stand-in for the Huawei framework's DrmStoreEx (device framework, served by no registry): its extension of the
// platform's DRM object types. The separate-delivery type is the vendor framework's own; the platform's DRM
// framework, which this host has, names no such type, so this DrmObjectType declares none (a caller that looks the
// type up by name finds it missing).
package com.huawei.android.drm;

import android.drm.DrmStore;

public class DrmStoreEx {
    public static class DrmObjectType extends DrmStore.DrmObjectType {
    }
}
