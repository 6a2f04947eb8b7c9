/*
 * Three screen modes; TwoPanelController changes panels only for NORMAL and LARGE.
 */
package com.norvavio.multiwindow.main

enum class ScreenMode {
    NaN,
    NORMAL,
    LARGE
}
