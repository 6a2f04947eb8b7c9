/*
 * Holds out-of-office settings as a flat set of twelve fields and moves them between a Parcel, a
 * Bundle and a copy. The parcel methods and the bundle methods each depend on a fixed layout:
 * writeToParcel and readFromParcel must list the fields in the same order, and the two bundle
 * methods must use the same keys, so a new field has to be added in all four places. equalsForUi
 * compares two instances for display purposes.
 */
package com.android.emailcommon.eas;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

public abstract class ExchangeContent {

    public static final class OofSettings implements Parcelable {

        public int mOofState;
        public String mStartTime;
        public String mEndTime;
        public int mInternalEnabled;
        public String mInternalReplyMessage;
        public int mInternalBodyType;
        public int mExternalEnabled;
        public String mExternalReplyMessage;
        public int mExternalBodyType;
        public int mExternalUnknownEnabled;
        public String mExternalUnknownReplyMessage;
        public int mExternalUnknownBodyType;

        /**
         * Copies field by field; strings are immutable, so sharing the references gives an
         * independent copy, and a null string stays null.
         */
        public OofSettings(OofSettings oofSettings) {
            mOofState = oofSettings.mOofState;
            mStartTime = oofSettings.mStartTime != null ? oofSettings.mStartTime : null;
            mEndTime = oofSettings.mEndTime != null ? oofSettings.mEndTime : null;
            mInternalEnabled = oofSettings.mInternalEnabled;
            mInternalReplyMessage = oofSettings.mInternalReplyMessage != null ? oofSettings.mInternalReplyMessage : null;
            mInternalBodyType = oofSettings.mInternalBodyType;
            mExternalEnabled = oofSettings.mExternalEnabled;
            mExternalReplyMessage = oofSettings.mExternalReplyMessage != null ? oofSettings.mExternalReplyMessage : null;
            mExternalBodyType = oofSettings.mExternalBodyType;
            mExternalUnknownEnabled = oofSettings.mExternalUnknownEnabled;
            mExternalUnknownReplyMessage = oofSettings.mExternalUnknownReplyMessage != null ? oofSettings.mExternalUnknownReplyMessage : null;
            mExternalUnknownBodyType = oofSettings.mExternalUnknownBodyType;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            // Delegates to the one-argument form; the flags argument is ignored.
            writeToParcel(out);
        }

        /**
         * Leaves every int at 0 and every string null, the same values a Bundle read gives for
         * absent keys.
         */
        public OofSettings() {
        }

        /**
         * Used by CREATOR, so unparcelling goes through readFromParcel.
         */
        private OofSettings(Parcel in) {
            readFromParcel(in);
        }

        public void writeToParcel(Parcel out) {
            // Order here is the wire format: int state, two time strings, then three groups of
            // enabled flag, reply text and body type for the internal, external and
            // external-unknown groups. Strings may be null; Parcel.writeString records null so
            // readString gives it back.
            out.writeInt(mOofState);
            out.writeString(mStartTime);
            out.writeString(mEndTime);
            out.writeInt(mInternalEnabled);
            out.writeString(mInternalReplyMessage);
            out.writeInt(mInternalBodyType);
            out.writeInt(mExternalEnabled);
            out.writeString(mExternalReplyMessage);
            out.writeInt(mExternalBodyType);
            out.writeInt(mExternalUnknownEnabled);
            out.writeString(mExternalUnknownReplyMessage);
            out.writeInt(mExternalUnknownBodyType);
        }

        public void readFromParcel(Parcel in) {
            // Must read in exactly the order written; swapping an int and a string would misalign
            // every later field.
            mOofState = in.readInt();
            mStartTime = in.readString();
            mEndTime = in.readString();
            mInternalEnabled = in.readInt();
            mInternalReplyMessage = in.readString();
            mInternalBodyType = in.readInt();
            mExternalEnabled = in.readInt();
            mExternalReplyMessage = in.readString();
            mExternalBodyType = in.readInt();
            mExternalUnknownEnabled = in.readInt();
            mExternalUnknownReplyMessage = in.readString();
            mExternalUnknownBodyType = in.readInt();
        }

        /**
         * Required by Parcelable so the framework can rebuild instances and arrays from a Parcel.
         */
        public static final Parcelable.Creator<OofSettings> CREATOR = new Parcelable.Creator<OofSettings>() {

            @Override
            public OofSettings createFromParcel(Parcel in) {
                return new OofSettings(in);
            }

            @Override
            public OofSettings[] newArray(int size) {
                return new OofSettings[size];
            }
        };

