/*
 * Holds one notifier per concrete class, gives each access to the shared mail editor and a single
 * event bus, and forwards notifyState requests by class. register points each notifier back at
 * this registry so its editor and listener calls resolve here.
 */
package com.velberia.email.widget.text.notifier;

import com.google.common.eventbus.EventBus;
import com.velberia.email.widget.text.MailEditor;

import java.util.HashMap;

public class NotifierRegistry implements INotifierRegistry {
    private HashMap<Class<?>, Notifier> mNotifiers = new HashMap<Class<?>, Notifier>();

    private EventBus mEventBus = new EventBus(NotifierRegistry.class.getName());

    private MailEditor mMailEditor;

    public NotifierRegistry(MailEditor me) {
        mMailEditor = me;
    }

    @Override
    public MailEditor getMailEditor() {
        return mMailEditor;
    }

    @Override
    public EventBus getEventBus() {
        return mEventBus;
    }

    @Override
    public Notifier getNotifier(Class<?> clazz) {
        return mNotifiers.get(clazz);
    }

    @Override
    public void register(Notifier notifier) {
        notifier.setNotifierRegistry(this);
        // The map is keyed by runtime class, so registering a second instance of the same class
        // replaces the first in the map.
        mNotifiers.put(notifier.getClass(), notifier);
    }

    @Override
    public void unregister(Notifier notifier) {
        // Removal is by class, so this detaches whichever notifier of that class is stored, which
        // need not be the argument.
        Notifier current = mNotifiers.remove(notifier.getClass());

        if (current != null) {
            current.setNotifierRegistry(null);
        }
    }

    @Override
    public void notifyState(Class<?> clazz) {
        Notifier notifier = getNotifier(clazz);
        if (notifier != null) {
            notifier.notifyState();
        }
    }
}
