/*
 * Carries a SetupData across a Parcel. The copying constructor fills the inherited fields by
 * reflection, while writeToParcel and the Parcel constructor handle flowMode, account, username
 * and password in that fixed order.
 */
package com.norvavio.mail.serialize

import android.os.Parcel
import android.os.Parcelable

import com.email.sdk.mail.setup.SetupData
import com.email.sdk.provider.Account2

class ParcelableSetupData : SetupData, Parcelable {

    /**
     * copyFields copies only when setupData's runtime class is this class or one of its
     * superclasses, and otherwise leaves every field at its default.
     */
    constructor(setupData: SetupData) {
        // 拷贝检查
        copyFields(setupData)
    }

    protected constructor(parcel: Parcel) : super() {
        val classLoader = ParcelableSetupData::class.java.classLoader
        flowMode = parcel.readInt()
        account = parcel.readParcelable<Parcelable>(classLoader) as Account2?
        username = parcel.readString()
        password = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(flowMode)
        // account must be set before writing, or the non-null assertion throws.
        val account = this.account!!
        dest.writeParcelable(account.wrapProviderAccount(), 0)
        dest.writeString(username)
        dest.writeString(password)
    }

    companion object CREATOR : Parcelable.Creator<ParcelableSetupData> {
        override fun createFromParcel(parcel: Parcel): ParcelableSetupData {
            return ParcelableSetupData(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableSetupData?> {
            return arrayOfNulls(size)
        }
    }
}
