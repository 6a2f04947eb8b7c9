// Stand-in for the OPLUS event hub SDK's DeviceEventResult (served by no registry): a device event that happened;
// the host has no event hub and sends none.
package com.oplus.eventhub.sdk.aidl;

public class DeviceEventResult {
}
