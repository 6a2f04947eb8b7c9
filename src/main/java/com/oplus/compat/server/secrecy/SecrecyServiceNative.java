/*
 * The constructor, on Q or later, looks up the binder service registered as "secrecy" and stores
 * its ISecrecyService interface in a static field shared by all instances.
 */
package com.oplus.compat.server.secrecy;

import android.os.IBinder;
import android.secrecy.ISecrecyService;

import androidx.annotation.RequiresApi;

import com.oplus.compat.os.ServiceManagerNative;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.utils.reflect.RefClass;

import lombok.SneakyThrows;

/**
 * android.secrecy.ISecrecyService access
 *
 *
 * @hide
 */
public class SecrecyServiceNative {

    /**
     * Each construction on Q or later replaces this value. If getService returns null, the earlier
     * value stays, which is null before any successful lookup.
     */
    private static Object secrecyService;

    @RequiresApi
    @SneakyThrows
    public SecrecyServiceNative() throws UnSupportedApiVersionException {
        // Before Q the constructor throws UnSupportedApiVersionException (declared, since the
        // build runs no Lombok processing for SneakyThrows).
        if (VersionUtils.isAtLeastQ()) {
            IBinder binder = ServiceManagerNative.getService("secrecy");
            if (binder != null) {
                secrecyService = ISecrecyService.Stub.asInterface(binder);
            }
        } else {
            throw new UnSupportedApiVersionException("Not supported before Q");
        }
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, ISecrecyService.class);
        }
    }

}
