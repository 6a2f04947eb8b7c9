/*
 * Makes the SDK Attachment type passable through an Android Parcel. Instances come either from an
 * existing Attachment via copyFields or, on the receiving side, from CREATOR calling the Parcel
 * constructor. That constructor reads fields in exactly the order writeToParcel emits them: name,
 * size, uri, content type, state, and onward to the sign flag. Any change to one method's field
 * list must be mirrored in the other.
 */
package com.norvavio.mail.serialize.api

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.api.Attachment
import com.email.sdk.customUtil.io.AttachmentUri
import com.norvavio.mail.serialize.copyFields
import com.norvavio.mail.serialize.readUri
import com.norvavio.mail.serialize.wrapUri

/**
 * 二次封装
 */
class ParcelableAttachment: Attachment, Parcelable {

    constructor(attachment: Attachment){
        copyFields(attachment)
    }

    /**
     * The reads here must match writeToParcel one for one. The content and thumbnail URIs are cast
     * to AttachmentUri? after reading, so a null entry stays null, while a non-null entry of
     * another type throws ClassCastException.
     */
    constructor(parcel: Parcel) {
        this.run {
            setName(parcel.readString())
            setSize(parcel.readInt())
            setUri(
                parcel.readUri(
                    ParcelableAttachment::class.java.classLoader
                )
            )
            setContentType(parcel.readString())
            setState(parcel.readInt())
            setDestination(parcel.readInt())
            setDownloadedSize(parcel.readInt())
            setContentUri(
                parcel.readUri(
                    ParcelableAttachment::class.java.classLoader
                ) as AttachmentUri?
            )
            setThumbnailUri(
                parcel.readUri(
                    ParcelableAttachment::class.java.classLoader
                ) as AttachmentUri?
            )
            setPreviewIntentUri(
                parcel.readUri(
                    ParcelableAttachment::class.java.classLoader
                )
            )
            setProviderData(parcel.readString())
            // Download-again becomes true only on 1, while the sign flag treats any non-zero value
            // as true; the writer emits 1 or 0 for both.
            setSupportsDownloadAgain(parcel.readInt() == 1)
            setFlags(parcel.readInt())
            setContentId(parcel.readString())
            setIDownloadFailureReason(parcel.readInt())
            setSign(parcel.readInt() != 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The writes below define the layout the Parcel constructor consumes, so their order and types
     * are fixed together with it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(getName())
            // Size is narrowed with toInt() so it matches the readInt on the read side; downloaded
            // size gets the same treatment.
            writeInt(getSize().toInt())
            // Unlike the other wrappers in this package, URIs here are written with the caller's
            // flags instead of 0.
            writeParcelable(
                getUri()?.wrapUri(),
                flags
            )
            writeString(getContentType())
            writeInt(getState())
            writeInt(getDestination())
            writeInt(getDownloadedSize().toInt())
            writeParcelable(
                getContentUri()?.wrapUri(),
                flags
            )
            writeParcelable(
                getThumbnailUri()?.wrapUri(),
                flags
            )
            writeParcelable(
                getPreviewIntentUri()?.wrapUri(),
                flags
            )
            writeString(getProviderData())
            writeInt((if (getSupportsDownloadAgain()) 1 else 0))
            writeInt(getFlags())
            writeString(getContentId())
            writeInt(getIDownloadFailureReason())
            writeInt(if (isSign()) 1 else 0)
        }
    }

    /**
     * The framework uses this creator to rebuild attachments; newArray returns an all-null array
     * of the requested size.
     */
    class AttachmentCreator: Parcelable.Creator<ParcelableAttachment>{
        override fun createFromParcel(parcel: Parcel): ParcelableAttachment {
            return ParcelableAttachment(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableAttachment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = AttachmentCreator()
    }
}
