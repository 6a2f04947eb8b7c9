/*
 * Turns an EditText into a rich mail editor that handles cut, copy, paste, drag-and-drop and
 * keyboard shortcuts itself, so that inline image spans and their placeholder tags survive these
 * edits. Cut and copy keep the spanned selection in the static original_clip. They put a
 * plain-text version, with image tags removed and labeled "pattern_span", on the system clipboard.
 * Paste recognizes that label and uses the spanned original instead. Paste and drop both pad the
 * inserted text with single spaces at word edges, ask SpanController for a fresh image span for
 * each known tag they find, and rewrite those tags before inserting. The host hears about paste
 * and drop phases and caret changes through HtmlEditorCallback, and about shortcut keys through
 * KeyShortcutListener.
 */
package com.android.email.activity.composer.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.email.Email;
import com.android.email.activity.composer.htmlspancontroller.CustomHtmlConvert;
import com.android.email.activity.composer.htmlspancontroller.Image;
import com.android.email.activity.composer.htmlspancontroller.SpanController;
import com.android.emailcommon.utility.Utility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is its own selection action-mode callback. This lets isInSelectionMode follow whether
 * the selection toolbar is showing, and performLongClick reads that flag.
 */
public class HtmlEditText extends EditText implements ActionMode.Callback {
    /**
     * onPasteProcess and onDropProcess are called with true before the paste or drop work and with
     * false after it. onSpanMenuUpdate gets the caret range after an insertion or a state restore.
     */
    public interface HtmlEditorCallback {
        public void onPasteProcess(boolean in);

        public void onSpanMenuUpdate(int start, int end);

        public void onDropProcess(boolean in);
    }

    /**
     * Matches placeholder image tags such as "_image12_34_". "e+" allows one or more 'e's, and
     * "_+" allows several underscores between the two digit runs. Cut and copy use it to strip
     * every tag from the plain-text clipboard copy.
     */
    public final static Pattern pattern_img_span = Pattern.compile("_image+[\\d]+_+[\\d]+_");
    /**
     * Starts as the no-op EmptyCallback, so paste, drop and restore can call it with no null check
     * before setCallback runs.
     */
    private HtmlEditorCallback mHtmlEditorCallback = EmptyCallback.INSTANCE;
    private KeyShortcutListener mKeyShortcutListener = null;
    /**
     * Both clips are static and so shared by every instance in the process. simple_clip is the
     * stripped plain-text clip on the system clipboard; it is written here but not read.
     */
    private static ClipData simple_clip = null;
    /**
     * Holds the spanned selection from the last cut or copy. paste() uses it while the system
     * clipboard still carries the "pattern_span" label, and clear() resets it to null.
     */
    private static ClipData original_clip = null;
    /**
     * True from onCreateActionMode or onPrepareActionMode until onDestroyActionMode.
     */
    private boolean isInSelectionMode = false;
    /**
     * Compared with a drop's clip description label. A match marks an in-editor move whose local
     * state is a Point holding the source start in x and the end in y.
     */
    private String mInlineMoveDesc;
    /** Hears each clip pasted here (Samsung's clipboard paste listener), while set. */
    private android.content.cbv.IClipboardPasteListener mClipboardPasteListener;

    /**
     * Shared stateless instance. Every method ignores its arguments.
     */
    private static final class EmptyCallback implements HtmlEditorCallback {

        public static final HtmlEditorCallback INSTANCE = new EmptyCallback();

        @Override
        public void onPasteProcess(boolean in) {
            // Don't do anything
        }

        @Override
        public void onSpanMenuUpdate(int start, int end) {
            // Don't do anything
        }

        @Override
        public void onDropProcess(boolean in) {
            // Don't do anything
        }

    }

    /**
     * Each constructor registers this view as the custom selection action-mode callback right
     * after the super call.
     */
    public HtmlEditText(final Context context) {
        super(context);
        setCustomSelectionActionModeCallback(this);
    }

