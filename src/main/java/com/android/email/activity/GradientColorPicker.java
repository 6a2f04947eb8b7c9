/*
 * Draws a rectangular color spectrum sized to the view, with hue across and white-to-hue-to-black
 * down, and a selector bitmap on top at the touched position. The spectrum, selector bitmap, size
 * and shadow height are all set in onLayout, so layout must happen before touches or getColor.
 * Each down, move or up clamps the touch point, reports the spectrum pixel under it to the
 * listener, saves the position and redraws. The saved position is restored when the screen turns
 * back on.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.email.R;

import java.lang.reflect.Array;

public class GradientColorPicker extends View {

    private Context context = null;

    private Bitmap spectrum;
    private Bitmap selector;

    /**
     * x and y are the selector's top-left corner in view pixels; mX and mY hold the last position
     * accepted by a touch.
     */
    private int x = 0, y = 0;
    private int mX = 0, mY = 0;
    /**
     * Laid-out width and height, set in onLayout and used as the spectrum's size.
     */
    private int WIDTH, HEIGHT;

    private ColorChangedListener mColorChangedListener;

    private Resources resources;
    /**
     * Extra pixels the selector may hang below the bottom edge, read from a dimension resource.
     */
    private int gradientSelectorShadowHeight;

    public GradientColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public GradientColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public GradientColorPicker(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        switch (screenState) {
            case View.SCREEN_STATE_ON:
                // Restores the last touched position and redraws after the screen comes back on.
                x = mX;
                y = mY;
                invalidate(); // for avoiding abnormal view
                break;
            case View.SCREEN_STATE_OFF:
                break;
            default:
        }

        super.onScreenStateChanged(screenState);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The spectrum is built at the first layout and built again whenever the laid-out size
        // no longer matches it.
        if (changed) {
            WIDTH = right - left;
            HEIGHT = bottom - top;

            if (selector == null) {
                selector = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pen_color_focus_02);
            }

            // Builds the spectrum when there is none, or rebuilds it when the laid-out size is
            // positive and differs from the bitmap's size.
            if (spectrum == null || (WIDTH > 0 && HEIGHT > 0
                    && (spectrum.getWidth() != WIDTH || spectrum.getHeight() != HEIGHT))) {
                makeSpectrum();
            }
            resources = this.getResources();
            gradientSelectorShadowHeight = resources
                    .getDimensionPixelSize(R.dimen.gradientcolorpicker_selector_shadow_heght);

        }
    }

    public int getColor() {
        // Converts the selector's top-left position into a pixel of the spectrum through the two
        // spread methods.
        return spectrum.getPixel(spreadPosX(x), spreadPosY(y));
    }

    /**
     * Maps selector x in 0..WIDTH-selectorWidth onto the full bitmap width. With WIDTH 300 and a
     * 20-pixel selector, ableWidth is 280; posX 140 gives rate 0.5 and 150-1 = 149, and posX 280
     * or more gives 299. Values below 1 come back unchanged.
     */
    public int spreadPosX(int posX) {

        int ableWidth = WIDTH - selector.getWidth();
        if (posX >= 1) {
            if (posX > ableWidth) {
                posX = ableWidth;
            }

            float preSpreadRate = (float)posX / ableWidth;
            posX = (int)(WIDTH * preSpreadRate) - 1;

        }

        return posX;
    }

    public int spreadPosY(int posY) {

        // Same mapping on y, but the usable range includes the shadow. With HEIGHT 200, shadow 10
        // and a 30-pixel selector, ableHeight is 180; posY 180 gives 200-1 = 199.
        int ableHeight = HEIGHT + gradientSelectorShadowHeight - selector.getHeight();
        if (posY >= 1) {
            if (posY > ableHeight) {
                posY = ableHeight;
            }

            float preSpreadRate = (float)posY / ableHeight;
            posY = (int)(HEIGHT * preSpreadRate) - 1;

        }

        return posY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (spectrum != null) {
            canvas.drawBitmap(spectrum, 0, 0, null);
        }

        if (selector != null) {
            canvas.drawBitmap(selector, x, y, null);
        }
    }

    /**
     * First draws a one-pixel-high strip with a horizontal hue gradient to get one color per
     * column. It then fills the real bitmap column by column with a vertical gradient from white
     * through that hue to black.
     */
    private void makeSpectrum() {
        int[][] drawnColors1;

        // Gradient Colors
        int[] colors = new int[] {
                0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
        };
        float[] positions = new float[] {
                0.00f, 0.17f, 0.34f, 0.51f, 0.68f, 0.85f, 1.00f
        };

        float[] pos1 = new float[] {
                0.00f, 0.50f, 1.00f
        };

        // Make temp bitmap
        Bitmap spec = Bitmap.createBitmap(WIDTH, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(spec);

        Shader shaderA = new LinearGradient(0f, 0f, WIDTH, 0f, colors, positions,
                Shader.TileMode.CLAMP);
        Paint mOvalHueSat = new Paint();
        mOvalHueSat.setShader(shaderA);
        mOvalHueSat.setStyle(Paint.Style.FILL);
        mOvalHueSat.setDither(true);
        c.drawRect(new Rect(0, 0, WIDTH, 1), mOvalHueSat);

        // Per column: white at the top, the hue in the middle, black at the bottom
        int[] dims = new int[] {
                WIDTH, 3
        };
        // Creates an int[WIDTH][3] array: for each column, the top, middle and bottom gradient
        // stops.
        drawnColors1 = (int[][])Array.newInstance(int.class, dims);

        for (int i = 0; i < WIDTH; i++) {
            drawnColors1[i][0] = 0xFFFFFFFF;
            drawnColors1[i][1] = spec.getPixel(i, 0);
            drawnColors1[i][2] = 0xFF000000;
        }

        // The strip is only needed to read the column colors, so it is freed here.
        spec.recycle();

        // Make bitmap for our needs
        spectrum = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas last = new Canvas(spectrum);

        Paint satu = new Paint();
        satu.setStyle(Paint.Style.FILL);
        satu.setDither(true);

        // -----saturation & value
        for (int w = 0; w < WIDTH; w++) {
            // Each column gets its own shader, with stops at 0, half and full height.
            Shader shaderB1 = new LinearGradient(0.0f, 0.0f, 0.0f, (float)HEIGHT, drawnColors1[w],
                    pos1, Shader.TileMode.CLAMP);
            satu.setShader(shaderB1);

            last.drawLine(w, 0, w, (float)HEIGHT, satu);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Coordinates are taken for every action, but only down, up and move are clamped, reported
        // and saved.
        x = (int)event.getX();
        y = (int)event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                // When the selector's bottom reaches HEIGHT, y is set so that it hangs by the
                // shadow height. With HEIGHT 200, shadow 10 and selector 30, y becomes 180.
                if (y + selector.getHeight() >= HEIGHT) {
                    y = HEIGHT + gradientSelectorShadowHeight - selector.getHeight();
                }
                if (x + selector.getWidth() >= WIDTH) {
                    x = WIDTH - selector.getWidth();
                }

                // -----call back
                mColorChangedListener.onColorChanged(getColor());

                mX = x;
                mY = y;
                invalidate();
                // Stops the parent from taking over the gesture, such as a scrolling container,
                // while the user drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
        }
        return super.onTouchEvent(event);
    }

    // -------- listener
    public interface ColorChangedListener {
        public void onColorChanged(int color);
    }

    public void setColorchangedListener(ColorChangedListener l) {
        mColorChangedListener = l;
    }

    public int getCurPosX() {
        return x;
    }

    public int getCurPosY() {
        return y;
    }

    /**
     * Sets the position with no clamping, no redraw and no change to the saved mX/mY.
     */
    public void setSeletorPosition(int posX, int posY) {
        x = posX;
        y = posY;
    }
}
