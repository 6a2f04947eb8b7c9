package com.norvavio.mail.rom.db.contact;

/**
 * Plain field holder. TABLE_NAME and COLUMN_ID give its table and key column names.
 */
public class SConversation {
    public static final String TABLE_NAME = "SConversation";
    public static final String COLUMN_ID = "_id";

    public long id;
    public long accountKey;
    public long messageKey;
    public boolean ignore; // 忽略会话
    public boolean spam; // 垃圾邮件
}
