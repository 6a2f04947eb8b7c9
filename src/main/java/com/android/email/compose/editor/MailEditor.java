/*
 * Keeps an email body as editable text in which each inline picture is a BlockImageSpan laid over
 * an img markup run that sits on a line of its own. Pictures enter through insertBlockImage, which
 * loads a scaled drawable with Glide and posts insertPicture to the view's thread; that method
 * renders a layout view to a bitmap and wraps the span text in newlines. getContent splits the
 * text at newlines into text and image blocks, and getEditorContent, getHtmlContent,
 * getJsonContent, getPictureUris, getInsertedPictureCount and indexOfImage all read that block
 * list. Touch events turn taps and long presses on a picture into listener calls. Backspace
 * reaches handleDeleteKey through the wrapped input connection. init wires the listeners and
 * onDetachedFromWindow tears them down.
 */
package com.android.email.compose.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.Magnifier;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.bitmap.util.BitmapUtils;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.chips.RecipientInputConnection;
import com.android.email.compose.ComposeAssistant;
import com.android.email.compose.editor.callback.InsertPictureListener;
import com.android.email.compose.editor.callback.OnImageClickListener;
import com.android.email.compose.editor.callback.OnImageDeleteListener;
import com.android.email.compose.editor.callback.OnImageLongClickListener;
import com.android.email.compose.editor.model.BlockImageSpanVm;
import com.android.email.compose.editor.model.DraftEditorBlock;
import com.android.email.compose.editor.model.IBlockImageSpanObtainObject;
import com.android.email.compose.editor.model.ImageVm;
import com.android.email.compose.editor.model.RichEditorBlock;
import com.android.email.compose.editor.span.BlockImageSpan;
import com.android.email.utils.EmailLinkify;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.VibrateHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garberex.appcompat.edittext.COUIEditText;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailEditor extends COUIEditText {
    private OnImageClickListener imageClickListener;
    private OnImageLongClickListener imageLongClickListener;
    private OnImageDeleteListener imageDeleteListener;
    private Context context;
    private boolean disableSuperTouch;
    /**
     * downX, downY and downTime are recorded on ACTION_DOWN and later measured against MOVE events
     * to tell a long press apart from a drag.
     */
    private float downX;
    private float downY;
    private long downTime;

    /**
     * Created with a null target in init; onCreateInputConnection later gives it the real
     * connection, and it carries the backspace listener.
     */
    private RecipientInputConnection inputConnectionWrapper;
    private boolean isLongPress;
    /**
     * Keeps one held press from firing the long-click listener more than once; it is cleared on
     * each ACTION_DOWN.
     */
    private boolean longPressHandled;

    private RichTextWatcher textWatcher;
    /**
     * The picture span under the finger since ACTION_DOWN, or null; it is cleared once the gesture
     * ends as a click, a long press, a slide off the picture, or any other action.
     */
    private BlockImageSpan touchedImageSpan;
    private OnSelectionChangedListener selectionChangedListener;
    private LimitMaxLengthInputFilter maxLengthFilter;

    public MailEditor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.disableSuperTouch = false;
        this.isLongPress = false;
        this.longPressHandled = false;
        init(context);
    }

    /**
     * The backspace listener is cleared here, through the wrapper, so the call has to run before
     * onDetachedFromWindow sets inputConnectionWrapper to null.
     */
    private void removeListeners() {
        removeTextChangedListener(this.textWatcher);
        this.textWatcher = null;
        setOnSelectionChangedListener(null);
        setBackspaceListener(null);
    }

    /**
     * Converts view coordinates to layout coordinates by subtracting the total padding and adding
     * the scroll. It then looks up the line for y and the character offset for x, and returns the
     * first span at that offset only if the offset lies within it and the span's own containsPoint
     * accepts the point. Any other touch returns null.
     */
    private BlockImageSpan findImageSpanAt(TextView textView, Spannable spannable, MotionEvent event) {
        int viewToLayoutX = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int viewToLayoutY = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        BlockImageSpan blockImageSpan = null;
        int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(viewToLayoutY), viewToLayoutX);
        BlockImageSpan[] blockImageSpanArr = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, BlockImageSpan.class);
        if (blockImageSpanArr.length > 0 && isOffsetInSpan(offsetForHorizontal, spannable, blockImageSpanArr[0]) && blockImageSpanArr[0].containsPoint(viewToLayoutX, viewToLayoutY)) {
            blockImageSpan = blockImageSpanArr[0];
        }
        return blockImageSpan;
    }

    private RichEditorBlock createBlock(String type, CharSequence text, IBlockImageSpanObtainObject iBlockImageSpanObtainObject) {
        RichEditorBlock richEditorBlock = new RichEditorBlock();
        richEditorBlock.setType(type);
        richEditorBlock.setText(text);
        richEditorBlock.setObtainObject(iBlockImageSpanObtainObject);
        return richEditorBlock;
    }

    /**
     * Before the first measure pass the measured width is 0, so the screen width is used instead.
     * For example, a width of 1080 with 24 px of padding on each side gives 1032.
     */
    private int getWidthWithoutPadding() {
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth <= 0) {
            measuredWidth = ScreenUtils.getScreenWidth();
        }
        return (measuredWidth - getPaddingLeft()) - getPaddingRight();
    }

    /**
     * Handles backspace when it lands next to a picture; it returns false when no picture case
     * applies.
     */
    private boolean handleDeleteKey() {
        Editable text = getEditableText();
        int selectionStart = getSelectionStart();
        if (selectionStart == 0) {
            LogUtils.debug("MailEditor", "handleDeleteKey cursorPos is 0");
            return false;
        }
        // selectionStart is at least 1 here, so beforeCursor is a valid index for the character
        // just behind the cursor.
        int beforeCursor = selectionStart - 1;
        BlockImageSpan[] blockImageSpanArr = text.getSpans(beforeCursor, selectionStart, BlockImageSpan.class);
        // Case one: a picture ends at the cursor. The whole span goes, together with the newline
        // before it, or the newline after it when the span starts at offset 0. For example, a span
        // at 5..40 deletes 4..40.
        if (blockImageSpanArr.length > 0) {
            int spanStart = text.getSpanStart(blockImageSpanArr[0]);
            int spanEnd = text.getSpanEnd(blockImageSpanArr[0]);
            LogUtils.debug("MailEditor", "handleDeleteKey start: %d end: %d length: %d", spanStart, spanEnd, text.length());
            if (spanStart > 0) {
                spanStart--;
            } else if (spanEnd < text.length()) {
                spanEnd++;
            }
            text.delete(spanStart, spanEnd);
            if (this.imageDeleteListener != null) {
                this.imageDeleteListener.onImageDelete(blockImageSpanArr[0]);
            }
            return true;
        }
        // When selectionStart is 1, twoBeforeCursor is -1. The range -1..0 then finds no span, and
        // the first test fails harmlessly.
        int twoBeforeCursor = selectionStart - 2;
        BlockImageSpan[] blockImageSpanArr2 = text.getSpans(twoBeforeCursor, beforeCursor, BlockImageSpan.class);
        String plainText = getEditableText().toString();
        // Case two: the cursor sits just after the newline that follows a picture, and the text
        // goes on after the cursor. The cursor only steps back onto the picture's end, so a later
        // backspace deletes the picture.
        if (blockImageSpanArr2.length > 0 && selectionStart < plainText.length() && plainText.charAt(selectionStart) != '\n') {
            setSelection(beforeCursor);
            LogUtils.debug("MailEditor", "handleDeleteKey. When the cursor is in the beginning of next line of the ImageSpan, the cursor jumps to the end of the imageSpan.");
            return true;
        } else if (text.getSpans(selectionStart, selectionStart + 1, BlockImageSpan.class).length > 0 && selectionStart >= 2 && plainText.charAt(beforeCursor) == '\n' && plainText.charAt(twoBeforeCursor) != '\n') {
            setSelection(beforeCursor);
            LogUtils.debug("MailEditor", "handleDeleteKey. When the cursor is in the beginning of ImageSpan and the previous line is not a blank line, the cursor jumps to the end of the previous line of the ImageSpan.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the cursor back at 0 when the text is empty and the reported selection end is 0 or
     * negative, for example -1.
     */
    private void resetSelectionIfEmpty(int selectionEnd) {
        if (getEditableText().length() <= 0 && selectionEnd <= 0) {
            setSelection(0);
        }
    }

    /**
     * The listeners are attached before the length filter is installed, and the wrapper must exist
     * before setupListeners so that the backspace listener has somewhere to go.
     */
    private void init(Context context) {
        this.context = context;
        this.inputConnectionWrapper = new RecipientInputConnection(null, true);
        setSelection(0);
        setupListeners();
        this.maxLengthFilter = new LimitMaxLengthInputFilter(context);
        // setFilters replaces any filters given by the XML attributes, leaving only the length
        // limit.
        setFilters(new InputFilter[]{this.maxLengthFilter});
    }

    /**
     * Used when the picture file is empty. It inserts the same cid markup and span as
     * insertPicture, but over a 1x1 render of the layout view instead of a scaled image.
     */
    private void insertZeroSizePicture(View view, @NonNull BlockImageSpanVm blockImageSpanVM) {
        if (this.context == null) {
            return;
        }
        LogUtils.debug("MailEditor", "insert 0kb picture");
        // Any selected range is removed first, so the picture replaces the selection instead of
        // sitting beside it.
        deleteSelection();
        int widthWithoutPadding = getWidthWithoutPadding();
        ImageView imageView = (ImageView) view.findViewById(R.id.inline_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutView(view, layoutParams.width, layoutParams.height);
        // A newline is added first unless the cursor already starts a line or the model is
        // selected, so the picture begins its own line, which getContent depends on.
        if (!blockImageSpanVM.isSelected() && !isAtLineStart()) {
            insertText("\n", getSelectionStart());
        }
        // The span covers the whole markup string, so the editable text holds the img tag and its
        // cid while the bitmap is drawn in its place. The newline inserted after it ends the
        // picture's line.
        SpannableString spannableString = new SpannableString("<img style=\"line-height:0px;\" src=\"cid:" + ((ImageVm) blockImageSpanVM.getObtainObject()).getCid() + "\"/><br/>");
        spannableString.setSpan(new BlockImageSpan(this.context.getApplicationContext(), BitmapUtils.viewToBitmap(view), blockImageSpanVM, widthWithoutPadding), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insertText(spannableString, getSelectionStart());
        insertText("\n", getSelectionStart());
    }

    /**
     * Scales the drawable to the text width while keeping its aspect ratio. For example, an
     * 800x480 drawable at a width of 1032 gets a height of 480 / 800 * 1032 = 619.
     */
    private void insertPicture(View view, Drawable drawable, @NonNull BlockImageSpanVm blockImageSpanVM) {
        if (this.context == null) {
            return;
        }
        deleteSelection();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // After sizing, the view is laid out and turned into a bitmap for the span, and then the
        // picture is inserted with the same newline rules as insertZeroSizePicture.
        int widthWithoutPadding = getWidthWithoutPadding();
        int scaledHeight = (int) (((intrinsicHeight * 1.0d) / intrinsicWidth) * widthWithoutPadding);
        ImageView imageView = (ImageView) view.findViewById(R.id.inline_image);
        imageView.setImageDrawable(drawable);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = widthWithoutPadding;
        layoutParams.height = scaledHeight;
        layoutView(view, layoutParams.width, layoutParams.height);
        if (!blockImageSpanVM.isSelected() && !isAtLineStart()) {
            insertText("\n", getSelectionStart());
        }
        SpannableString spannableString = new SpannableString("<img style=\"line-height:0px;\" src=\"cid:" + ((ImageVm) blockImageSpanVM.getObtainObject()).getCid() + "\"/><br/>");
        spannableString.setSpan(new BlockImageSpan(this.context.getApplicationContext(), BitmapUtils.viewToBitmap(view), blockImageSpanVM, widthWithoutPadding), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insertText(spannableString, getSelectionStart());
        insertText("\n", getSelectionStart());
    }

    /**
     * A negative position, or one at or past the end, appends the text and moves the cursor to the
     * end. Otherwise the text is inserted only if position plus its length stays within 30000. For
     * example, 20 characters at position 29990 give 30010, and nothing is inserted.
     */
    private void insertText(CharSequence charSequence, int position) {
        Editable text = getEditableText();
        if (position < 0 || position >= text.length()) {
            text.append(charSequence);
            setSelection(text.length());
            return;
        }
        int length = charSequence.length() + position;
        LogUtils.debug("MailEditor", "insertStringIntoEditText len: %s ", Integer.valueOf(length));
        if (length <= 30000) {
            text.insert(position, charSequence);
            setSelection(length);
        }
    }

    /**
     * True with no cursor, in empty text, at offset 0, or right after a newline.
     */
    private boolean isAtLineStart() {
        int selectionStart = getSelectionStart();
        return selectionStart < 0 || length() <= 0 || selectionStart == 0 || getEditableText().charAt(selectionStart - 1) == '\n';
    }

    /**
     * The finger must stay within 10 px on both axes and be held for at least 200 ms. For example,
     * a 4 px drift after 250 ms counts as a long press, and 12 px does not.
     */
    private boolean isLongPressGesture(float startX, float startY, float currentX, float currentY, long startTime, long currentTime) {
        return Math.abs(currentX - startX) <= 10.0f && Math.abs(currentY - startY) <= 10.0f && currentTime - startTime >= 200;
    }

    private void setBackspaceListener(RecipientInputConnection.BackspaceListener backspaceListener) {
        RecipientInputConnection richInputConnectionWrapper = this.inputConnectionWrapper;
        if (richInputConnectionWrapper != null) {
            richInputConnectionWrapper.setBackspaceListener(backspaceListener);
        }
    }

    private void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.selectionChangedListener = onSelectionChangedListener;
    }

    private void handleSelectionChanged(int selectionEnd) {
        resetSelectionIfEmpty(selectionEnd);
    }

    private boolean handleBackspace() {
        return handleDeleteKey();
    }

    /**
     * Lays the view out, measures it at exactly width and at most height, and then lays it out
     * again at the measured size, so that BitmapUtils.viewToBitmap gets a view with real bounds.
     */
    private void layoutView(View view, int width, int height) {
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Both ends are inclusive, so an offset equal to the span end still counts as inside.
     */
    private boolean isOffsetInSpan(int offset, Spannable spannable, Object span) {
        return offset >= spannable.getSpanStart(span) && offset <= spannable.getSpanEnd(span);
    }

    private void setupListeners() {
        this.textWatcher = new RichTextWatcher(this);
        addTextChangedListener(this.textWatcher);
        setOnSelectionChangedListener(new OnSelectionChangedListener() {
            public void onSelectionChanged(int selectionEnd) {
                MailEditor.this.handleSelectionChanged(selectionEnd);
            }
        });
        setBackspaceListener(new RecipientInputConnection.BackspaceListener() {
            public boolean handleBackspace() {
                return MailEditor.this.handleBackspace();
            }
        });
    }

    private void deleteSelection() {
        int selectionEnd;
        Editable editableText = getEditableText();
        int selectionStart = getSelectionStart();
        // A collapsed or reversed selection deletes nothing.
        if (selectionStart >= (selectionEnd = getSelectionEnd())) {
            return;
        }
        editableText.delete(selectionStart, selectionEnd);
    }

    public void clearContent() {
        setText("");
        setSelection(0);
    }

    /**
     * Returns the position of the picture among the pictures only, since text blocks do not
     * advance i. With blocks [text, image A, text, image B], cid B gives 1. An unknown cid or
     * empty text gives -1.
     */
    public int indexOfImage(String cid) {
        List<RichEditorBlock> content = getContent();
        if (content == null || content.size() == 0) {
            return -1;
        }
        int i = 0;
        for (RichEditorBlock next : content) {
            if ("inline_image".equals(next.getType())) {
                if (TextUtils.equals(cid, ((ImageVm) next.getObtainObject()).getCid())) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Returns null for empty text. Otherwise each newline ends a line. A line whose last character
     * before the newline is covered by a picture span becomes one image block, and any text
     * gathered so far is first flushed as a normal_text block. Other lines, newline included, are
     * gathered into sb. For example, "Hi\n[img]\nBye" yields "Hi\n", the image, and "Bye".
     */
    public List<RichEditorBlock> getContent() {
        Editable editableText = getEditableText();
        if (editableText.length() <= 0) {
            return null;
        }
        // A copy with the editor's spans, so that the text blocks keep their styles.
        SpannableStringBuilder textCopy = new SpannableStringBuilder(editableText);
        boolean addedNewline = false;
        // A trailing newline is added so that the last line is also closed by a newline;
        // addedNewline lets the final text block drop that newline again.
        if (textCopy.charAt(editableText.length() - 1) != '\n') {
            textCopy.append('\n');
            addedNewline = true;
        }
        int length = textCopy.length();
        ArrayList<Integer> newlineOffsets = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (textCopy.charAt(i) == '\n') {
                newlineOffsets.add(Integer.valueOf(i));
            }
        }
        List<RichEditorBlock> blocks = new ArrayList<>();
        int size = newlineOffsets.size();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int lineIndex = 0; lineIndex < size; lineIndex++) {
            int newlineOffset = newlineOffsets.get(lineIndex).intValue();
            // Spans are read from editableText, not from textCopy. The appended newline's offset
            // equals the original length, so this lookup still stays within bounds.
            BlockImageSpan[] blockImageSpanArr = editableText.getSpans(newlineOffset - 1, newlineOffset, BlockImageSpan.class);
            if (blockImageSpanArr.length > 0) {
                if (!TextUtils.isEmpty(sb)) {
                    blocks.add(createBlock("normal_text", sb, null));
                    sb = new SpannableStringBuilder();
                }
                IBlockImageSpanObtainObject obtainObject = blockImageSpanArr[0].getSpanVm().getObtainObject();
                blocks.add(createBlock(obtainObject.getType(), null, obtainObject));
            } else if (lineIndex == 0) {
                sb.append(textCopy, 0, newlineOffset + 1);
            } else {
                sb.append(textCopy, newlineOffsets.get(lineIndex - 1).intValue() + 1, newlineOffset + 1);
            }
        }
        CharSequence lastText = sb;
        if (!TextUtils.isEmpty(lastText)) {
            if (addedNewline) {
                lastText = lastText.subSequence(0, lastText.length() - 1);
            }
            blocks.add(createBlock("normal_text", lastText, null));
        }
        return blocks;
    }

    /**
     * Maps each block to a DraftEditorBlock. Text blocks keep their plain string and, because they
     * are SpannableStringBuilder instances, also an HTML form with their styles. Image blocks have
     * null text and carry their ImageVm instead.
     */
    public List<DraftEditorBlock> getEditorContent() {
        List<RichEditorBlock> content = getContent();
        if (content == null || content.size() < 1) {
            return null;
        }
        List<DraftEditorBlock> editorBlocks = new ArrayList<>();
        for (RichEditorBlock richEditorBlock : content) {
            DraftEditorBlock draftEditorBlock = new DraftEditorBlock();
            CharSequence text = richEditorBlock.getText();
            draftEditorBlock.setText(text == null ? null : text.toString());
            if (text instanceof Spanned) {
                draftEditorBlock.setHtml(ComposeAssistant.toStyledHtml((Spanned) text));
            }
            String type = richEditorBlock.getType();
            draftEditorBlock.setType(type);
            if ("inline_image".equals(type)) {
                draftEditorBlock.setImage((ImageVm) richEditorBlock.getObtainObject());
            }
            editorBlocks.add(draftEditorBlock);
        }
        return editorBlocks;
    }

    /**
     * Builds the HTML from each text block's plain text, run through EmailLinkify, and an img tag
     * with a cid source for each picture, all wrapped in one paragraph. An empty editor gives
     * "<p></p>".
     */
    public String getHtmlContent() {
        List<DraftEditorBlock> editorContent = getEditorContent();
        StringBuffer stringBuffer = new StringBuffer();
        if (editorContent != null && editorContent.size() > 0) {
            for (DraftEditorBlock draftEditorBlock : editorContent) {
                String type = draftEditorBlock.getType();
                if ("normal_text".equals(type)) {
                    String text = draftEditorBlock.getText();
                    if (!TextUtils.isEmpty(text)) {
                        stringBuffer.append(EmailLinkify.linkify(text));
                    }
                } else if ("inline_image".equals(type)) {
                    String cid = draftEditorBlock.getImage().getCid();
                    stringBuffer.append(String.format("<img src=\"%s\" /><br>", "cid:" + cid));
                    LogUtils.debug("MailEditor", "cid in html body, cid:%s", cid);
                }
            }
        }
        stringBuffer.insert(0, "<p>");
        stringBuffer.append("</p>");
        return stringBuffer.toString();
    }

    public int getInsertedPictureCount() {
        List<RichEditorBlock> content = getContent();
        if (content != null && content.size() != 0) {
            int pictureCount = 0;
            for (RichEditorBlock richEditorBlock : content) {
                if ("inline_image".equals(richEditorBlock.getType())) {
                    pictureCount++;
                }
            }
            return pictureCount;
        }
        return 0;
    }

    /**
     * Returns an empty string both for an empty editor and when Gson throws a
     * NullPointerException.
     */
    public String getJsonContent() {
        List<DraftEditorBlock> editorContent = getEditorContent();
        if (editorContent != null && editorContent.size() >= 1) {
            try {
                return new Gson().toJson(editorContent);
            } catch (NullPointerException e) {
                LogUtils.error("MailEditor", "Gson toJson error %s", e.getMessage());
                return "";
            }
        }
        return "";
    }

    public OnImageClickListener getOnImageClickListener() {
        return this.imageClickListener;
    }

    public OnImageDeleteListener getOnImageDeleteListener() {
        return this.imageDeleteListener;
    }

    public OnImageLongClickListener getOnImageLongClickListener() {
        return this.imageLongClickListener;
    }

    /**
     * Returns the ImageVm paths of the pictures in text order. The list is empty, never null, when
     * there are none.
     */
    public ArrayList<String> getPictureUris() {
        ArrayList<String> pictureUris = new ArrayList<>();
        List<RichEditorBlock> content = getContent();
        if (content != null && content.size() != 0) {
            for (RichEditorBlock richEditorBlock : content) {
                if ("inline_image".equals(richEditorBlock.getType())) {
                    pictureUris.add(((ImageVm) richEditorBlock.getObtainObject()).getPath());
                }
            }
            return pictureUris;
        }
        return pictureUris;
    }

    /**
     * Deletes the span's text together with its neighbouring newline, by the same rule as
     * handleDeleteKey, and then tells the delete listener.
     */
    public void removeImageSpan(BlockImageSpan blockImageSpan) {
        Editable editableText = getEditableText();
        int spanStart = editableText.getSpanStart(blockImageSpan);
        int spanEnd = editableText.getSpanEnd(blockImageSpan);
        if (spanStart > 0) {
            spanStart--;
        } else if (spanEnd < editableText.length()) {
            spanEnd++;
        }
        editableText.delete(spanStart, spanEnd);
        if (this.imageDeleteListener != null) {
            this.imageDeleteListener.onImageDelete(blockImageSpan);
        }
    }

    @SuppressLint("CheckResult")
    public void insertBlockImage(final View view, final String filePath, @NonNull final BlockImageSpanVm blockImageSpanVM, final InsertPictureListener insertPictureListener) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (ImageUtils.isLocalUri(filePath) || file.exists()) {
            final RequestManager requestManager = Glide.with(EmailApplication.getAppContext());
            final int[] scaledBounds = BitmapUtils.getScaledBounds(filePath, 800, 480);
            if (scaledBounds == null || scaledBounds.length < 2) {
                if (file.length() == 0) {
                    insertZeroSizePicture(view, blockImageSpanVM);
                }
                LogUtils.debug("MailEditor", "insertBlockImage get sizes is null!");
                if (insertPictureListener != null) {
                    insertPictureListener.onInsertPicture();
                    return;
                }
                return;
            }
            // Glide decodes at the scaled bounds rather than at the file's full size.
            RequestBuilder<Drawable> builder = (RequestBuilder) requestManager.load(filePath).override(scaledBounds[0], scaledBounds[1]);
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal failure handling. No
                    // picture is inserted and the insert listener is not called on this path.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (drawable != null) {
                        // Bounds are set to the intrinsic size before the drawable is handed to
                        // insertPicture, which scales by these intrinsic values.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        // submit() answers on Glide's worker thread: the text changes on the view's own.
                        MailEditor.this.post(() -> {
                            MailEditor.this.insertPicture(view, drawable, blockImageSpanVM);
                            InsertPictureListener insertPictureListener2 = insertPictureListener;
                            if (insertPictureListener2 != null) {
                                insertPictureListener2.onInsertPicture();
                            }
                        });
                        LogUtils.debug("MailEditor", "insertBlockImage get drawable: sizes = " + scaledBounds[0] + ", " + scaledBounds[1]);
                    } else {
                        LogUtils.error("MailEditor", "insertBlockImage fail and uri: " + filePath);
                    }
                    return false;
                }
            });
            // The request is submitted only when both scaled dimensions are positive; otherwise
            // the method returns without loading anything.
            int width = scaledBounds[0];
            if (width > 0) {
                int height = scaledBounds[1];
                if (height > 0) {
                    builder.submit(width, height);
                    return;
                }
                return;
            }
            return;
        }
        LogUtils.info("MailEditor", "insertBlockImage fail and filePath: " + filePath);
    }

    public void insertBlockText(RichEditorBlock richEditorBlock) {
        // Inserts the block's text at the cursor, under the same 30000 character limit as
        // insertText.
        insertText(new SpannableString(richEditorBlock.getText()), getSelectionStart());
    }

    /**
     * The wrapper is pointed at a new super connection each time the IME asks for one. After
     * onDetachedFromWindow has cleared the wrapper, this returns null.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        RecipientInputConnection richInputConnectionWrapper = this.inputConnectionWrapper;
        if (richInputConnectionWrapper != null) {
            richInputConnectionWrapper.setTarget(super.onCreateInputConnection(editorInfo));
        }
        return this.inputConnectionWrapper;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before the connection closes. The wrapper is set to null only if
        // closeConnection returns normally.
        removeListeners();
        RecipientInputConnection richInputConnectionWrapper = this.inputConnectionWrapper;
        if (richInputConnectionWrapper != null) {
            try {
                richInputConnectionWrapper.closeConnection();
                this.inputConnectionWrapper = null;
            } catch (Exception e) {
                // Closing an already detached connection is harmless.
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (this.selectionChangedListener != null) {
            // Only the selection end is passed on, and it reaches resetSelectionIfEmpty.
            this.selectionChangedListener.onSelectionChanged(selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A touch that starts on an image is consumed from DOWN on, so super does not move the
        // cursor. It ends as a click on UP, or as a long press during MOVE.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (this.touchedImageSpan != null && action == MotionEvent.ACTION_UP) {
                    if (this.imageClickListener != null) {
                        this.imageClickListener.onImageClick(this.touchedImageSpan);
                    }
                    this.touchedImageSpan = null;
                    return true;
                }
                this.touchedImageSpan = null;
            } else {
                // The long-press test always measures from the ACTION_DOWN position and time, not
                // from the previous MOVE event.
                this.isLongPress = isLongPressGesture(this.downX, this.downY, motionEvent.getX(), motionEvent.getY(), this.downTime, System.currentTimeMillis());
                BlockImageSpan imageSpanAtTouch = findImageSpanAt(this, getEditableText(), motionEvent);
                // Sliding off the picture cancels the tap, so the later UP produces no click.
                if (this.touchedImageSpan != null && imageSpanAtTouch != this.touchedImageSpan) {
                    this.touchedImageSpan = null;
                    return true;
                } else if (this.isLongPress && !this.longPressHandled && this.touchedImageSpan != null) {
                    if (this.imageLongClickListener != null) {
                        VibrateHelper.startLongClickVibrate(this.context, null);
                        this.imageLongClickListener.onImageLongClick(this.touchedImageSpan, (int) this.downX, (int) this.downY);
                        this.longPressHandled = true;
                    }
                    this.touchedImageSpan = null;
                    return true;
                } else if (this.disableSuperTouch) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            this.downTime = System.currentTimeMillis();
            this.isLongPress = false;
            this.longPressHandled = false;
            // A hit on a picture consumes ACTION_DOWN, which keeps super from moving the cursor or
            // starting a selection.
            this.touchedImageSpan = findImageSpanAt(this, getEditableText(), motionEvent);
            if (this.touchedImageSpan != null) {
                new Magnifier(this).dismiss();
                return true;
            }
        }
        // Exceptions thrown by the superclass are logged, and the event is then reported as not
        // handled.
        try {
            return super.onTouchEvent(motionEvent);
        } catch (Exception e) {
            LogUtils.error("MailEditor", "onTouchEvent error: " + e.getMessage());
            return false;
        }
    }

    public void insertTextAtCursor(CharSequence charSequence) {
        insertText(charSequence, getSelectionStart());
    }

    public void setDisableSuperTouch(boolean disable) {
        this.disableSuperTouch = disable;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.imageClickListener = onImageClickListener;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener onImageDeleteListener) {
        this.imageDeleteListener = onImageDeleteListener;
    }

    public void setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.imageLongClickListener = onImageLongClickListener;
    }

    /**
     * Forwards to the filter created in init, so it must not be called before the constructor has
     * finished.
     */
    public void setOnLimitReachedListener(OnLimitReachedListener onLimitReachedListener) {
        this.maxLengthFilter.setOnLimitReachedListener(onLimitReachedListener);
    }

    /**
     * Clearing context makes insertPicture and insertZeroSizePicture return early, so a picture
     * load that completes after release inserts nothing.
     */
    public void release() {
        clearFocus();
        setOnClickListener(null);
        setOnFocusChangeListener(null);
        setOnKeyListener(null);
        setOnImageClickListener(null);
        setOnImageLongClickListener(null);
        setOnImageDeleteListener(null);
        this.context = null;
    }

    public interface OnLimitReachedListener {
        void onLimitReached(String imagePath);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectionEnd);
    }
}
