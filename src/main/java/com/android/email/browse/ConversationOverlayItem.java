package com.android.email.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An item that the conversation view lays over its message bodies (a message header, an
 * attachment list); it keeps the height its view last measured, so the bodies leave room for it.
 */
public abstract class ConversationOverlayItem {
    private int height;

    public int getHeight() {
        return height;
    }

    /**
     * Stores the view's measured height.
     * @return true when the height changed.
     */
    public boolean setHeight(int height) {
        if (this.height == height) {
            return false;
        }
        this.height = height;
        return true;
    }

    private int position;

    /** The item's view type in an adapter that lays the items out as list rows (view/kk's); one kind here. */
    public int getType() {
        return 0;
    }

    /** A new view for the item, in such an adapter; an item the adapter does not lay out has none. */
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /** Shows the item in its view (measureOnly: the view is bound only to measure its height). */
    public void bindView(View view, boolean measureOnly) {
    }

    /** Whether the item's view follows the one before it with no gap. */
    public boolean isContiguous() {
        return false;
    }

    /** The item's position in its adapter, set when it is added. */
    public void setPosition(int position) {
        this.position = position;
    }
}
