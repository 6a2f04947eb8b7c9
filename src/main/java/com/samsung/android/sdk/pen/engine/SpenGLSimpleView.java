/*
 * Hosts a native drawing engine in a SurfaceView. The constructor obtains an engine handle and
 * hands it this view, the surface callbacks pass the drawing surface to it, and nearly every
 * public method forwards pen, eraser, selection, zoom, pan and capture settings to a static native
 * call keyed by that handle. Touch input goes first to an optional control overlay, then to
 * gesture, smart-scale and scroll helpers that work in coordinates relative to the centered canvas
 * frame, then to the engine, then to listeners. Zoom changes recompute that frame and push it to
 * the scroll bar and gesture detector. close() releases the handle, receiver and listeners, after
 * which the guarded methods do nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipCroppedArea;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipDataElement;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Implements the four setting-view interfaces so setting panels can push pen, eraser and selection
 * settings straight into this view; each setter also refreshes the hover pointer, the haptic sound
 * and the matching listener.
 */
public class SpenGLSimpleView extends SurfaceView implements SpenSettingViewInterface,
                                                             SpenSettingViewPenInterface,
                                                             SpenSettingViewRemoverInterface,
                                                             SpenSettingViewSelectionInterface
{
    private static final String TAG = "SpenGLSimpleView";

    /**
     * Bit flags for capturePage, combined with OR. The single flags occupy separate bits (1, 16,
     * 256, 1<<24, 1<<28), so they never overlap.
     */
    public static final int CAPTURE_NONE              = 0;
    public static final int CAPTURE_STROKE            = 1;
    public static final int CAPTURE_IMAGE             = 1 << 8;
    public static final int CAPTURE_TEXTBOX           = 1 << 4;
    public static final int CAPTURE_BACKGROUND_IMAGE  = 1 << 24;
    public static final int CAPTURE_BACKGROUND_COLOR  = 1 << 28;
    /**
     * Evaluates to 1 | 256 | 16 = 273 (0x111).
     */
    public static final int CAPTURE_FOREGROUND_ALL    = CAPTURE_STROKE |
                                                        CAPTURE_IMAGE |
                                                        CAPTURE_TEXTBOX;
    /**
     * Evaluates to 0x10000000 | 0x01000000 | 0x111 = 0x11000111, which is every capture bit
     * defined above.
     */
    public static final int CAPTURE_ALL               = CAPTURE_BACKGROUND_COLOR |
                                                        CAPTURE_BACKGROUND_IMAGE |
                                                        CAPTURE_FOREGROUND_ALL;

    /**
     * Created in construct and released in close. It receives the pen and eraser sizes read back
     * from the engine, so its sound follows the engine's values.
     */
    private SpenHapticSound                           mSpenHapticSound;

	/**
	 * Handle to the native engine returned by Native_init. Zero means not created or already
	 * closed; almost every method checks it first and returns a neutral value (false, 0 or null)
	 * when it is zero.
	 */
	private long                                      nativeSimple;

	/**
	 * Kept so close() can unregister the same callback instance it added to the holder.
	 */
	private HolderCallback                            mHolderCallback = null;

	/**
	 * Set in onLayout from the view bounds and shared with the scroll bar and the engine. It is
	 * zero until the first layout, and captureCurrentView rejects a capture while it is zero.
	 */
	private int                                       mScreenWidth = 0;         //SpenGLSimpleView screen width
	private int                                       mScreenHeight = 0;        //SpenGLSimpleView screen height

	/**
	 * Derived in onZoom as half the space left beside the visible canvas frame; for example, a
	 * screen 1080 wide with a frame 720 wide gives 180. Touch events are shifted by minus this
	 * value before the gesture helpers see them.
	 */
	private int                                       mScreenStartX = 0;        //정중앙에 위치하고 있는 ratioBitmap의 X좌표
	private int                                       mScreenStartY = 0;        //정중앙에 위치하고 있는 ratioBitmap의 Y좌표

	/**
	 * Recomputed in onZoom as the smaller of the zoomed canvas size and the screen size. It stays
	 * 0 until the first zoom update, and it sizes the captureCurrentView bitmap when the
	 * background is excluded.
	 */
	private int                                       mRtoCvsItstFrmWidth = 0;  //화면에서 ratioBitmap과 cavans가 교차하는 부분의 width
	private int                                       mRtoCvsItstFrmHeight = 0; //화면에서 ratioBitmap과 canvas가 교차하는 부분의 height

	/**
	 * The attached page, or null before setPageDoc succeeds; canvas size queries return 0 while it
	 * is null.
	 */
	private SpenPageDoc                               mPageDoc;

	/**
	 * Last background-opacity state reported to the background color listener. Because it starts
	 * at true, an opaque background triggers no callback until a translucent one has been
	 * reported.
	 */
	private boolean                                   mMagicPenEnabled = true;
	/**
	 * Set on each ACTION_DOWN in onTouchEvent when the down arrives more than 600 ms, plus the
	 * previous event's processing time, after its down time.
	 */
	private boolean                                   mIsSkipTouch = true;
	/**
	 * Duration of the most recent onTouchEvent pass in milliseconds. It is reset to 0 on each
	 * ACTION_DOWN after the skip test has used it.
	 */
	private long                                      mTouchProcessingTime = 0;
	/**
	 * A separate view that onAttachedToWindow adds next to this one in the parent. It receives the
	 * screen size, the tool action, the zoom geometry and frame-relative touches.
	 */
	private SpenScrollBar                             mScroll = null;
	private GestureDetector                           mGestureDetector = null;
	private SpenSmartScaleGestureDetector             mSmartScaleGestureDetector = null;

	/**
	 * Changed only when tooltips are enabled; the setters pick pointer images for it from
	 * mToolTip.
	 */
	private SpenHoverPointerIconWrapper               mHoverPointer = null;
	private SpenToolTip                               mToolTip = null;
	/**
	 * Set by setToolTipEnabled. The pointer branches in the setters also require mToolTip and
	 * mHoverPointer to be non-null.
	 */
	private boolean                                   mIsToolTip = false;

	/**
	 * Registered lazily by setPenDetachmentListener and unregistered in close; null whenever no
	 * receiver is registered.
	 */
	private DetachReceiver                            mDetachReceiver = null;
	/**
	 * The object-editing overlay currently shown, or null. setControl closes any previous one
	 * before replacing it.
	 */
	private SpenControlBase                           mControl;
	/**
	 * Stretch state from setForceStretchView. While it is true, onZoom and the eraser pointer use
	 * mStretchRatio, which is the stretch size divided by the canvas size, for example 1440 / 720
	 * = 2.0.
	 */
	private boolean                                   mIsStretch = false;
	private int                                       mStretchWidth = 0;
	private int                                       mStretchHeight = 0;
	private PointF                                    mStretchRatio = new PointF(1, 1);
	/**
	 * Holds the list last passed to onSelectObject, so that re-selecting an equal list in pen mode
	 * 0 is ignored while a control is open.
	 */
	private ArrayList<SpenObjectBase>                 mSelectObjectList = new ArrayList<SpenObjectBase>();
	/**
	 * True from setControl until the end of the current gesture, so the touch that created a
	 * control keeps going to it (see onTouchControl).
	 */
	private boolean                                   mIsControlSelect = false;

	/**
	 * Listener fields hold a single reference each; null means no callback, and each setter
	 * replaces the previous listener rather than adding to it.
	 */
	private SpenBackgroundColorChangeListener         mBackgroundColorChangeListener = null;
	private SpenPenChangeListener                     mPenChangeListener = null;
	private SpenRemoverChangeListener                 mRemoverChangeListener = null;
	private SpenColorPickerListener                   mColorPickerListener = null;
	private SpenTouchListener                         mPreTouchListener = null;
	private SpenTouchListener                         mTouchListener = null;
	private SpenSelectionChangeListener               mSelectionChangeListener = null;
	private SpenLongPressListener                     mLongPressListener = null;
	private SpenZoomListener                          mZoomListener = null;
	private SpenPenDetachmentListener                 mPenDetachmentListener = null;
	private SpenControlListener                       mControlListener = null;
	private OrientationEventListener                  mOrientationListener = null;

    // ===========================================================
    // Constructor
    // ===========================================================

    public SpenGLSimpleView(Context context) {
        super(context);
        // All three constructors end in construct, so the engine exists before any other method
        // runs.
        construct(context);
    }

    public SpenGLSimpleView(Context context, AttributeSet attribute) {
        super(context, attribute);
        construct(context);
    }

    public SpenGLSimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Creates the engine and its Java-side helpers. The native handle must exist before
     * Native_construct, which receives this view. The holder callback is added here so that a
     * surface created later reaches the engine.
     */
    private void construct(Context context) {
        nativeSimple = Native_init();
        Log.d(TAG, "nativeSimple = " + nativeSimple);
        // A zero handle means the engine could not be created. The error helper is asked to throw,
        // and if it returns, no helpers are built.
        if (nativeSimple == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeSimple must not be null");
            return;
        }
        // Initialize the engine

        boolean result = Native_construct(nativeSimple, context, this);
        // A failed construction is reported through the helper with the error code that SpenError
        // currently holds.
        if (!result)
            SpenError.ThrowUncheckedException(SpenError.getError());
        mSpenHapticSound = new SpenHapticSound(context);

        mScroll = new SpenScrollBar(context);
        mHoverPointer = new SpenHoverPointerIconWrapper(context);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());

        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context, dMetrics.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

        // The callback is registered before the surface exists so that surfaceCreated reaches the
        // engine. RGBA_8888 requests a surface with an alpha channel and 8 bits per component.
        SurfaceHolder surfaceHolder = getHolder();
        mHolderCallback = new HolderCallback();
        surfaceHolder.addCallback(mHolderCallback);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);

        mOrientationListener = new OrientationEventListener(context) {
            public void onOrientationChanged(int orientation) {
                // The listener is enabled here and disabled in close(). This check turns any call
                // after close() into a no-op.
                if(nativeSimple != 0) {
                    // getRotation returns one of the Surface.ROTATION_0/90/180/270 constants,
                    // which is passed to the engine unchanged.
                    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int rotation = display.getRotation();
                    Native_setScreenOrientation(nativeSimple, rotation);
                }
            }
        };
        // Enabled here and disabled in close, so each view keeps its orientation sensor listener
        // active until close is called.
        mOrientationListener.enable();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    /**
     * Release resource of this SpenGLSimpleView.
     *
     * This method must be called.
     */
    public void close() {
        // The steps run in this order. The broadcast receiver and orientation listener are stopped
        // first. The handle is then finalized and zeroed, which turns every guarded method and
        // surface callback into a no-op. Haptics and the holder callback are released last.
        if(mDetachReceiver != null) {
            getContext().unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if(mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (nativeSimple != 0) {
            Native_finalize(nativeSimple);
            // Zeroing the handle is what makes a second close() skip finalization.
            nativeSimple = 0;
        }
        if(mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.removeCallback(mHolderCallback);
        mHolderCallback = null;
    }

    /**
     * Sets pen information.
     */
    public void setPenSettingInfo(SpenSettingPenInfo objInfo) {
        // A null settings object or a closed engine leaves everything untouched, including the
        // listener.
        if (nativeSimple == 0 || objInfo == null) {
            return;
        }

        // The pointer image is replaced only when no tool type from 1 to 4 is currently mapped to
        // action 5. The pen hover point is also set when the action for tool type 2 is 2 or 8.
        if(mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5 &&
                getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(objInfo.name, objInfo.color, objInfo.size));
            if (getToolTypeAction(2) == 2 || getToolTypeAction(2) == 8) {
                mHoverPointer.setPenHoverPoint(objInfo.name);
            }
        }

        // Settings are applied to the engine field by field. The listener below receives the
        // caller's object, not values read back from the engine.
        Native_setPenStyle(nativeSimple, objInfo.name);
        Native_setPenColor(nativeSimple, objInfo.color);
        Native_setPenSize(nativeSimple, objInfo.size);
        Native_enablePenCurve(nativeSimple, objInfo.isCurvable);
        Native_setAdvancedPenSetting(nativeSimple, objInfo.advancedSetting);

        if (mSpenHapticSound != null) {
            // The size is read back from the engine instead of taken from objInfo, so haptics
            // follow whatever size the engine holds after the set.
            mSpenHapticSound.setPenSize(objInfo.name, Native_getPenSize(nativeSimple));
        }

        // Fires after the engine has been updated, so a listener that calls getPenSettingInfo sees
        // the new values.
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(objInfo);
        }
    }

    /**
     * get pen information.
     */
    public SpenSettingPenInfo getPenSettingInfo() {
        // Returns a new object on each call, filled from the engine, so changing it has no effect
        // until it is passed back to setPenSettingInfo. Returns null once the view is closed.
        if (nativeSimple == 0) {
            return null;
        }
        SpenSettingPenInfo objRet = new SpenSettingPenInfo();
        objRet.name = Native_getPenStyle(nativeSimple);
        objRet.size = Native_getPenSize(nativeSimple);
        objRet.color = Native_getPenColor(nativeSimple);
        objRet.isCurvable = Native_isPenCurve(nativeSimple);
        objRet.advancedSetting = Native_getAdvancedPenSetting(nativeSimple);

        return objRet;
    }

    /**
     * Sets an eraser information.
     */
    public void setRemoverSettingInfo(SpenSettingRemoverInfo objInfo) {
        if (nativeSimple == 0 || objInfo == null) {
            return;
        }

        if(mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5 &&
                getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
            // Eraser type 0 uses a pointer image of size 20 and type 1 uses size 40; any other
            // type leaves the pointer as it was. With stretching on, the ratio is also passed so
            // the image matches the stretched scale.
            if (objInfo.type == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchRatio.x, mStretchRatio.y));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (objInfo.type == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchRatio.x, mStretchRatio.y));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
        }

        Native_setRemoverType(nativeSimple, objInfo.type);
        Native_setRemoverSize(nativeSimple, objInfo.size);

        if (mSpenHapticSound != null) {
            // As with the pen, haptics receive the size read back from the engine.
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeSimple));
        }

        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(objInfo);
        }
    }

    /**
     * get an eraser information.
     */
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        // Returns a new object on each call, or null when the engine is closed.
        if (nativeSimple == 0) {
            return null;
        }
        SpenSettingRemoverInfo objRet = new SpenSettingRemoverInfo();
        objRet.type = Native_getRemoverType(nativeSimple);
        objRet.size = Native_getRemoverSize(nativeSimple);

        return objRet;
    }

    /**
     * Sets type of tool and action of the tool.
     */
    public void setToolTypeAction(int toolType, int toolAction) {
        if (nativeSimple == 0) {
            return;
        }

        // Picks the pointer image for the new action. Actions 2 and 8 use the current pen style,
        // color and size and set the pen hover point. Action 4 uses the eraser image sized by
        // eraser type, 6 uses the selection image and 5 the hover image. Any other action clears
        // the pointer.
        if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (toolAction == 2 || toolAction == 8) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeSimple), Native_getPenColor(nativeSimple), Native_getPenSize(nativeSimple)));
                mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeSimple));
            } else if (toolAction == 4) {
                int removerType = Native_getRemoverType(nativeSimple);
                if (removerType == 0) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchRatio.x, mStretchRatio.y));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }
                } else if (removerType == 1) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchRatio.x, mStretchRatio.y));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
                mHoverPointer.setPenHoverPoint(null);
            } else if (toolAction == 6) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeSimple)));
                mHoverPointer.setPenHoverPoint(null);
            } else if (toolAction == 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
                mHoverPointer.setPenHoverPoint(null);
            } else {
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
            }
        }
        // The scroll bar and the smart-scale detector receive the action whether or not tooltips
        // are enabled.
        mScroll.setToolTypeAction(toolType, toolAction);

        mSmartScaleGestureDetector.setToolTypeAction(toolType, toolAction);
        Native_setToolTypeAction(nativeSimple, toolType, toolAction);
    }

    /**
     * get action of the tool selected by user.
     */
    public int getToolTypeAction(int toolType) {
        // Returns 0 after close instead of querying the engine, so comparisons against action
        // codes such as 1, 2, 5 or 8 find no match.
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getToolTypeAction(nativeSimple, toolType);
    }

    /**
     * Gets width of the canvas.
     */
    public int getCanvasWidth() {
        // The canvas size comes from the attached page, not the engine, and is 0 when no page is
        // attached. The capture and zoom calculations use these values.
        if (mPageDoc == null) {
            return 0;
        }
        return mPageDoc.getWidth();
    }

    /**
     * Gets height of the canvas.
     */
    public int getCanvasHeight() {
        if (mPageDoc == null) {
            return 0;
        }
        return mPageDoc.getHeight();
    }

    public void closeControl() {};

    /**
     * Sets a listener for the view event that occurs when destination color of the 'Magic Pen' changes in the 'Eraser Magic Pen' mode.
     */
    public void setBackgroundColorChangeListener(Object objTag, SpenBackgroundColorChangeListener colorListener) {
        // A null tag makes the call a no-op, and the listener is not stored.
        if (objTag == null)
            return;

        Log.d(TAG, "setBackgroundColorListener");

        mBackgroundColorChangeListener = colorListener;
        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // True only when the top byte of the background color is 0xFF: 0xFF336699 gives true
            // and 0x80336699 gives false. The listener is called only when this differs from the
            // last reported state.
            boolean hasAlpha = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF);
            if (hasAlpha != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(hasAlpha);
                mMagicPenEnabled = hasAlpha;
            }
        }
    }

    /**
     * Sets a document to be connected with a view.
     */
    public boolean setPageDoc(SpenPageDoc pageDoc, boolean bLoadText) {
        if (nativeSimple == 0) {
            return false;
        }
        // Haptic registration runs before the page is attached, even if the attach then fails.
        if (mSpenHapticSound != null) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // mPageDoc is set before the native call and cleared if that call fails. A failed attach
        // therefore leaves no page, and the canvas size reads 0.
        mPageDoc = pageDoc;
        if (!Native_setPageDoc(nativeSimple, pageDoc, bLoadText)) {
            mPageDoc = null;
            return false;
        }

        // Same opacity check as in setBackgroundColorChangeListener, repeated so that a newly
        // attached page reports its background state.
        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean hasAlpha = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF);
            if (hasAlpha != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(hasAlpha);
                mMagicPenEnabled = hasAlpha;
            }
        }

        return true;
    }

    /**
     * Sets whether to enable signed zoom
     */
    public void setZoomable(boolean bEnable) {
        if (nativeSimple == 0) {
            return;
        }
        Native_enableZoom(nativeSimple, bEnable);
    }

    /**
     * Checks whether to enable signed zoom
     */
    public boolean isZoomable() {
        if (nativeSimple == 0) {
            return false;
        }
        return Native_isZoomable(nativeSimple);
    }

    /**
     * Zooms a canvas.
     */
    public void setZoom(float fScaleX, float fScaleY,  float fZoomRatio) {
        if (nativeSimple == 0) {
            return;
        }
        // The values are passed to the engine unchanged. The smart-scale listener calls this
        // method with the values it computes.
        Native_setZoom(nativeSimple, fScaleX, fScaleY, fZoomRatio);
    }

    /**
     * Get Zoom Ratio
     */
    public float getZoomRatio() {
        // Returns 0 after close instead of a usable ratio.
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getZoomRatio(nativeSimple);
    }

    /**
     * Set Maximum zoom ratio
     */
    public boolean setMaxZoomRatio(float fZoomRatio) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        // The engine decides whether to accept the ratio and returns that result.
        return Native_setMaxZoomRatio(nativeSimple, fZoomRatio);
    }

    /**
     * Get Maximum zoom ratio
     */
    public float getMaxZoomRatio() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMaxZoomRatio(nativeSimple);
    }

    /**
     * Set minimize zoom ratio
     */
    public boolean setMinZoomRatio(float fZoomRatio) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMinZoomRatio(nativeSimple, fZoomRatio);
    }

    /**
     * Get minimize zoom ratio
     */
    public float getMinZoomRatio() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMinZoomRatio(nativeSimple);
    }

    /**
     * Set pan of canvas by top-left of full canvas
     */
    public void setPan(PointF pointPan) {
        if (nativeSimple == 0) {
            return;
        }
        // The true flag is the bLimit argument of Native_setPan, asking the engine to limit the
        // pan. onRequestScroll relies on this when it adds raw deltas.
        Native_setPan(nativeSimple, pointPan.x, pointPan.y, true);
    }

    /**
     * Get pan of the canvas by top-left of the full canvas
     */
    public PointF getPan() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        // The engine writes into this object. A new PointF is created on each call, so callers may
        // modify it, as onRequestScroll does.
        PointF pointRet = new PointF();
        Native_getPan(nativeSimple, pointRet);
        return pointRet;
    }

    /**
     * Set Blank color
     */
    public void setBlankColor(int nBlankColor) {
        if (nativeSimple == 0) {
            return;
        }
        Native_setBlankColor(nativeSimple, nBlankColor);
    }

    /**
     * Get Blank color
     */
    public int getBlankColor() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getBlankColor(nativeSimple);
    }

    /**
     * Sets a listener for listening pen changing event. When a pen is changed, onChanged() of the SpenPenChangeListener is called by this view.
     */
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    /**
     * Sets a listener for listening eraser changing event. When a eraser is changed, onChanged() of the SpenRemoverChangeListener is called by this view.
     */
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        mRemoverChangeListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handling order: an active control may take the whole event; otherwise the pre-touch
        // listener may consume it. Next, the gesture, smart-scale and scroll helpers run on
        // frame-relative coordinates, the engine receives view coordinates, and the touch listener
        // receives frame-relative coordinates again.
        if (nativeSimple == 0)
            return false;

        // The control path returns true without running the engine or either touch listener.
        if (onTouchControl(event, getToolTypeAction(event.getToolType(0)))) {
            return true;
        }

        invalidate(0, 0, 0, 0);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Latency check: if the previous event took 50 ms, a down delivered 700 ms after its
            // down time exceeds 650 and sets the skip flag, while one delivered 300 ms late clears
            // it.
            long tempTime = (long)(SystemClock.uptimeMillis() - event.getDownTime());
            mIsSkipTouch = (tempTime > (600 + mTouchProcessingTime)) ? true : false;
            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log
                        .v(TAG,
                           "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime
                                   + " systemTime = " + systemTime + " diffTime = " + tempTime
                                   + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            // Reset here and set again at the end of this call, so the next down's threshold uses
            // the duration of the last event processed before it.
            mTouchProcessingTime = 0;
        }

        long tTime1 = SystemClock.uptimeMillis();
        long tTime2;
        long tTime3;
        long tTime4;
        Log.v(TAG, "Performance touch process start");

        // A pre-touch listener that returns true stops all further handling. It sees the unshifted
        // view coordinates.
        if (mPreTouchListener != null && mPreTouchListener.onTouch(this, event)) {
            Log.v(TAG, "Performance pretouch listener has consumed action = " + action);
            return true;
        }
        tTime2 = SystemClock.uptimeMillis();

        // Shifts the event into coordinates relative to the canvas frame's top-left for the
        // helpers; for example, a touch at x 500 with mScreenStartX 180 becomes 320. The event is
        // then shifted back so the engine receives view coordinates.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        mGestureDetector.onTouchEvent(event);
        mSmartScaleGestureDetector.onTouchEvent(event);
        mScroll.onTouch(event);
        event.offsetLocation(mScreenStartX, mScreenStartY);

        Native_onTouch(nativeSimple, event, event.getToolType(0));

        tTime3 = SystemClock.uptimeMillis();

        // The post-touch listener receives frame-relative coordinates, and its return value is
        // ignored.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        if (mTouchListener != null)
            mTouchListener.onTouch(this, event);

        tTime4 = SystemClock.uptimeMillis();
        // Stored for the skip test on the next ACTION_DOWN.
        mTouchProcessingTime = SystemClock.uptimeMillis() - tTime1;
        Log
                .v(TAG,
                   "Performance touch process end"
                           + " total = " + (SystemClock.uptimeMillis() - tTime1) + " ms "
                           + "pretouch = " + (tTime2 - tTime1) + " ms "
                           + "spenview = " + (tTime3 - tTime2) + " ms "
                           + "posttouch = " + (tTime4 - tTime3) + " ms "
                           + "action = " + action);

        // Undoes the shift so the event leaves with the coordinates it arrived with.
        event.offsetLocation(mScreenStartX, mScreenStartY);

        // Once past the guards, the event is reported as consumed whatever the engine or the
        // listeners return.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeSimple == 0)
            return;
        // The size comes from the new bounds; for example, left 0 and right 1080 give 1080. It is
        // pushed to the scroll bar and the engine on every layout pass, not only when changed is
        // true.
        mScreenWidth = right - left;
        mScreenHeight = bottom - top;
        mScroll.setScreenSize(mScreenWidth, mScreenHeight);
        Native_setScreenSize(nativeSimple, mScreenWidth, mScreenHeight);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        // The scroll bar is a sibling view. When this view is attached to a new parent, the scroll
        // bar is moved there from any old parent; nothing happens if it already shares the parent.
        // Both parents are cast to ViewGroup.
        if(parent != null && mScroll.getParent() != parent) {
            if(mScroll.getParent() != null)
                ((ViewGroup)mScroll.getParent()).removeView(mScroll);
            ((ViewGroup)parent).addView(mScroll);
        }
    }

	/**
	 * Forces the objects in the current view to be updated.
	 */
    public void update() {
        if (nativeSimple == 0)
            return;
        Native_update(nativeSimple);
    }

	/**
	 * Forces the objects in the current view to be updated by undo action.
	 */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeSimple == 0)
            return;
        // A null or empty list is logged and ignored; otherwise the array is passed together with
        // its length.
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        Native_updateUndo(nativeSimple, userDataList, userDataList.length);
    }

	/**
	 * Forces the objects in the current view to be updated by redo action.
	 */
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeSimple == 0)
            return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        Native_updateRedo(nativeSimple, userDataList, userDataList.length);
    }

	/**
	 * Enables or disables the scroll bar to be visible.
	 *
	 * @param enable If the value is false, disable the scroll bar, otherwise enable it.
	 */
    public void setScrollBarEnabled(boolean enable){
        // Forwards to the scroll bar only; the engine is not involved.
        mScroll.enableScroll(enable);
    }

	/**
	 * Checks whether the scroll bar is visible.
	 *
	 * @return A boolean to indicate the scroll bar is visible.
	 */
    public boolean isScrollBarEnabled() {
        return mScroll.isScroll();
    }

    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // All four background setters throw instead of changing the view. What appears behind the
        // canvas is configured through setBlankColor and the transparent-background methods.
        SpenError.ThrowUncheckedException(13, " : setBackground not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable bg) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundDrawable not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundColor not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
    }

	/**
	 * Sets a listener for color picker changing event.<br>
     * When colorpicker is changed, onChanged() of the SpenColorPickerListener is called by this view.
	 */
    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

	/**
	 * Sets a listener for the view event that occurs right before touch event data is input into this view.
	 */
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

	/**
	 * Sets a listener for the view event that occurs right after touch event data is processed by this view.
	 */
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

	/**
	 * Creates a bitmap of the whole page scaled by the given ratio.
	 *
	 * @param fZoomRatio Scale ratio of the output bitmap.
	 * @param flags Combination of CAPTURE_ flags.
	 * @return The captured bitmap, or null on failure.
	 */
    public Bitmap capturePage(float fZoomRatio, int flags) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        Bitmap bitmapRet = null;
        boolean bSuccess;
        try {
            // The bitmap is first made at full canvas size and then scaled, so a 720x1280 page
            // with ratio 0.5 gives 360x640. With no page attached the size is 0, createBitmap
            // throws, and the catch block reports it.
            int capWidth = (int) (getCanvasWidth());
            int capHeight = (int) (getCanvasHeight());
            bitmapRet = Bitmap.createBitmap(capWidth, capHeight, Bitmap.Config.ARGB_8888);

            // The flags select layers as CAPTURE_ bits, for example CAPTURE_STROKE |
            // CAPTURE_BACKGROUND_COLOR.
            bSuccess = Native_capturePage(nativeSimple, bitmapRet, flags);

            if(bSuccess) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapRet,
                                                                (int)(capWidth * fZoomRatio),
                                                                (int)(capHeight* fZoomRatio),
                                                                true);
                // The full-size bitmap is recycled after scaling to release its pixels.
                bitmapRet.recycle();
                bitmapRet = scaledBitmap;
            } else {
                bitmapRet = null;
            }

        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            // Any Throwable, including an OutOfMemoryError for a large page, is reported through
            // the error helper with code 2.
            SpenError.ThrowUncheckedException(2,
                                                      " : fail createBitmap.");
            bitmapRet = null;
        }
        return bitmapRet;
    }

	/**
	 * Creates a bitmap object of the visible part of the SpenGLSimpleView screen.
	 *
	 * @param includeBg Whether to capture the whole view area instead of only the canvas area.
	 * @return A bitmap object of the visible part of the SpenGLSimpleView screen.
	 */
    public Bitmap captureCurrentView(boolean includeBg) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        // The screen size is zero until onLayout runs, so a capture before then is reported as an
        // error.
        if(mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4,
                                                      " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        Bitmap bitmapRet = null;
        try {
            // Without the background, the bitmap matches the visible canvas frame from onZoom, for
            // example 720x1280 on a 1080x1920 screen at zoom 1. With the background, it covers the
            // whole view.
            if(!includeBg)
                bitmapRet = Bitmap.createBitmap(mRtoCvsItstFrmWidth,
                                                mRtoCvsItstFrmHeight,
                                                Bitmap.Config.ARGB_8888);
            else
                bitmapRet = Bitmap.createBitmap(mScreenWidth,
                                                mScreenHeight,
                                                Bitmap.Config.ARGB_8888);

            Native_captureCurrentView(nativeSimple, bitmapRet, includeBg);

        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                                                      " : fail createBitmap.");
        }
        return bitmapRet;
    }

	/**
	 * Sets an image as a background to be used with a bitmap opaque to 0 of alpha channel.
	 */
    public boolean setTransparentBackgroundImage(Bitmap transparentBackgroundImage, int wrapMode) {
        if (nativeSimple == 0)
            return false;
        return Native_setTransparentBackgroundImage(nativeSimple, transparentBackgroundImage, wrapMode);
    }

	/**
	 * Sets a color as background to be used with a bitmap which is opaque to 0 of alpha channel.
	 */
    public boolean setTransparentBackgroundColor(boolean useColor, int color) {
        if (nativeSimple == 0)
            return false;
        return Native_setTransparentBackgroundColor(nativeSimple, useColor, color);
    }

	/**
	 * Sets whether to use Tooltip.
	 *
	 * @param enabled A boolean value that indicates whether to use Tooltip or not. It has to be set "true" to use Tooltip.
	 * @hide
	 *
	 */
    public void setToolTipEnabled(boolean enabled){
        Log.d(TAG, "setToolTipEnabled="+enabled);
        // Only stores the flag; the pointer image changes on the next settings or tool-action
        // call.
        mIsToolTip = enabled;
    }

	/**
	 * Checks whether Tooltip is used.
	 *
	 * @return A boolean to indicate whether Tooltip is used or not.
	 * @hide
	 *
	 */
    public boolean isToolTipEnabled(){
        return mIsToolTip;
    }

    public void cancelStroke() {
       if (nativeSimple == 0)
           return;
       Native_cancelStroke(nativeSimple);
    }

    /**
	 * Selection change listener
	 *
	 * When the selection setting is changed, 'onChanged' of the listener is executed.
	 */
	public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
		mSelectionChangeListener = listener;
	}

	/**
	 * Long press listener
	 *
	 * When the time pressing a screen is long , 'onLongPressed' of LongPressListenner is executed.
	 */
	public void setLongPressListener(SpenLongPressListener listener) {
		mLongPressListener = listener;
	}

	/**
	 * Zoom listener
	 *
	 * This listener is called when zooming canvas to update properties when the view is zoomed.
	 * You can get information such as zoom value, axis of coordinate by implementing this onZoom()
	 */
	public void setZoomListener(SpenZoomListener listener) {
		mZoomListener = listener;
	}

	/**
	 * PenDetachment listener
	 *
	 * When pen is detached, it works.
	 */
	public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
	    // The broadcast receiver is registered once, when the first non-null listener arrives.
	    // Setting null later keeps it registered, and onReceive then does nothing. close()
	    // unregisters it.
	    mPenDetachmentListener = listener;
	    if(mPenDetachmentListener != null && mDetachReceiver == null) {
            IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
            filter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            getContext().registerReceiver(mDetachReceiver, filter);
	    }
	}

	/**
     * This sets a selection setting information.
     *
     * @param setting
     *            A object that contain selection configuration information.
     */
   public void setSelectionSettingInfo(SpenSettingSelectionInfo setting) {
        // As in the other setters, the pointer changes only when tooltips are on and no tool type
        // from 1 to 4 is mapped to action 5. The listener receives the caller's object.
        if(nativeSimple == 0)
            return;

        if(mIsToolTip && mHoverPointer != null && mToolTip != null &&
                getToolTypeAction(1) != 5 &&
                getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(setting.type));
        }

        Native_setSelectionType(nativeSimple, setting.type);

        if(mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(setting);
        }
    }

    /**
     * Get a selection setting information
     *
     * @return Selection setting information.
     */
   public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeSimple == 0) {
            return null;
        }

        SpenSettingSelectionInfo objRet = new SpenSettingSelectionInfo();
        // Only the selection type is read from the engine.
        objRet.type = Native_getSelectionType(nativeSimple);

        return objRet;

    }

	/**
	 * Set SpenControl
	 *
	 * This can be called when a specific view is selected.
	 */
	public void setControl(SpenControlBase objControl) {
	    // A null control is reported through the error helper.
	    if(objControl == null)
	        SpenError.ThrowUncheckedException(7, " control instance must not be null");
	    // Any existing control is closed before the new one is installed, so the view tracks at
	    // most one control at a time.
	    if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d(TAG, "setControl");
        // Marks the current gesture as belonging to the new control; onTouchControl clears this on
        // the next down or up.
        mIsControlSelect = true;
        mControl = objControl;
        // A new listener routes the control's callbacks back into this view, and fit() is called
        // before the control is added to the parent.
        mControl.setListener(new BaseControlListener());
        mControl.fit();

        // The control is added as a sibling in this view's parent. With no parent it is tracked
        // but not shown.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.addView(mControl);
        }
        return;
	};

	/**
	 * Get SpenControl
	 *
	 * @return current SpenControl. null if no spen control is set.
	 */
	public SpenControlBase getControl() {
	    return mControl;
	};

	/**
	 * Control listener
	 *
	 * This listener is called when one control is selected to update properties such as rotation value, rect of that control.
	 */
	public void setControlListener(SpenControlListener listener) {
	    mControlListener = listener;
	}

	/**
	 * Sets whether the canvas is stretched to the given output size.
	 *
	 * @return false when canvas is not created
	 */
	public boolean setForceStretchView(boolean bStretch, int width, int height) {
	    if(nativeSimple == 0)
	        return false;

	    // The ratios are recomputed only when a page is attached; for example, a 720x1280 page
	    // stretched to 1440x1920 gives 2.0 and 1.5. With no page, or when stretching is turned
	    // off, the previous ratio is kept, and it is ignored while mIsStretch is false.
	    mIsStretch = bStretch;
        mStretchWidth = width;
        mStretchHeight = height;
        if(mIsStretch) {
            float tempcanvaswidth = (float)getCanvasWidth();
            float tempcanvasheight = (float)getCanvasHeight();
            if(tempcanvaswidth > 0) {
                mStretchRatio.x = (float)mStretchWidth/ (float)tempcanvaswidth;
            }
            if(tempcanvasheight > 0) {
                mStretchRatio.y = (float)mStretchHeight/ (float)tempcanvasheight;
            }
        }
        // The engine receives the raw size, and its boolean result is returned.
        return Native_setForceStretchView(nativeSimple, bStretch, width, height);
	}

    /**
     * Extracts strokes which are inside the cropped area.
     *
     * @param result
     *            Smart clip data element to add extracted strokes.
     * @param area
     *            Cropped area to extract strokes.
     * @return Number of strokes extracted
     */
    public int extractSmartClipData(SlookSmartClipDataElement result, SlookSmartClipCroppedArea area) {
        // Returns 0 when no page is attached.
        if (mPageDoc == null) {
            return 0;
        }
        //@formatter:off
        Rect rectTarget     = area.getRect();
        // The cropped area is in screen coordinates; subtracting the view's screen position moves
        // it into view coordinates. For example, a rect at x 300 in a view placed at x 100 starts
        // at 200.
        Point viewLocation  = SpenEngineUtil.getScreenPointOfView(this);

        // Compensates cropped area with view location on screen.
        rectTarget.offset(-viewLocation.x, -viewLocation.y);
        // Gets list of stroke in the area.
        ArrayList<SpenObjectBase> list = mPageDoc.findObjectInRect(SpenObjectBase.TYPE_STROKE, new RectF(rectTarget), true);
        // Returns the count the utility reports after adding the strokes found in that rectangle
        // to result.
        return SpenEngineUtil.extractSmartClipData(list, result);
        //@formatter:on
    }

	/**
	 * Looks up a string resource by name in the package named by Spen.getSpenPackageName().
	 * Returns null when the name has no resource id or that package is not installed.
	 */
	private String getResourceString(String strName) {
		String resStr = null;

		try {
			PackageManager pkgMgr = getContext().getPackageManager();
			Resources res = pkgMgr.getResourcesForApplication(Spen.getSpenPackageName());
			int resId = res.getIdentifier(strName, "string", Spen.getSpenPackageName());

			if (resId == 0) {
				resStr = null;
			} else {
				resStr = res.getString(resId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resStr;
	}

	/**
	 * Forwards the penInsert extra unchanged to the detachment listener, using false when the
	 * extra is absent.
	 */
	private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean intentState = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent="+intent.getAction()+" penInsert="+intentState);
            // The null check covers a listener that was cleared after the receiver was registered.
            if(mPenDetachmentListener != null)
                mPenDetachmentListener.onDetached(intentState);
        }
	};

    /**
     * Passes the surface lifecycle to the engine. Each callback checks the handle, so any callback
     * that arrives after close() is ignored.
     */
    private class HolderCallback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (nativeSimple == 0)
                return;
            Log.i(TAG, "surfaceChanged, width = " + width + ", height = " + height);
            Native_surfaceChanged(nativeSimple, holder.getSurface(), width, height);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            if(nativeSimple == 0)
                return;
            Native_surfaceCreated(nativeSimple, holder.getSurface());
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if(nativeSimple == 0)
                return;
            Native_surfaceDestroyed(nativeSimple);
        }
    }

    private void onShowRemoverMessage() {
        Log.d(TAG, "onShowRemoverMessage");
        // The toast text is looked up by name in the pen package's resources.
        Toast.makeText(getContext(), getResourceString("string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the on-screen canvas geometry for a new pan and zoom. The result goes to the scroll
     * bar, then the smart-scale detector, and finally the zoom listener.
     */
    private void onZoom(float fScaleX, float fScaleY,  float fZoomRatio) {
        // limX is the largest horizontal pan: the canvas width minus the width visible at this
        // zoom, floored at 0. For a 720-wide canvas on a 1080-wide screen, zoom 1 gives 720 - 1080
        // < 0, so 0, and zoom 2 gives 720 - 540 = 180.
        float limX = getCanvasWidth() - (mScreenWidth / fZoomRatio);
        if(mIsStretch) {
            // When stretched, the visible width is subtracted from the stretch width and the
            // result converted back to canvas units, for example (1440 - 1080) / 2.0 = 180.
            limX = ((mStretchWidth - (mScreenWidth/ fZoomRatio))/mStretchRatio.x);
        }
        if (limX < 0) {
            limX = 0;
        }
        float limY = getCanvasHeight() - (mScreenHeight / fZoomRatio);
        if(mIsStretch) {
            limY = ((mStretchHeight - (mScreenHeight / fZoomRatio))/mStretchRatio.y);
        }
        if (limY < 0) {
            limY = 0;
        }

        // Size of the whole canvas on screen at this zoom; a width of 720 at zoom 2 gives 1440.
        // When stretching, it is also multiplied by the stretch ratio.
        int ratioBitmapWidth = (int)(getCanvasWidth() * fZoomRatio);
        int ratioBitmapHeight =(int) (getCanvasHeight() * fZoomRatio);
        if(mIsStretch) {
            ratioBitmapWidth = (int)(getCanvasWidth() * fZoomRatio * mStretchRatio.x);
            ratioBitmapHeight = (int)(getCanvasHeight() * fZoomRatio * mStretchRatio.y);
        }
        // The visible frame is that size clipped to the screen, for example min(1440, 1080) =
        // 1080. The frame is centered, so the start offset is half the leftover space: (1080 -
        // 720) / 2 = 180 at zoom 1 and 0 at zoom 2.
        mRtoCvsItstFrmWidth = (ratioBitmapWidth < mScreenWidth ? ratioBitmapWidth : mScreenWidth);
        mRtoCvsItstFrmHeight = (ratioBitmapHeight < mScreenHeight ? ratioBitmapHeight : mScreenHeight);

        mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2.0f);
        mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2.0f);

        // The scroll bar and the detector receive the same limits and frame, so scrolling and
        // gestures work from one geometry.
        mScroll.setRatioBitmapSize(ratioBitmapWidth, ratioBitmapHeight);
        mScroll.setDeltaValue(fScaleX, fScaleY, limX, limY);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        mSmartScaleGestureDetector.onZoom(fScaleX, fScaleY, fZoomRatio);
        mSmartScaleGestureDetector.setLimitHeight(limX, limY);
        mSmartScaleGestureDetector.setDrawInformation(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        if (mZoomListener != null) {
            mZoomListener.onZoom(fScaleX, fScaleY, fZoomRatio);
        }
    }

    private void onColorPickerChanged(int x, int y, int pickerColor) {
        Log.d(TAG, "onColorPickerChanged color" + pickerColor);
        // The listener receives the color first, then x and y, unlike this method's parameter
        // order.
        if (mColorPickerListener != null) {
            mColorPickerListener.onChanged(pickerColor, x, y);
        }
    }

    /**
     * Turns a selection into an editing control. Returns true when the selection was handled,
     * either by showing a control or because the control listener took over. Returns false when
     * nothing was shown.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int type, int penMode, float xPos, float yPos, int userdata) {
        Log.d(TAG, "onSelectObject");
        // In pen mode 0, selecting a list equal to the one already held while a control is open is
        // ignored.
        if (mControl != null && penMode == 0) {
            if (objectList != null && objectList.equals(mSelectObjectList))
                return false;
        }

        // An open control that does not accept touch blocks any new selection.
        if (mControl != null) {
            if (!mControl.isTouchEnabled())
                return false;
            closeControl();
        }
        // The previous list is emptied before the new one replaces it.
        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
        }

        mSelectObjectList = objectList;

        // Null or empty selections end here, after the stored list has already been replaced.
        if (objectList == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return false;
        } else if (objectList.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return false;
        }

        ArrayList<Rect> relativeObjectRectList  = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menuList  = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> styleList  = new ArrayList<Integer>();

        PointF point = new PointF(xPos, yPos);

        RectF tempRelativeRectF = new RectF();
        Rect tempRect;
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());
        // Each object's rect is converted to screen space with the current pan and zoom and then
        // rounded. A null object aborts the whole selection.
        for (int i = 0; i < objectList.size(); ++i) {
            SpenObjectBase tempObject = objectList.get(i);
            if (tempObject == null) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }

            tempRect = new Rect();
            PointF pan = getPan();
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), pan.x, pan.y, getZoomRatio());
            tempRelativeRectF.round(tempRect);
            relativeObjectRectList.add(tempRect);
            boundaryRect.union(tempRect);
        }

        Log.d(TAG, "onSelectObject : boundaryRect finished");
        // Style 0 is the default; the control listener may change styleList and menuList before
        // they are read below.
        styleList.add(0);

        // With more than one object, the listener may decline first. The page selection is then
        // made only if nothing is selected yet, and a list control covers all the objects.
        if(objectList.size() > 1) {
            if(mControlListener != null) {
                boolean isProcess = mControlListener.onCreated(
                        objectList, relativeObjectRectList, menuList, styleList, penMode, point);
                // A false return from onCreated means the listener took over, which is reported as
                // handled without a control.
                if(!isProcess)
                    return true;
            }

            // A selection failure, caused by an object outside the current layer or an unloaded
            // page, aborts with false before any control is made.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            // The list control is configured from the style and menu the listener may have set,
            // then installed through setControl.
            SpenControlList control = new SpenControlList(getContext(), mPageDoc);
            control.setStyle(styleList.get(0));
            control.setContextMenu(menuList);
            control.setObject(objectList);

            setControl(control);

        } else {
            // With a single object, the selection is made before the listener is asked, unlike the
            // multi-object path.
            SpenObjectBase object = objectList.get(0);
            SpenControlBase control =  null;

            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(object);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            // Only strokes get a control. Other types leave control null, and the method returns
            // false after the listener has run.
            switch(object.getType()) {
            case SpenObjectBase.TYPE_STROKE:
                Log.d(TAG, "TYPE_STROKE");
                control = new SpenControlStroke(getContext(), mPageDoc);
                ((SpenControlStroke)control).setObject((SpenObjectStroke)object);
                break;
            default:
                Log.e(TAG, "Do not support object in SpenGLSimpleView");
                break;
            }

            boolean isProcess = true;
            if(mControlListener != null) {
                // The listener sees the same rect, menu and style lists that the control is
                // configured from below.
                isProcess = mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, penMode, point);
                if(!isProcess)
                    return true;
            }

            if(control != null) {
                control.setStyle(styleList.get(0));
                control.setContextMenu(menuList);

                // The new control takes focus. Whenever it gains focus, a DPAD_RIGHT key-down is
                // sent to the current mControl.
                control.setFocusable(true);
                control.requestFocus();

                control.setNextFocusDownId(240784);
                control.setOnFocusChangeListener(new OnFocusChangeListener() {

                           @Override
                           public void onFocusChange(View view, boolean hasFocus) {
                               if(hasFocus && mControl != null)
                                   mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                           }
                       });

                setControl(control);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends touches to an open control. Returns true, which skips the engine in onTouchEvent,
     * whenever a control exists that accepts touch and has a style other than 3.
     */
    private boolean onTouchControl(MotionEvent event, int action) {
        int nAction = event.getActionMasked();
        // 211 and 212 are the pen-button down and up actions
        if (nAction == MotionEvent.ACTION_DOWN || nAction == 211) {
            // A new down ends any claim the creating gesture had on the control.
            mIsControlSelect = false;
        }

        if (mControl == null || !mControl.isTouchEnabled() || mControl.getStyle() == 3)
            return false;

        // While the creating gesture lasts, the control receives the event first. The action is
        // then rewritten to MOVE, so the gesture detector sees a move instead of a new down or up.
        if (mIsControlSelect) {

            if (nAction == MotionEvent.ACTION_UP)
                mIsControlSelect = false;

            mControl.onTouchEvent(event);
            event.setAction(MotionEvent.ACTION_MOVE);
        } else if (nAction == MotionEvent.ACTION_UP || nAction == 212){

                // Otherwise, an up or a pen-button up calls closeControl.
                closeControl();
        }

        // The event is shifted into frame-relative coordinates for the gesture detector, as in
        // onTouchEvent.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);

        return true;
    }

    // ===========================================================
    // Methods/Interfaces
    // ===========================================================
    private class OnGestureListener implements GestureDetector.OnGestureListener {
        // ///////////////////////////// GestureDetector
        // 콜백//////////////////////////////////
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses go only to the listener; the engine is not informed.
            if(mLongPressListener != null) {
                Log.d(TAG,"mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling drives smart-scale scrolling only when the first pointer's tool is mapped to
            // action 1; otherwise it is left unhandled.
            if(getToolTypeAction(e1.getToolType(0)) != 1)
                return false;
            mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }

	/**
	 * Receives the zoom and pan the detector computes and applies them through setZoom and setPan,
	 * so they pass the same handle checks as calls from outside.
	 */
	private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public boolean onFlick(int direction) {
            return false;
        }

        @Override
        public void onChangeScale(float fScaleX, float fScaleY, float fZoomRatio) {
            setZoom(fScaleX, fScaleY, fZoomRatio);
        }

        @Override
        public void onChangePan(float fScaleX, float fScaleY) {
            setPan(new PointF(fScaleX, fScaleY));
        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }
	}

    /**
     * Receives callbacks from the active control and passes them on to the public control listener
     * and the engine.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {

        public BaseControlListener() { }

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "BaseControlListener onClosed");
            // On close, the control view is removed from the parent and the page selection is
            // cleared by selecting null. mControl is dropped before the listener is notified, and
            // the view is redrawn only when the page still holds objects.
            if(mControl != null) {
                ViewGroup parent = (ViewGroup)getParent();
                if(parent != null)
                    parent.removeView(mControl);
            }
            if(mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase)null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mControl = null;
            if(mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            if(mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "onObjectChanged");
            // Changes reported while no control is current are ignored.
            if (mControl != null) {
                if(mControlListener != null)
                    mControlListener.onObjectChanged(objectList);

                update();
            }
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean bVisible, boolean isImageUpdate) {
            Log.d(TAG, "onVisibleUpdated : visible = " + (bVisible ? "true" : "false")
                    + ", drawImmediately = " + (isImageUpdate ? "true" : "false"));
            // Only validates the list and logs; no redraw follows.
            if (objectList == null) {
                Log.d(TAG, "onVisibleUpdated : objectList is null.");
                return;
            } else if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
                return;
            }
        }

        @Override
        public void onRectChanged(RectF rectInfo, SpenObjectBase object) {
            if(mControlListener != null) {
                mControlListener.onRectChanged(rectInfo, object);
            }
        }

        @Override
        public void onRotationChanged(float degree, SpenObjectBase object) {
            if(mControlListener != null) {
                mControlListener.onRotationChanged(degree, object);
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int actionId) {
            if(mControlListener != null) {
                mControlListener.onMenuSelected(objectList, actionId);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordInfo) {
            // The frame is the visible canvas rect in view coordinates; for example, start 180,320
            // with a 720x1280 frame gives 180,320,900,1600.
            coordInfo.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX + mRtoCvsItstFrmWidth, mScreenStartY + mRtoCvsItstFrmHeight);
            coordInfo.pan = getPan();
            coordInfo.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float dx, float dy) {
            // Adds the control's delta to the current pan; setPan asks the engine to limit the
            // result.
            PointF pan = getPan();
            pan.x += dx;
            pan.y += dy;
            setPan(pan);
        }

        @Override
        public Bitmap onRequestBackground() {
            // Gives the control a capture of the whole view, background included.
            return captureCurrentView(true);
        }

        @Override
        public int onRequestPixel(int x, int y) {
            if(nativeSimple == 0)
                Log.e(TAG, "onRequestPixel : nativeCanvas is not created");
            return 0;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            // Returns the hover pointer's current image, or null if there is no pointer helper.
            return mHoverPointer == null ? null : mHoverPointer.getPointerDrawable();
        }

    }

    /* Native methods */
    private static native long Native_init();
    /**
     * Every native call takes the handle from Native_init as its first argument, and the Java-side
     * callers check it for 0 before calling.
     */
    private static native boolean Native_construct(long nativeSimple, Context context, SpenGLSimpleView object);
    private static native boolean Native_setPageDoc(long nativeSimple, SpenPageDoc pageDoc, boolean loadTextBox);
    private static native void Native_enablePenCurve(long nativeSimple, boolean bEnable);
    private static native boolean Native_updateUndo(long nativeSimple, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int length);
    private static native boolean Native_updateRedo(long nativeSimple, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int length);
    private static native void Native_finalize(long nativeSimple);
    private static native void Native_enableZoom(long nativeSimple, boolean bEnable);
    private static native boolean Native_isZoomable(long nativeSimple);
    private static native void Native_setZoom(long nativeSimple, float fScaleX, float fScaleY,  float fZoomRatio);
    private static native float Native_getZoomRatio(long nativeSimple);
    private static native boolean Native_setMaxZoomRatio(long nativeSimple, float zoomRatio);
    private static native float Native_getMaxZoomRatio(long nativeSimple);
    private static native boolean Native_setMinZoomRatio(long nativeSimple, float zoomRatio);
    private static native float Native_getMinZoomRatio(long nativeSimple);
    private static native void Native_setPan(long nativeSimple, float panX, float panY, boolean bLimit);
    /**
     * Writes the pan into the supplied PointF instead of returning a value.
     */
    private static native void Native_getPan(long nativeSimple, PointF retVal);
    private static native void Native_setBlankColor(long nativeSimple, int blankColor);
    private static native int Native_getBlankColor(long nativeSimple);
    private static native boolean Native_setPenStyle(long nativeSimple, String style);
    private static native String Native_getPenStyle(long nativeSimple);
    private static native void Native_setPenColor(long nativeSimple, int color);
    private static native int Native_getPenColor(long nativeSimple);
    private static native void Native_setPenSize(long nativeSimple, float penSize);
    private static native float Native_getPenSize(long nativeSimple);
    private static native boolean Native_isPenCurve(long nativeSimple);
    private static native void Native_setAdvancedPenSetting(long nativeSimple, String setting);
    private static native String Native_getAdvancedPenSetting(long nativeSimple);
    private static native void Native_setRemoverType(long nativeSimple, int removerType);
    private static native int Native_getRemoverType(long nativeSimple);
    private static native void Native_setRemoverSize(long nativeSimple, float removerSize);
    private static native float Native_getRemoverSize(long nativeSimple);
    private static native void Native_update(long nativeSimple);
    private static native boolean Native_onTouch(long nativeSimple, MotionEvent event, int toolType);
    private static native boolean Native_surfaceCreated(long nativeSimple, Surface surface);
    private static native void Native_surfaceDestroyed(long nativeSimple);
    private static native boolean Native_surfaceChanged(long nativeSimple, Surface surface, int width, int height);
    private static native boolean Native_capturePage(long nativeSimple, Bitmap capturedBitmap, int imageCaptureMode);
    private static native boolean Native_captureCurrentView(long nativeSimple, Bitmap capturedBitmap, boolean includeBackgroundImage);
    private static native boolean Native_setTransparentBackgroundImage(long nativeSimple, Bitmap transparentBackgroundImage, int wrapMode);
    private static native boolean Native_setTransparentBackgroundColor(long nativeSimple, boolean useColor, int color);
    private static native void Native_setSelectionType(long nativeSimple, int type);
    private static native int Native_getSelectionType(long nativeSimple);
    private static native void Native_setScreenSize(long nativeSimple, int width, int height);
    private static native void Native_setScreenOrientation(long nativeSimple, int screenOrientation);
    private static native void Native_setToolTypeAction(long nativeSimple, int toolType, int toolAction);
    private static native int Native_getToolTypeAction(long nativeSimple, int toolType);
    private static native void Native_cancelStroke(long nativeSimple);
    private static native boolean Native_setForceStretchView(long nativeSimple, boolean useStretch, int width, int height);
}
