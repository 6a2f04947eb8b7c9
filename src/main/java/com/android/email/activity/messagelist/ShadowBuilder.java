/*
 * Draws the drag shadow for message-list drags: a background bitmap with a count badge showing
 * mCountText, placed horizontally around the static touch x. onProvideShadowMetrics reports the
 * shadow size and touch point, and onDrawShadow then paints into a canvas of that size, so both
 * read the same mDragHeight and sTouchX. All images, paints and pixel offsets are static, so every
 * instance shares them. Each instance holds only its drag size and count text.
 */
package com.android.email.activity.messagelist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

public class ShadowBuilder extends View.DragShadowBuilder {
    /**
     * onDrawShadow draws these images directly, so they must be assigned before any shadow is
     * drawn.
     */
    private static Bitmap sBackground;
    private static Bitmap sCountImage;
    private static NinePatch sCountImageNinePatch;
    private static int sEnvelopePointY = 0;
    private static int sCountTextPointY = 0;
    private static int sCountImageTop = 0;
    /**
     * Horizontal offset within the background that is lined up with sTouchX. onDrawShadow
     * subtracts it from sTouchX to find where the background's left edge goes.
     */
    private static int sTouchPoint = 0;
    /**
     * Each X field is a left position measured from the background's left edge, one per
     * digit-count case (One to Four, and Default for the rest). The Right fields hold the matching
     * right edges of the stretched badge.
     */
    private static int sCountImagePointXOne = 0;
    private static int sCountImagePointXTwo = 0;
    private static int sCountImagePointXThree = 0;
    private static int sCountImagePointXFour = 0;
    private static int sCountImagePointXDefault = 0;
    private static int sCountImageRightTwo = 0;
    private static int sCountImageRightThree = 0;
    private static int sCountImageRightFour = 0;
    private static int sCountImageRightDefault = 0;
    private static int sCountTextPointXOne = 0;
    private static int sCountTextPointXTwo = 0;
    private static int sCountTextPointXThree = 0;
    private static int sCountTextPointXFour = 0;
    private static int sCountTextPointXDefault = 0;
    /**
     * Public and static, so one touch x is shared by every builder. It is both the reported touch
     * point and the anchor for every drawn element.
     */
    public static int sTouchX = 0;
    private static TextPaint sMessagePaint;
    private static TextPaint sCountPaint;
    private final int mDragWidth;
    /**
     * The shadow height. Halved, it also gives the touch point's y.
     */
    private int mDragHeight;
    /**
     * Its length picks the badge layout in onDrawShadow. It must be non-null there, because
     * length() is called on it directly.
     */
    private String mCountText;

