// Stand-in for the Samsung smart assistant SDK's DataConverter (served by no registry): an intent or a map of
// attributes as the bytes of a parcel, as the card provider's columns store them.
package com.samsung.android.sdk.smartassistant.util;

import android.content.Intent;
import android.os.Parcel;

import java.util.Map;

public class DataConverter {

    public static byte[] getBytesFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] getBytesFromMap(Map<String, String> map) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeMap(map);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
