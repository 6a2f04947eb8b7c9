package com.android.email.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.providers.Folder;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.Collections;

public class FolderOperation implements Parcelable {
    public static final Collection<FolderOperation> NO_OPERATIONS = Collections.emptyList();

    public final boolean add;
    public final Folder folder;

    public FolderOperation(Folder f, Boolean add) {
        // The Boolean is auto-unboxed, so passing null throws NullPointerException.
        this.add = add;
        folder = f;
    }

    /**
     * See if there is a pending operation on a folder f.
     * @param folderOperations a collection of {@link FolderOperation}s
     * @param folder {@link Folder}
     * @return whether there is a pending operation on this folder
     */
    public static boolean hasPendingOperation(Collection<FolderOperation> folderOperations, final Folder
            folder) {
        // Returns on the first match; an empty collection yields false. A match is one of three
        // cases: a removal of this exact folder; any operation on a folder of one account when this
        // folder is combined; or, for a virtual folder, any operation on a system folder that is
        // not virtual itself. After the first branch misses, folder is dereferenced, so it must
        // not be null.
        for (final FolderOperation fo : folderOperations) {
            if (Objects.equal(fo.folder, folder) && !fo.add) {
                // The folder is in the list and will be removed
                return true;
            } else if (folder.isCombined() && !fo.folder.isCombined()) {
                return true;
            } else if (folder.isVirtual() && !fo.folder.isUserMailbox() && !fo.folder.isVirtual()) {
                return true;
            }
        }
        // If we didn't find a pending operation on this folder, say there was no pending operation.
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeByte((byte) (add ? 1 : 0));
        dest.writeParcelable(folder, 0);
    }

    FolderOperation(Parcel in) {
        add = in.readByte() != 0;
        // Uses this class's loader so the nested Folder can be unparceled.
        folder = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<FolderOperation> CREATOR
            = new Parcelable.Creator<FolderOperation>() {
        @Override
        public FolderOperation createFromParcel(Parcel in) {
            return new FolderOperation(in);
        }

        @Override
        public FolderOperation[] newArray(int size) {
            return new FolderOperation[size];
        }
    };
}
