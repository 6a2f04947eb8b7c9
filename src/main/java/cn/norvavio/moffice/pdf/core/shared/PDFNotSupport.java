/*
 * Collects, as a bitmask in one shared instance, the kinds of page content that are not yet
 * supported, and reports them with the current page number to a registered listener. Callers OR
 * flags in with maskMsg, set the page with setCurPageNum, then call sendMsg; the mask persists
 * until clear is called.
 */
package cn.norvavio.moffice.pdf.core.shared;

public class PDFNotSupport {
    /**
     * Each constant is a distinct bit, so several can be combined; for example, JBIG2 (0x2) plus
     * OUTLINE (0x400) gives 0x402.
     */
    public final static int IMG_DECODE_J2K    = 0x00000001;
    public final static int IMG_DECODE_JBIG2  = 0x00000002;
    public final static int IMG_DECODE_CCITT  = 0x00000004;
    public final static int IMG_SIZE_BIG      = 0x00000008;
    public final static int IMG_OTHER         = 0x00000010;

    public final static int FONT_TYPE_CIDFONTTYPE0C = 0x00000020;
    public final static int FONT_TYPE_OPENTYPE      = 0x00000040;
    public final static int FONT_TYPE_UNKNOW        = 0x00000080;

    public final static int TYPESETTING_VERTICAL    = 0x00000100;
    public final static int TYPESETTING_OVERLAP     = 0x00000200;
    public final static int OUTLINE                 = 0x00000400;
    public final static int ANNOTATIONS             = 0x00000800;
    public final static int UNKNOW                  = 0x00001000;

    private INoSupportListener iNoSupportListener = null;
    private int curPageNum = 1;
    private int notSupMsg = 0x00000000;

    private static PDFNotSupport uniqueInstance = new PDFNotSupport();

    private PDFNotSupport() {}

    public void setINoSupportListener(INoSupportListener iNoSupportListener) {
        this.iNoSupportListener = iNoSupportListener;
    }

    public void clear() {
        notSupMsg = 0x00000000;
    }

    public static PDFNotSupport getInstance() {
        return uniqueInstance;
    }

    public void setCurPageNum(int curPageNum) {
        this.curPageNum = curPageNum;
    }

    public void maskMsg(int msg) {
        notSupMsg |= msg;
    }

    /**
     * Does nothing without a listener, and leaves the mask and page number unchanged, so repeated
     * calls report the same accumulated flags.
     */
    public void sendMsg() {
        if (iNoSupportListener != null) {
            iNoSupportListener.notYetSupport(curPageNum, notSupMsg);
        }
    }
}
