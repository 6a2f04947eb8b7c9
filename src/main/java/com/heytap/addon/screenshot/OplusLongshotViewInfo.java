package com.heytap.addon.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.color.screenshot.ColorLongshotViewInfo;
import com.heytap.addon.utils.VersionUtils;

/**
 * Holds exactly one platform info object, chosen by VersionUtils.isAtLeastR(). Every method branches on the
 * same check to reach it.
 */
public class OplusLongshotViewInfo implements Parcelable {
    /**
     * Parcelable requires this static CREATOR. Reading goes through the Parcel constructor.
     */
    public static final Creator<OplusLongshotViewInfo> CREATOR = new Creator<OplusLongshotViewInfo>() {
        @Override
        public OplusLongshotViewInfo createFromParcel(Parcel in) {
            return new OplusLongshotViewInfo(in);
        }

        @Override
        public OplusLongshotViewInfo[] newArray(int size) {
            return new OplusLongshotViewInfo[size];
        }
    };
    private ColorLongshotViewInfo colorInfo;
    private com.oplus.screenshot.OplusLongshotViewInfo oplusInfo;

    /**
     * Reads with the same branch that writeToParcel uses. The reading side must therefore give the
     * same VersionUtils.isAtLeastR() result as the writer, or the layouts differ.
     */
    public OplusLongshotViewInfo(Parcel in) {
        if (VersionUtils.isAtLeastR()) {
            oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo(in);
        } else  {
            colorInfo = new ColorLongshotViewInfo(in);
        }
    }

    public OplusLongshotViewInfo() {
        if (VersionUtils.isAtLeastR()) {
            oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo();
        } else {
            colorInfo = new ColorLongshotViewInfo();
        }
    }

    @Override
    public int describeContents() {
        if (VersionUtils.isAtLeastR()) {
            return oplusInfo.describeContents();
        } else {
            return colorInfo.describeContents();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (VersionUtils.isAtLeastR()) {
            oplusInfo.writeToParcel(dest, flags);
        } else {
            colorInfo.writeToParcel(dest, flags);
        }
    }
}
