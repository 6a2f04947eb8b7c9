/*
 * Has only a private constructor, so no other class can create an instance.
 */
package com.oplus.compat.os.health;

/**
 * android.os.health.SystemHealthManager Reflect
 *
 * @hide
 */
public class SystemHealthManagerNative {
    private SystemHealthManagerNative() {
    }
}
