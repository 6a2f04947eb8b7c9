/*
 * Gives implementers one duty: returning their AndroidX Fragment.
 */
package com.norvavio.multiwindow.base;

import androidx.fragment.app.Fragment;

public interface FragmentOwner {
    Fragment getFragment();
}
