/*
 * Signals that a page reflow could not be produced, thrown when creation fails or the context is
 * stopped.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import cn.norvavio.moffice.pdf.core.shared.PDFException;

public class PDFReflowException extends PDFException {
    private static final long serialVersionUID = 1L;

    public PDFReflowException() {
    }
}
