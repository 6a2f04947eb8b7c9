/*
 * Contract for listening to navigation controllers and later detaching from them.
 */
package com.norvavio.multiwindow.main.panelcontroller

import androidx.navigation.NavController

interface IDestinationSynchronizer {
    fun track(vararg controllers: NavController)
    fun unTrack()
}
