package com.velberia.email.widget.text.uilogic.editor.regressivesm;

/**
 * The first state of a recognition flow, before any event is recognized.
 */
public class StartState extends State {

    public StartState(RecognitionFlow flow) {
        super(flow);
    }
}
