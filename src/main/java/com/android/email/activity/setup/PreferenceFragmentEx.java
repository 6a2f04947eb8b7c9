package com.android.email.activity.setup;

import android.preference.PreferenceFragment;

/**
 * The base of the Huawei build's preference pages (the S/MIME security page, the VIP notification page): the
 * platform's preference page, which holds all that its pages call.
 */
public class PreferenceFragmentEx extends PreferenceFragment {
}
