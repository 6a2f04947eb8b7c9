// Stand-in for the device framework's ColorLongshotViewInfo (OPLUS/ColorOS framework, served by no registry): the view information a
// long screenshot reads; it carries nothing over a parcel.
package com.color.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorLongshotViewInfo implements Parcelable {
    public ColorLongshotViewInfo() {
    }

    public ColorLongshotViewInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
