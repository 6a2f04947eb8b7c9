/*
 * Adds toolbar-driven rich-text styling and inline images to an EditText. The view is its own
 * TextWatcher: onTextChanged notes single-character deletions and other edits, onSelectionChanged
 * uses that note to tell typing from cursor moves, and afterTextChanged applies every toolbar
 * effect to the range from mStyleStart to the cursor. setToolbar must run before applyEffect,
 * toggleEffect, toggleToolbar or isToolbarVisible, which use mToolbar without a null check. Each
 * inline image is a one-space stub carrying an InlineImageSpan, followed by a newline. A short tap
 * is hit-tested against span positions taken from the Layout, and a DELETE tap removes that stub.
 */
package com.android.email.widget.richtext;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.email.R;
import com.android.email.view.InlineImageSpan;

import java.util.Collection;

/**
 * {@link EditText} with rich-text editing functions such as bold, italic, etc.
 * Use one of these methods to style a selected text:
 * <li><code>{@link #applyEffect(Effect)}</code>
 * <li><code>{@link #toggleEffect(Effect)}</code>
 */
public class RichEditText extends EditText implements TextWatcher {

   /**
    * Lets the host take over the context-menu paste; returning true consumes it, and false lets
    * the default paste run.
    */
   public interface OnContextMenuClickListener {
   	 boolean paste();
   }
    /**
     * Slide duration used by both showToolbar and hideToolbar.
     */
    private static final int DURATION = 500; // millisecond
    /**
     * Largest Manhattan distance (|dx| + |dy|) between down and up that still counts as a tap;
     * moving 12 right and 9 down sums to 21, which is over the limit.
     */
    private static final float TAP_EVENT_MAX_OFFSET = 20.0f;
    /**
     * Its length sets both the span range in insertInlineSpanAtPosition and the range deleted in
     * removeInlineImage.
     */
    private static final String INLINE_IMAGE_STUB = " "; // character the inline image is drawn over

    /**
     * Bit that enableSpellCheck clears or sets in the input type.
     */
    private static final int FLAG_NO_CHECK = 0x80000;

