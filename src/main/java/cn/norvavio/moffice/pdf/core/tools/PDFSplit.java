package cn.norvavio.moffice.pdf.core.tools;

import cn.norvavio.moffice.pdf.core.std.PDFDocument;

/**
 * Wraps a native split task and a lazily created list of output entries. Usage: open a source, add
 * outputs, call start, then call splitcontinue until a terminal state, which frees the task.
 */
public final class PDFSplit {
    private long mNativePdfSplit;  // long-int type
    private long mNativeSplitList; // long-int type

    /**
     * This method will return the PDFSplit Document Handle.
     * 
     * @return PDFSplit Handle
     */
    public final long getHandle() {
        return this.mNativePdfSplit;
    }

    /*-------------------------------------------------------------------------
     * private constructor
     *-------------------------------------------------------------------------*/
    private final void initNativePDFSplit() {
        this.mNativePdfSplit = native_create();
    }

    private PDFSplit() {
        this.initNativePDFSplit();
    }
    
    private PDFSplit(String srcPath, String password) {
        this.initNativePDFSplit();
        // setSplitDoc does not use its password argument. An encrypted source is opened only
        // through reOpen, which runs just when -3 comes back. Other failures are not reported, so
        // check isValid.
        int rv = this.setSplitDoc(srcPath, password);
        if (-3 == rv) { // Password error
            reOpen(password);
        }
    }
    
    private PDFSplit(PDFDocument doc) {
        this.initNativePDFSplit();
        // doc must be non-null. The result of setSplitDoc is ignored.
        this.setSplitDoc(doc);
    }

    /*-------------------------------------------------------------------------
     * Factory methods, each call creates a new object.
     *-------------------------------------------------------------------------*/
    public static synchronized PDFSplit newInstance() {
        return new PDFSplit();
    }
    
    public static synchronized PDFSplit newInstance(String srcPath, String password) {
        return new PDFSplit(srcPath, password);
    }
    
