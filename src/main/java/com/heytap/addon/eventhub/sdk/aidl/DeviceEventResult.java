/*
 * Holds a platform event-hub result so that EventCallback can hand it to onEventResult.
 */
package com.heytap.addon.eventhub.sdk.aidl;

public class DeviceEventResult {
    private com.oplus.eventhub.sdk.aidl.DeviceEventResult oplusResult;

    public DeviceEventResult(com.oplus.eventhub.sdk.aidl.DeviceEventResult oplusDeviceEvent) {
        this.oplusResult = oplusDeviceEvent;
    }

}
