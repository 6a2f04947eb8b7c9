// Stand-in for the Xiaomi market self-update SDK (com.market.sdk, served by no registry): the update server the
// check would ask. The server is not there, so the choice changes nothing.
package com.market.sdk;

public enum ServerType {
    PRODUCT
}
