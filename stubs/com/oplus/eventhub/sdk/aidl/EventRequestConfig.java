// Stand-in for the OPLUS event hub SDK's EventRequestConfig (served by no registry): which device events to hear; the
// host has no event hub, so it carries nothing over a parcel.
package com.oplus.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRequestConfig implements Parcelable {
    public EventRequestConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
