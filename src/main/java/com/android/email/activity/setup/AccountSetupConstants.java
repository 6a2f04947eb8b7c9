package com.android.email.activity.setup;

import android.content.Context;
import android.database.Cursor;

import com.android.email.Email;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.emailcommon.provider.HostAuth;

import java.util.List;

/**
 * What the Sync&Connect account setup screens share: whether that setup is on, and the profile and user endpoints
 * the Sync&Connect server gave during the setup that runs.
 */
public final class AccountSetupConstants {
    /** The carrier's Sync&Connect account setup: off, as this program is no carrier build. */
    public static final boolean ENABLE_SNC_ACCOUNT_SETUP = false;

    /** The Sync&Connect profile of the user, as the last profile request answered it. */
    public static SncProfileV2 SncprofileV2;

    /** The user's endpoints (accounts) on the Sync&Connect server, as the last profile request answered them. */
    public static List<SncUserEndpoint> SncUserEndpointList;

    private AccountSetupConstants() {
    }

    /** The password stored for an account of this login name, or null (filled in for developers' debug builds). */
    public static String getPwd(String userName) {
        Context context = Email.getAppContext();
        if (context == null || userName == null) {
            return null;
        }
        try (Cursor c = context.getContentResolver().query(HostAuth.CONTENT_URI,
                new String[] {HostAuth.PASSWORD}, HostAuth.LOGIN + "=?", new String[] {userName}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
