package com.norvavio.multiwindow.main.ui.toast

/**
 * Declares no members, so any class can implement it as a marker.
 */
interface IEventHandler
