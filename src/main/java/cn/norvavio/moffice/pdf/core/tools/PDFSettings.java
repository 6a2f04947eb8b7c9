/*
 * Holds a native handle for PDF encryption settings: the factory creates it and pushes the
 * encryption type, permissions and both passwords into it once, and the split and merge tools read
 * the raw handle through its getter. A zero handle marks a failed creation or a released object;
 * release frees the native side and zeroes the handle, so a second call does nothing.
 */
package cn.norvavio.moffice.pdf.core.tools;

public final class PDFSettings {
    private long mNativePDFSettings;    // long-int type
    
    public long getmNativePDFSettings() {
        return this.mNativePDFSettings;
    }

    private boolean initNativeHandle() {
        mNativePDFSettings = native_create();
        return mNativePDFSettings != 0;
    }
    /**
     * Values are pushed only when native creation succeeded; otherwise the object stays invalid
     * with handle 0.
     */
    private PDFSettings(int encrypType, int permissions, String ownerPwd, String userPwd) {
        if (this.initNativeHandle()) {
            native_setEncrypType(this.mNativePDFSettings, encrypType);
            native_setPermissions(this.mNativePDFSettings, permissions);
            native_setOwnerPasswords(this.mNativePDFSettings, ownerPwd);
            native_setUserPasswords(this.mNativePDFSettings, userPwd);
        }
    }

    /**
     * Takes permissions before encryption type, while the constructor takes them in the opposite
     * order, so the call passes them back by name.
     */
    public static synchronized PDFSettings newInstance(int permissions, int encrypType, String ownerPwd, String userPwd){
        return new PDFSettings(encrypType, permissions, ownerPwd, userPwd);
    }

    public boolean isValid() {
        return mNativePDFSettings == 0 ? false : true;
    }
    
    public void release(){
        if (this.isValid()) {
            native_release(this.mNativePDFSettings);
            this.mNativePDFSettings = 0;
        }
    }
    
    private native long native_create();
    private native int native_release(long permission);
    
    private native void native_setPermissions(long permission, int np);
    private native int native_getPermissions(long permission);

    private native void native_setEncrypType(long permission, int n);
    private native int native_getEncrypType(long permission);

    private native void native_setOwnerPasswords(long permission, String pa);
    private native String native_getOwnerPasswords(long permission);

    private native void native_setUserPasswords(long permission, String pw);
    private native String native_getUserPasswords(long permission);
}
