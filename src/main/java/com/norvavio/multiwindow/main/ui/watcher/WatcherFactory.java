/*
 * Builds watchers for a lifecycle owner. The two typed methods map a watch type constant from
 * ActionBarWatcher to a contact, ad or circular variant. Any other value falls back to the normal
 * variant, so an unknown type never fails. createWatcher instead builds any given class through
 * reflection.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.AdActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.CircularActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ContactActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.NormalActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.AdListWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.CircularListWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.ContactListWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.ListWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.NormalListWatcher;

import java.lang.reflect.Constructor;

public class WatcherFactory {
    /**
     * Example: type 1 (WATCH_TYPE_AD) yields an AdListWatcher, while type 7 matches no branch and
     * yields a NormalListWatcher.
     */
    public static ListWatcher createListWatcher(LifecycleStoreOwner owner, int type) {
        ListWatcher watcher;
        if (type == ActionBarWatcher.WATCH_TYPE_CONTACT) {
            watcher = new ContactListWatcher(owner);
        } else if (type == ActionBarWatcher.WATCH_TYPE_AD) {
            watcher = new AdListWatcher(owner);
        } else if (type == ActionBarWatcher.WATCH_TYPE_CIRCULAR) {
            watcher = new CircularListWatcher(owner);
        } else {
            watcher = new NormalListWatcher(owner);
        }

        return watcher;
    }

    /**
     * Uses the same mapping as createListWatcher, so a list watcher and an action bar watcher made
     * from one type value are the same variant.
     */
    public static ActionBarWatcher createActionBarWatcher(LifecycleStoreOwner owner, int type) {
        ActionBarWatcher watcher;
        if (type == ActionBarWatcher.WATCH_TYPE_CONTACT) {
            watcher = new ContactActionBarWatcher(owner);
        } else if (type == ActionBarWatcher.WATCH_TYPE_AD) {
            watcher = new AdActionBarWatcher(owner);
        } else if (type == ActionBarWatcher.WATCH_TYPE_CIRCULAR) {
            watcher = new CircularActionBarWatcher(owner);
        } else {
            watcher = new NormalActionBarWatcher(owner);
        }

        return watcher;
    }

    public static <T> T createWatcher(LifecycleStoreOwner owner, Class<T> watcherClazz) {
        try {
            // The class needs a public constructor taking exactly a LifecycleStoreOwner, since
            // getConstructor finds only public ones.
            Constructor<T> constructor = watcherClazz.getConstructor(LifecycleStoreOwner.class);
            return constructor.newInstance(owner);
        } catch (Exception e) {
            LogUtils.e("Factory", e, "createWatcher");
        }
        // Any failure, such as a missing constructor or one that throws, is logged and returned as
        // null, so callers must check the result.
        return null;
    }
}
