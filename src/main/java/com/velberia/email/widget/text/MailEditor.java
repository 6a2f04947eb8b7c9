/*
 * A rich-text mail composing view that wraps an EditTextCustom and keeps span-based styles (font
 * size and color, lists, paragraphs, leading margins, inline images) consistent while the user
 * types, pastes and deletes, and converts the content to and from HTML. As its own TextWatcher it
 * works in three steps: beforeTextChanged records the leading margin span to restore and schedules
 * removal of image markup, onTextChanged rebuilds image spans, opens paragraph placeholders after
 * line breaks, applies the queued styles and rebuilds lists, and afterTextChanged deletes the
 * scheduled image text. setStyle and toggleStyle either change spans in the selection directly or,
 * with a collapsed selection, queue styles that the next onTextChanged consumes. The
 * suppressNextChange flag lets the class append its own line breaks without reprocessing them, and
 * release must be called to detach the clipboard listener registered in the constructor.
 */
package com.velberia.email.widget.text;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import com.velberia.email.widget.text.internal.EditTextCustom;
import com.velberia.email.widget.text.notifier.INotifierRegistry;
import com.velberia.email.widget.text.span.FontColorSpan;
import com.velberia.email.widget.text.span.FontSizeSpan;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velberia.email.widget.text.helper.ParaHelper;

import com.velberia.mail.compose.mailEditor.LimitMaxLengthInputFilter;

import com.velberia.email.widget.text.maileditor.image.ImageUtils;


import com.velberia.email.widget.text.notifier.CharsetValidator;
import com.velberia.email.widget.text.notifier.NotifierRegistry;
import com.velberia.email.widget.text.notifier.StyleChangeEvent;

import com.velberia.email.widget.text.operatorspan.PhOpSpan;
import com.velberia.email.widget.text.operatorspan.ParPhOpSpan;
import com.velberia.email.widget.text.operatorspan.ListItemPhOpSpan;
import com.velberia.email.widget.text.operatorspan.ListHelper;

import com.velberia.email.widget.text.span.SpanHelper;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.SpanBuilder;

/**
 * The listener interfaces are wired to this instance in the constructor, so text, selection, span,
 * editor-action and clipboard events all arrive here.
 */
