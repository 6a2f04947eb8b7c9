/*
 * Renders one page directly onto a caller's Canvas in a single synchronous pass. run parses the
 * page, renders into a canvas-sized bitmap borrowed from BitmapCache, draws annotations over it,
 * paints it onto the canvas, and returns the bitmap to the pool. The display rect comes either
 * from mapping the page size through the canvas matrix or from the caller.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PDFPrinterRender extends PDFPageRender {
	private static final String TAG = "PDFPrinterRender";
	protected Canvas mCanvas;
	protected RectF mDisplayRect;
	protected boolean mNightMode;
	
	public PDFPrinterRender(PDFPage page, Canvas canvas) {
		super(page, null);
		mCanvas = canvas;
		// The page size mapped through the canvas's current matrix gives where the page lands in
		// device pixels.
		mDisplayRect = calcDisplayRect(canvas.getMatrix());
		mNightMode = false;
	}
	
	public PDFPrinterRender(PDFPage page, Canvas canvas, RectF rect, boolean nightmode) {
		super(page, null);
		mCanvas = canvas;
		mDisplayRect = rect;
		mNightMode = nightmode;
	}
	
	@Override
	protected int startRendering(RectF clip, Bitmap bitmap, RectF rect, boolean nightMode) {
		
		if (Config.DEBUG) {
			Assert.assertTrue("PDFPage.isNativeValid() should be true", mParent.isValid());
			Assert.assertNotNull(clip);
		}
		return native_startRendering(mNativeRender, //
				bitmap, //
				rect.left, //
				rect.top, //
				rect.right, //
				rect.bottom, //
				clip.left, //
				clip.top, //
				clip.right, //
				clip.bottom, //
				0, //
				nightMode);
	}

	@Override
	protected int continueRendering(int step, long volRef, Bitmap bitmap) {
		if (Config.DEBUG) {
			Assert.assertTrue("isValid() should be true.", isValid());
		}
		return native_continueRendering(mNativeRender, step, volRef, bitmap);
	}

	@Override
	public void run() {
		mParent.parsePage(true);
		Bitmap bitmap = BitmapCache.getInstance().obtain(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		int save = mCanvas.save();
		// With the identity matrix, the display rect and the bitmap are both in device pixels, so
		// clipping and drawing line up; restoreToCount later puts back the caller's matrix and
		// clip.
		mCanvas.setMatrix(IDENTITY_MATIRX);
		mCanvas.clipRect(mDisplayRect);
		Rect clip = mCanvas.getClipBounds();
		// An empty clip bound falls back to using the whole display rect as the clip.
		if (clip.isEmpty()) {
			startRendering(mDisplayRect, bitmap, mDisplayRect, mNightMode);
		} else {
			startRendering(new RectF(clip), bitmap, mDisplayRect, mNightMode);
		}

		// Called once with the largest int as the step count rather than in STEP-sized chunks;
		// debug builds assert that the result is 3.
		int result = continueRendering(Integer.MAX_VALUE, 0, bitmap);
		if (Config.DEBUG) {
			Assert.assertTrue("print render faild", result == 3);
		}
		closeRendering();
		mParent.displayAnnot(bitmap, mDisplayRect);
		mCanvas.drawBitmap(bitmap, IDENTITY_MATIRX, null);
		mCanvas.restoreToCount(save);
		BitmapCache.getInstance().release(bitmap);
	}
	
	/**
	 * Pool of at most four bitmaps behind a lazily created singleton, with synchronized access.
	 */
	public static class BitmapCache {
		private static final int MAX_POOL_SIZE = 4;
		private static final String TAG = Config.DEBUG ? BitmapCache.class.getSimpleName() : null;
		private static BitmapCache sInstance;
		
		private List<Bitmap> mPool;
		
		public static final synchronized BitmapCache getInstance() {
			if (sInstance == null) {
				sInstance = new BitmapCache();
			}
			return sInstance;
		}
		
		/**
		 * Recycles the pooled bitmaps and drops the singleton; the next getInstance builds a new,
		 * empty pool.
		 */
		public static final synchronized void dispose() {
			if (sInstance != null) {
				sInstance.clear();
				sInstance = null;
			}
			if (Config.DEBUG) {
				KSLog.d(TAG, "BitmapCache dispose"); 
			}
		}
		
		public BitmapCache() {
			mPool = new LinkedList<Bitmap>();
		}
		
		/**
		 * Only an exact match on width, height and config is reused, and it leaves the pool until
		 * released; otherwise a new bitmap is created.
		 */
		public synchronized Bitmap obtain(int width, int height, Bitmap.Config config) {
			Bitmap bitmap;
			for (Iterator<Bitmap> it = mPool.iterator(); it.hasNext(); ) {
				bitmap = it.next();
				if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
					it.remove();
					return bitmap;
				}
			}
			return Bitmap.createBitmap(width, height, config);
		}
		
		public synchronized void release(Bitmap bitmap) {
			// When the pool is full, the oldest entry at the head is recycled before appending, so
			// a caller must stop using a bitmap once it has been released.
			if (mPool.size() >= MAX_POOL_SIZE) {
				Bitmap oldest = mPool.remove(0);
				if (Config.DEBUG) {
					KSLog.d(TAG, "recycle Bitmap width = " + oldest.getWidth() + "; height = " + oldest.getHeight());
				}
				oldest.recycle();
			}
			mPool.add(bitmap);
		}
		
		public synchronized void clear() {
			for (Iterator<Bitmap> it = mPool.iterator(); it.hasNext();) {
				it.next().recycle();
				it.remove();
			}
		}
	}
}
