/*
 * Draws a base bitmap clipped to a rectangle whose height follows scrollY, then draws a second
 * bitmap over it at scrollY through a Porter-Duff blend mode. The companion animator listener
 * changes scrollY and invalidates the view.
 */
package com.coloros.speechassist.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MovingImageView extends View {
    private Bitmap baseBitmap; // 底图
    private Bitmap movingBitmap; // 运动图
    private Paint paint;
    private int clipWidth; // 裁剪宽度
    int clipHeight; // 裁剪高度
    private PorterDuffXfermode xferMode; // Porter-Duff模式
    float scrollY; // 运动图上下滚动时的动态Y坐标
    int bottomOffset;

    public MovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 保存当前画布并裁剪
        int cutHeight = (int) Math.min(clipHeight, scrollY + bottomOffset);
        // The clip height follows scrollY plus bottomOffset but never exceeds clipHeight: with
        // clipHeight 100, bottomOffset 20 and scrollY 40 it is 60.
        Rect rect = new Rect(0, 0, clipWidth, cutHeight);
        // Clears the blend mode left over from the previous frame so the base bitmap draws
        // plainly.
        paint.setXfermode(null);
        canvas.save();
        canvas.clipRect(rect); // 裁剪画布
        // 2. 绘制底图
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        // 3. 设置混合模式：实现遮罩效果
        paint.setXfermode(xferMode);
        // 4. 绘制动态运动图
        canvas.drawBitmap(movingBitmap, 0, scrollY, paint);
        canvas.restore();
    }
}
