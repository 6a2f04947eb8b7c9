// Stand-in for the OPLUS framework's OplusZoomWindowInfo (device framework, served by no registry): the state of the
// zoom (floating) window: which package it shows and whether it is shown.
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {
    public String zoomPkg;
    public boolean windowShown;
}