    public ShadowBuilder() {
        mDragWidth = 0;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        shadowSize.set(0, mDragHeight);
        // The touch point sits at sTouchX and at the vertical middle. For example, a height of 90
        // gives y 45, and so does 91, because of integer division.
        shadowTouchPoint.set(sTouchX, mDragHeight / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // Only the character count matters, so "12" and "99" share the two-character layout.
        final int len = mCountText.length();
        // A fresh rect on each draw holds the stretched badge bounds for the nine-patch cases.
        Rect LineRect = new Rect();
        // The count badge is sized by the number of digits in the count text.
        switch(len) {
        case 1:
            // When sTouchX is left of sTouchPoint, shifting would push the background past the
            // canvas's left edge. Everything is then drawn at its unshifted offsets, with the
            // background at x 0.
            if ((sTouchX - sTouchPoint)<0) {
                canvas.drawBitmap(sBackground, 0, sEnvelopePointY, sMessagePaint);
                // A single digit uses the plain badge bitmap at its natural size. The longer cases
                // stretch the nine-patch to a rect instead.
                canvas.drawBitmap(sCountImage, sCountImagePointXOne, sCountImageTop,
                        sMessagePaint);
                canvas.drawText(mCountText, sCountTextPointXOne, sCountTextPointY,
                        sCountPaint);
            } else {
                // Otherwise every element moves right by sTouchX - sTouchPoint. For example,
                // sTouchX 150 and sTouchPoint 40 put the background at 110, and a badge offset of
                // 20 at 150 - (40 - 20) = 130.
                canvas.drawBitmap(sBackground, (sTouchX - sTouchPoint), sEnvelopePointY, sMessagePaint);
                canvas.drawBitmap(sCountImage, sTouchX - (sTouchPoint - sCountImagePointXOne), sCountImageTop,
                        sMessagePaint);
                canvas.drawText(mCountText, (sTouchX - (sTouchPoint - sCountTextPointXOne)), sCountTextPointY,
                        sCountPaint);
            }
            break;
        case 2:
            if ((sTouchX - sTouchPoint)<0) {
                canvas.drawBitmap(sBackground, 0, sEnvelopePointY, sMessagePaint);
                LineRect.left = sCountImagePointXTwo;
                LineRect.top = sCountImageTop;
                LineRect.right = sCountImageRightTwo;
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                // The nine-patch is stretched to fill LineRect, whose left and right edges come
                // from the two-digit offsets.
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, sCountTextPointXTwo, sCountTextPointY,
                        sCountPaint);
            } else {
                canvas.drawBitmap(sBackground, (sTouchX - sTouchPoint), sEnvelopePointY, sMessagePaint);
                // Both rect edges get the same shift as in the one-digit case. The badge width,
                // sCountImageRightTwo - sCountImagePointXTwo, is therefore unchanged by the shift.
                LineRect.left = (sTouchX - (sTouchPoint - sCountImagePointXTwo));
                LineRect.top = sCountImageTop;
                LineRect.right = sTouchX - (sTouchPoint - sCountImageRightTwo);
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, (sTouchX - (sTouchPoint - sCountTextPointXTwo)), sCountTextPointY,
                        sCountPaint);
            }
            break;
        case 3:
            if ((sTouchX - sTouchPoint)<0) {
                canvas.drawBitmap(sBackground, 0, sEnvelopePointY, sMessagePaint);
                LineRect.left = sCountImagePointXThree;
                LineRect.top = sCountImageTop;
                LineRect.right = sCountImageRightThree;
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, sCountTextPointXThree, sCountTextPointY,
                        sCountPaint);
            } else {
                canvas.drawBitmap(sBackground, (sTouchX - sTouchPoint), sEnvelopePointY, sMessagePaint);
                LineRect.left = (sTouchX - (sTouchPoint - sCountImagePointXThree));
                LineRect.top = sCountImageTop;
                LineRect.right = sTouchX - (sTouchPoint - sCountImageRightThree);
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, (sTouchX - (sTouchPoint - sCountTextPointXThree)), sCountTextPointY,
                        sCountPaint);
            }
            break;
        case 4:
            if ((sTouchX - sTouchPoint)<0) {
                canvas.drawBitmap(sBackground, 0, sEnvelopePointY, sMessagePaint);
                LineRect.left = sCountImagePointXFour;
                LineRect.top = sCountImageTop;
                LineRect.right = sCountImageRightFour;
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, sCountTextPointXFour, sCountTextPointY,
                        sCountPaint);
            } else {
                canvas.drawBitmap(sBackground, (sTouchX - sTouchPoint), sEnvelopePointY, sMessagePaint);
                LineRect.left = (sTouchX - (sTouchPoint - sCountImagePointXFour));
                LineRect.top = sCountImageTop;
                LineRect.right = sTouchX - (sTouchPoint - sCountImageRightFour);
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, (sTouchX - (sTouchPoint - sCountTextPointXFour)), sCountTextPointY,
                        sCountPaint);
            }
            break;
        // Default covers five or more characters, and also an empty string, since length 0 matches
        // no case.
        default:
            if ((sTouchX - sTouchPoint)<0) {
                canvas.drawBitmap(sBackground, 0, sEnvelopePointY, sMessagePaint);
                LineRect.left = sCountImagePointXDefault;
                LineRect.top = sCountImageTop;
                LineRect.right = sCountImageRightDefault;
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, sCountTextPointXDefault, sCountTextPointY,
                        sCountPaint);
            } else {
                canvas.drawBitmap(sBackground, (sTouchX - sTouchPoint), sEnvelopePointY, sMessagePaint);
                LineRect.left = sTouchX - (sTouchPoint - sCountImagePointXDefault);
                LineRect.top = sCountImageTop;
                LineRect.right = sTouchX - (sTouchPoint - sCountImageRightDefault);
                LineRect.bottom = sCountImageTop + sCountImagePointXOne;
                sCountImageNinePatch.draw(canvas, LineRect);
                canvas.drawText(mCountText, (sTouchX - (sTouchPoint - sCountTextPointXDefault)), sCountTextPointY,
                        sCountPaint);
            }
        }
    }
}
