package com.velberia.email.widget.text.uilogic.editor;

/**
 * A gesture recognizer of an editor: its recognition flow calls onRecognise when the flow ends
 * recognized.
 */
public interface IRecognizer {
    void onRecognise();
}
