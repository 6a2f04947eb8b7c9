/*
 * Wraps a rich-text editor, an image resizer and a formatting menu in one RelativeLayout and keeps
 * the three in step. A Handler-based poller samples the editor's selection every 200 ms. Together
 * with the TextWatcher callbacks, it keeps the menu's on/off states and the current colour, size,
 * URL and alignment matched to the spans at the cursor, and reports edits and cursor moves to a
 * CommandController that drives undo and redo. Menu taps and keyboard shortcuts either toggle a
 * span directly through SpanController or open a dialog; each dialog saves the polled selection in
 * the backup fields when it opens and applies its result to that saved range when it is dismissed.
 * Host actions such as picking images or contacts, cursor-position reports and pasted clip data go
 * out through HtmlComponentCallback. Listeners, the poller and the clipboard listener are set up
 * on attach and on window focus, and clear() tears them down.
 */
package com.android.email.activity.composer.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.cbv.IClipboardPasteListener;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.composer.command.CommandController;
import com.android.email.activity.composer.htmlspancontroller.CustomBulletSpan;
import com.android.email.activity.composer.htmlspancontroller.Image;
import com.android.email.activity.composer.htmlspancontroller.ImageMap;
import com.android.email.activity.composer.htmlspancontroller.ImageRectF;
import com.android.email.activity.composer.htmlspancontroller.SpanController;
import com.android.email.activity.composer.htmlspancontroller.Tag;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

import java.util.HashMap;
import java.util.Set;

/**
 * Implements every listener and dialog callback itself, so the editor, resizer, menu and dialogs
 * all report back into this one object and share its selection and style fields.
 */
