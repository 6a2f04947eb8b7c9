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
    public static int preferredNtMode = (Integer) getPreferredNtMode();

    /**
     * Returns Object, so null is possible. Unboxing it into preferredNtMode requires one of the
     * two checks to hold at class init.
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
