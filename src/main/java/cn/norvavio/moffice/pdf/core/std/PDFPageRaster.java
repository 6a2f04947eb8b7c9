package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import canvas.PooledCanvas;
import check.DebugAssert;
import debug.DebugConfig;
import log.DebugLog;
import pool.ObjectPools;
import render.BitmapPool;
import render.BodyPartHeader;

/**
 * Background renderer. It draws into a temporary pooled bitmap in slices and copies each slice
 * onto the intent's bitmap, so the target shows progress.
 */
public class PDFPageRaster extends PageRenderTask {
    private static final String TAG;
    private RectF deviceRect;
    private IPause pause;
    private boolean rendering;

    static {
        TAG = DebugConfig.ENABLED ? PDFPageRaster.class.getSimpleName() : null;
    }

    public static PDFPageRaster obtain(final PDFPage pdfPage, final BodyPartHeader bodyPartHeader) {
        final PDFPageRaster pdfPageRaster = (PDFPageRaster) ObjectPools.rasterPool.acquire();
        pdfPageRaster.init(pdfPage, bodyPartHeader);
        return pdfPageRaster;
    }

    private native int native_close(long p0);

    private native int native_continue(long p0, int p1, long p2, Bitmap p3);

    private native int native_start(long p0, Bitmap p1, float p2, float p3, float p4, float p5, int p6, boolean p7);

    @Override
    protected long createNative(final long n) {
        return this.native_create(n);
    }

    @Override
    public void reset() {
        this.pause = null;
        this.rendering = false;
        this.deviceRect = null;
        super.reset();
    }

    protected int closeNative() {
        final int result = this.native_close(this.nativeHandle);
        this.nativeHandle = 0L;
        return result;
    }

    protected int continueNative(final int n, final long n2, final Bitmap bitmap) {
        return this.native_continue(this.nativeHandle, n, n2, bitmap);
    }

    public void recycle() {
        ObjectPools.rasterPool.release(this);
    }

    protected int startNative(RectF clipRect, final Bitmap bitmap, final RectF deviceRect, final boolean antiAlias) {
        return this.native_start(this.nativeHandle, bitmap, deviceRect.left, deviceRect.top, deviceRect.right, deviceRect.bottom, 4096, antiAlias);
    }

    protected native long native_create(long p0);

    @Override
    public void run() {
        this.rendering = true;
        final IRenderState state = this.intent.getRenderState();
        final Bitmap bitmap = this.intent.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The temporary bitmap matches the target size and goes back to BitmapPool before run
            // ends.
            final Bitmap tempBitmap = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
            this.deviceRect = this.getDeviceRect(this.intent.getMatrix());
            final int startResult = this.startNative(this.intent.getClipRect(), tempBitmap, this.deviceRect, this.intent.isAntiAlias());
            if (DebugConfig.ENABLED) {
                DebugAssert.assertTrue(startResult == 1 || startResult == 3);
            }
            final RectF bitmapRect = clipToBitmap(this.deviceRect, width, height);

            Canvas canvas = (PooledCanvas) ObjectPools.canvasPool.acquire();
            canvas.setBitmap(bitmap);
            // The clip keeps the full-size temporary bitmap from drawing outside the page area.
            canvas.clipRect(this.deviceRect);
            this.pause = new AtomPause();

            // 1: rendering continues, 3: rendering finished
            int result = startResult;
            // Runs while native reports 1 and no stop was requested, 200 units per pass, copying
            // the partial result each time. View bounds are reported only for unfinished passes,
            // because state 3 breaks out first.
            while (result == 1 && this.stopCallback == null) {
                result = this.continueNative(200, this.pause.getHandle(), tempBitmap);
                canvas.drawBitmap(tempBitmap, PageRenderTask.IDENTITY_MATRIX, null);
                if (DebugConfig.ENABLED) {
                    DebugAssert.assertTrue(result == 1 || result == 3);
                }
                if (result == 3) {
                    break;
                }
                state.setViewBounds(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
            }
            // The native renderer is closed before annotations are drawn. A stopped render skips
            // annotations and calls the stop callback instead.
            this.closeNative();
            final IRenderStop stop = this.stopCallback;
            if (stop == null) {
                this.page.displayAnnot(tempBitmap, this.deviceRect);
                canvas.drawBitmap(tempBitmap, PageRenderTask.IDENTITY_MATRIX, null);
            }
            else {
                stop.onStop();
            }
            this.rendering = false;
            if (this.pause != null) {
                this.pause.destroy();
                this.pause = null;
            }
            ObjectPools.canvasPool.release(canvas);
            BitmapPool.getInstance().recycle(tempBitmap);
            // Rendering is enabled only when native reached state 3. Stopped or interrupted
            // renders leave it false.
            boolean finished = false;
            if (result == 3) {
                finished = true;
            }
            state.setRenderEnabled(finished);
            // Removing the task may wake stopWorking. The intent and this task are recycled last
            // and not touched afterwards.
            this.page.removeRenderTask(this.intent);
            this.intent.recycle();
            this.recycle();
            return;
        }
        DebugLog.error(PDFPageRaster.TAG, "PDFPageRaster render bitmap is null or had been recycled!");
    }
}
