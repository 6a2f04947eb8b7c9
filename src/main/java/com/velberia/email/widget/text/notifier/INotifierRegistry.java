package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.MailEditor;

import notifiers.Notifier;

/**
 * Notifiers tied to one MailEditor; removal is by class, not by instance.
 */
public interface INotifierRegistry {
    com.google.common.eventbus.c_2 getEventBus();
    void removeNotifier(Class cls);
    MailEditor getEditor();
    void addNotifier(Notifier notifier);
}
