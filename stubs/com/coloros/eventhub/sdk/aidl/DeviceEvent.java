// Stand-in for the ColorOS event hub SDK's DeviceEvent (served by no registry): a device event to subscribe to; the host
// has no event hub, so it carries nothing over a parcel.
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;

public class DeviceEvent {
    public DeviceEvent(Parcel in) {
    }

    public static class Builder {
    }
}
