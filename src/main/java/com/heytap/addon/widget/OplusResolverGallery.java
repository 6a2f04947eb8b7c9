/*
 * Wraps a resolver gallery: each call goes to the android.widget OplusResolverGallery when
 * VersionUtils.isAtLeastR() holds and to ColorResolverGallery otherwise. The geometry getters
 * report the inner gallery's values. Scroll listeners are wrapped, so the callback receives this
 * wrapper instead of the platform gallery.
 */
package com.heytap.addon.widget;

import android.widget.AdapterView;
import android.widget.ColorResolverGallery;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.heytap.addon.utils.VersionUtils;

public class OplusResolverGallery extends RelativeLayout {

    private android.widget.OplusResolverGallery oplusGallery;

    private ColorResolverGallery colorGallery;

    protected OplusResolverGallery() {
        super(null);
    }

    /**
     * Returns the inner gallery's getLeft, which is measured in its own parent's coordinates.
     */
    public final int getInnerLeft() {
        if (VersionUtils.isAtLeastR()) {
            return oplusGallery.getLeft();
        } else {
            return colorGallery.getLeft();
        }
    }

    /**
     * Returns the inner gallery's getRight, in the same coordinates as getInnerLeft.
     */
    public final int getInnerRight() {
        if (VersionUtils.isAtLeastR()) {
            return oplusGallery.getRight();
        } else {
            return colorGallery.getRight();
        }
    }

    /**
     * Reports the inner gallery's height, not this layout's.
     */
    public final int getInnerHeight() {
        if (VersionUtils.isAtLeastR()) {
            return oplusGallery.getHeight();
        } else {
            return colorGallery.getHeight();
        }
    }

    /**
     * Counts the children of the inner gallery, not of this wrapper.
     */
    public int getInnerChildCount() {
        if (VersionUtils.isAtLeastR()) {
            return oplusGallery.getChildCount();
        } else {
            return colorGallery.getChildCount();
        }
    }


    /**
     * The SpinnerAdapter goes to the platform gallery unchanged; unlike the scroll listener, it
     * needs no wrapper.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        if (VersionUtils.isAtLeastR()) {
            oplusGallery.setAdapter(adapter);
        } else {
            colorGallery.setAdapter(adapter);
        }
    }

    /**
     * Passed through unchanged, so the listener receives the platform gallery's own click
     * callbacks.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (VersionUtils.isAtLeastR()) {
            oplusGallery.setOnItemClickListener(listener);
        } else {
            colorGallery.setOnItemClickListener(listener);
        }
    }

    /**
     * Wraps the listener together with this wrapper, so onGalleryScroll receives this
     * OplusResolverGallery; a null listener makes the wrapper do nothing.
     */
    public void setOnScrollListener(OnGalleryScrollListener scrollListener) {
        if (VersionUtils.isAtLeastR()) {
            oplusGallery.setOnScrollListener(new OnGalleryScrollListener.OnGalleryScrollListenerR(scrollListener, this));
        } else {
            colorGallery.setOnScrollListener(new OnGalleryScrollListener.OnGalleryScrollListenerQ(scrollListener, this));
        }
    }

    public void setSelection(int paramInt) {
        if (VersionUtils.isAtLeastR()) {
            oplusGallery.setSelection(paramInt);
        } else {
            colorGallery.setSelection(paramInt);
        }
    }

    /**
     * Receives the wrapper gallery on each scroll, whichever platform gallery fired the event.
     */
    public interface OnGalleryScrollListener {
        void onGalleryScroll(OplusResolverGallery gallery);

        /**
         * Adapter for ColorResolverGallery scroll events; its private constructor can still be
         * reached from setOnScrollListener because nested types share access within the top-level
         * class.
         */
        class OnGalleryScrollListenerQ implements ColorResolverGallery.OnColorGalleryScrollListener {

            OnGalleryScrollListener listener;

            OplusResolverGallery gallery;

            private OnGalleryScrollListenerQ(OnGalleryScrollListener listener, OplusResolverGallery gallery) {
                this.listener = listener;
                this.gallery = gallery;
            }

            @Override
            public void onScroll(ColorResolverGallery paramColorResolverGallery) {
                if (listener == null)
                    return;
                listener.onGalleryScroll(gallery);
            }

        }

        /**
         * Adapter for the android.widget OplusResolverGallery scroll interface, with the same
         * storage and null handling as the Q adapter.
         */
        class OnGalleryScrollListenerR implements android.widget.OplusResolverGallery.OnGalleryScrollListener {

            OnGalleryScrollListener listener;

            OplusResolverGallery gallery;

            @Override
            public void onScroll(android.widget.OplusResolverGallery paramOplusResolverGallery) {
                if (listener == null)
                    return;
                listener.onGalleryScroll(gallery);
            }

            private OnGalleryScrollListenerR(OnGalleryScrollListener listener, OplusResolverGallery gallery) {
                this.listener = listener;
                this.gallery = gallery;
            }

        }
    }
}
