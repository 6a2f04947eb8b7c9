/*
 * Holds process-wide pools for frequently created drawing and page objects: rectangles, matrices,
 * canvases, pages, page renders and page rasters. Each pool caps its queue at 16 and resets an
 * object when it is returned. A borrowed object therefore starts empty or reset, whether it is new
 * or reused. The class has no instances; every member is static.
 */
package cn.norvavio.moffice.pdf.core.pool;

import android.graphics.Matrix;
import android.graphics.Rect;

import cn.norvavio.moffice.pdf.core.shared.PdfCanvas;
import cn.norvavio.moffice.pdf.core.std.PDFPage;
import cn.norvavio.moffice.pdf.core.std.PDFPageRaster;
import cn.norvavio.moffice.pdf.core.std.PDFPageRender;

public class PdfSharedObjects {
    private PdfSharedObjects() {}
    
    /**
     * Returned rectangles are set empty, so bounds from a previous user are not carried over to
     * the next borrower.
     */
    public static final ObjectPool<Rect> rectPool = new ObjectPool<Rect>(
            new PoolableObjectFactory<Rect>() {
                @Override
                public Rect newObject() {
                    return new Rect();
                }
                
                @Override
                public void passivateObject(Rect object) {
                    object.setEmpty();
                }
                
                @Override
                public int maxPooled() {
                    // Overrides the factory default of 10; every pool in this class uses this same
                    // value of 16.
                    return 16;
                }
            });
    
    /**
     * reset() restores a matrix to identity, so a borrowed matrix needs no further initialization
     * before it is concatenated.
     */
    public static final ObjectPool<Matrix> matrixPool = new ObjectPool<Matrix>(
            new PoolableObjectFactory<Matrix>() {
                @Override
                public Matrix newObject() {
                    return new Matrix();
                }
                
                @Override
                public void passivateObject(Matrix object) {
                    object.reset();
                }
                
                @Override
                public int maxPooled() {
                    return 16;
                }
            });
    
    /**
     * PdfCanvas, PDFPageRender and PDFPageRaster are cleared through their own setEmpty, and
     * PDFPage through its reset; what each clears is defined in those classes.
     */
    public static final ObjectPool<PdfCanvas> pdfCanvasPool = new ObjectPool<PdfCanvas>(
            new PoolableObjectFactory<PdfCanvas>() {
                @Override
                public PdfCanvas newObject() {
                    return new PdfCanvas();
                }
                
                @Override
                public void passivateObject(PdfCanvas object) {
                    object.setEmpty();
                }
                
                @Override
                public int maxPooled() {
                    return 16;
                }
            });
    
    /**
     * The only pool that destroy() empties.
     */
    public static final ObjectPool<PDFPage> pdfPagePool = new ObjectPool<PDFPage>(
            new PoolableObjectFactory<PDFPage>() {
                @Override
                public PDFPage newObject() {
                    return new PDFPage();
                }
                
                @Override
                public void passivateObject(PDFPage object) {
                    object.reset();
                }
                
                @Override
                public int maxPooled() {
                    return 16;
                }
            });
    
    public static final ObjectPool<PDFPageRender> pdfPageRenderPool = new ObjectPool<PDFPageRender>(
            new PoolableObjectFactory<PDFPageRender>() {
                @Override
                public PDFPageRender newObject() {
                    return new PDFPageRender();
                }
                
                @Override
                public void passivateObject(PDFPageRender object) {
                    object.setEmpty();
                }
                
                @Override
                public int maxPooled() {
                    return 16;
                }
            });
    
    public static final ObjectPool<PDFPageRaster> pdfPageRasterPool = new ObjectPool<PDFPageRaster>(
            new PoolableObjectFactory<PDFPageRaster>() {
                @Override
                public PDFPageRaster newObject() {
                    return new PDFPageRaster();
                }
                
                @Override
                public void passivateObject(PDFPageRaster object) {
                    object.setEmpty();
                }
                
                @Override
                public int maxPooled() {
                    return 16;
                }
            });
    
    /**
     * Clears only pdfPagePool; the other five pools keep their spare objects. The pool objects
     * remain in place and can still be borrowed from afterwards.
     */
    public static void destroy() {
        pdfPagePool.clear();
    }
}
