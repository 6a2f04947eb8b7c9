/*
 * Wraps a platform event-request config as a Parcelable and forwards describeContents and
 * writeToParcel to the wrapped object. Every method re-evaluates VersionUtils.isAtLeastR(), so it
 * must give the same answer as at construction. Otherwise the call would dereference the field
 * left null.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.addon.utils.VersionUtils;

/**
 * Delegates parceling to whichever platform config VersionUtils.isAtLeastR() selected at construction. The
 * other field stays null.
 */
public class EventRequestConfig implements Parcelable {
    private com.oplus.eventhub.sdk.aidl.EventRequestConfig oplusConfig;
    private com.coloros.eventhub.sdk.aidl.EventRequestConfig colorConfig;

    public EventRequestConfig(Parcel in) {
        if (VersionUtils.isAtLeastR()) {
            oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(in);
        } else {
            colorConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(in);
        }
    }

    @Override
    public int describeContents() {
        if (VersionUtils.isAtLeastR()) {
            return oplusConfig.describeContents();
        } else {
            return colorConfig.describeContents();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrapped config writes its own fields, so the byte layout is the platform's. It must
        // match what the platform Parcel constructor reads back in createFromParcel.
        if (VersionUtils.isAtLeastR()) {
            oplusConfig.writeToParcel(dest, flags);
        } else {
            colorConfig.writeToParcel(dest, flags);
        }
    }

    public static final Creator<EventRequestConfig> CREATOR = new Creator<EventRequestConfig>() {
        @Override
        public EventRequestConfig createFromParcel(Parcel in) {
            // Unparcels by delegating to the version-selected platform constructor.
            return new EventRequestConfig(in);
        }

        @Override
        public EventRequestConfig[] newArray(int size) {
            return new EventRequestConfig[size];
        }
    };
}
