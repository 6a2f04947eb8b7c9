/*
 * Checked exception for attachment failures that can carry a failure type and the path of the file
 * involved. Only the three-argument constructor sets these two values; the other constructors
 * leave type at -1 and the path null.
 */
package com.norvavio.multiwindow.compose;

/**
 * An exception that handles failures in attachments.
 * <p/>
 */
public class AttachmentFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Type code compared against getType. ComposeController shows a toast with the missing path
     * only for this value.
     */
    public static final int NO_EXIST = 1;
    //附件不存在的文件路径
    private final String filePath;
    private final int type;

    public AttachmentFailureException(String detailMessage) {
        super(detailMessage);
        this.type = -1;
        this.filePath = null;
    }
    public AttachmentFailureException(String detailMessage, int type,String filePath) {
        super(detailMessage);
        this.type = type;
        this.filePath = filePath;
    }

    public AttachmentFailureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.type = -1;
        this.filePath = null;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }
}
