package com.norvavio.mail.serialize.provider

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.provider.EmailContent
import com.norvavio.mail.serialize.copyFields

/**
 * Parcelable form of the SDK's stored attachment row [EmailContent.Attachment2], as the attachment
 * screens hand it to the viewers.
 */
class ParcelableAttachment : EmailContent.Attachment2, Parcelable {

    constructor(attachment: EmailContent.Attachment2) {
        copyFields(attachment)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(fileName)
        dest.writeString(mimeType)
        dest.writeLong(size)
        dest.writeString(contentId)
        dest.writeString(contentUri)
        dest.writeString(cachedFileUri)
        dest.writeLong(messageKey)
        dest.writeString(location)
        dest.writeString(encoding)
        dest.writeInt(this.flags)
        dest.writeByteArray(contentBytes)
        dest.writeLong(accountKey)
        dest.writeInt(uiState)
        dest.writeInt(uiDestination)
        dest.writeLong(uiDownloadedSize)
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readLong()
        fileName = parcel.readString()
        mimeType = parcel.readString()
        size = parcel.readLong()
        contentId = parcel.readString()
        contentUri = parcel.readString()
        cachedFileUri = parcel.readString()
        messageKey = parcel.readLong()
        location = parcel.readString()
        encoding = parcel.readString()
        flags = parcel.readInt()
        contentBytes = parcel.createByteArray()
        accountKey = parcel.readLong()
        uiState = parcel.readInt()
        uiDestination = parcel.readInt()
        uiDownloadedSize = parcel.readLong()
    }

    companion object CREATOR : Parcelable.Creator<ParcelableAttachment> {
        override fun createFromParcel(parcel: Parcel): ParcelableAttachment {
            return ParcelableAttachment(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
