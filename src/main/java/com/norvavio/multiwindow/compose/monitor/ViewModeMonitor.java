package com.norvavio.multiwindow.compose.monitor;

/**
 * Marker interface with no methods. Implementers take on no behaviour through it.
 */
public interface ViewModeMonitor {
}
