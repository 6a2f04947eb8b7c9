// Stand-in for the Xiaomi market self-update SDK (com.market.sdk, served by no registry), under the decompiler's names
// that AboutFragment uses: the SDK's context, kept as the application's.
package com.market.sdk.utils;

import android.content.Context;

public class a_2 {
    private static Context sContext;

    public static void c(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
