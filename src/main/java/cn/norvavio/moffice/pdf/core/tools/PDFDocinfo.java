package cn.norvavio.moffice.pdf.core.tools;

import java.util.Date;

/**
 * Java side of a native document-info handle. Once the handle is 0, every setter does nothing and
 * every getter returns null, so callers need not test isValid first.
 */
public final class PDFDocinfo {

    private long mNativeDocInfo;   // long-int type

    /**
     * @curpos Native PDF Doc Info State
     * 
     * @param doc
     *            -- A long-int type parameter, the pointer of PDF Document.
     */
    public PDFDocinfo(long doc) {
        // native_create can return 0. isValid reports that case, and all accessors then skip
        // native calls.
        this.mNativeDocInfo = native_create(doc);
    }

    /**
     * @return mNativeDocInfo -- A long-int type parameter.
     */
    public long getmNativeDocInfo() {
        // The raw handle is passed to PDFMerge.mergeDocInfo and PDFSplit.addSplitFile. This object
        // still owns it and frees it in release.
        return mNativeDocInfo;
    }

    /**
     * @curpos Judge whether the creation was successful.
     * 
     * @return Whether the creation is successful..
     */
    public boolean isValid() {
        // Only tests for a nonzero handle. Unlike PDFMerge and PDFSplit, there is no native
        // validity query.
        return 0 != this.mNativeDocInfo;
    }

    /**
     * @curpos If the creation is successful, release.
     */
    public void release() {
        // A handle of 0 was never created, so there is nothing to free.
        if (0 == this.mNativeDocInfo) {
            return;
        }
        native_release(mNativeDocInfo);
        mNativeDocInfo = 0;
    }

    /**
     * @param major
     *            -- major version number of PDF.
     * @param minor
     *            -- minor version number of PDF.
     */
    public void setPDFVersion(int major, int minor) {
        if (!isValid()) {
            return;
        }
        native_setPDFVersion(mNativeDocInfo, major, minor);
    }

    /**
     * @param title
     *            -- document Title.
     */
    public void setTitle(String title) {
        if (!isValid()) {
            return;
        }
        native_setTitle(mNativeDocInfo, title);
    }
    
    public String getTitle(){
        if (!isValid()) {
            return null;
        }
        return native_getTitle(mNativeDocInfo);
    }

    /**
     * @param author
     *            -- author of the document.
     */
    public void setAuthor(String author) {
        if (!isValid()) {
            return;
        }
        // JNI resolves the native function by this exact name, "Auther" included, so renaming the
        // Java declaration breaks the binding.
        native_setAuther(mNativeDocInfo, author);
    }

    /**
     * @return
     *           --author of the document.
     */
    public String getAuthor(){
        if (!isValid()) {
            return null;
        }
        return native_getAuther(mNativeDocInfo);
    }
    
    /**
     * @param subject
     *            -- document Subject.
     */
    public void setSubject(String subject) {
        if (!isValid()) {
            return;
        }
        native_setSubject(mNativeDocInfo, subject);
    }

    /**
     * @return subject
     *          -- document subject.
     */
    public String getSubject(){
        if (!isValid()) {
            return null;
        }
        return native_getSubject(mNativeDocInfo);
    }
    
    /**
     * @param keywords
     *            - document Keywords.
     */
    public void setKeywords(String keywords) {
        if (!isValid()) {
            return;
        }
        native_setKeywords(mNativeDocInfo, keywords);
    }

    /**
     * @param creator
     *            -- document creator.
     */
    public void setCreator(String creator) {
        if (!isValid()) {
            return;
        }
        // The doubled "setset" is part of the JNI symbol name and must stay as written.
        native_setsetCreator(mNativeDocInfo, creator);
    }

    /**
     * @param comments
     *            -- Document comments
     */
    public void setComments(String comments) {
        if (!isValid()) {
            return;
        }
        native_setComments(mNativeDocInfo, comments);
    }

    /**
     * @param producer
     *            -- Document producer
     */
    public void setProducer(String producer) {
        if (!isValid()) {
            return;
        }
        native_setProducer(mNativeDocInfo, producer);
    }

