/*
 * An OAuthToken that can be parcelled, adding a mode and the signed-in emailAddress. The Parcel
 * constructor reads the six values in exactly the order writeToParcel writes them.
 */
package com.velberia.special

import android.os.Parcel
import android.os.Parcelable

import com.email.sdk.api.OAuthToken

class OauthInfo() : OAuthToken(), Parcelable {

    var mode: Int = 0

    /** The address the sign-in was for, as the sign-in page hands it back. */
    var emailAddress: String? = null

    constructor(parcel: Parcel) : this() {
        accessToken = parcel.readString()
        refreshToken = parcel.readString()
        tokenType = parcel.readString()
        // expiresIn is written as a long and narrowed back with toInt, which gives back any value
        // that was written from an Int.
        expiresIn = parcel.readLong().toInt()
        // mode travels as a plain Int, and an OauthInfo built without a Parcel keeps the default
        // 0.
        mode = parcel.readInt()
        emailAddress = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeString(tokenType)
        parcel.writeLong(expiresIn.toLong())
        parcel.writeInt(mode)
        parcel.writeString(emailAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OauthInfo> {
        override fun createFromParcel(parcel: Parcel): OauthInfo {
            return OauthInfo(parcel)
        }

        override fun newArray(size: Int): Array<OauthInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return super.toString()
    }
}
