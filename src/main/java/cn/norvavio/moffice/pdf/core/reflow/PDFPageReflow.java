/*
 * Wraps a native reflow object for one PDF page: it lays the page's content out again in a column
 * of a given size and splits it into sub-pages. createPageReflow builds it by borrowing the shared
 * page from PDFPageService and marking that page as used by a reflow. reflow() then drives native
 * layout in 200 ms slices until it finishes or the object closes. render or renderMagnifier then
 * draw a sub-page into an ARGB bitmap and copy it onto a Canvas. The margins fix the display rect,
 * and dividing that rect's size by the font scale gives the layout size sent to native code. close
 * releases both the native handle and the page reference.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.common.BasePageCache;
import cn.norvavio.moffice.pdf.core.common.RenderColorMode;
import cn.norvavio.moffice.pdf.core.search.PDFPageReflowSearch;
import cn.norvavio.moffice.pdf.core.shared.PDFBitmap;
import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.std.PDFPage;
import cn.norvavio.moffice.pdf.core.util.IStopListener;
import cn.norvavio.moffice.pdf.core.util.JNIUtils;

public class PDFPageReflow extends BasePageCache
{
	private final static String TAG = "PDFPageReflow";
	/**
	 * Set by startWorking and cleared by endWorking around each reflow and render call; isWorking
	 * reads it.
	 */
	private boolean mIsWorking = false;
	private boolean mIsStopped = false;
	/**
	 * Set once by close. The reflow and render loops check it between native slices, so they stop
	 * before using a handle that has been zeroed.
	 */
	private boolean mIsClosed = false;
	private IStopListener mStopListen;
	/**
	 * Native reflow handle. close sets it to zero, and isValid treats zero as invalid without
	 * calling native code.
	 */
	private long mNativePageReflow;
	
	/**
	 * 段落行距 
	 */
	private float mLineSpace;
	/**
	 * 段落首行缩进
	 */
	private float mTopIndent;
	/**
	 * 排版区域宽
	 */
	private float mWidth;
	/**
	 * 排版区域高. 
	 */
	private float mHeight;
	
	/**
	 * Divisor from display size to layout size. For example, a display width of 550 with a scale
	 * of 1.1 gives a layout width of 500, so a larger scale fits fewer units per line.
	 */
	private float mFontScale;
	
	/**
	 * Progressive states returned by native calls; only TOBECONTINUED keeps the reflow and render
	 * loops running.
	 */
	private static final int PROGRESSIVESTATE_ERROR = -1;	// 错误.
	private static final int PROGRESSIVESTATE_STARTUP = 0;	// 尚未开始
	private static final int PROGRESSIVESTATE_TOBECONTINUED = 1;// 继续
	private static final int PROGRESSIVESTATE_STOPPED = 2;	// 停止
	private static final int PROGRESSIVESTATE_FINISHED = 3;	// 完成
	
	/**
	 * Time slice for each continueReflowing or continueRendering call; the native rendering
	 * parameter names it in milliseconds.
	 */
	private static final int WORK_INTERVAL = 200;
	private boolean mHasCallback;
	private PDFMargin mMargin;
	
	/**
	 * Shared page from PDFPageService. Its reflow reference count is raised at creation and
	 * lowered in close.
	 */
	private PDFPage mPageRecycle = null;
	
	/**
	 * pageWidth and pageHeight from BasePageCache are set to the reflow area, not to the source
	 * page size.
	 */
	private PDFPageReflow(long handle, int pageNum, PDFReflowParams reflowParams) {
		super();
		mNativePageReflow = handle;
		mWidth = reflowParams.width;
		mHeight = reflowParams.height;
		this.pageNum = pageNum;
		this.pageWidth = reflowParams.width;
		this.pageHeight = reflowParams.height;
		this.mFontScale = reflowParams.fontScale;
		this.mLineSpace = reflowParams.lineSpace;
		this.mMargin = reflowParams.margin;
	}
	
	@SuppressWarnings("serial")
	public static PDFPageReflow createPageReflow(PDFDocument doc, int pageNum,
			PDFReflowParams reflowParams) {
		if (Config.DEBUG) {
			Assert.assertTrue("pageNum smaller then 1, curr:" + pageNum, pageNum >= 1);
			Assert.assertTrue("pageNum bigger then max page, curr:" + pageNum, pageNum <= doc.getPageCount());
		}
		PDFPageReflow pageReflow = null;
		// This Long is handed to native_createPageReflow, then unboxed as the reflow handle.
		Long handle = JNIUtils.initialNativeHandle();
		int errCode = native_createPageReflow(handle);
		// On a non-zero error code no object is built, pageReflow stays null, and the assertion
		// below reports it.
		if (0 == errCode){
			
			pageReflow = new PDFPageReflow(handle, pageNum, reflowParams);
			
			//服用page，标志reflow开始使用
			pageReflow.mPageRecycle = PDFPageService.getInstance().getPage(pageNum);
			// If no shared page exists, the new native reflow is closed here so it is not leaked,
			// and null is returned.
			if (null == pageReflow.mPageRecycle) {
				native_close(handle);
				return null;
			}
			// Marks the page as in use by a reflow and parses it before any layout runs.
			pageReflow.mPageRecycle.refReflowInc();
			pageReflow.mPageRecycle.parsePage(true);
			
			KSLog.i(TAG, "createPageReflow: reflow page created: " + pageNum);
		}
		
		Assert.assertNotNull("pageReflow should not be null", pageReflow);
		return pageReflow;
	}
	
	private native static int native_createPageReflow(Long ptr);
	
	/**
	 * Passes the layout size from getReflowWidth/getReflowHeight, plus the shared page handle
	 * looked up by pageNum, to start native layout.
	 */
	private synchronized int startReflowing(float dev_x, float dev_y, boolean use_zoom) {
		float width = getReflowWidth();
		float height = getReflowHeight();
		int progressiveReturn = native_startReflowing(mNativePageReflow, 
				PDFPageService.getInstance().getHandle(pageNum), width, height, mFontScale, mLineSpace, dev_x, dev_y, use_zoom);
		Assert.assertTrue("ret should be TOBECONTINUED or FINISHED", 
				progressiveReturn == PROGRESSIVESTATE_TOBECONTINUED || progressiveReturn == PROGRESSIVESTATE_FINISHED);
		return progressiveReturn;
	}
	
	private native int native_startReflowing(long pageReflowHand, long pageHand, float colum_width, float height, 
			float fontScaleFactor, float lineSpace, float startX, float startY, boolean useZoom);
	
	private synchronized int continueReflowing(int time) {
		int progressiveReturn = native_continueReflowing(mNativePageReflow, time);
		Assert.assertTrue("ret should be TOBECONTINUED or FINISHED", 
				progressiveReturn == PROGRESSIVESTATE_TOBECONTINUED || progressiveReturn == PROGRESSIVESTATE_FINISHED);
		return progressiveReturn;
	}
	
	private native int native_continueReflowing(long handle, int time);
	
	private synchronized void closeReflowing() {
		native_closeReflowing(mNativePageReflow);
	}
	
	private native int native_closeReflowing(long handle);
	
	/**
	 * Lays out from the origin without zoom. progressiveReturn starts at STARTUP (0), so if the
	 * object is already closed the loop is skipped. closeReflowing is skipped once closed, because
	 * the handle is then zero.
	 */
	public synchronized void reflow() {
		startWorking();    
		//将所有不作为中间方法中断的地方都列在这里，频繁检查，提供原子性，像修改页码、字体大小
		//等操作，优先级高于排版，不能被锁住而非要等到排版完成时才执行
		int progressiveReturn = 0;
		if (!isClose()) {
			progressiveReturn = startReflowing(0, 0, false);
		}
		while (!isClose() && progressiveReturn == PROGRESSIVESTATE_TOBECONTINUED) {
			progressiveReturn = continueReflowing(WORK_INTERVAL);
		}
		if (!isClose()) {
			closeReflowing();
		}
		endWorking();
	}
	
	/**
	 * Same loop as reflow(), but native layout starts at the given device point and zoom flag.
	 */
	public synchronized void reflow(float dev_x, float dev_y, boolean use_zoom) {
		startWorking();    
		//将所有不作为中间方法中断的地方都列在这里，频繁检查，提供原子性，像修改页码、字体大小
		//等操作，优先级高于排版，不能被锁住而非要等到排版完成时才执行
		int progressiveReturn = 0;
		if (!isClose()) {
			progressiveReturn = startReflowing(dev_x, dev_y, use_zoom);
		}
		while (!isClose() && progressiveReturn == PROGRESSIVESTATE_TOBECONTINUED) {
			progressiveReturn = continueReflowing(WORK_INTERVAL);
		}
		if (!isClose()) {
			closeReflowing();
		}
		endWorking();
	}
	
	public synchronized int getSubPageCount() {
		return native_getSubPageCount(mNativePageReflow);
	}
	
	private native int native_getSubPageCount(long pageReflowHandle);
	
	/**
	 * Example: with a reflow height of 800 and 300 units left at the bottom, the next page's
	 * content starts at 500. A remaining height of zero or less returns -1.
	 */
	public synchronized float getNextPageTopIndent() {
		float bRemainHeight = getBottomRemainHeight();
		if (bRemainHeight > 0) {
			return getReflowHeight() - bRemainHeight;
		}
		return -1;
	}
	
	/**
	 * Mirror of getNextPageTopIndent, using the space left at the top. For example, height 800
	 * with 200 left at the top gives 600, and zero or less gives -1.
	 */
	public synchronized float getPrevPageBottomIndent() {
		float tRemainHeight = getTopRemainHeight();
		if (tRemainHeight > 0) {
			return getReflowHeight() - tRemainHeight;
		}
		return -1;
	}
	
	public synchronized float getTopRemainHeight() {
		return native_getTopRemainHeight(mNativePageReflow);
	}
	
	private native float native_getTopRemainHeight(long pageReflowHandle);

	public synchronized float getBottomRemainHeight() {
		return native_getBottomRemainHeight(mNativePageReflow);
	}
	
	private native float native_getBottomRemainHeight(long pageReflowHandle);
	
	private boolean isClose() {
		return mIsClosed;
	}
	
	/**
	 * Safe to call more than once; only the first call closes the handle and releases the shared
	 * page.
	 */
	public synchronized void close() {
		if (!mIsClosed) {
			
			if (Config.DEBUG) {
				KSLog.i(TAG, "reflow page closed: " + pageNum);
			}
			
			native_close(mNativePageReflow);
			mNativePageReflow = 0;
			
			//釋放重用
			mPageRecycle.refReflowDec();
			
			mIsClosed = true;
		}
	}
	
	private static native int native_close(long pageReflowHandle);
	
	/**
	 * 绘制放大镜内容.
	 * 先创建一个bitmap,　在bitmap上画, 再画到canvas上.
	 * @param canvas 呈现图片的画布
	 * @param subPageIndex 子页index
	 * @param colorMode 色彩模式
	 * @param rect 绘制区域
	 */
	public synchronized void renderMagnifier(Canvas canvas, int subPageIndex,
			RenderColorMode colorMode, Rect rect) {
		// Renders the whole canvas size in one continueRendering call, with Integer.MAX_VALUE as
		// the time limit, instead of in slices. It draws under the same bitmap lock as render.
		startWorking();
		if (isClose()) {
			endWorking();
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		PDFBitmap UIbitmap = PDFBitmap.createARGB(width, height, 0);
		long hand = startRendering(UIbitmap.getHandle(), subPageIndex, rect, colorMode);
		continueRendering(hand, Integer.MAX_VALUE);
		closeRendering(hand);
		synchronized (ReflowUtil.BITMAP_LOCK) {
			canvas.drawBitmap(UIbitmap.getPixels(), 0, width, 0, 0, width, height, true, null);
		}
		
		UIbitmap.dispose();
		endWorking();
	}
	
	/**
	 * 绘制一页中的子页.
	 * @param canvas 呈现此页内容的画布
	 * @param subPageIndex 子页index
	 * @param colorMode 色彩模式
	 * @return 绘制结果
	 */
	public synchronized PDFReflowViewLogic.RenderResult render(Canvas canvas, int subPageIndex, 
			RenderColorMode colorMode) {
		// The bitmap takes the full occupied size, while the margin-inset display rect tells
		// native code where to draw.
		startWorking();
		int width = getOccupyWidth();
		int height = getOccupyHeight();
		PDFBitmap UIbitmap = PDFBitmap.createARGB(width, height, 0);
		Rect rect = getDispRect();
		
		// A closed object still disposes the bitmap it just made, and reports RR_ERROR.
		if (isClose()) {
			UIbitmap.dispose();
			endWorking();
			return PDFReflowViewLogic.RenderResult.RR_ERROR;
		}
		long hand = startRendering(UIbitmap.getHandle(), subPageIndex, rect, colorMode);
		if (Config.DEBUG) {
			KSLog.i(TAG, String.format("start page reflow render: %s-%s", pageNum, subPageIndex));
		}
		
		// prog starts at 0, so the loop below is entered only if the first slice returns
		// TOBECONTINUED.
		int prog = 0;
		if (!isClose()) {
			prog = continueRendering(hand, WORK_INTERVAL);
		}
		while (!isClose() && prog == PROGRESSIVESTATE_TOBECONTINUED) {
			prog = continueRendering(hand, WORK_INTERVAL);
		}
		if (!isClose()) {
			closeRendering(hand);
		}
		
		if (Config.DEBUG) {
			KSLog.i(TAG, String.format("end page reflow render: %s-%s", pageNum, subPageIndex));
		}
	
		// Drawing happens after the loop however it ended, including when the object closed during
		// rendering.
		PDFReflowViewLogic.RenderResult result = drawToUIBitmap(canvas, subPageIndex, width, height, UIbitmap);
		UIbitmap.dispose();
		endWorking();
		return result;
	}

	/**
	 * For a ReflowCanvas whose bitmap has been deleted, drawing is skipped and RR_ERROR returned.
	 * Other canvases are always drawn on. ReflowUtil.BITMAP_LOCK is held so the check and the draw
	 * happen together.
	 */
	private PDFReflowViewLogic.RenderResult drawToUIBitmap(Canvas canvas, int subPageIndex, int width, int height, PDFBitmap UIbitmap) {
		PDFReflowViewLogic.RenderResult result = PDFReflowViewLogic.RenderResult.RR_OK;
		synchronized (ReflowUtil.BITMAP_LOCK) {
			if (canvas instanceof ReflowCanvas) {
				if (!((ReflowCanvas)canvas).isBitmapDelected()) {
					canvas.drawBitmap(UIbitmap.getPixels(), 0, width, 0, 0, width, height, true, null);
				} else {
					result = PDFReflowViewLogic.RenderResult.RR_ERROR;
					if (Config.DEBUG) {
						KSLog.i(TAG, String.format("bitmap was recycled: %d-%d, %s"
								, pageNum, subPageIndex, ((ReflowCanvas)canvas).getBitmapString()));
					}
				}
			} else {
				canvas.drawBitmap(UIbitmap.getPixels(), 0, width, 0, 0, width, height, true, null);
			}
		}
		return result;
	}
	
	/**
	 * The color mode becomes the shared option handle from PDFPageReflowOption. The returned
	 * render handle must be passed to continueRendering and closeRendering.
	 */
	private synchronized long startRendering(long native_bitmap, int subPageIndex, 
			Rect rect, RenderColorMode colorMode) {
		return native_startRendering(mNativePageReflow, 
				native_bitmap, subPageIndex, rect, PDFPageReflowOption.getHandle(colorMode));
	}
	
	private native long native_startRendering(long pageReflowHand, long bitmapHand, int subpageIndex, 
			Rect dispPageSze, long reflowRenderOptions);
	
	private synchronized int continueRendering(long hand, int time) {
		return native_continueRendering(mNativePageReflow, hand, time);
	}
	
	private native int native_continueRendering(long pageReflowHand, long hand, long timeMS);
	
	private synchronized void closeRendering(long hand) {
		native_closeRendering(mNativePageReflow, hand);
	}
	
	private native int native_closeRendering(long pageReflowHand, long hand);
	
	/**
	 * Builds a search object bound to this reflow. If native code fails, the assertion reports it
	 * and null is returned.
	 */
	public PDFPageReflowSearch getPageSearch() {
		Long handle = JNIUtils.initialNativeHandle();
		int errCode = native_getPageSearch(mNativePageReflow, handle);
		Assert.assertTrue("native_getPageSearch() failed.", errCode == 0);
		return (0 == errCode) ? new PDFPageReflowSearch(handle, this) : null;
	}
	
	private native int native_getPageSearch(long pageReflowHand, Long hand);
	
	/**
	 * Native code fills nine values, which Matrix.setValues reads as a row-major 3x3 matrix.
	 */
	public Matrix getDisplayMatrix(int subpageIndex, Rect dispPageSze, int zoomable) {
		Matrix mat = new Matrix();
		float[] values = new float[9];
		native_getDisplayMatirx(mNativePageReflow, values, subpageIndex, dispPageSze, zoomable);
		mat.setValues(values);
		return mat;
	}
	
	private native int native_getDisplayMatirx(long pageReflowHand, float[] matValue, 
			int subpageIndex, Rect dispPageSze, int zoomable);
	
	public int getWidth() {
		return getOccupyWidth();
	}

	public int getHeight() {
		return getOccupyHeight();
	}

	final int getOccupyWidth() {
		return (int)mWidth;
	}
	
	final int getOccupyHeight() {
		return (int)mHeight;
	}

	private final int getDispX() {
		return (null != mMargin ? mMargin.left : 0);
	}
	
	private final int getDispY() {
		return (null != mMargin ? mMargin.top : 0);
	}

	private final int getDispWidth() {
		int disMarginWidth = null != mMargin ? (mMargin.left + mMargin.right) : 0;
		return getOccupyWidth() - disMarginWidth;
	}
	
	private final int getDispHeight() {
		int disMarginHeight = null != mMargin ? (mMargin.top + mMargin.bottom) : 0;
		return getOccupyHeight() - disMarginHeight;
	}
	
	/**
	 * Example: occupied size 600x800 with margins left 20, right 30, top 10, bottom 40 gives the
	 * rect (20, 10, 570, 760). A null margin gives the full occupied area.
	 */
	public final Rect getDispRect() {
		int x0 = getDispX();
		int y0 = getDispY();
		int x1 = getDispWidth() + x0;
		int y1 = getDispHeight() + y0;
		return new Rect(x0, y0, x1, y1);
	}
	
	/**
	 * The result is cut to an int, so 550 / 1.1 gives 500.
	 */
	private final int getReflowWidth() {
		return (int)(this.getDispWidth() / mFontScale);
	}
	
	public final int getReflowHeight() {
		return (int)(getDispHeight() / mFontScale);
	}
	
	public long getHandle() {
		return mNativePageReflow;
	}
	
	/**
	 * Returns false after close without calling native code, because the handle is then zero.
	 */
	public boolean isValid() {
		return 0 != mNativePageReflow ? native_isValid(mNativePageReflow) : false;
	}
	
	private native boolean native_isValid(long pageReflowHandle);
	
	/**
	 * 获得该某行索引中的关联的源对象索引
	 * @param reflowPageItemIndex 某行索引
	 * @return 关联源对象索引
	 */
	public int getObjectIndex(int reflowPageItemIndex) {
		// A negative native result is logged and mapped to 0, so callers get no error value.
		final int index = native_getObjectIndex(mNativePageReflow, reflowPageItemIndex);
		if (-1 >= index) {
			KSLog.w(TAG, "getObjectIndex: return: " + index);
		}
		return (-1 < index) ? index : 0;
	}
	
	private native int native_getObjectIndex(long pageReflowHandle, int pageItemIndex);
	
	/**
	 * 查询某行索引应出现在哪个子页.
	 * @param objectIndex 源对象列表索引
	 * @return 子页索引
	 */
	public int getSubPageIndex(int objectIndex) {
		if (Config.DEBUG) {
			KSLog.i(TAG, "getSubPageIndex: " + objectIndex);
		}
		// As with getObjectIndex, a negative result is logged and becomes sub-page 0.
		final int index = native_getSubPageIndex(mNativePageReflow, objectIndex);
		if (-1 >= index) {
			KSLog.w(TAG, "getSubPageIndex: return: " + index);
		}
		return (-1 < index) ? index : 0;
	}
	
	private native int native_getSubPageIndex(long pageReflowHandle, int objIndex);
	
	private void startWorking() {
		this.mIsWorking = true;
	}
	
	private void endWorking() {
		this.mIsWorking = false;
	}
	
	public boolean isWorking() {
		return mIsWorking;
	}
	
	/**
	 * Asserts the object has not already been stopped, then records the listener.
	 */
	public void stopWorking(IStopListener stopListen) {
		Assert.assertTrue(!this.mIsStopped);
		mIsStopped = true;
		this.mStopListen = stopListen;
	}

	/**
	 * The device point is mapped into page space with the inverse display matrix, native code
	 * finds the image there, and the image rect it fills is mapped back to device coordinates.
	 */
	public boolean getImage(int subPageIndex, float x, float y, RectF imageRect) {
		float[] pointRet = {x, y};
		Matrix normalMatrix = getDevice2PageMatrix(subPageIndex); 
		normalMatrix.mapPoints(pointRet);
		x = pointRet[0];
		y = pointRet[1];
		boolean ret = native_getImage(mNativePageReflow, x, y, imageRect);
		getPage2DeviceMatrix(subPageIndex).mapRect(imageRect);
		return ret;
	}
	
	private native boolean native_getImage(long pageReflowHand, float x, float y, RectF imageRect);
	
	/**
	 * Uses the same device-to-page mapping as getImage; native code then writes the image at that
	 * point to path.
	 */
	public boolean saveImage(int subPageIndex, float x, float y, String path) {
		float[] pointRet = {x, y};
		Matrix reverseMatrix = getTransformMatrix(subPageIndex, true);
		reverseMatrix.mapPoints(pointRet);
		x = pointRet[0];
		y = pointRet[1];
		return native_saveImage(mNativePageReflow, x, y, path);
	}
	
	
	private native boolean native_saveImage(long pageReflowHand, float x, float y, String path);
	
	private Matrix getDevice2PageMatrix(int subpageIndex) {
		return getTransformMatrix(subpageIndex, true);
	}
	
	private Matrix getPage2DeviceMatrix(int subpageIndex) {
		return getTransformMatrix(subpageIndex, false);
	}

	/**
	 * Builds the display matrix for the current display rect with zoomable 0. If the matrix cannot
	 * be inverted, Matrix.invert returns false and the inverse stays the identity.
	 */
	private Matrix getTransformMatrix(int subpageIndex, boolean getInverse) {
		Matrix normalMatrix = getDisplayMatrix(subpageIndex, getDispRect(), 0);
		Matrix reverseMatrix = new Matrix();
		normalMatrix.invert(reverseMatrix);
		return getInverse ? reverseMatrix : normalMatrix;
	}
	
	private boolean isStopped() {
		return mIsStopped;
	}
	
	public int getPageNumber() {
		return this.pageNum;
	}

}
