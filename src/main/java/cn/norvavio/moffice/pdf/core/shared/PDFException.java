/*
 * Checked PDF-core exception; PDFDocumentFormatterException extends it, so callers of
 * PDFDocument.open and create must catch or declare it.
 */
package cn.norvavio.moffice.pdf.core.shared;

public class PDFException extends Exception {

    private static final long serialVersionUID = 1L;

    public PDFException() {
        super();
    }

    public PDFException(String message) {
        super(message);
    }

    public PDFException(Exception e) {
        super(e);
    }
}
