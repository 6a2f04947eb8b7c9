/*
 * Runs force touch peeks: a FrameLayout base that watches presses on registered anchor views and
 * hands a peek to a subclass's startPeek once the press is accepted. registerPeekView stores an
 * anchor-to-config map and a config-to-listener map and installs a touch listener on the anchor.
 * That listener checks the system switch, the layout state and the press against confirmPressure,
 * asks the listener's onTouchPeek, and then calls startPeek. The switch and pressure level come
 * from system secure settings whose keys are found by reflection, and a ContentObserver registered
 * while attached keeps them current. During a peek, the back key goes to onBackKey, and while a
 * confirm view is shown the gesture is intercepted into the empty handleTouch hooks or forwarded
 * to the slide list. Animators built here share blurDrawable and confirmBounds with the subclass's
 * drawing.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.animation.RectEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.meizu.common.renderer.drawable.GLBlurDrawable;
import com.meizu.common.renderer.effect.GLRenderer;
import com.meizu.forcetouch.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbsPeekAndPopLayout extends FrameLayout {

    /**
     * Maps each registered anchor to its config; an anchor's touch listener looks up its config
     * here by the view it is attached to.
     */
    protected ArrayMap<View, PeekAndPopHelper.PeekAndPopConfig> viewConfigs;
    /**
     * Keyed by the config object itself, so anchors sharing one config also share the listener
     * registered last for it.
     */
    protected ArrayMap<PeekAndPopHelper.PeekAndPopConfig, PeekAndPopHelper.PeekAndPopListener> configListeners;

    /**
     * Peek state, where -1 means no peek is active; the back key, orientation handling and the
     * anchor listener test against -1, and state 3 is where window focus toggles the status bar.
     */
    protected int state = -1;
    /**
     * Mirrors the system force touch switch; it stays false when the settings keys cannot be
     * resolved, which turns off every peek path in this class.
     */
    protected boolean enablePeekAndPop;

    protected int confirmWidth;
    protected int confirmHeight;
    protected int[] confirmViewLocation = new int[2];
    /**
     * Pressure thresholds as strings from a system array, indexed by the level setting; null when
     * that array resource is absent.
     */
    private String[] levelNames;
    protected SlideSelectListView slideListView;
    /**
     * Set on ACTION_DOWN when the touch lands in slideListView's hit rect; the rest of that
     * gesture is forwarded to the list and onTouchEvent skips the hooks.
     */
    protected boolean listViewHit;
    /**
     * When true, ACTION_DOWN arms interceptTouch and reads slideListView's hit rect, so
     * slideListView must be set whenever this is true.
     */
    protected boolean hasConfirmView;

    protected View anchorView;
    private Uri switchUri;
    private Uri levelUri;
    private String forceTouchSwitchKey;
    private String forceTouchLevelKey;
    private ContentResolver resolver;
    /**
     * Haptic feedback constants start at 4 and are replaced in the constructor by the platform's
     * fields when those fields exist.
     */
    protected int feedbackTypeA = 4;
    protected int feedbackTypeB = 4;
    protected int feedbackTypeD = 4;
    /**
     * Pressure a press must reach for checkLongPress to accept it; replaced from the level
     * setting.
     */
    protected float confirmPressure = 0.3f;
    protected float peekPressure = 0.5f;
    protected int savedRequestedOrientation;

    /**
     * Armed on ACTION_DOWN when a confirm view is present, so onInterceptTouchEvent takes the
     * gesture from child views.
     */
    protected boolean interceptTouch = false;
    /**
     * True after an undefined or landscape orientation, or a portrait config whose size disagrees
     * with the display; while true, dispatch and the anchor listener skip all peek handling.
     */
    protected boolean configChanged;
    protected int statusBarHeight;

    protected String packageName;
    protected Activity activity;

    protected BitmapDrawable snapshotDrawable;

    protected GLBlurDrawable blurDrawable;
    protected Drawable confirmDrawable;
    protected Rect confirmBounds;

    protected WeakReference<View> peekView;
    /**
     * Animators whose progress setAnimationFraction sets all at once.
     */
    protected List<ValueAnimator> runningAnimators = new ArrayList<>();
    protected boolean isAnimating = false;

    protected PeekAndPopHelper.PeekAndPopConfig currentConfig;
    protected PeekAndPopHelper.PeekAndPopListener currentListener;

    protected Paint paint;

    protected float curPressure;

    /**
     * ARGB black with alpha 0x26, that is 38 of 255.
     */
    protected int shadowColor = 0x26000000;
    protected float startFraction = 0.0f;
    protected float lowFraction = 0.25f;
    protected float halfFraction = 0.5f;
    protected float basePressure;
    protected int touchSlop;

    // whether consume Peek and Pop touch event
    private boolean touchConsumed;
    protected boolean peekLocked;

    /**
     * Registered for both setting URIs in onAttachedToWindow and removed in onDetachedFromWindow;
     * its Handler uses the looper of the thread that built this layout.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange, Uri uri) {
            // A switch change only toggles enablePeekAndPop; a level change is ignored when
            // levelNames is null.
            if (uri.equals(switchUri)) {
                enablePeekAndPop = Settings.Secure.getInt(resolver, forceTouchSwitchKey, 0) == 1;
            } else if(uri.equals(levelUri) && levelNames != null) {
                // Index 1 is used when the level setting is unset.
                int index = Settings.Secure.getInt(resolver, forceTouchLevelKey, 1);
                confirmPressure = Float.parseFloat(levelNames[index]);
                // For peek type 0 the two thresholds are spread around the level value: a level of
                // 0.4 gives peekPressure 0.45 and confirmPressure 0.3; other types use the level
                // for both.
                if(currentConfig != null && currentConfig.peekType == 0) {
                    peekPressure = confirmPressure + 0.05f;
                    confirmPressure -= 0.1f;
                } else
                    peekPressure = confirmPressure;
            }
        }
    };

    /**
     * Forwards a menu item click to the current listener, then logs a usage event saying the peek
     * was closed by a menu click; the event is logged even with no listener set.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the field once into a local so the null check and the call use the same
            // listener.
            PeekAndPopHelper.PeekAndPopListener listener = currentListener;
            if (listener != null) {
                listener.onItemPeek(parent, view, position, id);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("package_name", packageName);
            params.put("close_peek", "click_menu");
            reportUsageStats("force_touch_peek", params);
        }
    };

    /**
     * Sets up drawing and touch-slop values, loads the settings state, initializes GLRenderer
     * before initBlurDrawable can create the blur drawable, and resolves haptic constants.
     */
    public AbsPeekAndPopLayout(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (confirmDrawable == null) {
            confirmDrawable = getResources().getDrawable(R.drawable.confirm_bg);
        }
        getForceTouchState();

        statusBarHeight = PeekAndPopUtil.getStatusBarHeight(getContext());
        packageName = context.getPackageName();

        GLRenderer.initialize(getContext());

        // The platform haptic fields are read by reflection; if any one is missing, all three are
        // reset to 4, so none is left holding a value while another failed.
        try {
            feedbackTypeA = (Integer) HapticFeedbackConstants.class.getDeclaredField("FLYME_UTIL_GENERAL_A").get(null);
            feedbackTypeB = (Integer) HapticFeedbackConstants.class.getDeclaredField("FLYME_UTIL_GENERAL_B").get(null);
            feedbackTypeD = (Integer) HapticFeedbackConstants.class.getDeclaredField("FLYME_UTIL_GENERAL_D").get(null);
        } catch (Exception e) {
            Log.e("AbsPeekAndPopLayout", "get HapticFeedbackConstants fail", e);
            feedbackTypeD = 4;
            feedbackTypeB = 4;
            feedbackTypeA = 4;
        }
    }

    /**
     * Receives the back key while a peek is active; the key is consumed whether or not a subclass
     * acts on it.
     */
    protected void onBackKey(KeyEvent event) {
    }

    /**
     * Empty per-action hooks called from onTouchEvent for gestures this layout handles itself.
     */
    protected void handleTouchCancel(MotionEvent me) {
    }

    protected void handleTouchMove(MotionEvent me) {
    }

    protected void handleTouchUp(MotionEvent me) {
    }

    protected void handleTouchDown(MotionEvent me) {
    }

    /**
     * Called by an anchor's touch listener once the listener's onTouchPeek agrees; the result
     * becomes that touch listener's return value, so true claims the touch.
     */
    public abstract boolean startPeek(PeekAndPopHelper.PeekAndPopConfig config);

    /**
     * Builds but does not start an animator that feeds values from from to to into the blur level;
     * frames are dropped while blurDrawable is null, and a null interpolator keeps the default.
     */
    protected ValueAnimator createBlurAnim(float from, float to, TimeInterpolator inter, int duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(new float[]{from, to});
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator anim) {
                float blur = ((Float) anim.getAnimatedValue()).floatValue();
                if (blurDrawable != null) {
                    blurDrawable.setBlurLevel(blur);
                }
            }
        });
        if (inter != null) {
            anim.setInterpolator(inter);
        }
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Works like createBlurAnim but interpolates ARGB colors into the blur drawable's color
     * filter.
     */
    protected ValueAnimator createColorFilterAnim(int from, int to, TimeInterpolator inter, int duration) {
        ValueAnimator anim = ValueAnimator.ofArgb(new int[]{from, to});
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnim) {
                int color = ((Integer) updatedAnim.getAnimatedValue()).intValue();
                if (blurDrawable != null) {
                    blurDrawable.setColorFilter(color);
                }
            }
        });
        if (inter != null) {
            anim.setInterpolator(inter);
        }
        anim.setDuration((long) duration);
        return anim;
    }

    /**
     * Scales confirmBounds about its center: factor f insets each side by half of (1 - f) of the
     * size, so 200x100 bounds with from = 0.5 start inset 50 by 25, a 100x50 rect. Both rects come
     * from the bounds at build time, and each frame replaces confirmBounds.
     */
    protected ValueAnimator createConfirmDrawableScaleAnim(float from, float to, TimeInterpolator inter, int duration) {
        Rect fromRect = new Rect(confirmBounds);
        fromRect.inset((int) (((float) confirmBounds.width()) * 0.5f * (1.0f - from)), (int) (((float) confirmBounds.height()) * 0.5f * (1.0f - from)));

        Rect toRect = new Rect(confirmBounds);
        toRect.inset((int) (((float) confirmBounds.width()) * 0.5f * (1.0f - to)), (int) (((float) confirmBounds.height()) * 0.5f * (1.0f - to)));
        ValueAnimator anim = ValueAnimator.ofObject(new RectEvaluator(), new Object[]{fromRect, toRect});
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnim) {
                // The evaluator's value replaces the field so the next draw uses the scaled rect.
                confirmBounds = (Rect) updatedAnim.getAnimatedValue();
                invalidate();
            }
        });
        if (inter != null) {
            anim.setInterpolator(inter);
        }
        anim.setDuration((long) duration);
        return anim;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While a peek is active the back key is consumed here and goes only to onBackKey.
        if (state != -1 && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Records pressure on every event and decides on ACTION_DOWN whether this gesture is
     * intercepted and whether it belongs to the slide list; later events reuse those flags. With
     * peek disabled, a changed config or a moved window, events pass through and the flags keep
     * their last values.
     */
    public boolean dispatchTouchEvent(MotionEvent me) {
        if (!enablePeekAndPop) {
            return super.dispatchTouchEvent(me);
        }
        if (configChanged || PeekAndPopUtil.isWindowMoved(getContext())) {
            return super.dispatchTouchEvent(me);
        }
        curPressure = me.getPressure();
        int action = me.getAction();
        float touchX = me.getX();
        float touchY = me.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both flags reset at the start of each gesture, so one gesture's choice does not
                // carry into the next.
                interceptTouch = false;
                listViewHit = false;
                if (hasConfirmView) {
                    interceptTouch = true;
                    Rect listViewRect = new Rect();
                    slideListView.getHitRect(listViewRect);
                    if (listViewRect.contains((int) touchX, (int) touchY)) {
                        listViewHit = true;
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentConfig != null) {
                    int peekType = currentConfig.peekType;
                }
                break;
            default:
                break;
        }
        if (listViewHit && slideListView != null) {
            // Shifts the event into the list's coordinates so the list gets each event of the
            // gesture directly, in addition to normal dispatch below.
            me.offsetLocation((float) (-slideListView.getLeft()), (float) (-slideListView.getTop()));
            slideListView.dispatchTouchEvent(me);
        }
        return super.dispatchTouchEvent(me);
    }

    protected void cancelPeek() {
    }

    /**
     * Resolves the vendor settings keys by reflection; if the class or a field is missing, peek
     * stays disabled and no URIs or resolver are set, so onAttachedToWindow registers no observer
     * either.
     */
    public void getForceTouchState() {
        try {
            Class<?> clazz = Class.forName("android.provider.MzSettings$Secure");
            Field field = clazz.getDeclaredField("MZ_FORCE_TOUCH_SWITCH");
            forceTouchSwitchKey = (String) field.get(null);
            field = clazz.getDeclaredField("MZ_FORCE_TOUCH_LEVEL_INDEX");
            forceTouchLevelKey = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            enablePeekAndPop = false;
            Log.i("AbsPeekAndPopLayout", "  " + e.toString());
            return;
        } catch (NoSuchFieldException e) {
            enablePeekAndPop = false;
            Log.i("AbsPeekAndPopLayout", "  " + e.toString());
            return;
        } catch (IllegalAccessException e) {
            enablePeekAndPop = false;
            Log.i("AbsPeekAndPopLayout", "  " + e.toString());
            return;
        }
        switchUri = Settings.Secure.getUriFor(forceTouchSwitchKey);
        levelUri = Settings.Secure.getUriFor(forceTouchLevelKey);
        resolver = getContext().getContentResolver();
        Resources r = Resources.getSystem();
        // The levels array is found by name in the system resources; a resId of 0 means it is
        // absent, leaving levelNames null and confirmPressure at its default.
        int resId = r.getIdentifier("config_force_touch_levels", "array", "flyme");
        if (resId != 0)
            levelNames = r.getStringArray(resId);
        // Reads the current switch and level once; later changes arrive through settingsObserver.
        enablePeekAndPop = Settings.Secure.getInt(resolver, forceTouchSwitchKey, 0) == 1;
        int index = Settings.Secure.getInt(resolver, forceTouchLevelKey, 1);
        if (levelNames != null)
            confirmPressure = Float.parseFloat(levelNames[index]);
    }

    /**
     * Sends a named event with its parameters to the shared UsageStatsUtils instance for this
     * context.
     */
    protected void reportUsageStats(String category, Map<String, String> params) {
        UsageStatsUtils usageStatsUtils = UsageStatsUtils.getInstance(getContext());
        usageStatsUtils.logEvent(category, params);
    }

    /**
     * Writes the peek state for debugging, one field per line under prefix plus two spaces; the
     * peek view is printed only when the reference is set, and its visibility only while the view
     * is still alive.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print(" AbsPeekAndPopLayout ");
        writer.print(Integer.toHexString(System.identityHashCode(this)));
        writer.println(" State:");
        String innerPrefix = prefix + "  ";
        writer.print(innerPrefix);
        writer.print(" mEnablePeekAndPop = ");
        writer.println(enablePeekAndPop);
        writer.print(innerPrefix);
        writer.print(" mConfirmPressure =");
        writer.println(confirmPressure);
        writer.print(innerPrefix);
        writer.print(" mPeekPressure = ");
        writer.println(peekPressure);
        writer.print(innerPrefix);
        writer.print(" mState = ");
        writer.println(state);
        writer.print(innerPrefix);
        writer.print(" mInterceptTouchEvent =");
        writer.println(interceptTouch);
        writer.print(innerPrefix);
        writer.print(" mCurPressure = ");
        writer.println(curPressure);
        writer.print(innerPrefix);
        writer.print(" mConfig : ");
        writer.println(currentConfig);
        writer.print(innerPrefix);
        writer.print(" mConfirmWidth = ");
        writer.println(confirmWidth);
        writer.print(innerPrefix);
        writer.print(" mConfirmHeight = ");
        writer.println(confirmHeight);
        writer.print(innerPrefix);
        writer.print(" mConfirmViewLocation[0] = ");
        writer.println(confirmViewLocation[0]);
        writer.print(innerPrefix);
        writer.print(" mConfirmViewLocation[1] = ");
        writer.println(confirmViewLocation[1]);
        writer.print(innerPrefix);
        writer.print(" mConfigChanged = ");
        writer.println(configChanged);
        writer.print(innerPrefix);
        writer.print(" isMoveWin = ");
        writer.println(PeekAndPopUtil.isWindowMoved(getContext()));
        writer.print(innerPrefix);
        writer.print(" mIsAnimation = ");
        writer.println(isAnimating);

        if(peekView != null) {
            writer.print(innerPrefix);
            writer.print(" mPeekView = ");
            writer.println(peekView.get());
            if(peekView.get() != null) {
                writer.print(innerPrefix);
                writer.print(" peekview visibility =  ");
                writer.println(peekView.get().getVisibility());
            }
        }
    }

    /**
     * Creates the blur drawable once, sized to the layout's width and height at that moment; later
     * calls keep the existing drawable and bounds, so a call made before layout leaves it 0x0.
     */
    protected void initBlurDrawable() {
        if (blurDrawable == null) {
            blurDrawable = new GLBlurDrawable(true);
            blurDrawable.setColorFilter(0);
            blurDrawable.setStatic(true);
            blurDrawable.setScale(0.4f);
            blurDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // resolver is set only when the settings keys resolved, so without them no observer is
        // registered.
        if (resolver != null && settingsObserver != null) {
            resolver.registerContentObserver(switchUri, false, settingsObserver);
            resolver.registerContentObserver(levelUri, false, settingsObserver);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenOrientation = newConfig.orientation;
        Activity activity = (Activity) getContext();

        boolean densityChanged = false;
        // An undefined or landscape orientation disables peek, and an active peek requests
        // portrait.
        if (screenOrientation == Configuration.ORIENTATION_UNDEFINED || screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            densityChanged = true;
            if (state != -1)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            // In portrait, the config's dp size times density is compared with the display pixels,
            // with the status bar added back to the height. A 1080x1920 display at density 3 with
            // a 72 px status bar matches a 360x616 dp config: 1080 wide, and 1848 + 72 = 1920
            // high.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;
            float screenWidth = newConfig.screenWidthDp * displayMetrics.density;
            float screenHeight = newConfig.screenHeightDp * displayMetrics.density;
            if (screenWidth != displayWidth || screenHeight + statusBarHeight != displayHeight)
                densityChanged = true;
        }

        // Recomputed on every configuration change, so returning to a matching portrait config
        // clears the flag.
        if (densityChanged)
            configChanged = true;
        else
            configChanged = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (resolver != null) {
            resolver.unregisterContentObserver(settingsObserver);
        }
    }

    /**
     * While interceptTouch is armed and peek is usable, takes the gesture from child views; an UP
     * or CANCEL seen here also cancels the peek and notifies the current listener.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch && enablePeekAndPop && !configChanged && !PeekAndPopUtil.isWindowMoved(getContext())) {
            curPressure = ev.getPressure();
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                cancelPeek();
                if (currentListener != null) {
                    currentListener.cancel();
                }
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Always consumes the event; when the gesture began on the slide list, it was already
     * forwarded in dispatchTouchEvent, so the hooks are skipped.
     */
    public boolean onTouchEvent(MotionEvent me) {
        curPressure = me.getPressure();
        if (listViewHit) {
            return true;
        }
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(me);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(me);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(me);
                break;
            case MotionEvent.ACTION_CANCEL:
                handleTouchCancel(me);
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only in state 3 does focus drive the status bar: translucent while focused, not
        // translucent otherwise.
        if (state == 3) {
            if (hasWindowFocus) {
                setStatusBarTranslucent(true);
            } else
                setStatusBarTranslucent(false);
        }
    }

    /**
     * Sets the same fraction on every animator in runningAnimators, then redraws so the drawables
     * pick up the new values.
     */
    protected void setAnimationFraction(float fraction) {
        for (ValueAnimator anim : runningAnimators) {
            anim.setCurrentFraction(fraction);
        }
        invalidate();
    }

    protected void setStatusBarTranslucent(boolean translucent) {
    }

    /**
     * Does nothing if any argument is null. Registering an anchor or config again replaces its
     * stored value in place rather than adding an entry; a non-zero type makes the anchor
     * clickable and replaces any touch listener it had.
     */
    void registerPeekView(final View anchor, final PeekAndPopHelper.PeekAndPopConfig config,
                          final PeekAndPopHelper.PeekAndPopListener listener) {
        if (anchor == null || config == null || listener == null)
            return;
        if (viewConfigs == null)
            viewConfigs = new ArrayMap<>();
        if (viewConfigs.containsKey(anchor)) {
            int index = viewConfigs.indexOfKey(anchor);
            viewConfigs.setValueAt(index, config);
        } else
            viewConfigs.put(anchor, config);
        if (configListeners == null)
            configListeners = new ArrayMap<>();
        if (configListeners.containsKey(config)) {
            int index = configListeners.indexOfKey(config);
            configListeners.setValueAt(index, listener);
        } else
            configListeners.put(config, listener);
        // peek type 0 gets no touch listener; it becomes the current config
        if (config.peekType == 0) {
            currentConfig = config;
            currentListener = listener;
            return;
        }
        anchor.setClickable(true);
        anchor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!enablePeekAndPop) {
                    return false;
                }
                // A peek can start only with an unchanged config, an unmoved window, no
                // multi-window, portrait orientation, and an event that checkLongPress accepts
                // against confirmPressure; otherwise the touch is left to the anchor.
                if (!configChanged && !PeekAndPopUtil.isWindowMoved(getContext()) && !PeekAndPopUtil.isInMultiWindow((Activity) getContext())
                        && !PeekAndPopUtil.isLandscape(getContext()) && PeekAndPopUtil.checkLongPress(event, anchor.getContext(), confirmPressure)) {
                    // A peek already in progress blocks a second one.
                    if (state != -1) {
                        return false;
                    }
                    // Looks up the config by v, the view this listener is attached to, so the
                    // latest registration for that anchor wins.
                    currentConfig = viewConfigs.get(v);
                    currentListener = configListeners.get(currentConfig);
                    if (currentConfig != null && currentListener != null) {
                        // Recycles the previous snapshot's bitmap before a new peek can create
                        // another.
                        if (snapshotDrawable != null) {
                            snapshotDrawable.getBitmap().recycle();
                            snapshotDrawable = null;
                        }
                        boolean consumed = false;
                        // startPeek runs only if the listener accepts the touch, and its result
                        // decides whether this touch is consumed or left to the anchor.
                        if (currentListener.onTouchPeek(event, currentConfig)) {
                            consumed = startPeek(currentConfig);
                        }
                        touchConsumed = consumed;
                        return touchConsumed;
                    }
                    Log.i("AbsPeekAndPopLayout", "mConfig = "
                            + currentConfig + " mListener = " + currentListener);
                    return false;
                }
                return false;
            }
        });
    }
}
