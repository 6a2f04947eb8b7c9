// Stand-in for the Amazon PIM platform's FacebookAccountHelper (the device's Facebook sign-in service, served by no
// registry): a sign-in service that is not on this host, so no Facebook account is linked and none grants a
// permission.
package com.amazon.pim.platform;

import android.content.Context;

import com.amazon.pim.platform.api.FacebookAccountInterface;

public final class FacebookAccountHelper implements FacebookAccountInterface {
    private static final FacebookAccountHelper INSTANCE = new FacebookAccountHelper();

    private FacebookAccountHelper() {
    }

    public static FacebookAccountInterface getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public boolean isFacebookAccountLinked() {
        return false;
    }

    @Override
    public boolean hasPermissions(String[] permissions) {
        return false;
    }
}
