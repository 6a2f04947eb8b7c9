package com.android.email.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.nitro.ink.IRegion;
import com.amazon.nitro.ink.InkGestureListener;
import com.amazon.nitro.ink.NitroGesture;
import com.amazon.nitro.ink.NitroManager;
import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.ink.StylusEvent;
import com.android.email.R;
import com.android.email.util.EmailNitroUtils;
import com.android.email.widget.InkCanvasDelegate;
import com.android.email.widget.InkCanvasListener;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * Ink canvas that slides up over its container. It tracks whether the ink is new or edits an
 * existing note, and turns stylus taps on its buttons into clicks.
 */
public class MessageComposeInkCanvas extends PimNoteCanvas {
    /**
     * Filename name to save
     */
    private static final String FILENAME_NAME = "inkImage";
    private static final String NITRO_SYSTEM_SERVICE = "nitro";
    private static final String TAG = MessageComposeInkCanvas.class.getSimpleName();
    // status of editing note
    public static enum CanvasMode {
        EDIT_MODE, NEW_MODE;
    }
    /**
     * Set by the first instance in the process. Later instances reuse the animation duration read
     * then.
     */
    private static boolean sInit;

    /**
     * Duration of the ink canvas animation
     */
    private static int sInkAnimationDuration;

    // current pim note view
    private PimNoteView mNoteView;

    // current status of editing note
    private CanvasMode mMode = CanvasMode.NEW_MODE;

    private Context mContext;

    // ink canvas listener to interact with Activity
    private InkCanvasListener mInkListener;

    private boolean mIsFullScreen;

    // subject view on the canvas
    private TextView mTitleView;

    private String mUntitledString;

    // ink canvas delegate to get the information from Activity
    private InkCanvasDelegate mInkDelagate;

    /**
     * Tappable menu items
     */
    private ArrayList<InkCanvasMenuItem> mTappableItems = new ArrayList<InkCanvasMenuItem>();

    private ButtonInkListener mButtonListener = new ButtonInkListener();

    private InkCanvasMenuItem mInkDone = new InkCanvasMenuItem();
    private InkCanvasMenuItem mInkUndo = new InkCanvasMenuItem();
    private InkCanvasMenuItem mInkCancel = new InkCanvasMenuItem();
    private InkCanvasMenuItem mInkMaximize = new InkCanvasMenuItem();
    private InkCanvasMenuItem mInkMinimize = new InkCanvasMenuItem();

    /**
     * Region handle for menu buttons
     */
    private IRegion mRegion;
    /**
     * nitro manager to access ink button
     */
    private NitroManager mNitroManager;

    /**
     * The current id of the ink that is displayed.
     */
    private String mCurrentId;

    /**
     * onClick calls for buttons
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ink_done:
                    // The save runs in the background, so onInkFinished fires before onInkSaved or
                    // onInkModified.
                    new SaveInkAsyncTask().execute();
                    mInkListener.onInkFinished();
                    break;
                case R.id.ink_undo:
                    mNoteView.getNoteController().undo();
                    break;
                case R.id.ink_cancel:
                    // isEditing is read before resetInkView switches back to NEW_MODE, so the
                    // listener sees the mode that was cancelled.
                    mInkListener.onInkCanceled(isEditing());
                    resetInkView();
                    break;
                case R.id.ink_minimize:
                case R.id.ink_maximize:
                    // Both buttons share one toggle, and only one of them is visible at a time.
                    changeCanvasSize(!mIsFullScreen);
                    break;
            }
        }
    };

    /**
     * Margin of the ink canvas from left/right edge of the containing view
     */
    private float mInkCanvasMarginHorizontal;

    /**
     * Ink canvas translation from the bottom edge of the containing view
     */
    private float mInkCanvasTranslationY;

    public MessageComposeInkCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageComposeInkCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageComposeInkCanvas(Context context) {
        super(context);
        init(context);
    }

