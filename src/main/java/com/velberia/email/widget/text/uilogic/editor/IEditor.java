package com.velberia.email.widget.text.uilogic.editor;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * An editor of a scenario: active or not, it takes the events that flow into it, recognizes
 * gestures through its recognizers and may hold sub-editors.
 */
public interface IEditor {
    void active();

    void deactive();

    void flowInto(UIPEvent event);

    void installRecognizer(IRecognizer recognizer);

    IRecognizer removeRecognizer(IRecognizer recognizer);

    void installSubEditor(IEditor editor);

    IEditor removeSubEditor(IEditor editor);

    void activeSubEditor(IEditor editor);
}
