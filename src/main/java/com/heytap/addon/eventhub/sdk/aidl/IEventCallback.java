package com.heytap.addon.eventhub.sdk.aidl;

/**
 * Hears the device events a request asked for.
 */
public interface IEventCallback {
    void onEventResult(DeviceEventResult eventResult);
}
