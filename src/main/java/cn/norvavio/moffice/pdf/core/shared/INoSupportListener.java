package cn.norvavio.moffice.pdf.core.shared;

/**
 * Hears from PDFNotSupport which features of a page (a mask of bits) the core cannot show.
 */
public interface INoSupportListener {
    void notYetSupport(int pageNum, int notSupportMask);
}
