// Stand-in for COUI's COUIPanelDragListener (vendor UI library, served by no registry): told when the user starts
// dragging a panel; true keeps the panel where it is.
package com.garberex.appcompat.panel;

public interface COUIPanelDragListener {
    boolean onDragWhileEditing();
}
