package com.amazon.nitro.ink;

import android.view.View;

/**
 * Stand-in for the Amazon device's pen ink service (Nitro, the "nitro" system service), which this
 * host does not run: a region made over a view keeps its listener until removed; no pen draws here,
 * so it is handed no ink.
 */
public class NitroManager {
    public IRegion createRegion(final View view) {
        return new IRegion() {
            private InkGestureListener mListener;

            @Override
            public void setInkListener(InkGestureListener listener) {
                mListener = listener;
            }

            @Override
            public void remove() {
                mListener = null;
            }
        };
    }
}
