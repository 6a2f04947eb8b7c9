package com.velberia.email.widget.text.operatorspan;

/**
 * A placeholder operator span: a marker the editor sets over a range of its text, whose execute()
 * then applies the paragraph or list styling that the marker stands for (ParPhOpSpan,
 * ListItemPhOpSpan).
 */
public abstract class PhOpSpan {

    public abstract void execute();
}
