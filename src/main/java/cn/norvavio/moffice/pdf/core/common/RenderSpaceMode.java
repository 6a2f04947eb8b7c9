/*
 * Carries a spacing size chosen from a mode constant. RenderSpaceBuilder keeps the mode, and
 * create turns it into a new RenderSpaceMode holding 0.25, 0.5 or 0.75.
 */
package cn.norvavio.moffice.pdf.core.common;

/**
 * PDFLib渲染PDF文档边距的信息模式
 */
public class RenderSpaceMode {
    // 紧密模式
    public static final int SPACING_CLOSE = 0x1;

    // 中等模式
    public static final int SPACING_MIDDLE = 0x2;

    // 宽松模式
    public static final int SPACING_LOOSE = 0x4;

    private float sizeSpace;

    public RenderSpaceMode(float sizeSpace) {
        this.sizeSpace = sizeSpace;
    }

    public float getSizeSpace() {
        return sizeSpace;
    }

    /**
     * 构造PDFLib渲染PDF文档边距的信息模式
     */
    public static class RenderSpaceBuilder {
        private int spaceMode;

        public RenderSpaceBuilder(int giveMode) {
            this.spaceMode = giveMode;
        }

        /**
         * Takes a mode constant such as SPACING_MIDDLE, not a size, and replaces the mode given to
         * the constructor.
         */
        public RenderSpaceBuilder setSizeSpace(int spaceMode) {
            this.spaceMode = spaceMode;
            return this;
        }

        /**
         * Each call builds a new object. SPACING_LOOSE (0x4) gives 0.75, and an unknown mode falls
         * back to 0.25, the same as SPACING_CLOSE.
         */
        public RenderSpaceMode create() {
            RenderSpaceMode pdfSpace;
            switch (spaceMode) {
                case SPACING_CLOSE:
                    pdfSpace = new RenderSpaceMode( 0.25f);
                    break;
                case SPACING_MIDDLE:
                    pdfSpace = new RenderSpaceMode(0.5f);
                    break;
                case SPACING_LOOSE:
                    pdfSpace = new RenderSpaceMode(0.75f);
                    break;
                default:
                    pdfSpace = new RenderSpaceMode(0.25f);
                    break;
            }
            return pdfSpace;
        }
    }
}
