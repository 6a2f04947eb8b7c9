/*
 * Saves, exports and tracks edits for a bound PDFDocument; PDFDocument's public constructor gets
 * an instance from Factory and binds itself with a null callback, and its setModified forwards to
 * markModified.
 */
package cn.norvavio.moffice.pdf.core.io;

import cn.norvavio.moffice.pdf.core.std.PDFDocument;

public interface PDFFileAccess {

    public static abstract class Factory
    {

        /**
         * Delegates to FileAccessImpl.getInstance, so that class decides which implementation is
         * used.
         */
        public static PDFFileAccess getInstance()
        {
            return FileAccessImpl.getInstance();
        }

    }

    public void bindDocument(PDFDocument document, BlockCallback callback);

    public PDFNativeSaver getNativeSaver();

    public boolean hasModify();

    public boolean isFirstModify();

    public void saveFile(String taget, boolean syncBlock);

    public void qingSaveFile(String taget);

    public void exportFile(String taget);

    public void setFileSaveCallback(PDFFileSave.FileHandlerCallback callback);

    public void markModified();

    public boolean isSaving();

    public void destroyThread();

    interface BlockCallback {

        public void onComplete();
    }
}
