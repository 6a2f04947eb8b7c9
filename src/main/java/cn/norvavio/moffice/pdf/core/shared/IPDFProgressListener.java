/*
 * Marker interface with no methods; PDFPageServiceLoad holds one as its progress listener.
 */
package cn.norvavio.moffice.pdf.core.shared;

public interface IPDFProgressListener {
}
