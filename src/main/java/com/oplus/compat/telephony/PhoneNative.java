package com.oplus.compat.telephony;

import androidx.annotation.RequiresApi;

import com.android.internal.telephony.Phone;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.inner.telephony.PhoneWrapper;

public class PhoneNative {
    private PhoneNative() {
    }

    /**
     * {@link com.android.internal.telephony.Phone#PREFERRED_NT_MODE}
     */
    @RequiresApi
    public static int preferredNtMode = intOrZero(getPreferredNtMode());

    /** The mode getter's value, or 0 when neither check held at class init. */
    private static int intOrZero(Object mode) {
        return mode == null ? 0 : (int) mode;
    }

    /**
     * Returns Object, so null is possible: null when neither check holds.
     */
    @OplusCompatibleMethod
    private static Object getPreferredNtMode() {
        // The Phone constant takes precedence when both sources are available.
        if (VersionUtils.isPhoneConstantAccessible()) {
            return Phone.PREFERRED_NT_MODE;
        } else if (VersionUtils.isOplusNamingSupported()) {
            return PhoneWrapper.PREFERRED_NT_MODE;
        }
        return null;
    }
}
