/*
 * Holds per-contact settings: level, avatar color and name, row id, pop-up alert and pinning of
 * unread mail.
 */
package com.velberia.mail.utils;

/**
 * 保存特殊联系人的一些特殊行为
 *
 */
public class CustomContactInfo {

    public int contactLevel = 0; // 联系人级别
    public int contactHeaderColor = 0; // 联系人头像颜色
    public String contactHeaderName = ""; // 联系人头像自定义名字
    public int contactID = -1; // DB中该联系人的ID
    public boolean popNewMail = false; // 是否弹窗提醒
    public boolean flagTopUnreadMail = false; // 置顶未读邮件

    /**
     * Package-private, so only code in this package creates instances; every field is set from the
     * arguments.
     */
    CustomContactInfo(int id, int level, int color, String name, boolean pop, boolean flagTopUnreadMail) {
        contactID = id;
        contactLevel = level;
        contactHeaderColor = color;
        contactHeaderName = name;
        popNewMail = pop;
        this.flagTopUnreadMail = flagTopUnreadMail;
    }


}
