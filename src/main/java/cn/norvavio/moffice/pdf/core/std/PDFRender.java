/*
 * Base for page renderers that run as Runnables around a native rendering handle. setContext binds
 * the page and intent and creates the handle from the page's handle; subclasses then drive
 * startRendering, continueRendering and closeRendering. Helpers map the page size into display
 * space and clip it to a bitmap, and setEmpty drops the references.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.util.PDFUtil;

public abstract class PDFRender implements Runnable {
	private static final String TAG = Config.DEBUG ? PDFRender.class.getSimpleName() : null;

	/**
	 * Shared no-op stop used when stop() gets null, so mStop is non-null after any stop call.
	 */
	private static final IRenderStop STOP_FLAG = new EmptyRenderStop();

	public static final float NOTE_SIZE = PDFUtil.dpToPx(20);
	public static final float HALF_NOTE_SIZE = NOTE_SIZE * 0.5f;
	protected static final Matrix IDENTITY_MATIRX = new Matrix();

	/**
	 * 渲染一步的页数
	 */
	protected static final int STEP = 200;
	/**
	 * 普通Text抗锯齿
	 */
	protected static final int RENDER_NOMAL_TEXT_SMOOTH_NORMAL = 4096;

	protected static final int RENDER_NOMAL_TEXT_SMOOTH = 1 << 20;

	protected PDFPage mParent;
	protected long mNativeRender;
	protected PDFRenderIntent mIntent;
	protected IRenderStop mStop;

	public abstract boolean isValid();

	public abstract boolean isRuning();
	
	public abstract int getState();

	protected abstract long createRendering(long pageRef);

	protected abstract int startRendering(RectF clip, Bitmap bitmap, RectF rect,
			boolean nightMode);

	protected abstract int continueRendering(int step, long volRef,
			Bitmap bitmap);

	protected abstract int continueRendering(long step, long volRef,
			Bitmap bitmap);

	protected abstract int closeRendering();

	/**
	 * Must run before rendering, since the handle is created here from the page; debug builds
	 * assert that it is non-zero.
	 */
	protected void setContext(PDFPage parent, PDFRenderIntent intent) {
		mParent = parent;
		mIntent = intent;
		mNativeRender = createRendering(parent.getHandle());
		if (Config.DEBUG) {
			Assert.assertTrue(mNativeRender != 0);
		}
	}

	public void stop(IRenderStop stop) {
		mStop = (stop != null) ? stop : STOP_FLAG;
	}

	protected RectF calcDisplayRect(Matrix matrix) {
		RectF displayRect = new RectF();
		mParent.getPageSize(displayRect);
		matrix.mapRect(displayRect);
		return displayRect;
	}
	
	/**
	 * Intersects the display rect with the bitmap bounds, e.g. a display of (-50, 20, 300, 900) in
	 * 200x800 gives (0, 20, 200, 800). With no overlap the result is inverted, which makes it
	 * empty.
	 */
	protected RectF calcVisableRect(RectF display, int width, int height) {
		RectF rect = new RectF();
		rect.left = Math.max(display.left, 0);
		rect.top = Math.max(display.top, 0);
		rect.right = Math.min(display.right, width);
		rect.bottom = Math.min(display.bottom, height);
		return rect;
	}

	/**
	 * Only drops the references and zeroes the handle field; closeRendering is not called here.
	 */
	public void setEmpty() {
		mStop = null;
		mParent = null;
		mIntent = null;
		mNativeRender = 0;
	}

	static class EmptyRenderStop implements IRenderStop {

		@Override
		public void onStop() {
			// Do nothing.
		}
	};
}
