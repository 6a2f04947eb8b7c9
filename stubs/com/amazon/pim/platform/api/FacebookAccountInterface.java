// Stand-in for the Amazon PIM platform's Facebook account interface (the device's Facebook sign-in, served by no
// registry): whether the device's Facebook account is linked, and with which permissions.
package com.amazon.pim.platform.api;

public interface FacebookAccountInterface {
    boolean isFacebookAccountLinked();

    boolean hasPermissions(String[] permissions);
}
