package com.android.email;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface IAppBarLayout {
    void setVerticalOffset(int i);
}
