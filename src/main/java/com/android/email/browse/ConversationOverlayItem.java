package com.android.email.browse;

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
}
