// Stand-in for the OPLUS compat SDK's PreciseCallStateNative (served by no registry): the precise call state that
// PhoneStateListenerNative hands to its subclasses; the host reports none.
package com.oplus.compat.telephony;

public class PreciseCallStateNative {
}
