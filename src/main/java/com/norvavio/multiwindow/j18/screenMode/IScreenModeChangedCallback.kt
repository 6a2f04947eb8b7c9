package com.norvavio.multiwindow.j18.screenMode

/**
 * Marker interface with no members for screen mode change callbacks.
 */
interface IScreenModeChangedCallback
