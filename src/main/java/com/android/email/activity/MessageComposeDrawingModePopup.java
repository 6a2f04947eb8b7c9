/*
 * Runs a resizable popup canvas on the pen SDK where the user draws, inserts pictures or a map
 * background, and hands the result back to the caller as a PNG file. onCreate starts the SDK,
 * builds the views and either opens an existing note file or starts a blank page. Toolbar clicks,
 * pen and remover listeners and history callbacks then keep the shared flags mNeedSave and
 * mIsEmpty current. Done runs SaveAsyncTask, whose doDone calls checkSave and saveToImageFile and
 * puts the file name into the result intent; Cancel and Back undo everything and return the loaded
 * name unchanged. Picker and map results arrive through onActivityResult, which may first ask for
 * runtime permissions and replay the result later, and a size.file in each temp folder tracks
 * bytes written so old temp images can be pruned.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import com.samsung.android.view.PointerIcon;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsHtmlSignature;
import com.android.email.spen.MessageCompose_SDrawing_Utils;
import com.android.email.spen.SettingView;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailMultiWindow;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.Utility;
import com.google.android.mms.util.SqliteWrapper;
import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonRecentMediaAdapter;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlListener;
import com.samsung.android.sdk.pen.engine.SpenFlickListener;
import com.samsung.android.sdk.pen.engine.SpenPenChangeListener;
import com.samsung.android.sdk.pen.engine.SpenPenDetachmentListener;
import com.samsung.android.sdk.pen.engine.SpenRemoverChangeListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.widget.HoverPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as click, focus and touch listener for its own toolbar; the touch side only handles drags
 * of the underbar.
 */
