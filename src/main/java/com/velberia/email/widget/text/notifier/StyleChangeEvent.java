package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor's character style notifier: posts the styles of the selection, with the styles
 * chosen or switched off for the next input, as a {@link ChStyleNotifierEvent}.
 */
public class StyleChangeEvent extends Notifier {

    @Override
    public void notifyState() {
        MailEditor editor = getMailEditor();
        if (editor == null) {
            return;
        }
        Map<IStyleable.StyleType, Style> styles = new HashMap<>(editor.getSelectionFullMatchedStyles());
        styles.putAll(editor.getShouldAppliedStyles());
        for (IStyleable.StyleType type : editor.getShouldRemovedStyles().keySet()) {
            styles.remove(type);
        }
        getRegistry().getEventBus().post(new ChStyleNotifierEvent(styles));
    }
}
