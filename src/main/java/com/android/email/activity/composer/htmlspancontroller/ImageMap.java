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

    /**
     * Order is uri, cid, width, height, removed, copied, with booleans as 1 or 0. A reader must
     * follow this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(cid);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(removed ? 1 : 0);
        dest.writeInt(copied ? 1 : 0);
    }
}
