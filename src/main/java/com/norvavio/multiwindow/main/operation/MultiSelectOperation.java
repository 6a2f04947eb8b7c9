package com.norvavio.multiwindow.main.operation;

/**
 * Marker interface: every multi-select operation is also a SwipeOperation.
 */
public interface MultiSelectOperation extends SwipeOperation {
}
