/*
 * Makes the SDK Folder2 type passable through an Android Parcel. An instance is built either from
 * an existing folder via copyFields or from a Parcel via CREATOR. writeToParcel and the Parcel
 * constructor must agree on every field's position and type. The folder's own URI is carried as a
 * bare URI and is rewrapped in a FolderWrapper on the way back in.
 */
package com.norvavio.mail.serialize.api

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.api.Folder2
import com.email.sdk.utils.FolderWrapper
import com.norvavio.mail.serialize.copyFields
import com.norvavio.mail.serialize.readUri
import com.norvavio.mail.serialize.wrapUri

/**
 * 二次封装
 */
class ParcelableFolder: Folder2, Parcelable {

    constructor(folder: Folder2){
        copyFields(folder)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(getId())
        dest.writeString(getPersistentId())
        // The folder URI is taken out of its holder; if either the holder or its URI is absent, a
        // null entry is written.
        dest.writeParcelable(getFolderUri()?.getUri()?.wrapUri(), 0)
        dest.writeString(getName())
        dest.writeInt(getCapabilities())
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt((if (getHasChildren()) 1 else 0))
        dest.writeParcelable(getConversationListUri()?.wrapUri(), 0)
        dest.writeParcelable(getChildFoldersListUri()?.wrapUri(), 0)
        dest.writeInt(getUnseenCount())
        dest.writeInt(getUnreadCount())
        dest.writeInt(getTotalCount())
        dest.writeParcelable(getRefreshUri()?.wrapUri(), 0)
        dest.writeInt(getSyncStatus())
        dest.writeInt(getLastSyncResult())
        dest.writeInt(getType())
        dest.writeParcelable(getLoadMoreUri()?.wrapUri(), 0)
        dest.writeParcelable(getParentUri()?.wrapUri(), 0)
        // The parent URI occupies two consecutive slots, and the constructor reads both, so
        // removing one write requires removing the matching read.
        dest.writeParcelable(getParentUri()?.wrapUri(), 0)
        dest.writeLong(getLastMessageTimestamp())
        dest.writeInt((if (isHidden()) 1 else 0))
    }

    constructor(parcel: Parcel) {
        // The loader is looked up once and reused for every URI read below.
        val loader = ParcelableFolder::class.java.classLoader
        setId(parcel.readLong())
        setPersistentId(parcel.readString())
        // A FolderWrapper is always constructed here, even when the stored URI was null.
        setFolderUri(FolderWrapper(parcel.readUri(loader)))
        setName(parcel.readString())
        setCapabilities(parcel.readInt())
        setHasChildren(parcel.readInt() == 1)
        setConversationListUri(parcel.readUri(loader))
        setChildFoldersListUri(parcel.readUri(loader))
        setUnseenCount(parcel.readInt())
        setUnreadCount(parcel.readInt())
        setTotalCount(parcel.readInt())
        setRefreshUri(parcel.readUri(loader))
        setSyncStatus(parcel.readInt())
        setLastSyncResult(parcel.readInt())
        setType(parcel.readInt())
        setLoadMoreUri(parcel.readUri(loader))
        setParentUri(parcel.readUri(loader))
        // Reads the second parent-URI slot; it overwrites the value set just above.
        setParentUri(parcel.readUri(loader))
        setLastMessageTimestamp(parcel.readLong())
        setHidden(parcel.readInt() == 1)
    }

    /**
     * The framework calls this creator to rebuild folders; newArray returns an all-null array of
     * the requested size.
     */
    class FolderCreator : Parcelable.Creator<ParcelableFolder> {
        override fun createFromParcel(parcel: Parcel): ParcelableFolder {
            return ParcelableFolder(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableFolder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = FolderCreator()
    }
}
