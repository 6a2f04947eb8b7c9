/*
 * Read-only holder of a contact group's id and title; the no-argument form leaves id 0 and title
 * null.
 */
package com.android.mail.group.model;

public class GroupDataInfo {

    private int mGroupId;
    private String mGroupTitle;

    public GroupDataInfo() {
    }

    public GroupDataInfo(int id, String title) {
        mGroupId = id;
        mGroupTitle = title;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }
}
