/*
 * Represents one node of a PDF document's outline tree as a native handle plus its PDFDocument.
 * Each query or edit is forwarded to a native call that receives both the document handle and the
 * node handle. Navigation methods wrap each returned handle in a new PDFOutline bound to the same
 * document, so walking the tree creates fresh wrappers rather than reusing them. Edits pass their
 * native success flag through filterModified, which marks the document as modified on success.
 * Destinations come back as PDFDestination objects sharing the same document.
 */
package cn.norvavio.moffice.pdf.core.outline;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.util.JNIUtils;

public class PDFOutline {
    public static final int Normal = 0;
    public static final int Italic = 1;
    public static final int Bold = 2;
    
    private long mNativePDFOutline;
    
    private PDFDocument mDoc;
    
    public PDFOutline(long nativePDFOutline, PDFDocument doc) {
        this.mNativePDFOutline = nativePDFOutline;
        this.mDoc = doc;
    }
    
    public PDFDocument getDocument() {
        return mDoc;
    }
    
    public boolean hasChildren() {
        return native_hasChildren(mDoc.getHandle(), mNativePDFOutline);
    }
    
    public boolean isOpened() {
        return native_isOpen(mDoc.getHandle(), mNativePDFOutline);
    }
    
    public PDFOutline getParent() {
        // A placeholder handle from JNIUtils is passed as the output argument. On status 0 it is
        // unboxed into the new wrapper; any non-zero status yields null, and debug builds also
        // assert.
        Long outputOutline = JNIUtils.initialNativeHandle();
        int status = native_getParent(mDoc.getHandle(), mNativePDFOutline, outputOutline);
        if (Config.DEBUG) {
            Assert.assertTrue("native_getParent() failed.", status == 0);
        }
        return status == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    public PDFOutline getFirstChild() {
        Long outputOutline = JNIUtils.initialNativeHandle();
        int status = native_getFirstChild(mDoc.getHandle(), mNativePDFOutline, outputOutline);
        if (Config.DEBUG) {
            Assert.assertTrue("native_getFirstChild() failed.", status == 0);
        }
        return status == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    /**
     * A failure here returns null with no debug assertion, as in getNextSibling, whereas
     * getParent, getFirstChild and getPrevSibling assert on failure in debug builds.
     */
    public PDFOutline getLastChild() {
        Long outputOutline = JNIUtils.initialNativeHandle();
        int status = native_getLastChild(mDoc.getHandle(), mNativePDFOutline, outputOutline);
        return status == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    public PDFOutline getPrevSibling() {
        Long outputOutline = JNIUtils.initialNativeHandle();
        int status = native_getPrevSibling(mDoc.getHandle(), mNativePDFOutline, outputOutline);
        if (Config.DEBUG) {
            Assert.assertTrue("native_getPrevSibling() failed.", status == 0);
        }
        return status == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    public PDFOutline getNextSibling() {
        Long outputOutline = JNIUtils.initialNativeHandle();
        int stauts = native_getNextSibling(mDoc.getHandle(), mNativePDFOutline, outputOutline);
        return stauts == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    // This function does not lock document, callers should lock document explicitly.
    public String getTitle() {
        return native_getTitle(mDoc.getHandle(), mNativePDFOutline);
    }
    
    // This function does not lock document, callers should lock document explicitly.
    public boolean setTitle(String title) {
        // Returns the native result; true also sets the document's modified flag through
        // filterModified.
        return filterModified(native_setTitle(mDoc.getHandle(), mNativePDFOutline, title));
    }
    
    public int getColor() {
        return native_getColor(mDoc.getHandle(), mNativePDFOutline);
    }
    
    /**
     * The constants Normal, Italic and Bold declared above are the values defined for this result.
     */
    public int getFontStyles() {
        return native_getFontStyles(mDoc.getHandle(), mNativePDFOutline);
    }
    
    /**
     * A failure gives null (asserted in debug builds); success wraps the handle as a
     * PDFDestination tied to this outline's document.
     */
    public PDFDestination getDestination() {
        Long outputDestination = JNIUtils.initialNativeHandle();
        int status = native_getDestination(mDoc.getHandle(), mNativePDFOutline, outputDestination);
        if (Config.DEBUG) {
            Assert.assertTrue("native_getDestination() failed.", status == 0);
        }
        return status == 0 ? new PDFDestination(outputDestination, mDoc) : null;
    }
    
    public boolean setDestination(int page, int mode, float[] params) {
        // The page is 1-based here, matching PDFDestination.getPageNumber, and is converted to
        // 0-based for native code: page 1 is sent as 0.
        return filterModified(native_setDestination(mDoc.getHandle(), mNativePDFOutline, page - 1, mode, params));
    }
    
    public boolean removeFromParent() {
        return filterModified(native_removeFromParent(mDoc.getHandle(), mNativePDFOutline));
    }
    
    public PDFOutline addChild(int relationship) {
        Long outputOutline = JNIUtils.initialNativeHandle();
        // relationship is passed unchanged to native code; on success the new node is returned as
        // a wrapper on the same document, otherwise null.
        int status = native_addChild(mDoc.getHandle(), mNativePDFOutline, relationship, outputOutline);
        if (Config.DEBUG) {
            Assert.assertTrue("native_addChild() failed.", status == 0);
        }
        return status == 0 ? new PDFOutline(outputOutline, mDoc) : null;
    }
    
    /**
     * Only ever sets the flag and never clears it, so a failed edit leaves any earlier modified
     * state in place.
     */
    private boolean filterModified(boolean result) {
        if (result) {
            mDoc.setModified(true);
        }
        return result;
    }
    
    @SuppressWarnings("unused")
    private native boolean native_hasChildren(long nativeDoc, long nativeOutline);

    @SuppressWarnings("unused")
    private native boolean native_isOpen(long nativeDoc, long nativeOutline);

    @SuppressWarnings("unused")
    private native int native_getParent(long nativeDoc, long nativeOutline, Long outputOutline);
    
    @SuppressWarnings("unused")
    private native int native_getFirstChild(long nativeDoc, long nativeOutline, Long outputOutline);
    
    @SuppressWarnings("unused")
    private native int native_getLastChild(long nativeDoc, long nativeOutline, Long outputOutline);
    
    @SuppressWarnings("unused")
    private native int native_getPrevSibling(long nativeDoc, long nativeOutline, Long outputOutline);
    
    @SuppressWarnings("unused")
    private native int native_getNextSibling(long nativeDoc, long nativeOutline, Long outputOutline);
    
    @SuppressWarnings("unused")
    private native String native_getTitle(long nativeDoc, long nativeOutline);
    
    @SuppressWarnings("unused")
    private native boolean native_setTitle(long nativeDoc, long nativeOutline, String title);
    
    @SuppressWarnings("unused")
    private native int native_getColor(long nativeDoc, long nativeOutline);
    
    @SuppressWarnings("unused")
    private native int native_getFontStyles(long nativeDoc, long nativeOutline);

    @SuppressWarnings("unused")
    private native int native_getDestination(long nativeDoc, long nativeOutline, Long outputDestination);
    
    @SuppressWarnings("unused")
    private native boolean native_setDestination(long nativeDoc, long nativeOutline, int page, int mode, float[] params);

    @SuppressWarnings("unused")
    private native boolean native_removeFromParent(long nativeDoc, long nativeOutline);
    
    @SuppressWarnings("unused")
    private native int native_addChild(long nativeDoc, long nativeOutline, int relationship, Long outputOutline);
    
    /**
     * Uses getTitle, so the same locking note applies whenever an outline is printed or displayed.
     */
    @Override
    public String toString() {
        return getTitle();
    }
}
