/*
 * Runs the launcher's force-touch peek-and-pop overlay. startPeek captures the pressed icon's
 * snapshot, bounds and optional menu adapter, sets a wallpaper background and prepares the first
 * animators. handleTouchMove then turns pressure into an animation fraction until peekPressure is
 * reached. At that point it either exits at once (no adapter) or adds a SlideSelectListView menu,
 * placed by screen quadrant, and plays the pop animations. The inherited state field moves from -1
 * (idle) to 0 (peeking), 1 (menu popping) and 3 (menu ready). startExitAnimation and cancelPeek
 * take it back to -1 and notify currentListener. dispatchDraw and drawChild paint the snapshot,
 * blur and rounded menu background from the shared ripple rectangle.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.meizu.forcetouch.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;

public class LauncherPeekAndPopLayout extends AbsPeekAndPopLayout {

    private static final String TAG = "LauncherPeekAndPopLayout";

	//事件变换差值器
	private PathInterpolator sharpInterpolator = new PathInterpolator(0.01f, 0f, 0.67f, 1f);
    /**
     * Cubic-bezier easings. The sharp one drives the first confirm scale-down. The standard one
     * drives the other initial peek animators and the exit when there is no adapter. The
     * decelerate one drives the pop-in and the exit when a menu exists.
     */
    private PathInterpolator standardInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private PathInterpolator decelerateInterpolator = new PathInterpolator(0f, 0.16f, 0f, 1f);
    private PathInterpolator accelerateInterpolator = new PathInterpolator(0.15f, 0f, 0.44f, 1f);

    //快捷菜单蒙层
    private final int originalAlpha;
    /**
     * Fill paint for the rounded menu background drawn in drawChild. startExitAnimation fades its
     * alpha to 0, and cancelPeek restores originalAlpha.
     */
    private Paint paint3;
    //快捷菜单弹出时的涟漪
    private RippleProperty ripple;
    /**
     * Corner radius in pixels. It is shared by the menu's clip outline and by the ripple's final
     * radius in the pop animation, so both corners match.
     */
    private static float cornerRadius = 30;

    /**
     * Created lazily on the first pop and reused. It reads slideListView's size each time an
     * outline is asked for.
     */
    private ViewOutlineProvider outlineProvider;

    /**
     * Fades a live-wallpaper background after cancelPeek. startPeek ends it early if a new peek
     * begins while it is still running.
     */
    private ObjectAnimator wallpaperAnimator;
    /**
     * Background of this layout for the current peek. While it is null, drawChild skips the blur
     * drawable, so no overlay is painted without a wallpaper.
     */
    private Drawable wallpaperDrawable;
    /**
     * Menu items taken from the config in startPeek. When this is null, reaching peek pressure is
     * treated as a confirm and the layout exits with no menu.
     */
    protected ListAdapter adapter;
    private int menuWidth;
    private int iconMenuDistance;
    private int horizontalOffset;


    /**
     * Reads the gap between icon and menu and the horizontal overhang from resources, and fixes
     * the menu width at 200dp.
     */
    public LauncherPeekAndPopLayout(Context context) {
        super(context);
        Resources res = getResources();
        iconMenuDistance = res.getDimensionPixelSize(R.dimen.launcher_distance_between_icon_and_menu);
        horizontalOffset = res.getDimensionPixelSize(R.dimen.launcher_horizontal_offset);
        menuWidth = PeekAndPopUtil.dpToPx(context,200);
        paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setDither(true);
        paint3.setStyle(Paint.Style.FILL);
        //background color of menu
        paint3.setColor(0x99EFEFEF);
        // Captured after setColor, so it holds the 0x99 alpha byte (153). It is the value restored
        // on reset and the start value of the exit fade.
        originalAlpha = paint3.getAlpha();
    }

    /**
     * Posted 250ms after the finger lifts in state 1 when a menu exists. Locking here means the
     * next lift in state 3 exits instead of only locking. onTouchEvent removes it whenever a new
     * event gets through first.
     */
    private Runnable markForceTouchedRunnable = new Runnable() {
        @Override
        public void run() {
            if(!peekLocked){
                peekLocked = true;
            }
        }
    };

    /**
     * Defers the pop animations to the menu's first pre-draw, so slideListView has been laid out
     * and its hit rect and size are real. The listener removes itself, so it runs once per pop.
     */
    private void startPopAnimations() {
        if(slideListView!= null){
            slideListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    slideListView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Resets the snapshot bounds to the config's rect before they are scaled back
                    // up from 0.9 to 1.0.
                    confirmBounds = currentConfig.confirmRect;
                    ValueAnimator confirmScaleAnim = createConfirmDrawableScaleAnim(0.9f, 1.0f,decelerateInterpolator,250);
                    final Rect rect = new Rect();
                    slideListView.getHitRect(rect);
                    // The ripple grows from the rect the peek animators left it at to the menu's
                    // hit rect. Its radius moves to cornerRadius, so the painted background ends
                    // exactly behind the clipped menu.
                    RectF animStart = ripple.getRect();
                    RectF animEnd = new RectF(rect);
                    ValueAnimator rippleAnim = createRippleAnim(animStart, animEnd, ripple.getRadius(), cornerRadius,decelerateInterpolator,250);
                    ValueAnimator popAnim = createPeekMenuAnim(0.1f, 1f, 0.1f, 1f, 0f, 1f,decelerateInterpolator,250);
                    ValueAnimator blurAnim = createBlurAnim(lowFraction, halfFraction, decelerateInterpolator, 250);
                    AnimatorSet blurAnimSet = new AnimatorSet();
                    blurAnimSet.playTogether(popAnim,confirmScaleAnim,rippleAnim, blurAnim);
                    // While isAnimating is true, onTouchEvent swallows all events except up and
                    // cancel. Disabling the list also blocks item clicks during the pop.
                    isAnimating = true;
                    slideListView.setEnabled(false);
                    blurAnimSet.start();
                    // Adding the listener after start() still catches the end, because the set
                    // finishes on a later frame.
                    blurAnimSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // State 3 enables forwarding touches to the menu in handleTouchMove
                            // and handleTouchUp.
                            state = 3;
                            isAnimating = false;
                            if(slideListView != null)
                                slideListView.setEnabled(true);
                            if(blurDrawable != null)
                                blurDrawable.setStatic(true);
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Picks the screen quadrant of the icon's top-left corner and anchors the menu below the icon
     * (top half) or above it (bottom half). Between them, the four tests cover every point. Ties
     * on the centre lines go to the first matching test: for example, a point exactly at the
     * centre is case 0. Example on a 1080x1920 layout with a 150x150 icon at (800,200),
     * iconMenuDistance 20 and horizontalOffset 30: x>=540 and y<=960 gives case 0. That yields
     * topMargin 200+150+20=370 and rightMargin 1080-950-30=100, so the menu's right edge sticks
     * out 30px past the icon.
     */
    private FrameLayout.LayoutParams computeMenuLayoutParams() {
        int height = getHeight()/2;
        int width = getWidth()/2;
        int location = -1;
        if((confirmViewLocation[0] >= width)&&(confirmViewLocation[1] <= height)){
            location = 0;
        }else if((confirmViewLocation[0] < width)&&(confirmViewLocation[1] < height)){
            location = 1;
        }else if((confirmViewLocation[0] <= width)&&(confirmViewLocation[1] >= height)){
            location = 2;
        }else if((confirmViewLocation[0] > width)&&(confirmViewLocation[1] > height)){
            location = 3;
        }
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(menuWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        switch(location){
            case 0:
                /*顶右*/
                menuParams.topMargin = confirmViewLocation[1]+confirmHeight + iconMenuDistance;
                menuParams.rightMargin = getWidth()-(confirmViewLocation[0]+confirmWidth) - horizontalOffset;
                menuParams.gravity = Gravity.RIGHT|Gravity.TOP;

                break;
            case 1:
                /*顶左*/
                menuParams.topMargin = confirmViewLocation[1]+confirmHeight + iconMenuDistance;
                menuParams.leftMargin = confirmViewLocation[0] - horizontalOffset;
                menuParams.gravity = Gravity.LEFT|Gravity.TOP;
                break;
            case 2:
                /*底左*/
                menuParams.bottomMargin = getHeight() - (confirmViewLocation[1] - iconMenuDistance);
                menuParams.leftMargin = confirmViewLocation[0] - horizontalOffset;
                menuParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
                break;
            case 3:
                /*底右*/
                menuParams.bottomMargin = getHeight() - (confirmViewLocation[1] - iconMenuDistance);
                menuParams.rightMargin = getWidth()-(confirmViewLocation[0]+confirmWidth) - horizontalOffset;
                menuParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                break;
        }
        return menuParams;
    }

    /**
     * Uses the same quadrant test as computeMenuLayoutParams, so the pivot lands on the menu
     * corner nearest the icon. The pivot is pushed three icon-menu gaps past the menu edge toward
     * the icon, so the scale animation appears to grow out of, and shrink back into, the icon. It
     * reads slideListView's current size, so it is only meaningful after layout.
     */
    private void updatePivot(){
        int height = getHeight()/2;
        int width = getWidth()/2;
        int location = -1;
        if((confirmViewLocation[0] >= width)&&(confirmViewLocation[1] <= height)){
            location = 0;
        }else if((confirmViewLocation[0] < width)&&(confirmViewLocation[1] < height)){
            location = 1;
        }else if((confirmViewLocation[0] <= width)&&(confirmViewLocation[1] >= height)){
            location = 2;
        }else if((confirmViewLocation[0] > width)&&(confirmViewLocation[1] > height)){
            location = 3;
        }
        switch(location){
            case 0:
                /*顶右*/
                slideListView.setPivotX(slideListView.getWidth());
                slideListView.setPivotY(-iconMenuDistance*3);
                break;
            case 1:
                /*顶左*/
                slideListView.setPivotX((float) (slideListView.getWidth() * 0.1));
                slideListView.setPivotY(-iconMenuDistance*3);
                break;
            case 2:
                /*底左*/
                slideListView.setPivotX((float) (slideListView.getWidth() * 0.1));
                slideListView.setPivotY(slideListView.getHeight() + iconMenuDistance*3);
                break;
            case 3:
                /*底右*/
                slideListView.setPivotX(slideListView.getWidth());
                slideListView.setPivotY(slideListView.getHeight() + iconMenuDistance*3);
                break;
        }
    }

    /**
     * 快捷菜单的缩放与透明度动画
     */
    private ValueAnimator createPeekMenuAnim(float startScaleX, float endScaleX, float startScaleY, float endScaleY,
                                                float startAlpha, float peakAlpha, TimeInterpolator interpolator, int duration) {

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(FrameLayout.SCALE_X, startScaleX, endScaleX);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(FrameLayout.SCALE_Y, startScaleY, endScaleY);
        Keyframe keyframe1, keyframe2, keyframe3;
        if(peakAlpha == 1f){
            keyframe1 = Keyframe.ofFloat(0f, 0f);
            keyframe2 = Keyframe.ofFloat(0.5f, 0f);
            keyframe3 = Keyframe.ofFloat(1f, 1f);
        }else{
            keyframe1 = Keyframe.ofFloat(0f, 1f);
            keyframe2 = Keyframe.ofFloat(0.25f, 0f);
            keyframe3 = Keyframe.ofFloat(1f, 0f);
        }
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofKeyframe(FrameLayout.ALPHA, keyframe1, keyframe2, keyframe3);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                slideListView, scaleXHolder, scaleYHolder, alphaHolder);
        updatePivot();
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Interpolates each edge linearly. For example, left moving from 0 to 100 at fraction 0.5
     * gives 50. While cachedRect is null, every call returns a new RectF. Otherwise it overwrites
     * and returns the same instance.
     */
    private class RectFEvaluator implements TypeEvaluator<RectF> {

        private RectF cachedRect;
        @Override
        public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
            float l = startValue.left + (endValue.left - startValue.left) * fraction;
            float t = startValue.top + (endValue.top - startValue.top) * fraction;
            float r = startValue.right + (endValue.right - startValue.right) * fraction;
            float b = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;
            if(cachedRect == null){
                return new RectF(l,t,r,b);
            }else{
                cachedRect.set(l,t,r,b);
                return cachedRect;
            }
        }
    }

    /**
     * Plain holder for the rounded rect and corner radius that drawChild paints as the menu
     * background. It is not a View, so animating it needs the Property objects below plus a manual
     * invalidate.
     */
    private class RippleProperty {
        public float radius;
        public RectF rect;

        public float getRadius() {
            return radius;
        }

        public RectF getRect() {
            return rect;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }
    }

    /**
     * Lets ObjectAnimator read and write the ripple's rect directly instead of looking up
     * accessors by name.
     */
    private static final Property<RippleProperty, RectF> RECT_F_PROPERTY =
            new Property<RippleProperty, RectF>(RectF.class, "rectF") {
                @Override
                public RectF get(RippleProperty ripple) {
                    return ripple.getRect();
                }

                @Override
                public void set(RippleProperty ripple, RectF value) {
                    ripple.setRect(value);
                }
            };

    private static final Property<RippleProperty, Float> RADIUS_PROPERTY =
            new Property<RippleProperty, Float>(Float.class, "radius") {
                @Override
                public Float get(RippleProperty ripple) {
                    // Boxes the float, because the Property is typed on Float.
                    return new Float(ripple.getRadius());
                }

                @Override
                public void set(RippleProperty ripple, Float value) {
                    ripple.setRadius(value);
                }
            };

    /**
     * Animates the ripple's rect and radius together with one timing. Each frame calls
     * invalidate(), since changing RippleProperty alone would not trigger a redraw of this layout.
     */
    private ValueAnimator createRippleAnim(RectF startRect, RectF endRect, float startRadius, float endRadius,
                                           TimeInterpolator interpolator, int duration) {

        PropertyValuesHolder rectHolder =
                PropertyValuesHolder.ofObject(RECT_F_PROPERTY, new RectFEvaluator(), startRect, endRect);
        PropertyValuesHolder radiusHolder =
                PropertyValuesHolder.ofFloat(RADIUS_PROPERTY, startRadius, endRadius);


        ValueAnimator rippleAnim = ObjectAnimator.ofPropertyValuesHolder(ripple, rectHolder, radiusHolder);
        rippleAnim.setInterpolator(interpolator);
        rippleAnim.setDuration(duration);
        rippleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        return rippleAnim;
    }

    /**
     * Prepares the four peek animators and stores them in the shared runningAnimators list,
     * replacing earlier ones. None of them is started here. The ripple starts as the confirm
     * bounds shrunk by a quarter of each side length and ends grown by the same amount. For
     * 200x200 bounds at (100,100), that is a 100-wide rect at (150,150) growing to a 300-wide rect
     * at (50,50), with radius 50 becoming 150.
     */
    private void initAnim() {
        if(snapshotDrawable != null){
            ValueAnimator confirmScaleAnim = createConfirmDrawableScaleAnim(1f, 0.9f,sharpInterpolator,100);
            ValueAnimator blurAnim = createBlurAnim(startFraction, lowFraction, standardInterpolator, 100);
            ValueAnimator colorFilterAnim = createColorFilterAnim(0, shadowColor, standardInterpolator, 100);
            RectF animStart = new RectF(confirmBounds);
            RectF animEnd = new RectF(animStart);
            // animEnd must be inset before animStart is shrunk, because the inset amount comes
            // from animStart's current width. In the other order, the grown rect would use the
            // smaller width.
            animEnd.inset(-animStart.width() * 0.25f, -animStart.height() * 0.25f);
            animStart.inset(animStart.width() * 0.25f, animStart.height() * 0.25f);

            ValueAnimator rippleAnim = createRippleAnim(animStart, animEnd, animStart.width() / 2 , animEnd.width() / 2,standardInterpolator,100);
            runningAnimators.clear();
            runningAnimators.add(confirmScaleAnim);
            runningAnimators.add(blurAnim);
            runningAnimators.add(rippleAnim);
            runningAnimators.add(colorFilterAnim);
        }
    }

    /**
     *  收起快捷操作窗口动画
     */
    public void startExitAnimation() {
        // The guard stops a second exit, or an exit during the pop, from stacking animations on
        // the same menu.
        if(slideListView == null || isAnimating)
            return;
        isAnimating = true;
        slideListView.setEnabled(false);
        RectF animStart = ripple.getRect();
        // Everything collapses back onto the icon. The ripple returns to the confirm bounds with
        // radius half their width, and the menu scales to 0.2 around the icon-side pivot.
        RectF animEnd = new RectF(confirmBounds);

        int duration = 200;
        TimeInterpolator interpolator = decelerateInterpolator;
        //如果没有adapter则使用默认的两种流转动画
        if(adapter == null){
            interpolator = standardInterpolator;
            duration = 400;
        }
        ValueAnimator rippleAnim = createRippleAnim(animStart, animEnd, ripple.getRadius(), confirmBounds.width()/2 ,interpolator,duration);
        ValueAnimator blurAnim = createBlurAnim(halfFraction, startFraction, interpolator, duration);
        ValueAnimator colorFilterAnim = createColorFilterAnim(shadowColor, 0, interpolator, duration);
        ValueAnimator popAnim = createPeekMenuAnim(1.0f, 0.2f, 1.0f, 0.2f, 1f, 0f, interpolator, duration);
        // Fades the menu background paint through its setAlpha method. No duration is set, so it
        // uses the ObjectAnimator default.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(paint3,"alpha",originalAlpha,0);
        alphaAnim.setInterpolator(decelerateInterpolator);

        AnimatorSet blurAnimSet = new AnimatorSet();
        blurAnimSet.playTogether(blurAnim,rippleAnim, popAnim, alphaAnim, colorFilterAnim);
        blurAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancelPeek resets every piece of state and removes the menu. The listener is
                // told the peek ended without a pop.
                cancelPeek();
                PeekAndPopHelper.PeekAndPopListener listener = currentListener;
                if(listener != null){
                    listener.cancel();
                }
            }
        });
        if(blurDrawable != null){
            blurDrawable.setStatic(false);
        }
        blurAnimSet.start();
    }

    /**
     * Draws the icon snapshot after the children, so it sits above the menu, blur and background
     * at confirmBounds. This happens only while a peek is active and touches are intercepted.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(state != -1 && snapshotDrawable != null&&interceptTouch){
            canvas.save();
            snapshotDrawable.setBounds(confirmBounds);
            snapshotDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * With an adapter, the blur and rounded background are painted just before the menu child. In
     * state 0, they are also painted over every child, so the content underneath is covered while
     * pressure builds. Without an adapter, only the blur is drawn over each child, and only when a
     * wallpaper exists.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if(state != -1){
            if(adapter!= null){
                //先绘制菜单背景
                if(blurDrawable != null && (child instanceof SlideSelectListView)){
                    canvas.save();
                    if(wallpaperDrawable != null){
                        blurDrawable.draw(canvas);
                    }
                    canvas.drawRoundRect(ripple.getRect(),ripple.getRadius(),ripple.getRadius(),paint3);
                    canvas.restore();
                }
                boolean value = super.drawChild(canvas, child, drawingTime);
                //进入pop之前绘制覆盖层
                if(state == 0){
                    canvas.save();
                    if(wallpaperDrawable != null && blurDrawable != null){
                        blurDrawable.draw(canvas);
                    }
                    canvas.drawRoundRect(ripple.getRect(),ripple.getRadius(),ripple.getRadius(),paint3);
                    canvas.restore();
                }
                return value;
            }else{
                boolean value = super.drawChild(canvas, child, drawingTime);
                canvas.save();

                //无背景时不要绘制蒙层
                if(blurDrawable != null && wallpaperDrawable != null){
                    blurDrawable.draw(canvas);
                }
                canvas.restore();
                return value;
            }
        }else{
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * Peek is derived from the unlowered confirm value before that value drops. For example, a
     * confirmPressure of 0.6 gives a peekPressure of 0.65 and a confirmPressure of 0.5.
     */
    @Override
    public void getForceTouchState() {
        super.getForceTouchState();
        peekPressure = confirmPressure+0.05f;
        confirmPressure -= 0.1f;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print(" LauncherPeekAndPopLayout ");
        writer.print(Integer.toHexString(System.identityHashCode(this)));
        writer.println(" State:");
        String innerPrefix = prefix + "  ";
        writer.print(innerPrefix);
        writer.print(" mHasForceTouched = ");
        writer.println(peekLocked);
        writer.print(innerPrefix);
        writer.print(" mPopPeekMenu = ");
        writer.println(hasConfirmView);
    }

    @Override
    protected void onBackKey(KeyEvent event) {
        startExitAnimation();
    }

    @Override
    protected void handleTouchCancel(MotionEvent event) {
        super.handleTouchCancel(event);
        handleTouchUp(event);
    }

    @Override
    protected void handleTouchMove(MotionEvent event) {
        if (state == 3) {
            slideListView.handleTouch(event, true);
        }

        Log.i(TAG, "onTouchMove mState = " + state + " mCurPressure = " + curPressure + " mPeekPressure = " + peekPressure);
        if (state == 0) {
            float rate = (curPressure - basePressure) / (peekPressure - basePressure);
            setAnimationFraction(rate > 1f ? 1f : rate);

            if (curPressure >= peekPressure) {
                PeekAndPopUtil.boostForAppStart();
                setAnimationFraction(1f);
                // The menu view is kept between peeks when not cleared. It is removed before being
                // added again, because addView needs a view with no parent.
                if (slideListView == null) {
                    slideListView = new SlideSelectListView(getContext());
                } else {
                    //确保之前的view已经被移除
                    removeView(slideListView);
                }
                // Set before either branch, so move events that arrive during the exit or pop no
                // longer run the state 0 logic.
                state = 1;
                if (adapter == null) {
                    // 直接当成点确定
                    startExitAnimation();
                    if (isHapticFeedbackEnabled()) {
                        performHapticFeedback(feedbackTypeD);
                    }
                } else {
                    hasConfirmView = true;
                    slideListView.setAdapter(adapter);
                    slideListView.setOnItemClickListener(itemClickListener);
                    FrameLayout.LayoutParams menuParams = computeMenuLayoutParams();
                    addView(slideListView, menuParams);
                    // The outline clips the menu to cornerRadius corners, matching the ripple
                    // background painted behind it.
                    if (outlineProvider == null) {
                        outlineProvider = new ViewOutlineProvider() {
                            @Override
                            public void getOutline(View view, Outline outline) {
                                outline.setRoundRect(0, 0, slideListView.getWidth(), slideListView.getHeight(), cornerRadius);
                            }
                        };
                    }
                    slideListView.setOutlineProvider(outlineProvider);
                    slideListView.setClipToOutline(true);
                    startPopAnimations();
                    if (isHapticFeedbackEnabled()) {
                        performHapticFeedback(feedbackTypeA);
                    }
                }
            }
        }
    }

    @Override
    protected void handleTouchUp(MotionEvent event) {
        Log.i(TAG, "onTouchUp mState = " + state);
        switch(state){
            case 0:
                float rate = (curPressure - basePressure)/(peekPressure-basePressure);
                ValueAnimator animator = ValueAnimator.ofFloat(rate,0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float)animation.getAnimatedValue();
                        setAnimationFraction(fraction);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cancelPeek();
                        PeekAndPopHelper.PeekAndPopListener listener = currentListener;
                        if(listener != null) {
                            listener.cancel();
                        }
                    }
                });
                animator.start();
                break;
            case 1:
                if(adapter != null){
                        postDelayed(markForceTouchedRunnable, 250);
                }
                break;
            case 3:
                boolean click = slideListView.handleTouch(event, true);
                if(!peekLocked){
                    peekLocked = true;
                }else{
                    startExitAnimation();
                    if(!click){
                        HashMap<String,String> map = new HashMap<>();
                        map.put("package_name", packageName);
                        map.put("close_peek", "exit_peek");
                        reportUsageStats("force_touch_peek", map);
                    }
                }
                break;
        }
    }


    /**
     * During any animation, every event except up and cancel is consumed here, so moves and downs
     * cannot change state mid-transition. Events that pass also cancel a pending lock.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.i(TAG, "onTouchEvent mState = " + state + " mIsAnimation = " + isAnimating + " action = " + action);
        if(isAnimating && action != MotionEvent.ACTION_CANCEL&& action != MotionEvent.ACTION_UP){
            return true;
        }
        removeCallbacks(markForceTouchedRunnable);
        return super.onTouchEvent(event);
    }

    @Override
    protected void cancelPeek() {
        super.cancelPeek();
        Log.i(TAG, "**************reset ************** ");
        state = -1;
        interceptTouch = false;
        hasConfirmView = false;
        peekLocked = false;
        isAnimating = false;
        if(slideListView != null){
            removeView(slideListView);
            slideListView = null;
        }
        if(snapshotDrawable != null)
            snapshotDrawable.getBitmap().recycle();
        setAnimationFraction(0f);
        blurDrawable = null;
        paint3.setAlpha(originalAlpha);
        snapshotDrawable = null;
        //处理桌面动态壁纸
        WallpaperManager wm = WallpaperManager.getInstance(getContext());
        WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
        // A live wallpaper's screenshot background fades out over 800ms. isAnimating stays true
        // for that time, so touches are swallowed until the bitmap is recycled and the background
        // cleared. Any other case clears the background at once.
        if(wallpaperDrawable != null && wallpaperInfo != null){
            if(wallpaperAnimator != null && wallpaperAnimator.isRunning()){
                wallpaperAnimator.end();
            }
            wallpaperAnimator = ObjectAnimator.ofArgb(wallpaperDrawable,"Alpha",255,0);
            wallpaperAnimator.setDuration(800);
            isAnimating = true;
            wallpaperAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setBackgroundColor(Color.TRANSPARENT);
                    ((BitmapDrawable)wallpaperDrawable).getBitmap().recycle();
                    wallpaperDrawable = null;
                    isAnimating = false;
                    wallpaperAnimator = null;
                }
            });
            wallpaperAnimator.start();
        }else{
            setBackgroundColor(Color.TRANSPARENT);
            wallpaperDrawable = null;
        }
        ((Activity)getContext()).setRequestedOrientation(savedRequestedOrientation);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
            Log.i(TAG, " requestDisallowInterceptTouchEvent mState = " + state + " caller = " + PeekAndPopUtil.getCallerStack(14));
            if(state == 0){
                cancelPeek();
                PeekAndPopHelper.PeekAndPopListener listener = currentListener;
                if(listener != null) {
                    listener.cancel();
                }
            }
    }

    @Override
    public boolean startPeek(PeekAndPopHelper.PeekAndPopConfig config) {
        if(!enablePeekAndPop||config == null || configChanged||PeekAndPopUtil.isWindowMoved(getContext())){
            return false;
        }
        if(config != currentConfig){
            currentConfig = config;
        }
        //如果动画还在执行  则立刻结束
        if(wallpaperAnimator != null && wallpaperAnimator.isRunning()){
            Log.i(TAG, "wallpaper animation is running .....");
            wallpaperAnimator.end();
        }
        Rect bound = config.confirmRect;
        Bitmap snapshoot = config.peekBitmap;
        adapter = config.peekMenuAdapter;
        // A peek only starts from idle, and needs a snapshot bitmap and non-empty bounds. Every
        // other case falls to the else branch.
        if(snapshoot != null && bound != null && !bound.isEmpty() && state == -1){
            anchorView = getChildAt(0);
            confirmBounds = bound;
            snapshotDrawable = new BitmapDrawable(getResources(),snapshoot);
            confirmViewLocation[0] = confirmBounds.left;
            confirmViewLocation[1] = confirmBounds.top;
            confirmWidth = confirmBounds.width();
            confirmHeight = confirmBounds.height();
            interceptTouch = true;
            ripple = new RippleProperty();
            // Makes the current pressure the zero point, so the setAnimationFraction call below
            // starts at 0. The threshold fraction 1 is reached at peekPressure.
            basePressure = curPressure;
            //need perform screenshot when livewallpaper
            WallpaperManager wm = WallpaperManager.getInstance(getContext());
            wallpaperDrawable = PeekAndPopUtil.getCroppedWallpaper(getContext());
            // For a live wallpaper, a screenshot replaces the cropped wallpaper. If capture fails,
            // there is no background and drawChild skips the blur.
            if(wm.getWallpaperInfo() != null){
                Bitmap wallpaperBm = PeekAndPopUtil.screenshotWallpaper(getWidth(),getHeight());
                if(wallpaperBm != null){
                    wallpaperDrawable = new BitmapDrawable(getResources(),wallpaperBm);
                }else{
                    wallpaperDrawable = null;
                    Log.i(TAG, "can not get live wallpaper!!!!!!");
                }
            }
            if(wallpaperDrawable != null){
                setBackground(wallpaperDrawable);
            }else{
                setBackgroundColor(Color.TRANSPARENT);
            }
            initBlurDrawable();
            initAnim();
            setAnimationFraction((curPressure - basePressure)/(peekPressure-basePressure));
            // Saved so cancelPeek can restore the Activity's requested orientation when the peek
            // ends.
            savedRequestedOrientation = ((Activity)getContext()).getRequestedOrientation();
            Log.i(TAG, "*************  startPeekAndPop **************");
            state = 0;
            return true;
        }else{
            interceptTouch = false;
            state = -1;
            return false;
        }
    }
}
