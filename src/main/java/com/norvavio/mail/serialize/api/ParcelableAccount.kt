/*
 * Makes the SDK account type passable through an Android Parcel. The first constructor fills a new
 * instance from an existing Account2 through copyFields. writeToParcel flattens every field, and
 * the protected Parcel constructor, reached through CREATOR, reads them back. There is no shared
 * schema between the two sides: they work only while fields are read in the same order and with
 * the same types as they were written. Adding or moving a field means changing both methods
 * together.
 */
package com.norvavio.mail.serialize.api

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.api.Account2
import com.norvavio.mail.serialize.copyFields
import com.norvavio.mail.serialize.readUri
import com.norvavio.mail.serialize.wrapUri

/**
 * 二次封装
 */
class ParcelableAccount: Account2, Parcelable {

    constructor(account: Account2){
        copyFields(account)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The sequence of writes is the wire format; the Parcel constructor must read id, uri,
        // capabilities, name and the rest in exactly this order.
        dest.writeLong(getId())
        // A null URI is written as a null parcelable entry, so its slot still exists and the
        // reader stays aligned.
        dest.writeParcelable(
            getUri()?.wrapUri(),
            0
        )
        dest.writeInt(getCapabilities())
        dest.writeString(getName())
        dest.writeInt(getProviderVersion())
        dest.writeParcelable(
            getFolderListUri()?.wrapUri(), 0
        )
        dest.writeParcelable(
            getFullFolderListUri()?.wrapUri(),
            0
        )
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeInt((if (isDefault()) 1 else 0))
        dest.writeInt((if (isVisible()) 1 else 0))
        dest.writeInt((if (isSyncEnabled()) 1 else 0))
        dest.writeInt((if (isReadOnly()) 1 else 0))
        dest.writeString(getSenderName())
        dest.writeString(getSignature())
        dest.writeString(getProtocol())
        dest.writeParcelable(getSettingsUri()?.wrapUri(), 0)
        dest.writeString(getEmailAddress())
        dest.writeInt(getSyncInterval())
        dest.writeInt(getSyncLookback())
        dest.writeInt(getColor())
        dest.writeString(getType())
        dest.writeParcelable(getSearchUri()?.wrapUri(), 0)
        dest.writeParcelable(getRecentFolderListUri()?.wrapUri(),0)
    }

    /**
     * Each readUri call passes this class's loader so the parcelled URI wrapper can be
     * instantiated while unmarshalling.
     */
    protected constructor(parcel: Parcel) {
        setId(parcel.readLong())
        setUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
        setCapabilities(parcel.readInt())
        setName(parcel.readString())
        setProviderVersion(parcel.readInt())
        setFolderListUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
        setFullFolderListUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
        setDefault(parcel.readInt() == 1)
        setVisible(parcel.readInt() == 1)
        setSyncEnabled(parcel.readInt() == 1)
        setReadOnly(parcel.readInt() == 1)
        setSenderName(parcel.readString())
        setSignature(parcel.readString())
        setProtocol(parcel.readString())
        setSettingsUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
        setEmailAddress(parcel.readString())
        setSyncInterval(parcel.readInt())
        setSyncLookback(parcel.readInt())
        setColor(parcel.readInt())
        setType(parcel.readString())
        setSearchUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
        setRecentFolderListUri(
            parcel.readUri(
                ParcelableAccount::class.java.classLoader
            )
        )
    }

    /**
     * The Android framework calls this creator to rebuild instances; newArray returns an all-null
     * array of the requested size.
     */
    class AccountCreator : Parcelable.Creator<ParcelableAccount> {
        override fun createFromParcel(parcel: Parcel): ParcelableAccount {
            return ParcelableAccount(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableAccount?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = AccountCreator()
    }
}