        @Override
        public String toString() {
            StringBuilder message = new StringBuilder();
            return message.toString();
        }

        /**
         * Returns false for null or any non-OofSettings object; strings go through
         * TextUtils.equals, so two nulls match and a null never matches an empty string.
         */
        public boolean equalsForUi(Object o) {
            if (!(o instanceof OofSettings))
                return false;
            OofSettings another = (OofSettings) o;
            return mOofState == another.mOofState &&
                TextUtils.equals(mStartTime, another.mStartTime) &&
                TextUtils.equals(mEndTime, another.mEndTime) &&
                TextUtils.equals(mInternalReplyMessage, another.mInternalReplyMessage) &&
                mInternalBodyType == another.mInternalBodyType &&
                mExternalEnabled == another.mExternalEnabled &&
                TextUtils.equals(mExternalReplyMessage, another.mExternalReplyMessage) &&
                mExternalBodyType == another.mExternalBodyType &&
                mExternalUnknownEnabled == another.mExternalUnknownEnabled &&
                TextUtils.equals(mExternalUnknownReplyMessage, another.mExternalUnknownReplyMessage) &&
                mExternalUnknownBodyType == another.mExternalUnknownBodyType;
        }

        /**
         * Maps a boolean to the int form: true gives 1, false gives 0.
         */
        public static int transToSettingsValue(boolean b) {
            return b ? 1 : 0;
        }

        public static OofSettings restoreBundleToOofSettings(Bundle bundle) {
            // A null bundle gives a null result after a warning, so callers must handle null.
            if (bundle == null) {
                LogUtils.w("ExchangeContent", "restoreBundleToOofSettings--->return OofSettings = null");
                return null;
            }
            OofSettings oofSettings = new OofSettings();
            // Missing keys read as 0 for ints and null for strings, so a partial bundle still
            // yields an object with defaults.
            oofSettings.mOofState = bundle.getInt("OofState");
            oofSettings.mStartTime = bundle.getString("StartTime");
            oofSettings.mEndTime = bundle.getString("EndTime");
            oofSettings.mInternalEnabled = bundle.getInt("InternalEnabled");
            oofSettings.mInternalReplyMessage = bundle.getString("InternalReplyMessage");
            oofSettings.mInternalBodyType = bundle.getInt("InternalBodyType");
            oofSettings.mExternalEnabled = bundle.getInt("ExternalEnabled");
            oofSettings.mExternalReplyMessage = bundle.getString("ExternalReplyMessage");
            oofSettings.mExternalBodyType = bundle.getInt("ExternalBodyType");
            oofSettings.mExternalUnknownEnabled = bundle.getInt("ExternalUnknownEnabled");
            oofSettings.mExternalUnknownReplyMessage = bundle.getString("ExternalUnknownReplyMessage");
            oofSettings.mExternalUnknownBodyType = bundle.getInt("ExternalUnknownBodyType");
            return oofSettings;
        }

        public static Bundle storeOofSettingsToBundle(OofSettings oofSettings) {
            // Null in gives null out, mirroring restoreBundleToOofSettings.
            if (oofSettings == null) {
                LogUtils.w("ExchangeContent", "storeOofSettingsToBundle--->return bundle = null");
                return null;
            }
            Bundle bundle = new Bundle();
            // Keys must match those read in restoreBundleToOofSettings; a bundle built here and
            // read back there reproduces all twelve fields.
            bundle.putInt("OofState", oofSettings.mOofState);
            bundle.putString("StartTime", oofSettings.mStartTime);
            bundle.putString("EndTime", oofSettings.mEndTime);
            bundle.putInt("InternalEnabled", oofSettings.mInternalEnabled);
            bundle.putString("InternalReplyMessage", oofSettings.mInternalReplyMessage);
            bundle.putInt("InternalBodyType", oofSettings.mInternalBodyType);
            bundle.putInt("ExternalEnabled", oofSettings.mExternalEnabled);
            bundle.putString("ExternalReplyMessage", oofSettings.mExternalReplyMessage);
            bundle.putInt("ExternalBodyType", oofSettings.mExternalBodyType);
            bundle.putInt("ExternalUnknownEnabled", oofSettings.mExternalUnknownEnabled);
            bundle.putString("ExternalUnknownReplyMessage", oofSettings.mExternalUnknownReplyMessage);
            bundle.putInt("ExternalUnknownBodyType", oofSettings.mExternalUnknownBodyType);
            return bundle;
        }
    }

}
