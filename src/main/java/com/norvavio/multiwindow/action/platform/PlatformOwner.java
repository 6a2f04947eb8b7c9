/*
 * Exposes the IPlatform of whatever implements it through one getter.
 */
package com.norvavio.multiwindow.action.platform;

public interface PlatformOwner {
    IPlatform getPlatform();
}
