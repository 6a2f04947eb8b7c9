package cn.norvavio.moffice.pdf.core.io;

import cn.norvavio.moffice.pdf.core.std.PDFDocument;

public interface PDFFileAccess {

    /**
     * Factory only forwards to PDFFileAccessImpl, so callers never name the implementation class.
     */
    public static abstract class Factory
    {

        public static PDFFileAccess getInstance()
        {
            return PDFFileAccessImpl.getInstance();
        }

    }

    public void bindDocument(PDFDocument document, BlockCallback callback);

    public void openFile(String target, boolean render);

    interface BlockCallback {

        public void onComplete();
    }
}
