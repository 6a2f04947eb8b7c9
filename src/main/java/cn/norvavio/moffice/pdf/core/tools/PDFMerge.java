package cn.norvavio.moffice.pdf.core.tools;

/**
 * Holds two native handles: the merge task and the list of source files. The list is created
 * lazily by the first addMergeFile, and start needs both.
 */
public final class PDFMerge {
    private long    mNativePDFMerge;    // long int type.
    private long    mNativeMergeList;   // long int type.

    /*-------------------------------------------------------------------------
     *  constructors
     *-------------------------------------------------------------------------*/
    private void initNativePDFMeege() {
        mNativePDFMerge = native_create();
    }

    protected PDFMerge() {
        initNativePDFMeege();
    }
    
    protected PDFMerge(String dstPath) {
        initNativePDFMeege();
        // The destination is set only if native creation succeeded. Otherwise the object still
        // exists but isValid is false.
        if (0 != this.mNativePDFMerge) {
            native_setMergeDoc(mNativePDFMerge, dstPath);
        }
    }

    /*-------------------------------------------------------------------------
     * Factory methods, each call creates a new object.
     *-------------------------------------------------------------------------*/
    public static synchronized PDFMerge newInstance() {
        return new PDFMerge();
    }
    
    public static synchronized PDFMerge newInstance(String dstPath) {
        return new PDFMerge(dstPath);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to find out whether valid or not.
     * @return whether mNativePDFMerge is valid or not.
     *-------------------------------------------------------------------------*/
    public boolean isValid() {
        // The zero check keeps a never-created or already-freed handle out of native_isValid.
        if (0 == this.mNativePDFMerge) {
            return false;
        }
        return native_isValid(this.mNativePDFMerge);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to release mNativePDFMerge.
     * @return whether release mNativePDFMerge successfully or not.
     *-------------------------------------------------------------------------*/
    public boolean release() {
        // Having nothing to free counts as success.
        if (0 == this.mNativePDFMerge) {
            this.releaseMergeList();
            return true;
        }
        // if release fail.
        int retval = native_release(this.mNativePDFMerge);
        // On -1 the handle is kept, so release can be called again.
        if (-1 == retval) {
            return false;
        }
        // Then, release mNativePDFMerge successfully, and set mNativePDFMerge to NULL.
        this.mNativePDFMerge = 0;
        this.releaseMergeList();
        return true;
    }

    /*-------------------------------------------------------------------------
     * @func This function is to set merge dest doc.
     * @return -1 if there is no native handle, otherwise the native result.
     *-------------------------------------------------------------------------*/
    public int setMergeDoc(String filePath){
        // Tests only the raw handle, not native_isValid, so a destination can be set even while
        // isValid is false.
        if (0 == this.mNativePDFMerge) {
            return -1;
        }
        return native_setMergeDoc(this.mNativePDFMerge, filePath);
    }

    /*-------------------------------------------------------------------------
     * @func Add a file to mNativeMergeList.
     *-------------------------------------------------------------------------*/
    public void addMergeFile(String filePath, String password, int startPage, int endpage, IPDFProgressInfo progressInfo) {
        // createMergeList always returns 0. Success is judged by whether the new list handle is
        // nonzero, and if native allocation fails the file is dropped without notice.
        if (!this.isMergeList()) {
            // Can not create a new MergeList.
            if (0 != this.createMergeList() || !this.isMergeList()) {
                return;
            }
        }

        native_mergeListFile(this.mNativeMergeList, filePath, password,  startPage, endpage, progressInfo);
    }

    /**
     * This method will add the original PDF pages that will be merged
     * @param filePath                  original PDF file path
     * @param password                  the password of the original PDF(if need)
     * @param mergePageNumberArray      The page number array that will be merged
     * @param progressInfo
     */
    public void addMergeFile(String filePath, String password, int[] mergePageNumberArray, IPDFProgressInfo progressInfo) {
        if (!this.isMergeList()) {
            // Can not create a new MergeList.
            if (0 != this.createMergeList() || !this.isMergeList()) {
                return;
            }
        }

        // The page array goes to native code as given, with no copy or check here.
        native_1mergeListAddExtractIndex(this.mNativeMergeList, filePath, password, mergePageNumberArray, progressInfo);
    }


    /*-------------------------------------------------------------------------
     * @func This function is to listen to long-time process.
     *-------------------------------------------------------------------------*/
    public void initTotalPressInfo(IPDFProgressInfo progressInfo) {
        if (!this.isValid()) {
            return;
        }
        native_totalPressInfo(this.mNativePDFMerge, progressInfo);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to customize the setting PDF doc info.
     *-------------------------------------------------------------------------*/
    public void mergeDocInfo(PDFDocinfo docinfo, PDFSettings pdfpermission) {
        if (!this.isValid()) {
            return;
        }
        // docinfo and pdfpermission must be non-null. A 0 handle inside either is passed through
        // unchanged.
        native_docInfo(this.mNativePDFMerge, docinfo.getmNativeDocInfo(), pdfpermission.getmNativePDFSettings());
    }

    /*-------------------------------------------------------------------------
     * @func This function is to Start merge.
     * @return -1 failed, otherwise the native result.
     *-------------------------------------------------------------------------*/
    public int start() {
        // A merge cannot start until an addMergeFile call has created the list.
        if (!this.isValid() || !this.isMergeList()) {
            return -1;
        }
        return native_start(this.mNativePDFMerge, this.mNativeMergeList);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to continue merge.
     * @return -1 failed.
     *          0 - no action.
     *          1 - merging.
     *          2 - stopped.
     *          3 - finished.
     *-------------------------------------------------------------------------*/
    public int mergeContinue(int numContinuePages) {
        if (!this.isValid()) {
            return -1;
        }
        int retval = native_continue(this.mNativePDFMerge, numContinuePages);
        // ERROR, STOPPED and FINISHED are terminal, and the native task is freed here. Afterwards
        // isValid is false and getState returns -1. TO_BE_CONTINUED keeps the handle for the next
        // call.
        if (-1 == retval || ProgressState.STOPPED == retval || ProgressState.FINISHED == retval) {
            this.release();
        }
        return retval;
    }

    /*-------------------------------------------------------------------------
     * @func This function is to stop merge.
     *-------------------------------------------------------------------------*/
    public void stop() {
        if (!this.isValid()) {
            return;
        }
        native_stop(this.mNativePDFMerge);
    }

    /*-------------------------------------------------------------------------
     * @func This function is to get the state of merge.
     * @return -1 failed, otherwise the native state.
     *-------------------------------------------------------------------------*/
    public int getState() {
        if (!this.isValid()) {
            return -1;
        }
        return native_getState(this.mNativePDFMerge);
    }

    /*-------------------------------------------------------------------------
     * private methods
     *-------------------------------------------------------------------------*/
    private boolean isMergeList() {
        if (0 == mNativeMergeList) {
            return false;
        }
        return true;
    }

    /*-------------------------------------------------------------------------
     * @func Create a new mNativeMergeList.
     * @return 0 always.
     *-------------------------------------------------------------------------*/
    private int createMergeList() {
        // Always 0, so callers must use isMergeList to learn whether allocation worked.
        this.mNativeMergeList = native_mergeList();
        return 0;
    }

    /*-------------------------------------------------------------------------
     * @func Release mNativeMergeList.
     * @return 0 - successfully or -1 failed.
     *-------------------------------------------------------------------------*/
    private int releaseMergeList() {
        // With no list, it returns -1 and leaves the field untouched.
        if (!this.isMergeList()) {
            return -1;
        }
        native_releaseMergeList(this.mNativeMergeList);
        // Zeroed so isMergeList reports false and a later addMergeFile builds a fresh list.
        this.mNativeMergeList = 0;
        return 0;
    }

    /*-------------------------------------------------------------------------
     * Native Methods
     *-------------------------------------------------------------------------*/
    private native long native_create();
    private native boolean native_isValid(long handle);
    private native int native_release(long handle);
    private native int native_setMergeDoc(long handle, String filePath);
    private native long native_mergeList();
    private native void native_mergeListFile(long mergeList, String filePath, String password, int startpage, int endpage, IPDFProgressInfo progressInfo);
    private native void native_1mergeListAddExtractIndex(long mergeList, String filePath, String password, int[] mergePageNumberArray, IPDFProgressInfo progressInfo);
    private native void native_releaseMergeList(long mergeList);
    private native void native_totalPressInfo(long handle, IPDFProgressInfo pressinfo);
    private native void native_docInfo(long handle, long mNativePDFDocinfo, long mNativePDFPermission);
    private native int native_start(long handle, long mergeList);
    private native int native_continue(long handle, int pages);
    private native void native_stop(long handle);
    private native int native_getState(long handle);
}
