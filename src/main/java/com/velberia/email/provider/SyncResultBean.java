/*
 * Carries the outcome of one sync: a result value, an error type from the static codes, an error
 * code and a message. Each constructor sets a subset of these; unset ints stay 0 and msg stays
 * null. updateType, updateMessage and setData change a bean after creation. toString shows all
 * four fields for logging.
 */
package com.velberia.email.provider;

public class SyncResultBean {
    /**
     * Error type codes stored in type; isMiDeviceLock compares type against MI_DEVICE_LOCK (12).
     */
    public static int NO_MAILBOX                   = 2;
    public static int ACCOUNT_KEY_MISMATCH         = 3;
    public static int MAILBOX_TYPE_INVALID         = 4;
    public static int ACCOUNT_NO_FOUND             = 5;
    public static int SYNC_KEY_HOST_AUTH_INVALID   = 6;
    public static int IO_ERROR                     = 7;
    public static int CERTIFICATE_ERROR            = 8;
    public static int OTHERS                       = 9;
    public static int COMMAND_STATUS_EXCEPTION     = 10;
    public static int SQL_EXCEPTION                = 11;
    public static int MI_DEVICE_LOCK               = 12;

    /**
     * err_code stays 0 and msg null.
     */
    public SyncResultBean(int result, int errorType) {
        super();
        this.result = result;
        this.type = errorType;
    }
    public SyncResultBean(int result, int errorType, String err_msg) {
        super();
        this.result = result;
        this.type = errorType;
        this.msg = err_msg;
    }
    public SyncResultBean(int result, int errorType, int err_code) {
        super();
        this.result = result;
        this.type = errorType;
        this.err_code = err_code;
    }
    public SyncResultBean(int result, int errorType, int err_code, String err_msg) {
        super();
        this.result = result;
        this.type = errorType;
        this.err_code = err_code;
        this.msg = err_msg;
    }
    private int    result;
    private int     type;
    private String  msg;
    private int    err_code;

    public SyncResultBean(int result) {
        super();
        this.result = result;
    }
    public SyncResultBean() {
        super();
    }
    public int getType() {
        return type;
    }
    public int getResult() {
        return result;
    }
    public void updateType(int errorType) {
        this.type = errorType;
    }
    public void updateMessage(String err_msg) {
        this.msg = err_msg;
    }
    public boolean isMiDeviceLock() {
        if (type == SyncResultBean.MI_DEVICE_LOCK)
            return true;
        else
            return false;
    }

    @Override
	public String toString() {
    	StringBuilder tBuff = new StringBuilder();

    	tBuff.append(" result : ");
    	tBuff.append(this.result);

    	tBuff.append(" type : ");
    	tBuff.append(this.type);

    	tBuff.append(" error code : ");
    	tBuff.append(this.err_code);

    	tBuff.append(" err_msg : ");
    	tBuff.append(this.msg);

		return "Sync Result: [" + tBuff.toString() + "]";
	}
	/**
	 * Copies all four fields from src, which must be non-null.
	 */
	public void setData(SyncResultBean src){
    	this.result = src.result;
    	this.type   = src.type;
    	this.err_code  = src.err_code;
    	this.msg    = src.msg;
    }

}