public class MessageComposeDrawingModePopup extends Activity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Set by initSpenSDK and shared by every instance because it is static; onCreate builds no
     * views while it stays false, and a restored bundle can overwrite it.
     */
    public static boolean isEnabledSpenSDK = false;
    /**
     * Path of the file opened through loadSAMMFile; empty for a new drawing, and reset to empty
     * when cancel or an unsaved done hands it back.
     */
    private String mLoadedImageFileName;
    /**
     * True when the canvas was opened from an existing file; decides whether checkSave derives a
     * _modified name and which extras doDone and cancelDrawingInput return.
     */
    private boolean mIsLoadedImage;

    /**
     * Last orientation taken from the configuration; getMaxHeightOfFrame and the delayed panel
     * repositioning read it.
     */
    private int mCurrentOrientation;

    private RelativeLayout mPopupBase;
    RelativeLayout mUnderbar;
    /**
     * Preview rectangle shown only while the underbar is dragged; drawOutline moves its bottom
     * edge to the prospective frame height.
     */
    RelativeLayout mOutline;
    /**
     * Two resize handle images: index 0 is shown during a free drag, index 1 when the drag is held
     * at the minimum or maximum height.
     */
    ImageView[] mHandlerPresentors;

    private ImageButton mPenSettingButton;
    private ImageButton mEraseButton;
    private ImageButton mImageInsertButton;
    private ImageButton mUndoButton;
    private ImageButton mRedoButton;
    private TextView mCancelbutton;
    private TextView mDoneButton;
    /**
     * Hosts the surface view created in code; its size gives the visible area that saveToImageFile
     * crops to.
     */
    private RelativeLayout mCanvasContainer;
    private SpenSurfaceView mCanvasView;
    private LinearLayout mPenColor;
    private RelativeLayout mSettingViewContainer;
    /**
     * Holds the pen and remover setting panels; closeSDraw closes it and sets it to null.
     */
    private SettingView mSettingView;

    private SlookAirButton mWidgetmImageInsertButton;
    private ActionMode mActionMode = null;

    /**
     * The note document and the one page being edited; the page owns the drawn objects, the
     * background image and the undo history.
     */
    private SpenNoteDoc mNoteDoc;
    private SpenPageDoc mPageDoc;
    /**
     * Whether checkSave should write a file. Set by commits, image and map inserts, frame resizes
     * and undo after Clear All; cleared by Clear All, cancel and after a save.
     */
    private boolean mNeedSave;
    /**
     * Whether the page counts as having no content. Starts true; doDone recomputes it from the
     * drawn bounds and background, and onSaveInstanceState stores nothing while it is true.
     */
    private boolean mIsEmpty;
    /**
     * Absolute folder chosen by checkLocation; new drawings are written inside it.
     */
    private String mSaveFilePath;
    /**
     * Folder path relative to MessageCompose.tempDirectory, built by checkLocation from the
     * account id and signature mode.
     */
    private String mTempAMSFolderPath;
    /**
     * Static, so the last saved path is shared by all instances; onSaveInstanceState stores it and
     * onRestoreInstanceState reopens the note from it.
     */
    private static String mSaveFileName;
    private SpenSettingPenInfo mCurrentSpenSettingPenInfo;

    /**
     * The launching intent; cancel and done add their extras to this same object and return it as
     * the result.
     */
    Intent intent;
    /**
     * True from the insert button until onResume or a restore; while it is set checkSave writes
     * nothing, so leaving for a picker does not trigger a save.
     */
    private boolean mInsertBtnClicked;
    Context mContext;
    /**
     * Set once the user drags the pen panel; from then on the LTR repositioning leaves its
     * indicator alone and a canvas touch no longer closes it. The remover flag below works the
     * same way for the remover panel.
     */
    private boolean mIsMovedLocationOfPenSettingView;
    private boolean mIsMovedLocationOfRemoverSettingView;

    RelativeLayout mPopupFrame;
    RelativeLayout.LayoutParams postPopupFrame;
    EmailMultiWindow.IEmailMultiWindowManager manager;
    /**
     * Top and bottom of the multi-window frame from the layout callback; a bottom of 0 means no
     * frame was reported yet, and getMaxHeightOfFrame then uses the dimension alone.
     */
    int[] windowY = {0, 0};
    /**
     * Extra pixels for the background and outline padding, added to the toolbar and underbar
     * heights when a drag computes the minimum size.
     */
    int added;
    /**
     * Height cap for the frame, recomputed by getMaxHeightOfFrame before each resize.
     */
    private int mMaxHeightOfFrame;
    /**
     * True while the page has a map background (background image mode 0 with a path);
     * saveToImageFile then keeps the whole visible area instead of cropping to the strokes.
     */
    private boolean mHasMap = false;
    /**
     * Pixel height of the map background, read by decoding the image bounds only.
     */
    private int mHeightOfMap;
    /**
     * Set by Clear All and not reset in this class; once set, every undo marks the page non-empty
     * and dirty.
     */
    private boolean mIsCalledClearAll = false;
    /**
     * Holds the request code, result code and data intent of an activity result that waits for a
     * permission grant; cleared after a successful replay.
     */
    Bundle mPermissionData = new Bundle();
    /**
     * Label of the chosen chooser entry, passed to the permission request so it can name the
     * function.
     */
    String mFunctionName = "";

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    /**
     * Initializes the pen SDK and records success in the static flag; any exception leaves the
     * flag false. The SDK version is logged either way.
     */
    public static void initSpenSDK(Context context) {
        Spen spenSDKPackage = new Spen();
        try {
            spenSDKPackage.initialize(context, 5, 1);
            isEnabledSpenSDK = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            isEnabledSpenSDK = false;
        }
        Log.i("SamsungSdk", "SPen Sdk " + spenSDKPackage.getVersionName() + ", initialize");
    }

    /**
     * Starts the SDK if no earlier instance did, builds the views, then loads or creates the page
     * before binding the setting view to the canvas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isEnabledSpenSDK) {
            initSpenSDK(this);
        }
        // If initialization failed, no layout is set and the activity stays without content.
        if (isEnabledSpenSDK) {
            mContext = this;
            setContentView(R.layout.message_compose_sdrawing_popup);
            mPopupBase = (RelativeLayout) findViewById(R.id.message_compose_sdrawing_popup_base);
            mPopupFrame = (RelativeLayout) findViewById(R.id.popup_frame);
            mUnderbar = (RelativeLayout) findViewById(R.id.popup_underbar);
            // Switches the pen hover icon while the pointer is over the underbar and restores it
            // on exit; returning false lets other hover handling continue.
            mUnderbar.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                        try {
                            PointerIcon.setHoveringSpenIcon(7, -1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        try {
                            PointerIcon.setHoveringSpenIcon(1, -1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            mOutline = (RelativeLayout) findViewById(R.id.outline);
            mHandlerPresentors = new ImageView[2];
            mHandlerPresentors[0] = (ImageView) findViewById(R.id.handlerPresentor_normal);
            mHandlerPresentors[1] = (ImageView) findViewById(R.id.handlerPresentor_limited);

            mPenSettingButton = (ImageButton) findViewById(R.id.penSettingBtn);
            mPenColor = (LinearLayout) findViewById(R.id.pen_color);
            mEraseButton = (ImageButton) findViewById(R.id.eraseBtn);
            mImageInsertButton = (ImageButton) findViewById(R.id.drawing_insert);
            mUndoButton = (ImageButton) findViewById(R.id.undoBtn);
            mRedoButton = (ImageButton) findViewById(R.id.redoBtn);
            mCancelbutton = (TextView) findViewById(R.id.cancel_button);
            mDoneButton = (TextView) findViewById(R.id.done_button);
            mCanvasContainer =  (RelativeLayout) findViewById(R.id.canvas_container);
            // The surface view is created in code and added to the container rather than inflated
            // from the layout.
            mCanvasView = new SpenSurfaceView(this);
            mCanvasContainer.addView(mCanvasView);
            mSettingViewContainer =  (RelativeLayout) findViewById(R.id.settingview_container);
            // initViews must run after every view above is found, since it wires listeners on all
            // of them and finishes the activity when the canvas is missing.
            mSettingView = new SettingView(this, mSettingViewContainer);
            initViews();

            intent = getIntent();
            // An intent with action loadSAMMFile and a non-empty FilePath reopens that file; with
            // that action but a missing or empty path nothing is loaded and no new page is created
            // either.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("loadSAMMFile")) {
                String strFileName = intent.getStringExtra("FilePath");
                if (strFileName != null && !strFileName.isEmpty()) {
                    loadSAMMFile(strFileName);
                }
            } else {
                setStatusForNewDrawing();
            }
            // The setting view is attached and bound to the canvas only after the page is set,
            // then message 1001 is posted with a 1 ms delay to position its panels.
            mSettingViewContainer.addView(mSettingView);
            mSettingView.setCanvasView(mCanvasView);
            mDrawingModePopupHandler.sendEmptyMessageDelayed(1001, 1);
            // Every launch, loaded or new, starts with a fountain pen of size 9.6 and a fixed
            // color, pushed to both the canvas and the setting view so they agree.
            SpenSettingPenInfo spen = mCanvasView.getPenSettingInfo();
            spen.name = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
            spen.color = 0xFF0338D0;
            spen.size = 9.6f;
            mCanvasView.setPenSettingInfo(spen);
            mSettingView.setPenInfo(spen);
        }
    }

    /**
     * Wires listeners, resets the save and load flags, applies the starting frame size and
     * configures the canvas tools, remover and multi-window callback. It finishes the activity
     * when the canvas view is missing.
     */
    private void initViews() {
        if (mCanvasView == null) {
            finish();
        } else {
            // Returning false keeps the container from consuming touches, so they reach the
            // canvas.
            mCanvasContainer.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            mUnderbar.setOnTouchListener(this);
            mPenSettingButton.setOnClickListener(this);
            mEraseButton.setOnClickListener(this);
            mImageInsertButton.setOnClickListener(this);
            mUndoButton.setOnClickListener(this);
            mRedoButton.setOnClickListener(this);
            mCancelbutton.setOnClickListener(this);
            mDoneButton.setOnClickListener(this);

            mPenSettingButton.setOnFocusChangeListener(this);
            mEraseButton.setOnFocusChangeListener(this);

            // The outline stays hidden until an underbar drag starts.
            mOutline.setVisibility(View.INVISIBLE);

            // Undo and redo start disabled; refreshHistoryButtonState enables them once a page
            // exists.
            mUndoButton.setEnabled(false);
            mRedoButton.setEnabled(false);
            mNeedSave = false;

            // These resets run before the intent is read, so loadSAMMFile or
            // setStatusForNewDrawing sets the final values.
            mIsLoadedImage = false;
            mTempAMSFolderPath = "";
            mSaveFilePath = "";
            mLoadedImageFileName = "";

            mIsEmpty = true;

            mSettingView.getPenSettingLayout().setActionListener(mPenSettingViewActionListener);
            mSettingView.getRemoverSettingLayout().setActionListener(mRemoverSettingViewActionListener);

            // Calling onConfigurationChanged directly applies the padding and height cap for the
            // current orientation at startup.
            Configuration config = getResources().getConfiguration();
            mCurrentOrientation = config.orientation;
            onConfigurationChanged(config);

            // Tool type 1 copies whatever action tool type 2 has and tool type 4 gets action 4;
            // settingViewControl and Clear All later keep types 1 and 2 equal.
            mCanvasView.setToolTypeAction(1, mCanvasView.getToolTypeAction(2));
            mCanvasView.setToolTypeAction(4, 4);

            mCanvasView.setControlListener(controlListener);
            mCanvasView.setPreTouchListener(mPenTouchListener);
            mCanvasView.setPenDetachmentListener(mPenDetachmentListener);
            mCanvasView.setColorPickerListener(mColorPickerListener);
            mCanvasView.setFlickListener(mFlickListener);
            mCanvasView.setPenChangeListener(mPenChangeListener);
            mCanvasView.setRemoverChangeListener(mRemoverChangeListener);
            // Zoom stays off, yet saveToImageFile still divides by the zoom ratio when mapping the
            // visible area.
            mCanvasView.setZoomable(false);

            // The history buttons are not focusable until refreshHistoryButtonState makes focus
            // follow their enabled state.
            mUndoButton.setFocusable(false);
            mRedoButton.setFocusable(false);

            new SpenPenManager(this).getPenInfoList();
            mSettingView.getPenSettingLayout().removePen(6);

            // The remover starts at size 30 and type 1 only when the canvas returns remover info;
            // the remover listener set here receives the Clear All callback.
            SpenSettingRemoverInfo removerInfo = mCanvasView.getRemoverSettingInfo();
            if (removerInfo != null) {
                removerInfo.size = 30f;
                removerInfo.type = 1;
                mCanvasView.setRemoverSettingInfo(removerInfo);
                mSettingView.setRemoverInfo(removerInfo);
                mSettingView.setRemoverListener(mEventListener);
            }

            // Hover popups, canvas tool tips and the recent-media air button are set up only when
            // hovering UI is supported.
            if (EmailFeature.isSupportHoveringUI(this)) {
                HoverPopupWindow.setHoverPopupType(mUndoButton, 1);
                HoverPopupWindow.setHoverPopupType(mRedoButton, 1);
                HoverPopupWindow.setHoverPopupType(mImageInsertButton, 1);
                HoverPopupWindow.setHoverPopupType(mPenSettingButton, 1);
                HoverPopupWindow.setHoverPopupType(mEraseButton, 1);
                HoverPopupWindow.setHoverPopupType(mCancelbutton, 0);
                HoverPopupWindow.setHoverPopupType(mDoneButton, 0);
                mCanvasView.setToolTipEnabled(true);

                setAirButton4ToolBar();
            }
            // The layout callback stores the frame's top and bottom in windowY before resizeFrame,
            // because getMaxHeightOfFrame reads them; it then queues a panel repositioning.
            manager = EmailMultiWindow.getManager(this);
            manager.onCreate(R.id.message_compose_sdrawing_popup_base, new EmailMultiWindow.OnLayoutChange() {
                @Override
                public void onLayoutChange(Rect frame, boolean fullWindow, int frameOption) {
                    windowY[0] = frame.top;
                    windowY[1] = frame.bottom;
                    resizeFrame(mCurrentOrientation, null, null, frame);
                    mDrawingModePopupHandler.sendEmptyMessageDelayed(1001, 1);
                }
            });
        }
    }

    /**
     * Records the orientation, applies its padding and height cap through resizeFrame, and always
     * queues message 1001 so the setting panels follow the new layout. Orientations other than
     * portrait and landscape only trigger the repositioning.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            resizeFrame(Configuration.ORIENTATION_PORTRAIT, null, null);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizeFrame(Configuration.ORIENTATION_LANDSCAPE, null, null);
        }
        mDrawingModePopupHandler.sendEmptyMessageDelayed(1001, 1);
    }

    /**
     * Builds the permission ids needed to handle an activity result and returns what the
     * runtime-permission helper returns for them; onActivityResult treats a non-empty list as
     * needing a request. The chooser result (100) needs id 5 only for the map entry and sets
     * mFunctionName.
     */
    private ArrayList<Integer> checkRequiredPermission(int requestCode, Intent data) {
        ArrayList<Integer> permissions = new ArrayList<Integer>();

        if (data != null && requestCode == 100) {
            int selectedItem = data.getIntExtra("selected", -1);
            int result = IconGridAdapter.getApplicationStringResId(selectedItem);
            mFunctionName = getString(result);
            if (result == R.string.composer_attach_maps) {
                permissions.add(5);
            }
        }

        // With extras present, an EXTRA_STREAM list or single uri is used when selectedItems is
        // absent; otherwise a non-null getData() replaces selectedItems. Without extras only
        // getData() is used.
        if (data != null && requestCode == REQUEST_INSERT_IMAGE) {
            Bundle dataBundle = data.getExtras();
            ArrayList<Uri> uriList = null;

            if (dataBundle != null) {
                uriList = dataBundle.getParcelableArrayList("selectedItems");
                if (data.hasExtra(Intent.EXTRA_STREAM) && uriList == null) {
                    uriList = dataBundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    if (uriList == null) {
                        uriList = new ArrayList<Uri>();
                        uriList.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        uriList = new ArrayList<Uri>();
                        uriList.add(uri);
                    }
                }
            } else {
                Uri uriData = data.getData();
                if (uriData != null) {
                    uriList = new ArrayList<Uri>();
                    uriList.add(uriData);
                }
            }

            // The result may carry no image uri at all
            if (uriList != null && !uriList.isEmpty() && uriList.get(0) != null) {
                // Only the first uri's prefix is checked: the photos provider prefix adds id 9,
                // the external media prefix adds id 3, and any other uri adds nothing.
                if (uriList.get(0).toString().startsWith("content://com.google.android.apps.photos.contentprovider/")) {
                    permissions.add(9);
                } else if (uriList.get(0).toString().startsWith("content://media/external/")) {
                    permissions.add(3);
                }
            }
        }
        return com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(permissions, this);
    }

    /**
     * For request 2002 a full grant replays the stored activity result through
     * handleActivityResult and clears the store; a denial leaves the result unhandled. Other codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2002:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    int requestId = mPermissionData.getInt("requestId", -1);
                    int resultCode = mPermissionData.getInt("resultCode", -1);
                    Intent data = mPermissionData.getParcelable("data");
                    handleActivityResult(requestId, resultCode, data);
                    mPermissionData.clear();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Permissions are checked only for a successful result with data; otherwise, or when the
     * helper returns nothing, the result is handled at once. Else the codes and intent are parked
     * in mPermissionData and request 2002 is raised, to be finished in onRequestPermissionsResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EmailLog.d("MessageCompose>> drawing mode", "onActivityResult:" + requestCode + "/" + resultCode);
        ArrayList<Integer> permissions = null;
        if (resultCode == RESULT_OK && data != null) {
            permissions = checkRequiredPermission(requestCode, data);
        }
        if (permissions == null || permissions.isEmpty()) {
            handleActivityResult(requestCode, resultCode, data);
        } else {
            mPermissionData.putInt("requestId", requestCode);
            mPermissionData.putInt("resultCode", resultCode);
            mPermissionData.putParcelable("data", data);
            PermissionUtil.checkPermissions(2002, permissions, this, mFunctionName, null);
        }
    }

    /**
     * Dispatches results: 100 starts the chosen insert flow, REQUEST_INSERT_IMAGE inserts the
     * image with its stored rotation, and 2005 sets the map background. Other codes, such as 5001
     * from location settings, only reach the superclass.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        EmailLog.d("MessageCompose>> drawing mode", "handleActivityResult:" + requestCode + "/" + resultCode);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int selectedItem = data.getIntExtra("selected", -1);
                        startInsertActivityByGridView(selectedItem);
                    }
                }
                break;
            case REQUEST_INSERT_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri imageFileUri = data.getData();
                        if (imageFileUri != null) {
                            // The page is marked dirty whenever a uri came back, whether or not
                            // insertImageObject added an object.
                            insertImageObject(imageFileUri, getRotatedDegree(imageFileUri, this));

                            if (!mNeedSave)
                                mNeedSave = true;
                        }
                    }
                }
                break;
            case 2005:
                if (resultCode == RESULT_OK) {
                    insertLocation(requestCode, data);
                    // The map also makes the page non-empty, so doDone and onSaveInstanceState
                    // treat it as content.
                    mHasMap = true;
                    mNeedSave = true;
                    mIsEmpty = false;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reopens the note from the path that onSaveInstanceState stored after checkSave wrote it,
     * replacing and closing any current note. A bundle without SaveFileName sets the static name
     * to null and restores no page.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        mInsertBtnClicked = false;
        // The saved note is reopened at the popup's canvas width.
        int width = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_width);

        if (savedState != null) {
            mIsLoadedImage = savedState.getBoolean("IsLoadedImage");
            mLoadedImageFileName = savedState.getString("LoadedImageFileName");
            mSaveFileName = savedState.getString("SaveFileName");
            isEnabledSpenSDK = savedState.getBoolean("isEnabledSpenSDK");
            if (mSaveFileName != null) {
                try {
                    // The new page is set on the canvas before the old note is closed, so the
                    // canvas never shows a page of a closed note.
                    SpenNoteDoc oldNoteDoc = mNoteDoc;
                    mNoteDoc = new SpenNoteDoc(this, mSaveFileName, width, 1);
                    mPageDoc = mNoteDoc.getPage(mNoteDoc.getLastEditedPageIndex());
                    mCanvasView.setPageDoc(mPageDoc, true);
                    if (oldNoteDoc != null) {
                        oldNoteDoc.close();
                    }
                    mCanvasView.update();
                    mPageDoc.setHistoryListener(mHistoryListener);
                    refreshHistoryButtonState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Even when reopening throws, these flags mark the page as having content that
                // needs saving.
                mIsEmpty = false;
                mNeedSave = true;
            }
        }
    }

    /**
     * Clears the insert flag set when a picker was launched, and refreshes the pen icon and color
     * strip from the pen panel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mInsertBtnClicked = false;
        changeSpenBackgroundImage(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only a non-empty page is saved: checkSave writes the file first so its name can be stored.
     * For an empty page nothing, not even the superclass state, goes into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!mIsEmpty) {
            outState.putBoolean("isEnabledSpenSDK", isEnabledSpenSDK);
            outState.putBoolean("IsLoadedImage", mIsLoadedImage);
            outState.putString("LoadedImageFileName", mLoadedImageFileName);
            checkSave();
            outState.putString("SaveFileName", mSaveFileName);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level){
        System.gc();
        EmailLog.w("MessageCompose>> drawing mode", "onTrimMemory level : " + level);
        super.onTrimMemory(level);
    }

    /**
     * Tears down in order: air button, page history and canvas control, then the SDK objects, then
     * the multi-window manager.
     */
    @Override
    protected void onDestroy() {
        dismissAirButton4ToolBar();
        ClearCanvas();
        closeSDraw();
        if (manager != null) {
            manager.onDestroy();
            manager = null;
        }
        super.onDestroy();
    }

    /**
     * Drops the undo history and closes any object selection; the drawn objects stay on the page.
     */
    public void ClearCanvas() {
        if (mPageDoc != null) {
            mPageDoc.clearHistory();
        }
        if (mCanvasView != null) {
            mCanvasView.closeControl();
        }
    }

    /**
     * Releases SDK objects from the outside in: the canvas is detached from its page before
     * closing, the page's background bitmap is recycled and its objects removed, then the note is
     * discarded and closed. Each field is nulled, so a second call skips it.
     */
    public void closeSDraw() {
        Log.e("MessageCompose>> drawing mode", "onDestroy");
        if (mSettingView != null) {
            mSettingView.close();
            mSettingView = null;
        }
        if (mCanvasView != null) {
            mCanvasView.setPageDoc(null, false);
            mCanvasView.closeControl();
            mCanvasView.close();
            mCanvasView = null;
        }
        if (mPageDoc != null) {
            if (mPageDoc.getBackgroundImage() != null) {
                mPageDoc.getBackgroundImage().recycle();
            }
            mPageDoc.removeAllObject();
            mPageDoc = null;
        }
        if (mNoteDoc != null) {
            try {
                mNoteDoc.discard();
                mNoteDoc.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            mNoteDoc = null;
        }

        mPenColor = null;
        System.gc();
    }

    /**
     * Back behaves like Cancel: the result is RESULT_CANCELED with the intent that
     * cancelDrawingInput fills.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, cancelDrawingInput(intent));
        super.onBackPressed();
    }

    /**
     * Only underbar touches are handled, passed to resizeFrame with orientation 0 to select its
     * drag branch; true is returned for every view, so this listener consumes the events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (v.getId()) {
            case R.id.popup_underbar:
                resizeFrame(0, v, e);
                break;
        }
        return true;
    }

    public void onFocusChange(View v, boolean isFocused) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.penSettingBtn:
                // settingViewControl decides whether to open the panel or switch tools;
                // changeInputMode then highlights the pen button.
                settingViewControl(R.id.penSettingBtn);
                changeInputMode(2);
                break;

            case R.id.eraseBtn:
                settingViewControl(R.id.eraseBtn);
                changeInputMode(4);
                break;

            case R.id.drawing_insert:
                // Before leaving for a picker the keyboard, panels and selection are closed, and
                // mInsertBtnClicked blocks checkSave until onResume. When
                // Utility.isMainlandChinaModel() is true the gallery opens directly; otherwise the
                // insert chooser opens as request 100.
                showSoftKeyboard(false);
                mSettingView.closeSettingView();
                mCanvasView.closeControl();
                mInsertBtnClicked = true;
                if (Utility.isMainlandChinaModel()) {
                    callGalleryForInputImage(REQUEST_INSERT_IMAGE);
                } else
                    onShowInsertGridDialog();
                break;

            // Undo falls through into the redo case on purpose; the shared body picks the action
            // by the clicked view. An undo after Clear All restores content, so it marks the page
            // dirty here.
            case R.id.undoBtn:
                if (mIsCalledClearAll) {
                    mIsEmpty = false;
                    mNeedSave = true;
                }
            case R.id.redoBtn:
                mCanvasView.closeControl();
                // Undo or redo does nothing when the page has nothing to undo or redo, but the
                // button state is refreshed either way.
                if (v.equals(mUndoButton) && mPageDoc.isUndoable()) {
                    SpenPageDoc.HistoryUpdateInfo[] userData = mPageDoc.undo();
                    mCanvasView.updateUndo(userData);
                } else if (v.equals(mRedoButton) && mPageDoc.isRedoable()) {
                    SpenPageDoc.HistoryUpdateInfo[] userData = mPageDoc.redo();
                    mCanvasView.updateRedo(userData);
                }
                refreshHistoryButtonState();
                break;

            case R.id.cancel_button:
                setResult(RESULT_CANCELED, cancelDrawingInput(intent));
                finish();
                break;

            // Saving runs off the main thread; SaveAsyncTask sets the result and finishes the
            // activity when done.
            case R.id.done_button:
                SaveAsyncTask saveAsyncTask = new SaveAsyncTask();
                saveAsyncTask.execute(new Intent[]{ intent });
                break;
        }
    }

    /**
     * Every finish, including cancel and done, uses the fast fade-out animation.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.fast_fade_out, 0);
        super.finish();
    }

    /**
     * Uses the given pen info, or the pen panel's current info when null, to paint the color strip
     * and pick the pen button icon by pen class name. An unlisted name keeps the previous icon
     * while the color still updates.
     */
    void changeSpenBackgroundImage(SpenSettingPenInfo info) {
        mCurrentSpenSettingPenInfo = (info == null) ? mSettingView.getPenSettingLayout().getInfo() : info;

        mPenColor.setBackgroundColor(mCurrentSpenSettingPenInfo.color);

        if ("com.samsung.android.sdk.pen.pen.preload.InkPen".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = InkPen");
            mPenSettingButton.setImageResource(R.drawable.snote_navi_pen_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.FountainPen".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = FountainPen");
            mPenSettingButton.setImageResource(R.drawable.snote_toolbar_icon_fountainpen_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.ObliquePen".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = ObliquePen");
            mPenSettingButton.setImageResource(R.drawable.snote_toolbar_icon_calligraphypen_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.MagicPen".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = MagicPen");
            mPenSettingButton.setImageResource(R.drawable.snote_toolbar_icon_alpha_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.Pencil".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = Pencil");
            mPenSettingButton.setImageResource(R.drawable.snote_navi_pencil_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.Marker".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = Marker");
            mPenSettingButton.setImageResource(R.drawable.snote_navi_marker_normal);
        } else if ("com.samsung.android.sdk.pen.pen.preload.ChineseBrush".equals(mCurrentSpenSettingPenInfo.name)) {
            Log.d("MessageCompose>> drawing mode", "Pen Type = ChineseBrush");
            mPenSettingButton.setImageResource(R.drawable.snote_navi_chinabrush_normal);
        }
    }

    /**
     * Positions the pen and remover panels and their indicators relative to the toolbar buttons.
     * RTL layouts set position and indicator per orientation; LTR layouts only move the indicators
     * of panels the user has not dragged.
     */
    @SuppressWarnings("deprecation")
    private void repositionForSettingView(int orientation) {
        DisplayMetrics displaymetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int scrnWidth = displaymetrics.widthPixels;
        int scrnHeight = displaymetrics.heightPixels;
        if (mSettingView != null) {
            // Offset is 6 dp plus half the gap between base and frame, minus the frame's left
            // margin, plus the toolbar's start margin. For example base 1080, frame 900, density 3
            // and margins 20 and 12 give 18 + 90 - 20 + 12 = 100.
            int width = DpToPixel(MessageComposeDrawingModePopup.this, 6) +
                    (mPopupBase.getWidth() - mPopupFrame.getWidth()) / 2 - getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_frame_marginLeft) +
                    getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_toolbar_margin_start);

            if (EmailFeature.isRTLLanguage() && mContext.getApplicationInfo().hasRtlSupport()) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mSettingView.getPenSettingLayout().setPosition((scrnWidth / 2) - (mPenSettingButton.getWidth() * 2) + width, (int) mPenSettingButton.getY());
                    mSettingView.getPenSettingLayout().setIndicatorPosition(mPenSettingButton.getWidth() + width * 21);
                    mSettingView.getRemoverSettingLayout().setPosition((scrnWidth / 2) - (mPenSettingButton.getWidth() * 2) + width, (int) mPenSettingButton.getY());
                    mSettingView.getRemoverSettingLayout().setIndicatorPosition(mPenSettingButton.getWidth() + width * 17);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mSettingView.getPenSettingLayout().setPosition((scrnHeight / 2) - mPenSettingButton.getWidth() + width, (int) mSettingView.getPenSettingLayout().getY());
                    mSettingView.getPenSettingLayout().setIndicatorPosition(
                            scrnHeight - mPenSettingButton.getWidth() - width);

                    mSettingView.getRemoverSettingLayout().setPosition((scrnHeight / 2) - mPenSettingButton.getWidth() + width, (int) mPenSettingButton.getY());
                    mSettingView.getRemoverSettingLayout().setIndicatorPosition(width - (mEraseButton.getRight() / 4));
                }
            } else {
                if (!mIsMovedLocationOfPenSettingView) {
                    // The pen indicator sits at half the pen button width plus the offset plus the
                    // button's left edge; the remover's adds the full pen button width and half a
                    // normal button width to the offset.
                    mSettingView.getPenSettingLayout().setIndicatorPosition((getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_pensetting_button_width) / 2) + width + mPenSettingButton.getLeft());
                }
                if (!mIsMovedLocationOfRemoverSettingView) {
                    mSettingView.getRemoverSettingLayout().setIndicatorPosition(
                            (getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_pensetting_button_width) +
                                    (getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_button_width) / 2) + width) + mEraseButton.getLeft());
                }
            }
        }
    }

    /**
     * Same resize without a multi-window rect.
     */
    private void resizeFrame(int orientation, View v, MotionEvent e) {
        resizeFrame(orientation, v, e, null);
    }

    /**
     * Three callers share this: a non-null rect comes from the multi-window callback and fits the
     * frame into it; portrait and landscape set padding and, in landscape, cap height; orientation
     * 0 with a view and event follows an underbar drag. Values outside 0 to 2 return at once, and
     * any accepted call marks the page dirty.
     */
    private void resizeFrame(int orientation, View v, MotionEvent e, Rect rect) {
        if (orientation < Configuration.ORIENTATION_UNDEFINED || orientation > Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        mNeedSave = true;

        if (rect != null) {
            RelativeLayout.LayoutParams postPopupFrame = (RelativeLayout.LayoutParams) mPopupFrame.getLayoutParams();
            // Height shrinks to the window when the frame is taller, else is capped at the
            // maximum; a frame shorter than both keeps its height. For example frame 1200 in a
            // 1000-pixel window becomes 1000.
            mMaxHeightOfFrame = getMaxHeightOfFrame();
            if (mPopupFrame.getHeight() > rect.height()) {
                postPopupFrame.height = rect.height();
            } else if (mPopupFrame.getHeight() >= mMaxHeightOfFrame) {
                postPopupFrame.height = mMaxHeightOfFrame;
            }

            // A frame wider than the window takes the window width adjusted by the base paddings;
            // a window wider than canvas plus paddings lets the frame wrap its content; otherwise
            // the frame takes the window width exactly.
            if (mPopupFrame.getMeasuredWidth() > rect.width()) {
                postPopupFrame.width = rect.width() - mPopupBase.getPaddingStart() + mPopupBase.getPaddingEnd();
            } else if (rect.width() > getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_width)
                                        + mPopupBase.getPaddingStart() + mPopupBase.getPaddingEnd()) {
                postPopupFrame.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                postPopupFrame.width = rect.width();
            }
            mPopupFrame.setLayoutParams(postPopupFrame);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait only sets the top padding to the action bar height and leaves the frame
                // size alone.
                mPopupBase.setPaddingRelative(0, getResources().getDimensionPixelSize(R.dimen.winset_actionbar_menu_height), 0, 0);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPopupBase.setPaddingRelative(0, getResources().getDimensionPixelSize(R.dimen.winset_actionbar_menu_height), 0,
                                                getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_base_paddingBottom));
                mMaxHeightOfFrame = getMaxHeightOfFrame();
                // Landscape builds params from the current size, applied only when that height
                // reaches the landscape cap.
                RelativeLayout.LayoutParams postPopupFrame = new RelativeLayout.LayoutParams(mPopupFrame.getWidth(), mPopupFrame.getHeight());
                if (postPopupFrame.height >= mMaxHeightOfFrame) {
                    postPopupFrame.height = mMaxHeightOfFrame;
                    mPopupFrame.setLayoutParams(postPopupFrame);
                }
            }  else if (orientation == Configuration.ORIENTATION_UNDEFINED && e != null && v != null) {
                // For example 3 dp at density 3 gives 9 pixels, so added is 18.
                added = DpToPixel(this, 3) * 2; // BG & outline's padding

                // On down the panels close, the outline copies the frame's params, and
                // postPopupFrame starts as a copy that the move events edit.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mSettingView.closeSettingView();
                    mOutline.setVisibility(View.VISIBLE);
                    mOutline.setLayoutParams(mPopupFrame.getLayoutParams());
                    mMaxHeightOfFrame = getMaxHeightOfFrame();
                    postPopupFrame = new RelativeLayout.LayoutParams(mPopupFrame.getLayoutParams());
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // Minimum height is toolbar plus underbar, each with the padding. With toolbar
                    // 120, underbar 60 and added 18 the minimum is 216, so a drag to 150 shows the
                    // limited handle at 216.
                    int underbarHeight = mUnderbar.getHeight() + added;
                    int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_toolbar_height) + added;
                    // The touch y is relative to the underbar, so dragging up gives a negative y.
                    // For example, height 900 and y -150 give 750.
                    int postHeight = mPopupFrame.getHeight() + (int) e.getY();

                    if (postHeight < (toolbarHeight + underbarHeight)) {
                        drawOutline(mOutline.getTop() + (toolbarHeight + underbarHeight), true);
                        postPopupFrame.height = toolbarHeight + underbarHeight; // minsize
                    } else if (postHeight > mMaxHeightOfFrame) {
                        // Above the maximum the height stops at mMaxHeightOfFrame and the limited
                        // handle is shown.
                        drawOutline(mOutline.getTop() + mMaxHeightOfFrame, true);
                        postPopupFrame.height = mMaxHeightOfFrame; // maxsize
                    } else {
                        drawOutline(mOutline.getTop() + postHeight, false);
                        postPopupFrame.height = postHeight;
                    }
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // The new height is applied only on release; move events just redraw the
                    // outline.
                    mPopupFrame.setLayoutParams(postPopupFrame);
                    mOutline.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Moves the outline's bottom to bBottom and places the matching handle image from 30 dp to 10
     * dp above it; the limited image is used when the drag hit a bound and the other is hidden. At
     * density 2 and bBottom 1000 the handle spans 940 to 980.
     */
    private void drawOutline(int bBottom, boolean isVerticalLimit) {
        if (isVerticalLimit) {
            mHandlerPresentors[1].setTop(bBottom - DpToPixel(this, 30));
            mHandlerPresentors[1].setBottom(bBottom - DpToPixel(this, 10));
            mHandlerPresentors[1].setVisibility(View.VISIBLE);
            mHandlerPresentors[0].setVisibility(View.INVISIBLE);
        } else {
            mHandlerPresentors[0].setTop(bBottom - DpToPixel(this, 30));
            mHandlerPresentors[0].setBottom(bBottom - DpToPixel(this, 10));
            mHandlerPresentors[0].setVisibility(View.VISIBLE);
            mHandlerPresentors[1].setVisibility(View.INVISIBLE);
        }
        mOutline.setBottom(bBottom);
    }

    /**
     * Portrait uses the multi-window frame height capped at the frame height dimension, or the
     * dimension alone before a frame is reported; landscape uses the landscape dimension; any
     * other orientation gives 0. For example windowY of 100 and 1300 with a 1500 dimension gives
     * 1200.
     */
    private int getMaxHeightOfFrame() {
        int i = 0;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (windowY[1] != 0) {
                i = windowY[1] - windowY[0]; // Bottom - Top
                if (i >= getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_frame_height)) {
                    i = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_frame_height);
                }
            } else {
                i = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_frame_height);
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            i = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_frame_height_land);
        }
        return i;
    }

    /**
     * Closes any object selection, and any panel when tool type 2 has action 5. A tap while the
     * tapped tool's panel is showing closes it; else, when tool type 2 already has that tool's
     * action (2 for pen, 4 for eraser), the panel opens; otherwise tool types 1 and 2 switch to
     * that action and any panel closes, so a first tap selects and a second opens settings.
     */
    public void settingViewControl(int viewId) {
        if (mCanvasView.getToolTypeAction(2) == 5) {
            mSettingView.closeSettingView();
        }

        mCanvasView.closeControl();
        if (viewId == R.id.penSettingBtn) {
            if (mSettingView.isSettingViewVisible(1)) {
                mSettingView.closeSettingView();
            } else {
                int settingViewSize = 2;
                if (mCanvasView.getToolTypeAction(2) == 2) {
                    mSettingView.setViewMode(1, settingViewSize);
                } else {
                    mCanvasView.setToolTypeAction(2, 2);
                    mCanvasView.setToolTypeAction(1, 2);
                    mSettingView.closeSettingView();
                }
            }
        } else {
            if (mSettingView.isSettingViewVisible(2)) {
                mSettingView.closeSettingView();
            } else {
                int settingViewSize = 0;
                if (mCanvasView.getToolTypeAction(2) == 4) {
                    mSettingView.setViewMode(2, settingViewSize);
                } else {
                    mCanvasView.setToolTypeAction(2, 4);
                    mCanvasView.setToolTypeAction(1, 4);
                    mSettingView.closeSettingView();
                }
            }
        }
    }

    /**
     * Reverts every change through undoAll, drops the history and clears the save flag, so nothing
     * is written. For a loaded file the original name and flag go back in the intent and the
     * loaded state is reset. The same intent object is returned.
     */
    Intent cancelDrawingInput(Intent intent) {
        if (mPageDoc != null) {
            if (mPageDoc.isUndoable()) mPageDoc.undoAll();
        }
        ClearCanvas();
        mNeedSave = false;
        if (mIsLoadedImage) {
            intent.putExtra("LoadedImageFileName", mLoadedImageFileName);
            intent.putExtra("IsLoadedImage", mIsLoadedImage);
            mIsLoadedImage = false;
            mLoadedImageFileName = "";
        }

        return intent;
    }

    /**
     * Runs on the SaveAsyncTask worker thread. It decides emptiness from the drawn bounds, counts
     * a map background as content, then saves through checkSave and writes the outcome into the
     * intent.
     */
    Intent doDone(Intent intent) {
        RectF rect = mPageDoc.getDrawnRectOfAllObject();
        // A zero-size bounds rect means nothing is drawn; a null rect counts as content.
        if (rect != null && rect.width() == 0 && rect.height() == 0) {
            mIsEmpty = true;
            mNeedSave = false;
        } else {
            mIsEmpty = false;
            mNeedSave = true;
        }

        if (mPageDoc.getBackgroundImageMode() == 0 && mPageDoc.getBackgroundImagePath() != null) {
            mNeedSave = true;
            mIsEmpty = false;
        }

        // An empty page asks the caller to delete a loaded file by name and adds nothing for a new
        // one; a saved page returns its path and the loaded flag. When nothing was saved, a loaded
        // file's original name is returned unchanged.
        if (checkSave() || mIsEmpty) {
            if (mIsEmpty) {
                if (mIsLoadedImage) {
                    intent.putExtra("NeedDelete", true);
                    intent.putExtra("NotSpenImageFileName", mLoadedImageFileName);
                }
            } else {
                // For a loaded file the new _modified path goes under LoadedImageFileName, so the
                // caller gets it in place of the old name.
                if (mIsLoadedImage) {
                    intent.putExtra("LoadedImageFileName", mSaveFileName);
                } else {
                    intent.putExtra("SaveFileName", mSaveFileName);
                }
                intent.putExtra("IsLoadedImage", mIsLoadedImage);
            }
            mNeedSave = false;
        } else {
            if (mIsLoadedImage) {
                intent.putExtra("LoadedImageFileName", mLoadedImageFileName);
                intent.putExtra("IsLoadedImage", mIsLoadedImage);
                mIsLoadedImage = false;
                mLoadedImageFileName = "";
            }
        }

        return intent;
    }


    /**
     * Writes the page only when mNeedSave is set and no insert flow is pending, and returns
     * whether the write succeeded; false also means nothing was attempted. The name is chosen
     * first, then saveToImageFile writes it and the size tracker in its folder grows by the file's
     * length.
     */
    public boolean checkSave() {
        boolean result = false;
        if (mNeedSave && !mInsertBtnClicked) {
            Email.loge("MessageCompose>> drawing mode", "save start!");
            long timeInfo = Calendar.getInstance().getTimeInMillis();
            if (mIsLoadedImage) {
                // A loaded a/b.png saves as a/b_modified.png. A loaded a/b_modified.png keeps the
                // text through _modified (its index plus 9 characters) and appends the current
                // millisecond count and .png, so each later save gets a fresh name.
                if (mLoadedImageFileName.contains("_modified")) {
                    mSaveFileName = mLoadedImageFileName.substring(0,
                                    mLoadedImageFileName.indexOf("_modified") + 9) +
                                    String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    mSaveFileName = mLoadedImageFileName.replace(".png", "_modified.png");
                }
            } else {
                // A new drawing is named after the current millisecond count, such as 1234.png;
                // the validity check only logs and the name is used anyway.
                String strFileName = timeInfo + ".png";
                if(!MessageCompose_SDrawing_Utils.isValidSaveName(strFileName)) {
                    Email.loge("MessageCompose>> drawing mode", "invalid file name!");
                }
                if(strFileName.indexOf(".") < 0)
                    strFileName = strFileName + ".png";
                // checkLocation picks and creates the account folder and sets mSaveFilePath;
                // signature drawings get a signature_handWriting_ prefix.
                checkLocation(MessageCompose.getCurrentAccountID());

                if(AccountSettingsHtmlSignature.isSignature)
                    mSaveFileName = mSaveFilePath + "/signature_handWriting_"+(strFileName);
                else
                    mSaveFileName = mSaveFilePath + "/" + strFileName;

                // May delete the oldest file in the folder before writing, as
                // CheckSpaceForTempImage decides.
                CheckSpaceForTempImage(mSaveFilePath+"/");
            }

            result = saveToImageFile(mSaveFileName);

            // The length is added even if saving failed, using whatever size the file has.
            UpdateTempImageSizeFile(new File(mSaveFileName).getParent()+"/",  new File(mSaveFileName).length());

            Email.loge("MessageCompose>> drawing mode", "save end!");
        }
        return result;
    }
    /**
     * Save to Image File A save function in saving a file
     */
    public boolean saveToImageFile(String strFileName) {
        // Writes a cropped PNG of the page followed by the note document data into the same
        // stream, and returns false if the capture is null or any step throws.
        FileOutputStream streamOut = null;
        Bitmap capture = null;

        boolean flg_result = true;

        try {
            streamOut = new FileOutputStream(strFileName);
            // The background is made transparent just for the capture and set back to -1
            // afterwards.
            mPageDoc.setBackgroundColor(0);
            capture = mCanvasView.capturePage(1f);
            if (capture != null) {
                mPageDoc.setBackgroundColor(-1);
                RectF rect = mPageDoc.getDrawnRectOfAllObject();
                PointF pan = mCanvasView.getPan();
                RectF rect2;
                if (pan != null) {
                    // rect2 is the visible area in page coordinates: container size divided by the
                    // zoom ratio, offset by the pan. Container 1000x800 at ratio 2 with pan (50,
                    // 30) gives (50, 30, 550, 430).
                    rect2 = new RectF(pan.x, pan.y, (mCanvasContainer.getWidth() / mCanvasView.getZoomRatio()) + pan.x,
                            (mCanvasContainer.getHeight() / mCanvasView.getZoomRatio()) + pan.y);
                } else {
                    rect2 = new RectF(0, 0, mCanvasContainer.getWidth() / mCanvasView.getZoomRatio(),
                            mCanvasContainer.getHeight() / mCanvasView.getZoomRatio());
                }
                // Drawn bounds that start above the page are clamped to 0.
                if ((int) rect.top <= 0) {
                    rect.top = 0.0f;
                }

                Bitmap scaledCapture;
                // When the drawing reaches the underbar zone the crop takes the visible area's top
                // and bottom; for example container 900 and underbar 60 give 840, so a bottom of
                // 850 uses rect2.
                int pointMaxY = mCanvasContainer.getHeight() - mUnderbar.getHeight();
                if (rect.bottom >= pointMaxY) {
                    rect.bottom = rect2.bottom;
                    rect.top = rect2.top;
                }
                // The crop always starts at x 0 with the full canvas width; height runs from the
                // clamped top to the bottom, so top -5 and bottom 400 give a 400-pixel strip.
                int cropWidth = mCanvasView.getWidth();
                int cropHeight = (int) rect.bottom - (int) rect.top;
                // With a map background the whole visible area is kept rather than only the
                // strokes.
                if (mHasMap) {
                    rect.top = rect2.top;
                    cropHeight = (int) rect2.bottom - (int)rect2.top;
                }
                scaledCapture = Bitmap.createBitmap(capture, 0,
                        (int) rect.top, cropWidth, cropHeight);

                if (scaledCapture != null) {
                    scaledCapture.compress(Bitmap.CompressFormat.PNG, 100, streamOut);
                    scaledCapture.recycle();
                    scaledCapture = null;
                }

                // The note data follows the PNG bytes in the same file, which loadSAMMFile can
                // later open.
                mNoteDoc.save(streamOut);
            } else {
                flg_result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flg_result = false;
        } finally {
            // The full capture is recycled and the stream closed on every path; a close failure
            // also makes the result false.
            if (capture != null) {
                capture.recycle();
                capture = null;
            }

            if (streamOut != null) {
                try {
                    streamOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    flg_result = false;
                }
            }
        }
        return flg_result;
    }

    /**
     * Creates a blank note of the canvas dimensions with one white page, no undo history and the
     * pen tool active. If the note cannot be created it returns and no page exists.
     */
    public void setStatusForNewDrawing() {
        try {
            int width = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_width);
            int height = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_height);

            // The second argument is 1 when the canvas is wider than tall, else 0.
            mNoteDoc = new SpenNoteDoc(this, (width > height) ? 1 : 0, width, height);
            mNoteDoc.setAppName("Handwritting_On_Email");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mPageDoc = mNoteDoc.appendPage();
        mPageDoc.setBackgroundColor(0xFFFFFFFF);
        mPageDoc.setBackgroundImageMode(3);

        // History is cleared before the listener is attached, so the setup steps are not undoable.
        mPageDoc.clearHistory();
        mPageDoc.setHistoryListener(mHistoryListener);
        mCanvasView.setPageDoc(mPageDoc, true);
        refreshHistoryButtonState();

        changeInputMode(2);
        mCanvasView.setToolTypeAction(2, 2);
        mCanvasView.setToolTypeAction(1, 2);
        mIsEmpty = true;
        mIsLoadedImage = false;
    }


    /**
     * Opens strFileName at the canvas width and edits its last-edited page; if that throws, a
     * blank note of canvas size replaces it. Unless the fallback also fails, which returns false,
     * the file then counts as loaded and non-empty, so saving derives a _modified name from it.
     */
    public boolean loadSAMMFile(String strFileName) {
        boolean result = true;
        int width = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_width);
        int height = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_height);

        try {
            mNoteDoc = new SpenNoteDoc(this, strFileName, width, 1);
            mNoteDoc.setAppName("Handwritting_On_Email");
            mPageDoc = mNoteDoc.getPage(mNoteDoc.getLastEditedPageIndex());
        } catch (Exception e) {
            try {
                if (mNoteDoc != null) {
                    mNoteDoc.close();
                }
                mNoteDoc = new SpenNoteDoc(this, (width > height) ? 1 : 0, width, height);
                mNoteDoc.setAppName("Handwritting_On_Email");
                mPageDoc = mNoteDoc.appendPage();
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        if (mPageDoc != null) {
            mPageDoc.clearHistory();
            mPageDoc.setHistoryListener(mHistoryListener);
            mCanvasView.setPageDoc(mPageDoc, true);
            mCanvasView.update();
            refreshHistoryButtonState();

            changeInputMode(2);
            // A background in image mode 0 with a path is treated as a map; only its height is
            // read, by decoding the bounds.
            if(mPageDoc.getBackgroundImageMode() == 0 && mPageDoc.getBackgroundImagePath() != null) {
                mHasMap = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPageDoc.getBackgroundImagePath(), options);
                mHeightOfMap = options.outHeight;
            }
        }
        mIsEmpty = false;
        mIsLoadedImage = true;
        mLoadedImageFileName = strFileName;
        return result;
    }

    /**
     * Builds the account's temp folder under MessageCompose.tempDirectory and stores its absolute
     * path in mSaveFilePath. Account 7 in signature mode gives 7/TempSignature/SPenSDK3.0; account
     * 0 outside it gives 0000. The id is unboxed, so it must not be null.
     */
    public void checkLocation(Long accountId) {
        if(accountId == 0) {
            mTempAMSFolderPath = "0000";
        } else {
            mTempAMSFolderPath = String.valueOf(accountId);
        }

        if(AccountSettingsHtmlSignature.isSignature)
            mTempAMSFolderPath = mTempAMSFolderPath + "/" + "TempSignature";

        if (accountId != 0) {
            mTempAMSFolderPath = mTempAMSFolderPath + "/" + "SPenSDK3.0";
        }

        File default_path = new File(MessageCompose.tempDirectory, mTempAMSFolderPath);

        // Make a folder if it does not exist
        if (!default_path.exists()) {
            // The path is stored whether or not mkdirs succeeds.
            if (!default_path.mkdirs()) {
                Log.e("MessageCompose>> drawing mode", "Default Save Path Creation Error");
                mSaveFilePath = default_path.getAbsolutePath();
            }
        }
        mSaveFilePath = default_path.getAbsolutePath();
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDcoument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * By exif orientation tag and geo tag information on Post-processing on the
     * general image case A function for handling image to insert non-image file
     */
    public void insertImageObject(Uri imageFileUri, int degree) {
        // Resolves the uri to a file path, sizes a box for it, decodes and rotates the bitmap, and
        // appends it to the page as a selected image object. A bad path, an undecodable file or an
        // SDK failure shows a toast and adds nothing.
        String imagePath = null;

        if (imageFileUri.getScheme().equals("file")) {
            imagePath = Uri.decode(imageFileUri.getPath());
            if (Email.DEBUG) {
                Email.logd("MessageCompose>> drawing mode", "insertImage file_scheme: file, filePath: " + imagePath);
            }
        } else if (imageFileUri.getScheme().equals("content")) {
            // Content uris containing picasa skip the lookup and leave the path null; other
            // content uris fall back to the decoded uri path when the provider gives none.
            if (!imageFileUri.toString().contains("picasa")) {
                imagePath = getRealPathFromURI(this, imageFileUri);
                if (imagePath == null || imagePath.equals("")) {
                    imagePath = Uri.decode(imageFileUri.getPath());
                }
                if (Email.DEBUG) {
                    Email.logd("MessageCompose>> drawing mode", "insertImage file_scheme: content, filePath: " + imagePath);
                }
            }
        }

        // Toast the invalid image message and return if the image file error is occurs.
        if (!MessageCompose_SDrawing_Utils.bIsValidImagePath(imagePath)) {
            Toast.makeText(this, getString(R.string.invalid_image), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Sample size is the file size in whole MiB: 3.5 MiB gives 3, and under 1 MiB gives 0,
        // which is raised to 1.
        int samplingSize = (int) (new File(imagePath).length() / (1024 * 1024));

        // The box is computed from the file before the sampled bitmap is decoded.
        RectF rectF = getImageRect(imagePath, degree);

        SpenObjectImage sImageObject = new SpenObjectImage();
        sImageObject.setRect(rectF, false);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplingSize > 0 ? samplingSize : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.invalid_image), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Only images over 4000 pixels in both dimensions are scaled, to 3264 wide by 1836 high
        // regardless of aspect; 5000x4500 scales by 0.6528 across and 0.408 down.
        if (bitmap != null && bitmap.getHeight() > 4000 && bitmap.getWidth() > 4000) {
            bitmap = getResizedBitmap(bitmap, 1836, 3264);
        }

        // Rotation is applied after any resize, and the rotated copy replaces the bitmap
        // reference.
        if (degree != 0) { // update bitmap by degree
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        try {
            sImageObject.setImage(bitmap);
            mPageDoc.appendObject(sImageObject);
        } catch (Exception e) {
            // bitmap is exist, but error about setImage
            // side effect : show a error message for other errors
            EmailUtility.showToast(this, R.string.account_settings_mail_empty_trash_failure, Toast.LENGTH_LONG);
            return;
        } catch (OutOfMemoryError oome) {
            EmailUtility.showToast(this, R.string.notification_sendfail_message_OutOfMemoryError,Toast.LENGTH_LONG);
            EmailLog.w("MessageCompose>> drawing mode", "java.lang.OutOfMemoryError");
            oome.printStackTrace();
            return;
        }
        // The new object is selected on the page and the canvas redrawn.
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        list.add(sImageObject);
        mPageDoc.selectObject(list);
        mCanvasView.update();
    }

    /**
     * Arguments come height first, then width. Each axis scales by target over source, so the
     * aspect ratio is not kept.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Only mode 2 (pen button) and 4 (eraser button) change the selection; other values do
     * nothing.
     */
    void changeInputMode(int mode) {
        if (mode == 2) {
            mEraseButton.setSelected(false);
            mPenSettingButton.setSelected(true);
        } else if (mode == 4) {
            mPenSettingButton.setSelected(false);
            mEraseButton.setSelected(true);
        }
    }

    /**
     * Needs a page document; focusability follows the enabled state, so keyboard focus skips
     * disabled history buttons.
     */
    void refreshHistoryButtonState() {
        mUndoButton.setEnabled(mPageDoc.isUndoable());
        mRedoButton.setEnabled(mPageDoc.isRedoable());
        mUndoButton.setFocusable(mUndoButton.isEnabled());
        mRedoButton.setFocusable(mRedoButton.isEnabled());
    }

    private final static int REQUEST_INSERT_IMAGE = 103;

    /**
     * Any app handling ACTION_GET_CONTENT for images can answer; with none available the exception
     * is only logged.
     */
    private void callGalleryForInputImage(int nRequestCode) {
        try {
            Intent galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, nRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * method to get ablosute path from the URI get the Image file absolute
     * path from Uri of Image
     */
    public static String getRealPathFromURI(Activity activity,
            Uri contentUri) {
        // Returns the DATA column of the first row for the uri, or an empty string when there is
        // no row or column. Non-document uris are queried as given.
        String strFileName = "";

        String[] proj = { MediaStore.MediaColumns.DATA };
        String selection = null;
        String[] selectionArgs = null;

        // Document URIs from the media provider carry ids like "image:42". The type picks the
        // table and the number is matched against "_id". A non-numeric downloads id gives "".
        if (DocumentsContract.isDocumentUri(Email.getEmailContext(), contentUri)) {
            if (true == isMediaDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                // The document id must contain a colon; the part after it becomes the _id
                // argument.
                selectionArgs = new String[] {
                    split[1]
                };
            } else if (true == isDownloadsDcoument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long
                                    .valueOf(docId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return strFileName;
                }
            }
        }

        CursorLoader cursorLoader = new CursorLoader(activity, contentUri, proj,
                selection, selectionArgs, null);

        if (cursorLoader != null) {
            // loadInBackground runs the query synchronously on the calling thread.
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA);
                // The count check after moveToFirst keeps an empty cursor from being read.
                cursor.moveToFirst();
                if (column_index >= 0 && cursor.getCount() > 0) {
                    try {
                        strFileName = cursor.getString(column_index);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
                cursor.close();
                cursor = null;
            }
        }

        return strFileName;
    }

    /**
     * Returns a box centered on the canvas whose longer side is half the canvas's shorter side,
     * keeping the image's aspect ratio. Canvas 800x600 gives radius 150, so a 2000x1000 image
     * gives (250, 225, 550, 375). For a rotated image it first decodes a sample at inSampleSize
     * 24, rotates it and writes a JPEG temp copy.
     */
    RectF getImageRect(String filePath, int degree) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (degree != 0) { // update options by degree
            options.inSampleSize = 24;
            Bitmap orgImage = BitmapFactory.decodeFile(filePath, options);

            Matrix m = new Matrix();
            m.postRotate(degree);
            orgImage = Bitmap.createBitmap(orgImage, 0, 0, orgImage.getWidth(), orgImage.getHeight(), m, true);

            CheckSpaceForTempImage(MessageCompose.tempDirectory+"/" +MessageCompose.getCurrentAccountID()+"/");
            int fileNameIdx = filePath.lastIndexOf("/");
            int fileExtIdx = filePath.lastIndexOf(".");
            String fileName = filePath.substring(fileNameIdx+1, fileExtIdx);
            String fileExt = filePath.substring(fileExtIdx);
            String newfilePath = MessageCompose.tempDirectory+"/" +MessageCompose.getCurrentAccountID()+"/" + fileName + fileExt;
            int cnt = 0;
            // Existing names get _0, _1 and so on, so photo.png becomes photo_0.png when photo.png
            // exists.
            while(new File(newfilePath).exists()) {
                newfilePath = MessageCompose.tempDirectory+"/" +MessageCompose.getCurrentAccountID()+"/" +fileName+"_"+cnt+fileExt;
                cnt++;
            }
            File mFile;
            mFile = new File(newfilePath);

            System.out.println("saveBitampTemporary ent ");
            int new_dir_idx = mFile.getAbsolutePath().lastIndexOf("/");
            String new_dir = mFile.getAbsolutePath().substring(0,new_dir_idx+1);
            new File(new_dir).mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(newfilePath);
                orgImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri.parse(newfilePath).toString();

            // Any rotation other than 0 or 180 swaps the reported dimensions, so 90 and 270 turn
            // landscape bounds into a portrait box.
            if (degree != 0 && degree != 180)  {
                int temp_value = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = temp_value;
            }
            UpdateTempImageSizeFile(MessageCompose.tempDirectory+"/" +MessageCompose.getCurrentAccountID()+"/",  mFile.length());
        }
        else // just calc image size
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
        }

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        int nScreenWidth = mCanvasView.getWidth();
        int nScreenHeight = mCanvasView.getHeight();

        // Radius is a quarter of the shorter canvas side.
        int nBoxRadius = nScreenWidth > nScreenHeight ? nScreenHeight / 4 : nScreenWidth / 4;

        int nCenterX = nScreenWidth / 2;
        int nCenterY = nScreenHeight / 2;

        return originWidth > originHeight ?
                new RectF(nCenterX - nBoxRadius , nCenterY - ((nBoxRadius * originHeight) / originWidth) ,
                nCenterX + nBoxRadius , nCenterY + ((nBoxRadius * originHeight) / originWidth)) :
                new RectF(nCenterX - ((nBoxRadius * originWidth) / originHeight) , nCenterY - nBoxRadius ,
                        nCenterX + ((nBoxRadius * originWidth) / originHeight) , nCenterY + nBoxRadius);
    }
    /**
     * Message 1001 repositions the setting panels; callers post it with a 1 ms delay so it runs on
     * a later main-loop turn than the change that posted it.
     */
    private Handler mDrawingModePopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    repositionForSettingView(mCurrentOrientation);
                    break;
            }
        }
    };

    /**
     * onCreated returns true whenever objects are given and false otherwise; closing a control
     * finishes the action mode if one is set.
     */
    SpenControlListener controlListener = new SpenControlListener() {

        @Override
        public boolean onCreated(ArrayList<SpenObjectBase> object, ArrayList<Rect> arrBtnRect, ArrayList<SpenContextMenuItemInfo> arrBtnInfo, ArrayList<Integer> arrBtnId, int closeButtonId, PointF point) {
            if (object != null) {
                return true;
            }
            return false;
        }

        @Override
        public void onRectChanged(RectF rectF, SpenObjectBase object) {}

        @Override
        public void onRotationChanged(float pivostX, SpenObjectBase object) {}

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> object) {}

        @Override
        public boolean onMenuSelected(ArrayList<SpenObjectBase> object, int itemId) {
            return false;
        }

        @Override
        public boolean onClosed(ArrayList<SpenObjectBase> object) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
            return false;
        }
    };

    /**
     * Undo and redo state changes recompute mHasMap from the background, so undoing a map insert
     * clears it, and then refresh both buttons.
     */
    SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {
            // Every commit, including strokes drawn after Clear All, marks the page dirty.
            mNeedSave = true;
            mIsEmpty = false;
        }

        @Override
        public void onRedoable(SpenPageDoc page, boolean redoable) {
            if (mPageDoc.getBackgroundImageMode() == 0 && mPageDoc.getBackgroundImagePath() != null) {
                mHasMap = true;
            } else {
                mHasMap = false;
            }
            mRedoButton.setEnabled(redoable);
            refreshHistoryButtonState();
        }

        @Override
        public void onUndoable(SpenPageDoc page, boolean undoable) {
            if (mPageDoc.getBackgroundImageMode() == 0 && mPageDoc.getBackgroundImagePath() != null) {
                mHasMap = true;
            } else {
                mHasMap = false;
            }
            mUndoButton.setEnabled(undoable);
            refreshHistoryButtonState();
        }
    };

    SpenPenDetachmentListener mPenDetachmentListener = new SpenPenDetachmentListener() {
        @Override
        public void onDetached(boolean detach) {}
    };

    /**
     * A color picked on the canvas is copied into the pen panel's info; this is skipped after
     * closeSDraw nulls the setting view.
     */
    SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
        public void onChanged(int newColor, int x, int y) {
            if (mSettingView != null) {
                SpenSettingPenInfo info = mSettingView.getPenInfo();
                info.color = newColor;
                mSettingView.setPenInfo(info);
            }
        }
    };

    SpenFlickListener mFlickListener = new SpenFlickListener() {
        @Override
        public boolean onFlick(int direction) {
            return false;
        }
    };

    /**
     * Runs before the canvas handles a touch. A down while an undragged pen or remover panel shows
     * closes it and remembers that in isCancleSettingLayout; the matching up marks the page
     * non-empty and dirty. Returning false lets the canvas process the touch.
     */
    SpenTouchListener mPenTouchListener = new SpenTouchListener() {
        boolean isCancleSettingLayout = false;

        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();
            if (eventAction == MotionEvent.ACTION_DOWN) {
                if ((mSettingView.getPenSettingLayout().isShown() && mIsMovedLocationOfPenSettingView == false) ||
                    (mSettingView.getRemoverSettingLayout().isShown() && mIsMovedLocationOfRemoverSettingView == false)) {
                    isCancleSettingLayout = true;
                    mSettingView.closeSettingView();
                }
            } else if (eventAction == MotionEvent.ACTION_UP) {
                if (isCancleSettingLayout == true) {
                    isCancleSettingLayout = false;
                    mIsEmpty = false;
                    mNeedSave = true;
                }
            }
            return false;
        }
    };

    /**
     * Keeps the pen button icon and color strip in step with pen changes made in the panel.
     */
    SpenPenChangeListener mPenChangeListener = new SpenPenChangeListener() {
        @Override
        public void onChanged(SpenSettingPenInfo newInfo) {
            changeSpenBackgroundImage(newInfo);
        }
    };

    SpenRemoverChangeListener mRemoverChangeListener = new SpenRemoverChangeListener() {
        @Override
        public void onChanged(SpenSettingRemoverInfo removerInfo) {}
    };

    /**
     * Clears a map background, removes every object and marks the page empty and clean, then hides
     * the remover panel and returns both tool types to the pen. History is not cleared, and
     * mIsCalledClearAll stays set so later undos mark the page dirty.
     */
    SpenSettingRemoverLayout.EventListener mEventListener = new SpenSettingRemoverLayout.EventListener() {
        public void onClearAll() {
            if (mPageDoc.getBackgroundImageMode() == 0 && mPageDoc.getBackgroundImagePath() != null) {
                mPageDoc.setBackgroundImage(null);
                if (mHasMap) {
                    mHasMap = false;
                }
            }
            mPageDoc.removeAllObject();

            mNeedSave = false;
            mIsEmpty = true;
            mIsCalledClearAll = true;

            mSettingView.getRemoverSettingLayout().setVisibility(View.GONE);
            changeInputMode(2);
            mCanvasView.setToolTypeAction(2, 2);
            mCanvasView.setToolTypeAction(1, 2);
            mCanvasView.update();
        }
    };

    /**
     * Only a move matters: once the panel is dragged, repositioning and touch-down closing skip
     * it.
     */
    SpenSettingPenLayout.ActionListener mPenSettingViewActionListener = new SpenSettingPenLayout.ActionListener() {
        @Override
        public void onResized() {}

        @Override
        public void onMoved() {
            mIsMovedLocationOfPenSettingView = true;
        }
    };

    SpenSettingRemoverLayout.ActionListener mRemoverSettingViewActionListener = new SpenSettingRemoverLayout.ActionListener() {
        @Override
        public void onMoved() {
            mIsMovedLocationOfRemoverSettingView = true;
        }
    };

    /**
     * Shows a non-cancelable progress dialog, runs doDone on a worker thread with the activity's
     * intent, then dismisses the dialog, sets RESULT_FIRST_USER with the filled intent and
     * finishes.
     */
    class SaveAsyncTask extends AsyncTask<Intent, String, Intent> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setMessage(mContext.getString(R.string.oof_processing));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Intent doInBackground(Intent... intents) {
            return doDone(intents[0]);
        }

        @Override
        protected void onPostExecute(Intent result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            setResult(RESULT_FIRST_USER, result);
            finish();
        }
    }

    /**
     * An item picked from the recent media list (index other than -1) is inserted like a gallery
     * result and marks the page dirty.
     */
    private SlookAirButton.ItemSelectListener mCallback = new SlookAirButton.ItemSelectListener() {
        @Override
        public void onItemSelected(View view, int index, Object object) {
            if(index!=-1){
                final Uri selectedImageUri = (Uri) object;
                if(selectedImageUri != null){
                    insertImageObject(selectedImageUri, getRotatedDegree(selectedImageUri, MessageComposeDrawingModePopup.this));
                    if(!mNeedSave)
                        mNeedSave = true;
                }
            }
        }
    };

    /**
     * Attaches a recent-images list to the insert button when hovering UI is supported; selections
     * go to mCallback.
     */
    private void setAirButton4ToolBar() {
        if (EmailFeature.isSupportHoveringUI(this)) {
            Bundle getImageBundle = new Bundle();
            getImageBundle.putBoolean("image", true);
            mWidgetmImageInsertButton = new SlookAirButton(mImageInsertButton,
                                                                new SlookAirButtonRecentMediaAdapter(mImageInsertButton, getImageBundle),
                                                                2);
            mWidgetmImageInsertButton.setGravity(2);
            mWidgetmImageInsertButton.setDirection(2);
            mWidgetmImageInsertButton.setItemSelectListener(mCallback);
        }
    }

    /**
     * Dismisses the air button only if one was created.
     */
    private void dismissAirButton4ToolBar() {
        if (EmailFeature.isSupportHoveringUI(this) && mWidgetmImageInsertButton != null) {
            mWidgetmImageInsertButton.dismiss();
        }
    }

    /**
     * Adds currentFileSize to the total stored in currentDir's size.file, creating the file with
     * that size when missing; currentDir must end with a separator. A stored 1000 plus 250 writes
     * 1250.
     */
    public static void UpdateTempImageSizeFile(String currentDir, long currentFileSize) {
        String sizefileName = currentDir+"size.file";
        File sizeFile = new File(sizefileName);
        if(sizeFile.exists()) {
            SetTempFileSize(sizefileName, currentFileSize+GetTempFileSize(sizefileName));
        } else {
            SetTempFileSize(sizefileName, currentFileSize);
        }
    }

    /**
     * Does nothing when currentPath has no size.file. Otherwise it returns when usable space
     * exceeds 314572800 bytes and the tracked total is under 50 MiB; else it deletes the one least
     * recently modified file other than size.file and lowers the total by its length.
     */
    public static void CheckSpaceForTempImage(String currentPath) {
        String sizefileName = currentPath+"size.file";
        File sizefile = new File(sizefileName);
        long TempFileSize = 0;

        if(sizefile.exists()) {
            TempFileSize = GetTempFileSize(sizefileName);
            if(sizefile.getUsableSpace() > 314572800L) {
                if(TempFileSize < 50*1024*1024)
                    return;
            }

            Email.loge("Email", "sizefile.getUsableSpace() "+sizefile.getUsableSpace());
            File path = new File(currentPath);

            File[] arrFiles = path.listFiles();
            if(arrFiles != null) {
                File tempfile = null;
                // Starting from the current time skips files stamped in the future; an empty
                // folder deletes nothing.
                long nLastModifiedDate = System.currentTimeMillis();
                for(File file : arrFiles) {
                    String currentFilePath = file.getPath();
                    if(currentFilePath != null) {
                        if(currentFilePath.contains("size.file"))
                            continue;
                    }
                    if(nLastModifiedDate > file.lastModified()) {
                        nLastModifiedDate = file.lastModified();
                        tempfile = file;
                    }
                }

                if(tempfile != null) {
                    SetTempFileSize(sizefileName, TempFileSize - tempfile.length());
                    tempfile.delete();
                }
            }
        }
    }

    /**
     * Reads the total as 8 bytes, most significant first, the layout SetTempFileSize writes. A
     * missing or unreadable file gives 0, and a short read leaves the unread bytes as 0.
     */
    private static long GetTempFileSize(String TempFile) {
        FileInputStream fileIn = null;
        long currentsize = 0;
        try {
            fileIn = new FileInputStream(TempFile);
            byte[] readBuffer = new byte[8];
            fileIn.read(readBuffer);
            currentsize = ((long) (readBuffer[0] & 255) << 56) |
                          ((long) (readBuffer[1] & 255) << 48) |
                          ((long) (readBuffer[2] & 255) << 40) |
                          ((long) (readBuffer[3] & 255) << 32) |
                          ((long) (readBuffer[4] & 255) << 24) |
                          ((long) (readBuffer[5] & 255) << 16) |
                          ((long) (readBuffer[6] & 255) << 8) |
                          ((long) (readBuffer[7] & 255) << 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return currentsize;
    }

    /**
     * Overwrites the file with filesize as 8 bytes, most significant first; 1250 is written as six
     * zero bytes followed by 4 and 226.
     */
    private static void SetTempFileSize(String TempFile, long filesize) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(TempFile);
            byte[] buffer = new byte[8];
            buffer[0] = (byte) (filesize >> 56);
            buffer[1] = (byte) (filesize >> 48);
            buffer[2] = (byte) (filesize >> 40);
            buffer[3] = (byte) (filesize >> 32);
            buffer[4] = (byte) (filesize >> 24);
            buffer[5] = (byte) (filesize >> 16);
            buffer[6] = (byte) (filesize >> 8);
            buffer[7] = (byte) (filesize >> 0);
            outputStream.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns only the rotation in degrees, 0 when none can be read.
     */
    int getRotatedDegree(Uri uri, Context context) {
        ImageInfo info = new ImageInfo();
        getRotatedDegree(uri, context, info);
        return info.exif_rotate_info;
    }
    /**
     * Result holder for the static getRotatedDegree: rotation in degrees and whether a non-zero
     * location was found.
     */
    public static class ImageInfo {
        int exif_rotate_info = 0;
        boolean hasGeoTag = false;
    }

    /**
     * Fills info from a media store uri's orientation, latitude and longitude columns, or from a
     * file uri's EXIF orientation and GPS tags. Other uris get 0 degrees and no geotag, and a null
     * info does nothing. A failed media query returns leaving info unchanged, while a failed EXIF
     * read still writes what was read so far.
     */
    static void getRotatedDegree(Uri uri, Context context, ImageInfo info) {
        int degree = 0;
        boolean hasGeoTag = false;
        if(info == null)
            return;
        if(uri != null && isMediaUri(uri)){
            Cursor cur = null;
            try{
                double [] geotag_lat = new double[2];
                cur = SqliteWrapper.query(context, context.getContentResolver(), uri,
                        null, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    degree = cur.getInt(cur.getColumnIndexOrThrow("orientation"));
                    geotag_lat[0] = cur.getFloat(cur.getColumnIndexOrThrow("latitude"));
                    geotag_lat[1] = cur.getFloat(cur.getColumnIndexOrThrow("longitude"));
                    // Latitude and longitude both exactly 0 count as no geotag.
                    if(geotag_lat[0] == 0.0 && geotag_lat[1] == 0.0)
                        hasGeoTag = false;
                    else
                        hasGeoTag = true;
                }
            } catch (Exception e) {
                // A failed query leaves the info untouched
                return;
            }finally{
                if(cur != null)
                    cur.close();
            }
        } else if(uri != null && "file".equals(uri.getScheme())) {
            try {
                float [] geoinfo = new float[2];
                ExifInterface exif  = new ExifInterface(uri.getPath());
                degree = (int) EmailUtility.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                hasGeoTag = exif.getLatLong(geoinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.exif_rotate_info = degree;
        info.hasGeoTag = hasGeoTag;
    }

    /**
     * True for content uris whose authority starts with the media store authority.
     */
    static boolean isMediaUri(Uri uri) {
        String authority = uri.getAuthority();
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && authority != null
                && authority.startsWith(MediaStore.AUTHORITY);
    }

    /**
     * Converts dp to pixels with the display density and truncates; 3 dp at density 2.75 gives
     * 8.25, returned as 8.
     */
    public static int DpToPixel(Context context, int DP) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Opens the attachment chooser in drawing mode as request 100; handleActivityResult then
     * starts the chosen flow.
     */
    private void onShowInsertGridDialog() {
        Email.logd("MessageCompose>> drawing mode", "onShowInsertGridDialog");
        Intent intent = new Intent(this, AttachmentChooserActivity.class);
        intent.putExtra("isAttach", false);
        intent.putExtra("isDrawingMode", true);
        startActivityForResult(intent, 100);
    }

    /**
     * Maps the chooser index to its string id: the image entry opens the gallery and the map entry
     * the location flow, while any other entry does nothing. A missing target activity is only
     * logged.
     */
    public void startInsertActivityByGridView(int type) {
            Email.logd("MessageCompose>> drawing mode", "startInsertActivityByGridView " + type);
            int result = IconGridAdapter.getApplicationStringResId(type);

            try {
                switch (result) {
                    case R.string.composer_attach_image:
                        callGalleryForInputImage(REQUEST_INSERT_IMAGE);
                        break;
                    case R.string.composer_attach_maps:
                        showLocationActivity();
                        break;
                    default:
                        break;
                }
            } catch (ActivityNotFoundException e) {
                Email.logd("MessageCompose>> drawing mode", "Exception: startAttachmentActivity()\n" +  e.toString());
            }
    }

    /**
     * With network location on, the map screen opens as request 2005 with is_drawing_mode; with
     * only GPS on it opens without that extra; with neither, a dialog offers the system location
     * settings.
     */
    public void showLocationActivity() {
        if (isEnabledNetwork()) {
            Intent intent = new Intent();
            intent.putExtra("is_drawing_mode", true);
            intent.setClass(this, SelectMapActivity.class);
            String className = getClass().getName();
            intent.putExtra("caller", className);
            startActivityForResult(intent, 2005);
            showSoftKeyboard(false);
        } else if (isEnabledGPS()) {
            Intent intent = new Intent();
            intent.setClass(this, SelectMapActivity.class);
            String className = getClass().getName();
            intent.putExtra("caller", className);
            startActivityForResult(intent, 2005);
            showSoftKeyboard(false);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.composer_attach_location_gps_access_disabled);
            builder.setMessage(R.string.composer_attach_location_location_is_currently_disabled_go_to_settings_location_and_enable_location);
            builder.setPositiveButton(getString(R.string.composer_attach_location_gps_access_disabled_setting).toUpperCase(), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    String pack = "com.android.settings";
                    String clsName = "com.android.settings.Settings$LocationSettingsActivity";
                    intent.setClassName(pack, clsName);
                    // 5001 has no case in handleActivityResult, so returning from settings only
                    // reaches the superclass.
                    startActivityForResult(intent, 5001);
                }
            });
            builder.setNegativeButton(getString(R.string.composer_attach_location_gps_access_disabled_cancel).toUpperCase(), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
    private boolean isEnabledNetwork() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isEnabledGPS() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets the map image named by location-fileUri as the page background in image mode 0, which
     * other methods read as a map, and records its decoded height. An empty extra leaves the page
     * unchanged.
     */
    private void insertLocation(int requestCode, Intent data) {
        String locationFileUri = data.getStringExtra("location-fileUri");
        if (!TextUtils.isEmpty(locationFileUri)) {
            if (Email.DEBUG) {
                Log.d("MessageCompose>> drawing mode", "REQUEST_INSERT_LOCATION " + locationFileUri);
            }
            locationFileUri = locationFileUri.split("file://")[1];
            mPageDoc.setBackgroundImageMode(0);
            mPageDoc.setBackgroundImage(locationFileUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;

            BitmapFactory.decodeFile(mPageDoc.getBackgroundImagePath(), options);
            mHeightOfMap = options.outHeight;
            mCanvasView.update();
        }
    }

    /**
     * Shows or hides the soft keyboard for the focused view; with a hardware keyboard attached it
     * always hides, and with no focused view it does nothing.
     */
    private void showSoftKeyboard(boolean isShowing) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
        int mKeyboard = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0;
        if(mKeyboard!=0) {
            isShowing = false;
        }
        View focusView = getCurrentFocus();
        if (focusView != null) {
            if (isShowing) {
                imm.showSoftInput(focusView, 0);
            } else {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }
}