public class MailEditor extends FrameLayout
        implements IStyleable, TextWatcher, EditTextCustom.OnSelectionChangedListener, TextView.OnEditorActionListener,
        EditTextCustom.OnSpanChangedListener, ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Created in the constructor from the same attributes and sized to fill this view in onLayout.
     */
    private EditTextCustom editText;
    /**
     * Cached editable read by most methods; refreshEditable re-reads it from editText, while
     * appendHtml and insertImage go to editText directly.
     */
    private Editable editable;

    /**
     * Styles chosen with a collapsed selection; the next onTextChanged applies them to the
     * inserted text and clears the map, and the linked map keeps them in the order they were
     * chosen.
     */
    private Map<StyleType, Style> shouldAppliedStyles = new LinkedHashMap<>();
    /**
     * Style types switched off with a collapsed selection, cut out of the next inserted text;
     * setStyle and toggleStyle each remove the type from the other map, so a type sits in at most
     * one of the two.
     */
    private Map<StyleType, Style> shouldRemovedStyles = new LinkedHashMap<>();
    /**
     * Receives StyleChangeEvent and CharsetValidator notifications after selection, span and style
     * changes.
     */
    private INotifierRegistry notifierRegistry = new NotifierRegistry(this);
    /**
     * Only insertions longer than this many characters are scanned for image placeholders; a
     * 10-character typed word is skipped, a pasted 40-character block is scanned.
     */
    private static final int minPasteLength = 24;
    private IImageSource imageSource;
    private OnTextStyleChangedListener styleChangedListener;
    private OnTextInnerImageRemoveListener innerImageRemoveListener;
    /**
     * Margin span found by updateLeadingMargin before an edit, whose range restoreLeadingMargin
     * puts back afterwards; null when nothing is pending.
     */
    private LeadingMarginSpan.Standard pendingMarginSpan;
    /**
     * Set in beforeTextChanged when a whole image tag must go, consumed by afterTextChanged once
     * pendingRemoveStart and pendingRemoveEnd fit the new text.
     */
    private boolean pendingImageRemoval = false;
    private ClipboardManager clipboardManager;
    /**
     * Range of image markup to delete after the change; -1 when none is scheduled.
     */
    private int pendingRemoveStart = -1;
    private int pendingRemoveEnd = -1;

    /**
     * Static, so shared by every editor; the constructor resets it to 1, which overrides an
     * earlier setImageScaleSize call.
     */
    public static int imageScaleSize = 1;
    /**
     * Set just before this class appends its own '\n', so the resulting onTextChanged returns at
     * once and updateLeadingMargin ignores that change; the skipped onTextChanged clears it.
     */
    private boolean suppressNextChange = false;
    /**
     * Start and end of pendingMarginSpan as they were before the edit.
     */
    private int[] lastMarginRange = new int[2];

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * Order matters: the editable must be fetched before the initial placeholder is set, and the
     * static defaults for FontSizeSpan, FontColorSpan and ListItemSpan come from this EditText's
     * size, color and paint, so they apply to every span.
     */
    public MailEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageScaleSize = 1;
        editText = new EditTextCustom(context, attrs);
        editable = editText.getEditableText();
        // A zero-length inclusive span at 0 grows with the first text typed, so that text starts
        // as a paragraph.
        editable.setSpan(new ParPhOpSpan(editable), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setSelectionChangedListener(this);
        editText.setOnSpanChangedListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        addView(editText);

        registerNotifiers();

        // Initialize default font size and color.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Screen density is handed over as the font scale.
        FontSizeSpan.setFontScale(scale);
        FontSizeSpan.setFontSize(editText.getTextSize());
        FontColorSpan.setColor(editText.getCurrentTextColor());
        ListItemSpan.setPaint(editText.getPaint());
        // The application context's ClipboardManager is used; release removes the listener added
        // next.
        clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    /**
     * Remember the leading margin span that ends with the line break before the given position,
     * so that its range can be put back after the edit.
     */
    private void updateLeadingMargin(int selectionStart, Spannable text) {
        // Returns without touching pendingMarginSpan when the change is self-made, the position is
        // 0 or past the end, the previous character isn't a line break, or the position sits on an
        // empty line; for "ab\ncd" and position 3 it goes on, because index 2 is '\n' and index 3
        // is 'c'.
        if (suppressNextChange
                || selectionStart <= 0
                || selectionStart > text.length()
                || text.charAt(selectionStart - 1) != '\n'
                || (text.length() > selectionStart && text.charAt(selectionStart) == '\n')) {
            return;
        }

        // Reset only after the guards pass, so an early return leaves an earlier pending span as
        // it was.
        pendingMarginSpan = null;
        LeadingMarginSpan.Standard[] spans = text.getSpans(selectionStart, selectionStart, LeadingMarginSpan.Standard.class);
        if (spans != null && spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                // Written for every candidate, but only the one that ends right after a line break
                // becomes pending, together with its start.
                lastMarginRange[1] = text.getSpanEnd(spans[i]);
                if (lastMarginRange[1] <= text.length() && text.charAt(lastMarginRange[1] - 1) == '\n') {
                    lastMarginRange[0] = text.getSpanStart(spans[i]);
                    pendingMarginSpan = spans[i];
                    break;
                }
            }
        }
    }

    /**
     * Remove the given style type from the range by cutting the range out of its spans.
     */
    private void splitStyleSpans(StyleType type, int start, int end) {
        // The class lookup can return spans of other style types that share the class, so each
        // span is checked by type first.
        for (Object span : editable.getSpans(start, end, SpanBuilder.getSpanClassType(type))) {
            if (type.equals(SpanBuilder.getStyle(span).getType())) {
                splitSpanInRange(span, start, end);
            }
        }
    }

    /**
     * Cut the range out of the span, keeping the remaining pieces.
     */
    private void splitSpanInRange(Object span, int start, int end) {
        // The span is replaced by fresh spans built from its Style, one per remaining interval,
        // each with EXCLUSIVE_INCLUSIVE flags, so the pieces grow when text is typed at their end;
        // the original flags aren't carried over.
        SpanInterval selection = new SpanInterval(start, end);
        SpanInterval[] intervals = SpanIntervalHelper.substract(getSpanInterval(span), selection);
        Style styleValue = SpanBuilder.getStyle(span);
        editable.removeSpan(span);
        for (SpanInterval interval : intervals) {
            editable.setSpan(SpanBuilder.build(styleValue), interval.start, interval.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Covers one image placeholder at start in the inserted text with an ImageSpan and returns the
     * index just after what it covered; offset converts indexes in text to editable positions.
     */
    private int insertImageSpan(Editable e, int offset, String text, int start, Html.ImageGetter imageGetter) {
        String src = null;
        int startIndex = text.indexOf("<img src=\"", start);
        int endIndex = start + 1;
        if (startIndex == endIndex) {
            int matchEnd = -1;
            // The gap must exceed the ten characters of the opening text, so a tag with an empty
            // source is ignored and only the placeholder character gets covered.
            if ((matchEnd = text.indexOf("\" />", startIndex + 1)) - startIndex > 10) {
                src = text.substring(startIndex + 10, matchEnd);
                endIndex = matchEnd + 4;
            }
        }
        Drawable d = null;
        if (src != null) {
            d = imageGetter.getDrawable(src);
        }
        // With no tag, or when the getter yields null, the system default app icon is shown at its
        // intrinsic size.
        if (d == null) {
            d = Resources.getSystem().getDrawable(
                    android.R.drawable.sym_def_app_icon);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }

        // cover the image tag text with the image span
        e.setSpan(new ImageSpan(d, src), start + offset, endIndex + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return endIndex;
    }

    /**
     * Static, so it can serialize any Spanned; getHtml applies it to the editor's text.
     */
    public static String spannedToHtml(Spanned text) {
        String t = SpannedHtmlParser.toHtml(text);
        // Escaped angle brackets are swapped for marker strings while normalize runs and swapped
        // back afterwards, so normalize never sees &lt; or &gt;.
        t = t.replace("&lt;", "#~@<@~#");
        t = t.replace("&gt;", "#~@>@~#");
        t = SpannedHtmlParser.normalize(t);
        t = t.replace("#~@<@~#", "&lt;");
        t = t.replace("#~@>@~#", "&gt;");
        return t;
    }

    private SpanInterval getSpanInterval(Object span) {
        int start = editable.getSpanStart(span);
        int end = editable.getSpanEnd(span);
        return new SpanInterval(start, end);
    }

    /**
     * Returns a new array, so callers can remove spans while walking it.
     */
    private Object[] getSpansOfStyle(int start, int end, StyleType type) {
        Class kind = SpanBuilder.getSpanClassType(type);
        List<Object> filteredSpans = new ArrayList<>();
        for (Object span : editable.getSpans(start, end, kind)) {
            if (SpanBuilder.isTypeOf(span, type)) {
                filteredSpans.add(span);
            }
        }
        return filteredSpans.toArray();
    }

    private void applyListType(int start, int end, ListType type) {
        // In an empty editor the paragraph and list placeholders at 0 are swapped for a list item
        // placeholder that grows with the first typed text.
        if (editable.length() == 0) {
            SpanHelper.removeSpans(editable, 0, 0, ParPhOpSpan.class);
            SpanHelper.removeSpans(editable, 0, 0, ListItemPhOpSpan.class);
            ListItemPhOpSpan newSpan = new ListItemPhOpSpan(editable, type);
            editable.setSpan(newSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return;
        }
        // When the selection reaches the end, a line break is appended (with the watcher told to
        // skip it), the selection is set back to start..end, and the list is applied over end + 1
        // so it takes in that break.
        if (end == editable.length()) {
            suppressNextChange = true;
            editable.append('\n');
            editText.setSelection(start, end);
            ListHelper.applyList(editable, start, end + 1, type);
        } else {
            ListHelper.applyList(editable, start, end, type);
        }
        ListHelper.mergeAnceps(editable, start, true);
    }

    public static void setImageScaleSize(int scale) {
        imageScaleSize = scale;
    }

    private void deleteText(int startIndex, int endIndex) {
        // Detaching this watcher keeps the deletion from re-entering this class's own text
        // callbacks; other watchers are still notified.
        editText.removeTextChangedListener(this);
        editable.delete(startIndex, endIndex);
        editText.addTextChangedListener(this);
    }

    /**
     * Removes only zero-length spans of the given class that touch the position.
     */
    private void removeEmptySpans(int at, Class kind) {
        for (Object span : editable.getSpans(at, at, kind)) {
            if (editable.getSpanStart(span) == editable.getSpanEnd(span)) {
                editable.removeSpan(span);
            }
        }
    }

    /**
     * Put back the remembered range of the leading margin span if the edit stretched it.
     */
    private void restoreLeadingMargin(Spannable text) {
        // Runs after a change; when the span didn't grow past its remembered end it's simply
        // dropped, for example a span over 0..4 still ending at 4.
        if (pendingMarginSpan == null) {
            return;
        }
        int marginSpanEnd = text.getSpanEnd(pendingMarginSpan);
        if (marginSpanEnd <= lastMarginRange[1]) {
            pendingMarginSpan = null;
            return;
        }
        try {
            // When the remembered end still follows a line break the span goes back to its old
            // range, so a span over 0..4 that an edit stretched to 0..5 ends at 4 again, and a
            // zero-length margin span at the grown end is spread over the gap between the two
            // ends.
            if (text.charAt(lastMarginRange[1] - 1) == '\n') {
                text.setSpan(pendingMarginSpan, lastMarginRange[0], lastMarginRange[1], Spanned.SPAN_PARAGRAPH);
                LeadingMarginSpan.Standard[] otherSpans = text.getSpans(marginSpanEnd, marginSpanEnd, LeadingMarginSpan.Standard.class);
                if (otherSpans != null && otherSpans.length > 0 && text.getSpanStart(otherSpans[0]) == text.getSpanEnd(otherSpans[0])) {
                    text.setSpan(otherSpans[0], lastMarginRange[1], marginSpanEnd, Spanned.SPAN_PARAGRAPH);
                }
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        pendingMarginSpan = null;
    }

    private void refreshEditable() {
        // Keeps the cache in step if editText has handed out a different Editable.
        if (editText != null) {
            Editable newEditable = editText.getEditableText();
            if (newEditable != null && newEditable != editable) {
                editable = newEditable;
            }
        }
    }

    /**
     * Override this method as a callback from {@link EditTextCustom}
     */
    @Override
    public void onSelectionChanged(int start, int end) {
        // Toolbar state is refreshed on every selection change, before the image check.
        notifierRegistry.notifyState(StyleChangeEvent.class);
        notifierRegistry.notifyState(CharsetValidator.class);

        // A one-character selection at the start of an image span that covers more, such as its
        // tag text, is widened to the whole span; an image spanning 5..25 selected as 5..6 becomes
        // 5..25.
        if (end == start + 1) {
            ImageSpan[] imageSpans = editable.getSpans(start, end, ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0 && editable.getSpanStart(imageSpans[0]) == start) {
                int spanEnd = editable.getSpanEnd(imageSpans[0]);
                if (spanEnd > end) {
                    editText.setSelection(start, spanEnd);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Finishes the removal scheduled in beforeTextChanged only when the range still fits the
        // new text; otherwise the flag stays set and the range is kept.
        if (pendingImageRemoval && pendingRemoveStart >= 0 && pendingRemoveEnd > pendingRemoveStart && pendingRemoveEnd <= s.length()) {
            pendingImageRemoval = false;
            deleteText(pendingRemoveStart, pendingRemoveEnd);
            pendingRemoveEnd = -1;
            pendingRemoveStart = -1;
        }

        if (innerImageRemoveListener != null) {
            // Handed the plain characters of s, not the HTML from getHtml, after every change.
            innerImageRemoveListener.onHtmlChanged(s.toString());
        }
    }

    /**
     * Override this method as a callback from {@link EditTextCustom}
     */
    @Override
    public void onSpanChanged(Object which) {
        notifierRegistry.notifyState(StyleChangeEvent.class);
        notifierRegistry.notifyState(CharsetValidator.class);
    }

    /**
     * Remember the leading margin to restore and handle image spans that are about to be deleted.
     */
    @Override
    public void beforeTextChanged(CharSequence before, int start, int count, int after) {
        // The cache is refreshed first so the positions below refer to the current text.
        refreshEditable();
        // A start at or past the text end is replaced by the cursor, and in an empty text by 0.
        if (start >= editable.length()) {
            start = getSelectionStart();
        }
        if (start > 0
                && editable.length() == 0) {
            start = 0;
        }
        updateLeadingMargin(start, editable);

        // Only pure deletions of characters inside the text are inspected.
        if (after == 0 && count > 0 && start < editable.length() && start >= 0) {
            // when text is being deleted
            if (count == 1 && editable.subSequence(start, start + 1).toString().equals(">")) {
                // It is ">", so it maybe a image text.
                int lastPlaceholder = before.toString()
                        .lastIndexOf("\ufffc", start);
                // Without a placeholder before the deleted '>' the method returns early, which
                // also skips the placeholder check further down.
                if (lastPlaceholder < 0) {
                    return;
                }
                String aliveMark = before.toString()
                        .substring(lastPlaceholder + 1, start + 1);
                if (before.toString().indexOf(">", lastPlaceholder) == start
                        && aliveMark.matches("<img src=\"[\\s\\S]+?\" />")) {
                    // With exactly one image span there, its start and the deleted '>' bound the
                    // text that afterTextChanged removes; the '>' itself goes with the user's own
                    // deletion.
                    ImageSpan[] spans = editable.getSpans(lastPlaceholder, start + 1, ImageSpan.class);
                    if (spans != null && spans.length == 1) {
                        pendingImageRemoval = true;
                        editText.removeTextChangedListener(this);
                        pendingRemoveStart = editable.getSpanStart(spans[0]);
                        int spanEnd = editable.getSpanEnd(spans[0]);
                        pendingRemoveEnd = start;

                        if (innerImageRemoveListener != null) {
                            // The listener gets the full span range, before the span is removed.
                            innerImageRemoveListener.onImageRemoving(editable, pendingRemoveStart, spanEnd - pendingRemoveStart);
                        }
                        editable.removeSpan(spans[0]);
                        editText.addTextChangedListener(this);
                    }
                }
            }

            // Any deletion that takes in a placeholder character also reports the deleted range,
            // so one tag deletion can report twice.
            if (before.subSequence(start, start + count).toString().contains("\ufffc")) {
                if (innerImageRemoveListener != null) {
                    innerImageRemoveListener.onImageRemoving(editable, start, count);
                }
            }
        }
    }

    public boolean linkify(int mask) {
        boolean modified = false;
        try {
            // Links are added to the cached editable; a failure is logged and returns false.
            modified = LinkifyCompat.addLinks(editable, mask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modified;
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Append style html snippet to the end of editable text
     *
     * @param html html string
     */
    public void appendHtml(String html) {
        // The parsed text is appended through the live editable, so onTextChanged processes it
        // like other inserted text.
        Spanned spanned = SpannedHtmlParser.fromHtml(html, imageGetter, null);
        editText.getEditableText().append(spanned);
    }

    /**
     * Remove the style of the given type from the selection,
     * or from the next input when nothing is selected.
     */
    public void toggleStyle(StyleType styleType) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Bullet and numbering are switched off the same way, from the list at the selection
        // start.
        if (styleType.equals(StyleType.P_BULLET)) {
            ListHelper.changeListType(editable, start, ListType.NONE);
            ListHelper.removeList(editable, start);
        } else if (styleType.equals(StyleType.P_NUMBERING)) {
            ListHelper.changeListType(editable, start, ListType.NONE);
            ListHelper.removeList(editable, start);
        } else {
            // With a collapsed selection the style is queued for removal from the next input
            // instead of being changed now.
            if (start == end) {
                shouldAppliedStyles.remove(styleType);
                shouldRemovedStyles.put(styleType, new Style.StyleBuilder().setType(styleType).create());
            } else {
                splitStyleSpans(styleType, start, end);
            }
        }

        ListHelper.applyListItemBulletStyleByEnv(editable, start, end);

        notifierRegistry.notifyState(StyleChangeEvent.class);
        notifierRegistry.notifyState(CharsetValidator.class);

        if (styleChangedListener != null) {
            styleChangedListener.onStyleChanged();
        }
    }

    /**
     * Called at the end of setStyle and toggleStyle once the spans and notifiers are updated.
     */
    public interface OnTextStyleChangedListener {

        void onStyleChanged();
    }

    public int getDefaultFontColor() {
        return FontColorSpan.getColor();
    }

    public float getDefaultFontSize() {
        return FontSizeSpan.getFontSize();
    }

    public String getHtml() {
        return spannedToHtml(editText.getText());
    }

    public IImageSource getImageSource() {
        return imageSource;
    }

    public int getLength() {
        return editable.length();
    }

    /**
     * Get the ending position of current selection
     */
    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    /**
     * Styles are taken from every span class in the selection, through ListHelper.
     */
    public Map<StyleType, Style> getSelectionFullMatchedStyles() {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        return ListHelper.getTextStylesByRange(editable, start, end, Object.class);
    }

    /**
     * Get the beginning position of current selection
     */
    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    /**
     * Read-only views of the live maps, so they show later changes and are emptied after the next
     * text change.
     */
    public Map<StyleType, Style> getShouldAppliedStyles() {
        return Collections.unmodifiableMap(shouldAppliedStyles);
    }

    public Map<StyleType, Style> getShouldRemovedStyles() {
        return Collections.unmodifiableMap(shouldRemovedStyles);
    }

    public SpannableStringBuilder getStructureDescription() {
        return SpanHelper.debugGetStructureDescription(editable);
    }

    public String getText() {
        return editable.toString();
    }

    /**
     * Get the styles of the given kind in the current selection
     */
    public Map getStylesByKind(StyleKind styleKind) {
        // One entry per style type; when several spans in the selection share a type, the last one
        // visited wins.
        Map<StyleType, Style> stylesMap = new HashMap<>();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Object[] spans = SpanHelper.getSpans(editable, start, end, Object.class);

        for (Object span : spans) {
            Style styleValue = SpanBuilder.getStyle(span);
            if (styleValue.getType().getKind().equals(styleKind)) {
                stylesMap.put(styleValue.getType(), styleValue);
            }
        }

        return stylesMap;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only editText is positioned, filling the whole area of this view.
        editText.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Reacts to any copy on the device, not only copies from this editor.
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null
                || clipData.getItemCount() <= 0) {
            return;
        }
        ClipDescription description = clipData.getDescription();
        CharSequence copyLabel = description != null ? description.getLabel() : null;
        // Only clips without a label are rewritten, and the replacement is labelled "mailData", so
        // setting it doesn't lead to a second rewrite.
        if (copyLabel == null) {
            CharSequence copyText = clipData.getItemAt(0).coerceToStyledText(getContext());
            if (copyText != null
                    && copyText instanceof Spanned) {
                SpannableStringBuilder cryptEmails = new SpannableStringBuilder(copyText);
                Object[] spans = cryptEmails.getSpans(0, cryptEmails.length(), Object.class);
                boolean encryptTags = false;
                if (spans != null) {
                    for (int i = 0; i < spans.length; i++) {
                        // Spans flagged SPAN_PARAGRAPH are stripped from the copied styled text,
                        // and the clip is replaced only when at least one was removed.
                        if (cryptEmails.getSpanFlags(spans[i]) == Spanned.SPAN_PARAGRAPH) {
                            cryptEmails.removeSpan(spans[i]);
                            encryptTags = true;
                        }
                    }
                }
                if (encryptTags) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("mailData", cryptEmails));
                }
            }
        }
    }

    /**
     * Restore image spans for pasted image markup, keep paragraph and list spans in shape
     * and apply the pending styles to the changed text.
     *
     * @param text   new text
     * @param start  start of the change
     * @param before length of the replaced text
     * @param count  length of the new text
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            // A start at or past the end, as can follow a deletion at the tail, is replaced by the
            // cursor.
            if (start >= editable.length()) {
                start = getSelectionStart();
            }
            // A change the class made itself is skipped whole, and the flag is cleared so the next
            // change is handled.
            if (suppressNextChange) {
                suppressNextChange = false;
                return;
            }

            // Placeholders in a long insertion get image spans only when the inserted range holds
            // none yet; each loop step continues the search from the index insertImageSpan
            // returns.
            if (count > minPasteLength) {
                String addedText = editable.subSequence(start, start + count).toString();
                int index = addedText.indexOf("\ufffc");
                if (index > -1) {
                    ImageSpan[] spans = editable.getSpans(start, start + count, ImageSpan.class);
                    if (spans == null || spans.length == 0) {
                        while (index > -1) {
                            int next = insertImageSpan(editable, start, addedText, index, imageGetter);
                            index = addedText.indexOf("\ufffc", next);
                        }
                    }
                }
            }

            // Undoes any stretch of the margin span remembered in beforeTextChanged before new
            // paragraph spans are added.
            restoreLeadingMargin(editable);
            // A line break was typed: open a new paragraph after it.
            if (before == 0 && text.length() != 0 && text.charAt(start) == '\n') {
                PhOpSpan newSpan;
                // The placeholder type follows the context: a list item of the same list type
                // inside a list, a plain paragraph otherwise.
                Object[] listSpans = editable.getSpans(start, start + 1, ListSpan.class);
                if (listSpans.length == 0) {
                    newSpan = new ParPhOpSpan(editable);
                } else {
                    newSpan = new ListItemPhOpSpan(editable, ((ListSpan) listSpans[0]).getListType());
                }

                // The break was typed at the very end, as when "ab" becomes "ab\n" with start 2.
                if (text.length() == start + 1) {
                    Object[] spans = editable.getSpans(start, start, LeadingMarginSpan.Standard.class);

                    // With a margin span there, a second break is appended without reprocessing,
                    // the margin span is made to end after the first break, the placeholder sits
                    // on the second break, and the cursor goes between them.
                    if (spans.length != 0) {
                        // Close the paragraph end span at the new line and start the new paragraph after it.
                        suppressNextChange = true;
                        editable.append('\n');
                        int spanPos = editable.getSpanStart(spans[0]);
                        editable.setSpan(spans[0], spanPos, start + 1, Spanned.SPAN_PARAGRAPH);
                        editable.setSpan(newSpan, start + 1, start + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        editable.setSpan(newSpan, start + 1, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    editText.setSelection(start + 1);
                } else {
                    // A break typed mid-text gets a zero-length placeholder right after it.
                    editable.setSpan(newSpan, start + 1, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // Apply the styles chosen while nothing was selected to the new text.
            Iterator<Map.Entry<StyleType, Style>> iterator = shouldAppliedStyles.entrySet().iterator();
            int end = start + count;
            // Text inserted at 0 uses an inclusive start so its spans also grow when text is typed
            // before them.
            int spanFlags = (start == 0) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            while (iterator.hasNext()) {
                Map.Entry<StyleType, Style> entry = iterator.next();
                Class kind = SpanBuilder.getSpanClassType(entry.getKey());
                Object span = null;

                // Find a span of this class at the end of the new text.
                span = SpanHelper.getSpan(editable, end, kind);

                // If not found, take a span that ends exactly there.
                if (span == null) {
                    Object[] spans = editable.getSpans(end, end, kind);
                    span = spans.length != 0 ? spans[0] : null;
                    if (span != null) {
                        if (end != editable.getSpanEnd(span)) {
                            span = null;
                        }
                    }
                }

                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);

                // Taken when the new text starts strictly inside the found span or at its end, as
                // when typing at 5 beside a span over 2..5.
                if (start > spanStart && start <= spanEnd) {
                    // Inside an existing span: only set the new range when the style value differs.
                    if (!entry.getValue().equals(SpanBuilder.getStyle(span))) {
                        Object newSpan = SpanBuilder.build(entry.getValue());
                        SpanHelper.applySpan(editable, newSpan, start, end);
                    }
                } else {
                    Object newSpan = SpanBuilder.build(entry.getValue());
                    editable.setSpan(newSpan, start, end, spanFlags);

                    int spanBeforeEnd = SpanHelper.getSpanIndex(editable, newSpan);
                    // When the new text ends exactly where the found span begins, the adjoining
                    // spans are joined through SpanHelper.mergeNext.
                    if (end == spanStart) {
                        SpanHelper.mergeNext(editable, spanBeforeEnd, kind, true);
                    }
                }
            }

            // Each queued style applies to one insertion only.
            shouldAppliedStyles.clear();

            // Cut the new text out of the spans whose style was switched off.
            if (before == 0) {
                SpanInterval addedInterval = new SpanInterval(start, end);
                for (Style styleValue : shouldRemovedStyles.values()) {
                    for (Object span : getSpansOfStyle(start, end, styleValue.getType())) {
                        SpanInterval interval = getSpanInterval(span);
                        SpanInterval[] newIntervals = SpanIntervalHelper.substract(interval, addedInterval);

                        editable.removeSpan(span);

                        Style value = SpanBuilder.getStyle(span);
                        for (SpanInterval i : newIntervals) {
                            editable.setSpan(SpanBuilder.build(value), i.start, i.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }

            shouldRemovedStyles.clear();

            // After deletions, zero-length character spans at start go away, along with
            // zero-length paragraph spans at start or at the edges of paragraph spans that touch
            // it.
            if (before > 0) {
                removeEmptySpans(start, CharacterStyle.class);
                ParagraphStyle[] paragraphSpans = editable.getSpans(start, start, ParagraphStyle.class);
                for (ParagraphStyle span : paragraphSpans) {
                    if (editable.getSpanStart(span) == editable.getSpanEnd(span)) {
                        editable.removeSpan(span);
                    } else {
                        removeEmptySpans(editable.getSpanStart(span), ParagraphStyle.class);
                        removeEmptySpans(editable.getSpanEnd(span), ParagraphStyle.class);
                    }
                }
            }

            // After a deletion inside a list, the lists around start are merged through
            // ListHelper.
            if (before > 0) {
                ListSpan lastTopLevel = ListHelper.getList(editable, start);
                if (lastTopLevel != null) {
                    ListHelper.mergeAnceps(editable, start, true);
                }
            }

            // Placeholder spans in the changed range run their operations, paragraphs first, then
            // list items.
            ParPhOpSpan[] dss = editable.getSpans(start, end, ParPhOpSpan.class);
            for (ParPhOpSpan span : dss) {
                span.execute();
            }

            ListItemPhOpSpan[] lss = editable.getSpans(start, end, ListItemPhOpSpan.class);
            for (ListItemPhOpSpan span : lss) {
                span.execute();
            }

            // When a deletion empties the editor the initial paragraph placeholder from the
            // constructor is put back.
            if (before > 0 && editable.length() == 0) {
                editable.setSpan(new ParPhOpSpan(editable), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // For insertions each overlapping list is visited in the returned order, gaps between
            // lists become paragraphs per line break, and list items are rebuilt from each list's
            // start; with text inserted over 0..20 and a list at 5..12, that is a paragraph over
            // 0..5, items from 5, then a paragraph over 12..20.
            if (before == 0) {
                ListSpan[] lists = ListHelper.getLists(editable, start, end);
                if (lists != null) {
                    int appliedStart = start;
                    for (int i = 0; i < lists.length; i++) {
                        int spanStart = editable.getSpanStart(lists[i]);
                        int spanEnd = editable.getSpanEnd(lists[i]);
                        // Fill the gap before the list span, then handle its marker.
                        if (spanStart > appliedStart) {
                            ParaHelper.applyParaByNChar(editable, appliedStart, spanStart);

                            ListHelper.recreateListItemsByNChar(editable, spanStart);
                        } else {
                            ListHelper.recreateListItemsByNChar(editable, appliedStart);
                        }

                        appliedStart = spanEnd;
                    }

                    if (appliedStart < end) {
                        ParaHelper.applyParaByNChar(editable, appliedStart, end);
                    }
                }
            }

            ListHelper.applyListItemBulletStyleByEnv(editable, start, start + 1);

            // Reported after every handled change with its raw start and count, whether or not
            // images were involved.
            if (innerImageRemoveListener != null) {
                innerImageRemoveListener.onImageInserted(editable, start, count);
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    /**
     * Set internal image source
     *
     * @param source image source
     */
    public void setImageSource(IImageSource source) {
        imageSource = source;
    }

    /**
     * Set custom filter stacks.
     *
     * @param filters Will append before instance filters
     */
    public void setInputFilterForEditText(InputFilter... filters) {
        // Caller filters come first and the length limit last, replacing all existing filters; two
        // filters give an array of three.
        InputFilter[] appendList = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, appendList, 0, filters.length);
        appendList[appendList.length - 1] = new LimitMaxLengthInputFilter(getContext());
        editText.setFilters(appendList);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Routed to the inner EditText, which is the view that gets focus; this layout's own
        // listener stays unset.
        editText.setOnFocusChangeListener(l);
    }

    public void setOnTextInnerImageChangedListener(OnTextInnerImageRemoveListener innerImageRemoveListener) {
        this.innerImageRemoveListener = innerImageRemoveListener;
    }

    public void setOnTextStyleChangedListener(OnTextStyleChangedListener stylesChangedListener) {
        styleChangedListener = stylesChangedListener;
    }

    public void setSelection(int index) {
        // Indexes past the text length are ignored.
        if (editText.length() >= index) {
            editText.setSelection(index);
        }
    }

    /**
     * Apply style to given range.
     * Insert into last applied mapping if start index equals end index.
     */
    public void setStyle(Style style) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A reversed selection is swapped and negative positions become 0.
        if (start > end) {
            int swap = start;
            start = end;
            end = swap;
        }
        start = Math.max(start, 0);
        end = Math.max(end, 0);

        StyleType styleType = style.getType();
        if (styleType.equals(StyleType.P_BULLET)) {
            applyListType(start, end, ListType.UNNUMBERED);
        } else if (styleType.equals(StyleType.P_NUMBERING)) {
            applyListType(start, end, ListType.NUMBERED);
        } else {
            // With a collapsed selection the style is queued for the next input instead of being
            // applied now.
            if (start == end) {
                shouldAppliedStyles.put(styleType, style);
                shouldRemovedStyles.remove(styleType);
            } else {
                // A range starting at or past the text end returns here, before the notifications
                // and listener below.
                if (start >= editable.length()) {
                    return;
                }

                // Flags are chosen before start may move back one below, so a selection from 1
                // right after a break at 0 ends up starting at 0 with an exclusive start.
                int flags = (start == 0)
                        ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                // Takes in the preceding line break; selecting 3..5 in "ab\ncd" styles 2..5.
                if (start > 0 && editable.charAt(start - 1) == '\n') {
                    start--;
                }

                Object[] spans = editable.getSpans(start, end, SpanBuilder.getSpanClassType(styleType));
                if (spans.length == 0) { // Empty in range
                    editable.setSpan(SpanBuilder.build(style), start, end, flags);
                } else {
                    SpanInterval selection = new SpanInterval(start, end);
                    SpanInterval interval = new SpanInterval(selection.start, selection.end);

                    for (Object span : spans) {
                        Style spanStyle = SpanBuilder.getStyle(span);

                        // Spans with the same style and arguments are removed and their interval
                        // joined with the new one; spans of the same type but other arguments lose
                        // their part inside the selection; the result is one new span.
                        if (SpanBuilder.isStyleTypeAndArgumentsMatched(style, span)) {
                            // If the styles are exactly the same, then merge them to one span.
                            SpanInterval spanInterval = getSpanInterval(span);
                            interval = SpanIntervalHelper.add(spanInterval, interval)[0];
                            editable.removeSpan(span);
                        } else if (styleType.equals(spanStyle.getType())) {
                            // If they are the same kind, then remove the overlapping part.
                            SpanInterval spanInterval = getSpanInterval(span);
                            if (spanInterval.start < start) {
                                spanInterval.start = start;
                            }
                            if (spanInterval.end > end) {
                                spanInterval.end = end;
                            }
                            splitSpanInRange(span, spanInterval.start, spanInterval.end);
                        }
                    }

                    editable.setSpan(SpanBuilder.build(style), interval.start, interval.end, flags);
                }
            }
        }

        // List item bullets near the range are restyled after every style change.
        ListHelper.applyListItemBulletStyleByEnv(editable, start, end);

        notifierRegistry.notifyState(StyleChangeEvent.class);
        notifierRegistry.notifyState(CharsetValidator.class);

        if (styleChangedListener != null) {
            styleChangedListener.onStyleChanged();
        }
    }

    public void setText(CharSequence text) {
        // Spans go first, and filters are lifted while replacing so the length limit can't cut
        // programmatic text; appending still passes through onTextChanged.
        clearSpans();
        InputFilter[] previous = editable.getFilters();
        editable.setFilters(new InputFilter[0]);
        editable.clear();
        editable.append(text);
        editable.setFilters(previous);
    }

    public void notifyRegistry(Object event) {
        // The object is registered on the registry's event bus.
        notifierRegistry.getEventBus().register(event);
    }

    public void removeComposingSpans() {
        // Strips the input method's composing spans from the cached editable.
        BaseInputConnection.removeComposingSpans(editable);
    }

    /**
     * Removes only StyleSpan, UnderlineSpan, LeadingMarginSpan and PhOpSpan instances; spans of
     * other classes stay unless they extend one of these.
     */
    public void clearSpans() {
        int length = editable.length();
        StyleSpan[] styleSpans = editable.getSpans(0, length, StyleSpan.class);
        for (StyleSpan span : styleSpans) {
            editable.removeSpan(span);
        }

        UnderlineSpan[] underlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : underlineSpans) {
            editable.removeSpan(span);
        }

        LeadingMarginSpan[] leadingMarginSpans = editable.getSpans(0, editable.length(), LeadingMarginSpan.class);
        for (LeadingMarginSpan span : leadingMarginSpans) {
            editable.removeSpan(span);
        }

        PhOpSpan[] clearableSpans = editable.getSpans(0, editable.length(), PhOpSpan.class);
        for (PhOpSpan span : clearableSpans) {
            editable.removeSpan(span);
        }
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own field initializers.
     */
    protected void registerNotifiers() {
        notifierRegistry.register(new StyleChangeEvent());
        notifierRegistry.register(new CharsetValidator());
    }

    public void release() {
        // Safe to call twice; the listener is removed once and the manager reference dropped.
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
            clipboardManager = null;
        }
    }

    public void setHtml(String html) {
        // Like setText, but parses the HTML with this editor's image getter after refreshing the
        // cache.
        refreshEditable();
        clearSpans();
        InputFilter[] previous = editable.getFilters();
        editable.setFilters(new InputFilter[0]);
        editable.clear();
        Spanned spanned = SpannedHtmlParser.fromHtml(html, imageGetter, null);
        editable.append(spanned);
        editable.setFilters(previous);
    }

    /**
     * Loads drawables through ImageUtils with this view's context and returns null on failure, so
     * insertImageSpan then shows the default icon.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String uri) {
            Drawable drawable = null;
            try {
                drawable = ImageUtils.getDrawable(getContext(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

    /**
     * Insert image at the given position, or at the cursor when the position is -1.
     *
     * @param uri image uri.
     */
    public void insertImage(Uri uri, int cursorBak) {
        // A cursorBak of -1 inserts at the selection start with line breaks on both sides as
        // needed; any other value inserts there, clamped to length - 1 when past the end, with no
        // break after.
        if (uri == null) {
            return;
        }
        // This local editable hides the field and reads the EditText directly.
        Editable editable = editText.getEditableText();
        int cursor = cursorBak;
        boolean reachEnd = false;
        // A given position gets no line break after the image.
        if (cursor == -1) {
            cursor = editText.getSelectionStart();
        } else {
            reachEnd = true;
            if (cursor > editable.length()) {
                cursor = editable.length() - 1;
            }
        }
        CharSequence temSelect = null;
        if (cursor > 0) {
            temSelect = editText.getText().subSequence(cursor - 1, cursor);
        }

        StringBuffer lay = new StringBuffer();
        // A break goes before the image only when the previous character isn't already one; at the
        // cursor after "ab" the markup is "<br/><img src=\"uri\"/><br/>".
        if (temSelect != null && !temSelect.toString().equals("\n")) {
            lay.append("<br/>");
        }
        lay.append("<img src=\"" + uri + "\"/>");
        if (!reachEnd) {
            lay.append("<br/>");
        }

        Spanned spanned = SpannedHtmlParser.fromHtml(lay.toString(), imageGetter, null);
        // A negative position, such as a selection start of -1, is moved to 0 before inserting.
        if (cursor < 0) {
            cursor = 0;
        }
        editable.insert(cursor, spanned);
    }

    /**
     * Callbacks from the text watcher methods: onImageRemoving before image text is deleted,
     * onImageInserted after each handled change, and onHtmlChanged with the plain text after each
     * change.
     */
    public interface OnTextInnerImageRemoveListener {

        void onImageInserted(Editable editable, int position, int length);

        void onImageRemoving(Editable editable, int position, int length);

        void onHtmlChanged(String html);
    }
}