    private static void initStatic(Resources res) {
        sInit = true;
        sInkAnimationDuration = res.getInteger(R.integer.ink_canvas_animation_duration);
    }

    private void init(Context ctx) {
        mContext = ctx;
        Resources res = ctx.getResources();
        if (!sInit) {
            initStatic(res);
        }

        mInkCanvasTranslationY = res.getDimension(R.dimen.ink_canvas_translate_y);
        mInkCanvasMarginHorizontal = res.getDimension(R.dimen.message_compose_ink_margin);
        mUntitledString = res.getString(R.string.ink_canvas_untitled);

        // Inflating must come first, because the lookups below find children of this layout.
        LayoutInflater.from(ctx).inflate(R.layout.ink_canvas, this);

        mNoteView = (PimNoteView) findViewById(R.id.note_view);
        mTitleView = (TextView) findViewById(R.id.ink_title);

        mInkDone.setItemView(findViewById(R.id.ink_done));
        mInkUndo.setItemView(findViewById(R.id.ink_undo));
        mInkMaximize.setItemView(findViewById(R.id.ink_maximize));
        mInkMinimize.setItemView(findViewById(R.id.ink_minimize));
        mInkCancel.setItemView(findViewById(R.id.ink_cancel));

        mNoteView.setIsScrollable(true);

        mNoteView.setNoteViewAttributes(5);
    }

    /**
     * Fetches the nitro manager and creates the note book when the view is attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        // attachOrDetachInkButtons uses the manager without a null check, so the canvas must be
        // attached before it is shown.
        mNitroManager = (NitroManager)mContext.getSystemService(NITRO_SYSTEM_SERVICE);

        // create a new book in asynctask
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread, and this method does not wait for it.
                mNoteView.getNoteController().createBook();
                return null;
            }
        }.execute();

        super.onAttachedToWindow();
    }

    /**
     * clears current ink canvas for new ink edit.
     */
    public void clearInkCanvas() {
        // Also returns to normal size and forgets the id, so the next save creates a new note.
        mNoteView.getNoteController().clearNoteModel();
        changeCanvasSize(false);
        mMode = CanvasMode.NEW_MODE;
        mCurrentId = null;
    }

    @Override
    public boolean editNote(String id) {
        // Cleared first, so a null id leaves an empty canvas in NEW_MODE and returns false.
        clearInkCanvas();
        boolean isEditable = id != null;
        if (isEditable) {
            mCurrentId = id;
            mNoteView.getNoteController().loadNote(id);

            // set current mode to edit mode.
            mMode = CanvasMode.EDIT_MODE;
        }

        return isEditable;
    }

    /**
     * Finishes and returns a bitmap of current canvas.
     */
    public Bitmap finish() {
        // Returns null when the cropped image is null. A wider image is scaled down whole: 1200x400
        // with a maximum of 800 becomes 800x266.
        Bitmap image = mNoteView.getImageAutoCrop();
        Bitmap bitmap = null;
        if (image != null) {
            // scale the bitmap to fit into maximum allowed width
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int allowedWidth = mInkDelagate.getMaximumImageWidth();
            if (allowedWidth < imageWidth) {
                imageHeight = Math.max(1, imageHeight * allowedWidth / imageWidth);
                image = Bitmap.createScaledBitmap(image, allowedWidth, imageHeight, false);
                imageWidth = allowedWidth;
            }
            bitmap = EmailNitroUtils.addTapToEditPadding(mContext, image);
        }

        return bitmap;
    }

    /**
     * reset the current ink canvas.
     */
    private void resetInkView() {
        mMode = CanvasMode.NEW_MODE;
    }

    /**
     * Returns whether or not we are currently editing.
     */
    private boolean isEditing() {
        return mMode == CanvasMode.EDIT_MODE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps touches from reaching views underneath the canvas.
        super.onTouchEvent(event);
        // consume all touch events on the canvas.
        return true;
    }

    private void startTranslationAnimation(float from, float to, Animator.AnimatorListener listener) {
        // Jumps to from first, so the animation starts there whatever the current translation is.
        setTranslationY(from);

        animate().translationY(to).setDuration(sInkAnimationDuration).setListener(listener);
    }

