package com.velberia.email.widget.text.uilogic.editor;

/**
 * One of an editor's recognizer chains (local, interceptor, selection), which EditorBase creates;
 * nothing installs a recognizer into one yet.
 */
public class IRecognizerChain {
}
