/*
 * Mutable holder for one native annotation pointer, shared through a cache so a reset to zero
 * reaches every sharer.
 */
package cn.norvavio.moffice.pdf.core.annot;

public class PDFAnnotationHandle {
    long mAnnotationHandle = 0L;

    public PDFAnnotationHandle(long annotHandle) {
        this.mAnnotationHandle = annotHandle;
    }

    public long getAnnotationHandle() {
        return this.mAnnotationHandle;
    }

    void setHandle(long handle) {
        this.mAnnotationHandle = handle;
    }
}
