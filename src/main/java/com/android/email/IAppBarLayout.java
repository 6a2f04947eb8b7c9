package com.android.email;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface IAppBarLayout {
    void setVerticalOffset(int i);

    /** The bottom edge of the host's app bar moved (the host's header views changed). */
    default void onAppBarBottomChanged(int appbarBottom) {
    }
}
