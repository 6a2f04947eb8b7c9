/*
 * Declares two size queries, a container height and a maximum image width, for an implementer to
 * answer.
 */
package com.android.email.widget;

public interface InkCanvasDelegate {

    public abstract int getContainerHeight();

    public abstract int getMaximumImageWidth();
}
