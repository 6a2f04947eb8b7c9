/*
 * A mutable serializable x,y pair; its fields are package-visible so ScribblePath.offset can shift
 * them in place.
 */
package com.sec.android.secvision.segmentation;

import java.io.Serializable;

class ScribblePoint implements Serializable
{
    private static final long serialVersionUID = 1L;

    float x;
    float y;

    public ScribblePoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
