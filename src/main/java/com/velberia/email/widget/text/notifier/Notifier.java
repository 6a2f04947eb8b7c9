/*
 * Base class for state notifiers. Each one reaches the mail editor and a shared event bus through
 * the registry that registered it. Subclasses implement notifyState.
 */
package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.MailEditor;

public abstract class Notifier {
    private INotifierRegistry mRegistry;

    public void setNotifierRegistry(INotifierRegistry registry) {
        mRegistry = registry;
    }

    public abstract void notifyState();

    public INotifierRegistry getRegistry() {
        return mRegistry;
    }

    public MailEditor getMailEditor() {
        if (mRegistry != null) {
            return mRegistry.getMailEditor();
        }

        return null;
    }

    /**
     * Needs setNotifierRegistry to have been called with a non-null registry before this is used.
     */
    public void registerListener(Object object) {
        mRegistry.getEventBus().register(object);
    }

    public void unregisterListener(Object object) {
        mRegistry.getEventBus().unregister(object);
    }
}
