/*
 * Checked exception that PDFDocument.open and create throw for native status codes they do not
 * otherwise handle.
 */
package cn.norvavio.moffice.pdf.core.std;

import cn.norvavio.moffice.pdf.core.shared.PDFException;

/**
 * Exception of PDFDocument class.
 */
public class PDFDocumentFormatterException extends PDFException {

    private static final long serialVersionUID = -7761972710399526591L;
}
