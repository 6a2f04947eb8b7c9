package com.android.email.activity.dialog;

/**
 * An item of a dialog's menu, read from a menu resource: its id, title and, where given, the
 * resource of its icon (0 for none).
 */
public class DialogMenuItem {

    private final int mId;
    private final int mResID;
    private String mTitle;

    public DialogMenuItem(int id, String title) {
        this(id, title, 0);
    }

    public DialogMenuItem(int id, String title, int resId) {
        mId = id;
        mTitle = title;
        mResID = resId;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getResID() {
        return mResID;
    }
}
