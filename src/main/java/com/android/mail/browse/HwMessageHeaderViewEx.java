/*
 * getInstance asks HwExtensionUtils.createObj for an implementation of this class. When that
 * returns null, it falls back to this base class, whose showSignOrEncryptIcon does nothing, so
 * callers never receive null.
 */
package com.android.mail.browse;

import android.view.View;

import com.huawei.extension.HwExtensionUtils;

public class HwMessageHeaderViewEx {
    public static HwMessageHeaderViewEx getInstance() {
        HwMessageHeaderViewEx instance = (HwMessageHeaderViewEx) HwExtensionUtils.createObj(HwMessageHeaderViewEx.class);
        if (instance == null) {
            return new HwMessageHeaderViewEx();
        }
        return instance;
    }

    public void showSignOrEncryptIcon(View messageHeader, int flags) {
    }
}