    /**
     * Changes ink size to fullscreen or set to original size.
     */
    private void changeCanvasSize(boolean fullscreen) {
        // Does nothing if the size already matches, so buttons are not flipped and the animation
        // is not restarted.
        if (mIsFullScreen != fullscreen) {
            mIsFullScreen = fullscreen;

            mInkMaximize.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
            mInkMinimize.setVisibility(mIsFullScreen ? View.VISIBLE : View.GONE);

            // Full screen sits at 0, and normal size sits mInkCanvasTranslationY lower. With an
            // offset of 200, maximizing animates 200 to 0.
            startTranslationAnimation(mIsFullScreen ? mInkCanvasTranslationY : 0,
                    mIsFullScreen ? 0 : mInkCanvasTranslationY, null);
        }
    }

    /**
     * Sets the ink canvas listener
     */
    @Override
    public void setInkCanvasListener(InkCanvasListener listener) {
        mInkListener = listener;
    }

    /**
     * Sets the current delegate that implemented {@link InkCanvasDelegate}
     */
    @Override
    public void setInkCanvasDelegate(InkCanvasDelegate delegate) {
        mInkDelagate = delegate;
    }

    /**
     * Sets subject line to canvas.
     */
    public void setSubjectLine(String subjectLine) {
        // A null or empty subject shows the untitled text.
        if (TextUtils.isEmpty(subjectLine)) {
            mTitleView.setText(mUntitledString);
        } else {
            mTitleView.setText(subjectLine);
        }
    }

