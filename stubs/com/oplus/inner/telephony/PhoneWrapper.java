// Stand-in for the OPLUS framework's PhoneWrapper (device framework, served by no registry): the telephony constants
// that OPLUS systems name; its preferred network mode is the platform's.
package com.oplus.inner.telephony;

import com.android.internal.telephony.Phone;

public class PhoneWrapper {
    public static final int PREFERRED_NT_MODE = Phone.PREFERRED_NT_MODE;
}
