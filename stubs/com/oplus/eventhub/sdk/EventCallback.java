// Stand-in for the OPLUS event hub SDK's EventCallback (served by no registry): hears device events; the host has no
// event hub and sends none.
package com.oplus.eventhub.sdk;

import com.oplus.eventhub.sdk.aidl.DeviceEventResult;

public abstract class EventCallback {
    public void onEventStateChanged(DeviceEventResult result) {
    }
}
