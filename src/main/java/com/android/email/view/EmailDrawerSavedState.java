package com.android.email.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The saved state of the mail screen's drawer: which drawer was open and the lock modes.
 */
public class EmailDrawerSavedState extends AbsSavedState {
    int openDrawerGravity = android.view.Gravity.NO_GRAVITY;
    int lockModeLeft = DrawerLayout.LOCK_MODE_UNDEFINED;
    int lockModeRight = DrawerLayout.LOCK_MODE_UNDEFINED;
    int lockModeStart = DrawerLayout.LOCK_MODE_UNDEFINED;
    int lockModeEnd = DrawerLayout.LOCK_MODE_UNDEFINED;

    public EmailDrawerSavedState(Parcelable superState) {
        super(superState);
    }

    public EmailDrawerSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        openDrawerGravity = in.readInt();
        lockModeLeft = in.readInt();
        lockModeRight = in.readInt();
        lockModeStart = in.readInt();
        lockModeEnd = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(openDrawerGravity);
        dest.writeInt(lockModeLeft);
        dest.writeInt(lockModeRight);
        dest.writeInt(lockModeStart);
        dest.writeInt(lockModeEnd);
    }

    public static final Creator<EmailDrawerSavedState> CREATOR =
            new ClassLoaderCreator<EmailDrawerSavedState>() {
        @Override
        public EmailDrawerSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new EmailDrawerSavedState(in, loader);
        }

        @Override
        public EmailDrawerSavedState createFromParcel(Parcel in) {
            return new EmailDrawerSavedState(in, null);
        }

        @Override
        public EmailDrawerSavedState[] newArray(int size) {
            return new EmailDrawerSavedState[size];
        }
    };
}