    private static final String PROP_TOOLBAR_LEFT = "toolbarLeftAnim";
    private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.75f);

    private Toolbar mToolbar;
    /**
     * Start offset of the range that afterTextChanged styles; it is moved by selection changes, by
     * getSelection and by afterTextChanged itself.
     */
    int mStyleStart;

    /**
     * Cursor offset after the last selection change or effect pass; afterTextChanged compares the
     * new cursor with it to detect multi-character insertions.
     */
    private int mCursorLoc;
    /**
     * Set by onTextChanged for non-deletion edits so the selection change that follows does not
     * refresh the toolbar or reset mStyleStart.
     */
    private boolean mTextChanged;
    /**
     * Set when an edit removes exactly one character; read and cleared once by afterTextChanged.
     */
    private boolean mDeleteKey;
    private boolean mSkipEffect; // Do not take effect when true

    /**
     * Set on the first ACTION_DOWN and cleared on up or any other unhandled action, so mDownX and
     * mDownY hold the start of the current gesture.
     */
    private boolean mOnDownEvent;
    private float mDownX;
    private float mDownY;

    /**
     * Color applied by responseInline to existing text and shown on the color button.
     */
    private int mRespondInlineColor;
    private OnContextMenuClickListener mOnContextMenuClickListener;

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Registering itself routes every edit, including its own inserts, through onTextChanged
        // and afterTextChanged.
        addTextChangedListener(this);
        mRespondInlineColor = context.getResources().getColor(R.color.respond_inline);
    }

    /**
     * Only the first selection change after an edit is skipped, because the flag is cleared here
     * each time; mCursorLoc is updated in every case.
     */
    @Override protected void onSelectionChanged(int selStart, int selEnd) {
        if (mToolbar != null && !mTextChanged) {
            mToolbar.updateButtons(selStart, selEnd);
            mStyleStart = selStart;
        }
        mTextChanged = false;
        mCursorLoc = selStart;
    }

    /** Returns spans of a given class within the current selection */
    public <T> T[] getSpans(Class<T> spanClass) {
        final Effect.TextSelection selection = new Effect.TextSelection(getSelectionStart(), getSelectionEnd());
        return getText().getSpans(selection.start, selection.end, spanClass);
    }

    /**
     * A net loss of exactly one character, as with backspace, counts as a delete. Other edits are
     * checked for lying next to an inline image, unless the inserted text is a lone newline.
     */
    @Override public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        mTextChanged = false;
        if (lengthBefore - lengthAfter == 1) {
            mDeleteKey = true;
        } else {
            if (!"\n".equals(text.subSequence(start, start + lengthAfter).toString())) {
                Editable editable = getEditableText();

                // Determines if the text was typed next to an InlineImageSpan.  If true then a
                // newline will be added before/after the inline-image so the inline-image can be
                // deleted properly.
                int selectPos = -1;
                int newlinePos = -1;
                // Typing "a" just after a stub at offset 3 gives start 4; the span found over 3..4
                // puts a newline at 4, between the image and "a". Typing before a stub shifts the
                // stub to start + 1, so the newline goes there and the cursor moves to sit after
                // the typed text.
                if (editable.getSpans(start - 1, start, InlineImageSpan.class).length > 0) {
                    // user is typing right after an InlineImageSpan
                    newlinePos = start;
                } else if (editable.getSpans(start + 1, start + 2, InlineImageSpan.class).length > 0) {
                    // user is typing right before an InlineImageSpan
                    selectPos = start + 1;
                    newlinePos = start + 1;
                }

                // This insert re-enters onTextChanged; the lone-newline check above keeps that
                // nested call from adding yet another newline.
                if (newlinePos >= 0) {
                    editable.insert(newlinePos, "\n");
                }
                if (selectPos >= 0) {
                    setSelection(selectPos);
                }
            }
            mTextChanged = true;
        }
    }

    public void applyEffect(Effect effect) {
        // Uses the toolbar's current value for the effect; getSelection also moves mStyleStart to
        // the selection start.
        effect.apply(getText(), getSelection(), mToolbar.getValue(effect));
    }

    /**
     * Has a side effect: mStyleStart is moved to the selection start, so later typing is styled
     * from there.
     */
    private Effect.TextSelection getSelection() {
        Effect.TextSelection textSelection = new Effect.TextSelection(getSelectionStart(), getSelectionEnd());
        mStyleStart = textSelection.start;
        return textSelection;
    }

    /** Toggles an effect for current selection */
    public void toggleEffect(Effect<Boolean> effect) {
        // Negates the toolbar's current value, so an unset or non-Boolean value turns the effect
        // on.
        effect.apply(getText(), getSelection(), !getBooleanValue(mToolbar.getValue(effect)));
    }

    /**
     * Null or a non-Boolean value counts as false.
     */
    private boolean getBooleanValue(Object value) {
        return value != null && value instanceof Boolean && (Boolean) value;
    }

    /**
     * Links toolbar and editor both ways, starts the toolbar hidden, and wires its close, clear
     * and spell-check actions.
     */
    void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (toolbar != null) {
            toolbar.setRichEditText(this);
            toolbar.setVisibility(GONE);
            toolbar.setOnToolbarActionListener(new Toolbar.OnToolbarActionListener() {
                public void onClosed(Toolbar toolbar, View view) {
                    hideToolbar();
                }

                public void onClear(Toolbar toolbar, View view) {
                    // Clear resets the toolbar's values, then strips every ParcelableSpan and
                    // every ListItemSpan from the whole text, not just the selection.
                    mToolbar.reset();
                    Editable editable = getText();
                    for (ParcelableSpan span : editable.getSpans(0, editable.length(), ParcelableSpan.class)) {
                        editable.removeSpan(span);
                    }
                    for (ListItemSpan span : editable.getSpans(0, editable.length(), ListItemSpan.class)) {
                        editable.removeSpan(span);
                    }
                }

                public void onSpellCheck(Toolbar toolbar, View view) {
                    // Only a ToggleButton's checked state changes spell checking; other views are
                    // ignored.
                    if (view instanceof ToggleButton) {
                        enableSpellCheck(((ToggleButton) view).isChecked());
                    }
                }
            });
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    public void afterTextChanged(Editable s) {
        // The deletion flag is read and cleared before anything else, so it applies only to this
        // edit even when effects are skipped.
        final boolean deleting = mDeleteKey;
        mDeleteKey = false;
        if (mToolbar != null && !mSkipEffect) {
            int end = getSelectionStart();
            // No cursor gives -1, which is treated as offset 0.
            if (end < 0) {
                end = 0;
            }

            // If the cursor was at 5 and a 3-character paste moved it to 8, then 8 - 5 = 3 > 1 and
            // styling starts at 5, covering all the pasted text. If mStyleStart lies past the
            // cursor, styling restarts one character before it: cursor 4 gives 3, and cursor 0
            // gives 0.
            if (end - mCursorLoc > 1) {
                // More than one character was added, style from the previous cursor location
                mStyleStart = mCursorLoc;
            } else if (mStyleStart > end) {
                // Moved cursor to the left
                mStyleStart = end > 0 ? end - 1 : 0;
            }

            // A deletion only refreshes the buttons from the new cursor. Any other edit applies
            // every effect in the toolbar's view map with its current value, so typed text takes
            // on the active styles.
            if (!deleting) {
                Collection<Effect> effects = mToolbar.mViewMap.values();
                Effect.TextSelection selection = new Effect.TextSelection(mStyleStart, end);
                for (Effect effect : effects) {
                    effect.apply(s, selection, mToolbar.getValue(effect));
                }
            } else {
                mToolbar.updateButtons(end, getSelectionEnd());
            }

            // Saved only when effects run, so edits made while skipping do not move this baseline.
            mCursorLoc = end;
        }
    }


    /** Handles hardware keyboard effect shortcuts */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isCtrlPressed() && mToolbar != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_B:
                    toggleEffect(mToolbar.getBoldEffect());
                    return true;
                case KeyEvent.KEYCODE_I:
                    toggleEffect(mToolbar.getItalicEffect());
                    return true;
                case KeyEvent.KEYCODE_U:
                    toggleEffect(mToolbar.getUnderlineEffect());
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the rich-text toolbar's visibility
     *
     * @return boolean true if toolbar is now visible else false
     */
    public boolean toggleToolbar() {
        if (isToolbarVisible()) {
            hideToolbar();
            return false;
        }
        showToolbar();
        return true;
    }

    void showToolbar() {
        mToolbar.setVisibility(VISIBLE);
        // The toolbar starts one editor width to the right, then slides to offset 0 over DURATION.
        mToolbar.setTranslationX(getMeasuredWidth());
        mToolbar.animate().withLayer().setDuration(DURATION).translationX(0).start();
    }

    void hideToolbar() {
        // Visibility becomes GONE only in the end action, so the toolbar stays visible while it
        // slides out.
        mToolbar.animate().withLayer().setDuration(DURATION).withEndAction(new Runnable() {
            public void run() {
                mToolbar.setVisibility(GONE);
            }
        }).translationX(getMeasuredWidth()).start();
    }

    /**
     * Suspends effects so afterTextChanged leaves the appended text alone. It recolors all
     * existing text, from 0 to the length before the append, to the respond color, then shows that
     * color on the effect's hooked button if there is one.
     */
    public void responseInline(String inlineText) {
        if (mToolbar != null) {
            // Suspend effects while appending the text
            skipEffect(true);

            // Set foreground color
            ForegroundColorEffect foregroundColorEffect = mToolbar.getForegroundColorEffect();
            Editable editable = getText();
            final int length = editable.length();
            final Effect.TextSelection selection = new Effect.TextSelection(0, length);
            foregroundColorEffect.replaceBaseColor(editable, selection, mRespondInlineColor);
            editable.append(inlineText);
            View hookedView = foregroundColorEffect.mHookedView;
            if (hookedView != null) {
                // The hooked view is cast to ValueButton, so it must be one when it is set.
                ValueButton valueButton = (ValueButton)hookedView;
                valueButton.setValue(mRespondInlineColor);
            }
            skipEffect(false);
        }
    }

    private void enableSpellCheck(boolean enabled) {
        if (enabled) {
            // Spell checking on clears the bit, and off sets it; other input-type bits are kept.
            setInputType(getInputType() & ~FLAG_NO_CHECK);
        } else {
            setInputType(getInputType() | FLAG_NO_CHECK);
        }
    }

    /**
     * When set true, toolbar effects are not applied to changed text.
     * This method is useful when changing styles, in which case implicitly applying select styles
     * may be undesired, especially when toggling styles.
     */
    public void skipEffect(boolean flag) {
        mSkipEffect = flag;
    }

    public boolean isToolbarVisible() {
        // Needs a toolbar; there is no null check.
        return mToolbar.getVisibility() == VISIBLE;
    }

    private void insertInlineSpanAtCursor(InlineImageSpan inlineImageSpan) {
        // -1 means no cursor, so the image goes at offset 0.
        int selectStart = getSelectionStart();
        // selectionStart is -1 when there is no cursor
        if (selectStart < 0) selectStart = 0;
        insertInlineSpanAtPosition(inlineImageSpan, selectStart);
    }

    /**
     * Inserts the stub, spans it exclusive-exclusive so text typed at either edge stays unstyled
     * by the image, then adds a newline right after it at position + 1.
     */
    private void insertInlineSpanAtPosition(InlineImageSpan inlineImageSpan, int position) {
        final int stubLength = INLINE_IMAGE_STUB.length();
        final Editable editable = getText();
        editable.insert(position, INLINE_IMAGE_STUB);
        editable.setSpan(inlineImageSpan, position, position + stubLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(position + 1, "\n");
    }

    /**
     * Width available for content, excluding horizontal padding
     */
    private int getMaximumWidth() {
        // getWidth is zero before layout, so spans created earlier get a non-positive width.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private InlineImageSpan createInlineImageSpan(Bitmap bitmap, String name, boolean editable, String savedId) {
        InlineImageSpan span = new InlineImageSpan(
                getContext(),
                getMaximumWidth(),
                bitmap,
                name,
                editable);
        span.setSavedId(savedId);
        return span;
    }

    /** This Function is called when an image is pasted */
    public void pasteEditableImage(Bitmap bm, String name, String savedId) {
        // A null bitmap is ignored and nothing is inserted.
        if (bm != null) {
            // Canvas will draw nothing if bitmap is null
            final InlineImageSpan span = createInlineImageSpan(bm, name, true, savedId);
            insertInlineSpanAtCursor(span);
        }
    }

    public void replaceEditableImage(InlineImageSpan span, Bitmap bm, String name, String savedId) {
        if (bm != null) {
            // Canvas will draw nothing if bitmap is null
            final InlineImageSpan newSpan = createInlineImageSpan(bm, name, true, savedId);
            // The returned offset now holds the newline that followed the old stub; it is deleted
            // if present, so the new stub and newline replace the old pair and no extra blank line
            // remains.
            final int position = removeInlineImage(span);
            final Editable editable = getText();
            if (position < editable.length() && editable.charAt(position) == '\n') {
                editable.delete(position, position + 1);
            }
            insertInlineSpanAtPosition(newSpan, position);
        }
    }

    public void pasteText(CharSequence text) {
        // Inserts at the selection start and leaves any selected text in place; no cursor inserts
        // at 0.
        int start = getSelectionStart();
        if (start < 0) start = 0;
        getText().insert(start, text);
    }

    /** Returns ImageSpan at position (or null if not found). */
    public InlineImageSpan getInlineUnderPosition(float tapX, float tapY) {
        // Subtracting padding turns view coordinates into the Layout coordinates that
        // getSpanPosition returns. The first span in span order whose hit rect contains the tap
        // wins.
        tapX -= getPaddingLeft();
        tapY -= getPaddingTop();
        for (InlineImageSpan span : getEditableText()
                .getSpans(0, getEditableText().length(), InlineImageSpan.class)) {
            final float[] coord = getSpanPosition(span);
            if (span.isInHitRect(coord[0], coord[1], tapX, tapY)) {
                return span;
            }
        }
        return null;
    }

    /**
     * Take the position of an inline-image then remove it from the text.
     *
     * @return position of the removed inline-image
     */
    public int removeInlineImage(InlineImageSpan span) {
        final Editable editable = getEditableText();
        // Only the stub character is deleted; the trailing newline stays, and the returned start
        // now points at it.
        final int start = editable.getSpanStart(span);

        // replace space on which the inline-image is painted with ""
        editable.replace(
                start,
                start + INLINE_IMAGE_STUB.length(),
                "");
        return start;
    }

    public InlineImageSpan getInlineImageSpan(String contentId) {
        // A null or empty id returns null without scanning; otherwise the first span with an equal
        // content id is returned.
        if (!TextUtils.isEmpty(contentId)) {
            InlineImageSpan[] spans = getEditableText().getSpans(
                    0, getEditableText().length(), InlineImageSpan.class);

            for (InlineImageSpan span : spans) {
                if (contentId.equals(span.getContentId()))
                    return span;
            }
        }
        return null;
    }

    public InlineImageSpan getEditingInlineImage() {
        // Returns the first span that reports it is being edited, in span order.
        for (InlineImageSpan span : getEditableText().getSpans(
                0, getEditableText().length(), InlineImageSpan.class)) {
            if (span.isEditing())
                return span;
        }
        return null;
    }

    /**
     * Inserts a newline character at current cursor position
     */
    public void insertNewlineAtCursor() {
        int cursor = getSelectionStart();
        if (cursor < 0) cursor = 0;
        // At offset 0, or with no cursor, nothing is inserted.
        if (cursor != 0) {
            getEditableText().insert(cursor++, "\n");
        }
    }

    /**
     * x is the horizontal position of the span start. y is the line top, baseline plus the
     * negative ascent, so baseline 40 and ascent -30 give 10. A layout must exist.
     */
    private float[] getSpanPosition(ImageSpan span) {
        final Layout layout = getLayout();
        final int pos = getEditableText().getSpanStart(span);
        final int line = layout.getLineForOffset(pos);
        final int base = layout.getLineBaseline(line);
        final int ascent = layout.getLineAscent(line);
        float startX = layout.getPrimaryHorizontal(pos);
        float dy = base + ascent;
        return new float[] {startX, dy};
    }

    /**
     * Check what region the x and y points are in (within the inline-image's pen pad)
     * Before calling this function, must call <br/>
     * {@link #getInlineUnderPosition(float tapX, float tapY)}
     * to determine which span was tapped.
     */
    public InlineImageSpan.TapType getTapType(InlineImageSpan spanTapped, float tapX, float tapY) {
        // Applies the same padding shift as getInlineUnderPosition so both work in Layout
        // coordinates.
        tapX -= getPaddingLeft();
        tapY -= getPaddingTop();
        return spanTapped.getTapType(getSpanPosition(spanTapped), tapX, tapY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float tapX = event.getX();
        final float tapY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Repeated downs keep the first down's position.
                if (!mOnDownEvent) {
                    mOnDownEvent = true;

                    // save ACTION_DOWN positions to compare to the tap positions
                    // of ACTION_UP
                    mDownX = tapX;
                    mDownY = tapY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOnDownEvent) {
                    // A down at (100, 50) and an up at (108, 57) sum to 15, which is within 20, so
                    // it counts as a tap.
                    float distance = Math.abs(mDownX - tapX) + Math.abs(mDownY - tapY);
                    if (distance <= TAP_EVENT_MAX_OFFSET) {
                        final InlineImageSpan spanTapped = getInlineUnderPosition(tapX, tapY);
                        if (spanTapped != null) {
                            // Only a DELETE tap acts here; every event still reaches super, so
                            // normal cursor handling goes on.
                            if (getTapType(spanTapped, tapX, tapY) == InlineImageSpan.TapType.DELETE) {
                                removeInlineImage(spanTapped);
                            }
                        }
                    }
                }
                // Cleared after every up, so each tap needs a fresh down.
                mOnDownEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Actions such as cancel drop the pending tap.
                mOnDownEvent = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override public boolean onTextContextMenuItem(int id) {
        if (mOnContextMenuClickListener != null) {
            switch (id) {
                // If the listener returns false, control falls into default and then super's
                // paste; other ids go straight to super.
                case android.R.id.paste:
                    if (mOnContextMenuClickListener.paste())
                        return true;
                default:
                    break;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnContextMenuClickListener(OnContextMenuClickListener listener) {
        mOnContextMenuClickListener = listener;
    }
}