    public static synchronized PDFSplit newInstance(PDFDocument doc) {
        return new PDFSplit(doc);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to set splitDoc.
     * @return -1 if there is no native handle, otherwise the native result.
     *-------------------------------------------------------------------------*/
    public int setSplitDoc(String filePath, String password){
        int retval = -1;
        // password is not passed on. Only reOpen hands a password to native code.
        if (0 != this.mNativePdfSplit) {
            retval = native_setSplitDoc(this.mNativePdfSplit, filePath);
        }
        return retval;
    }
    
    public int setSplitDoc(PDFDocument doc) {
    	int retval = -1;
        if (0 != this.mNativePdfSplit) {
            retval = native_setDoc(this.mNativePdfSplit, doc.getHandle());
        }
        return retval;
    }
    
    public int reOpen(String password) {
    	int retval = -1;
        if (0 != this.mNativePdfSplit) {
            retval = native_reopen(this.mNativePdfSplit, password);
        }

        return retval;
    }
    
    /**
     * @curpos This function is to call the method of pressInfo.
     * 
     * @param progressInfo
     */
    public void initTotalPressInfo(IPDFProgressInfo progressInfo) {
        if (!this.isValid()) {
            return;
        }
        native_totalPressInfo(this.mNativePdfSplit, progressInfo);
    }

    /*-------------------------------------------------------------------------
     * @func Whether the native split handle exists and is valid.
     *-------------------------------------------------------------------------*/
    public boolean isValid(){
        // The zero check keeps a released handle out of native_isValid.
        if (0 == this.mNativePdfSplit) {
            return false;
        }
        return native_isValid(this.mNativePdfSplit);
    }
    /**
     * @curpos This function is to append a split file info to native function which buffers the info.
     * 
     * @param filePath
     *            -- string indicate the file path to be split
     * @param startIndex
     *            -- The split entry startIndex.
     * @param endIndex
     *            -- The split entry endIndex.
     * @param docInfo
     *            -- The split output entry doc Info.
     * @param password
     *            -- The split output entry settings.
     * @param progressInfo
     *            -- The split progress information
     */
    public void addSplitFile(String filePath, int startIndex, int endIndex,
            PDFDocinfo docInfo, PDFSettings password,
            IPDFProgressInfo progressInfo) {
        // createSplitList always returns 0, so the list handle decides success. This overload
        // dereferences docInfo and password, so both must be non-null.
        if (!this.isValidArrayList()) {
            // Can not create a new splitList.
            if (0 != this.createSplitList() || !this.isValidArrayList()) {
                return;
            }
        }
        native_splitListAddFile(this.mNativeSplitList, filePath, startIndex,
                endIndex, docInfo.getmNativeDocInfo(),
                password.getmNativePDFSettings(), progressInfo);
    }
    
    public void addSplitFile(String path, int[] pages, PDFDocinfo docInfo, PDFSettings password,  IPDFProgressInfo progressInfo) {
        if (!this.isValidArrayList()) {
            // Can not create a new splitList.
            if (0 != this.createSplitList() || !this.isValidArrayList()) {
                return;
            }
        }
        // In this overload a null docInfo or password is sent as handle 0.
        long docInfoPara = 0;
        long passwordPara = 0;
        
        if (null != docInfo) {
            docInfoPara = docInfo.getmNativeDocInfo();
        }
        if (null != password) {
            passwordPara = password.getmNativePDFSettings();
        }
        native_splitlistAddExtractIndex(this.mNativeSplitList, path, pages, docInfoPara, passwordPara, progressInfo);
    }

    /**
     * @curpos This function is to start split task of the file list.
     * 
     * @return -1 on failure, otherwise the native result.
     */
    public int start() {
        // At least one addSplitFile call must have created the list first.
        if (!this.isValid() || !this.isValidArrayList()) {
            return -1;
        }
        return native_start(this.mNativePdfSplit, this.mNativeSplitList);
    }

    /**
     * @curpos This function is to split given pages file.
     * 
     * @param pages
     *            the length of split pages.
     * 
     * @return -1 for failure -- 0 for to continue. -- 1 for to be continued. --
     *         2 for stopped. -- 3 for finished.
     */
    public int splitcontinue(int pages) {
        if (!this.isValid()) {
            return -1;
        }
        int rv = native_continue(this.mNativePdfSplit, pages);
        // Terminal states free the task together with its split list. Afterwards isValid is false
        // and getState returns -1.
        if (-1 == rv || ProgressState.STOPPED == rv
                || ProgressState.FINISHED == rv) {
            this.release();
        }
        return rv;
    }

    /**
     * @curpos This function is to stop splitting the current file.
     */
    public void stop() {
        if (!this.isValid()) {
            return;
        }
        native_stop(this.mNativePdfSplit);
    }

    /**
     * this function is to get the current PDFSplit status
     * 
     * @return int -- -1 for failure. -- 0 for to continue. -- 1 for to be
     *         continued. -- 2 for stopped. -- 3 for finished.
     */
    public int getState() {
        if (!this.isValid()) {
            return -1;
        }
        return native_getState(this.mNativePdfSplit);
    }

    /**
     * To free the resources used by the PDFSplit DocumentHandle
     * 
     * @return the result if the resources are released successfully.
     * 
     */
    public int release() {
        // Also returns -1 after a terminal splitcontinue has already released the task.
        if (0 == this.mNativePdfSplit) {
            return -1;
        }
        // release the SplitList if not null object.
        this.releaseSplitList();

        // Release mNativePdfSplit, and set to null.
        int rv = this.native_release(this.mNativePdfSplit);
        // Zeroed whatever native_release returns, so the same handle is never released twice.
        this.mNativePdfSplit = 0;
        return rv;
    }

    /*-------------------------------------------------------------------------
     * private methods
     *-------------------------------------------------------------------------*/
    private boolean isValidArrayList() {
        if (0 == mNativeSplitList) {
            return false;
        }
        return true;
    }

    /*-------------------------------------------------------------------------
     * @func Create a new mNativeSplitList.
     * @return 0 always.
     *-------------------------------------------------------------------------*/
    private int createSplitList() {
        // Always 0, so callers must use isValidArrayList to learn whether allocation worked.
        mNativeSplitList = native_splitList();
        return 0;
    }

    /*-------------------------------------------------------------------------
     * @func Release mNativeSplitList.
     * @return -1 if there is no list, otherwise the native result.
     *-------------------------------------------------------------------------*/
    private int releaseSplitList() {
        if (this.isValidArrayList()) {
            return native_releaseSplitList(mNativeSplitList);
        }
        return -1;
    }

    /*-------------------------------------------------------------------------
     * JNI native methods
     *-------------------------------------------------------------------------*/
    private native long native_create();
    private native boolean native_isValid(long handle);
    private native int native_setSplitDoc(long handle, String filePath);
    private native int native_setDoc(long handle, long doc);
    private native int native_reopen(long handle, String password);
    private native long native_splitList();
    private native void native_splitListAddFile(long l, String srcpath,
            int nStartPageIndex, int nEndPageIndex, long doclist,
            long permission, IPDFProgressInfo ppi);
    private native void native_splitlistAddExtractIndex(long l, String path, int[] pages, long doclist, long permission, IPDFProgressInfo ppi);
    private native int native_releaseSplitList(long splitList);
    private native void native_totalPressInfo(long Document, IPDFProgressInfo ppi);
    private native int native_start(long document, long outlist);
    private native int native_continue(long document, int pages);
    private native void native_stop(long document);
    private native int native_getState(long document);
    private native int native_release(long document);
}
