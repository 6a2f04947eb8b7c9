/*
 * Wraps a platform event-hub event behind one Parcelable type and reads it from a Parcel through
 * the version-selected platform constructor. CREATOR rebuilds instances through that same
 * constructor, and Builder makes the same one-sided choice for the platform builder.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.addon.utils.VersionUtils;

/**
 * Holds one platform event, oplusEvent or colorEvent depending on VersionUtils.isAtLeastR(). The other
 * field stays null.
 */
public class DeviceEvent implements Parcelable {
    private com.oplus.eventhub.sdk.aidl.DeviceEvent oplusEvent;
    private com.coloros.eventhub.sdk.aidl.DeviceEvent colorEvent;

    public DeviceEvent(Parcel parcelData) {
        if (VersionUtils.isAtLeastR()) {
            oplusEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(parcelData);
        } else {
            colorEvent = new com.coloros.eventhub.sdk.aidl.DeviceEvent(parcelData);
        }
    }

    @Override
    public int describeContents() {
        // Reports no special parcel contents, such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * Required by Parcelable. Both creation paths go through DeviceEvent(Parcel), so the version
     * check runs again on each unparcel.
     */
    public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
        @Override
        public DeviceEvent createFromParcel(Parcel in) {
            return new DeviceEvent(in);
        }

        @Override
        public DeviceEvent[] newArray(int size) {
            // Elements are left null; the array is only sized for the caller to fill.
            return new DeviceEvent[size];
        }
    };

    public static class Builder {

        private com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder oplusBuilder;
        private com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder colorBuilder;

        /**
         * As with DeviceEvent, only the builder matching VersionUtils.isAtLeastR() is created, and the
         * other stays null.
         */
        public Builder() {
            if (VersionUtils.isAtLeastR()) {
                oplusBuilder = new com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder();
            } else {
                colorBuilder = new com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder();
            }
        }

    }

}