    /**
     * @param date
     *            Date:{year, month, day, hour, minute, second}
     */
    @SuppressWarnings("deprecation")
    public void setCreationDateTime(Date date) {
        if (!isValid()) {
            return;
        }
        // java.util.Date getters are used unadjusted: getYear counts from 1900 and getMonth from
        // 0, in the local time zone. The native side gets those values in the fixed order year,
        // month, day, hour, minute, second. A null date throws NullPointerException.
        int[] vaInts = new int[] { date.getYear(), date.getMonth(),
                date.getDate(), date.getHours(), date.getMinutes(),
                date.getSeconds() };
        native_setCreationDateTime(mNativeDocInfo, vaInts);
    }

    /**
     * @param date
     *            Date:{year, month, day, hour, minute, second}
     */
    @SuppressWarnings("deprecation")
    public void setModifiedDateTime(Date date) {
        if (!isValid()) {
            return;
        }
        // Same six-field layout and Date offsets as setCreationDateTime.
        int[] vaInts = new int[] { date.getYear(), date.getMonth(),
                date.getDate(), date.getHours(), date.getMinutes(),
                date.getSeconds() };
        native_setModifiedDateTime(mNativeDocInfo, vaInts);
    }

    /**
     * @param date
     *            Date:{year, month, day, hour, minute, second}
     */
    @SuppressWarnings("deprecation")
    public void setSourceModifiedDateTime(Date date) {
        if (!isValid()) {
            return;
        }
        // Same six-field layout and Date offsets as setCreationDateTime.
        int[] vaInts = new int[] { date.getYear(), date.getMonth(),
                date.getDate(), date.getHours(), date.getMinutes(),
                date.getSeconds() };
        native_setSourceModifiedDateTime(mNativeDocInfo, vaInts);
    }

    /**
     * @param date
     *            -- Date:{year, month, day, hour, minute, second}
     */
    @SuppressWarnings("deprecation")
    public void setMetadataDateTime(Date date) {
        if (!isValid()) {
            return;
        }
        // Same six-field layout and Date offsets as setCreationDateTime.
        int[] vaInts = new int[] { date.getYear(), date.getMonth(),
                date.getDate(), date.getHours(), date.getMinutes(),
                date.getSeconds() };
        native_setMetadataDateTime(mNativeDocInfo, vaInts);
    }

    /**
     * @param uuid
     *            -- original document identifier
     */
    public void setDocumentUUID(String uuid) {
        if (!isValid()) {
            return;
        }
        native_setDocumentUUID(mNativeDocInfo, uuid);
    }

    /**
     * @param uuid
     *            -- instance identifier
     */
    public void setInstanceUUID(String uuid) {
        if (!isValid()) {
            return;
        }
        native_setInstanceUUID(mNativeDocInfo, uuid);
    }

    /**
     * @param flag
     *            -- Trapping support flag.
     */
    public void setTrappingSupport(int flag) {
        if (!isValid()) {
            return;
        }
        native_setTrappingSupport(mNativeDocInfo, flag);
    }

    /**
     * @param id1
     *            -- permanent id (optional)
     * @param id2
     *            -- intermediate id (optional)
     */
    public void setFileID(String id1, String id2) {
        if (!isValid()) {
            return;
        }
        native_setFileID(mNativeDocInfo, id1, id2);
    }

    // ----------------------------------------------------------------------------------
    // JNI native methods
    // ----------------------------------------------------------------------------------
    private native long native_create(long doc);

    /**
     * Its result is ignored by release.
     */
    private native int native_release(long docInfo);

    private native int native_setPDFVersion(long docInfo, int major, int minor);

    private native void native_setTitle(long docInfo, String title);
    
    private native String native_getTitle(long nativeDocinfo);

    private native void native_setAuther(long docInfo, String author);
    
    private native String native_getAuther(long nativeDocinfo);
    
    private native void native_setSubject(long docInfo, String subject);
    
    private native String native_getSubject(long nativeDocinfo);

    private native void native_setKeywords(long docInfo, String keywords);

    private native void native_setsetCreator(long docInfo, String creator);

    private native void native_setComments(long docInfo, String comments);

    private native void native_setProducer(long docInfo, String producer);

    private native void native_setCreationDateTime(long docInfo, int[] datetime);

    private native void native_setModifiedDateTime(long docInfo, int[] datetime);

    private native void native_setSourceModifiedDateTime(long docInfo,
            int[] datetime);

    private native void native_setMetadataDateTime(long docInfo, int[] datetime);

    private native void native_setDocumentUUID(long docInfo, String docuuid);

    private native void native_setInstanceUUID(long docInfo, String instuuid);

    private native void native_setTrappingSupport(long docInfo, int flag);

    private native void native_setFileID(long docInfo, String id1, String id2);
}
