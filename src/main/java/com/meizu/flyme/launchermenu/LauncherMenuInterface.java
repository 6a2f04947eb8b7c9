/*
 * Gives the process one shared entry point. Each method passes a mode and its argument to
 * LauncherMenuControl.dataManage, along with the context kept from the first call.
 */
package com.meizu.flyme.launchermenu;

import android.content.Context;

import java.util.ArrayList;

public class LauncherMenuInterface {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile LauncherMenuInterface instance;
    private Context context;
    private LauncherMenuControl control;

    private LauncherMenuInterface(Context context) throws UnSupportForceTouchException {
        this.context = context;
        control = new LauncherMenuControl(context);
    }


    /**
     * Return Flyme ForceTouch interface instance
     */
    public static LauncherMenuInterface
    getInstance(Context context) throws UnSupportForceTouchException {
        // Only the first call's context is kept; contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (LauncherMenu.class) {
                if (instance == null) {
                    instance = new LauncherMenuInterface(context);
                }
            }
        }
        return instance;
    }

    /**
     * Method To Add List of ItemItems
     */
    public void addItems(ArrayList<LauncherMenuItem> items) {
        control.dataManage(context, items, null, LauncherMenuControl.Mode.ADD);
    }

    /**
     * Method To Delete List of ItemItems By Tags
     */
    public void deleteItems(String[] tags) {
        control.dataManage(context, null, tags, LauncherMenuControl.Mode.DELETE);
    }

    public void deleteAll() {
        control.dataManage(context, null, null, LauncherMenuControl.Mode.DELETEALL);
    }

    /**
     * Return List of ForceTouch Items
     */
    public ArrayList<LauncherMenuItem> queryItems() {
        // Returns the controller's shared cache, not a copy.
        return control.dataManage(context, null, null, LauncherMenuControl.Mode.QUERY);
    }

    /**
     * Method To Update List of ItemItems
     */
    public void updateItems(ArrayList<LauncherMenuItem> items) {
        control.dataManage(context, items, null, LauncherMenuControl.Mode.UPDATE);
    }
}
