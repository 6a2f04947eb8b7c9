// Stand-in for the Xiaomi market self-update SDK (com.market.sdk, served by no registry), under the decompiler's name
// that AboutFragment uses: the offered update. No update is ever found, so no member is read.
package com.market.sdk;

public class g_2 {
}
