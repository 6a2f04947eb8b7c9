package cn.norvavio.moffice.pdf.core.reflow;

/**
 * The page margins of the reflowed view, in pixels.
 */
public class PDFMargin {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public PDFMargin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
