// Stand-in for the device framework's OplusLongshotViewInfo (OPLUS/ColorOS framework, served by no registry): the view information a
// long screenshot reads; it carries nothing over a parcel.
package com.oplus.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public class OplusLongshotViewInfo implements Parcelable {
    public OplusLongshotViewInfo() {
    }

    public OplusLongshotViewInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
