package com.norvavio.multiwindow.main.operation;

/**
 * Marker interface with no members, used only as a type tag.
 */
public interface SwipeOperation {
}
