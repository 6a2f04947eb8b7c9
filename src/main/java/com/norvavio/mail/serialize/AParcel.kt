/*
 * Makes a ContactChoiceBinding Parcelable by writing its choices, selections and children as three
 * lists. The Parcel constructor that CREATOR calls reads them back in the same order. Children are
 * turned into AParcel before writing, so the whole tree of bindings is parcelled recursively.
 */
package com.norvavio.mail.serialize

import android.os.Parcel
import android.os.Parcelable

import com.email.sdk.customUtil.sdk.ContactChoiceBinding

import java.util.ArrayList

/**
 * Parcelable form of [ContactChoiceBinding]; nested bindings are written as [AParcel] as well.
 */
class AParcel : ContactChoiceBinding, Parcelable {

    constructor(parcel: Parcel) : super() {
        val classLoader = AParcel::class.java.classLoader
        parcel.readList(choices, classLoader)
        parcel.readList(selections, classLoader)
        // Children arrive as AParcel instances, because writeToParcel wraps each one before
        // writing it.
        parcel.readList(children, classLoader)
    }

    constructor(parcel: ContactChoiceBinding) : super() {
        choices = parcel.choices
        selections = parcel.selections
        children = parcel.children
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(choices)
        parcel.writeList(selections)
        val name = ArrayList<AParcel?>()
        val subChoices = children
        subChoices.forEach {
            // Null children are skipped, so the written children list can be shorter than the
            // source list.
            it?.apply {
                name.add(AParcel(it))
            }
        }
        parcel.writeList(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AParcel> {
        override fun createFromParcel(parcel: Parcel): AParcel {
            return AParcel(parcel)
        }

        override fun newArray(size: Int): Array<AParcel?> {
            return arrayOfNulls(size)
        }
    }
}
