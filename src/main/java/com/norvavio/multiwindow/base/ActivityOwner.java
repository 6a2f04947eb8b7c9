/*
 * Empty marker interface, which ViewOwner extends alongside the fragment and platform owners.
 */
package com.norvavio.multiwindow.base;

public interface ActivityOwner {
}
