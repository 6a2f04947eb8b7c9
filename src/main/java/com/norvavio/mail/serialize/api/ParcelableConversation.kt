/*
 * Makes the SDK Conversation type passable through an Android Parcel. An instance is built either
 * by copying an existing Conversation with copyFields or by reading a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor form a matched pair: each field is written and read at
 * the same position with the same type. Booleans are encoded as ints, and URIs are wrapped before
 * writing and restored with readUri.
 */
package com.norvavio.mail.serialize.api

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.api.Conversation
import com.norvavio.mail.serialize.copyFields
import com.norvavio.mail.serialize.readUri
import com.norvavio.mail.serialize.wrapUri

/**
 * 二次封装
 */
class ParcelableConversation: Conversation, Parcelable {

    constructor(conversation: Conversation){
        copyFields(conversation)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is the contract with the Parcel constructor, so fields must be appended or
     * removed on both sides at once.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(getId())
        dest.writeParcelable(getUri()?.wrapUri(), 0)
        dest.writeString(getSubject())
        dest.writeLong(getDateMs())
        dest.writeString(getSnippet())
        // Flags are written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt((if (getHasAttachments()) 1 else 0))
        dest.writeParcelable(getMessageListUri()?.wrapUri(), 0)
        dest.writeString(getSenders())
        dest.writeInt((if (isRead()) 1 else 0))
        dest.writeInt((if (isSeen()) 1 else 0))
        dest.writeInt((if (isStarred()) 1 else 0))
        dest.writeInt(getNumMessages())
        dest.writeParcelable(getAccountUri()?.wrapUri(), 0)
        dest.writeInt(getNumDrafts())
        dest.writeLong(getOrderKey())
        dest.writeString(getRawFolders())
        dest.writeInt(getColor())
        dest.writeInt(getSendingState())
        dest.writeString(getPermalink())
        dest.writeString(getFromAddress())
        // Raw folders appear here a second time as the final field. The constructor reads both
        // slots, and the second setRawFolders call overwrites the first, so these two writes must
        // stay or go together.
        dest.writeString(getRawFolders())
    }

    /**
     * This constructor mirrors writeToParcel field for field, using this class's loader for every
     * URI read.
     */
    constructor(parcel: Parcel) {
        this.run {
            setId(parcel.readLong())
            setUri(
                parcel.readUri(
                    ParcelableConversation::class.java.classLoader
                )
            )
            setSubject(parcel.readString())
            setDateMs(parcel.readLong())
            setSnippet(parcel.readString())
            setHasAttachments(parcel.readInt() != 0)
            setMessageListUri(
                parcel.readUri(
                    ParcelableConversation::class.java.classLoader
                )
            )
            setSenders(parcel.readString())
            setRead(parcel.readInt() != 0)
            setSeen(parcel.readInt() != 0)
            setStarred(parcel.readInt() != 0)
            setNumMessages(parcel.readInt())
            setAccountUri(
                parcel.readUri(
                    ParcelableConversation::class.java.classLoader
                )
            )
            setNumDrafts(parcel.readInt())
            setOrderKey(parcel.readLong())
            setRawFolders(parcel.readString())
            setColor(parcel.readInt())
            setSendingState(parcel.readInt())
            setPermalink(parcel.readString())
            setFromAddress(parcel.readString())
            // Consumes the second raw-folders slot, so the stream is fully read and the later
            // value wins.
            setRawFolders(parcel.readString())
        }
    }

    /**
     * The framework calls this creator to rebuild conversations; newArray returns an all-null
     * array of the requested size.
     */
    class ConversationCreator: Parcelable.Creator<ParcelableConversation> {
        override fun createFromParcel(parcel: Parcel): ParcelableConversation {
            return ParcelableConversation(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableConversation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ConversationCreator()
    }


}
