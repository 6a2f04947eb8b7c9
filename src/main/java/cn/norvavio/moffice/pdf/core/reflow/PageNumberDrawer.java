/*
 * Draws a "current/total" page label near the bottom-right of a reading canvas. The label is
 * rebuilt into a reused StringBuilder and char buffer, and its order becomes "total/current" in
 * right-to-left locales. The text is a fixed grey on an opaque white background, otherwise the
 * render mode's font color at alpha 180. Drawing happens under ReflowUtil.BITMAP_LOCK and is
 * skipped when a ReflowCanvas reports its bitmap missing or recycled.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.base.Config;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.common.RenderColorMode;
import cn.norvavio.moffice.pdf.core.util.PDFUtil;

import java.util.Locale;

public class PageNumberDrawer {

    public static final float TEXT_SIZE = PDFUtil.dpToPx(13);
    public static final int WHITE_BG_TEXT_COLOR = 0xffa6a9af;
    private static final boolean DEBUG = cn.norvavio.base.Config.DEBUG;
    private static final String TAG = PDFUtil.tag(PageNumberDrawer.class);
    /**
     * 11 characters fit two five-digit numbers and the slash; longer labels grow mDrawText on
     * demand.
     */
    private static final int textMaxLen = 5 * 2 + 1;

    /**
     * The text is right-aligned, so it is anchored at the canvas width minus this horizontal
     * padding.
     */
    private float PADDING_HORIZON = PDFUtil.dpToPx(20);
    private float PADDING_BOTTOM = PDFUtil.dpToPx(12);
    private final int TEXT_ALPHA = 180;
    private StringBuilder mDrawTextStrb = new StringBuilder(textMaxLen);
    private char[] mDrawText = new char[textMaxLen];
    private Paint mTextPaint;
    private int mPageCount;

    public PageNumberDrawer(int pageCount) {
        mPageCount = pageCount;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Adds the font's bottom metric below the baseline so descenders stay above the padding.
        // setPadding replaces the value and drops this adjustment.
        PADDING_BOTTOM += mTextPaint.getFontMetrics().bottom;
    }

    /**
     * 在阅读视图上绘制文字
     */
    public void draw(Canvas canvas, int currPage, RenderColorMode renderColorMode) {
        int canvasWidth = 0;
        int canvasHeight = 0;
        int textLen = 0;
        // Exact match against opaque white only; any other background uses the tinted font color.
        if (renderColorMode.getBackColor() == 0xffffffff) {
            mTextPaint.setColor(WHITE_BG_TEXT_COLOR);
        } else {
            mTextPaint.setColor(renderColorMode.alpha(TEXT_ALPHA, renderColorMode.getFontColor()));
        }
        mDrawTextStrb.setLength(0);
        if (isRTL()) {
            mDrawTextStrb.append(mPageCount).append('/').append(currPage);
        } else {
            mDrawTextStrb.append(currPage).append('/').append(mPageCount);
        }
        textLen = mDrawTextStrb.length();
        // The buffer only grows and is reused across calls.
        if (mDrawText.length < textLen) {
            mDrawText = new char[textLen];
        }
        mDrawTextStrb.getChars(0, textLen, mDrawText, 0);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // Because of Paint.Align.RIGHT, x is the label's right edge and y is its baseline.
        drawToUIBitmap(canvas, textLen, canvasWidth - (int) PADDING_HORIZON,
                canvasHeight - (int) PADDING_BOTTOM);
    }

    /**
     * Here canvasWidth and canvasHeight carry the label's anchor x and baseline y, already reduced
     * by the padding. Holding BITMAP_LOCK makes the recycled check and the draw one step relative
     * to other code synchronizing on that lock.
     */
    private void drawToUIBitmap(Canvas canvas, int textLen, int canvasWidth, int canvasHeight) {
        synchronized (ReflowUtil.BITMAP_LOCK) {
            if (canvas instanceof ReflowCanvas) {
                ReflowCanvas reflowCanvas = (ReflowCanvas) canvas;
                if (!reflowCanvas.isBitmapDelected()) {
                    canvas.drawText(mDrawText, 0, textLen, canvasWidth, canvasHeight, mTextPaint);
                } else {
                    if (DEBUG) {
                        KSLog.i(TAG, String.format("bitmap was recycled:%s, %s", new String(mDrawText), reflowCanvas
                                .getBitmapString()));
                    }
                }
            } else {
                canvas.drawText(mDrawText, 0, textLen, canvasWidth, canvasHeight, mTextPaint);
            }
        }
    }

    // 设置底边文字的边界
    public void setPadding(float horizon, float bottom) {
        PADDING_HORIZON = horizon;
        PADDING_BOTTOM = bottom;
    }

    /**
     * The layout-direction API exists from API 17, so earlier versions are treated as
     * left-to-right.
     */
    private boolean isRTL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }
}
