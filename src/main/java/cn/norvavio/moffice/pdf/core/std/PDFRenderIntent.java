/*
 * Bundles what one render pass needs: the target bitmap, the matrix, the visible area, an optional
 * state callback, night mode, whether to wait, whether to show notes, and a thumbnail flag. The
 * public factories fix the wait, state and note choices for each purpose. Through the public API,
 * clear is the only method that changes a built intent.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * <pre>
 * 渲染意图
 * 
 * 成员变量
 * 1.渲染的位图
 * 2.位图根据页面大小缩放的比例矩阵
 * 3.该位图绘制的回调
 * 4.可视区域
 * 5.等待
 * </pre>
 */
public class PDFRenderIntent {

	/**
	 * <table>
	 * <tr>
	 * <td>INTENT_TYPE_HDINTENT</td>
	 * <td>高清显示</td>
	 * </tr>
	 * <tr>
	 * <td>INTENT_TYPE_PVIntent</td>
	 * <td>PageView首页快速显示</td>
	 * </tr>
	 * <tr>
	 * <td>INTENT_TYPE_THUMBINTENT</td>
	 * <td>缩略图</td>
	 * </tr>
	 * </table>
	 */
	public static final int INTENT_TYPE_HDINTENT = 1;
	/**
	 * Type codes are read only by obtain, which turns INTENT_TYPE_THUMBINTENT into the thumbnail
	 * flag and keeps no type otherwise.
	 */
	public static final int INTENT_TYPE_PVIntent = 2;
	public static final int INTENT_TYPE_THUMBINTENT = 3;

	private RectF visArea;
	private IRenderState renderState;
	private Bitmap mBitmap;
	private Matrix mMatrix;
	private boolean nightMode;
	private boolean wait;
	private boolean mShowNote;
	private boolean mThumbnail;

	/**
	 * The bitmap and matrix are left out of the text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PDFRenderIntent").append(" visArea = ").append(visArea)//
				.append(" , nightMode = ").append(nightMode)//
				.append(" , wait = ").append(wait)//
				.append(" , mShowNote = ").append(mShowNote)//
				.append(" , renderState = ").append(renderState)//
				.append(" , mThumbnail = ").append(mThumbnail)//
				;
		return sb.toString();
	}

	static PDFRenderIntent obtain(int type, Bitmap bmp, Matrix ctm, RectF rect, boolean wait,
			IRenderState state, boolean nightMode, boolean showNote) {
		PDFRenderIntent intent = new PDFRenderIntent();
		intent.mBitmap = bmp;
		// Bitmap, matrix and rect are stored by reference, so later changes made by the caller
		// show through.
		intent.mMatrix = ctm;
		intent.renderState = state;
		intent.visArea = rect;
		intent.nightMode = nightMode;
		intent.wait = wait;
		intent.mShowNote = showNote;
		intent.mThumbnail = (type == INTENT_TYPE_THUMBINTENT);
		return intent;
	}

	/**
	 * HD intent waits, has no state callback, and shows notes as requested.
	 */
	public static PDFRenderIntent obtainHDIntent(Bitmap bmp, Matrix ctm, RectF rect, boolean nightMode, boolean showNote) {
		return obtain(INTENT_TYPE_HDINTENT, bmp, ctm, rect, true, null, nightMode, showNote);
	}
	
	/**
	 * PageView quick display does not wait, reports through the given state, and never shows
	 * notes.
	 */
	public static PDFRenderIntent obtainPVIntent(Bitmap bmp, Matrix ctm, RectF rect, IRenderState state, boolean nightMode) {
		return obtain(INTENT_TYPE_PVIntent, bmp, ctm, rect, false, state, nightMode, false);
	}
	
	/**
	 * Thumbnail intent waits, has no state and no notes, and isThumbnail returns true for it.
	 */
	public static PDFRenderIntent obtainThumbnailIntent(Bitmap bmp, Matrix ctm, RectF rect, boolean nightMode) {
		return obtain(INTENT_TYPE_THUMBINTENT, bmp, ctm, rect, true, null, nightMode, false);
	}
	
	/**
	 * Like obtain but with no type, so the thumbnail flag stays false.
	 */
	static PDFRenderIntent createIntent(Bitmap bmp, Matrix ctm, RectF rect, boolean wait,
			IRenderState state, boolean nightMode, boolean showNote) {
		PDFRenderIntent intent = new PDFRenderIntent();
		intent.visArea = rect;
		intent.mBitmap = bmp;
		intent.mMatrix = ctm;
		intent.wait = wait;
		intent.renderState = state;
		intent.nightMode = nightMode;
		intent.mShowNote = showNote;
		return intent;
	}

	public void recycle() {
	}
	
	/**
	 * Resets every field to the value of a fresh instance, dropping the bitmap, matrix, state and
	 * area references.
	 */
	public void clear() {
		mBitmap = null;
		mMatrix = null;
		renderState = null;
		visArea = null;
		nightMode = false;
		wait = false;
		mThumbnail = false;
		mShowNote = false;
	}

	public boolean isThumbnail() {
		return mThumbnail;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Matrix getMatrix() {
		return mMatrix;
	}

	public boolean isWait() {
		return wait;
	}

	public IRenderState getRenderState() {
		return renderState;
	}

	public RectF getVisArea() {
		return visArea;
	}

	public boolean isNightMode() {
		return nightMode;
	}

	/**
	 * No factory of this version makes a print intent: printing goes through PDFPrinterRender.
	 */
	public boolean isPrintMode() {
		return false;
	}

	public boolean showNote() {
		return mShowNote;
	}

}