    /**
     * Update the current view according to ink canvas listener
     */
    @Override
    public void onInkStateChanged(final boolean isShown, String subjectLine) {
        setEnabled(isShown);

        if (isShown) {
            setSubjectLine(subjectLine);

            // clear current ink canvas not in edit mode
            if (mMode != CanvasMode.EDIT_MODE) {
                clearInkCanvas();
            }
        }

        // Showing slides from the container height to the normal offset. Hiding slides from the
        // current offset (0 at full screen) down to the container height. With height 1000 and
        // offset 200, showing animates 1000 to 200.
        int animationHeight = mInkDelagate.getContainerHeight();
        float from = isShown ? animationHeight : (mIsFullScreen ? 0 : mInkCanvasTranslationY);
        float to = isShown ? mInkCanvasTranslationY : animationHeight;
        startTranslationAnimation(from, to, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Notified on end only, not on cancel.
                mInkListener.onInkStateAnimationEnd(isShown);

                requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Buttons become tappable at once, not when the animation ends.
        attachOrDetachInkButtons(isShown);
    }

    /**
     * Updates dimension offsets according to the new orientation.
     */
    @Override
    public void onOrientationChanged() {
        // update dimension offsets
        Resources res = mContext.getResources();
        mInkCanvasMarginHorizontal = res.getDimension(R.dimen.message_compose_ink_margin);
        mInkCanvasTranslationY = res.getDimension(R.dimen.ink_canvas_translate_y);

        // Update Y translation
        setTranslationY(mInkCanvasTranslationY);

        // Update ink canvas margins
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Only the side margins change. Top and bottom are kept.
        layoutParams.setMargins((int) mInkCanvasMarginHorizontal, layoutParams.topMargin,
                (int) mInkCanvasMarginHorizontal, layoutParams.bottomMargin);
    }

    /**
     * Attach or detach ink buttons
     */
    private void attachOrDetachInkButtons(boolean isShown) {

        // create regions for proper ink state
        if (isShown) {
            // Each show creates a new region. The previous one was removed on hide.
            mRegion = mNitroManager.createRegion(MessageComposeInkCanvas.this);

            mRegion.setInkListener(mButtonListener);

            mInkCancel.enableButton();
            mInkDone.enableButton();
            mInkUndo.enableButton();
            mInkMaximize.enableButton();
            mInkMinimize.enableButton();
        } else {
            if (mRegion != null) {
                // The listener is cleared before removal, so no further taps arrive for this
                // region.
                mRegion.setInkListener(null);
                mRegion.remove();
            }

            mInkCancel.disableButton();
            mInkDone.disableButton();
            mInkUndo.disableButton();
            mInkMaximize.disableButton();
            mInkMinimize.disableButton();

            // Buttons go back to the normal-size pair.
            mInkMaximize.setVisibility(View.VISIBLE);
            mInkMinimize.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an image in ink canvas.
     */
    @Override
    public void createInkImage(final InlineImageSpan span) {
        // The cast requires a BitmapDrawable. The copy runs in the background, and the clipping is
        // placed at 0,0 on the main thread.
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                return EmailNitroUtils.copyStream(mContext,
                        ((BitmapDrawable) span.getDrawable()).getBitmap());
            }

            @Override
            protected void onPostExecute(Uri result) {
                mNoteView.getNoteController().addImageClipping(result, 0, 0);

                // set current mode to edit mode
                mMode = CanvasMode.EDIT_MODE;
            }
        }.execute();
    }

    /**
     * Menu items
     */
    private class InkCanvasMenuItem {
        /**
         * mBounds is reused by every hit test.
         */
        public View mButton;
        public Rect mBounds = new Rect();

        public void setItemView(View v) {
            mButton = v;
            mButton.setOnClickListener(mOnClickListener);
        }

        public void setVisibility(int visibility) {
            mButton.setVisibility(visibility);
        }

        public void enableButton() {
            // Only listed items can be hit by stylus taps.
            mTappableItems.add(this);
        }

        public void disableButton() {
            mTappableItems.remove(this);
        }

        public boolean isInHitRect(float relativeX, float relativeY) {
            // The visible rect is in the button's own coordinates, and the offset moves it into
            // its parent's. For example, (0,0,48,48) at x=100,y=20 becomes (100,20,148,68).
            mButton.getLocalVisibleRect(mBounds);
            mBounds.offset((int) mButton.getX(), (int) mButton.getY());
            return mBounds.contains((int) relativeX, (int) relativeY);
        }
    }

    /**
     * Inner class to save ink image
     */
    private class SaveInkAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // NEW_MODE always creates a note. EDIT_MODE saves when an id is known and otherwise
            // creates one, as after createInkImage, which sets EDIT_MODE without an id.
            if (mMode == CanvasMode.NEW_MODE) {
                mCurrentId = mNoteView.getNoteController().createNote();
            } else if (mMode == CanvasMode.EDIT_MODE) {
                if (mCurrentId != null) {
                    mNoteView.getNoteController().saveNote();
                } else {
                    mCurrentId = mNoteView.getNoteController().createNote();
                }
            }

            return finish();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // if we are editing
            if (isEditing()) {
                // Edit mode reports a modification even when the note was just created here.
                mInkListener.onInkModified(mCurrentId, result, FILENAME_NAME);
            } else { // create new images
                mInkListener.onInkSaved(mCurrentId, result, FILENAME_NAME);
            }
            // Back to NEW_MODE, so the next show clears the canvas.
            resetInkView();
        }
    }

    private class ButtonInkListener extends InkGestureListener {

        @Override
        public void onStrokeData(Stroke[] strokeEvents, NitroGesture[] gestures) {

            // Only the first gesture is checked, and anything but a tap is ignored.
            if (gestures[0] != NitroGesture.TAP) {
                return;
            }

            for (final InkCanvasMenuItem item : mTappableItems) {
                // fire click event for the hit tap event
                if (item.isInHitRect(strokeEvents[0].getX(0), strokeEvents[0].getY(0))) {
                    // The click runs on the main thread because it touches views.
                    Utility.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            item.mButton.callOnClick();
                        }
                    });
                    break;
                }
            }

        }

        @Override
        public void onStylusData(StylusEvent[] stylusEvents, boolean endStroke) {
        }
    }
}
