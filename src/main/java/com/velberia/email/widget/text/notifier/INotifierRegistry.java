/*
 * Registry contract: registers notifiers, looks them up and notifies by class, and exposes an
 * EventBus and the editor.
 */
package com.velberia.email.widget.text.notifier;

import com.google.common.eventbus.EventBus;
import com.velberia.email.widget.text.MailEditor;

public interface INotifierRegistry {
    EventBus getEventBus();
    void unregister(Notifier notifier);
    MailEditor getMailEditor();
    void register(Notifier notifier);
    Notifier getNotifier(Class<?> clazz);
    void notifyState(Class<?> clazz);
}
