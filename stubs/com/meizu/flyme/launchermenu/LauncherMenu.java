// Stand-in for the Flyme launcher-menu SDK (com.meizu.flyme.launchermenu, served by no registry): the SDK's entry class,
// whose class object the menu interface locks while it creates its single instance. The launcher that keeps an app's
// force-touch menu is not there: the items are kept in this process, by tag, as the launcher would keep them.
package com.meizu.flyme.launchermenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LauncherMenu {
    private static final LinkedHashMap<String, LauncherMenuItem> sItems = new LinkedHashMap<>();

    public static synchronized ArrayList<LauncherMenuItem> query(Context context) {
        return new ArrayList<>(sItems.values());
    }

    public static synchronized void add(Context context, ArrayList<LauncherMenuItem> items) {
        for (LauncherMenuItem item : items) {
            sItems.put(item.getTag(), item);
        }
    }

    public static synchronized void update(Context context, ArrayList<LauncherMenuItem> items) {
        add(context, items);
    }

    public static synchronized void delete(Context context, String tag) {
        sItems.remove(tag);
    }

    public static synchronized void deleteAll(Context context) {
        sItems.clear();
    }
}
