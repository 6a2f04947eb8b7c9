package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.operatorspan.ListHelper;
import com.velberia.email.widget.text.span.ListSpan;

/**
 * The editor's paragraph style notifier: posts the paragraph style at the cursor (the list's
 * bullet or numbering, else a common paragraph) as a {@link ParStyleNotifierEvent}.
 */
public class CharsetValidator extends Notifier {

    @Override
    public void notifyState() {
        MailEditor editor = getMailEditor();
        if (editor == null) {
            return;
        }
        ListSpan list = ListHelper.getList(editor.getEditText().getEditableText(), Math.max(editor.getSelectionStart(), 0));
        IStyleable.StyleType type = list == null ? IStyleable.StyleType.P_COMMON : list.getListType().getStyleType();
        getRegistry().getEventBus().post(new ParStyleNotifierEvent(new Style.StyleBuilder().setType(type).create()));
    }
}
