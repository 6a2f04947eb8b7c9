/*
 * Carries a toolbar creation or item-click notification; the one-argument constructor leaves the
 * selected item id at -1.
 */
package com.android.email.events;

@Deprecated
public class ToolbarEvent extends PIMEvent {

    public enum Type {
        onCreated,
        onToolbarItemClicked
    }

    public final Type mType;
    public final int mSelectedToolbarItemId;

    public ToolbarEvent(Type type) {
        this(type, -1);
    }

    public ToolbarEvent(Type type, int selectedToolbarItemId) {
        mType = type;
        mSelectedToolbarItemId = selectedToolbarItemId;
    }
}
