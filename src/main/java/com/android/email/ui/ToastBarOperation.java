package com.android.email.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.utils.ResourcesUtils;

/**
 * What the undo bar tells about: an action (menu id) done on a number of conversations. Type 0 is
 * an undoable action, type 1 an error.
 */
public class ToastBarOperation implements Parcelable {
    public static final int UNDO = 0;
    public static final int ERROR = 1;

    private final int mCount;
    private final int mAction;
    private final int mType;
    private final boolean mBatch;
    private final Folder mFolder;

    public ToastBarOperation(int count, int action, int type, boolean batch, Folder folder) {
        mCount = count;
        mAction = action;
        mType = type;
        mBatch = batch;
        mFolder = folder;
    }

    protected ToastBarOperation(Parcel in) {
        mCount = in.readInt();
        mAction = in.readInt();
        mType = in.readInt();
        mBatch = in.readInt() != 0;
        mFolder = in.readParcelable(ToastBarOperation.class.getClassLoader());
    }

    public int getType() {
        return mType;
    }

    public int getAction() {
        return mAction;
    }

    public int getActionId() {
        return mAction;
    }

    public int getQuantity() {
        return mCount;
    }

    public boolean isBatchUndo() {
        return mBatch;
    }

    public Folder getFolder() {
        return mFolder;
    }

    /** "n deleted" for a delete, else "n moved". */
    public String getDescription() {
        final int plural = mAction == R.id.delete ? R.plurals.delete_item
                : R.plurals.conversation_folder_changed;
        return ResourcesUtils.getQuantityStringWithArgs(plural, mCount, mCount);
    }

    /** Operations with their own action on the bar handle its click; these have none. */
    public boolean handlesActionClick() {
        return false;
    }

    public void onActionClicked(Context context) {
    }

    public void onDismissed() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCount);
        dest.writeInt(mAction);
        dest.writeInt(mType);
        dest.writeInt(mBatch ? 1 : 0);
        dest.writeParcelable(mFolder, 0);
    }

    public static final Creator<ToastBarOperation> CREATOR = new Creator<ToastBarOperation>() {
        @Override
        public ToastBarOperation createFromParcel(Parcel in) {
            return new ToastBarOperation(in);
        }

        @Override
        public ToastBarOperation[] newArray(int size) {
            return new ToastBarOperation[size];
        }
    };

    @Override
    public String toString() {
        return "{action=" + mAction + " count=" + mCount + " type=" + mType + "}";
    }
}
