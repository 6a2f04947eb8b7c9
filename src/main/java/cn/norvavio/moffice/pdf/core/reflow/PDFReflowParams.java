/*
 * Holds the layout settings handed to each page reflow: line spacing, top indent, target width and
 * height, font scale and margins. The fields are public, so callers may read them directly or
 * through the getters.
 */
package cn.norvavio.moffice.pdf.core.reflow;

public class PDFReflowParams {
    /**
     * The only constructor overwrites every field, so these initial values never survive
     * construction.
     */
    public float lineSpace = 1.0F;
    public float topIndent = 0.0F;
    public int width = 1;
    public int height = 1;
    public float fontScale = 1.0F;
    public PDFMargin margin;

    public PDFReflowParams(float lineSpace, float topIndent, int width, int height, float fontScale, PDFMargin margin) {
        this.lineSpace = lineSpace;
        this.topIndent = topIndent;
        this.width = width;
        this.height = height;
        this.fontScale = fontScale;
        this.margin = margin;
    }

    public float getLineSpace() {
        return this.lineSpace;
    }

    public float getTopIndent() {
        return this.topIndent;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getFontScale() {
        return this.fontScale;
    }

    public PDFMargin getMargin() {
        return this.margin;
    }
}
