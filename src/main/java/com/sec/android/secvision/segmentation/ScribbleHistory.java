/*
 * A serializable list of ScribblePath strokes that also owns a redo stack. Only add(path) is
 * overridden, and it appends and then empties that stack, so a new stroke discards anything
 * waiting to be redone.
 */
package com.sec.android.secvision.segmentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

class ScribbleHistory extends ArrayList<ScribblePath> implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Stack<ScribblePath> redoStack;

    public ScribbleHistory()
    {
        redoStack = new Stack<ScribblePath>();
    }

    @Override
    public boolean add(ScribblePath path)
    {
        boolean added = super.add(path);
        redoStack.clear();
        return added;
    }
}
