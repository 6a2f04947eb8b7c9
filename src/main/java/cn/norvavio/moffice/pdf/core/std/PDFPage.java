/*
 * Wraps one native PDF page handle in a pooled object: obtain borrows an instance and attaches the
 * document, handle and index, and recycle unloads the page and returns the object to the pool.
 * Loading runs through loadRunnable in slices of 200, either on the caller or on the IO executor.
 * Rendering puts one PDFRender task per intent into renderTasks; each task removes itself when it
 * ends. The page counts as busy while it is parsing, has render tasks, has reference bits set or
 * has a positive reflow count. Threads waiting for idle block on the page's monitor and are woken
 * by notifyAll whenever one of these clears. Page size and display matrices are fetched lazily
 * from native and cached until reset.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.norvavio.base.assertion.Assert;
import debug.DebugConfig;
import cn.norvavio.base.utils.thread.KExecutors;
import android.graphics.Canvas;

import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.annot.PDFAnnotation;
import cn.norvavio.moffice.pdf.core.search.PDFPageSearch;
import cn.norvavio.moffice.pdf.core.sign.PDFSign;
import cn.norvavio.moffice.pdf.core.pool.PdfSharedObjects;

public class PDFPage {
    private static final boolean DEBUG = DebugConfig.ENABLED;
    private PDFDocument document;
    /**
     * Native page pointer; 0 means detached, which makes isValid false. equals and hashCode are
     * based on it alone.
     */
    private long handle;
    private boolean cached;

    /**
     * Filled from native by ensureSize only while empty, under sizeLock; reset empties it so the
     * next use fetches it again.
     */
    private RectF pageBounds = new RectF();

    /**
     * Maps each intent to its running PDFRender. It is synchronized because raster tasks remove
     * themselves from IO threads while other threads add and read entries; a non-empty map makes
     * the page busy.
     */
    private Map renderTasks = Collections.synchronizedMap(new HashMap());

    /**
     * Volatile because parsePage sets it under the page monitor, loadRunnable may clear it on an
     * IO thread, and isBusy reads it without a lock.
     */
    private volatile boolean parsing;

    /**
     * Read by loadRunnable between load slices. Loading clears it when it acts on it, so the next
     * load is not cut short.
     */
    private boolean stopRequested;

    /**
     * -1 means unknown; resolvePageIndex asks native once and keeps the answer.
     */
    private int pageIndex;
    /**
     * Bitmask of holders set by refFlagSet; any set bit keeps the page busy.
     */
    private volatile int referenceFlag;
    private final float[] originPoint = new float[2];
    /**
     * Guards the read-modify-write of referenceFlag and reflowCount. Volatile alone would not make
     * |= or ++ atomic.
     */
    private final Object lock = new Object();
    /**
     * Kept separate from the page monitor so that concurrent size queries fill pageBounds only
     * once.
     */
    private final Object sizeLock = new Object();

    /**
     * The caller owns the borrowed page until recycle; the handle must be non-zero, which is
     * asserted in debug builds.
     */
    public static PDFPage obtain(PDFDocument document, long handle, int index) {
        PDFPage pdfPage = PdfSharedObjects.pdfPagePool.borrowObject();
        pdfPage.setContext(document, handle, index);
        return pdfPage;
    }

    private void setContext(PDFDocument document, long handle, int index) {
        this.document = document;
        this.handle = handle;
        this.pageIndex = index;
        if (DebugConfig.ENABLED) {
            KSLog.v("PDFPage", "setContext: create pdf page: " + index + " " + document.toString());
        }
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("nativePdfPage should not be 0.", handle != 0L);
            Assert.assertTrue("invalid page", isValid());
        }
    }

    /**
     * Native state 0 means loading has not started, so only then is loading started, and the new
     * state is returned. Any other state is returned unchanged, so repeated calls never restart a
     * load; for example, state 3 simply returns 3.
     */
    private int startLoadingIfNeeded() {
        int loadState = getLoadState();
        return loadState == 0 ? native_startLoading(this.handle) : loadState;
    }

    private int continueLoading(int timeSlice) {
        return native_continueLoading(this.handle, timeSlice);
    }

    /**
     * Does nothing on an invalid page. The handle stays set here; recycle zeroes it afterwards.
     */
    public void unload() {
        if (!this.isValid()) {
            return;
        }
        if (DebugConfig.ENABLED) {
            KSLog.d("PDFPage", "unload pdf page: " + this.getPageNumber() + " " + this.document.toString());
        }
        this.native_unloadPage(this.handle);
    }

    /**
     * Synchronized so wait() is legal. The loop is needed because notifyAll fires when any single
     * cause clears, while others may still hold the page. An interrupt is only logged and waiting
     * goes on.
     */
    private synchronized void waitWhileBusy() {
        if (DebugConfig.ENABLED) {
            KSLog.i("PDFPage", "doWait is working = " + this.isBusy() + " mParsing = " + this.parsing + " isRendering() = " + this.hasRenderTasks() + " mReferenceFlag = " + this.referenceFlag + " isReflowWorking() = " + this.isReflowWorking2());
        }
        while (this.isBusy()) {
            try {
                this.wait();
            }
            catch (InterruptedException ex) {
                KSLog.w("PDFPage", "InterruptedException", ex);
            }
        }
    }

    /**
     * Device-to-page matrix: the inverse of displayMatrix.
     */
    private Matrix inverseMatrix;
    /**
     * Page-to-display matrix for the full page bounds at index 0.
     */
    private Matrix displayMatrix;

    /**
     * ensureSize runs first because the page bounds are the clip box for the native display
     * matrix. Both matrices are built together, so either getter fills both.
     */
    private void initMatrices() {
        this.ensureSize();
        this.inverseMatrix = new Matrix();
        this.displayMatrix = this.getDisplayMatrix(this.pageBounds, 0);
        this.displayMatrix.invert(this.inverseMatrix);
    }

    private native int native_addImage(long nativePage, Bitmap bitmap, float left, float top, float right, float bottom);

    private native int native_addJpegImage(long nativePage, String path, float left, float top, float right, float bottom);

    private native int native_continueLoading(long nativePage, long timeSlice);

    private native int native_displayAnnot(long nativePage, Bitmap bitmap, float left, float top, float right, float bottom);

    /**
     * Fills nine values in Matrix.setValues order and returns 0 on success, as getDisplayMatrix
     * relies on.
     */
    private native int native_getDisplayMatirx(long nativePage, float[] matrix, RectF clipBox, int index);

    /**
     * The states used in this code are 0 not started, 1 more to load, 3 loaded, and -1 error.
     */
    private native int native_getLoadState(long nativePage);

    private native int native_getPageIndex(long nativePage);

    private native void native_getPageSize(long nativePage, RectF pageSize);

    private native boolean native_isValid(long nativePage);

    private native int native_startLoading(long nativePage);

    private native int native_unloadPage(long nativePage);

    /**
     * If native also reports -1, -2 is returned, so getPageNumber then yields -1.
     */
    private int resolvePageIndex() {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + (this.pageIndex + 1), this.isValid());
        }
        if (this.pageIndex == -1) {
            this.pageIndex = this.native_getPageIndex(this.handle);
        }
        return this.pageIndex == -1 ? -2 : this.pageIndex;
    }

    /**
     * A page whose native size comes back empty is queried again on every call.
     */
    private void ensureSize() {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + this.getPageNumber(), this.isValid());
        }
        Object object = this.sizeLock;
        synchronized (object) {
            if (this.pageBounds.isEmpty()) {
                this.native_getPageSize(this.handle, this.pageBounds);
            }
            return;
        }
    }

    private boolean isReflowWorking2() {
        return this.reflowCount > 0;
    }

    public boolean isCached() {
        return this.cached;
    }

    /**
     * The four conditions are read without a lock, so the result is only a snapshot.
     */
    public boolean isBusy() {
        return this.parsing || this.hasRenderTasks() || this.referenceFlag != 0 || this.isReflowWorking2();
    }

    /**
     * Only starts native loading, without continuing it and without setting parsing, so isBusy
     * does not show it.
     */
    public void preload() {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + this.getPageNumber(), this.isValid());
        }
        this.startLoadingIfNeeded();
    }

    /**
     * Synchronized, so checking and setting parsing cannot race with another parsePage call. It
     * returns at once if a load is already running or the state is 3. In that case a synchronous
     * caller does not wait, and the state may still be 1. With sync true, loading runs on the
     * caller's thread until it is done or stopped.
     */
    public synchronized void parsePage(boolean sync) {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + this.getPageNumber(), this.isValid());
        }
        if (this.parsing || this.getLoadState() == 3) {
            return;
        }
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("parse state == error ", this.getLoadState() != -1);
        }
        this.parsing = true;
        if (sync) {
            this.loadRunnable.run();
        }
        else {
            KExecutors.executeOnIOThread(this.loadRunnable);
        }
    }

    // Loads the page in slices while the native state reports "to be continued" (1).
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts or resumes loading, then continues in slices of 200 while the state is 1.
            // stopRequested is checked before each further slice, so a stop leaves the page partly
            // loaded at state 1; a later parsePage resumes from there, because
            // startLoadingIfNeeded does not restart a state other than 0.
            for (int loadState = PDFPage.this.startLoadingIfNeeded(); loadState == 1; loadState = PDFPage.this.continueLoading(200)) {
                if (!PDFPage.this.stopRequested) {
                    continue;
                }
                PDFPage.this.stopRequested = false;
                break;
            }
            // parsing is cleared before the notify, so woken waiters see it in isBusy.
            PDFPage.this.parsing = false;
            synchronized (PDFPage.this) {
                PDFPage.this.notifyAll();
            }
        }
    };

    /**
     * Waiters are woken only when no task is left, because isBusy stays true until then.
     */
    public PDFRender removeRenderTask(PDFRenderIntent intent) {
        PDFRender task = (PDFRender) this.renderTasks.remove(intent);
        if (!this.hasRenderTasks()) {
            synchronized (this) {
                this.notifyAll();
            }
        }
        return task;
    }

    /**
     * A waiting intent runs PDFPageRender on the caller's thread and returns after it finishes.
     * Any other intent runs PDFPageRaster on the IO executor and returns at once. The task is put
     * in the map before it runs, so isBusy and isWorking see it. The map holds one entry per
     * intent.
     */
    public void renderImage(PDFRenderIntent intent) {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + this.getPageNumber(), this.isValid());
            Assert.assertNotNull(intent);
            KSLog.d("PDFPage", "renderImage: intent " + intent.hashCode() + " page " + this.resolvePageIndex());
        }
        if (intent.isWait()) {
            PDFPageRender pdfPageRender = PDFPageRender.obtain(this, intent);
            this.renderTasks.put(intent, pdfPageRender);
            pdfPageRender.run();
        }
        else {
            PDFPageRaster pdfPageRaster = PDFPageRaster.obtain(this, intent);
            this.renderTasks.put(intent, pdfPageRaster);
            KExecutors.executeOnIOThread(pdfPageRaster);
        }
    }

    /**
     * Clears every piece of state back to detached, then wakes any thread in waitWhileBusy so it
     * checks isBusy again.
     */
    public void reset() {
        this.document = null;
        this.handle = 0L;
        this.pageBounds.setEmpty();
        this.parsing = false;
        this.stopRequested = false;
        this.renderTasks.clear();
        this.pageIndex = -1;
        this.referenceFlag = 0;
        this.reflowCount = 0;
        this.inverseMatrix = null;
        this.displayMatrix = null;
        final float[] originPoint = this.originPoint;
        final float[] array = originPoint;
        final int n = 0;
        final float n2 = 0.0f;
        originPoint[n] = n2;
        array[n + 1] = n2;
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * If the page is idle, the callback runs at once. Otherwise stopRequested is set, but only
     * loadRunnable reads it, so render tasks, reference bits and reflows must clear on their own
     * before this call returns. The callback runs on the caller's thread.
     */
    public void stopWorking(IRenderStop stop) {
        if (!this.isBusy()) {
            if (stop != null) {
                stop.onStop();
            }
            return;
        }
        if (DebugConfig.ENABLED) {
            KSLog.i("PDFPage", "stopWorking is working = " + this.isBusy() + " mParsing = " + this.parsing + " isRendering() = " + this.hasRenderTasks() + " mReferenceFlag = " + this.referenceFlag + " isReflowWorking() = " + this.isReflowWorking2());
        }
        this.stopRequested = true;
        while (this.isBusy()) {
            this.waitWhileBusy();
        }
        this.stopRequested = false;
        if (stop != null) {
            stop.onStop();
        }
        if (DebugConfig.ENABLED) {
            KSLog.i("PDFPage", "stopWorked");
        }
    }

    /**
     * Two pages are equal when their native handles match, in line with hashCode; two detached
     * pages with handle 0 are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PDFPage)) {
            return false;
        }
        final PDFPage pdfPage = (PDFPage) o;
        final boolean b = this.handle == pdfPage.handle;
        if (DebugConfig.ENABLED && b) {
            Assert.assertTrue("(mIndex == rhs.mIndex) should be true.", this.getPageNumber() == pdfPage.getPageNumber());
        }
        return b;
    }

    /**
     * Changed only under lock, by refReflowInc and refReflowDec; it is volatile for the lock-free
     * reads in isBusy.
     */
    private volatile int reflowCount;

    /**
     * imageRect is given in device coordinates and is mapped to page coordinates in place, so the
     * caller's rect changes. A native result of 0 or more counts as success.
     */
    public boolean addImage(Bitmap bitmap, RectF imageRect) {
        this.getDeviceToPageMatrix().mapRect(imageRect);
        return this.native_addImage(this.handle, bitmap, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom) >= 0;
    }

    public boolean addJpegImage(String imagePath, RectF imageRect) {
        this.getDeviceToPageMatrix().mapRect(imageRect);
        return this.native_addJpegImage(this.handle, imagePath, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom) >= 0;
    }

    /**
     * rect is passed unmapped; PDFPageRaster passes its device rect. The native result is
     * discarded.
     */
    public void displayAnnot(Bitmap bitmap, RectF rect) {
        this.native_displayAnnot(this.handle, bitmap, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The page is unloaded and detached only while both it and its document are still valid. It is
     * returned to the pool in every case, so the caller must not use it afterwards.
     */
    public synchronized void recycle() {
        if (this.document != null && this.document.isValid() && this.isValid()) {
            this.unload();
            this.handle = 0L;
            this.document = null;
        }
        PdfSharedObjects.pdfPagePool.returnObject(this);
    }

    /**
     * Returns a new Matrix on each call, or null when native does not return 0.
     */
    public Matrix getDisplayMatrix(final RectF rectF, final int n) {
        final float[] array = new float[9];
        if (this.native_getDisplayMatirx(this.handle, array, rectF, n) == 0) {
            final Matrix matrix = new Matrix();
            matrix.setValues(array);
            return matrix;
        }
        return null;
    }

    /**
     * 1-based: index 0 gives page 1.
     */
    public final int getPageNumber() {
        return this.resolvePageIndex() + 1;
    }

    /**
     * Returns the right edge, which equals the width when the bounds start at 0.
     */
    public float getWidth() {
        this.ensureSize();
        return this.pageBounds.right;
    }

    public float getHeight() {
        this.ensureSize();
        return this.pageBounds.bottom;
    }

    public int getLoadState() {
        if (DebugConfig.ENABLED) {
            Assert.assertTrue("disposed page " + this.getPageNumber(), this.isValid());
        }
        return this.native_getLoadState(this.handle);
    }

    @Override
    public String toString() {
        return "Index : " + this.resolvePageIndex() + ", handle : " + Long.toHexString(this.handle);
    }

    /**
     * Synchronized so the lazy build happens once. Every caller shares the same cached instance.
     */
    public synchronized Matrix getDeviceToPageMatrix() {
        if (this.inverseMatrix == null) {
            this.initMatrices();
        }
        return this.inverseMatrix;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the handle into the lower 32.
        return (int)(this.handle ^ this.handle >> 32);
    }

    /**
     * The zero check comes first, so native is never asked about handle 0.
     */
    public final boolean isValid() {
        return this.handle != 0L && this.native_isValid(this.handle);
    }

    public boolean hasRenderTasks() {
        return !this.renderTasks.isEmpty();
    }

    public final long getHandle() {
        return this.handle;
    }

    /**
     * Copies the bounds into the caller's rect, so the cached bounds cannot be changed through it.
     */
    public void getPageSize(final RectF rectF) {
        this.ensureSize();
        rectF.left = this.pageBounds.left;
        rectF.top = this.pageBounds.top;
        rectF.right = this.pageBounds.right;
        rectF.bottom = this.pageBounds.bottom;
    }

    public PDFDocument getParentFile() {
        return this.document;
    }

    /**
     * The page-to-display matrix of initMatrices; getDeviceToPageMatrix is its inverse.
     */
    public synchronized Matrix getPageMatrix() {
        if (this.displayMatrix == null) {
            this.initMatrices();
        }
        return this.displayMatrix;
    }

    /**
     * Users such as a text page or a search hold the page with their own flag bit; the page stays
     * busy until every bit is reset.
     */
    public void refFlagSet(int flag) {
        // A bitmask, not a count: setting the same bit twice is undone by one reset. For example,
        // setting 1 and then 2 gives 3; resetting 1 leaves 2, so the page is still busy.
        synchronized (this.lock) {
            this.referenceFlag |= flag;
        }
    }

    public void refFlagReset(int flag) {
        synchronized (this.lock) {
            this.referenceFlag &= ~flag;
        }
        // Waiters are woken only when the whole page is idle, as in removeRenderTask.
        if (!this.isBusy()) {
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    /**
     * A counter, unlike the flags, so each increment needs a matching refReflowDec.
     */
    public void refReflowInc() {
        synchronized (this.lock) {
            this.reflowCount++;
        }
    }

    public void refReflowDec() {
        synchronized (this.lock) {
            this.reflowCount--;
        }
        if (!this.isBusy()) {
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    /**
     * Held by a reference flag or a reflow; the page cache keeps such pages.
     */
    public boolean isInUse() {
        return this.referenceFlag != 0 || this.isReflowWorking2();
    }

    /**
     * True only when a task exists for the intent and that task reports itself running.
     */
    public boolean isRendering(PDFRenderIntent intent) {
        PDFRender task = (PDFRender) this.renderTasks.get(intent);
        return task != null && task.isRuning();
    }

    /**
     * A task of the intent is queued or running.
     */
    public boolean isWorking(PDFRenderIntent intent) {
        return this.renderTasks.containsKey(intent);
    }

    /**
     * The task of the intent gets the stop and calls it back when it ends; with no task the
     * callback runs at once.
     */
    public void stopRendering(PDFRenderIntent intent, IRenderStop stop) {
        PDFRender task = (PDFRender) this.renderTasks.get(intent);
        if (task != null) {
            task.stop(stop);
        } else if (stop != null) {
            stop.onStop();
        }
    }

    /**
     * Like stopRendering, but blocks until the intent's task has left the page. removeRenderTask
     * wakes waiters only when the last task is gone, so the wait looks again every 10 ms.
     */
    public void stopWorking(PDFRenderIntent intent, IRenderStop stop) {
        PDFRender task = (PDFRender) this.renderTasks.get(intent);
        if (task != null) {
            // The task is stopped without a callback; this method runs the caller's callback
            // itself after the wait.
            task.stop(null);
            synchronized (this) {
                while (this.renderTasks.containsKey(intent)) {
                    try {
                        this.wait(10);
                    } catch (InterruptedException ex) {
                        KSLog.w("PDFPage", "InterruptedException", ex);
                    }
                }
            }
        }
        if (stop != null) {
            stop.onStop();
        }
    }

    /**
     * Draws the whole page onto the canvas, through its current matrix.
     */
    public void print(Canvas canvas, int renderFlags) {
        new PDFPrinterRender(this, canvas).run();
    }

    /**
     * Native fills a new rect on each call.
     */
    public RectF getBBox() {
        RectF box = new RectF();
        this.native_getBBox(this.handle, box);
        return box;
    }

    /**
     * Returns null when native does not return 0.
     */
    public RectF calcContentBounds() {
        RectF bounds = new RectF();
        return this.native_calcContentBounds(this.handle, bounds) == 0 ? bounds : null;
    }

    public HitResult hitTest(float x, float y, int linkHighlight) {
        return this.native_hitTest(this.handle, x, y, linkHighlight);
    }

    /**
     * True when native returns 0; imageRect receives the image's bounds.
     */
    public boolean getImage(float x, float y, RectF imageRect) {
        return this.native_getImage(this.handle, x, y, imageRect) == 0;
    }

    public boolean saveImage(float x, float y, String path) {
        return this.native_saveImage(this.handle, x, y, path) == 0;
    }

    /**
     * A native handle of 0 yields null. The search is given the 1-based page number.
     */
    public PDFPageSearch getPageSearch() {
        long search = this.native_newPageSearch(this.handle);
        return search == 0L ? null : new PDFPageSearch(search, this.getPageNumber());
    }

    /**
     * A signature goes onto the page as its image, in its display rect.
     */
    public boolean writeSignToCore(PDFSign sign) {
        // The sign's rect is copied first, because addImage maps its rect in place.
        return this.addImage(sign.getBitmap(), new RectF(sign.getRect()));
    }

    /**
     * Adds a native annotation of the type (the type's name is the native one) and returns its
     * handle.
     */
    public long addAnnotation(PDFAnnotation.Type type) {
        return this.native_addAnnotation(this.handle, type.name());
    }

    public void deleteAnnot(PDFAnnotation annotation) {
        this.native_deleteAnnot(this.handle, annotation.getHandle());
    }

    /**
     * Wraps the native annotation handle together with this page.
     */
    public PDFAnnotation obtainAnnotByHandle(long annotationHandle) {
        return PDFAnnotation.instanceAnnotation(this, annotationHandle);
    }

    private native long native_addAnnotation(long nativePage, String type);

    private native int native_deleteAnnot(long nativePage, long annotation);

    private native void native_getBBox(long nativePage, RectF box);

    private native int native_calcContentBounds(long nativePage, RectF bounds);

    private native HitResult native_hitTest(long nativePage, float x, float y, int linkHighlight);

    private native int native_getImage(long nativePage, float x, float y, RectF imageRect);

    private native int native_saveImage(long nativePage, float x, float y, String path);

    private native long native_newPageSearch(long nativePage);

    /**
     * What lies under a point of the page, as the native page reports it.
     */
    public static class HitResult {
    }
}
