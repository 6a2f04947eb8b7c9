/*
 * Holds one folder of a tree built from a flat FolderList array, in which each entry points to its
 * parent by id and -1 marks a root. One constructor builds the children of every folder
 * recursively into childFolderList. The other flattens the tree depth first into a caller's list:
 * each folder comes directly before its descendants. A Parcel constructor and writeToParcel carry
 * the same fields, in the same order, between components.
 */
package com.android.email.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Folder information.
 */
class FolderInfo implements Parcelable {
    String folderName;
    Long folderID;
    Long parentFolderId;
    ArrayList<FolderInfo> childFolderList = new ArrayList<FolderInfo>();
    /**
     * True only for root folders.
     */
    boolean isShow = false;
    /** nested info. */
    int depth;
    /**
     * Only the 8 bit of the source folderFlag is kept, so the value is 0 or 8.
     */
    int notOpenFlag;

    public FolderInfo(FolderList src, int depth, ArrayList<FolderList> orgFolderList, Context context) {
        this.folderName = src.folderName;
        this.folderID = src.folderId;
        this.parentFolderId = src.parentFolderId;
        this.depth = depth;
        // For a root, the local depth is reset to 0, so its children are built at depth 1 whatever
        // depth was passed. this.depth keeps the passed value.
        if (parentFolderId == -1) {
            isShow = true;
            depth = 0;
        }
        this.notOpenFlag = src.folderFlag & 8;
        // Recurses through makeChildFolderList, so the whole subtree is built before the
        // constructor returns.
        childFolderList = makeChildFolderList(depth + 1, orgFolderList, context);
    }
    
    public FolderInfo(FolderList src, int depth, ArrayList<FolderList> orgFolderList,
            Context context, ArrayList<FolderInfo> folderListFinal) {
        super();
        this.folderName = src.folderName;
        this.folderID = src.folderId;
        this.parentFolderId = src.parentFolderId;
        this.depth = depth;
        if (parentFolderId == -1) {
            isShow = true;
            depth = 0;
        }
        this.notOpenFlag = src.folderFlag & 8;
        // The folder is added before its children are visited, which puts parents ahead of their
        // descendants. For example, roots A and B with A's child C give [A, C, B] when the roots
        // are visited in that order.
        folderListFinal.add(this);
        for (int i = 0 ; i < orgFolderList.size() ; i++) {
            if (folderID.equals(orgFolderList.get(i).parentFolderId)) {
                // The new child adds itself to folderListFinal, so the result of the expression is
                // not needed.
                new FolderInfo(orgFolderList.get(i), depth + 1, orgFolderList,
                        context, folderListFinal);
            }
        }
    }

    public FolderInfo(Parcel parcel) {
        super();
        folderName = parcel.readString();
        folderID = parcel.readLong();
        parentFolderId = parcel.readLong();
        if (childFolderList == null)
            childFolderList = new ArrayList<FolderInfo>();
        // Reads the nested FolderInfo list through this class's loader, matching the writeList
        // call in writeToParcel.
        childFolderList = parcel.readArrayList(FolderInfo.class.getClassLoader());
        isShow = parcel.readInt() != 0 ? true : false;
        depth = parcel.readInt();
        notOpenFlag = parcel.readInt();
    }
    
    /**
     * Every entry of orgFolderList whose parent id equals this folder's id becomes a child at the
     * given depth, in list order. The list is scanned once per folder.
     */
    public ArrayList<FolderInfo> makeChildFolderList(
            int depth, ArrayList<FolderList> orgFolderList, Context context) {
        ArrayList<FolderInfo> subChidList = new ArrayList<FolderInfo>();
        for (int i = 0; i < orgFolderList.size(); i++) {
            if (folderID.equals(orgFolderList.get(i).parentFolderId)) {
                subChidList.add(new FolderInfo(orgFolderList.get(i), depth, orgFolderList, context));
            }
        }
        return subChidList;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeLong(folderID);
        dest.writeLong(parentFolderId);
        dest.writeList(new ArrayList<FolderInfo>(childFolderList));
        dest.writeInt(isShow ? 1 : 0);
        dest.writeInt(depth);
        dest.writeInt(notOpenFlag);
    }

    public static final Parcelable.Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel parcel) {
            return new FolderInfo(parcel);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }

    };
}
