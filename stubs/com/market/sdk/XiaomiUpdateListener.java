// Stand-in for the Xiaomi market self-update SDK (com.market.sdk, served by no registry), under the decompiler's
// member name that AboutFragment uses: hears the end of an update check (result 0: an update is offered).
package com.market.sdk;

public interface XiaomiUpdateListener {
    void a(int result, g_2 updateInfo);
}
