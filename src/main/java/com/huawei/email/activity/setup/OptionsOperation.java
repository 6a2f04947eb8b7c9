/*
 * Supplies a parcelable list of option entries and their selected index.
 */
package com.huawei.email.activity.setup;

import android.os.Parcelable;

public interface OptionsOperation <T, U> extends Parcelable {

    int getSelectedIndex();

    U[] getAllEntries();
}
