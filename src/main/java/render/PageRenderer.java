package render;

import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.std.PDFPage;
import cn.norvavio.moffice.pdf.core.std.PDFRenderIntent;

import image.ScreenImage;

/**
 * The tablet build's page renderer (named under its truncated package as its caller imports it), on the PDF
 * core: the size of a page of the document (pages counted from 1) and the page drawn into a screen image on the
 * caller's thread.
 */
public class PageRenderer {
    private PDFDocument document;

    public void setDocument(PDFDocument document) {
        this.document = document;
    }

    public float getPageWidth(int pageNumber) {
        PDFPage page = load(pageNumber);
        return page == null ? 0 : page.getWidth();
    }

    public float getPageHeight(int pageNumber) {
        PDFPage page = load(pageNumber);
        return page == null ? 0 : page.getHeight();
    }

    public void renderPage(int pageNumber, ScreenImage image) {
        PDFPage page = load(pageNumber);
        if (page == null) {
            return;
        }
        RectF area = image.area != null ? image.area : new RectF(0, 0, page.getWidth(), page.getHeight());
        page.renderImage(PDFRenderIntent.obtainHDIntent(image.bitmap, image.matrix, area, image.nightMode,
                image.showNotes));
    }

    /** Closes the document; the renderer renders nothing after. */
    public void release() {
        if (document != null) {
            document.closeDocument();
            document = null;
        }
    }

    private PDFPage load(int pageNumber) {
        if (document == null) {
            return null;
        }
        PDFPage page = document.getPage(pageNumber);
        if (page != null) {
            page.parsePage(true);
        }
        return page;
    }
}
