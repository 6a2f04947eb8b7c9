/*
 * An IOException subtype that carries an integer cancel reason, one of the two constants below,
 * which callers read back through getExceptionType.
 */
package com.velberia.email.mail.attachment;

public class AttachmentCancelException extends java.io.IOException{

    private static final long serialVersionUID = 1073871994154702296L;

    // 用户取消
    public static final int USER_CANCEL = 1;
    
    // 网络不稳定，取消下载
    public static final int NETWORK_SLOW_CANCEL = 2;

    protected int mExceptionType;

    public AttachmentCancelException(int exceptionType) {
        // Message and cause are both null, so the reason exists only as the code.
        super(null, null);
        mExceptionType = exceptionType;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

}
