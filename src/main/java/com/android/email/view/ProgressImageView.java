/*
 * An image view that, while animating, shades the part of its padded content area below a
 * horizontal progress line, with the shape's top-right corner cut diagonally. setProgress sets a
 * target, and each onDraw steps currentProgress toward it by at most 0.02 and invalidates again,
 * so the line moves down over successive frames until it reaches the target. reset clears progress
 * and stops the animation. Padding and corner size come from dimension resources rather than the
 * view's own padding.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.email.R;

public class ProgressImageView extends AppCompatImageView {

    /**
     * Fraction of the content height: 0 shades the whole content area and 1 leaves nothing shaded.
     */
    private double targetProgress;
    private boolean animating;
    private double currentProgress;
    private int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_image_padding_left);
    private int paddingRight = getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_image_padding_right);
    private int paddingTop = getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_image_padding_top);
    private int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_image_padding_bottom);
    private int angleLength = getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_image_angle_length);

    public ProgressImageView(Context context) {
        super(context);
    }

    public void reset() {
        currentProgress = 0;
        targetProgress = 0;
        animating = false;
        invalidate();
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            if (currentProgress != targetProgress) {
                // The step is capped at 0.02 going up, for example 0.5 toward 0.55 moves by 0.02,
                // 0.02, then the rest; a lower target is applied in one step.
                double offset = Math.min(0.02, targetProgress - currentProgress);
                currentProgress += offset;
                // Animation stops by itself only when progress lands exactly on 1.
                if (currentProgress == 1) {
                    animating = false;
                }
                invalidate();
            }
            canvas.save();

            int contentHeight = getHeight() - paddingTop - paddingBottom;

            // While the progress line is still above the cut corner, the shape follows the corner's slope
            int startX = getWidth() - paddingRight - ((int) (currentProgress * contentHeight) > angleLength ?
                    0 : (int) (angleLength - currentProgress * contentHeight));
            // Example with contentHeight 100 and angleLength 20: at progress 0.1 the line is 10
            // down, so startX is right minus 10 and startY is 20 below the top, giving a diagonal
            // edge; past 20 down both collapse to the plain corner.
            int startY = (int) (currentProgress * contentHeight) > angleLength ?
                    (int) (currentProgress * contentHeight) + paddingTop : angleLength +paddingTop;

            Path path = new Path();
            path.moveTo(startX, (int) (currentProgress * contentHeight)+paddingTop);
            path.lineTo(paddingLeft, (int) (currentProgress * contentHeight)+paddingTop);
            path.lineTo(paddingLeft, contentHeight + paddingTop);
            path.lineTo(getWidth() - paddingRight, contentHeight + paddingTop);
            path.lineTo(getWidth() - paddingRight, startY);
            path.close();
            // Clipping limits the fill to the shape, and save/restore keeps the clip from
            // affecting later drawing.
            canvas.clipPath(path);
            canvas.drawColor(0x19000000);
            canvas.restore();
        }
    }

    public void setProgress(double progress) {
        targetProgress = progress;
        invalidate();
    }
}