    public HtmlEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCustomSelectionActionModeCallback(this);
    }

    public HtmlEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setCustomSelectionActionModeCallback(this);
    }

    /**
     * The callback must be non-null, because paste, drop and state restore call it without a
     * check.
     */
    public void setCallback(HtmlEditorCallback callback) {
        mHtmlEditorCallback = callback;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Once the framework has restored the text and selection, the host gets the restored
        // selection so its format menus can match the caret.
        super.onRestoreInstanceState(state);
        mHtmlEditorCallback.onSpanMenuUpdate(getSelectionStart(), getSelectionEnd());
    }

    @SuppressLint({
            "NewApi", "NewApi", "NewApi"
    })
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        // Cut and copy share this path. min and max put the bounds in order, because the selection
        // start can lie after its end when text is selected backwards.
        if (id == android.R.id.cut || id == android.R.id.copy) {
            int min = Math.min(getSelectionStart(), getSelectionEnd());
            int max = Math.max(getSelectionStart(), getSelectionEnd());
            CharSequence selectedText = getText().subSequence(min, max);
            // The selected CharSequence, with its spans, is stored before any deletion, so a cut
            // still leaves original_clip holding the removed content.
            original_clip = ClipData.newPlainText("pattern_span_original", selectedText);
            ClipData.Item ClipboardItem = original_clip.getItemAt(0);
            String result = ClipboardItem.getText().toString();

            if (id == android.R.id.cut && result != null) {
                // Only cut passes the selected text's string form to
                // SpanController.setCopiedImageTags. Copy leaves the source text, and its image
                // spans, in place.
                SpanController.setCopiedImageTags(result);
            }

            // With this flag set, the framework is bypassed: cut deletes the range itself, the
            // selection toolbar closes and a toast shows. Otherwise the framework's cut or copy
            // runs first, and its clipboard contents are replaced just below.
            if (Email.VEGA_CLIPBOARD_IMAGE_PASTE) {
                if (id == android.R.id.cut) {
                    getText().delete(min, max);
                }
                stopTextActionMode();
                Utility.showToast(getContext(), com.android.email.R.string.html_edit_text_03b4);
            } else {
                super.onTextContextMenuItem(id);
            }

            // Whichever branch ran, the primary clip ends up as plain text labeled "pattern_span".
            // paste() relies on that label to know the clip came from here.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // For example, "see _image1_2_ here" becomes "see  here". replaceAll removes every
            // match, not only the one find() located.
            Matcher matcher = pattern_img_span.matcher(result);
            if (matcher.find()) {
                String replace_text = matcher.replaceAll("").toString();
                simple_clip = ClipData.newPlainText("pattern_span", replace_text);
                clipboard.setPrimaryClip(simple_clip);
            } else {
                simple_clip = ClipData.newPlainText("pattern_span", result.toString());
                clipboard.setPrimaryClip(simple_clip);
            }
            consumed = true;
        } else if (id == android.R.id.paste) {
            // Paste is bracketed by onPasteProcess(true) and onPasteProcess(false), so the host
            // can tell edits made during a paste.
            mHtmlEditorCallback.onPasteProcess(true);
            // When the view is not focused, min and max stay at 0 and the text length, so the
            // paste replaces the whole text.
            int min = 0;
            int max = getText().length();

            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                // Clamped at 0 because the selection offsets can be -1 when there is no selection.
                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
            }
            paste(min, max);
            mHtmlEditorCallback.onPasteProcess(false);
            consumed = true;

        } else {
            consumed = super.onTextContextMenuItem(id);
        }
        return consumed;
    }

    /**
     * Reads the primary clip, swaps in the spanned original when the clip is this editor's own
     * stripped copy, adjusts spacing and image tags, and then replaces min..max with the result.
     */
    private void paste(int min, int max) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        // The swap happens only when an earlier cut or copy set original_clip and the clipboard
        // label is still "pattern_span". A clip from another app carries a different label and is
        // pasted as is.
        if (original_clip != null) {
            CharSequence mCopiedText_tag = clip.getDescription().getLabel();
            if (mCopiedText_tag != null && mCopiedText_tag.equals("pattern_span")) {
                clip = original_clip;
                ClipData.Item item = clip.getItemAt(0);
                CharSequence text = item.getText();

                // Image spans are removed from the stored clip text itself. Image tags found later
                // get new spans from SpanController.pasteImgSpan, so no pasted Image span is taken
                // from the source.
                if (text instanceof Spannable) {
                    Spannable sp = (Spannable) text;
                    int length = text.length();

                    Object[] spans = sp
                            .getSpans(0, length, com.android.email.activity.composer.htmlspancontroller.Image.class);

                    for (Object span : spans) {
                        sp.removeSpan(span);
                    }
                }
            }
        }

        // The paste listener sees the chosen clip before insertion. A RemoteException from it is
        // swallowed and the paste goes on.
        if (clip != null && mClipboardPasteListener != null) {
            try {
                mClipboardPasteListener.onPasteClipData(clip);
            } catch (android.os.RemoteException e) {
                // The listener is local: nothing to recover.
            }
        }
        if (clip != null) {
            Editable text = getText();
            CharSequence paste;

            final int itemCount = clip.getItemCount();
            if (itemCount > 0) {

                // A clip with neither plain-text nor HTML MIME type, such as a URI or intent, is
                // turned into text with coerceToText. Text clips use getText directly and keep any
                // spans.
                if (!clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        && !clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    paste = clip.getItemAt(0).coerceToText(getContext()).toString();
                } else {
                    paste = clip.getItemAt(0).getText();
                }
                // rawPaste keeps the text as read, for use below if the processed text comes out
                // empty.
                CharSequence rawPaste = paste;

                // Spanned text goes through CustomHtmlConvert.toHtml and back through fromHtml, so
                // the pasted spans become those the converter builds from its own HTML.
                if (paste instanceof Spannable) {
                    paste = CustomHtmlConvert.fromHtml(
                            CustomHtmlConvert.toHtml((Spannable) paste), null);
                }

                if (paste != null && paste.length() > 0) {
                    // For a bare caret, each menu index from 0 to Menus.getMaxMenuCount() minus
                    // one has SpanController.unsetMenuSpan called at the caret before the
                    // insertion.
                    if (min == max) {
                        for (int i = 0; i < Menus.getMaxMenuCount(); i++) {
                            SpanController.unsetMenuSpan(i, text, min, max);
                        }
                    }

                    char charBeforeCurser = ' ';
                    char pasteFirstLetter = ' ';

                    char pasteLastLetter = ' ';
                    char charAfterCurser = ' ';

                    // At offset 0 no leading space is added or removed. charBeforeCurser stays a
                    // space when min is 0.
                    if (min > 0) {
                        charBeforeCurser = text.charAt(min - 1);
                    }

                    if (min > 0) {
                        pasteFirstLetter = paste.charAt(0);
                        // Leading edge rules: if both sides are spaces, one is dropped. If either
                        // side is a space or newline, nothing changes. Otherwise a space is added.
                        // For example, with "foo|" and the paste "bar", the paste becomes " bar".
                        // With "foo |" and " bar", it becomes "bar".
                        if (Character.isSpaceChar(charBeforeCurser)
                                && Character.isSpaceChar(pasteFirstLetter)) {
                            paste = paste.subSequence(1, paste.length());
                        } else if (Character.isSpaceChar(charBeforeCurser)
                                || charBeforeCurser == '\n'
                                || Character.isSpaceChar(pasteFirstLetter) || pasteFirstLetter == '\n') {
                        } else {
                            paste = new SpannableStringBuilder(" ").append(paste);
                        }
                    }

                    // The trailing edge mirrors the leading one against the character at max. The
                    // length check stops charAt(-1) when trimming a single-space paste has left it
                    // empty.
                    if (max < text.length() && paste.length() > 0) {
                        pasteLastLetter = paste.charAt(paste.length() - 1);
                        charAfterCurser = text.charAt(max);

                        if (Character.isSpaceChar(pasteLastLetter)
                                && Character.isSpaceChar(charAfterCurser)) {
                            paste = paste.subSequence(0, paste.length() - 1);
                        } else if (Character.isSpaceChar(pasteLastLetter)
                                || pasteLastLetter == '\n'
                                || Character.isSpaceChar(charAfterCurser) || charAfterCurser == '\n') {
                        } else {
                            paste = new SpannableStringBuilder(paste).append(" ");
                        }
                    }

                    // The caret moves to max before the replacement. The new text then goes over
                    // min..max, and onSpanMenuUpdate reports the caret after it.
                    Selection.setSelection(text, max);

                    Spanned format_span_paste = null;

                    String check = "";
                    Set<String> image_tag_list = null;
                    int occurrence_index = -1;

                    HashMap<Integer, String[]> paste_image_replace_data = new HashMap<Integer, String[]>();
                    // Only spanned text is scanned for image tags. Each occurrence of each known
                    // tag gets a new span from pasteImgSpan at that offset, and the new tag it
                    // returns is recorded under that offset in check.
                    if (paste instanceof Spanned) {
                        if (!(paste instanceof Spannable)) {
                            format_span_paste = new SpannableString(paste);
                        } else {
                            format_span_paste = (Spannable) paste;
                        }

                        check = format_span_paste.toString();
                        image_tag_list = SpanController.getImageTagList();
                        if (image_tag_list != null) {
                            // Iterates over a copy of SpanController's tag set, so the loop is
                            // unaffected if pasteImgSpan changes that set.
                            Set<String> images = new HashSet<String>();
                            images.addAll(image_tag_list);
                            for (String tag : images) {
                                int index = 0;
                                do {
                                    occurrence_index = check.indexOf(tag, index);
                                    if (occurrence_index != -1) {
                                        String paste_image_tag = SpanController
                                                .pasteImgSpan(getContext(), (Spannable) format_span_paste,
                                                        tag, occurrence_index);
                                        paste_image_replace_data.put(occurrence_index, new String[] {
                                                tag, paste_image_tag
                                        });
                                        // The search restarts after the end of each match, so
                                        // overlapping occurrences of one tag are not counted
                                        // twice.
                                        index = occurrence_index + tag.length();
                                    }

                                } while (occurrence_index != -1 && index < check.length());
                            }
                        }
                    }
                    // Keeps the Spannable form, which is the one pasteImgSpan worked on, when it
                    // was created.
                    paste = format_span_paste == null ? paste : format_span_paste;

                    // An empty map becomes null, so a paste with no tags skips the rewrite step.
                    if (paste_image_replace_data.isEmpty()) {
                        paste_image_replace_data = null;
                    }
                    // TreeMap puts the offsets in ascending order, so replacements run left to
                    // right. image_image_tag_len_diff then shifts later offsets by the growth so
                    // far. For example, with tags at 0 and 20, an old tag length of 12 and a new
                    // one of 14, the first replace covers 0..12 and gives a diff of 2, and the
                    // second covers 22..34.
                    int image_image_tag_len_diff = 0;
                    if (paste_image_replace_data != null) {
                        SpannableStringBuilder pasteSBuilder = new SpannableStringBuilder(paste);
                        for (int cur_index_of_paste : new TreeMap<Integer, String[]>(
                                paste_image_replace_data).keySet()) {
                            String org_image_tag = paste_image_replace_data.get(cur_index_of_paste)[0];
                            String paste_image_tag = paste_image_replace_data.get(cur_index_of_paste)[1];
                            pasteSBuilder.replace(cur_index_of_paste + image_image_tag_len_diff,
                                    cur_index_of_paste + org_image_tag.length()
                                            + image_image_tag_len_diff, paste_image_tag);
                            image_image_tag_len_diff += paste_image_tag.length()
                                    - org_image_tag.length();
                        }
                        paste = pasteSBuilder;
                    }
                    // Goes through replaceText_internal, which edits the Editable directly over
                    // the chosen range.
                    replaceText_internal(min, max, paste);
                    mHtmlEditorCallback.onSpanMenuUpdate(min + paste.length(),
                            min + paste.length());
                } else if (rawPaste != null && rawPaste.length() > 0) {
                    replaceText_internal(min, max, rawPaste.toString());
                    mHtmlEditorCallback.onSpanMenuUpdate(min + rawPaste.length(),
                            min + rawPaste.length());
                }
            }
        }
    }

    /**
     * Drop inserts through this method, and paste and move deletion go through the two below. All
     * three act on getEditableText() directly.
     */
    protected void insertText_internal(int where, CharSequence text) {
        getEditableText().insert(where, text);
    }

    @Override
    protected void deleteText_internal(int start, int end) {
        getEditableText().delete(start, end);
    }

    @Override
    protected void replaceText_internal(int start, int end, CharSequence tb) {
        getEditableText().replace(start, end, tb);
    }

    /**
     * The label must match the one given to inline-move drags, for drops to treat them as moves.
     */
    public void setMoveDescription(String desc) {
        mInlineMoveDesc = desc;
    }

    @Override
    public boolean onDragEvent(DragEvent e) {
        // At drag start, reflection reads the public fields sourceTextView, start and end of the
        // local state. If the drag began in this view, each image tag in the dragged range has
        // updateImageRect called once on a matching span.
        if (e.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            try {
                int vcount = 0;
                Set<String> images = new HashSet<String>();
                Object localState = e.getLocalState();
                if (localState != null) {
                    try {
                        Field field_sourceTextView = localState.getClass().getField("sourceTextView");
                        Field field_start = localState.getClass().getField("start");
                        Field field_end = localState.getClass().getField("end");

                        Object sourceTextView = field_sourceTextView.get(localState);
                        vcount = field_start.getInt(localState);
                        int end = field_end.getInt(localState);

                        if (sourceTextView != null && sourceTextView == this) {
                            CharSequence dragtext = getEditableText().subSequence(vcount, end);

                            if (dragtext != null && dragtext.length() > 0) {
                                String check = dragtext.toString();
                                Set<String> image_tag_list = SpanController.getImageTagList();
                                int occurrence_index = -1;
                                if (image_tag_list != null) {
                                    Set<String> temp_image_tag_list = new HashSet<String>();
                                    temp_image_tag_list.addAll(image_tag_list);
                                    for (String tag : temp_image_tag_list) {
                                        int index = 0;
                                        do {
                                            occurrence_index = check.indexOf(tag, index);

                                            if (occurrence_index != -1) {
                                                images.add(tag);
                                                index += occurrence_index - 1 + tag.length();
                                            }

                                        } while (occurrence_index != -1 && index < check.length());
                                    }
                                }
                            }

                            // Each tag is removed from the set once handled, and the loop ends as
                            // soon as the set is empty, so later spans with the same tag are
                            // skipped.
                            if (images.size() > 0) {
                                for (com.android.email.activity.composer.htmlspancontroller.Image span : getEditableText()
                                        .getSpans(0, this.length(),
                                                com.android.email.activity.composer.htmlspancontroller.Image.class)) {

                                    if (images.contains(span.getImageTag())) {
                                        span.updateImageRect();
                                        images.remove(span.getImageTag());
                                        if (images.size() == 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NoSuchFieldException e1) {
                        // A local state without these fields only skips the image update. Any
                        // other exception is caught below, and either way the event goes on to
                        // super.onDragEvent.
                        if (Email.DEBUG) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e2) {
                if (Email.DEBUG) {
                    e2.printStackTrace();
                }
            }

        } else if (e.getAction() == DragEvent.ACTION_DROP) {
            // The finally block reports onDropProcess(false) after every drop, including the early
            // returns for drops inside the source range.
            mHtmlEditorCallback.onDropProcess(true);
            try {
                int dropLocation_start = 0;
                int dropLocation_end = 0;
                // Text offset under the drop point. The text is inserted here, and it is checked
                // against the source range of a move.
                int current_offset = getOffsetForPosition(e.getX(), e.getY());
                boolean dragDropMoving = false;

                // A move inside this editor is detected in two ways: the clip label matches
                // mInlineMoveDesc and the local state is a Point, or reflection finds
                // sourceTextView == this on the framework's local state.
                if (e.getClipDescription() != null
                        && e.getClipDescription().getLabel() != null
                        && e.getClipDescription().getLabel().equals(mInlineMoveDesc)) {
                    Object localState = e.getLocalState();
                    if (localState != null && localState instanceof Point) {
                        dropLocation_start = ((Point) localState).x;
                        dropLocation_end = ((Point) localState).y;
                        dragDropMoving = true;

                    }

                    // A drop inside the dragged range, both ends included, does nothing and
                    // returns true as handled. For example, with a source of 5..9, a drop at 5 or
                    // 9 is ignored.
                    if (dragDropMoving == true && dropLocation_start <= current_offset
                            && current_offset <= dropLocation_end) {
                        return true;
                    }

                } else {
                    Object localState = e.getLocalState();

                    if (localState != null) {
                        try {
                            Field field_sourceTextView = localState.getClass().getField("sourceTextView");
                            Field field_start = localState.getClass().getField("start");
                            Field field_end = localState.getClass().getField("end");

                            Object sourceTextView = field_sourceTextView.get(localState);
                            dropLocation_start = field_start.getInt(localState);
                            dropLocation_end = field_end.getInt(localState);

                            if (sourceTextView != null && sourceTextView == this) {
                                dragDropMoving = true;
                            }

                            if (dragDropMoving == true && dropLocation_start <= current_offset
                                    && current_offset <= dropLocation_end) {
                                return true;
                            }
                        } catch (NoSuchFieldException e3) {
                            if (Email.DEBUG) {
                                e3.printStackTrace();
                            }
                        }
                    }

                }

                CharSequence paste = null;

                ClipData clip = e.getClipData();
                // Only the first clip item is used, turned into text with coerceToText.
                CharSequence pasteText = clip.getItemAt(0).coerceToText(getContext());

                paste = pasteText;
                if (paste != null && paste.length() > 0) {
                    Editable text = getText();
                    int textLength = text.length();
                    int max = current_offset;
                    int min = max;
                    // As in paste, each menu's span is unset at the drop offset before inserting.
                    for (int i = 0; i < Menus.getMaxMenuCount(); i++) {
                        SpanController.unsetMenuSpan(i, text, min, max);
                    }

                    char charBeforeCurser = ' ';
                    char pasteFirstLetter = ' ';

                    char pasteLastLetter = ' ';
                    char charAfterCurser = ' ';

                    // Leading and trailing spaces follow the same rules as paste, using the drop
                    // offset for both min and max.
                    if (min > 0) {
                        charBeforeCurser = text.charAt(min - 1);
                    }

                    if (min > 0) {
                        pasteFirstLetter = paste.charAt(0);
                        if (Character.isSpaceChar(charBeforeCurser)
                                && Character.isSpaceChar(pasteFirstLetter)) {
                            paste = paste.subSequence(1, paste.length());
                        } else if (Character.isSpaceChar(charBeforeCurser)
                                || charBeforeCurser == '\n'
                                || Character.isSpaceChar(pasteFirstLetter)
                                || pasteFirstLetter == '\n') {
                        } else {
                            paste = new SpannableStringBuilder(" ").append(paste);
                        }
                    }

                    if (max < textLength && paste.length() > 0) {
                        pasteLastLetter = paste.charAt(paste.length() - 1);
                        charAfterCurser = text.charAt(max);

                        if (Character.isSpaceChar(pasteLastLetter)
                                && Character.isSpaceChar(charAfterCurser)) {
                            paste = paste.subSequence(0, paste.length() - 1);
                        } else if (Character.isSpaceChar(pasteLastLetter)
                                || pasteLastLetter == '\n'
                                || Character.isSpaceChar(charAfterCurser) || charAfterCurser == '\n') {
                        } else {
                            paste = new SpannableStringBuilder(paste).append(" ");
                        }
                    }

                    Selection.setSelection(text, current_offset);

                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

                    Spanned format_span_paste = null;
                    String check = "";
                    Set<String> image_tag_list = null;
                    int occurrence_index = -1;

                    HashMap<Integer, String[]> paste_image_replace_data = new HashMap<Integer, String[]>();
                    // Tag scanning and rewriting follow paste exactly, giving each dropped image
                    // tag a new span and tag.
                    if (paste instanceof Spanned) {
                        if (!(paste instanceof Spannable)) {
                            format_span_paste = new SpannableString(paste);
                        } else {
                            format_span_paste = (Spannable) paste;
                        }

                        check = format_span_paste.toString();
                        image_tag_list = SpanController.getImageTagList();
                        if (image_tag_list != null) {
                            Set<String> images = new HashSet<String>();
                            images.addAll(image_tag_list);
                            for (String tag : images) {
                                int index = 0;
                                do {
                                    occurrence_index = check.indexOf(tag, index);
                                    if (occurrence_index != -1) {
                                        String paste_image_tag = SpanController
                                                .pasteImgSpan(getContext(), (Spannable) format_span_paste,
                                                        tag, occurrence_index);
                                        paste_image_replace_data.put(occurrence_index, new String[] {
                                                tag, paste_image_tag
                                        });
                                        index = occurrence_index + tag.length();
                                    }

                                } while (occurrence_index != -1 && index < check.length());
                            }
                        }
                    }
                    paste = format_span_paste == null ? paste : format_span_paste;

                    if (paste_image_replace_data.isEmpty()) {
                        paste_image_replace_data = null;
                    }
                    if (paste_image_replace_data != null) {
                        int image_image_tag_len_diff = 0;
                        SpannableStringBuilder pasteSBuilder = new SpannableStringBuilder(paste);
                        for (int cur_index_of_paste : new TreeMap<Integer, String[]>(
                                paste_image_replace_data).keySet()) {
                            String org_image_tag = paste_image_replace_data.get(cur_index_of_paste)[0];
                            String paste_image_tag = paste_image_replace_data.get(cur_index_of_paste)[1];
                            pasteSBuilder.replace(cur_index_of_paste + image_image_tag_len_diff,
                                    cur_index_of_paste + org_image_tag.length()
                                            + image_image_tag_len_diff, paste_image_tag);
                            image_image_tag_len_diff += paste_image_tag.length()
                                    - org_image_tag.length();
                        }
                        paste = pasteSBuilder;

                    }

                    // The drop inserts without replacing. The caret report uses the final paste
                    // length, after padding and tag rewriting.
                    insertText_internal(current_offset, paste);
                    mHtmlEditorCallback.onSpanMenuUpdate(
                            current_offset + paste.length(), current_offset + paste.length());

                    // For a move, the source range is then deleted. If the drop landed at or
                    // before the source start, the source shifts right by the inserted length. For
                    // example, with a source of 10..15, a drop at 3 and an inserted length of 6,
                    // the deletion covers 16..21.
                    if (dragDropMoving) {
                        int start_cur = dropLocation_start;
                        int end_cur = dropLocation_end;
                        if (current_offset <= dropLocation_start) {
                            start_cur = dropLocation_start + paste.length();
                            end_cur = dropLocation_end + paste.length();
                        }

                        text = getText();
                        // The deletion widens by one space so no double space remains: at the text
                        // start it takes a space after the range, at the text end a space before
                        // it, and in the middle it takes the space before the range only when both
                        // neighbors are spaces. For example, moving "bcd" out of "a bcd e" (2..5)
                        // deletes " bcd" and leaves "a e".
                        if (start_cur == 0) {
                            if (end_cur != text.length()
                                    && Character.isSpaceChar(text.charAt(end_cur))) {
                                end_cur++;
                            }
                        } else if (end_cur == text.length()) {
                            if (start_cur != 0
                                    && Character.isSpaceChar(text.charAt(start_cur - 1))) {
                                start_cur--;
                            }
                        } else {

                            char frontNlast = ' ';
                            char backNfirst = ' ';

                            backNfirst = text.charAt(start_cur - 1);
                            frontNlast = text.charAt(end_cur);

                            if (Character.isSpaceChar(backNfirst)
                                    && Character.isSpaceChar(frontNlast)) {
                                start_cur--;
                            }
                        }
                        deleteText_internal(start_cur, end_cur);

                    }
                }

                // A handled drop returns true. Exceptions are logged only in debug builds and fall
                // through to super.onDragEvent.
                return true;
            } catch (Exception e4) {
                if (Email.DEBUG) {
                    e4.printStackTrace();
                }
            } finally {
                mHtmlEditorCallback.onDropProcess(false);
            }
        }

        return super.onDragEvent(e);
    }

    /**
     * Gets a menu index and a second argument. That argument is 0 for every key except ']', which
     * sends 1 along with index 6, the same index '[' sends.
     */
    interface KeyShortcutListener {
        public void shortcutMenu(int index, int tag);
    }

    public void setOnKeyShortcutListener(KeyShortcutListener listener) {
        mKeyShortcutListener = listener;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // The Ctrl bits are cleared first, so a key counts with Ctrl or with no modifier. Any
        // other modifier, such as Shift or Alt, skips the mapping.
        int metaState = event.getMetaState();

        metaState = metaState & (~KeyEvent.META_CTRL_MASK);

        // Each shortcut key selects an editor menu index
        if (KeyEvent.metaStateHasNoModifiers(metaState)) {
            // The mapping is: 1→3, 2→4, 3→5, 4→7, B→0, I→1, U→2, Z→10, Y→11, '['→6 with 0, ']'→6
            // with 1, Page Up→90 and Page Down→91. Other keys notify nothing.
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(3, 0);
                    }
                    break;

                case KeyEvent.KEYCODE_2:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(4, 0);
                    }
                    break;

                case KeyEvent.KEYCODE_3:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(5, 0);
                    }
                    break;

                case KeyEvent.KEYCODE_4:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(7, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_B:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(0, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_I:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(1, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_U:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(2, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_Y:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(11, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_Z:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(10, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_LEFT_BRACKET:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(6, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(6, 1);
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(90, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    if (mKeyShortcutListener != null) {
                        mKeyShortcutListener.shortcutMenu(91, 0);
                    }
                    break;

            }
        }

        // super.onKeyShortcut always runs and gives the result, even after the listener was
        // notified.
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Calls clear() on each Image span before emptying the text, then clears SpanController and
     * both static clips, which affects every instance.
     */
    public void clear() {

        Editable text = getText();
        for (Image image : text.getSpans(0, text.length(), Image.class)) {
            image.clear();
        }
        text.clear();
        SpanController.clear();
        HtmlEditText.simple_clip = null;
        HtmlEditText.original_clip = null;
        // With the callback now null, setCallback must run again before this editor handles paste,
        // drop or a state restore.
        mHtmlEditorCallback = null;
        mKeyShortcutListener = null;
    }

    @Override
    public boolean performLongClick() {
        // When a selection exists but no selection toolbar is active, the selection collapses to
        // its start before the framework handles the long click.
        if (hasSelection() && !isInSelectionMode) {
            Selection.setSelection(getText(), Selection.getSelectionStart(getText()));
        }
        return super.performLongClick();
    }

    /** The listener hears each clip pasted into the editor while enabled (none when not). */
    public void setClipboardPasteListener(android.content.cbv.IClipboardPasteListener listener, boolean enabled) {
        // Passing enabled as false discards the listener, so re-enabling needs the listener passed
        // again.
        mClipboardPasteListener = enabled ? listener : null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        // Returning true from create and prepare lets the framework show its default selection
        // menu, and both mark selection mode as active.
        isInSelectionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        isInSelectionMode = true;
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false leaves every menu item to TextView, which sends cut, copy and paste to
        // onTextContextMenuItem above.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the flag lets performLongClick collapse a leftover selection on the next long
        // click.
        isInSelectionMode = false;
    }

}