public class HtmlEditorComponent extends RelativeLayout implements
        TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnTouchListener, CommandController.CommandCallback,
        HtmlEditText.HtmlEditorCallback, Menu.HtmlMenuCallback, AddColorDialog.AddColorDialogCallback,
        TextSizeListDialog.TextSizeListDialogCallback, ImageResizer.ImageResizerCallback,
        HtmlEditText.KeyShortcutListener, AttachmentListDialog.AttachmentListDialogCallback
        , AddURLDialog.AddURLDialogCallback, AddContactDialog.AddContactDialogCallback {
    
    /**
     * Menu indexes serve both as positions in the menu's state and as positions in the tag array
     * from SpanController.adjustSpanFromLeft. Indexes 0 to 2 are plain on/off style toggles
     * handled by the default branch of onClick and by shortcutMenu. PAGEUP and PAGEDOWN arrive
     * only through shortcutMenu.
     */
    private static final int MENU_FONT_COLOR = 3;
    private static final int MENU_FONT_BGCOLOR = 4;
    private static final int MENU_ATTACHMENT = 5;
    private static final int MENU_FONT_SIZE = 6;
    private static final int MENU_URL = 7;
    private static final int MENU_ALIGNMENT = 8;
    private static final int MENU_SYMBOL = 9;
    private static final int MENU_UNDO = 10;
    private static final int MENU_REDO = 11;
    private static final int MENU_PAGEUP = 90;
    private static final int MENU_PAGEDOWN = 91;
    
    Context mContext;
    
    /**
     * Host-side hooks. The get methods ask the host to fetch content for insertion, onFocused
     * receives a cursor Y position, getClipdata receives pasted clips, and the menu methods mirror
     * changes in the menu's visibility, enabled state, items and paging.
     */
    public interface HtmlComponentCallback {
        void getImage();
        void getCrop();
        void getMemo();
        void getContact(int requestCode);
        void getSchedule();
        void getMap();
        void onFocused(int itemPos);
        void onMenuVisibilityChanged(boolean visible);
        void onMenuEnableChanged(boolean enabled);
        void onMenuItemUpdate(int menu_type, boolean is_create, int color);
        void onMenuPageUp();
        void onMenuPageDown();
        void getClipdata(ClipData clipdata);
    }
    
    /**
     * Null object used whenever no host is set, including after clear(), so every call on
     * mHtmlComponentCallback can be made without a null check.
     */
    private static final class EmptyCallback implements HtmlComponentCallback {
        public static final HtmlComponentCallback INSTANCE = new EmptyCallback();
        @Override
        public void getImage() {}
        @Override
        public void getCrop() {}
        @Override
        public void getMemo() {}
        @Override
        public void getContact(int requestCode) {}
        @Override
        public void getSchedule() {}
        @Override
        public void getMap() {}
        @Override
        public void onMenuVisibilityChanged(boolean visible) {}
        @Override
        public void onMenuEnableChanged(boolean enabled) {}
        @Override
        public void onMenuItemUpdate(int menu_type, boolean is_create, int color) {}
        @Override
        public void onFocused(int itemPos) {}
        @Override
        public void onMenuPageUp() {}
        @Override
        public void onMenuPageDown() {}
        @Override
        public void getClipdata(ClipData clipdata) {}
    }
    
    private HtmlComponentCallback mHtmlComponentCallback = EmptyCallback.INSTANCE;
    /**
     * Length and selection last sampled by the cursor poller; a difference from the live values is
     * what triggers a menu refresh. Dialog dismiss handlers overwrite them with the backup range
     * so that restoring the selection is not treated as a user move.
     */
    private int mPrevLength = 0;
    private int mPrevSelectionStart = 0;
    private int mPrevSelectionEnd = 0;
    /**
     * Selection captured when a dialog opens. Dialog results are applied to this range because the
     * live selection can change while the dialog is up.
     */
    private int mBackupSelectionStart = 0;
    private int mBackupSelectionEnd = 0;
    
    private Menu mMenu;
    private ImageResizer mResizer;
    private HtmlEditText mEditor;
    /**
     * hashCode of the image span pressed on ACTION_DOWN, or -1 when the press was not on an image;
     * ACTION_UP opens the resizer only for that same span.
     */
    private Integer mImageTouchDown = -1;
    private Object lock_imageTouchDown = new Object();
    
    /**
     * Poll period of CursorWatcherThread in milliseconds.
     */
    private final int WATCH_INTERVAL = 200;
    private CursorWatcherThread mCursorWatcherThread;
    private CommandController mCommandController;
    
    /**
     * True while a paste, drop or image resize is under way. The text watchers then report mode 1
     * to the command controller, and beforeTextChanged strips spans from a replaced range.
     */
    private boolean mIsPasteProcessing;
    
    /**
     * Default text background, white at alpha 180. A chosen background equal to this value removes
     * the background span instead of adding one.
     */
    public static final int mBaseTextBgColor = Color.argb(180, 255, 255, 255);
    
    /**
     * Holds the listener given to setOnFocusChangeListener; the editor's focus listener calls it
     * with this component as the view.
     */
    private android.view.View.OnFocusChangeListener mOnFocusChangeListener = null;
    
    /**
     * Parcelable snapshot of style, tag, image and command state. writeToParcel and the Parcel
     * constructor must handle the fields in the same order: the three style values, url, align,
     * tag count and array, uniqueId, imageCount, the image map as a Bundle, and finally the
     * command controller.
     */
    public static class SavedState extends BaseSavedState {

        /**
         * Same int value as Color.BLACK (0xFF000000).
         */
        public int textColor = -16777216;
        public int textBgColor = mBaseTextBgColor;
        public float textSize = 1.0f;
        public String url = new String();
        public int align = 0;
        public Tag tagSet[] = new Tag[Menus.getMaxMenuCount()];
        public String uniqueId;
        public int imageCount = 0;
        public HashMap<String, ImageMap> imageMap = new HashMap<String, ImageMap>();
        public CommandController commandController;
        
        private SavedState(Parcel in) {
            super(in);
            
            textColor = in.readInt();
            textBgColor = in.readInt();
            textSize = in.readFloat();
            url = in.readString();
            align = in.readInt();
            
            // The tag count written by writeToParcel is read and dropped, because
            // readParcelableArray carries its own length; reading it keeps the later fields
            // aligned.
            in.readInt();
            // readParcelableArray returns a Parcelable[], so the entries are copied into a new
            // Tag[] rather than cast.
            Parcelable[] tags = in.readParcelableArray(Tag.class.getClassLoader());
            tagSet = new Tag[tags.length];
            System.arraycopy(tags, 0, tagSet, 0, tags.length);
            uniqueId = in.readString();
            imageCount = in.readInt();

            // Image entries travel as a Bundle keyed by the imageMap keys; each value is cast back
            // to ImageMap.
            Bundle map = in.readBundle(ImageMap.class.getClassLoader());
            for(String key: map.keySet()) {
                imageMap.put(key, (ImageMap)map.getParcelable(key));
            }
            // The controller is built with no callback and filled from the rest of the parcel, so
            // it has to be read last, matching writeToParcel.
            commandController = new CommandController(null);
            commandController.readFromParcel(in);
        }

        /**
         * Save path: wraps the base view state and leaves every field at its default.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            
            out.writeInt(textColor);
            out.writeInt(textBgColor);
            out.writeFloat(textSize);
            out.writeString(url);
            out.writeInt(align);
            
            out.writeInt(tagSet.length);
            out.writeParcelableArray(tagSet, 0);
            out.writeString(uniqueId);
            out.writeInt(imageCount);
            

            // imageMap is copied into a Bundle for writeBundle; the Parcel constructor rebuilds
            // the map from it.
            final Set<String> keys = imageMap.keySet();
            Bundle map = new Bundle(); 
            
            for (String key : keys) {
                map.putParcelable(key, imageMap.get(key));
            }
            out.writeBundle(map);
            commandController.writeToParcel(out, flags);
        }

        @Override
        public String toString() {
            // align 0 prints as left, 1 as center, any other value as right.
            String str = "HtmlEditorComponent.SavedState{"
                    + "textColor=" + textColor +
                    " textBgColor=" + textBgColor +
                    " textSize=" + textSize +
                    "\nurl=" + url +
                    "\nalignment=" + ((align==0) ? "left" :
                                      (align==1) ? "center" : "right") +
                    "\ntagSet=";
            // Reads Menus.getMaxMenuCount() entries, so tagSet must hold at least that many.
            for(int i=0; i < Menus.getMaxMenuCount(); i++) {
                str += tagSet[i] + ",";
            }
            str += "\nuniqueId=" + uniqueId +
                    " imageCount=" + imageCount +
                    " imageMap=" + imageMap + "}";
            return str;
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Replaces the host hooks; clear() later resets them to the empty callback.
     */
    public void setCallback(HtmlComponentCallback composerCallback) {
        this.mHtmlComponentCallback = composerCallback;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Menu buttons are made non-focusable so tapping one cannot take focus from the editor,
        // and each button routes its click to onClick here.
        for(int idx=0; idx < Menus.getMaxMenuCount(); idx++) {
            View v = mMenu.findViewById(Menus.sMenuIds[idx]);
            v.setFocusable(false);
            v.setOnClickListener(this);
        }
        mResizer.setCallback(this);
        // Resizer and editor get the same description string, built from this view's id, so each
        // component instance uses its own value.
        mResizer.setMoveDescription("inline-move-" + this.getId());
        mEditor.setMoveDescription("inline-move-" + this.getId());
        mEditor.setCallback(this);
        mEditor.setOnKeyListener(this);
        mEditor.setOnKeyShortcutListener(this);
        mEditor.setOnTouchListener(this);
        // Focus gain shows the menu and refreshes its state from the last polled selection. Focus
        // loss closes the resizer; the menu is re-enabled when it is in hidden mode and hidden
        // otherwise. The controller hears about the change first, the host and any outside
        // listener next, and the editor's offset is recomputed last for getCursorY.
        mEditor.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCommandController.onFocusChange(hasFocus,
                        mEditor.getEditableText(),
                        mPrevSelectionStart,
                        mPrevSelectionEnd);
                mHtmlComponentCallback.onMenuVisibilityChanged(hasFocus);
                if (hasFocus) {
                    setEditorFocusBackground(true);
                    mMenu.setVisibility(View.VISIBLE);
                    adjustLeftCursorStyle(-1, -1,
                            mPrevSelectionStart, mPrevSelectionEnd);
                } else {
                    setEditorFocusBackground(false);
                    mResizer.setVisibility(View.GONE);
                    mEditor.setCursorVisible(true);
                    if (mMenu.getMenuHidden()) {
                        mMenu.setEnabled(true);
                    } else {
                        mMenu.setVisibility(View.GONE);
                    }
                }
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(HtmlEditorComponent.this, hasFocus);
                }
                calcEditorPositionY();
            }
        });
        
        // The listener above fires only on later changes, so focus the editor already has is shown
        // here.
        if(mEditor.hasFocus()) {
            setEditorFocusBackground(true);
        }

        // A fresh poller is made when clear() has nulled it. Pending posts are removed before
        // posting, so only one self-reposting run sits in the queue.
        if (mCursorWatcherThread == null) {
            mCursorWatcherThread = new CursorWatcherThread();
        }
        mCursorWatcherThread.removeCallbacks(mCursorWatcherThread);
        mCursorWatcherThread.postAtTime(mCursorWatcherThread, SystemClock.uptimeMillis() + WATCH_INTERVAL);

        // attachClipboardListener and detachClipboardListener read this field; clear() sets it
        // back to null.
        mClipboardManager = (ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        
    }
    
    /**
     * Switches this container's background between the normal and selected drawables.
     */
    private void setEditorFocusBackground(boolean hasFocus) {
        int res = R.drawable.bg_composer_editor_normal;
        if (hasFocus) {
            res = R.drawable.bg_composer_editor_selected;
        }
        this.setBackgroundResource(res);
    }
    
    public HtmlEditorComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HtmlEditorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public HtmlEditorComponent(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Order matters. The menu is added first and given id 1000, which the editor layout's BELOW
     * rule refers to. SpanController.initController runs before its defaults are copied into the
     * current and next style fields.
     */
    private void init(Context context) {
        mContext = context;
        addOptionBarLyaout(context);
        addEditTextLyaout(context);
        this.setFocusable(false);
        
        SpanController.initController();
        mNextFontColor = SpanController.mTextColor;
        mCurFontColor = SpanController.mTextColor;
        mNextFontBgColor = SpanController.mTextBgColor;
        mCurFontBgColor = SpanController.mTextBgColor;
        mNextFontSize = SpanController.mTextSize;
        mCurFontSize = SpanController.mTextSize;
        mNextUrl = SpanController.mUrl;
        mCurUrl = SpanController.mUrl;
        mNextAlign = SpanController.mAlign;
        mCurAlign = SpanController.mAlign;
        mCommandController = new CommandController(this);
    }
    
    private void addOptionBarLyaout(Context context) {
        mMenu = new Menu(context.getApplicationContext());
        mMenu.setId(1000);
        RelativeLayout.LayoutParams lp_scroll = new RelativeLayout.LayoutParams(
                                                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mMenu, lp_scroll);
        mMenu.setFocusable(false);
        mMenu.setVisibility(View.GONE);
    }
    
    private void addEditTextLyaout(Context context) {
        // Inflated without a parent, then added full size below the menu with 10 pixel top and
        // bottom margins; findViewById then finds the resizer and the editor inside it.
        View v = inflate(context, R.layout.html_editor, null);
        RelativeLayout.LayoutParams lp_editor = new RelativeLayout.LayoutParams(
                                                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                                                   RelativeLayout.LayoutParams.MATCH_PARENT);
        lp_editor.setMargins(0, 10, 0, 10);
        lp_editor.addRule(RelativeLayout.BELOW, 1000);
        this.addView(v, lp_editor);
        
        mResizer = (ImageResizer)findViewById(R.id.image_resizer);
        mEditor = (HtmlEditText)findViewById(R.id.text);
    }

    private ClipboardManager mClipboardManager = null;
    private HtmlComponentClipboardListener mClipboardListener = null;
    /**
     * No-arg Handler, so it is bound to the Looper of the thread that constructs this view.
     * Message what 1 carries a ClipData for the host.
     */
    private android.os.Handler mHandler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1:
                ClipData cd = (ClipData)msg.obj;
                if(cd != null){
                    mHtmlComponentCallback.getClipdata(cd);
                }
            }
        }
    };
    
    /**
     * Registers a paste listener on the editor only when Email.VEGA_CLIPBOARD_IMAGE_PASTE is true.
     * onPasteClipData is a binder stub method and can run off the UI thread, so it hands the clip
     * to mHandler instead of calling the host directly.
     */
    public void setClipboardImagePaste(){
        if(Email.VEGA_CLIPBOARD_IMAGE_PASTE){
            mEditor.setClipboardPasteListener(new IClipboardPasteListener.Stub (){
                @Override
                public void onPasteClipData(ClipData cd) throws RemoteException {
                    Message msgs = new Message();
                    msgs = mHandler.obtainMessage();
                    msgs.what = 1;
                    msgs.obj = cd;
                    mHandler.sendMessage(msgs);
                 }
            },true);
        }
    }
    
    /**
     * While true, the text watchers and the poller skip all command and style bookkeeping.
     */
    private boolean mDummyProcess = false;
    
    /**
     * Composing text is cleared before the controller is told to save, and the save uses the last
     * polled selection rather than the live one.
     */
    public void onActivityBeforeSave() {
        mEditor.clearComposingText();
        mCommandController.onSaveForce(
                getEditableText(),
                mPrevSelectionStart,
                mPrevSelectionEnd);
    }

    /**
     * Recomputes the menu state for the given range with no previous range.
     */
    public void onSpanMenuUpdate(int startOff, int endOff) {
        adjustLeftCursorStyle(-1, -1,
                startOff, endOff);
    }
    
    /**
     * A drop also marks the command controller, while a paste only sets the local flag.
     */
    public void onDropProcess(boolean stat) {
        mCommandController.setDropProcess(stat);
        mIsPasteProcessing = stat;
    }
    
    public void onPasteProcess(boolean stat) {
        mIsPasteProcessing = stat;
    }
    
    public void onCommandDisable(boolean stat) {
        mCommandController.onCommandDisable(stat);
    }
    
    @Override
    public void onImageResize(Image span, ImageRectF rect) {
        mIsPasteProcessing = true;
        if (span != null) {
            SpanController.resizeImgSpan(getContext(), mEditor.getEditableText(), rect, span);
        }
        mEditor.setCursorVisible(true);
        if (mMenu.getMenuHidden()) {
            mMenu.setEnabled(true);
        } else {
            mMenu.setVisibility(View.VISIBLE);
        }
        mIsPasteProcessing = false;
    }

    @Override
    public Point getImagePosition(Image span) {
        return new Point(
                getEditableText().getSpanStart(span),
                getEditableText().getSpanEnd(span));
    }

    @Override
    protected void onDetachedFromWindow() {
        clear();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            if (mCursorWatcherThread != null) {
                mCursorWatcherThread.uncancel();
                mCursorWatcherThread.postAtTime(mCursorWatcherThread, SystemClock.uptimeMillis() + WATCH_INTERVAL);
            }
            attachClipboardListener();
        } else {
            if (mCursorWatcherThread != null) {
                mCursorWatcherThread.cancel();
            }
            detachClipboardListener();
        }
        
        mCommandController.onWindowFocusChanged(hasWindowFocus);
    }

    private int mCurFontColor;
    private int mNextFontColor;
    private int mCurFontBgColor;
    private int mNextFontBgColor;
    private float mCurFontSize;
    private float mNextFontSize;
    private String mCurUrl;
    private String mNextUrl;
    private Layout.Alignment mCurAlign;
    private Layout.Alignment mNextAlign;
    /**
     * Asks SpanController which styles apply to the new range, given the old one, and mirrors the
     * result into the menu. An entry counts as present when it is non-null and not a Float of 0.0.
     * A present entry turns its menu on and updates the current colour, background, size, URL or
     * alignment. An absent entry turns it off and resets colour to black, background to
     * mBaseTextBgColor and size to 1.0, while URL and alignment keep their old values. For
     * example, tagInfo[6] = 1.2f sets the size to 1.2 with the size menu on.
     */
    private void adjustLeftCursorStyle(int oldStart, int oldEnd,
            int newStart, int newEnd) {
        boolean bfind;
        Object tagInfo[] = SpanController.adjustSpanFromLeft(mEditor.getEditableText(),
                oldStart, oldEnd, newStart, newEnd);
        // only the span style menus, undo/redo follow them
        for (int idx = 0; idx < 10; idx++) {
            bfind = tagInfo[idx] == null
                    ? false 
                            : (tagInfo[idx] instanceof Float && (Float)tagInfo[idx] == 0.0f)
                            ? false 
                                    : true;
            if (!bfind) {
                mMenu.setState(idx, false);
                if (idx == MENU_FONT_COLOR) {
                    mCurFontColor = Color.BLACK;
                    mMenu.setColor(idx, mCurFontColor);
                } else if (idx == MENU_FONT_BGCOLOR) {
                    mCurFontBgColor = mBaseTextBgColor;
                    mMenu.setColor(idx, mCurFontBgColor);
                } else if (idx == MENU_FONT_SIZE) {
                    mCurFontSize = 1.0f;
                }
            } else {
                mMenu.setState(idx, true);
                if (idx == MENU_FONT_COLOR) {
                    mCurFontColor = (Integer)tagInfo[idx];
                    mMenu.setColor(idx, mCurFontColor);
                } else if (idx == MENU_FONT_BGCOLOR) {
                    mCurFontBgColor = (Integer)tagInfo[idx];
                    mMenu.setColor(idx, mCurFontBgColor);
                } else if (idx == MENU_FONT_SIZE) {
                    mCurFontSize = (Float)tagInfo[idx];
                } else if (idx == MENU_URL) {
                    mCurUrl = (String)tagInfo[idx];
                } else if (idx == MENU_ALIGNMENT) {
                    mCurAlign = (Layout.Alignment)tagInfo[idx];
                }
            }
        }
    }

    private void attachClipboardListener() {
        // Only one listener is registered at a time. Before listening starts, the text of the
        // current primary clip's first item goes to SpanController, so a clip that was already
        // present is taken into account.
        if (mClipboardListener == null) {
            ClipData cd = mClipboardManager.getPrimaryClip();
            if (cd != null && cd.getItemCount() != 0) {
                SpanController.setCopiedImageTags(
                        cd.getItemAt(0)
                        .coerceToText(getContext())
                        .toString());
            }
            mClipboardListener = new HtmlComponentClipboardListener();
            mClipboardManager.addPrimaryClipChangedListener(mClipboardListener);
        }
    }
    
    private void detachClipboardListener() {
        if (mClipboardListener != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipboardListener);
            mClipboardListener = null;
        }
    }
    
    /**
     * When the clipboard changes, the copied image tags are cleared if the editor is not focused,
     * and otherwise replaced with the text of the new clip's first item.
     */
    private class HtmlComponentClipboardListener
    implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged() {
            if (!mEditor.isFocused()) {
                SpanController.clearCopiedImageTags();
            } else {
                ClipData cd = mClipboardManager.getPrimaryClip();
                if (cd != null && cd.getItemCount() != 0) {
                    SpanController.setCopiedImageTags(
                            cd.getItemAt(0)
                            .coerceToText(getContext())
                            .toString());
                }
            }
        }

    }
    
    public void onCommandButtonUpdate(boolean first, boolean second) {
        mMenu.setState(MENU_UNDO, first);
        mMenu.setState(MENU_REDO, second);
    }

    public boolean getCommandButtonState(int commandType) {
        return mCommandController.getCommandButtonState(commandType);
    }
    
    public void onSpanMenuUpdate(int offset) {
        adjustLeftCursorStyle(-1, -1,
                offset, offset);
    }

    /**
     * Despite the name, this is a Handler on the creating thread that posts itself every
     * WATCH_INTERVAL ms. Each run orders the selection so start is at most end and refreshes the
     * menu when the selection moved. It tells the command controller about the move only when the
     * text length is unchanged, since edits reach the controller through the text watchers. For
     * example, typing one character at 5 changes the length from 10 to 11 and the selection from 5
     * to 6: the menu refreshes, but onCursorChanged is skipped.
     */
    private class CursorWatcherThread extends Handler
    implements Runnable {
        private boolean mCancelled;
        @Override
        public void run() {
            if (mCancelled == false) {
                // Drops any duplicate post; the run re-posts itself at the end.
                removeCallbacks(this);
                final int curLength =  mEditor.getText().length();
                int curSelectionStart = mEditor.getSelectionStart();
                int curSelectionEnd = mEditor.getSelectionEnd();

                //swap
                if (curSelectionStart > curSelectionEnd) {
                    int val = curSelectionStart; 
                    curSelectionStart = curSelectionEnd;
                    curSelectionEnd = val;
                }
                
                if (curSelectionStart != mPrevSelectionStart
                        || curSelectionEnd != mPrevSelectionEnd) {
                    if (!mDummyProcess) {
                        adjustLeftCursorStyle(mPrevSelectionStart, mPrevSelectionEnd,
                                curSelectionStart, curSelectionEnd);
                        if (curLength == mPrevLength) {
                            mCommandController.onCursorChanged(
                                    mEditor.getEditableText(),
                                    curSelectionStart,
                                    curSelectionEnd);
                        }
                    }
                }
                // Stored on every tick, changed or not, so the next tick compares against the
                // latest sample.
                mPrevLength = curLength;
                mPrevSelectionStart = curSelectionStart;
                mPrevSelectionEnd = curSelectionEnd;
                postAtTime(this, SystemClock.uptimeMillis() + WATCH_INTERVAL);
            }
        }

        /**
         * After cancel, run does nothing and does not repost. uncancel only clears the flag, so
         * the caller must post the runnable again.
         */
        void cancel() {
            if (mCancelled == false) {
                removeCallbacks(this);
                mCancelled = true;
            }
        }

        void uncancel() {
            mCancelled = false;
        }
    }

    public void setMenuHidden(boolean hide) {
        mMenu.setMenuHidden(hide, this);
    }

    /**
     * Menu callback path; behaves exactly like a button tap.
     */
    public void onMenuClick(View view) {
        onClick(view);
    }

    public void dismissAllDialogCozHtmlDisable() {
        dismissAllDialog();
    }

    public void onUpdateMenuItem(int menu_type, boolean is_create, int color) {
        mHtmlComponentCallback.onMenuItemUpdate(menu_type, is_create, color);
    }

    public void onMenuVisibleChanged(boolean visible) {
        mHtmlComponentCallback.onMenuVisibilityChanged(visible);
    }

    public void onMenuEnableChanged(boolean enabled) {
        mHtmlComponentCallback.onMenuEnableChanged(enabled);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view's id to a menu index and reads the live selection.
        int idx = Menus.getMenuTypeById(v.getId());
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // A space is inserted first when four things hold: the cursor is collapsed, the menu is a
        // style menu (not undo, redo, attachment or URL), the cursor follows a character that is
        // neither a space nor a newline, and it sits at the end of the text or before a space or
        // newline. The working offsets and the polled range then move past the space. Example:
        // "abc" with the cursor at 3 becomes "abc " with start and end at 4. The controller hears
        // of the click only afterwards, with the shifted offsets.
        if(start == end) {
            if (0 != start) {
                if (idx != MENU_UNDO && idx != MENU_REDO
                    && idx != MENU_ATTACHMENT && idx != MENU_URL) {
                    if ((!Character.isSpaceChar(mEditor.getEditableText().charAt(start-1))
                            && (mEditor.getEditableText().charAt(start-1) != '\n'))
                        && (end == mEditor.getText().length()
                            || (Character.isSpaceChar(mEditor.getEditableText().charAt(end))
                                || (mEditor.getEditableText().charAt(end) == '\n')))) {
                        mEditor.getEditableText().insert(start, " ");
                        start++;
                        mPrevSelectionStart = mPrevSelectionEnd = start;
                        end++;
                    }
                }
            }
        }
        
        mCommandController.onMenuClick(idx, mEditor.getEditableText(), start, end);
        
        // Dialog menus only open their dialog here; their spans are applied from the dismiss
        // callbacks. Undo and redo go to the controller. Every other index flips its menu state
        // and toggles its span over the range, with 0 as the value for these plain toggles.
        switch(idx) {
        case MENU_FONT_COLOR:
        case MENU_FONT_BGCOLOR:
            ExemNextFontColorDialog(idx);
            break;
        case MENU_FONT_SIZE:
            ExemTextSizeDialog();
            break;
            
        case MENU_ATTACHMENT:
            ExemAttachmentDialog();
            break;
        case MENU_URL:
            ExemUrlDialog();
            break;
            
        case MENU_ALIGNMENT:
            ExemAlignDialog();
            break;
            
        case MENU_SYMBOL:
            ExemSimbolDialog();
            break;
            
        case MENU_UNDO:
            mCommandController.onUndo(mEditor);
            break;
            
        case MENU_REDO:
            mCommandController.onRedo(mEditor);
            break;
            
        default:
            if (mMenu.isOn(idx)) {
                mMenu.setState(idx, false);
                SpanController.unsetMenuSpan(
                        idx, mEditor.getEditableText(), start, end);
            } else {
                mMenu.setState(idx, true);
                SpanController.setMenuSpan(
                        idx, mEditor.getEditableText(), start, end, 0);
            }
            postOnClick();
            break;
        }
    }

    /**
     * Tells the controller a menu action has finished, using the polled range. The dialog dismiss
     * handlers set that range from the backup range before calling this.
     */
    private void postOnClick() {
        mCommandController.postOnMenuClick(
                mEditor.getEditableText(),
                mPrevSelectionStart,
                mPrevSelectionEnd);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mResizer.getVisibility() == View.VISIBLE)) {
            mResizer.setVisibility(View.GONE);
            mEditor.setCursorVisible(true);
            if (mMenu.getMenuHidden()) {
                mMenu.setEnabled(true);
            } else {
                mMenu.setVisibility(View.VISIBLE);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int start = mEditor.getSelectionStart();
            int end = mEditor.getSelectionEnd();
            if (start == end) {
                Editable e = mEditor.getEditableText();
                if ((start < e.length()) 
                    && ((start == 0) 
                            || ((start != 0) && (e.charAt(start-1) == 0x000a)))) {
                    int previ = start;
                    if (previ != 0) previ--;
                    int nexti = e.toString().indexOf("\n", end);
                    if (nexti == -1) nexti = e.length();
                    nexti++;
                }
            } else {
                Editable e = mEditor.getEditableText();
                if ((end < e.length()) 
                    && (e.charAt(end) != 0x000a) 
                    && (start != 0) 
                    && (e.charAt(start-1) != 0x000a)) {
                    int nexti = e.toString().indexOf("\n", end);
                    if (nexti == -1) nexti = e.length();
                }
            }

            if (mResizer.getVisibility() == View.VISIBLE) {
                mResizer.setVisibility(View.GONE);
                mEditor.setCursorVisible(true);
                if (mMenu.getMenuHidden()) {
                    mMenu.setEnabled(true);
                } else {
                    mMenu.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mResizer.getVisibility() == View.VISIBLE) {
                mResizer.setVisibility(View.GONE);
                mEditor.setCursorVisible(true);
                if (mMenu.getMenuHidden()) {
                    mMenu.setEnabled(true);
                } else {
                    mMenu.setVisibility(View.VISIBLE);
                }
            }
        }
        return consumed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        
        if ((mResizer.getVisibility() == View.VISIBLE)) {
            return true;
        }
        consumed = super.onTouchEvent(event);

        if (v instanceof HtmlEditText) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                synchronized(lock_imageTouchDown){
                    mImageTouchDown = -1;
                    if (v.isFocused()) {
                        for (Image s : mEditor.getEditableText().getSpans(
                                0, mEditor.length(), Image.class)) {
                            // System images are never picked, and neither is an image lying wholly
                            // inside the last polled selection. Only the first remaining image
                            // whose rectangle holds the touch point is recorded, and the touch is
                            // then consumed.
                            if (s.isSystemImage()) {
                                continue;
                            }
                            
                            if ((mPrevSelectionStart > mEditor.getEditableText().getSpanStart(s)) 
                                || (mEditor.getEditableText().getSpanEnd(s) > mPrevSelectionEnd)) {
                            } else {
                                continue;
                            }
                            if (s.mImageRect.contains(event.getX(),
                                    event.getY())) {
                                mImageTouchDown = s.hashCode();
                                consumed = true;
                                break;
                            }
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                // A cancelled gesture resets the background to normal unless the editor is
                // focused.
                if (!v.isFocused()) {
                    setBackgroundResource(R.drawable.bg_composer_editor_normal);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                v.playSoundEffect(SoundEffectConstants.CLICK);
                synchronized(lock_imageTouchDown){
                    if (mImageTouchDown != -1) {
                        for (Image s : mEditor.getEditableText().getSpans(
                                0, mEditor.length(), Image.class)) {
                            if (s.mImageRect.contains(event.getX(),
                                    event.getY()) && (mImageTouchDown == s.hashCode())) {
                                mImageTouchDown = -1;
                            } else {
                                continue;
                            }
                            // The keyboard is hidden before the resizer opens. With a range
                            // selected, a BACK key down is dispatched to the editor; with a
                            // collapsed cursor, the caret moves to the image's end. Then the
                            // cursor is hidden, and the menu is disabled in hidden mode or
                            // otherwise hidden, with focus given to the resizer.
                            InputMethodManager inputManager = (InputMethodManager)getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken() , 0);
                            
                            if (mPrevSelectionStart != mPrevSelectionEnd) {
                                mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            } else {
                                mEditor.setSelection(mEditor.getEditableText().getSpanEnd(s));
                            }
                            mResizer.setImage(s);
                            mResizer.setVisibility(View.VISIBLE);
                            mEditor.setCursorVisible(false);
                            if (mMenu.getMenuHidden()) {
                                mMenu.setEnabled(false);
                            } else {
                                mResizer.requestFocus();
                                mMenu.setVisibility(View.GONE);
                            }
                            consumed = true;
                            break;
                        }
                    } else {
                        mHtmlComponentCallback.onFocused(getCursorY(mEditor));
                    }
                }
            }
        }
        return consumed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!mDummyProcess) {
            if ((mPrevSelectionStart != mPrevSelectionEnd) &&
                    (count > 0) && (after > 0)) {
                mCommandController.onBeforeTextChanged(
                        mEditor.getEditableText(),
                        start, count, after, 2);
            } else if (mIsPasteProcessing) {
                mCommandController.onBeforeTextChanged(
                        mEditor.getEditableText(),
                        start, count, after, 1);
            } else {
                mCommandController.onBeforeTextChanged(
                        mEditor.getEditableText(),
                        start, count, after, 0);
            }
            
            if (after == 0) {
                SpanController.removeAllSpanInSection(getEditableText(), start, start + count);
                adjustLeftCursorStyle(start, start + count, start, start);
            } else if ((count != 0) && (after != 0)) {
                // need to clear all tags
                if (mIsPasteProcessing) {
                    SpanController.removeAllSpanInSection(getEditableText(), start, start + count);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!mDummyProcess) {
            if ((mPrevSelectionStart != mPrevSelectionEnd) &&
                    (before > 0) && (count > 0)) {
                mCommandController.onTextChanged(
                        mEditor.getEditableText(),
                        start, before, count, 2);
            } else if (mIsPasteProcessing) {
                mCommandController.onTextChanged(
                        mEditor.getEditableText(),
                        start, before, count, 1);
            } else {
                mCommandController.onTextChanged(
                        mEditor.getEditableText(),
                        start, before, count, 2);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        mHtmlComponentCallback.onFocused(getCursorY(mEditor));
    }
    
    /**
     * Returns the bottom of the line holding the selection start, in editor coordinates, plus
     * mEditorPositionY; a line bottom of 120 with an editor offset of 300 gives 420. The editor
     * must already have a Layout. mEditorPositionY stays -1 until calcEditorPositionY has run.
     */
    public int getCursorY(EditText editor) {
        int pos = editor.getSelectionStart();
        Layout layout = editor.getLayout();
        int line = layout.getLineForOffset(pos);
        int baseline = layout.getLineBottom(line);
        Rect r = new Rect();
        editor.getLineBounds(line, r);
        return r.bottom + mEditorPositionY;
    }
    
    public boolean isEditorFocused() {
        // false when there is no editor yet.
        return (mEditor != null) ? mEditor.isFocused() : false; 
    }

    @Override
    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }
    
    public android.text.Editable getEditableText() {
        return mEditor.getEditableText();
    }
    
    public android.text.Editable getText() {
        return mEditor.getText();
    }
    
    public HtmlEditText getEditText() {
        return mEditor;
    }
    
    public void setText(final CharSequence text) {
        mEditor.setText(text);
    }
    
    public void setSelection(int idx) {
        mEditor.setSelection(idx);
    }
    
    public void setSelection(int startIdx, int endIdx) {
        mEditor.setSelection(startIdx, endIdx);
    }

    public int length() {
        return mEditor.length();
    }
    
    public void append(CharSequence text) {
        mEditor.append(text);
    }

    public int getSelectionStart() {
        return mEditor.getSelectionStart();
    }
    
    public int getSelectionEnd() {
        return mEditor.getSelectionEnd();
    }

    /**
     * Also removes this component's own watcher, so the editor sends no text events here until
     * addTextChangedListener runs again.
     */
    public void removeTextChangedListener(TextWatcher watcher) {
        mEditor.removeTextChangedListener(watcher);
        mEditor.removeTextChangedListener(this);
    }

    /**
     * Re-adding this component after the caller's watcher keeps it last in the editor's watcher
     * list, so it is notified after the caller's watcher.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mEditor.addTextChangedListener(watcher);
        
        //Move this listener to bottom
        mEditor.removeTextChangedListener(this);
        mEditor.addTextChangedListener(this);
    }
    
    /**
     * Syncs the polled range to the live selection, so the poller sees no change on its next tick
     * and sends no menu refresh or cursor event for it.
     */
    public void setSelection() {
        mPrevSelectionStart = mEditor.getSelectionStart();
        mPrevSelectionEnd = mEditor.getSelectionEnd();
    }

    /**
     * Inserts the image span at the last polled end offset rather than the live selection, then
     * brings the keyboard back after a delay.
     */
    public void setInlineImage(EmailContent.Attachment att){
        mEditor.setSelection(mPrevSelectionEnd);
        SpanController.startImgSpan(
                mEditor.getContext(),
                att,
                mEditor.getEditableText(),
                mPrevSelectionEnd
                        );
        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
        
    }

    /**
     * Same position rule as setInlineImage, for plain text.
     */
    public void setInlineText(final CharSequence text){
        mEditor.setSelection(mPrevSelectionEnd);
        mEditor.getEditableText().insert(mPrevSelectionEnd, text);
        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
    }
    
    /**
     * Replaces the selection after ordering the ends and clamping them at 0. With no selection
     * both offsets are -1, so the text goes in at 0; a selection dragged from 7 back to 3 is
     * replaced over 3..7.
     */
    public void replaceInlineText(final CharSequence text){
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        int min = Math.max(0, Math.min(selectionStart, selectionEnd));
        int max = Math.max(0, Math.max(selectionStart, selectionEnd));

        if (min < 0) {
            min = 0;
        }
        if (max < 0) {
            max = 0;
        }

        getEditableText().replace(min, max, text); 
        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
    }

    /**
     * The controller is re-enabled as soon as SpanController returns, so only the span update
     * itself runs with commands off.
     */
    public void onFetchImgSpan(Image span, int width, int height, Drawable dr) {
        // disable command temporary
        mCommandController.onCommandDisable(true);
        SpanController.fetchImgSpan(
                getContext(),
                getEditableText(),
                span,
                width,
                height,
                dr);
        mCommandController.onCommandDisable(false);
    }
    
    public Set<String> getValidAttachmentList(boolean isSend) {
        return SpanController.getValidUriList(isSend);
    }
    

    /******************************************************************************
     * FOR DIALOG STATE
     ******************************************************************************/

    private void ExemNextFontColorDialog(int idx) {
        // Opens nothing while a "Dialog" fragment is showing. Otherwise the polled range is saved
        // as the backup, and the dialog starts from the current font or background colour,
        // depending on idx.
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            AddColorDialog dialog = (idx == MENU_FONT_COLOR)
                    ? AddColorDialog.newInstance(
                            this, getContext().getString(R.string.edit_option_font_color), idx, mCurFontColor)
                    : AddColorDialog.newInstance(
                            this, getContext().getString(R.string.edit_option_font_background_color), idx, mCurFontBgColor);
            // getContext() is cast to Activity, so this component must sit in an Activity context
            // to show dialogs.
            android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
            dialog.show(fm, "Dialog");
        }
    }

    @Override
    public void onColorDialogShow() {
        if (mBackupSelectionStart != mBackupSelectionEnd) {
            mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
        }
    }
    
    @Override
    public void onColorDialogDismiss(int idx, int pos, int color) {
        if (pos >= 0) {
            if (idx == MENU_FONT_COLOR) {
                mNextFontColor = (color | 0xff000000);
                if (Color.BLACK == mNextFontColor) {
                    SpanController.unsetMenuSpan(
                            idx, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
                } else {
                    SpanController.setMenuSpan(
                            idx, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd, mNextFontColor);
                }
                
                mCurFontColor = mNextFontColor;
                mMenu.setColor(idx, mCurFontColor);
            } else if (idx == MENU_FONT_BGCOLOR) {
                mNextFontBgColor = (color);
                if (mBaseTextBgColor == mNextFontBgColor) {
                    SpanController.unsetMenuSpan(
                            idx, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
                } else {
                    SpanController.setMenuSpan(
                            idx, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd, mNextFontBgColor);
                }
                
                mCurFontBgColor = mNextFontBgColor;
                mMenu.setColor(idx, mCurFontBgColor);
            }
        }
        
        mPrevLength = mEditor.getText().length();
        mPrevSelectionStart = mBackupSelectionStart;
        mPrevSelectionEnd = mBackupSelectionEnd;

        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
        postOnClick();
    }

    /**
     * Same guard and backup as the colour dialog, but the selection is restored right after
     * show().
     */
    private void ExemTextSizeDialog() {
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            TextSizeListDialog dialog = TextSizeListDialog.newInstance(
                    this,
                    getContext().getString(R.string.edit_option_font_size),
                    R.menu.html_editor_component_0015);
            android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
            dialog.show(fm, "Dialog");
            if (mBackupSelectionStart != mBackupSelectionEnd) {
                mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
            }
        }
    }

    @Override
    public void onTextSizeListDialogDismiss(boolean cancel, float size) {
        if (cancel == false) {
            mNextFontSize = size;

            if (1.0f == mNextFontSize) {
                SpanController.unsetMenuSpan(
                        MENU_FONT_SIZE,
                        mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
            } else {
                SpanController.setMenuSpan(
                        MENU_FONT_SIZE,
                        mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd, mNextFontSize);
            }
            mMenu.setState(MENU_FONT_SIZE, true);
            mCurFontSize = mNextFontSize;
        }
        
        mPrevLength = mEditor.getText().length();
        mPrevSelectionStart = mBackupSelectionStart;
        mPrevSelectionEnd = mBackupSelectionEnd;

        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
        postOnClick();
    }
    
    /**
     * Same guard, backup and selection restore as the text size dialog, for the attachment picker.
     */
    private void ExemAttachmentDialog() {
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            AttachmentListDialog dialog = AttachmentListDialog.newInstance(
                    this,
                    getContext().getString(R.string.edit_option_font_attachment),
                    R.menu.html_editor_component_0013);
            android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
            dialog.show(fm, "Dialog");
            if (mBackupSelectionStart != mBackupSelectionEnd) {
                mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
            }
        }
    }
    
    /**
     * Reached from the attachment list's dismissal. Any "Dialog" fragment still registered is
     * dismissed first instead of blocking the new dialog, as checkDialog would.
     */
    private void ExemAddContactDialog() {
        dismissAllDialog();
        AddContactDialog dialog = AddContactDialog.newInstance(
                this,
                getContext().getString(R.string.contact_title),
                R.menu.html_editor_component_0014);
        android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
        dialog.show(fm, "Dialog");
    }
    
    /**
     * Select modes 1001 to 1006 map to image, crop, memo, the contact dialog, schedule and map;
     * any other value does nothing. The polled state is reset from the backup either way, and the
     * keyboard comes back only on cancel.
     */
    public void onAttachmentListDialogDismiss(boolean cancel, int select_mode) {
        if (cancel == false) {
            switch(select_mode) {
            case 1001:
                mHtmlComponentCallback.getImage();
                break;
            case 1002:
                mHtmlComponentCallback.getCrop();
                break;
            case 1003:
                mHtmlComponentCallback.getMemo();
                break;
            case 1004:
                ExemAddContactDialog();
                break;
            case 1005:
                mHtmlComponentCallback.getSchedule();
                break;
            case 1006:
                mHtmlComponentCallback.getMap();
                break;
            }
        }
        
        mPrevLength = mEditor.getText().length();
        mPrevSelectionStart = mBackupSelectionStart;
        mPrevSelectionEnd = mBackupSelectionEnd;
        
        if (cancel) {
            Utility.showInputMethodWithDelayTime(getContext(), mEditor);
        }
        postOnClick();
    }

    /**
     * Starts from an empty URL. If SpanController finds a URL span for the backup range, info
     * holds the URL and that span's start and end; the backup range widens to the span, the editor
     * selects it, and the controller records a URL click for it. The dialog opens prefilled with
     * mCurUrl. Afterwards a selection is dropped with a BACK key down, and the backup range is
     * selected again.
     */
    private void ExemUrlDialog() {
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            mCurUrl = new String("");
            Object[] info = SpanController.getUrlInfo(
                    getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
            if (info[0] != null) {
                mCurUrl = new String((String)info[0]);
                mBackupSelectionStart = (Integer)info[1];
                mBackupSelectionEnd = (Integer)info[2];
                postOnClick();
                mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
                mCommandController.onMenuClick(
                        MENU_URL, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
            }
            
            AddURLDialog dialog = AddURLDialog.newInstance(
                    this,
                    getContext().getString(R.string.url_dialog_title),
                    mCurUrl);
            
            android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
            dialog.show(fm, "Dialog");
            if (mPrevSelectionStart != mPrevSelectionEnd) {
                mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
        }
    }
    
    @Override
    public void onAddContactDialogSelected(int select_mode) {
        mHtmlComponentCallback.getContact(select_mode);
    }
    
    @Override
    public void onContactDialogDismiss(boolean selected) {
        if (selected == false) {
            Utility.showInputMethodWithDelayTime(getContext(), mEditor);
        }
    }
    
    @Override
    public void onPositiveClick(String newUrl) {
        int startOff = mBackupSelectionStart;
        int endOff = mBackupSelectionEnd;

        if (TextUtils.isEmpty(newUrl)) {
            if (!TextUtils.isEmpty(mCurUrl)) {
                SpanController.unsetMenuSpan(
                        MENU_URL, mEditor.getEditableText(), startOff, endOff);
            }
            mNextUrl = newUrl;
        } else {
            if (!newUrl.contains("://")) {
                newUrl = "http://" + newUrl;
            }
            mNextUrl = newUrl;
            if (TextUtils.equals(mCurUrl, mNextUrl)) {
                //Do nothing
            } else {
                if (startOff != endOff) {
                    SpanController.removeAllSpanInSection(mEditor.getEditableText(), startOff, endOff);
                    SpanController.setMenuSpan(
                            MENU_URL, mEditor.getEditableText(), startOff, endOff, newUrl);
                } else {
                    postOnClick();
                    mBackupSelectionStart = mBackupSelectionEnd = SpanController.addUrlSpan(
                            getContext(), mEditor.getEditableText(), startOff, newUrl);
                }
            }
        }
    }
    
    @Override
    public void onURLDialogDismiss() {
        mCurUrl = mNextUrl;
        mMenu.setState(MENU_URL, true);
        
        mPrevLength = mEditor.getText().length();
        mPrevSelectionStart = mBackupSelectionStart;
        mPrevSelectionEnd = mBackupSelectionEnd;
        postOnClick();
        Utility.showInputMethodWithDelayTime(getContext(), mEditor);
    }
    
    // onClick Align Menu
    private void ExemAlignDialog() {
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            // Alignment is per paragraph, so non-empty text widens the range to whole lines: start
            // moves back to just after the previous newline, and end moves forward to the next
            // newline or to the end. In "ab\ncd\nef", a cursor at 4 gives 3..5, the "cd" line. If
            // the range changed, the controller is told, an old selection is dropped and the new
            // range selected; the current alignment is then read from that range.
            if ((mEditor.getText().length() != 0)) {
                int startOff = mBackupSelectionStart;
                int endOff = mBackupSelectionEnd;
                if ((startOff != 0)
                        && mEditor.getText().charAt(startOff - 1) != '\n') {
                    int idx = mEditor.getText().subSequence(0, startOff).toString().lastIndexOf("\n");
                    if (idx != -1) {
                        startOff = idx + 1;
                    } else {
                        startOff = 0;
                    }
                }
                if (endOff < mEditor.getText().length()
                        && (mEditor.getText().charAt(endOff) != '\n')) {
                    int idx = mEditor.getText().subSequence(endOff, mEditor.getText().length()).
                            toString().indexOf("\n");
                    if (idx != -1) {
                        endOff = endOff + idx;
                    } else {
                        endOff = mEditor.getText().length();
                    }
                }
                
                if ((startOff != mBackupSelectionStart)
                        || (endOff != mBackupSelectionEnd)) {
                    postOnClick();
                    mBackupSelectionStart = startOff;
                    mBackupSelectionEnd = endOff;
                    if (mPrevSelectionStart != mPrevSelectionEnd) {
                        mEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                    mEditor.setSelection(mBackupSelectionStart);
                    mEditor.setSelection(mBackupSelectionStart, mBackupSelectionEnd);
                    mCommandController.onMenuClick(
                            MENU_URL, mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
                }
                mCurAlign = SpanController.getAlignInfo(
                        mEditor.getEditableText(), mBackupSelectionStart, mBackupSelectionEnd);
            }

            // The three choices map 0, 1 and 2 to NORMAL, CENTER and OPPOSITE, and the check mark
            // comes from mCurAlign.
            EmailCommonDialog dialog = new EmailCommonDialog(getContext(), 4);
            dialog.setTitle("Alignment");
            dialog.setSoundEffectOnShowEnabled(false);
            String[] items = {
                    "Left",
                    "Center",
                    "Right",
            };
            int checkIdx = 0;
            checkIdx = (mCurAlign == Layout.Alignment.ALIGN_OPPOSITE)
                    ? 2
                            : (mCurAlign == Layout.Alignment.ALIGN_CENTER)
                            ? 1
                                    : 0;

            // Captured when the dialog is built, so each pick is compared with the alignment the
            // dialog opened with.
            final Layout.Alignment curAlign = mCurAlign;    
            dialog.setSingleChoiceItems(items, checkIdx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNextAlign = (which == 2)
                            ? Layout.Alignment.ALIGN_OPPOSITE
                                    : (which == 1)
                                    ? Layout.Alignment.ALIGN_CENTER
                                            : Layout.Alignment.ALIGN_NORMAL;

                    // An alignment span is added only for a changed choice; the offset
                    // addAlignSpan returns becomes both backup ends.
                    if(mNextAlign != curAlign) {
                        postOnClick();
                        mBackupSelectionStart = mBackupSelectionEnd
                                = SpanController.addAlignSpan(getContext(), mEditor.getEditableText(),
                                mBackupSelectionStart, mBackupSelectionEnd, mNextAlign);
                    }
                    
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Commits mNextAlign, which keeps its earlier value if nothing was chosen,
                    // then resets the polled state and places the caret at the backup end.
                    mCurAlign = mNextAlign;
                    mMenu.setState(MENU_ALIGNMENT, true);
                    
                    mPrevLength = mEditor.getText().length();
                    mPrevSelectionStart = mBackupSelectionStart;
                    mPrevSelectionEnd = mBackupSelectionEnd;
                    postOnClick();
                    Utility.showInputMethodWithDelayTime(getContext(), mEditor);
                    mEditor.setSelection(mBackupSelectionEnd);
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Builds a three-row chooser. The tapped row's index becomes a CustomBulletSpan over the
     * backup range, flagged inclusive at both ends so text typed at either edge is covered too.
     */
    private void ExemSimbolDialog() {
        if(checkDialog()) {
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            
            EmailCommonDialog dialog = new EmailCommonDialog(getContext(), 2);
            dialog.setTitle("Simbol");
            dialog.setSoundEffectOnShowEnabled(false);

            View innerView;
            ImageView iv;
            TextView tv;
            
            // Each row reuses the contact list item layout for an icon and a label.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            innerView = inflater.inflate(R.layout.contact_list_item, null);
            innerView.setMinimumHeight(96);
            innerView.setPadding(18, innerView.getPaddingTop(), 20, innerView.getPaddingBottom());
            innerView.setBackgroundResource(R.drawable.list_selector_background);
            iv = (ImageView)UiUtilities.getViewOrNull(innerView, R.id.drawn_menu_icon);
            if (iv != null) {
                iv.setBackgroundResource(R.drawable.dab_simbol_00);
            }
            tv = (TextView)UiUtilities.getViewOrNull(innerView, R.id.contact_name);
            tv.setDuplicateParentStateEnabled(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            if (tv != null) {
                tv.setText("nate simbol");
            }
            dialog.addView(innerView);

            innerView = inflater.inflate(R.layout.contact_list_item, null);
            innerView.setMinimumHeight(96);
            innerView.setPadding(18, innerView.getPaddingTop(), 20, innerView.getPaddingBottom());
            innerView.setBackgroundResource(R.drawable.list_selector_background);
            iv = (ImageView)UiUtilities.getViewOrNull(innerView, R.id.drawn_menu_icon);
            if (iv != null) {
                iv.setBackgroundResource(R.drawable.dab_simbol_10);
            }
            tv = (TextView)UiUtilities.getViewOrNull(innerView, R.id.contact_name);
            tv.setDuplicateParentStateEnabled(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            if (tv != null) {
                tv.setText("google simbol");
            }
            dialog.addView(innerView);
            
            innerView = inflater.inflate(R.layout.contact_list_item, null);
            innerView.setMinimumHeight(96);
            innerView.setPadding(18, innerView.getPaddingTop(), 20, innerView.getPaddingBottom());
            innerView.setBackgroundResource(R.drawable.list_selector_background);
            iv = (ImageView)UiUtilities.getViewOrNull(innerView, R.id.drawn_menu_icon);
            if (iv != null) {
                iv.setBackgroundResource(R.drawable.dab_simbol_20);
            }
            tv = (TextView)UiUtilities.getViewOrNull(innerView, R.id.contact_name);
            tv.setDuplicateParentStateEnabled(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            if (tv != null) {
                tv.setText("msn simbol");
            }
            dialog.addView(innerView);
            
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getEditableText().setSpan(
                            new CustomBulletSpan(which),
                            mBackupSelectionStart,
                            mBackupSelectionEnd,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
            // Same dismissal pattern as the alignment dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mMenu.setState(MENU_SYMBOL, true);
                    
                    mPrevLength = mEditor.getText().length();
                    mPrevSelectionStart = mBackupSelectionStart;
                    mPrevSelectionEnd = mBackupSelectionEnd;
                    postOnClick();
                    Utility.showInputMethodWithDelayTime(getContext(), mEditor);
                    mEditor.setSelection(mBackupSelectionEnd);
                }
            });
            dialog.show();
        }
    }
    
    /******************************************************************************
     * Shortcut Key Command
     ******************************************************************************/
    

    @Override
    public void shortcutMenu(int idx, int flag) {
        
        // Shortcuts act on the last polled range, not the live selection, and record the click
        // with the controller before anything else. Colour, attachment and URL open their dialogs,
        // 0 to 2 toggle spans, size steps the font, undo, redo and paging pass through, and symbol
        // and alignment do nothing.
        mCommandController.onMenuClick(
                idx,
                mEditor.getEditableText(),
                mPrevSelectionStart,
                mPrevSelectionEnd);
        
        switch(idx) {
        case MENU_FONT_COLOR:
        case MENU_FONT_BGCOLOR:
            ExemNextFontColorDialog(idx);
            break;
        case 0:
        case 1:
        case 2:
            if (mMenu.isOn(idx)) {
                mMenu.setState(idx, false);
                SpanController.unsetMenuSpan(
                        idx, mEditor.getEditableText(), mPrevSelectionStart, mPrevSelectionEnd);
            } else {
                mMenu.setState(idx, true);
                SpanController.setMenuSpan(
                        idx, mEditor.getEditableText(), mPrevSelectionStart, mPrevSelectionEnd, 0);
            }
            postOnClick();
            break;
        case MENU_FONT_SIZE:
            // Size shortcuts skip the dialog but reuse its dismiss handler, which applies the
            // change to the backup range, so that range is set first.
            mBackupSelectionStart = mPrevSelectionStart;
            mBackupSelectionEnd = mPrevSelectionEnd;
            // flag 0 shrinks the font, any other value enlarges it
            if(flag == 0) {
                // Shrinking stops at 0.5 and growing at 1.5. The step is 0.3 when the size equals
                // 0.8 or 1.5 while shrinking, or 0.5 or 1.2 while growing, and 0.2 otherwise; for
                // example, 1.5 shrinks by 0.3 and 1.0 shrinks by 0.2.
                if (mCurFontSize != 0.5f) {
                    float newSize = (mCurFontSize == 0.8f || mCurFontSize == 1.5f) ? mCurFontSize - 0.3f : mCurFontSize - 0.2f; 
                    onTextSizeListDialogDismiss(false, newSize);
                }
            } else {
                if (mCurFontSize != 1.5f) {
                    float newSize = (mCurFontSize == 0.5f || mCurFontSize == 1.2f) ? mCurFontSize + 0.3f : mCurFontSize + 0.2f; 
                    onTextSizeListDialogDismiss(false, newSize);
                }
            }
            break;
            
        case MENU_SYMBOL:
            break;
        case MENU_ATTACHMENT:
            ExemAttachmentDialog();
            break;
        case MENU_URL:
            ExemUrlDialog();
            break;
        case MENU_ALIGNMENT:
            break;
            
        case MENU_UNDO:
            mCommandController.onUndo(mEditor);
            break;
            
        case MENU_REDO:
            mCommandController.onRedo(mEditor);
            break;
            
        case MENU_PAGEUP:
            mMenu.menuPageUp();
            break;
            
        case MENU_PAGEDOWN:
            mMenu.menuPageDown();
            break;
            
        default:
            break;
        }
    }
    
    /**
     * This class's own version of the check that save and restore overrides call through; only
     * this class's onSaveInstanceState and onRestoreInstanceState set the bit.
     */
    private static final int SAVE_STATE_CALLED = 0x20000;
    private int mPrivateFlags = 0;
    
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        if (this.getId() == View.NO_ID) {
            return;
        }
        Parcelable state = container.get(this.getId());
        if (state != null) {
            this.mPrivateFlags &= ~SAVE_STATE_CALLED;
            onRestoreInstanceState(state);
            if ((this.mPrivateFlags & SAVE_STATE_CALLED) == 0) {
                throw new IllegalStateException(
                        "Derived class did not call super.onRestoreInstanceState()");
            }
        }
    }


    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (this.getId() == View.NO_ID) {
            return;
        }
        
        this.mPrivateFlags &= ~SAVE_STATE_CALLED;
        Parcelable state = onSaveInstanceState();
        if ((this.mPrivateFlags & SAVE_STATE_CALLED) == 0) {
            throw new IllegalStateException(
                    "Derived class did not call super.onSaveInstanceState()");
        }
        if (state != null) {
            container.put(this.getId(), state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        this.mPrivateFlags |= SAVE_STATE_CALLED;
        if (mResizer.getVisibility() == View.VISIBLE) {
            mResizer.setVisibility(View.GONE);
            mEditor.setCursorVisible(true);
            if (mMenu.getMenuHidden()) {
                mMenu.setEnabled(true);
            } else {
                mMenu.setVisibility(View.VISIBLE);
            }
        }
        
        dismissAllDialog();
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        this.mPrivateFlags |= SAVE_STATE_CALLED;
        super.onRestoreInstanceState(state);
    }

    /**
     * Also called from onDetachedFromWindow. Dialogs are dismissed and every listener detached
     * before the poller is stopped and the children cleared. mHtmlComponentCallback is
     * EmptyCallback afterwards.
     */
    public void clear() {
        dismissAllDialog();
        mEditor.removeTextChangedListener(this);
        mEditor.setCallback(null);
        mEditor.setOnKeyListener(null);
        mEditor.setOnKeyShortcutListener(null);
        mEditor.setOnTouchListener(null);
        mEditor.setOnFocusChangeListener(null);
        mResizer.setCallback(null);
        mHtmlComponentCallback = EmptyCallback.INSTANCE;

        // cancel plus removeCallbacks leaves no queued run, and nulling the field lets
        // onAttachedToWindow build a new poller.
        if (mCursorWatcherThread != null) {
            mCursorWatcherThread.cancel();
            mCursorWatcherThread.removeCallbacks(mCursorWatcherThread);
            mCursorWatcherThread = null;
        }
        
        // Detaching needs the manager, so it runs before the manager is dropped.
        detachClipboardListener();
        mClipboardManager = null;

        // The controller's commands and then the editor, menu and resizer are cleared last, once
        // nothing can call back into them.
        mCommandController.clearCommand();
        
        mEditor.clear();
        mMenu.clear();
        mResizer.clear();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mEditor.requestFocus();
            mEditor.onTouchEvent(event);
        }
        return true;
    }
    
    /**
     * Looks up the fragment tagged "Dialog", the tag the Exem dialog openers use with show(), and
     * dismisses it if present.
     */
    private void dismissAllDialog() {
        android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fm.findFragmentByTag("Dialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
    
    /**
     * true when no "Dialog" fragment is present; each Exem opener except the contact dialog checks
     * this before showing.
     */
    private boolean checkDialog() {
        android.app.FragmentManager fm = ((Activity)getContext()).getFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fm.findFragmentByTag("Dialog");
        return (dialogFragment != null)
                ? false
                        : true;
    }

    public void onMenuPageUp() {
        mHtmlComponentCallback.onMenuPageUp();
    }


    public void onMenuPageDown() {
        mHtmlComponentCallback.onMenuPageDown();
    }
    
    /**
     * Sum of the editor's top and each ancestor's top, up to and including the first ScrollView or
     * the root view; -1 until the first calculation. getCursorY adds it to line positions.
     */
    private int mEditorPositionY = -1;
    /**
     * Walks up from the editor, adding each parent's getTop and stopping after the first
     * ScrollView or the root, whose own top is included. getTop ignores scrolling, so the result
     * is the editor's place in the scrolled content plus the ScrollView's own top. The editor's
     * focus listener recomputes it on every focus change.
     */
    public void calcEditorPositionY(){
        if (mEditor != null) {
            View child = (View)mEditor;
            mEditorPositionY = mEditor.getTop();
            View rootView = child.getRootView();
            
            ViewParent parent = null;
            do {
                if (parent!= null && parent instanceof View) {
                    child = (View)parent;
                    mEditorPositionY += child.getTop();
                }
            
                if ((parent != null && rootView == parent) || (parent instanceof ScrollView)) {
                    break;
                }
                parent = child.getParent();
            } while (parent != null);
        }
    }
}
