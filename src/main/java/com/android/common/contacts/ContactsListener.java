/*
 * Single-method callback that receives a Context through onChanged.
 */
package com.android.common.contacts;

import android.content.Context;

public interface ContactsListener {
    void onChanged(Context context);
}
