package com.android.email.htmleditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataBitmap;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataHtml;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.sec.clipboard.data.list.ClipboardDataUri;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.samsung.android.view.PointerIcon;
import android.view.View;
import android.view.ViewTreeObserver;
import com.samsung.android.view.StylusButtonEvents;
import com.samsung.android.view.StylusButtonEvents.OnStylusButtonEventListener;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers init(), which turns JavaScript on. Every editing command sent from
 * here and every call the page makes into HEVJavaInterface depends on page scripts running.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlEditingView extends com.samsung.android.webkit.WebViewEx {
    /**
     * getDefaultHeadTag() emits these as script tags in this order. Static fields initialize in
     * textual order, so this array has to stay above mDefaultHeadTag; placed below it,
     * getDefaultHeadTag() would read a null array while the class loads.
     */
    private static final String[] mJSFiles = {
        "file:///android_asset/htmleditor/src/ContentController.js",
        "file:///android_asset/htmleditor/src/ImageController.js",
        "file:///android_asset/htmleditor/src/TextStyleFormatter.js",
        "file:///android_asset/htmleditor/src/SelectionController.js",
        "file:///android_asset/htmleditor/src/DragDropController.js",
    };
    /**
     * Built once when the class loads and reused by convertHtmlToEditingFormat() for every
     * loadData or loadDataWithBaseURL call, so every loaded document pulls in the same scripts.
     */
    private static final String mDefaultHeadTag = getDefaultHeadTag();
    /**
     * Resolved once at class load from the external storage root. The trailing slash matters
     * because getCloneFilePath() appends a bare file name directly to this string.
     */
    private final static String TEMP_DIRECTORY = Environment.getExternalStorageDirectory() + "/.EmailTempImage/";
    /**
     * Static, so one value is shared by every instance of the view; only the page writes it,
     * through jsExceptionOfImageSelection().
     */
    public static boolean isExceptionImageSelected = false;
    /**
     * Matches one of <, > or &, a run of two or more spaces, or a line break written as \n or
     * \r\n. escapeCharacterToDisplay() rewrites each match; single spaces are not matched and pass
     * through unchanged.
     */
    private static final Pattern PLAIN_TEXT_TO_ESCAPE = Pattern.compile("[<>&]| {2,}|\r?\n");
    private Context mContext;
    /**
     * Mirrors the page's image-selection state as last reported by
     * jsUpdateStatusOfImageSelection(). Hover hit testing, the Back key handling in onKeyPreIme()
     * and the toolbar state all read it.
     */
    private boolean mIsImageSelected = false;
    private boolean mCanImageMove = false;
    private boolean mIsResizingHandlerPressed = false;
    private boolean mIsBoldEnabled = false;
    boolean bPageStarted = false;

    /**
     * Reported to the page through jsGetMaxHtmlLength(); setMaxLength() replaces it only for
     * values above 200.
     */
    private int mMaxHtmlLength = 100000; //defaultSize

    /**
     * Plain text of the whole body, refreshed by jsUpdateCurText(). It stays null until the page
     * first reports, which makes canSelectText(), canCopy() and canCut() false and leaves
     * accessibility text empty.
     */
    private String mText = null;
    /**
     * The current range text from the page. jsSelectionChanged() and jsCursorPositionChanged() set
     * it to an empty string for a caret, so a non-empty value means a range is selected.
     */
    private String mSelectedText = null;

    private ActionMode mActionMode = null;
    protected IClipboardDataPasteEventImpl mPasteEvent = null;
    private ActionMode.Callback mOriginActionModeCallback = null;
    private Toast mToastForClipboard = null;
    private Toast mToastForMaxLength = null;
    /**
     * Bounds of the selected image as sent by jsSelectedImagePositionChanged(), in the page's dp
     * units; null when the page sends none or its JSON fails to parse.
     * isHoverPointWithinIconAreaForResizing() converts it to pixels before testing.
     */
    Rect imageRect = null;
    /**
     * Holds the R.drawable id of the resize handle under the stylus as chosen by
     * isHoverPointWithinIconAreaForResizing(), or -1 when no handle is under it; a hover exit
     * resets it.
     */
    private int mRHIResource = -1;//init Value
    private Resources mResource = Resources.getSystem();
    /**
     * getIdentifier() returns 0 when a name is not found in the system resources, so any of these
     * four ids can be 0; onHoverEvent() compares mRHIResource against them after its switch.
     */
    private final int mR_pointer_ic_resize_lefttop = mResource.getIdentifier("pointer_ic_resize_lefttop", "drawable", "android");
    private final int mR_pointer_ic_resize_leftbottom = mResource.getIdentifier("pointer_ic_resize_leftbottom", "drawable", "android");
    private final int mR_pointer_ic_resize_ho_center = mResource.getIdentifier("pointer_ic_resize_ho_center", "drawable", "android");
    private final int mR_pointer_ic_resize_vcenter = mResource.getIdentifier("pointer_ic_resize_vcenter", "drawable", "android");

    /**
     * Written by jsCursorState(). When true, performLongClick() starts dragging the selection
     * instead of the default long-click handling.
     */
    public boolean mIsTouchSelText = false;

    public enum InsertionPosition {
        INSERT_AT_BEGINNING,
        INSERT_AT_CURSOR,
        INSERT_AT_END,
    }

    /**
     * Hands an input-method key event to mHandler so dispatchKeyEvent() runs later on the
     * handler's thread rather than inside the caller's stack. Before init() creates the handler
     * the event is dropped without notice.
     */
    public void sendMsgDispatchKeyFromIME(KeyEvent event) {
        Message msg = new Message();
        msg.what = HANDLER_DISPATCHKEYEVENT;
        msg.obj = event;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private final static int HANDLER_DISPATCHKEYEVENT = 100;

    /**
     * Built in init() with the no-argument Handler constructor, so it runs on the looper of the
     * thread that constructed the view. Only HANDLER_DISPATCHKEYEVENT is acted on; other message
     * codes are ignored.
     */
    private class HEVHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
             switch(msg.what) {
             case HANDLER_DISPATCHKEYEVENT:
                 KeyEvent event = (KeyEvent)msg.obj;
                 dispatchKeyEvent(event);
                 break;
             default :
                 break;
             }
        }
    }

    /**
     * Receives formatting state from the page: onStateChanged() gets a status bitmask, in which
     * bit 0 means bold, plus a font size, and gets 0 and -1 when the view loses focus.
     * setToolbarEnable(false) is sent while an image is selected.
     */
    public static interface RichTextStateChangedListener {
        public void onStateChanged(int status, int fontSize);
        public void setToolbarEnable(boolean enable);
    }
    public RichTextStateChangedListener mRichTextStateChangedListener = null;

    /**
     * onCursorPositionChanged() gets the caret or selection rectangle parsed from the page, or
     * null when parsing fails. checkUserInputExist(true) is sent on each text update, and
     * responseForRequestTopPosition() answers requestCurrentTopPosition().
     */
    public static interface CursorPositionChangedListener {
        public void onCursorPositionChanged(Rect cursorRect);
        public void checkUserInputExist(boolean editable);
        public void responseForRequestTopPosition(Rect topRect);
    }

    public CursorPositionChangedListener mCursorPosChangedListener = null;

    /**
     * Called from the page bridge: onHitResult() fires only when onIsSAMMFile() returns true for
     * the same src, and onUpdateStatusOfImageSelection() reports each change of image selection.
     */
    public static interface InsertedImageHitListener {
        public void onHitResult(String src, String id);
        public boolean onIsSAMMFile(String src);
        public void onUpdateStatusOfImageSelection(Boolean isSelected);
    }

    public InsertedImageHitListener mInsertedImageHitListener = null;

    /**
     * onResult() receives a type chosen by the caller: WebHTMLMarkupData from getMailContents(), a
     * String from getBodyHTML(), a SelectionInfo from getCursorOrSelectionRect(). The int echoes
     * the caller's code in getMailContents() and is 0 elsewhere; data is null when the page's JSON
     * could not be parsed.
     */
    public static interface CallBackResult {
        public void onResult(Object data, int callbackCase);
    }

    /**
     * The superclass connection, kept for selection queries. getSelectionStart() and
     * getSelectionEnd() read its Editable and both return -1 until onCreateInputConnection() has
     * run.
     */
    private InputConnection mChromeInputConnection = null;
    HEVInputConnection mHEVInputConnection = null;

    private String mSignature = null;
    private Handler mHandler = null;
    /**
     * Fixed in init() from the default locale. When true, HTML going into the page passes through
     * convertUnicodeToZawgyi() and text coming back out passes through convertZawgyiToUnicode().
     */
    private boolean mIsZawgyiLanguage = false;

    /**
     * Builds the head once: a UTF-8 content-type meta, a viewport meta pinning the scale to 1.0
     * with user zoom disabled, and one script tag per mJSFiles entry, each line ended by CRLF.
     * With the five entries above the result holds five script tags in array order, closed by
     * </head>.
     */
    private static final String getDefaultHeadTag() {
        StringBuffer sb = new StringBuffer();
        sb.append("<head>\r\n");
        sb.append("        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\r\n");
        sb.append("        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, maximum-scale=1.0 \">\r\n");

        for(int i=0; i<mJSFiles.length; i++) {
            sb.append("        <script src=\"").append(mJSFiles[i]).append("\"").append("></script>\r\n");
        }

        sb.append("    </head>");

        String result = sb.toString();

        return result;
    }

    /**
     * Every constructor ends in init(), so the page load and the JavaScript bridge are set up
     * whichever inflation path creates the view.
     */
    public HtmlEditingView(Context context) {
        super(context);
        init();
    }

    public HtmlEditingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtmlEditingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters here: JavaScript is enabled and HEVJavaInterface is added under the name
     * HtmlEditingView before loadUrl(), because an added interface is only visible to pages loaded
     * after it, and the page calls back into it from the start.
     */
    private void init() {
        this.mContext = this.getContext();
        this.setBackgroundColor(Color.LTGRAY);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.setContentDescription(getContext().getResources().getString(R.string.message_compose_body_label));
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.addJavascriptInterface(new HEVJavaInterface(), "HtmlEditingView");

        // mPasteEvent stays null when ClipboardEx is not supported. When present it is the
        // receiver through which ClipboardEx delivers pasted data back to this view, via
        // IClipboardDataPasteEventImpl.
        if (true == isClipboardExSupported()) {
            mPasteEvent = new IClipboardDataPasteEventImpl();
        }

        mHandler = new HEVHandler();

        // Zawgyi mode is on when the default locale's country code equals "ZG", ignoring case. It
        // is read once here and not re-read if the locale changes while the view exists.
        if (Locale.getDefault().getCountry().equalsIgnoreCase("ZG")) {
            mIsZawgyiLanguage = true;
        }

        // The bundled editor page is the starting document; loadData() and loadDataWithBaseURL()
        // later replace it with content wrapped in the same head and scripts.
        StringBuffer htmlFile = new StringBuffer();
        htmlFile.append("file:///android_asset/htmleditor/src/");
        htmlFile.append("HtmlEditor.html");

        this.loadUrl(htmlFile.toString());

        setWebChromeClient(new WebChromeClient() {

            // Routes page console output to the log with source and line; returning true tells the
            // WebView the message is handled and needs no default output.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("HEVJavaScript", "javascript console line."
                                + cm.lineNumber() + " of "
                                + cm.sourceId() + ", message = ["
                                + cm.message() + "]");
                return true;
            }
        });

        Log.d("HtmlEditingView", "init()");
    }

    @Override
    protected void onAttachedToWindow() {
        // The null check keeps the stylus listener from being added twice when the view is
        // attached again. onDetachedFromWindow() removes it and clears the field so the next
        // attach registers a fresh one.
        ViewTreeObserver observer = getViewTreeObserver();

        if (mStylusEventListener == null) {
            mStylusEventListener = new StylusEventListener();
            StylusButtonEvents.addOnStylusButtonEventListener(observer, mContext, mStylusEventListener);
        }

        super.onAttachedToWindow();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Keeps the superclass connection for selection queries and hands the input method a
        // HEVInputConnection wrapper around it. The multi-line, auto-correct and
        // sentence-capitalization flags are added on top of whatever inputType the superclass set.
        Log.d("HtmlEditingView", "onCreateInputConnection Start~~!!");

        mChromeInputConnection = super.onCreateInputConnection(outAttrs);

        outAttrs.inputType = outAttrs.inputType | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
                        | EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT
                        | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
        mHEVInputConnection = new HEVInputConnection(this, mChromeInputConnection);

        return mHEVInputConnection;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the stylus listener and unregisters mReceiver. The receiver may never have been
        // registered or may already have unregistered itself after a translation result, so
        // IllegalArgumentException is expected here and ignored.
        ViewTreeObserver observer = getViewTreeObserver();

        if (mStylusEventListener != null) {
            StylusButtonEvents.removeOnStylusButtonEventListener(observer, mStylusEventListener);
            mStylusEventListener = null;
        }

        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean isFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(isFocus, direction, previouslyFocusedRect);
        Log.d("HtmlEditingView", "onFocusChanged isFocus = [" + isFocus + "], this = " + this);

        // Losing focus disables the toolbar and reports an empty state, status 0 with font size
        // -1. Gaining focus asks the page for fresh rich-text state and, with ClipboardEx,
        // registers mPasteEvent again for format 4, HTML by the format list above
        // pasteClipBoardData().
        if (isFocus == false) {
            if (this.mRichTextStateChangedListener != null) {
                this.mRichTextStateChangedListener.setToolbarEnable(false);
                this.mRichTextStateChangedListener.onStateChanged(0x00000000, -1);
            }
        } else  {
            this.updateRichTextState();

            if (true == isClipboardExSupported()) {
                //clipboard update
                ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                clipboardExMgr.updateData(4, mPasteEvent);
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Pointer icon changes happen only on devices that report the hovering UI feature; the
        // numbers passed to setHoveringSpenIcon are used as they stand. A hover exit also resets
        // mRHIResource so a stale handle is not reused on the next entry.
        PackageManager pm = getContext().getPackageManager();
        if (pm.hasSystemFeature("com.sec.feature.hovering_ui")) {
            try {
                // S Pen hovering icon types
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    Log.d("HtmlEditingView", "onHoverEvent ACTION_HOVER_ENTER");
                    PointerIcon.setHoveringSpenIcon(2, -1);
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    Log.d("HtmlEditingView", "onHoverEvent ACTION_HOVER_EXIT");
                    PointerIcon.setHoveringSpenIcon(1, -1);
                    mRHIResource = -1;
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    Log.d("HtmlEditingView", "onHoverEvent ACTION_HOVER_MOVE");
                    int contentX = (int)event.getX();
                    int contentY = (int)event.getY();

                    // The switch maps the app drawable id stored by the hit test to an icon
                    // number; the chain after it compares against the system drawable ids and
                    // overrides the switch whenever one matches. Example: mRHIResource set to
                    // R.drawable.pointer_ic_resize_ho_center gives 7; a point outside every handle
                    // zone gets 2.
                    if (true == isHoverPointWithinIconAreaForResizing(contentX, contentY)) {
                        int pointerIcon = 1;
                        switch (mRHIResource) {
                            case R.drawable.pointer_ic_resize_lefttop :
                                pointerIcon = 8;
                                break;
                            case R.drawable.pointer_ic_resize_leftbottom :
                                pointerIcon = 9;
                                break;
                            case R.drawable.pointer_ic_resize_ho_center :
                                pointerIcon = 7;
                                break;
                            case R.drawable.pointer_ic_resize_vcenter :
                                pointerIcon = 6;
                                break;
                            default :
                                break;
                        }
                        if (mRHIResource == mR_pointer_ic_resize_lefttop) {
                            pointerIcon = 8;
                        } else if (mRHIResource == mR_pointer_ic_resize_leftbottom) {
                            pointerIcon = 9;
                        } else if (mRHIResource == mR_pointer_ic_resize_ho_center) {
                            pointerIcon = 7;
                        } else if (mRHIResource == mR_pointer_ic_resize_vcenter) {
                            pointerIcon = 6;
                        }

                        PointerIcon.setHoveringSpenIcon(pointerIcon, -1);
                    } else {
                        PointerIcon.setHoveringSpenIcon(2, -1);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Independently of the icons, hover entry or movement inside the bounds sends
        // TYPE_VIEW_HOVER_ENTER, and a hover exit or a move outside sends TYPE_VIEW_HOVER_EXIT.
        // The event is then still passed to the WebView.
        final int action = event.getActionMasked();

        if ((action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) &&
                pointInView(event.getX(), event.getY())) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        } else if (action == MotionEvent.ACTION_HOVER_EXIT || (action == MotionEvent.ACTION_MOVE &&
                !pointInView(event.getX(), event.getY())))  {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
        }

        return super.onHoverEvent(event);
    }

    /*for Touch Selection Display(BlackWhite Effect)*/
    StylusEventListener mStylusEventListener = null;
    /**
     * True between a pen press inside the view and its release, cancel, or release of the stylus
     * button; while true, moves with the primary stylus button held extend the selection.
     */
    private boolean mIsPenSelection = false;
    /**
     * Time in milliseconds of the last caret move sent during a drag over the view;
     * dispatchDragEvent() compares against it to throttle moveCaret calls.
     */
    private long preTime = 0;

    /**
     * Tracks a pen drag in view-local coordinates: the start point is saved on press, the end
     * point follows each move, and both go to selectBWStartAndEnd() while the primary button is
     * held. All four fields are -1 until the first press.
     */
    private class StylusEventListener implements OnStylusButtonEventListener {
        int mLocalStartX = -1;
        int mLocalStartY = -1;
        int mLocalEndX = -1;
        int mLocalEndY = -1;

        @Override
        public void onStylusButtonEvent(MotionEvent event, int stylusButtonMask) {
            int action = event.getAction();
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                int[] screenOffsetOfView = new int[2];
                getLocationOnScreen(screenOffsetOfView);
                Rect htmlcomposer_rect = new Rect();
                getLocalVisibleRect(htmlcomposer_rect);
                // Raw coordinates are screen-based, so the view's screen offset is subtracted.
                // Example: raw (500, 900) with the view at screen (0, 300) gives local (500, 600),
                // which is then tested against the visible part of the view from
                // getLocalVisibleRect().
                final int local_X = (int)rawX - screenOffsetOfView[0];
                final int local_Y = (int)rawY - screenOffsetOfView[1];

                // Outside the visible area nothing is extended: action 212, and 213 with the
                // primary button released, only end pen selection, while 211 collapses an existing
                // range to its end through setCursorAtEndOfRangeSelection().
                if (htmlcomposer_rect != null && !htmlcomposer_rect.contains(local_X, local_Y)) {
                    // pen actions outside the view
                    if (action == 212) {
                        if (true == mIsPenSelection) {
                            mIsPenSelection = false;
                        }
                    } else if (action == 211) {
                        // if there is already selected text, put the cursor at the end of the selection
                        if(mSelectedText != null && !mSelectedText.isEmpty()){
                            setCursorAtEndOfRangeSelection();
                        }
                    } else if (action == 213) {
                        //if pen button up and mIsPenSelected is set then exit state
                        if (((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) == 0) && true == mIsPenSelection) {
                            mIsPenSelection = false;
                        }
                    }
                } else {
                    // Inside, the custom codes 211 to 214 share branches with ACTION_DOWN,
                    // ACTION_UP, ACTION_MOVE and ACTION_CANCEL. A move with the primary button
                    // held extends the selection from the saved start point; a move without it
                    // ends pen selection.
                    switch(action) {
                    case MotionEvent.ACTION_DOWN:
                    case 211:
                        // save start point of local pos starts from top
                        mLocalStartX = local_X;
                        mLocalStartY = local_Y;
                        mIsPenSelection = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case 212:
                        // save end point of local pos ends from top
                        if (true == mIsPenSelection) {
                            mIsPenSelection = false;
                            mLocalEndX = local_X;
                            mLocalEndY = local_Y;
                            mIsPenSelection = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case 213:
                        if ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0) {
                            if (mIsPenSelection) {
                                // Requests focus when the view lacks it; the result of
                                // requestFocus() is discarded and the empty statement after the
                                // condition does nothing.
                                if (!isFocused() && requestFocus());
                                mLocalEndX = local_X;
                                mLocalEndY = local_Y;

                                // update Selected Area
                                selectBWStartAndEnd(mLocalStartX, mLocalStartY, mLocalEndX, mLocalEndY);
                            }
                        } else {
                            // if pen button up and mIsPenSelected is set then exit state
                            if (true == mIsPenSelection) {
                                mIsPenSelection = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case 214:
                        mIsPenSelection = false;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Key code 1009 asks ClipboardEx for format 4 data with mPasteEvent as receiver instead of
        // passing the key on; a false return is only logged, and the key counts as handled either
        // way.
        boolean result = true;
        // clipboard key
        if (keyCode == 1009) {
            ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
            boolean ret = clipboardExMgr.getData(mContext, 4, mPasteEvent);
            if(!ret) {
                Log.d("HtmlEditingView", "Clipboard UI is not shown!!!");
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // While a range or an image is selected, Back is consumed: the first down starts tracking,
        // and the matching up, when not canceled, collapses the selection to its end; with an
        // image selected the soft keyboard is also shown. Repeated downs and all other keys go to
        // the superclass.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isInSelectionMode = false;
            if(mSelectedText != null && !mSelectedText.isEmpty() || mIsImageSelected) {
                isInSelectionMode = true;
            }
            if(isInSelectionMode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.handleUpEvent(event);
                    }
                    if (event.isTracking() && !event.isCanceled()) {
                        setCursorAtEndOfRangeSelection();
                        if (mIsImageSelected) {
                            InputMethodManager immInImeCase = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            immInImeCase.showSoftInput(HtmlEditingView.this, 0);
                            return result;
                        }
                    }
                    return result;
                }
            }
        }
        result = super.onKeyPreIme(keyCode, event);
        return result;
    }

    //HW keyboard Shortcuts Key Events
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Shortcut keys act on the down event but return true for both down and up, so each press
        // acts once and neither event reaches the page. Example: Ctrl+C down calls copy(true) and
        // the Ctrl+C up is swallowed. Ctrl+Del, Ctrl+Up and Ctrl+Down are swallowed with no
        // action, and Shift+Del sends forwardDelete.
        final int keyCode = event.getKeyCode();
        final boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (event.isCtrlPressed()) {
                    // Ctrl+Del is ignored
                    return true;
                } else if (event.isShiftPressed()) {
                    if (down) {
                        this.evaluateJavascript("javascript:command('forwardDelete');", null);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.isCtrlPressed()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.isCtrlPressed()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_C:
                if (event.isCtrlPressed()) {
                    if (down) {
                        copy(true);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_X:
                if (event.isCtrlPressed()) {
                    if (down) {
                        this.cut();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_V:
                if (event.isCtrlPressed()) {
                    if (down) {
                        this.paste();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case 1002:
            case 1006:
                // Media keys and codes 1002 and 1006 return false without calling the superclass,
                // so other handlers further up can take them.
                return false;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Numpad Enter is rebuilt as an ordinary KEYCODE_ENTER event with every other
                // field copied, so the page receives the same key as the main Enter.
                KeyEvent eventChanged = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                KeyEvent.KEYCODE_ENTER, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(),
                event.getFlags(), event.getSource());
                return super.dispatchKeyEvent(eventChanged);
            case 1009:
                // clipboard key
                ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                boolean ret = clipboardExMgr.getData(mContext, 4, mPasteEvent);
                if(!ret) {
                    Log.d("HtmlEditingView", "Clipboard UI is not shown!!!");
                }
                return true;
            case KeyEvent.KEYCODE_D:
                if (event.isCtrlPressed()) {
                    if (down) {
                        this.evaluateJavascript("javascript:deleteByShortcut();", null);
                    }
                    return true;
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // When the window regains focus while this view holds focus, mPasteEvent is registered
        // again with ClipboardEx for format 4, matching what onFocusChanged() does.
        if(isFocused() && hasWindowFocus) {
            if (true == isClipboardExSupported()) {
                ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                clipboardExMgr.updateData(4, mPasteEvent);
            }

        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Hit-tests a hover point against eight handle zones around the selected image: the four
     * corners first, then the top and bottom edge centres, then the left and right edge centres.
     * The first matching zone wins and stores its drawable id in mRHIResource; outside all zones
     * it stores -1 and returns false. With an image selected but imageRect null, the point counts
     * as inside and mRHIResource is left unchanged.
     */
    private boolean isHoverPointWithinIconAreaForResizing(int contentX, int contentY) {
        boolean bWithinArea = false;

        if(true == this.mIsImageSelected) {
            bWithinArea = true;

            if (imageRect != null) {
                // Example at density 3: imageRect (10, 20, 110, 120) becomes (30, 60, 330, 360),
                // so xCenter is 180 and yCenter 210; a hover at (50, 80) lies within 40 of (30,
                // 60) and picks the left-top icon.
                int mLeft = DpToPixel(mContext, imageRect.left);
                int mTop = DpToPixel(mContext, imageRect.top);
                int mRight = DpToPixel(mContext, imageRect.right);
                int mBottom = DpToPixel(mContext, imageRect.bottom);
                // The zone half-size is 40 raw pixels, not scaled by density, so each zone is a
                // square of 81 pixels centred on its handle point, bounds included.
                int targetArea = 40;
                int xCenter = (mLeft + mRight) / 2;
                int yCenter = (mTop + mBottom) / 2;

                // Opposite corners share an icon because they resize along the same diagonal: the
                // right-top zone uses the left-bottom drawable and the right-bottom zone the
                // left-top one.
                if ((mLeft - targetArea <= contentX) && (mLeft + targetArea >= contentX)
                        && (mTop - targetArea <= contentY) && (mTop + targetArea >= contentY)) {
                    // Left-Top
                    mRHIResource = R.drawable.pointer_ic_resize_lefttop;
                    bWithinArea = true;
                } else if ((mRight - targetArea <= contentX) && (mRight + targetArea >= contentX)
                        && (mTop - targetArea <= contentY) && (mTop + targetArea >= contentY)) {
                    // Right-Top
                    mRHIResource = R.drawable.pointer_ic_resize_leftbottom;
                    bWithinArea = true;
                } else if ((mLeft - targetArea <= contentX) && (mLeft + targetArea >= contentX)
                        && (mBottom - targetArea <= contentY) && (mBottom + targetArea >= contentY)) {
                    // Left-Bottom
                    mRHIResource = R.drawable.pointer_ic_resize_leftbottom;
                    bWithinArea = true;
                } else if ((mRight - targetArea <= contentX) && (mRight + targetArea >= contentX)
                        && (mBottom - targetArea <= contentY) && (mBottom + targetArea >= contentY)) {
                    // Right-Bottom
                    mRHIResource = R.drawable.pointer_ic_resize_lefttop;
                    bWithinArea = true;
                } else if ((xCenter - targetArea <= contentX) && (xCenter + targetArea >= contentX)
                        && (mTop - targetArea <= contentY) && (mTop + targetArea >= contentY)) {
                    // Horizontal-Center-Top
                    mRHIResource = R.drawable.pointer_ic_resize_ho_center;
                    bWithinArea = true;
                } else if ((xCenter - targetArea <= contentX) && (xCenter + targetArea >= contentX)
                        && (mBottom - targetArea <= contentY) && (mBottom + targetArea >= contentY)) {
                    // Horizontal-Center-Bottom
                    mRHIResource = R.drawable.pointer_ic_resize_ho_center;
                    bWithinArea = true;
                } else if ((mLeft - targetArea <= contentX) && (mLeft + targetArea >= contentX)
                        && (yCenter - targetArea <= contentY) && (yCenter + targetArea >= contentY)) {
                    // Vertical-Center-Left
                    mRHIResource = R.drawable.pointer_ic_resize_vcenter;
                    bWithinArea = true;
                } else if ((mRight - targetArea <= contentX) && (mRight + targetArea >= contentX)
                        && (yCenter - targetArea <= contentY) && (yCenter + targetArea >= contentY)) {
                    // Vertical-Center-Right
                    mRHIResource = R.drawable.pointer_ic_resize_vcenter;
                    bWithinArea = true;
                } else {
                    mRHIResource = -1;
                    bWithinArea = false;
                }
            }
        }

        return bWithinArea;
    }

    private int DpToPixel(Context context, int dp) {
        // Multiplies by the display density and truncates: at density 2.75, 10 dp is 27.5 pixels
        // and returns 27.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int)px;
    }

    private boolean pointInView(float localX, float localY) {
        // Counts a point as inside when 0 <= x < width and 0 <= y < height in view-local
        // coordinates, so the right and bottom edges are outside.
        return localX >= 0 && localX < (getRight() - getLeft())
               && localY >= 0 && localY < (getBottom() - getTop());
    }

    public int getNativeMargin() {
        int nativeMargin;
        // A 10 dp margin in whole pixels, truncated; at density 3 it is 30.
        // insertImageWithResizing() subtracts it on both sides when fitting images to the view.
        nativeMargin = (int)(10 * mContext.getResources().getDisplayMetrics().density);

        return nativeMargin;
    }

    public void changeBackColor(String colorName) {
        // The colour name goes unescaped into a single-quoted JavaScript string, so it must not
        // contain a quote or backslash; no state refresh follows, unlike bold().
        this.evaluateJavascript("javascript:command('backColor', '" + colorName + "');", null);
    }

    public void bold() {
        // Each toggle is followed by updateRichTextState() so the page reports the new formatting
        // through jsRichTextStateUpdateFinished() and the toolbar follows.
        this.evaluateJavascript("javascript:command('bold');", null);
        this.updateRichTextState();
    }

    public void changeForeColor(String colorName) {
        this.evaluateJavascript("javascript:command('foreColor', '" + colorName + "');", null);
    }

    public void italic() {
        this.evaluateJavascript("javascript:command('italic');", null);
        this.updateRichTextState();
    }

    public void underline() {
        this.evaluateJavascript("javascript:command('underline');", null);
        this.updateRichTextState();
    }

    public void indent() {
        // Indent and outdent send no state refresh, so the toolbar updates only on the next report
        // the page sends by itself.
        this.evaluateJavascript("javascript:command('indent')", null);
    }

    public void insertContent(final String htmlFragment, InsertionPosition position) {
        this.insertContent(htmlFragment, position, null);
    }

    public void insertContent(final String htmlFragment, InsertionPosition position, final ValueCallback<String> childResultCallback) {
        // The fragment is escaped for a single-quoted JavaScript literal, converted for Zawgyi
        // when that mode is on, and inserted at the position named by the enum constant, for
        // example 'INSERT_AT_CURSOR'. A null fragment sends nothing and the callback is never
        // called.
        String htmlWithEscapeChar = getSpecialCharacterWithBackslashForJS(htmlFragment);
        if(htmlWithEscapeChar != null) {
            if (true == mIsZawgyiLanguage) {
                CharSequence zgyi = convertUnicodeToZawgyi(htmlWithEscapeChar);
                if (zgyi == null) {
                    return;
                }

                htmlWithEscapeChar = zgyi.toString();
            }

            String jsScript = "javascript:insertContent('" + htmlWithEscapeChar + "', '" + position + "');";
            this.evaluateJavascript(jsScript, childResultCallback);
        }
    }

    public void deleteImage(String imageid) {
        // Null or empty ids are ignored, so no deleteElement call is sent without a target.
        if (imageid != null && imageid.isEmpty() != true) {
            this.evaluateJavascript("javascript:deleteElement('" + imageid + "');", null);
        }
    }

    public void insertImage(final String src) {
        this.insertImage(src, null);
    }

    public void insertImage(final String src, final ValueCallback<String> result) {
        // Builds an img tag whose id is "HEV" plus the current time in milliseconds and whose name
        // is the content id from generateContentID(); nothing is inserted when that id is null or
        // empty. setTouchListenerAtImage is sent right after the insert request and names the new
        // element by the same id.
        final String mentID = generateContentID(src);
        final long elementID = System.currentTimeMillis();
        String elementIDForJS = "HEV" + String.valueOf(elementID);

        if (mentID != null && true != mentID.isEmpty() && 0 != elementID) {
            final StringBuilder htmlFragment = new StringBuilder();

            htmlFragment.append("<img id=\"");
            htmlFragment.append(elementIDForJS);
            htmlFragment.append("\" src=\"");
            htmlFragment.append(src);
            htmlFragment.append("\" name=\"");
            htmlFragment.append(mentID);
            htmlFragment.append("\" />");

            insertContent(htmlFragment.toString(), InsertionPosition.INSERT_AT_CURSOR, result);
            this.evaluateJavascript("javascript:setTouchListenerAtImage('" + elementIDForJS + "');", null);
        }
    }

    public void insertImage(final String src, int width, int height) {
        this.insertImage(src, width, height, null, null);
    }

    public void insertImage(final String src, int width, int height, String bEditingElementID) {
        this.insertImage(src, width, height, bEditingElementID, null);
    }

    public void insertImage(final String src, int width, int height, String bEditingElementID, final ValueCallback<String> result) {
        // A non-null bEditingElementID is deleted from the page first, so the new image takes the
        // place of the one being edited.
        if (bEditingElementID != null) {
            Log.d("HtmlEditingView", "bEditingElementID : " + bEditingElementID);
           this.evaluateJavascript("javascript:deleteElement('"+ bEditingElementID + "');", null);
        }

        final String contentID = generateContentID(src);
        final long htmlEditngViewElementID = System.currentTimeMillis();
        String elementID = "HEV" + String.valueOf(htmlEditngViewElementID);

        if (contentID != null && true != contentID.isEmpty() && 0 != htmlEditngViewElementID) {
            final StringBuilder htmlFragment = new StringBuilder();

            // Width and height arrive in device pixels and are divided by density for the img
            // attributes. Example at density 3: 1020 x 765 pixels become width 340 and height 255,
            // truncated toward zero.
            int convertedWidth = (int)(width / mContext.getResources().getDisplayMetrics().density);
            int convertedHeight = (int)(height / mContext.getResources().getDisplayMetrics().density);

            htmlFragment.append("<img id=\"");
            htmlFragment.append(elementID);
            htmlFragment.append("\" src=\"");
            htmlFragment.append(src);
            htmlFragment.append("\" name=\"");
            htmlFragment.append(contentID);
            htmlFragment.append("\" width=\"");
            htmlFragment.append(convertedWidth);
            htmlFragment.append("\" height=\"");
            htmlFragment.append(convertedHeight);
            htmlFragment.append("\" />");

            insertContent(htmlFragment.toString(), InsertionPosition.INSERT_AT_CURSOR, result);
            this.evaluateJavascript("javascript:setTouchListenerAtImage('" + elementID + "');", null);
        }
    }

    private String getSpecialCharacterWithBackslashForJS(String html) {
        String result = null;

        if(html == null) {
            result = null;

        } else {
            // Backslashes are doubled first so the backslashes added by the later replacements are
            // not doubled again. Quotes, control characters and the two Unicode line separators
            // are escaped because any of them would end or break a single-quoted JavaScript
            // string. Example: it's followed by a newline becomes it\'s\n with a literal backslash
            // and n; double quotes are left alone.
            result = html.replace("\\", "\\\\")
                        .replace("\'","\\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r")
                        .replace("\t", "\\t")
                        .replace("\b", "\\b")
                        .replace("\f", "\\f")
                        .replace("\u2028", "\\u2028")
                        .replace("\u2029", "\\u2029");
        }

        return result;
    }

    public void insertOrderedList() {
        // List commands refresh the rich-text state afterwards, like bold() and italic().
        this.evaluateJavascript("javascript:command('insertOrderedList')", null);
        this.updateRichTextState();
    }

    public void insertUnorderedList() {
        this.evaluateJavascript("javascript:command('insertUnorderedList')", null);
        this.updateRichTextState();
    }

    public void outdent() {
        this.evaluateJavascript("javascript:command('outdent')", null);
    }

    public void copy() {
        // Menu copy, identical to copy(false).
        this.copy(false);
    }

    public void copy(final boolean isCopyShortcut) {
        // Asks the page for the selection as JSON with "html" and "text". With ClipboardEx, the
        // HTML, converted back from Zawgyi when needed, is broadcast in the "htmlPath" extra to
        // the clipboard save receiver, reaching stopped packages too; otherwise both forms go into
        // a platform ClipData. A JSON parse failure copies nothing.
        this.evaluateJavascript("javascript:copy("+isCopyShortcut+")", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String jsonResult) {
                try {
                    JSONObject jsonObj =  new JSONObject(jsonResult);
                    String htmlFragment = jsonObj.getString("html");
                    if (true == isClipboardExSupported()) {
                        if (htmlFragment != null) {
                            if (true == mIsZawgyiLanguage) {
                                CharSequence unicode = convertZawgyiToUnicode(htmlFragment);
                                if (unicode != null) {
                                    htmlFragment = unicode.toString();
                                }
                            }

                            final Intent intent = new Intent("com.samsung.clipboardsaveservice.CLIPBOARD_COPY_HTML_RECEIVER");
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent.putExtra("htmlPath", htmlFragment);
                            intent.putExtra("darkTheme", false);
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        String plainText = jsonObj.getString("text");

                        if (htmlFragment != null) {
                            ClipData clip = ClipData.newHtmlText(null, plainText, htmlFragment);
                            ClipboardManager clipMgr = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipMgr.setPrimaryClip(clip);
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // cut
    public void cut() {
        // A restriction-policy content provider is queried first; if its first row has
        // isClipboardAllowed equal to "false", the cut is only logged and the page is left
        // untouched. A null cursor or an empty result leaves cut allowed.
        Cursor cr = null;
        Boolean isClipAllowed = true;
        final Uri uri = Uri.parse("content://com.sec.knox.provider/RestrictionPolicy1");
        try{
              cr = mContext.getContentResolver().query(uri, null, "isClipboardAllowed", new String[]{"true"}, null);
             if(cr != null && cr.moveToFirst()){
                 if(cr.getString(cr.getColumnIndex("isClipboardAllowed")).equals("false")) {
                     isClipAllowed = false;
                }
            }
        } finally {
            if(cr != null){
                cr.close();
            }
        }

        if(!isClipAllowed) {
            Log.d("HtmlEditingView", "Cut action is not allowed by MDM Policy!!!");
        } else {
            // Unlike copy(), the ClipboardEx branch stores an HTML fragment directly with setData
            // rather than broadcasting it, and no Zawgyi conversion is applied to the cut HTML.
            this.evaluateJavascript("javascript:copy(false, true)", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String jsonResult) {
                    try {
                        JSONObject jsonObj =  new JSONObject(jsonResult);
                        String htmlFragment = jsonObj.getString("html");
                        if (true == isClipboardExSupported()) {
                            if (htmlFragment != null) {
                                ClipboardDataHTMLFragment htmlFrameData = new ClipboardDataHTMLFragment();
                                htmlFrameData.SetHTMLFragment(htmlFragment);

                                ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                                clipboardExMgr.setData(mContext, htmlFrameData);
                            }
                        } else {
                            String plainText = jsonObj.getString("text");
                            if (htmlFragment != null) {
                                ClipData clip = ClipData.newHtmlText(null, plainText, htmlFragment);
                                ClipboardManager clipMgr = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipMgr.setPrimaryClip(clip);
                            }
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //paste
    public void paste() {
        // With ClipboardEx, the item fetched with argument 1 goes to pasteClipBoardData(). With
        // the platform clipboard only the first item of the primary clip is used, its HTML
        // preferred over its text; an empty clipboard pastes nothing.
        if (true == isClipboardExSupported()) {
            ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
            ClipboardData clipData = clipboardExMgr.getData(mContext, 1);
            pasteClipBoardData(clipData);
        } else {
            ClipboardManager clipMgr = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            //paste only first element even after multi paste
            ClipData primaryClip = clipMgr.getPrimaryClip();
            ClipData.Item clipItem = (primaryClip != null) ? primaryClip.getItemAt(0) : null;

            if(clipItem != null) {
                String strHtmlText = clipItem.getHtmlText();
                CharSequence plainText = clipItem.getText();

                if(strHtmlText != null) {
                    // Removes each line-height declaration together with its value and one
                    // following semicolon or whitespace. Example: style="line-height: 1.5;
                    // color:red" becomes style=" color:red"; values such as 20px, 120% and normal
                    // match as well.
                    final Pattern removeLineHeightStyleProperty =
                        Pattern.compile(
                            "(?i)" +
                            "(?:" +
                                "(l|L)(i|I)(n|N)(e|E)"  +
                            ")" +
                            "(-)" +
                            "(h|H)(e|E)(i|I)(g|G)(h|H)(t|T)" +
                            "[\\s]*" +
                            "[\\=\\:]"    +
                            "[\\s]*" +
                            "([a-zA-Z]+|[0-9]+([a-zA-Z]+|%)|[0-9]+((.)[0-9]+|))" +
                            "[;\\s]?"
                    );
                    strHtmlText = removeLineHeightStyleProperty.matcher(strHtmlText).replaceAll("");

                    try {
                        // If the fragment starts with a p tag that is not pre or picture and has a
                        // closing p, the first opening tag and the last closing tag become span,
                        // so the outer block is inserted inline. Example: <p class=a>x</p> becomes
                        // <span class=a>x</span>. The div check below does the same for a leading
                        // div; an OutOfMemoryError keeps the fragment as far as it got.
                        if(strHtmlText.indexOf("<p") == 0 && strHtmlText.indexOf("<pre") != 0 && strHtmlText.indexOf("<picture") != 0 && strHtmlText.lastIndexOf("/p>") >= 0) {
                            strHtmlText = strHtmlText.replaceFirst("<p", "<span");
                            final StringBuilder b = new StringBuilder(strHtmlText);
                            b.replace(strHtmlText.lastIndexOf("/p>"), strHtmlText.lastIndexOf("/p>") + 3 , "/span>");
                            strHtmlText = b.toString();
                        }

                        if(strHtmlText.indexOf("<div") == 0 && strHtmlText.lastIndexOf("/div>") >= 0){
                            strHtmlText = strHtmlText.replaceFirst("<div", "<span");
                            final StringBuilder b = new StringBuilder(strHtmlText);
                            b.replace(strHtmlText.lastIndexOf("/div>"), strHtmlText.lastIndexOf("/div>") + 5 , "/span>");
                            strHtmlText = b.toString();
                        }
                    } catch(OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // Only this exact declaration pair, with this exact spacing, is removed; other
                    // overflow styles stay.
                    strHtmlText =  strHtmlText.replaceAll("overflow-x: hidden; overflow-y: hidden;", "");

                    insertContentForPasting(strHtmlText, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String result) {
                            if(result.equalsIgnoreCase("true")) {
                            }
                        }
                    });
                } else if (plainText != null) {
                    // Plain text is trimmed, escaped by escapeCharacterToDisplay() and wrapped in
                    // a div. Example: "  a<b\n" becomes <div>a&lt;b</div>, the trailing newline
                    // dropped by trim.
                    String strPlainText = plainText.toString();
                    strPlainText = "<div>" + escapeCharacterToDisplay(strPlainText.trim()) + "</div>";

                    insertContentForPasting(strPlainText, null);
                }
            }
        }
    }

    //redo
    public void redo() {
        // Undo and redo refresh the rich-text state afterwards so the toolbar matches the restored
        // formatting.
        this.evaluateJavascript("javascript:command('redo')", null);
        this.updateRichTextState();
    }

    //selection
    void selectAll() {
        // Package-private; reached from both action-mode callbacks below.
        this.evaluateJavascript("javascript:command('selectAll')", null);
    }

    //undo
    public void undo() {
        this.evaluateJavascript("javascript:command('undo')", null);
        this.updateRichTextState();
    }

    public void clear() {
        this.evaluateJavascript("javascript:clear()", null);
    }

    /**
     * Result of getMailContents(): a full HTML document, the body's plain text, and the inline
     * parts whose content URIs were replaced by cids in that HTML.
     */
    public class WebHTMLMarkupData {
        private String mHTMLFragment;
        private String mPlainText;
        private Vector<WebSubPart> mSubPartList;

        public WebHTMLMarkupData() {
        }

        public void setSubPartList(Vector<WebSubPart> subPartList) {
            this.mSubPartList = subPartList;
        }

        public Vector<WebSubPart> subPartList() {
            return this.mSubPartList;
        }

        public void setHTMLFragment(String html) {
            mHTMLFragment = html;
        }

        public String htmlFragment() {
            return mHTMLFragment;
        }

        public void setPlainText(String plainText) {
            mPlainText = plainText;
        }

        public String plainText() {
            return mPlainText;
        }
    }

    /**
     * Pairs a cid with the content URI it stands for. Instances built here carry null file name,
     * MIME type and path, and a size of 0.
     */
    public class WebSubPart {
        private String mCid;
        private String mContentUri;

        //following fields will be null
        private String mFileName;
        private String mMimeType;
        private String mPath;
        private long mFileSize;

        WebSubPart(String cid, String contentUri, String filename, String mimetype, String path, long fileSize) {
            mCid = cid;
            mContentUri = contentUri;
            mFileName = filename;
            mMimeType = mimetype;
            mPath = path;
            mFileSize = fileSize;
        }

        public String getCid() {
            return mCid;
        }

        public String getContentUri() {
            return mContentUri;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public long getFileSize() {
            return mFileSize;
        }
    }

    //getHtml()+SubPartList+PlainText
    public void getMailContents(final CallBackResult callbackCase, final int result) {
        // Asks the page for body HTML, body text and the inline parts as JSON, converts Zawgyi
        // text back to Unicode, wraps the HTML in a full document with a UTF-8 meta, and rewrites
        // each part's content URI to its cid. callbackCase gets the result with the caller's int,
        // or null data if any JSON key is missing.
        this.evaluateJavascript("javascript:getMailContents()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String jsonResult) {
                WebHTMLMarkupData webHTMLMarkupData = null;

                try {
                    JSONObject resultObject = new JSONObject(jsonResult);
                    String htmlFragment = resultObject.getString("bodyHTML");

                    if(htmlFragment != null) {
                        if (true == mIsZawgyiLanguage) {
                            CharSequence unicode = convertZawgyiToUnicode(htmlFragment);
                            if (unicode != null) {
                                htmlFragment = unicode.toString();
                            }
                        }

                        htmlFragment = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>"
                                        + htmlFragment
                                        +"</body></html>";

                    } else {
                        htmlFragment = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body></body></html>";
                    }

                    String plainText = resultObject.getString("bodyText");

                    if (true == mIsZawgyiLanguage) {
                        CharSequence unicode = convertZawgyiToUnicode(plainText);
                        if (unicode != null) {
                            plainText = unicode.toString();
                        }
                    }

                    JSONArray jsonWebSubPartList = resultObject.getJSONArray("webSubPartList");
                    Vector<WebSubPart> vector = new Vector<WebSubPart>();
                    WebSubPart webSubPart = null;

                    int subPartListSize = jsonWebSubPartList.length();

                    for(int subPartListIndex=0; subPartListIndex<subPartListSize; subPartListIndex++) {
                        JSONObject jsonWebSubPart = jsonWebSubPartList.getJSONObject(subPartListIndex);
                        String cid = jsonWebSubPart.getString("cid");
                        String contentUri = jsonWebSubPart.getString("contentUri");

                        // A cid of four characters or fewer, that is "cid:" or shorter, is
                        // replaced by the one registered through setSubPartListForDefaultContent()
                        // for the same URI. Example: cid "cid:" with the URI registered under
                        // "abc" becomes "cid:abc"; with no registration it becomes "cid:".
                        if("cid:".length() >= cid.length()) {
                            cid = getSubPartListForDefaultContent(contentUri);
                            cid = "cid:"+ cid;
                        }

                        webSubPart = new WebSubPart(cid, contentUri, null, null, null, 0);
                        vector.add(webSubPart);
                        // Every occurrence of the URI in the HTML is replaced, so each reference
                        // to the part in the returned body uses the cid.
                        htmlFragment = htmlFragment.replace(contentUri, cid);
                    }

                    webHTMLMarkupData = new WebHTMLMarkupData();
                    webHTMLMarkupData.setHTMLFragment(htmlFragment);
                    webHTMLMarkupData.setPlainText(plainText);
                    webHTMLMarkupData.setSubPartList(vector);

                } catch(JSONException e) {
                    e.printStackTrace();
                }

                if(callbackCase != null) {
                   callbackCase.onResult(webHTMLMarkupData, result);
                }
            }
        });
    }

    public void getBodyHTML(final CallBackResult callbackCase) {
        // Returns the page's raw bodyHTML only, without the document wrapper, Zawgyi conversion or
        // cid rewriting done by getMailContents(); the callback gets null on a parse failure.
        Log.d("HtmlEditingView", "getBodyHTML() Async Start");

        this.evaluateJavascript("javascript:getBodyHTML()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsonResult) {
                String htmlFragment = null;

                try {
                    JSONObject resultObject = new JSONObject(jsonResult);
                    htmlFragment = resultObject.getString("bodyHTML");
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                if(callbackCase != null) {
                    callbackCase.onResult(htmlFragment, 0);
                }
            }
        });
    }

    public String getSubPartListForDefaultContent(String contentUri) {
        // Looks up only URIs under the email attachment provider prefix, scanning registered parts
        // in insertion order and returning the first match's cid; any other URI, or no match,
        // returns an empty string.
        Log.d("HtmlEditingView", "getSubPartListForDefaultContent");
        String cid = "";

        if(null != contentUri && true == contentUri.startsWith("content://com.android.email.attachmentprovider/")){
            int size = mSubPartListForDefaultContent.size();

            if(size >= 0){
                for(int i=0; i<size; i++){
                    WebSubPart webSubPart = mSubPartListForDefaultContent.get(i);
                    String defaultContentUri = webSubPart.getContentUri();

                    if(contentUri.compareTo(defaultContentUri) == 0) {
                        cid = webSubPart.getCid();
                        break;
                    }
                }
            }
        }

        return cid;
    }

    public class SelectionOffset {
        public int mStart = 0;
        public int mEnd = 0;

        public SelectionOffset(int start, int end){
            mStart = start;
            mEnd = end;
        }
    }

    /**
     * Snapshot of the page selection built by getCursorOrSelectionRect(). Only the end bound, the
     * selection rectangle and the caret and range flags have getters, and the offset passed in
     * there is always null.
     */
    public class SelectionInfo {
        private Rect mStartBoundRect =  null;
        private Rect mEndBoundRect = null;
        private String mSelectedText = null;
        private SelectionOffset mSelectionOffset = null;
        private boolean mIsCaret = false;
        private boolean mIsRange = false;
        private Rect mSelectionRect = null;

        public SelectionInfo(Rect startBoundRect, Rect endBoundRect, Rect selectionRect, SelectionOffset selectionOffset, String selectedText, boolean isCaret, boolean isRange) {
            mStartBoundRect = startBoundRect;
            mEndBoundRect = endBoundRect;
            mSelectionRect = selectionRect;
            mSelectionOffset = selectionOffset;
            mSelectedText = selectedText;
            mIsCaret = isCaret;
            mIsRange = isRange;
        }

        public Rect getEndBoundRect() {
            return mEndBoundRect;
        }

        public Rect getSelectionRect() {
            return mSelectionRect;
        }

        public boolean isCaret() {
            return mIsCaret;
        }

        public boolean isRange() {
            return mIsRange;
        }
    }

    public void getCursorOrSelectionRect(final CallBackResult callbackCase) {
        Log.d("HtmlEditingView", "getCursorOrSelectionRect Async Start");

        // Parses three rectangles, the selected text and the caret and range flags from the page
        // JSON; any missing key makes the whole result null, and callbackCase is called either
        // way.
        this.evaluateJavascript("javascript:getSelectionInfoWithJSON()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsonSelectionInfo) {
                Log.d("HtmlEditingView", "getCursorOrSelectionRect onReceveValue = [" + jsonSelectionInfo + "]");

                SelectionInfo selectionInfo = null;

                if(jsonSelectionInfo != null) {
                    try {
                        JSONObject jsonInfo = new JSONObject(jsonSelectionInfo);

                        JSONObject jsonRect = jsonInfo.getJSONObject("startBoundRect");
                        Rect startBoundRect = new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));

                        jsonRect = jsonInfo.getJSONObject("endBoundRect");
                        Rect endBoundRect =  new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));

                        jsonRect = jsonInfo.getJSONObject("selectionRect");
                        Rect selectionRect = new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));

                        String selectedText = jsonInfo.getString("selectedText");
                        boolean isCaret = jsonInfo.getBoolean("isCaret");
                        boolean isRange = jsonInfo.getBoolean("isRange");

                        SelectionOffset selectionOffset = null;
                        selectionInfo = new SelectionInfo(startBoundRect, endBoundRect, selectionRect, selectionOffset, selectedText, isCaret, isRange);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(callbackCase != null) {
                    Log.d("HtmlEditingView", "getCursorOrSelectionRect Async return");
                    callbackCase.onResult(selectionInfo, 0);
                }
            }
        });
    }

    public class ResultTransport<T, E> {

    }

    /**
     * These answers use the cached mText and mSelectedText, so they reflect the page's last report
     * rather than a fresh query; canCut() applies the same test as canCopy().
     */
    boolean canSelectText() {
        return mText != null && mText.length() != 0;
    }

    boolean canCopy() {
        return mText != null && mText.length() != 0 && mSelectedText != null && mSelectedText.length() != 0 ;
    }

    boolean canCut() {
        return mText != null && mText.length() != 0 && mSelectedText != null && mSelectedText.length() != 0;
    }

    boolean canPaste() {
        // Needs valid selection offsets from the input connection, both -1 before one exists, and
        // then some clipboard content: with ClipboardEx, data in format 4, 2, 3 or 5; otherwise
        // any primary clip.
        boolean result = true;
        if (this.getSelectionStart() < 0 || this.getSelectionEnd() < 0) {
            result = false;
        } else if (true == isClipboardExSupported()) {
            ClipboardExManager clipEx = (ClipboardExManager) this.getContext().getSystemService("clipboardEx");
            // HTML, text, bitmap or URI data
            if (!(clipEx.hasData(mContext, 4) || clipEx.hasData(mContext, 2)
                || clipEx.hasData(mContext, 3) || clipEx.hasData(mContext, 5))) {
                result = false;
            }
        } else {
            ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (!clip.hasPrimaryClip()) {
                result = false;
            }
        }
        return result;
    }

    public int getSelectionStart() {
        // Reads the selection start from the superclass connection's Editable; returns -1 before
        // onCreateInputConnection() has run.
        int selStart = -1;

        if(mChromeInputConnection != null) {
            Editable editable = ((BaseInputConnection)mChromeInputConnection).getEditable();
            selStart = Selection.getSelectionStart(editable);
        }

        return selStart;
    }

    public int getSelectionEnd() {
        int selEnd = -1;

        if(mChromeInputConnection != null) {
            Editable editable = ((BaseInputConnection)mChromeInputConnection).getEditable();
            selEnd = Selection.getSelectionEnd(editable);
        }

        return selEnd;
    }

    public String getText() {
        return this.mText;
    }

    private void selectBWStartAndEnd(int localStartX, int localStartY, int localEndX, int localEndY) {
        // Coordinates are sent as strings; once the page has applied the new selection,
        // invalidate() redraws the view.
        this.evaluateJavascript("javascript:selectBWStartAndEnd('" + localStartX + "', '" + localStartY+ "', '" + localEndX + "', '" + localEndY + "');", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                invalidate();
            }
        });
    }

    /**
     * Collapses a range to its end in the page; called on Back, after a dictionary lookup and by a
     * pen action outside the view.
     */
    void setCursorAtEndOfRangeSelection() {
        this.evaluateJavascript("javascript:setCursorAtEndOfRangeSelection()", null);
    }

    public void setMaxLength(int length) {

        // Values of 200 or less are ignored. Java keeps the full length for jsGetMaxHtmlLength(),
        // while the page gets it minus the 80-character head that getMailContents() also wraps
        // around the body. Example: 100000 stays 100000 here and the page receives 99920.
        if (length > 200) {
            mMaxHtmlLength = length;
            length -= "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>".length();
            this.evaluateJavascript("javascript:setMaxHtmlLength('" + length + "')", null);
        }
    }

    public void setOnRichTextStateChangedListener(RichTextStateChangedListener listener) {
        this.mRichTextStateChangedListener = listener;
    }

    public void requestCurrentTopPosition() {
        // The answer arrives later through responseForRequestTopPosition() in the bridge and is
        // passed to mCursorPosChangedListener.
        this.evaluateJavascript("javascript:requestCurrentTopPosition();", null);
    }

    public boolean setOnCursorPosChangedListener(CursorPositionChangedListener caretListener) {
        // A null listener is refused and the current one kept; the return value says whether the
        // new one was set.
        boolean bResult = false;

        if (caretListener != null) {
            this.mCursorPosChangedListener = caretListener;
            bResult = true;
        }

        return bResult;
    }

    public boolean setOnInsertedImageHitListener(InsertedImageHitListener insertedImageHitListener) {
        boolean bResult = false;

        if (insertedImageHitListener != null) {
            this.mInsertedImageHitListener = insertedImageHitListener;
            bResult = true;
        }

        return bResult;
    }

    /**
     * Content URI to cid pairs for getSubPartListForDefaultContent(). Entries are only ever added;
     * duplicates are kept and the first match wins in the lookup.
     */
    private ArrayList<WebSubPart> mSubPartListForDefaultContent = new ArrayList<WebSubPart>();

    /**
     * Registers a part whose URI appears in loaded content, so getMailContents() can restore its
     * cid when the page reports an empty one.
     */
    public void setSubPartListForDefaultContent(String contentUri, String contentId) {

        WebSubPart webSubPart = new WebSubPart(contentId, contentUri, null, null, null, 0);

        mSubPartListForDefaultContent.add(webSubPart);
    }

    private String generateContentID(String src) {
        String result = null;
        if(src == null) {
            result = null;
        } else {
            result = URLDecoder.decode(src);
            Uri uri = Uri.parse(result);
            String scheme = uri.getScheme();

            if(scheme != null && uri.getScheme().equals("file")) {
                result = result.substring("file://".length());

            } else if (scheme != null && uri.getScheme().equals("content")) {
                result = result.substring("content://".length());
            }

            if(result != null) {
                String tmpContentID = result.replaceAll("/|\\s", "_");

                if(true == tmpContentID.startsWith("_")) {
                    tmpContentID = tmpContentID.substring(1);
                }

                int length = tmpContentID.lastIndexOf(".");
                if(length != -1) {
                    tmpContentID = tmpContentID.substring(0, length);
                }

                result = URLEncoder.encode(tmpContentID);
            }
        }

        return result;
    }

    public boolean canImageMove() {
        return mCanImageMove;
    }

    public boolean isImageSelected() {
        return mIsImageSelected;
    }

    public boolean isResizingHandlerPressed() {
        return mIsResizingHandlerPressed;
    }

    boolean isBoldEnabled() {
        return mIsBoldEnabled;
    }

    boolean isZawgyiLanguage() {
        return mIsZawgyiLanguage;
    }

    void updateRichTextState() {
        // Uses loadUrl rather than evaluateJavascript, so there is no return value; the page
        // answers through jsRichTextStateUpdateFinished().
        this.loadUrl("javascript:updateRichTextState()");
    }

    void dictionary() {
        // Takes "text" from the page's JSON and, when it is non-empty, on the UI thread either
        // starts the dictionary search activity in a new task when isMultiWindow() is true or
        // broadcasts the search with force set; the selection is then collapsed. A missing
        // activity is only logged.
        this.evaluateJavascript("javasript:dictionary()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                ((Activity)mContext).runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        String jsonResult = value;
                        String keyword = null;

                        try {
                            JSONObject jsonObj = new JSONObject(jsonResult);
                            keyword = jsonObj.getString("text");
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }

                        if (keyword != null && !keyword.isEmpty()) {
                            Intent intent = new Intent("com.sec.android.app.dictionary.SEARCH");

                            if(isMultiWindow()) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("keyword", keyword);
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    anfe.printStackTrace();
                                }
                            } else {
                                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                intent.putExtra("keyword", keyword);
                                intent.putExtra("force", "true");
                                mContext.sendBroadcast(intent);
                            }

                            setCursorAtEndOfRangeSelection();
                        }

                    }
                });
            }
        });
    }

    /**
     * Token sent with the latest translation request; mReceiver acts only on results carrying the
     * same value, so a reply to an older request is ignored.
     */
    private String mCaller = null;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on results carrying the current mCaller token. With RESULT_FIRST_USER and
            // focus, the translated target_text is inserted with a null position; a missing
            // result_code counts as canceled. Any matching result unregisters the receiver, so one
            // request yields one answer.
            String caller = intent.getStringExtra("caller");

            if( (mCaller != null) && (caller != null) && (caller.equals(mCaller)) ) {
                int resultCode = intent.getIntExtra("result_code", Activity.RESULT_CANCELED);

                if (resultCode == Activity.RESULT_FIRST_USER) {
                    String target_html_text = intent.getStringExtra("target_text");

                    if (true == isFocused()) {
                        insertContent(target_html_text, null);
                    }
                }

                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    void translate() {
        // Starts the page's translate(), which answers through jsTranslate() with the selected
        // HTML.
        this.loadUrl("javascript:translate()");
    }

    /**
     * Methods the page calls as window.HtmlEditingView. The WebView invokes them on a background
     * thread, so those that touch views, toasts or listeners post to the UI thread with
     * runOnUiThread, which requires the view's context to be an Activity; plain field writes
     * happen on the calling thread.
     */
    public class HEVJavaInterface {
        @JavascriptInterface
        public int jsGetMaxHtmlLength() {
            return mMaxHtmlLength;
        }

        /**
         * Non-breaking spaces are replaced so mText, which feeds accessibility text and the can*
         * checks, holds ordinary spaces. Example: a, U+00A0, b becomes "a b".
         */
        @JavascriptInterface
        public void jsUpdateCurText(String data) {
            mText = data;

            //Non-breaking spaces from the HTML are replaced with plain spaces in the text.
            char nbsp = (char)0x00A0;
            char space = (char)0x0020;
            mText = mText.replace(nbsp, space);

            if (mCursorPosChangedListener != null) {
                mCursorPosChangedListener.checkUserInputExist(true);
            }
        }

        @JavascriptInterface
        public void jsSendAccessibilityEventTypeViewTextChanged(final int fromIndex,
                int removedCount, int addedCount, String beforeText) {

            // The TYPE_VIEW_TEXT_CHANGED event is built and sent only while accessibility is
            // enabled.
            AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled()) {
                sendAccessibilityEventTypeViewTextChanged(fromIndex, removedCount, addedCount, beforeText);
            }
        }

        @JavascriptInterface
        public void jsErrorResult(final int errCode) {
            // Only MAX_LENGTH_ERROR (100) shows a toast, and one Toast object is reused so
            // repeated errors replace its text instead of stacking; other codes are ignored.
            switch(errCode) {
            case MAX_LENGTH_ERROR:
                ((Activity)getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(mToastForMaxLength == null) {
                            mToastForMaxLength = Toast.makeText(mContext, mContext.getString(R.string.operation_not_allowed) + " : " + mContext.getString(R.string.exceeded_maxlength), Toast.LENGTH_SHORT);
                        } else {
                            mToastForMaxLength.setText(mContext.getString(R.string.operation_not_allowed) + " : " + mContext.getString(R.string.exceeded_maxlength));
                        }
                        mToastForMaxLength.show();
                    }

                });
                break;
            default:
                break;
            }
        }

        @JavascriptInterface
        public void jsUpdateStatusOfImageSelection(final boolean bImage) {
            // Stores the flag, informs the image listener, and disables the toolbar while an image
            // is selected, enabling it again when the selection leaves the image.
            mIsImageSelected = bImage;
            mInsertedImageHitListener.onUpdateStatusOfImageSelection(bImage);

            if (mRichTextStateChangedListener != null) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(mRichTextStateChangedListener != null) {
                            mRichTextStateChangedListener.setToolbarEnable(!bImage);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void jsAdditionalProcessingForImage(String src, String id) {
            Log.d("HtmlEditingView", "jsAdditionalProcessingForImage: src : " + src + " elementID : " + id);
            // Only images that onIsSAMMFile() accepts are passed on to onHitResult() with their
            // element id.
            if (mInsertedImageHitListener.onIsSAMMFile(src)) {
                mInsertedImageHitListener.onHitResult(src, id);
            }
        }

        @JavascriptInterface
        public void jsExceptionOfImageSelection(boolean bException) {
            isExceptionImageSelected = bException;
        }

        @JavascriptInterface
        public void jsCanImageMove(final boolean bCanMoveImage) {
            mCanImageMove = bCanMoveImage;
        }

        @JavascriptInterface
        public void jsIsResizingHandlerPressed(final boolean bHandlerPressed) {
            mIsResizingHandlerPressed = bHandlerPressed;
        }

        @JavascriptInterface
        public void jsSelectedImagePositionChanged(String jsonImageRect) {
            imageRect = null;
            if (jsonImageRect != null) {
                try {
                    JSONObject jsonRect = new JSONObject(jsonImageRect);
                    imageRect = new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void jsRichTextStateUpdateFinished(final int status, final int fontSize) {
            // On the UI thread, forwards status and font size, keeps the toolbar disabled while an
            // image is selected, and updates mIsBoldEnabled from bit 0. Example: status 5 has bit
            // 0 set, so bold is on; status 4 turns it off.
            if(mRichTextStateChangedListener != null) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(true == mIsImageSelected) {
                            mRichTextStateChangedListener.setToolbarEnable(false);
                        }
                        mRichTextStateChangedListener.onStateChanged(status, fontSize);

                        // bit 0 of the status is bold
                        if(0 != (status & 1)) {
                            mIsBoldEnabled = true;
                        } else {
                            mIsBoldEnabled = false;
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void jsRichTextToolbarEnable(final boolean isEnable) {
            if(mRichTextStateChangedListener != null) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mRichTextStateChangedListener.setToolbarEnable(isEnable);
                    }
                });
            }
        }

        @JavascriptInterface
        public void jsTranslate(String mSelectedText) {
            // Registers mReceiver for results before starting the translator activity in a new
            // task. The request carries the selected HTML, a fresh mCaller token made of a prefix
            // and the current time in milliseconds, and flags asking for HTML input, a broadcast
            // reply and automatic start. A missing activity is only logged.
            final String selectedText = mSelectedText;
            ((Activity)getContext()).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    IntentFilter filter = new IntentFilter(
                            "com.sec.android.app.translator.TRANSLATE_RESULT");
                    // the result comes from the translator, another app; from API 34 the receiver must say so
                    getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
                    Intent intent = new Intent();
                    intent.setAction("com.sec.android.app.translator.TRANSLATE_FOR_NON_ACTIVITY");
                    intent.putExtra("mode", "input");

                    String selectedHTMLText = selectedText;

                    if (selectedHTMLText != null) {
                        intent.putExtra("source_text", selectedHTMLText);
                        intent.putExtra("html_source_text", true);
                        intent.putExtra("use_broadcast_receiver", true);
                        mCaller = "html_composer_view_"
                                + System.currentTimeMillis();
                        Log.d("HtmlEditingView", "translate() " + mCaller);
                        intent.putExtra("caller", mCaller);
                        intent.putExtra("auto_start_translation", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCursorPositionChanged(String jsonCursorInfo) {
            // The selection rectangle becomes the cursor rectangle and mSelectedText is cleared;
            // with null or unparsable JSON the listener gets null and mSelectedText keeps its
            // value.
            Rect cursorRect = null;

            if(jsonCursorInfo != null) {
                try {
                    JSONObject resultObject = new JSONObject(jsonCursorInfo);
                    JSONObject jsonRect = resultObject.getJSONObject("selectionRect");
                    cursorRect = new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));
                    mSelectedText = "";

                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            if(mCursorPosChangedListener != null) {
                mCursorPosChangedListener.onCursorPositionChanged(cursorRect);
            }
        }

        @JavascriptInterface
        public void responseForRequestTopPosition(String jsonCursorRect) {
            // Same parsing as jsCursorPositionChanged() but without touching mSelectedText; the
            // listener gets null when the JSON is missing or invalid.
            Rect topRect = null;

            if(jsonCursorRect != null) {
                try {
                    JSONObject jsonRect = new JSONObject(jsonCursorRect);
                    topRect = new Rect(jsonRect.getInt("left"), jsonRect.getInt("top"), jsonRect.getInt("right"), jsonRect.getInt("bottom"));

                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            if(mCursorPosChangedListener != null) {
                mCursorPosChangedListener.responseForRequestTopPosition(topRect);
            }
        }

        @JavascriptInterface
        public void jsSelectionChanged(String jsonSelectionInfo) {
            // A caret, or a selection that is neither caret nor range, clears mSelectedText and
            // sets insertion mode; a range stores its text and leaves insertion mode. Every
            // successfully parsed report sends TYPE_VIEW_TEXT_SELECTION_CHANGED.
            try {
                if(jsonSelectionInfo != null) {
                    JSONObject jsonInfo = new JSONObject(jsonSelectionInfo);
                    boolean isCaret = jsonInfo.getBoolean("isCaret");

                    if(true == isCaret) {
                        mSelectedText = "";
                        mIsInsertionMode = true;
                    } else {
                        boolean isRange = jsonInfo.getBoolean("isRange");

                        if(true == isRange) {
                            mSelectedText = jsonInfo.getString("selectedText");
                            mIsInsertionMode = false;
                        } else {
                            mSelectedText = "";
                            mIsInsertionMode = true;
                        }
                    }

                    if (mSelectedText != null) {
                        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED);
                    }
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jsCursorState(String jsonCursorState) {
            // Stores whether the touch is on selected text; performLongClick() reads it to decide
            // between dragging and the default long-click.
            if (jsonCursorState != null) {
                try {
                    JSONObject jsonCursorStateObj =  new JSONObject(jsonCursorState);
                    boolean isTouchSelText = jsonCursorStateObj.getBoolean("touchSelectionText");
                    if (mIsTouchSelText != isTouchSelText) {
                        mIsTouchSelText = isTouchSelText;

                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public String jsGetSignature() {
            return mSignature;
        }

        @JavascriptInterface
        public void jsOnPaste() {
            final Context context = getContext();
            if (context != null) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        paste();
                    }
                });
            }
        }
    }

    /**
     * The shadow is exactly the bitmap with the touch point at its centre. Example: a 500 x 200
     * bitmap gives size (500, 200) and touch (250, 100). With a null bitmap the metrics are left
     * as passed in and nothing is drawn.
     */
    private static class TabDragShadowBuilder extends View.DragShadowBuilder {
        Bitmap mBitmap = null;

        public TabDragShadowBuilder(View v, Bitmap image) {
            super(v);
            mBitmap = image;
        }

        @Override
        public void onProvideShadowMetrics (Point size, Point touch) {
            int width, height;

            if (mBitmap != null) {
                width = mBitmap.getWidth();
                height = mBitmap.getHeight();

                size.set(width, height);
                touch.set(width / 2, height / 2);
            }
           }

        @Override
        public void onDrawShadow(Canvas canvas) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.CYAN);

            if (mBitmap != null) {
                Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

                canvas.drawBitmap(mBitmap, rect, rect, p);
            }
        }
    }

    /**
     * Set by jsSelectionChanged(); true for a caret. startActionMode(callback, type) combines it
     * with equal selection offsets to decide whether to keep the caller's callback.
     */
    private boolean mIsInsertionMode = true;

    public void startDrag(final CallBackResult callbackCase) {
        // The page returns the selection's text, HTML and geometry. The ClipData label
        // HtmlEditingView_DragDrop_Label lets dispatchDragEvent() mark a drop of this data with
        // ishevdata. The shadow builder gets a fresh, unattached TextView and the image from
        // getDragShadowBitmapImage(); callbackCase is not used.
        this.evaluateJavascript("javascript:startDrag()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String jsonResult) {
                try {
                    JSONObject jsonObject =  new JSONObject(jsonResult);
                    String textData = jsonObject.getString("innerText");
                    String htmlData = jsonObject.getString("innerHTML");
                    JSONObject selectionInfo =  jsonObject.getJSONObject("selectionInfo");
                    TextView test = new TextView(mContext);
                    Rect boundingRect = new Rect(selectionInfo.getInt("boundingLeft"),
                                                selectionInfo.getInt("boundingTop"),
                                                selectionInfo.getInt("boundingRight"),
                                                selectionInfo.getInt("boundingBottom"));

                    Bitmap dragShadowImage = getDragShadowBitmapImage(boundingRect,
                                            selectionInfo.getInt("startX"),
                                            selectionInfo.getInt("startHeight"),
                                            selectionInfo.getInt("endX"),
                                            selectionInfo.getInt("endHeight"));

                    ClipData leaveTextInfoClipData = ClipData.newHtmlText("HtmlEditingView_DragDrop_Label", textData, htmlData);

                    startDrag(leaveTextInfoClipData, new TabDragShadowBuilder(test, dragShadowImage), null, 0);
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders the selection's bounding box from capturePicture(), clipped vertically to the
     * visible part of the view, then clears the part of the first line before the selection start
     * and the part of the last line after its end; the cleared pixels are zero, which in ARGB_8888
     * is fully transparent.
     */
    private Bitmap getDragShadowBitmapImage(Rect boundingRect, int startX, int startHeight, int endX, int endHeight) {
        Rect composer_rect = new Rect();
        getLocalVisibleRect(composer_rect);

        // Example: visible (0, 0, 1000, 800) and bounds (100, 200, 600, 400) give a 500 x 200
        // image, with the picture drawn offset by (-100, -200) so the box lands at the origin.
        int ContentsWidth = boundingRect.right - boundingRect.left;
        int ContentsHeight = 0;
        int contentsTop = (composer_rect.top < boundingRect.top)? boundingRect.top : composer_rect.top;
        int contentBottom = (boundingRect.bottom > composer_rect.bottom)? composer_rect.bottom : boundingRect.bottom;
        ContentsHeight = contentBottom - contentsTop;

        int html_max_height = composer_rect.bottom - composer_rect.top;

        Bitmap dragImage = null;

        try {
            ContentsHeight = (ContentsHeight > html_max_height) ? html_max_height : ContentsHeight;
            dragImage = Bitmap.createBitmap(ContentsWidth, ContentsHeight, Bitmap.Config.ARGB_8888);
            Rect contentsRect = new Rect();

            Picture capturedPicture = this.capturePicture();

            if (capturedPicture != null) {
                int verticalOffset = (composer_rect.top > boundingRect.top) ? composer_rect.top : boundingRect.top;

                contentsRect.right = capturedPicture.getWidth() - boundingRect.left;
                contentsRect.bottom = capturedPicture.getHeight() - verticalOffset;
                contentsRect.left = -boundingRect.left;
                contentsRect.top = -verticalOffset;

                Canvas c = new Canvas(dragImage);
                c.drawPicture(capturedPicture, contentsRect);
            }

            // clear the part of the first line before the selection start
            if (composer_rect.top < (boundingRect.top + startHeight) && (boundingRect.left < startX)) {
                // Continuing the example, startX 300 with startHeight 40 clears 200 x 40 at (0,
                // 0). When the box starts above the visible top, startHeight is cut to the part of
                // the first line still visible.
                if (composer_rect.top >= boundingRect.top) {
                    startHeight = (boundingRect.top + startHeight) - composer_rect.top;
                }

                int pixelWidth = startX - boundingRect.left;
                int[] pixels = new int[pixelWidth*startHeight];
                dragImage.setPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, startHeight);
            }

            // clear the part of the last line after the selection end
            if (boundingRect.bottom-endHeight < composer_rect.bottom) {
                // An endX equal to the left edge is treated as the right edge, so nothing is
                // cleared after it. Example: endX 450 with endHeight 40 clears 150 x 40 at (350,
                // 160); if the box runs past the visible bottom, endHeight loses the hidden part
                // first.
                if (endX == boundingRect.left) {
                    endX = boundingRect.right;
                }

                if (boundingRect.right > endX) {
                    int pixelX = endX - boundingRect.left;

                    if (boundingRect.bottom >= composer_rect.bottom) {
                        endHeight = endHeight - (boundingRect.bottom - composer_rect.bottom);
                    }
                    int pixelY = ContentsHeight - endHeight;
                    int pixelWidth = (boundingRect.right - boundingRect.left) - pixelX;
                    int[] endRemovePixels = new int[pixelWidth * endHeight];
                    dragImage.setPixels(endRemovePixels, 0, pixelWidth, pixelX, pixelY, pixelWidth, endHeight);
                }
            }
        } catch(Exception e) {
            // Any failure, including a zero or negative size for createBitmap, returns null, and
            // the shadow builder then draws nothing.
            e.printStackTrace();
            dragImage = null;
        }

        return dragImage;
    }

    /**
     * Minimum gap in milliseconds between moveCaret calls while a drag moves over the view.
     */
    private static final long DRAG_ENTER_INTERVAL = 30L;
    private onDropListener mOnDropListener = null;

    /**
     * Called after any drop whose clip data is non-null, whether or not anything was sent to the
     * page.
     */
    public static interface onDropListener {
        void onDrop();
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event){
        // DRAG_STARTED returns true at once so the view keeps receiving the drag's events;
        // entering requests focus; DROP forwards content to the page; DRAG_ENDED tells the page
        // through endDrag(). Apart from DRAG_STARTED and refused drops, every case also reaches
        // the superclass.
        switch(event.getAction()){
        case DragEvent.ACTION_DRAG_STARTED:
            return true;

        case DragEvent.ACTION_DRAG_ENTERED:
            if(!isFocused())
                requestFocus();

            break;

        //While dragging over the view, move the caret at most every 30ms
        case DragEvent.ACTION_DRAG_LOCATION:
            // Example: with preTime 1000, a location at 1020 is skipped because 1000 is not below
            // 990; one at 1031 passes, sends moveCaret and sets preTime to 1031.
            long curTime = System.currentTimeMillis();
            if(preTime < curTime - DRAG_ENTER_INTERVAL){
                preTime = curTime;
                evaluateJavascript("javascript:moveCaret("+event.getX()+","+event.getY()+")", null);
            }

            break;

        case DragEvent.ACTION_DROP:
            StringBuffer sbForHTML = new StringBuffer();
            StringBuffer sbForText = new StringBuffer();
            ClipData data = event.getClipData();
            ClipDescription description = null;

            if(data != null){
                description = data.getDescription();
                int count = data.getItemCount();

                for (int i=0; i<count; i++) {
                    ClipData.Item item = data.getItemAt(i);

                    if (item != null) {
                        // Drops carrying a URI, or an intent with data or EXTRA_STREAM, are
                        // refused with false before anything reaches the page.
                        if (item.getUri() != null) {
                            return false;
                        }
                        if (item.getIntent() != null) {
                            if (item.getIntent().getData() != null || item.getIntent().hasExtra(Intent.EXTRA_STREAM)) {
                                return false;
                            }
                        }
                        if (item.getHtmlText() != null) {
                            sbForHTML = sbForHTML.append(item.getHtmlText());
                        }
                        if (item.coerceToText(mContext) != null) {
                            sbForText = sbForText.append(item.coerceToText(mContext));
                        }
                    }
                }

                // HTML and text of all items are concatenated in item order and sent as one JSON
                // object; onDrop runs only when at least one of htmldata or textdata is present.
                JSONObject argument = new JSONObject();

                try {
                    if (sbForHTML.length() > 0) {
                        argument.put("htmldata", sbForHTML.toString());
                    }

                    if (sbForText.length() > 0) {
                        argument.put("textdata", sbForText.toString());
                    }

                    // ishevdata marks a drop that started in an editor drag from startDrag(),
                    // recognised only by the clip label.
                    if (description != null && description.getLabel() != null) {
                        if (description.getLabel().equals("HtmlEditingView_DragDrop_Label")) {
                            argument.put("ishevdata", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!argument.isNull("htmldata") || !argument.isNull("textdata")) {
                    evaluateJavascript("javascript:onDrop("+argument+");", null);
                }

                if (mOnDropListener != null) {
                    mOnDropListener.onDrop();
                }
                break;
            } else {
                Log.d("HtmlEditingView", "DragEvent.ACTION_DROP data is null.");
            }
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            evaluateJavascript("javascript:endDrag();", null);
            break;
        default:
            break;
        } //switch

        return super.dispatchDragEvent(event);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Replaces the caller's callback with an HESelectActionModeCallback whose menu actions
        // call this view's select-all, cut, copy, paste, translate and dictionary; its clipboard
        // item opens ClipboardEx only when supported. On destroy, the original callback is told
        // and then dropped.
        mOriginActionModeCallback = callback;

        HESelectActionModeCallback fakingCallback = new HESelectActionModeCallback(mContext,
            new HESelectActionModeCallback.ActionHandler() {
                @Override
                public void selectAll() {
                    HtmlEditingView.this.selectAll();
                }

                @Override
                public void cut() {
                    HtmlEditingView.this.cut();
                }

                @Override
                public void copy() {
                    HtmlEditingView.this.copy();
                }

                @Override
                public void paste() {
                    HtmlEditingView.this.paste();
                }

                @Override
                public void clipboard() {
                    if (true == isClipboardExSupported()) {
                        ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                        clipboardExMgr.getData(mContext, 4, mPasteEvent);
                    }
                }

                @Override
                public void translate() {
                    HtmlEditingView.this.translate();
                }

                @Override
                public void dictionary() {
                    HtmlEditingView.this.dictionary();
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mActionMode = null;
                    Log.d("HtmlEditingView", "startActionMode onDestroyActionMode" + mode);
                    mOriginActionModeCallback.onDestroyActionMode(mode);
                    mOriginActionModeCallback = null;
                }
            }
        );

        mActionMode = super.startActionMode(fakingCallback);

        return mActionMode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // With a caret, meaning insertion mode and equal non-negative offsets, the caller's
        // callback and type are kept; otherwise the custom callback is shown as a primary action
        // mode. Example: offsets 5 and 5 in insertion mode keep the original; 5 and 9 use the
        // custom one.
        mOriginActionModeCallback = callback;
        int startOffset = getSelectionStart();
        int endOffset =  getSelectionEnd();
        boolean isInInsertionMode = false;

        Log.d("HtmlEditingView", "startActionMode startOffset = " + startOffset +", endOffset = " + endOffset );

        if(true == mIsInsertionMode) {
            Log.d("HtmlEditingView", "startActionMode true == mIsInsertionMode");
            if(startOffset >= 0 && endOffset >= 0 && (startOffset == endOffset)) {
                isInInsertionMode = true;
            } else {
                Log.d("HtmlEditingView", "startActionMode isInInsertionMode = false");
            }
        }

        HESelectActionModeCallback fakingCallback = new HESelectActionModeCallback(mContext,
                new HESelectActionModeCallback.ActionHandler() {
                    @Override
                    public void selectAll() {
                        HtmlEditingView.this.selectAll();
                    }

                    @Override
                    public void cut() {
                        HtmlEditingView.this.cut();
                    }

                    @Override
                    public void copy() {
                        HtmlEditingView.this.copy();
                    }

                    @Override
                    public void paste() {
                        HtmlEditingView.this.paste();
                    }

                    @Override
                    public void clipboard() {
                        if (true == isClipboardExSupported()) {
                            ClipboardExManager clipboardExMgr = (ClipboardExManager) mContext.getSystemService("clipboardEx");
                            clipboardExMgr.getData(mContext, 4, mPasteEvent);
                        }
                    }

                    @Override
                    public void translate() {
                        HtmlEditingView.this.translate();
                    }

                    @Override
                    public void dictionary() {
                        HtmlEditingView.this.dictionary();
                    }

                    @Override
                    public void onDestroyActionMode(android.view.ActionMode mode) {
                        mActionMode = null;
                        Log.d("HtmlEditingView", "startActionMode onDestroyActionMode" + mode);
                        mOriginActionModeCallback.onDestroyActionMode(mode);
                        mOriginActionModeCallback = null;
                    }
                }
            );

        if(isInInsertionMode) {
            mActionMode = super.startActionMode(callback, type);
        } else {
            mActionMode = super.startActionMode(fakingCallback, ActionMode.TYPE_PRIMARY);
        }

        return mActionMode;
    }

    protected class IClipboardDataPasteEventImpl implements IClipboardDataPasteEvent {
        /**
         * The binder stub receives paste data from the ClipboardEx service and forwards it;
         * onClipboardDataPaste() posts to the view's thread because binder calls arrive on a
         * binder thread, while pasting runs JavaScript.
         */
        private final IClipboardDataPasteEvent.Stub mBinder = new Stub() {
            @Override
            public void onClipboardDataPaste(ClipboardData data) throws RemoteException {
                IClipboardDataPasteEventImpl.this.onClipboardDataPaste(data);
            }
        };

        @Override
        public void onClipboardDataPaste(ClipboardData data) {
            final ClipboardData dataInner = data;
            HtmlEditingView.this.post(new Runnable() {
                @Override
                public void run() {
                    pasteClipBoardData(dataInner);
                }
            });
        }

        public IBinder asBinder() {
            return mBinder;
        }
    }

    // clipboard formats: 2 = text, 3 = bitmap, 4 = HTML, 5 = URI
    private void pasteClipBoardData(ClipboardData data) {
        Log.d("HtmlEditingView", "pasteClipBoardData");
        String htmlFragment = null;

        // Turns each format into a string: HTML as is, text escaped for display, a bitmap's file
        // path into a file URL, a URI into its string form. Null data or any other format pastes
        // nothing.
        if (data != null) {
            int format = data.getFormat();

            if (format == 4) {
                final ClipboardDataHtml dataHtml = (ClipboardDataHtml)data;
                htmlFragment = dataHtml.getHtml().toString();
            }else if(format == 2) {
                Log.v("HtmlEditingView", "pasteClipBoardData FORMAT_TEXT_ID");
                ClipboardDataText text = (ClipboardDataText)data;
                String tmp_data_str = text.GetText().toString();

                if (tmp_data_str != null) {
                    tmp_data_str = escapeCharacterToDisplay(tmp_data_str);
                    htmlFragment = tmp_data_str;
                }
            } else if(format == 3) {
                Log.v("HtmlEditingView", "pasteClipBoardData FORMAT_BITMAP_ID ");
                ClipboardDataBitmap imageData = (ClipboardDataBitmap)data;
                String tmp_data_str = imageData.GetBitmapPath();
                tmp_data_str = giveFileUrl(tmp_data_str);
                htmlFragment = tmp_data_str;
            } else if (format == 5) {
                Log.v("HtmlEditingView", "pasteClipBoardDat FORMAT_URI_ID");
                ClipboardDataUri dataUri = (ClipboardDataUri)data;

                if(dataUri.isImagefile() == false) {
                    // A URI that is not an image file is handled as text format 2, so its literal
                    // string is inserted rather than an image.
                    format = 2;
                }

                Uri uri = dataUri.GetUri();
                if (uri != null) {
                    htmlFragment = uri.toString();
                }
            }

            if (htmlFragment != null) {
                pasteClipBoardDataInternal(htmlFragment, format);
            }
        }
    }

    private String giveFileUrl( String tmp_data_str) {
        Log.v("HtmlEditingView", "giveFileUrl");
        String fileURL = null;
         File file = new File(tmp_data_str);
        fileURL = Uri.fromFile(file).toString();
        return fileURL;
    }

    private void pasteClipBoardDataInternal(String htmlFragment, int format) {
        // Formats 3 and 5 go through insertImageWithResizing(); format 4 gets the same
        // line-height, p, div and overflow cleanup as the platform paste; anything else, mainly
        // text, is inserted at the cursor with insertContent().
        Log.d("HtmlEditingView", "pasteClipBoardDataInternal");

        if(htmlFragment == null) {
            Log.d("HtmlEditingView", "pasteClipBoardDataInternal htmlFragment == null");
        } else if (format == 3 || format == 5) {
            insertImageWithResizing(htmlFragment);
        } else if(format == 4) {
            final Pattern removeLineHeightStyleProperty =
                    Pattern.compile(
                        "(?i)" +
                        "(?:" +
                        "(l|L)(i|I)(n|N)(e|E)"  +    //Line
                        ")" +
                        "(-)" +
                        "(h|H)(e|E)(i|I)(g|G)(h|H)(t|T)" +"[\\s]*"+"[\\=\\:]"+    "[\\s]*" +  //-Height
                        "([a-zA-Z]+|[0-9]+([a-zA-Z]+|%)|[0-9]+((.)[0-9]+|))" +   "[;\\s]?"
                );
                htmlFragment = removeLineHeightStyleProperty.matcher(htmlFragment).replaceAll("");

                try {
                    if(htmlFragment.indexOf("<p") == 0 && htmlFragment.indexOf("<pre") != 0 && htmlFragment.indexOf("<picture") != 0 && htmlFragment.lastIndexOf("/p>") >= 0) {
                        htmlFragment = htmlFragment.replaceFirst("<p", "<span");
                        final StringBuilder b = new StringBuilder(htmlFragment);
                        b.replace(htmlFragment.lastIndexOf("/p>"), htmlFragment.lastIndexOf("/p>") + 3 , "/span>");
                        htmlFragment = b.toString();
                    }

                    if(htmlFragment.indexOf("<div") == 0 && htmlFragment.lastIndexOf("/div>") >= 0){
                        htmlFragment = htmlFragment.replaceFirst("<div", "<span");
                        final StringBuilder b = new StringBuilder(htmlFragment);
                        b.replace(htmlFragment.lastIndexOf("/div>"), htmlFragment.lastIndexOf("/div>") + 5 , "/span>");
                        htmlFragment = b.toString();
                    }
                } catch(OutOfMemoryError e) {
                    e.printStackTrace();
                }
                htmlFragment = htmlFragment.replaceAll("overflow-x: hidden; overflow-y: hidden;", "");
                insertContentForPasting(htmlFragment, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String jsonResult) {
                    }
                });
        } else {
            insertContent(htmlFragment, InsertionPosition.INSERT_AT_CURSOR, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String jsonResult) {
                }
            });
        }
    }

    private void insertContentForPasting(final String htmlFragment, final ValueCallback<String> childResultCallback) {
        // Same escaping and Zawgyi handling as insertContent(), but calls the page's
        // insertContentForPasting with the fixed position string
        // 'InsertionPosition.INSERT_AT_CURSOR'.
        String htmlWithEscapeChar = getSpecialCharacterWithBackslashForJS(htmlFragment);

        if(htmlWithEscapeChar != null) {
            if (true == mIsZawgyiLanguage) {
                CharSequence zgyi = convertUnicodeToZawgyi(htmlWithEscapeChar);
                if (zgyi == null) {
                    return;
                }

                htmlWithEscapeChar = zgyi.toString();
            }

            String jsScript = "javascript:insertContentForPasting('" + htmlWithEscapeChar + "', 'InsertionPosition.INSERT_AT_CURSOR');";
            this.evaluateJavascript(jsScript, childResultCallback);
        }
    }

    private void insertImageWithResizing(String htmlFragment) {
        // Resolves the URI to a file path, decodes it, rotates it by its stored orientation,
        // writes a copy under TEMP_DIRECTORY and inserts that copy sized to the view width. Decode
        // or write failures end without inserting; a content query with no cursor or no row throws
        // IllegalArgumentException.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Uri uri = Uri.parse(htmlFragment);
        int degree = getDegreeOfRotatedImage(uri);
        String filePath = null;

        if(uri.getScheme().equals("file")) {
            filePath = uri.getPath();

        } else if(uri.getScheme().equals("content")) {
           // Content URIs containing either of these two substrings are skipped without inserting
           // anything.
           if(uri.toString().contains("picasa") || uri.toString().contains("sns"))
                return;

            Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                throw new IllegalArgumentException("Query on " + uri + "return null.");
            }

            try {
                if (!c.moveToFirst()) {
                    throw new IllegalArgumentException("Query on " + uri + "return 0");
                }

                // The file path of a content URI comes from its _data column; a cursor without
                // that column throws.
                String displayName = c.getString(c.getColumnIndexOrThrow("_data"));
                filePath = displayName;

            } finally {
                c.close();
            }
        }

        if(filePath != null) {
            String copiedFilePath = getCloneFilePath(filePath);
            File file = new File(copiedFilePath);
            File originalFile = new File(filePath);
            // Files of 1048576 bytes (1 MiB) or more are decoded at a quarter of their width and
            // height, and later re-encoded from the bitmap rather than byte-copied.
            final int MAX_SIZE = 1048576;

            if(MAX_SIZE <= originalFile.length()) {
                options.inSampleSize = 4;
                Log.d("HtmlEditingView", "####################### originalFile.length() : "+originalFile.length());
            }

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch(OutOfMemoryError e) {
                return;
            } catch(Throwable e) {
                return;
            }

            if(bitmap != null) {
                if(degree != 0) {
                    Matrix m = new Matrix();
                    m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    } catch(OutOfMemoryError e) {
                        return;
                    }

                    if(bitmap == null) {
                        return;
                    }

                    // For 90 and 270 degrees the width and height in options are swapped so they
                    // describe the rotated bitmap.
                    if (degree != 0 && degree!=180) {
                        int temp_value = options.outWidth;
                        options.outWidth = options.outHeight;
                        options.outHeight = temp_value;
                    }
                }

                Log.d("HtmlEditingView", "####################### htmlFragment : " + String.valueOf(options.outHeight) + " " + String.valueOf(options.outWidth));
                if(options.outWidth != 0) {
                    int orginWidth = options.outWidth;
                    int orginHeight = options.outHeight;
                    int width = 0;
                    int height = 0;

                    int currentOrientation = mContext.getResources().getConfiguration().orientation;

                    // The target width is the measured width minus the native margin and padding
                    // on both sides. In landscape, when the display height is smaller than the
                    // view width, the display height minus twice the view's left offset is used
                    // instead. Example, portrait: measured 1080 at density 3 (margin 30), no
                    // padding, gives 1020.
                    if(currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = getMeasuredWidth() - (getNativeMargin()*2)- this.getPaddingLeft() - this.getPaddingRight();
                    } else {
                        DisplayMetrics metric = new DisplayMetrics();
                        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
                        int tempWidth = getMeasuredWidth();

                        if(metric.heightPixels >= tempWidth) {
                            width = getMeasuredWidth() - (getNativeMargin()*2) - this.getPaddingLeft() - this.getPaddingRight();
                        } else {
                            int[] tmpLocOnWin = new int[2];
                            this.getLocationInWindow(tmpLocOnWin);
                            int tmpWebViewLeft = tmpLocOnWin[0];
                            width = metric.heightPixels - (tmpWebViewLeft * 2) - (getNativeMargin() * 2) - this.getPaddingLeft() - this.getPaddingRight();//removing margins of left , right of webview
                        }
                    }
                    // Height keeps the aspect ratio in integer math. Example: a 2040 x 1530 image
                    // at width 1020 gets 1530 * 1020 / 2040 = 765.
                    height = orginHeight * width / orginWidth;

                    // Large or rotated images are written from the decoded bitmap: JPEG for names
                    // ending .jpg or .jpeg, PNG when the name contains png past its first
                    // character, otherwise the original bytes are copied. Smaller unrotated images
                    // are byte-copied.
                    if(MAX_SIZE <= originalFile.length() || degree != 0) {
                       Log.d("HtmlEditingView", "####################### htmlFragment : Big Data");
                       FileOutputStream out = null;
                       if(bitmap != null) {
                            try {
                                out = new FileOutputStream(copiedFilePath);
                                if (copiedFilePath.toLowerCase().lastIndexOf(".jpg") > 0
                                        || copiedFilePath.toLowerCase().lastIndexOf(".jpeg") > 0) {
                                    Log.d("HtmlEditingView", "####################### htmlFragment : Bitmap.CompressFormat.JPEG");
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                } else if (copiedFilePath.toLowerCase().lastIndexOf("png") > 0) {
                                    Log.d("HtmlEditingView", "####################### htmlFragment : Bitmap.CompressFormat.PNG");
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();
                                } else {
                                    out.close();
                                    if (true != copyFile(filePath, copiedFilePath)) {
                                        Log.v("HtmlEditingView", "####################### insertImageWithResizing : copyFile Fail !!!");
                                        return;
                                    }
                                }
                            } catch(FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch(IOException e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                       }
                    } else {
                        if (true != copyFile(filePath, copiedFilePath)) {
                            Log.d("HtmlEditingView", "####################### insertImageWithResizing : copyFile Fail !!!");
                            return;
                        }
                    }

                    // The inserted src is the file URI of the copy, not of the source, so later
                    // edits to the source file do not affect the message.
                    final String contentURI = Uri.fromFile(file).toString();

                    if (contentURI != null) {
                        if (width != 0) {
                            // An image narrower than the target keeps its own size; a target width
                            // of 0 inserts the image without width and height attributes.
                            if (width > orginWidth) { //do not resize
                                width = orginWidth;
                                height = orginHeight;
                            }

                            insertImage(contentURI, width, height, null, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String jsonResult) {
                                }
                            });
                        } else {
                            insertImage(contentURI, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String jsonResult) {
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private int getDegreeOfRotatedImage(Uri uri) {
        // Media-store content URIs read the ORIENTATION column; file URIs map EXIF orientation to
        // 90, 180 or 270; every other case, including failures, gives 0.
        int degree = 0;

        if (uri != null) {
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();

            if(ContentResolver.SCHEME_CONTENT.equals(scheme) && (authority != null) && authority.startsWith("media")) {
                Cursor c = null;
                try {
                    c = mContext.getContentResolver().query(uri, null, null, null, null);

                    if (c != null && c.moveToFirst()) {
                        degree = c.getInt(c.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        try {
                            c.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("file".equals(scheme)) {
                try {
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        degree = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return degree;
    }

    public String getCloneFilePath(String path) {
        // Creates TEMP_DIRECTORY as a side effect. Example: an existing /sdcard/My Pic.jpg becomes
        // TEMP_DIRECTORY + System.nanoTime() + "My_Pic.jpg"; a source that does not exist keeps
        // just "My_Pic.jpg". A null path gives null.
        String cloneFilePath = null;

        if(path == null) {
            cloneFilePath = null;

        } else {
            File file = new File(TEMP_DIRECTORY);
            file.mkdirs();
            File inputFile = new File(path);
            String fileName = inputFile.getName();
            if(fileName != null) {
                fileName = fileName.replace(" ", "_");
            }

            if(inputFile.exists()) {
                String name = fileName;
                fileName = System.nanoTime() +  name;
            }

            cloneFilePath = TEMP_DIRECTORY + fileName;
        }

        return cloneFilePath;
    }

    private boolean copyFile(String sourceFileStr, String desFileStr) {
        // Copies in 2 KiB chunks and returns false if opening, reading, writing or closing fails;
        // a partly written destination file may remain.
        boolean isSucess = true;

        FileInputStream fis =null;
        FileOutputStream fos =null;

        try {
            fis = new FileInputStream(sourceFileStr);
            fos = new FileOutputStream(desFileStr);

            byte[] buf = new byte[2048];
            int i;
            while((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        } catch(FileNotFoundException e) {
            isSucess = false;
            e.printStackTrace();
        } catch(IOException e) {
            isSucess = false;
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                isSucess = false;
                e.printStackTrace();
            }
        }

        return isSucess;
    }

    public static String escapeCharacterToDisplay(String strText) {
        // Example: "x<y\r\nz" becomes "x&lt;y<br>z"; text with no match is returned unchanged as
        // the same string.
        final Matcher match = PLAIN_TEXT_TO_ESCAPE.matcher(strText);
        StringBuilder out = null;

        if (match.find()) {
            if (out == null) {
                out = new StringBuilder();
            }

            int end = 0;
            do {
                int start = match.start();
                out.append(strText.substring(end, start));
                end = match.end();
                int c = strText.codePointAt(start);
                if (c == ' ') {
                    // A run of n spaces becomes n-1 &nbsp; followed by one ordinary space, so
                    // three spaces yield "&nbsp;&nbsp; ".
                    int n = end - start;
                    for (int k = 1; k<n; k++) {
                        out.append("&nbsp;");
                    }

                    out.append(' ');

                } else if (c == '\r' || c == '\n') {
                    out.append("<br>");
                } else if (c == '<') {
                    out.append("&lt;");
                } else if (c == '>') {
                    out.append("&gt;");
                } else if (c == '&') {
                    out.append("&amp;");
                }
            } while (match.find());

            // The text after the last match is appended so nothing past it is lost.
            out.append(strText.substring(end));
            strText = out.toString();

            out.delete(0, out.length());
        }

        return strText;
    }

    /**
     * Converts the CharSequence to a String and uses the String overload; null stays null.
     */
    static CharSequence convertUnicodeToZawgyi(CharSequence text) {
        CharSequence result = null;

        if(text == null) {
            result = null;

        } else {
            String unicodeStr = text.toString();
            result = convertUnicodeToZawgyi(unicodeStr);
        }

        return result;
    }

    /**
     * Moves each char in U+1000..U+109F into U+F100..U+F19F by OR with 0xF100 and copies others
     * unchanged. Example: U+1040 becomes U+F140, and convertZawgyiToUnicode() reverses it with AND
     * 0x10FF back to U+1040. Null gives null.
     */
    static CharSequence convertUnicodeToZawgyi(String text) {
        CharSequence result = null;

        if (text == null) {
            result = null;
        } else {
            String unicodeStr = text;
            StringBuffer sb = new StringBuffer();

            for (int i = 0 ; i<unicodeStr.length() ; i++) {
                int codePoint = unicodeStr.codePointAt(i);
                if ( (0x1000 <= codePoint) && (0x109F >= codePoint) ) {
                    codePoint = 0xF100 | codePoint;
                    sb.appendCodePoint(codePoint);
                } else {
                    sb.append(unicodeStr.charAt(i));
                }
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Converts the CharSequence to a String and uses the String overload; null stays null.
     */
    static CharSequence convertZawgyiToUnicode(CharSequence text) {
        CharSequence result = null;

        if (text == null) {
            result = null;
        } else {
            String zgyiStr = text.toString();
            result = convertZawgyiToUnicode(zgyiStr);
        }

        return result;
    }

    /**
     * Inverse of convertUnicodeToZawgyi(): chars in U+F100..U+F19F lose the 0xE000 bits through
     * AND 0x10FF, so U+F100 becomes U+1000 and U+F19F becomes U+109F.
     */
    static CharSequence convertZawgyiToUnicode(String text) {
        CharSequence result = null;

        if (text == null) {
            result = null;
        } else {
            String zgyiStr = text;
            StringBuffer sb = new StringBuffer();

            for (int i = 0 ; i<zgyiStr.length() ; i++) {
                int codePoint = zgyiStr.codePointAt(i);
                if ( (0xF100 <= codePoint) && (0xF19F >= codePoint) ) {
                    codePoint = 0x10FF & codePoint;
                    sb.appendCodePoint(codePoint);
                } else {
                    sb.append(zgyiStr.charAt(i));
                }
            }

            result = sb.toString();
        }

        return result;
    }

    public void setFontSize(int size) {
        // The size goes to the page as a quoted string; no state refresh follows.
        this.evaluateJavascript("javascript:setFontSize('" + size + "');", null);
    }

    /**
     * The code for which jsErrorResult() shows the operation-not-allowed, exceeded-max-length
     * toast.
     */
    private static final int MAX_LENGTH_ERROR    = 100;

    private boolean isClipboardExSupported() {

        // Asks ClipboardEx.isEnabled() by reflection so the class still loads where that method is
        // absent. When the method is missing or the call fails, the answer stays true.
        boolean isSupported = true;

        final Class<?> clsClipExMgr = ClipboardExManager.class;
        Method methIsEnabled = null;

        try{
            methIsEnabled = clsClipExMgr.getMethod("isEnabled");

            Object clipExMgr = mContext.getSystemService("clipboardEx");
            isSupported = (Boolean)methIsEnabled.invoke(clipExMgr); // called with no arguments
        } catch(NoSuchMethodException e) {
            Log.d("HtmlEditingView","The isEnabled() API of ClipboardEx is not supported as it is for the version that is equal to or more than MR1(5.1)!!");
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        }

        return isSupported;
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Reports the class as EditText so accessibility services treat the view as a text field;
        // selection-change events carry the input connection's offsets and the length of mText as
        // item count.
        Log.d("HtmlEditingView", "onInitializeAccessibilityEvent");
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(EditText.class.getName());

        final int eventType = event.getEventType();

        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
            event.setFromIndex(getSelectionStart());
            event.setToIndex(getSelectionEnd());
            if (mText != null) {
                event.setItemCount(mText.length());
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Node info carries mText, is marked editable and multi-line, lists movement granularities
        // when text exists, and adds selection and clipboard actions only while focused, each
        // gated by its can* check.
        Log.d("HtmlEditingView", "onInitializeAccessibilityNodeInfo");
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(EditText.class.getName());

        final String text = getText();
        if (text != null) {
            info.setText(text);
        }
        info.setEditable(true);
        if (text != null && !text.isEmpty()) {
            info.addAction(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY);
            info.addAction(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY);
            info.setMovementGranularities(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER |
                            AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD |
                            AccessibilityNodeInfo.MOVEMENT_GRANULARITY_LINE |
                            AccessibilityNodeInfo.MOVEMENT_GRANULARITY_PARAGRAPH |
                            AccessibilityNodeInfo.MOVEMENT_GRANULARITY_PAGE);
        }

        if(isFocused()) {
            if (canSelectText()) {
                info.addAction(AccessibilityNodeInfo.ACTION_SET_SELECTION);
            }

            if (canCopy()) {
                info.addAction(AccessibilityNodeInfo.ACTION_COPY);
            }

            if (canPaste()) {
                info.addAction(AccessibilityNodeInfo.ACTION_PASTE);
            }

            if (canCut()) {
                info.addAction(AccessibilityNodeInfo.ACTION_CUT);
            }
        }

        info.setMultiLine(true);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.d("HtmlEditingView", "onPopulateAccessibilityEvent");
        super.onPopulateAccessibilityEvent(event);

        final String text = getText();

        if (text != null && !text.isEmpty()) {
            event.getText().add(text);
        }
    }

    /**
     * Builds a text-change event with the page's offset, counts and previous text and sends it
     * unchecked, as jsSendAccessibilityEventTypeViewTextChanged() has already checked that
     * accessibility is enabled.
     */
    private void sendAccessibilityEventTypeViewTextChanged(int fromIndex, int removedCount, int addedCount, CharSequence beforeText) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);
        sendAccessibilityEventUnchecked(event);
    }

    @Override
    public boolean performLongClick() {
        // On selected text, as last reported through mIsTouchSelText, a long click starts dragging
        // the selection and counts as handled; otherwise the WebView handles it.
        boolean handled = false;

        if (mIsTouchSelText) {
            this.startDrag(null);
            handled = true;

        } else {
            handled = super.performLongClick();
        }

        return handled;
    }

    @Override
    public final void loadData(String data, String mimeType, String encoding) {
        // Null or empty data loads nothing and leaves the current page. Both load overrides are
        // final so every load goes through the rewrap.
        if (data != null && data.isEmpty() != true) {
            String contents = this.convertHtmlToEditingFormat(data);

            if (contents != null) {
                String htmlData = contents.toString();
                super.loadData(htmlData, mimeType, encoding);
            }
        }
    }

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String history) {
        if (data != null && data.isEmpty() != true) {
            String contents = this.convertHtmlToEditingFormat(data);

            if (contents != null) {
                String htmlData = contents.toString();
                super.loadDataWithBaseURL(baseUrl, htmlData, mimeType, encoding, history);
            }
        }
    }

    private String convertHtmlToEditingFormat(String data) {
        String result = null;

        if (data == null || data.isEmpty() == true) {
            result = null;

        } else {
            // Keeps what lies between the end of the first body start tag and the last </body>,
            // found case-insensitively, and wraps it in a new document with mDefaultHeadTag and a
            // body with id main, onload load() and dir auto.
            int bodyStartPosn = data.toLowerCase().indexOf("<body");

            if (-1 != bodyStartPosn) {
                bodyStartPosn = data.indexOf(">", bodyStartPosn);
            }
            int bodyEndPosn = data.toLowerCase().lastIndexOf("</body>");
            StringBuffer html = null;

            // Example: <html><BODY class=x>hi</BODY></html> keeps only hi inside the new wrapper;
            // without both tags the whole input becomes the body.
            if ((-1 != bodyStartPosn) && (-1 != bodyEndPosn) && (bodyEndPosn >= (bodyStartPosn + 1))) {
                html = new StringBuffer();

                CharSequence rawContents = data.subSequence(bodyStartPosn + 1, bodyEndPosn);

                html.append("<html>");
                html.append(mDefaultHeadTag);
                html.append("<body id=\"main\" onload=\"load()\" dir=\"auto\">" + rawContents + "</body>");
                html.append("</html>");

            } else {
                html = new StringBuffer();

                html.append("<html>");
                html.append(mDefaultHeadTag);
                html.append("<body id=\"main\" onload=\"load()\" dir=\"auto\">" + data + "</body>");
                html.append("</html>");
            }

            result = html.toString();
        }

        return result;
    }

    public void registerSignature(String signature) {
        // The page reads this value through jsGetSignature(); nothing is inserted here.
        mSignature = signature;
    }

    public String getRegisteredSignature() {
        return mSignature;
    }

    public void moveCursorToLastOfContent() {
        this.moveCursorToLastOfContent(null);
    }

    public void moveCursorToLastOfContent(ValueCallback<String> value) {
        // The callback, if given, receives the page's result; with null no result is delivered.
        this.evaluateJavascript("javascript:moveCursorToLastOfBody()", value);
    }

    public void setOnDropListener(onDropListener listener) {
        // Replaces any previous listener; null turns the callback off.
        this.mOnDropListener = listener;
    }
}
