/*
 * An Android Path that also records each moveTo and lineTo point in a list, together with a
 * segmentation mode, so the stroke's points can travel through Java serialization. reset() clears
 * the list and mode along with the geometry. offset() shifts the stored points together with the
 * path.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class ScribblePath extends Path implements Serializable
{

    private static final long serialVersionUID = 1L;

    private SegmentationMode mMode = SegmentationMode.MODE_NONE;
    /**
     * Only fields declared here go through Java serialization; Path does not implement
     * Serializable, so on reading, its geometry comes from Path's no-arg constructor and starts
     * empty.
     */
    private ArrayList<ScribblePoint> mPointArray;

    public ScribblePath()
    {
        super();

        mMode = SegmentationMode.MODE_NONE;
        mPointArray = new ArrayList<ScribblePoint>();
    }

    @Override
    public void lineTo(float x, float y)
    {
        // The list is recreated here if null, so recording a point cannot throw
        // NullPointerException.
        if (mPointArray == null)
            mPointArray = new ArrayList<ScribblePoint>();
        mPointArray.add(new ScribblePoint(x, y));
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y)
    {
        if (mPointArray == null)
            mPointArray = new ArrayList<ScribblePoint>();
        mPointArray.add(new ScribblePoint(x, y));
        super.moveTo(x, y);
    }

    @Override
    public void reset()
    {
        // A fresh list and MODE_NONE make a reset path match a newly constructed one.
        mPointArray = new ArrayList<ScribblePoint>();
        mMode = SegmentationMode.MODE_NONE;
        super.reset();
    }

    @Override
    public void offset(float dx, float dy)
    {
        if (mPointArray != null)
        {
            // Each stored point is shifted in place, so (5, 5) with dx=2, dy=-1 becomes (7, 4),
            // keeping the list aligned with the path's geometry.
            for (ScribblePoint p : mPointArray)
            {
                p.x = p.x + dx;
                p.y = p.y + dy;
            }
        }
        super.offset(dx, dy);
    }

    @Override
    public void offset(float dx, float dy, Path dst)
    {
        // The platform copies this path into dst (or takes this one) and calls offset(dx, dy) on
        // it, so the stored points are shifted there, once, and only for the path that moves.
        super.offset(dx, dy, dst);
    }

}
