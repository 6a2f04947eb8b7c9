/*
 * A preference row that holds an account id and name in public fields for the settings code to
 * fill and read, and draws itself with a custom layout.
 */
package com.android.email.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.android.email.R;

public class AccountSettingPreference extends Preference {
    public long accountId;
    public String accountName;
    public AccountSettingPreference(Context context) {
            this(context, null);
    }

    public AccountSettingPreference(Context context, AttributeSet attributeset) {
            this(context, attributeset, 0);
    }
    /**
     * Every constructor ends here and passes a fixed style resource as the default style, so
     * attribute lookup falls back to it.
     */
    public AccountSettingPreference(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset,defStyle, R.style.PreferenceScreen_Flyme);
        setLayoutResource(R.layout.mz_preference_email);
    }
}
