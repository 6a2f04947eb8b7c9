/*
 * Lets a Uri2, or null, travel in a Parcel by converting it to a ContactChoiceBinding and writing
 * it as an AParcel. Reading turns that AParcel back into a Uri2 with fromChoiceBinding.
 */
package com.norvavio.mail.serialize

import android.os.Parcel
import android.os.Parcelable

import com.email.sdk.customUtil.sdk.Uri2

class ParcelableUriWrapper : Parcelable {

    private var uri: Uri2? = null

    constructor(uri: Uri2?) {
        this.uri = uri
    }

    constructor(parcel: Parcel) {
        val classLoader = ParcelableUriWrapper::class.java.classLoader
        val parcelableWrapper = parcel.readParcelable<AParcel>(classLoader)
        // A null parcelable, which is what a null uri writes, leaves uri null.
        if (parcelableWrapper != null) {
            uri = Uri2.fromChoiceBinding(parcelableWrapper)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Both branches write exactly one parcelable entry, so the layout is the same whether or
        // not uri is set.
        uri?.let {
            val binding = it.toChoiceBinding()
            val aParcel = AParcel(binding)
            dest.writeParcelable(aParcel, flags)
        } ?: dest.writeParcelable(null, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getUri(): Uri2? {
        return uri
    }

    companion object CREATOR : Parcelable.Creator<ParcelableUriWrapper> {
        override fun createFromParcel(parcel: Parcel): ParcelableUriWrapper {
            return ParcelableUriWrapper(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableUriWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
