/*
 * Picks the default mail signature string from device build flags.
 */
package com.velberia.mail.utils;

import android.content.Context;

import com.android.email.R;

import miui.os.Build;

/**
 * 默认电子签名计算逻辑
 */
public class SignatureUtils {

    public static String getDefaultSignature(Context context) {
        // The checks run in order, so the brand match wins over the global and tablet flags, and
        // global wins over tablet. The brand is lowercased first, so the match ignores case.
        if (Build.BRAND != null && "blackshark".equals(Build.BRAND.toLowerCase())) {
            return context.getString(R.string.signature_black_shark);
        } else if (Build.IS_GLOBAL_BUILD) {
            // The global variant formats the device model number into its string.
            return context.getString(R.string.default_signature_2, SystemPropsUtils.getModelNumber());
        } else if (Build.IS_TABLET) {
            return context.getString(R.string.default_signature_pad);
        } else {
            return context.getString(R.string.default_signature);
        }
    }

}
