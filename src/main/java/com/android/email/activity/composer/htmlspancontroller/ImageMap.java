/*
 * A Parcelable record of one inline image: its Uri, cid, width, height and removed/copied flags.
 * writeToParcel and CREATOR must keep the same field order, or every later field is read as the
 * wrong value.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageMap implements Parcelable {
    public Uri uri;
    public String cid;
    public boolean copied;
    public float width;
    public float height;
    public boolean removed;

    public ImageMap(Uri cUri, String cCid, float tWidth, float tHeight) {
        uri = cUri;
        cid = cCid;
        width = tWidth;
        height = tHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(cid);
        dest.writeFloat(width);
        dest.writeFloat(height);
        // The two flags are written as ints 1 or 0, removed before copied; createFromParcel reads
        // any non-zero value as true in that same order.
        dest.writeInt(removed ? 1 : 0);
        dest.writeInt(copied ? 1 : 0);
    }

    public static final Parcelable.Creator<ImageMap> CREATOR = new Parcelable.Creator<ImageMap>() {
        @Override
        public ImageMap createFromParcel(Parcel in) {
            Uri pUri = in.readParcelable(Uri.class.getClassLoader());
            String pCid = in.readString();
            float pWidth = in.readFloat();
            float pHeight = in.readFloat();
            // The constructor covers only the Uri, cid and size, so the flags are set after it.
            ImageMap map = new ImageMap(pUri, pCid, pWidth, pHeight);
            map.removed = in.readInt() != 0;
            map.copied = in.readInt() != 0;
            return map;
        }

        @Override
        public ImageMap[] newArray(int size) {
            return new ImageMap[size];
        }
    };
}
