/*
 * Renders one waiting intent synchronously on the caller's thread, as renderImage does for such
 * intents, with instances borrowed from a shared pool. run first loads the page with
 * parsePage(true) and gives up unless the load state is 3. It then computes the device rect and
 * the visible part of the bitmap, narrowing that part to the intent's visible area when there is
 * one. renderPage makes a single native pass straight into the intent's bitmap with two pause
 * handles, and draws annotations if the pass finished. Every path ends with the stop callback and
 * releaseResources, which removes the task from the page and returns the intent and the task to
 * their pools.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.RectF;

import cn.norvavio.base.assertion.Assert;
import debug.DebugConfig;
import cn.norvavio.moffice.pdf.core.pool.PdfSharedObjects;

public class PDFPageRender extends PDFRender {
    private static final String TAG;
    /**
     * The two pause handles are created per render, passed to the native continue, and destroyed
     * in releaseResources.
     */
    protected IPause pauseFirst;
    protected IPause pauseSecond;
    protected boolean rendering;
    private int state;

    static {
        TAG = DebugConfig.ENABLED ? PDFPageRender.class.getSimpleName() : null;
    }

    /**
     * The pools' instances; obtain gives them their page and intent.
     */
    public PDFPageRender() {
    }

    public PDFPageRender(final PDFPage page, final PDFRenderIntent intent) {
        this.setContext(page, intent);
    }

    /**
     * An empty visible part returns 2 without drawing anything. Otherwise the result is the native
     * state after the pass, and 3 means finished.
     */
    private int renderPage(final Bitmap bitmap, final RectF deviceRect, final RectF bitmapRect) {
        if (this.isEmptyRect(bitmapRect)) {
            return 2;
        }
        final int startNativeRendering = this.startRendering(bitmapRect, bitmap, deviceRect, this.mIntent.isNightMode());
        if (DebugConfig.ENABLED) {
            Assert.assertTrue(startNativeRendering != -1);
        }
        this.pauseFirst = new AtomPause();
        this.pauseSecond = new AtomPause();
        int continueNative = startNativeRendering;
        // One native call renders to the end unless a stop was requested before it. With a stop,
        // the state stays at the start result and annotations are skipped.
        if (this.mStop == null) {
            continueNative = this.continueRendering(this.pauseFirst.getHandle(), this.pauseSecond.getHandle(), bitmap);
        }
        this.state = continueNative;
        this.closeRendering();
        // 3: rendering finished
        if (continueNative == 3) {
            this.mParent.displayAnnot(bitmap, deviceRect);
        }
        this.rendering = false;
        return continueNative;
    }

    /**
     * Zero or negative width or height counts as empty, as with an inverted rect.
     */
    private boolean isEmptyRect(final RectF rectF) {
        return rectF.width() <= 0.0f || rectF.height() <= 0.0f;
    }

    public static PDFPageRender obtain(final PDFPage pdfPage, final PDFRenderIntent intent) {
        final PDFPageRender pdfPageRender = PdfSharedObjects.pdfPageRenderPool.borrowObject();
        pdfPageRender.setContext(pdfPage, intent);
        return pdfPageRender;
    }

    /**
     * The task is removed from the page while the intent is intact, then the intent is recycled.
     * After recycle, this object belongs to the pool again.
     */
    private synchronized void releaseResources() {
        this.mParent.removeRenderTask(this.mIntent);
        this.mIntent.recycle();
        this.rendering = false;
        if (this.pauseSecond != null) {
            this.pauseSecond.destroy();
            this.pauseSecond = null;
        }
        if (this.pauseFirst != null) {
            this.pauseFirst.destroy();
            this.pauseFirst = null;
        }
        this.recycle();
    }

    /**
     * The callback runs on the rendering thread, before cleanup.
     */
    private void stopIfRequested() {
        final IRenderStop stop = this.mStop;
        if (stop != null) {
            stop.onStop();
        }
    }

    @Override
    protected long createRendering(final long pageRef) {
        return this.native_create(pageRef);
    }

    @Override
    public void setEmpty() {
        this.pauseFirst = null;
        this.pauseSecond = null;
        this.rendering = false;
        super.setEmpty();
    }

    /**
     * Zeroing the handle makes isValid false after closing.
     */
    protected int closeRendering() {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("isValid() should be true.", this.isValid());
        }
        final int native_closeRendering = this.native_closeRendering(this.mNativeRender);
        this.mNativeRender = 0L;
        return native_closeRendering;
    }

    /**
     * Unlike the stepped overload, this call takes two pause handles and runs without a step
     * count.
     */
    protected int continueRendering(final long firstPause, final long secondPause, final Bitmap bitmap) {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("isValid() should be true.", this.isValid());
        }
        return this.native_continueRenderingUsePauser(this.mNativeRender, firstPause, secondPause, bitmap);
    }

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

    @Override
    protected int continueRendering(final int step, final long pause, final Bitmap bitmap) {
        return this.native_continueRendering(this.mNativeRender, step, pause, bitmap);
    }

    protected native int native_continueRendering(final long render, final int step, final long pause, final Bitmap bitmap);

    public void recycle() {
        PdfSharedObjects.pdfPageRenderPool.returnObject(this);
    }

    protected native int native_closeRendering(final long render);

    protected native int native_continueRenderingUsePauser(final long render, final long firstPause, final long secondPause, final Bitmap bitmap);

    protected native long native_create(final long pageRef);

    protected native int native_startRendering(final long render, final Bitmap bitmap, final float deviceLeft, final float deviceTop, final float deviceRight, final float deviceBottom, final float bitmapLeft, final float bitmapTop, final float bitmapRight, final float bitmapBottom, final int flags, final boolean antiAlias);

    /**
     * Print mode selects flag 1048576, otherwise 4096. The device rect places the page, and the
     * bitmap rect limits what is drawn.
     */
    protected int startRendering(final RectF bitmapRect, final Bitmap bitmap, final RectF deviceRect, final boolean antiAlias) {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("PDFPage.isValid() should be true", this.mParent.isValid());
            Assert.assertNotNull(bitmapRect);
        }
        final long render = this.mNativeRender;
        final float deviceLeft = deviceRect.left;
        final float deviceTop = deviceRect.top;
        final float deviceRight = deviceRect.right;
        final float deviceBottom = deviceRect.bottom;
        final float bitmapLeft = bitmapRect.left;
        final float bitmapTop = bitmapRect.top;
        final float bitmapRight = bitmapRect.right;
        final float bitmapBottom = bitmapRect.bottom;
        int flags;
        if (this.mIntent.isPrintMode()) {
            flags = 1048576;
        }
        else {
            flags = 4096;
        }
        return this.native_startRendering(render, bitmap, deviceLeft, deviceTop, deviceRight, deviceBottom, bitmapLeft, bitmapTop, bitmapRight, bitmapBottom, flags, antiAlias);
    }

    @Override
    public void run() {
        this.rendering = true;
        // Loads on this thread. It returns at once if the page is already loaded or another load
        // is running, and in the latter case the state check below abandons the render.
        this.mParent.parsePage(true);
        // 3: page loading done
        final int loadState = this.mParent.getLoadState();
        if (loadState != 3) {
            this.stopIfRequested();
            this.releaseResources();
            return;
        }
        if (DebugConfig.ENABLED) {
            Assert.assertEquals(3, this.mParent.getLoadState());
        }
        final Bitmap bitmap = this.mIntent.getBitmap();
        final RectF clipRect = this.mIntent.getVisArea();
        final RectF deviceRect = this.calcDisplayRect(this.mIntent.getMatrix());
        final RectF bitmapRect = this.calcVisableRect(deviceRect, bitmap.getWidth(), bitmap.getHeight());
        // mapRect writes the mapped area back into the rect returned by getVisArea.
        if (clipRect != null) {
            this.mIntent.getMatrix().mapRect(clipRect);
            // intersect shrinks bitmapRect to the overlap; with no overlap nothing is drawn, but
            // cleanup still runs.
            if (!bitmapRect.intersect(clipRect)) {
                this.stopIfRequested();
                this.releaseResources();
                return;
            }
        }
        // The result is not used here; renderPage keeps it in state, and getState reports it.
        this.renderPage(bitmap, deviceRect, bitmapRect);
        this.stopIfRequested();
        this.releaseResources();
    }
}
