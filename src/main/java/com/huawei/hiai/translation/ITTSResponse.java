/*
 * Carries a text-to-speech result between processes as a Parcelable: a URI string, an error code
 * and a duration. CREATOR restores them in the same order that writeToParcel writes them.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSResponse implements Parcelable {

    public static final Parcelable.Creator<ITTSResponse> CREATOR = new Parcelable.Creator<ITTSResponse>() {

        @Override
        public ITTSResponse createFromParcel(Parcel source) {
            return new ITTSResponse(source);
        }

        @Override
        public ITTSResponse[] newArray(int size) {
            return new ITTSResponse[size];
        }
    };

    private String mUri;

    private int mErrorCode;

    private long mDuration;

    public ITTSResponse() {
        // A response built here starts with error code 200; no setter is present, so only a
        // parcelled-in value differs.
        this.mErrorCode = 200;
    }

    protected ITTSResponse(Parcel in) {
        this.mUri = in.readString();
        this.mErrorCode = in.readInt();
        this.mDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order string, int, long must match the Parcel constructor, or each read lands on the
        // wrong field.
        dest.writeString(this.mUri);
        dest.writeInt(this.mErrorCode);
        dest.writeLong(this.mDuration);
    }
}
