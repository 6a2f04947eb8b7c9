/*
 * Final class that declares no members and cannot be subclassed.
 */
package com.android.emailcommon.service;

public final class ServiceUtils2 {
}
