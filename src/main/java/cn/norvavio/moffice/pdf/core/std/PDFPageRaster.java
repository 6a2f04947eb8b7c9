/*
 * Renders one intent in the background on the IO executor, with instances borrowed from a shared
 * pool. run renders into a temporary bitmap from BitmapCache in steps of 200. After each step it
 * copies the result onto the intent's bitmap through a pooled canvas clipped to the device rect,
 * so partial output appears as it grows. When rendering is not stopped, annotations are drawn and
 * a final copy is made. Then the pause, canvas and temporary bitmap are released, the task leaves
 * its page, and the intent and the task go back to their pools. This task does not load the page
 * itself first.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.shared.PdfCanvas;
import cn.norvavio.base.assertion.Assert;
import debug.DebugConfig;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.pool.PdfSharedObjects;

public class PDFPageRaster extends PDFRender {
    private static final String TAG;
    /**
     * Computed in each run from the intent's matrix; setEmpty clears it.
     */
    private RectF deviceRect;
    private IPause pause;
    private boolean rendering;
    /**
     * The last native result, kept after run ends.
     */
    private int state;

    static {
        TAG = DebugConfig.ENABLED ? PDFPageRaster.class.getSimpleName() : null;
    }

    public static PDFPageRaster obtain(final PDFPage pdfPage, final PDFRenderIntent intent) {
        final PDFPageRaster pdfPageRaster = PdfSharedObjects.pdfPageRasterPool.borrowObject();
        pdfPageRaster.setContext(pdfPage, intent);
        return pdfPageRaster;
    }

    private native int native_close(long render);

    private native int native_continue(long render, int step, long pause, Bitmap bitmap);

    private native int native_start(long render, Bitmap bitmap, float left, float top, float right, float bottom, int flags, boolean antiAlias);

    @Override
    protected long createRendering(final long pageRef) {
        return this.native_create(pageRef);
    }

    @Override
    public void setEmpty() {
        this.pause = null;
        this.rendering = false;
        this.deviceRect = null;
        super.setEmpty();
    }

    /**
     * Zeroing the handle makes isValid false once the rasterizer is closed.
     */
    protected int closeRendering() {
        final int result = this.native_close(this.mNativeRender);
        this.mNativeRender = 0L;
        return result;
    }

    protected int continueRendering(final int step, final long pause, final Bitmap bitmap) {
        return this.native_continue(this.mNativeRender, step, pause, bitmap);
    }

    /**
     * The page and an open native rasterizer are required.
     */
    @Override
    public boolean isValid() {
        return this.mParent.isValid() && this.mNativeRender != 0L;
    }

    @Override
    public boolean isRuning() {
        return this.rendering;
    }

    /**
     * The last native result: 1 while rendering continues, 3 once it finished.
     */
    @Override
    public int getState() {
        return this.state;
    }

    /**
     * The step is cast to int; the 200 that run passes fits.
     */
    @Override
    protected int continueRendering(final long step, final long pause, final Bitmap bitmap) {
        return this.continueRendering((int) step, pause, bitmap);
    }

    public void recycle() {
        PdfSharedObjects.pdfPageRasterPool.returnObject(this);
    }

    /**
     * Renders over the whole device rect with the fixed flag 4096, whereas PDFPageRender uses
     * 1048576 in print mode.
     */
    protected int startRendering(RectF clipRect, final Bitmap bitmap, final RectF deviceRect, final boolean antiAlias) {
        return this.native_start(this.mNativeRender, bitmap, deviceRect.left, deviceRect.top, deviceRect.right, deviceRect.bottom, 4096, antiAlias);
    }

    protected native long native_create(long pageRef);

    @Override
    public void run() {
        // Set first so isRendering reports this task from the start of run.
        this.rendering = true;
        final IRenderState state = this.mIntent.getRenderState();
        final Bitmap bitmap = this.mIntent.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The temporary bitmap matches the target size and goes back to BitmapCache before run
            // ends.
            final Bitmap tempBitmap = PDFPrinterRender.BitmapCache.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
            this.deviceRect = this.calcDisplayRect(this.mIntent.getMatrix());
            final int startResult = this.startRendering(this.mIntent.getVisArea(), tempBitmap, this.deviceRect, this.mIntent.isNightMode());
            if (DebugConfig.ENABLED) {
                Assert.assertTrue(startResult == 1 || startResult == 3);
            }
            // The visible part of the device rect within the bitmap, reported as view bounds after
            // each unfinished step.
            final RectF bitmapRect = calcVisableRect(this.deviceRect, width, height);

            PdfCanvas canvas = PdfSharedObjects.pdfCanvasPool.borrowObject();
            canvas.setBitmap(bitmap);
            // The clip keeps every copy inside the page's area of the target bitmap.
            canvas.clipRect(this.deviceRect);
            this.pause = new AtomPause();

            // 1: rendering continues, 3: rendering finished
            int result = startResult;
            // A stop is checked before each step, so a stop takes effect after the current step.
            // If start already returned 3, no step runs.
            while (result == 1 && this.mStop == null) {
                result = this.continueRendering(200, this.pause.getHandle(), tempBitmap);
                canvas.drawBitmap(tempBitmap, IDENTITY_MATIRX, null);
                if (DebugConfig.ENABLED) {
                    Assert.assertTrue(result == 1 || result == 3);
                }
                if (result == 3) {
                    break;
                }
                // Reported only after an unfinished step; a finished step leaves the loop first.
                state.setViewBounds(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
            }
            this.state = result;
            this.closeRendering();
            // When stopped, the callback runs instead of drawing annotations, and the target keeps
            // the last partial copy.
            final IRenderStop stop = this.mStop;
            if (stop == null) {
                this.mParent.displayAnnot(tempBitmap, this.deviceRect);
                canvas.drawBitmap(tempBitmap, IDENTITY_MATIRX, null);
            }
            else {
                stop.onStop();
            }
            this.rendering = false;
            if (this.pause != null) {
                this.pause.destroy();
                this.pause = null;
            }
            PdfSharedObjects.pdfCanvasPool.returnObject(canvas);
            PDFPrinterRender.BitmapCache.getInstance().release(tempBitmap);
            boolean finished = false;
            if (result == 3) {
                finished = true;
            }
            // Enabled only when rendering finished with 3, so a stopped render reports false.
            state.setRenderEnabled(finished);
            // The page entry is removed while the intent is still intact. Then the intent and this
            // task go back to their pools, so neither may be used after this point.
            this.mParent.removeRenderTask(this.mIntent);
            this.mIntent.recycle();
            this.recycle();
            return;
        }
        // No bitmap is written and setRenderEnabled is not called on this path; the native render
        // is still closed and the task is cleaned up as on success.
        KSLog.e(PDFPageRaster.TAG, "PDFPageRaster render bitmap is null or had been recycled!");
        this.closeRendering();
        final IRenderStop stop = this.mStop;
        if (stop != null) {
            stop.onStop();
        }
        this.rendering = false;
        this.mParent.removeRenderTask(this.mIntent);
        this.mIntent.recycle();
        this.recycle();
    }
}
