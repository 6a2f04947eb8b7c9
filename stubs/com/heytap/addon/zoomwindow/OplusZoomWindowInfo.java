// Stand-in for the HeyTap add-on SDK's OplusZoomWindowInfo (served by no registry): the state of the zoom (floating)
// window: which package it shows and whether it is shown.
package com.heytap.addon.zoomwindow;

public class OplusZoomWindowInfo {
    public String zoomPkg;
    public boolean windowShown;
}
