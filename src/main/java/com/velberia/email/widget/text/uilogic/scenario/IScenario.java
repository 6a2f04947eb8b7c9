package com.velberia.email.widget.text.uilogic.scenario;

import com.velberia.email.widget.text.uilogic.editor.IEditor;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * A scenario of the user-intent parser: the editors it holds, one of them active, and the events
 * that flow into it.
 */
public interface IScenario {
    void installEditor(IEditor editor);

    void removeEditor();

    void activeEditor(IEditor editor);

    void flowInto(UIPEvent event);
}
