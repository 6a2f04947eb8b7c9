/*
 * Lists four platform kinds: PAD, PHONE, J_18 and ROBOLECTRIC_TEST.
 */
package com.norvavio.multiwindow.action.platform;

public enum PlatformType {
    /**
     * 平板
     */
    PAD,
    /**
     * 手机
     */
    PHONE,
    J_18,
    ROBOLECTRIC_TEST
}
