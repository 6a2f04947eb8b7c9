/*
 * Static controller for the rich-text spans of a composer body held in an Editable. It keeps three
 * kinds of shared static state: mTagSet, holding the currently open Tag for each menu type; the
 * current style parameters (colour, background, size, URL, alignment), which the dispatch methods
 * pass to the per-style helpers; and mImageMap, which maps generated image tag strings to ImageMap
 * records carrying the uri, cid, size and removed/copied flags. Image methods insert a generated
 * tag string into the text, cover it with an Image span and register it in the map, and
 * getValidUriList later reads the flags to pick attachment URIs. Styling runs setMenuSpan →
 * unsetMenuSpan → startTextSpan, and endTextSpan merges the open span with its neighbours and
 * closes it. initController must run before any image call, because it creates mImageMap and
 * mUniqueId.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.android.email.activity.composer.view.Menus;
import com.android.emailcommon.provider.EmailContent.Attachment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Classname : SpanController
 * Description : Class for controlling all Span
 */
public class SpanController {
    // Indexed by menu type: 0 bold, 1 italic, 2 underline, 3 text color,
    // 4 background color, 5 image, 6 size, 7 url, 8 align
    private static Tag[] mTagSet = new Tag[Menus.getMaxMenuCount()];

    /**
     * Five-digit random session id set by initController; it is embedded in every tag so tags from
     * different sessions produce different strings.
     */
    private static String mUniqueId;
    /**
     * Counter appended to each tag; only addImageTag advances it, so two makeImageTag calls with
     * no addImageTag between them return the same string.
     */
    private static int mImageCount = 0;
    /**
     * Created by initController. Entries are never deleted one by one; removal only sets a flag,
     * and only clear or initController empties the map.
     */
    private static HashMap<String, ImageMap> mImageMap;

    // Parameter of a method to control span
    public static int mTextColor = Color.BLACK;
    /**
     * These parameters are public and are overwritten as a side effect of divideAllSpan,
     * unsetMenuSpan, closeAllSpan, removeAllSpanInSection and adjustSpanFromLeft, so after those
     * calls they hold the values of the last span inspected.
     */
    public static int mTextBgColor = Color.WHITE;
    public static float mTextSize = 1f;
    /**
     * initController later resets this to "", which equals this initial value.
     */
    public static String mUrl = new String();
    public static Alignment mAlign = Alignment.ALIGN_NORMAL;

    private static String makeImageTag() {
        // Example: with mUniqueId "00042" and mImageCount 7 this returns "_image00042_0007_", 17
        // characters. %04d only sets a minimum width, so counts above 9999 make longer tags.
        return "_image" + mUniqueId + "_" + String.format("%04d", mImageCount) + "_";
    }

    /**
     * Get the list of image tags.
     *
     * @return
     */
    public static Set<String> getImageTagList() {
        // Returns the HashMap's live key view, so later additions to the map appear in it; it
        // throws NullPointerException if initController has not yet created the map.
        return mImageMap.keySet();
    }

    /**
     * Add a new image tag from image URI attachment when content change
     * for Image, resize Image, copy&paste image.
     *
     * @param image_tag
     * @param uri
     * @param rect
     */
    private static void addImageTag(String image_tag, Uri uri, String cid, ImageRectF rect) {
        // A null rect is recorded as 0 x 0, which pasteImgSpan later reads as no explicit size.
        if (rect == null) {
            addImageTag(image_tag, uri, cid, 0f, 0f);
        } else {
            addImageTag(image_tag, uri, cid, rect.mWidth, rect.mHeight);
        }
    }

    private static ImageMap addImageTag(String image_tag, Uri uri, String cid,
            float width, float height) {
        // Bumping the counter before the put means the next makeImageTag yields a new tag string.
        mImageCount++;
        // HashMap.put replaces any existing entry under the same tag and returns the previous
        // value, or null.
        return mImageMap.put(image_tag, new ImageMap(uri, cid, width, height));
    }

    /**
     * Set or reset a removed flag of a tag for the tag removed by backspace/delete key.
     *
     * @param image_tag
     * @return true:exist image tag, false: not exist.
     */
    public static boolean setUseImageTag(String image_tag, boolean isSet) {
        StackTraceElement[] stackTraceArray = (new Throwable()).getStackTrace();
        if (stackTraceArray.length >= 1) {
            StackTraceElement ste = stackTraceArray[0];
        }

        // isSet true clears the removed flag, false sets it; unknown tags leave the map untouched
        // and return false.
        ImageMap imageMap = mImageMap.get(image_tag);
        if (imageMap != null) {
            imageMap.removed = !isSet ? true : false;
            return true;
        }
        return false; // not image tag in controller.
    }

    /**
     * Set a removed flag of a tag for the tag removed by backspace/delete key.
     *
     * @param image_tag
     * @return true:exist image tag, false: not exist.
     */
    public static boolean removeImageTag(String image_tag) {
        StackTraceElement[] stackTraceArray = (new Throwable()).getStackTrace();
        if (stackTraceArray.length >= 1) {
            StackTraceElement ste = stackTraceArray[0];
        }

        ImageMap imageMap = mImageMap.get(image_tag);
        if (imageMap != null) {
            // The entry stays in the map with only its flag set, so getValidUriList can still
            // include it for a draft while it is marked copied.
            imageMap.removed = true;
            return true;
        }
        return false; // not image tag in controller.
    }

    public static void clearCopiedImageTags () {
        // An empty set marks every tag as not copied, and any tag already flagged removed is
        // passed to removeImageTag again.
        setCopiedImageTags(new HashSet<String>());
    }

    /**
     * Check image tag is copied or not.
     * @param copyString
     */
    public static void setCopiedImageTags (String copyString) {
        // A tag counts as copied when indexOf finds it at least once in copyString; the inner loop
        // only continues looking for later occurrences.
        Set<String> tagList = getImageTagList();
        Set<String> copyList = new HashSet<String>();

        if (tagList != null) {
            for (String tag: tagList) {
                int pos = 0;
                int index;
                while (true) {
                    index = copyString.indexOf(tag, pos);
                    if (index != -1) {
                        copyList.add(tag);
                        pos += tag.length() + index -1;
                    }

                    if ( index == -1 || pos >= copyString.length()) {
                        break;
                    }
                }
            }

            // The resulting set overwrites every copied flag, including tags that were copied
            // before but are absent from copyString.
            setCopiedImageTags(copyList);
        }
    }

    /**
     * Set or reset copied flag of each image tag.
     *
     * @param copiedImageTags
     */
    public static void setCopiedImageTags (Set<String> copiedImageTags) {
        Set<String> removedImageTags = new HashSet<String>();
        Set<String> tagList = getImageTagList();

        // Each known tag is visited: members of copiedImageTags get copied = true, all others get
        // copied = false.
        for (String tag: tagList) {
            ImageMap imageMap = mImageMap.get(tag);
            if (copiedImageTags.contains(tag)) {
                imageMap.copied = true;
            } else {
                imageMap.copied = false;
                if (imageMap.removed ) {
                    removedImageTags.add(tag);
                }
            }
        }

        // remove copied false tags.
        for (String tag: removedImageTags) {
            // removeImageTag only sets removed = true again, so these tags stay in the map with
            // removed set and copied cleared.
            removeImageTag(tag);
        }
    }

    /**
     * get the list of valid URI of attachment.
     * referred when sending and saving draft
     *
     * @param sending
     * @return url list
     */
    public static Set <String> getValidUriList(boolean sending) {
        Set<String> uriList = new HashSet<String>();
        Set<String> tagList = getImageTagList();

        for (String tag: tagList) {
            ImageMap imageMap = mImageMap.get(tag);
            // Sending keeps only entries not removed; saving a draft also keeps removed entries
            // that are still copied. Example: a tag that is removed and copied counts for a draft
            // but not for sending.
            if (imageMap.uri != null
                    && ((sending && !imageMap.removed)
                            || (!sending && (!imageMap.removed || imageMap.copied)))) {
                // The set is keyed by the uri string, so two tags that point at the same
                // attachment give one entry.
                if (!uriList.contains(imageMap.uri.toString())) {
                    uriList.add(imageMap.uri.toString());
                }
            }
        }
        return uriList;
    }

    /**
     * Span image in body message.
     *
     * @param ctx
     * @param attachment
     * @param text
     * @param st
     */
    public static void startImgSpan(Context ctx,
            Attachment attachment, Editable text, int st) {
        Uri uri = null;
        String image_tag = null;
        String mCid = null;

        if (attachment != null) {
            uri = Uri.parse(attachment.mContentUri);
            image_tag = attachment.mFileName;
            mCid = attachment.mContentId;
        }

        if(TextUtils.isEmpty(image_tag)){
            image_tag = uri.getLastPathSegment().toString();
        }
        // The text placeholder and the map key both come from makeImageTag, which keys the image
        // by session id and counter.
        image_tag = makeImageTag();

        boolean isAddHead = false;
        boolean isAddTail = false;

        // search tail
        if (st < text.length()) {
            // Only a tab or space right after the caret counts as a separator here, so a following
            // newline still gets a trailing space.
            char c = text.charAt(st);
            if (c != '\t' && c != ' ') {
                isAddTail = true;
            }
        } else {
            // A position at or past the end is clamped to the text length, and a trailing space is
            // always added there.
            st = text.length();
            isAddTail = true;
        }
        // search head
        if (st > 0) {
            // Example: text "ab" and st = 2: st is clamped to 2 with tail true, and 'b' sets head
            // true, so " tag " is inserted to give "ab tag ".
            char c = text.charAt(st - 1);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddHead = true;
            }
        }
        if (isAddHead && isAddTail) {
            text.insert(st, " " + image_tag + " ");
            // st moves past the inserted leading space so the span starts on the tag; in the
            // example it becomes 3 and the span covers [3, 3 + tag length).
            st++;
        } else if (isAddHead) {
            text.insert(st, " " + image_tag);
            st++;
        } else if (isAddTail) {
            text.insert(st, image_tag + " ");
        } else {
            text.insert(st, image_tag);
        }
        text.setSpan(new Image(ctx, uri, image_tag, mCid, null), st,
                st + image_tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // New inline images are registered with size 0 x 0.
        addImageTag(image_tag, uri, mCid, 0, 0);
    }

    /**
     * Span Image on its own line.
     *
     * @param ctx
     * @param attachment
     * @param text
     * @param st
     */
    public static void startImgSpanWithUrl(Context ctx,
            Attachment attachment, Editable text, int st) {
        Uri uri = null;
        String mCid = null;
        String image_tag = null;
        if (attachment != null) {
            uri = Uri.parse(attachment.mContentUri);
            image_tag = attachment.mFileName;
            mCid = attachment.mContentId;
        }

        if(TextUtils.isEmpty(image_tag)){
            image_tag = uri.getLastPathSegment().toString();
        }
        image_tag = makeImageTag();

        // The tag is always wrapped in two newlines so the image sits on its own line; no check is
        // made on the neighbouring characters.
        text.insert(st, "\n" + image_tag + "\n");
        // st + 1 skips the leading newline, so the span covers exactly the tag characters.
        text.setSpan(new Image(ctx, uri, image_tag, mCid, null), st + 1,
                st + 1 + image_tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addImageTag(image_tag, uri, mCid, 0, 0);
    }

    public static void setImageSpanFromHtml(Context ctx,
            SpannableStringBuilder text, Uri uri, String cid, ImageRectF rect) {
        // The image is always appended at the end of the builder while HTML is being converted.
        int start = text.length();
        String image_tag = makeImageTag();
        boolean isAddHead = false;
        boolean isAddTail = false;

        // search tail
        if (start <= text.length()) {
            // start equals text.length() here, so this test always passes and a trailing space is
            // always appended.
            isAddTail = true;
        }
        // search head
        if (start != 0) {
            char c = text.charAt(start - 1);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddHead = true;
            }
        }

        // Example: a builder ending in "x" gets " tag " appended and start advances by one past
        // the space.
        if (isAddHead && isAddTail) {
            text.append(" " + image_tag + " ");
            start++;
        } else if (isAddHead) {
            text.append(" " + image_tag);
            start++;
        } else if (isAddTail) {
            text.append(image_tag + " ");
        } else {
            text.append(image_tag);
        }

        text.setSpan(new Image(ctx, uri, image_tag, cid, rect),
                start, start + image_tag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The recorded size comes from rect, or 0 x 0 when rect is null.
        addImageTag(image_tag, uri, cid, rect);
    }

    // replace span and imagemap with new image tag and span.
    // To replace span, it just change ImageSpan's ImageRect
    public static void resizeImgSpan(Context context, Editable text, ImageRectF imageRect, Image span) {
        String image_tag = span.getImageTag();
        String mCid = span.getCid();
        Uri uri = span.getContentUri();
        // end is derived from the old tag's length rather than from getSpanEnd, so the span is
        // expected to cover exactly the tag text.
        int start = text.getSpanStart(span);
        int end = start + image_tag.length();

        // The old tag is only flagged removed; a fresh tag carrying the new size is minted and
        // registered, so the map records the resize under a new key.
        removeImageTag(image_tag);
        image_tag = makeImageTag();
        addImageTag(image_tag, uri, mCid, imageRect.width(), imageRect.height());

        //temparary string buffer
        SpannableStringBuilder e = new SpannableStringBuilder(
                text.subSequence(start, end));

        // remove previous ImageSpan
        e.removeSpan(span);
        // Both tags come from makeImageTag with the same session id, so while the counter stays
        // within four digits the new tag has the same length and end - start stays valid for the
        // new span.
        e.replace(0, end - start, image_tag);

        // replace image tag and span with new one.
        if(TextUtils.isEmpty(mCid)){
            // The new Image reuses the already loaded drawable; when a cid is present the
            // constructor is called with an extra true argument.
            e.setSpan(new Image(context, uri, image_tag, mCid, imageRect, span.getLoadedDrawable()), 0, end - start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            e.setSpan(new Image(context, uri, image_tag, mCid, imageRect, span.getLoadedDrawable(),
                    true), 0, end - start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Replacing the range with the builder carries the new Image span into the text, because
        // the builder is a Spanned.
        text.replace(start,end,e);
    }

    /**
     * Applies a fetched drawable and size to an existing image span and re-keys it under a new
     * tag.
     */
    public static void fetchImgSpan (Context context, Editable text, Image span, int _width,
            int _height, Drawable _drawable) {
        String image_tag = span.getImageTag();
        String mCid = span.getCid();
        Uri uri = span.getContentUri();
        ImageRectF imageRect = span.getImageRect();
        // The span's own ImageRectF object is updated, so the size passed to addImageTag below
        // already includes these values.
        imageRect.setWidth(_width, true);
        imageRect.setHeight(_height, true);
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);

        // Only images whose tag is still registered and not flagged removed are updated; otherwise
        // the call does nothing.
        ImageMap oldMap = mImageMap.get(image_tag);
        if (oldMap != null && oldMap.removed == false) {

            // As in resizeImgSpan, the old tag is flagged removed and a new tag with the fetched
            // size is registered.
            removeImageTag(image_tag);
            image_tag = makeImageTag();
            addImageTag(image_tag, uri, mCid, imageRect.width(), imageRect.height());

            // replace image tag and span with new one.
            text.removeSpan(span);

            // getSpanStart and getSpanEnd return -1 when the span is not in the text; the method
            // then returns with the span removed and the new tag registered, leaving the text
            // unchanged.
            if (start < 0 || end < 0) {
                return;
            }

            // The new tag has the old tag's length while the counter stays within four digits, so
            // start..end still bounds it after the replace.
            text.replace(start, end, image_tag);

            // A width and height of -1 both mean no explicit size, so the new Image gets a null
            // rect.
            if (_width == -1 && _height == -1) {
                imageRect = null;
            }
            text.setSpan(new Image(context, uri, image_tag, mCid, imageRect,
                    _drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Span Image for CopyImg. It may not have matched tag or image ,because of
     * selection made cross paragraph
     *
     * @param context
     * @param spannable
     * @param old_tag
     * @param start
     */
    public static String pasteImgSpan(Context context,
            Spannable spannable, String old_tag, int start) {

        // A tag unknown to the map yields null and nothing is spanned.
        ImageMap oldMap = mImageMap.get(old_tag);
        if (oldMap == null) {
            return null;
        }

        // The paste gets its own tag and map entry, so the copy and the source keep separate
        // removed/copied flags.
        String image_tag = makeImageTag();
        String mCid = oldMap.cid;
        Uri uri = oldMap.uri;
        ImageRectF rectF = null;
        // A size is carried over only when both dimensions are non-zero; an entry recorded as 0 x
        // 0 gives a null rect.
        if (oldMap.width != 0 && oldMap.height != 0) {
            rectF = new ImageRectF(oldMap.width, oldMap.height);
        }

        // span image tag
        spannable.setSpan(new Image(context, uri, image_tag, mCid, rectF),
                start, start + image_tag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span covers image_tag.length() characters from start, so the text there must be at
        // least that long or setSpan throws; the returned tag is what that range is expected to
        // hold.
        addImageTag(image_tag, uri, mCid, oldMap.width, oldMap.height);
        return image_tag;
    }


    /**
     * Add url at the caret location
     * @param cont
     * @param text
     * @param srt
     * @param url
    */
    public static int addUrlSpan(Context cont, Editable text, int srt, String url) {
        // mUrl is updated first so that later lookups for type 7 use this URL.
        mUrl = url;
        // The tag is built directly rather than through createTag, so any Tag already open in
        // mTagSet[7] is not reused; it is stored there below so endTextSpan(7) treats this link as
        // the open URL tag.
        Tag mTag = Url.createTag(mUrl);
        boolean isAddHead = false;
        boolean isAddTail = false;

        // search tail
        if (srt < text.length()) {
            // Unlike startImgSpan, a newline after the caret also counts as a separator here, so
            // no trailing space is added before it.
            char c = text.charAt(srt);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddTail = true;
            }
        }

        // search head
        if (srt != 0) {
            char c = text.charAt(srt -1);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddHead = true;
            }
        }

        // Example: text "see", srt = 3: head is true ('e') and tail is false (end of text), so "
        // url" is inserted and srt becomes 4.
        if (isAddHead && isAddTail) {
            text.insert(srt, " " + url + " ");
            srt++;
        } else if (isAddHead) {
            text.insert(srt, " " + url);
            srt++;
        } else if (isAddTail) {
            text.insert(srt, url + " ");
        } else {
            text.insert(srt, url);
        }

        // The span covers only the URL characters, never the padding spaces.
        text.setSpan(mTag.mSpan, srt, srt + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTag.mStart = srt;
        mTagSet[7] = mTag;

        // Returns the position just after the URL text and before any trailing space; in the
        // example this is 4 + url length.
        return srt + url.length();
    }

    /**
     * Add url that the link is different from the displayed URL
     *
     * @param cont
     * @param text
     * @param srt
     * @param url_text
     * @param url
    */
    public static int addUrlSpan(Context cont, Editable text, int srt,
                                  String url_text, String url) {
        mUrl = url;
        Tag mTag = Url.createTag(mUrl);
        boolean isAddHead = false;
        boolean isAddTail = false;

        // search tail
        if (srt < text.length()) {
            char c = text.charAt(srt);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddTail = true;
            }
        }

        // search head
        if (srt != 0) {
            char c = text.charAt(srt -1);
            if (c != '\n' && c != '\t' && c != ' ') {
                isAddHead = true;
            }
            // For any position other than 0 a newline is added in front of the display text,
            // whatever the preceding character was, and that newline is counted in the span and in
            // the returned position.
            url_text = "\n" + url_text;
        }

        if (isAddHead && isAddTail) {
            text.insert(srt, " " + url_text + " ");
            srt++;
        } else if (isAddHead) {
            text.insert(srt, " " + url_text);
            srt++;
        } else if (isAddTail) {
            text.insert(srt, url_text + " ");
        } else {
            text.insert(srt, url_text);
        }

        // Example: "see", srt = 3, url_text "Site": the text becomes "\nSite" (length 5), head is
        // true, " \nSite" is inserted, srt becomes 4, the span is [4, 9) and 9 is returned.
        text.setSpan(mTag.mSpan, srt, srt + url_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTag.mStart = srt;
        mTagSet[7] = mTag;

        return srt + url_text.length();
    }

    /**
     * Span Alignment in body message
     *
     * @param cont
     * @param text
     * @param srt
     * @param end
     * @return end + added leading line break
     */
    public static int addAlignSpan(Context cont, Editable text, int srt,
            int end, Alignment align) {
        int addHead = 0;
        int addTail = 0;
        // addStart and addEnd widen the copied range by one character on each side; addHead and
        // addTail count the newlines inserted before and after it.
        int addStart = 1; // include the preceding character in the replaced range
        // At the start of the text there is nothing before the range, so one leading newline is
        // always added.
        if (srt == 0) {
            addStart = 0;
            addHead++;
        } else {
            // When srt is 1 the range starts right after the first character and no newline is
            // added; otherwise one is added unless the character two places back is a newline.
            if (srt - 1 != 0 && text.charAt(srt - 2) != '\n') {
                addHead++;
            }
        }
        // Reaching the end of the text always adds one trailing newline.
        if (end == text.length()) {
            addTail++;
        } else {
            if (end + 1 < text.length() && text.charAt(end + 1) != '\n') {
                addTail++;
            }
        }

        // Clearing the slot first makes createTag build a fresh Align tag from the new mAlign
        // instead of reusing an open one; createTag then leaves it open in mTagSet[8].
        mTagSet[8] = null;
        mAlign = align;
        Tag mTag = createTag(8);
        mTag.mStart = srt;

        // whether the following character is included in the replaced range
        int addEnd;
        // addEnd is 0 when a trailing newline is added (for a non-zero end) or when the text is
        // empty; otherwise the character after end is copied as well.
        if ((end != 0 && addTail != 0)
            || text.length() == 0) {
            addEnd = 0;
        } else {
            addEnd = 1;
        }
        // Example: text "abc", srt 0, end 3: addStart 0, addHead 1, addTail 1, addEnd 0, so the
        // builder "abc" becomes "\nabc\n".
        SpannableStringBuilder sb = new SpannableStringBuilder(text.subSequence(srt - addStart,
                end + addEnd));

        for (int i = 0; i < addHead; i++) {
            sb.insert(0, "\n");
        }
        for (int i = 0; i < addTail; i++) {
            sb.append("\n");
        }
        // The span covers the whole builder except when both a trailing newline and an extra end
        // character were added; in the example it covers [0, 5).
        sb.setSpan(mTag.mSpan, 0, sb.length() - (addTail == 0 ? 0 : addEnd),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Replacing with the builder carries the alignment span into the text; the example text
        // becomes "\nabc\n".
        text.replace(srt-addStart, end+addEnd, sb);

        // The returned end is shifted by the leading newlines; the example returns 3 + 1 = 4.
        return end + addHead;
    }

    /**
     * Span Text Controller
     *
     * @param type
     * @param text
     * @param srt
     * @param end
     */
    public static void startTextSpan(int type, Editable text, int srt,
            int end) {
        // Opens a span of the given type over [srt, end], first widening the range to absorb an
        // adjacent span of the same type on either side.
        int start = srt - 1;
        Object spanObj = getStartSpan(type, text, start, srt);
        if(spanObj != null) {
            // A span found before srt pulls start back to its own start, but start never moves
            // past srt. Example: bold over [2, 5) and a call with srt 5, end 8 gives start 2.
            start = text.getSpanStart(spanObj);
            if(srt < start) {
                start = srt;
            }
        } else {
            start = srt;
        }

        int end2 = end + 1;
        // Likewise a span found after end pushes end2 out to its own end, never below end.
        spanObj = getEndSpan(type, text, end, end2);
        if(spanObj != null) {
            end2 = text.getSpanEnd(spanObj);
            if(end2 < end) {
                end2 = end;
            }
        } else {
            end2 = end;
        }
        // The old spans inside the merged range are removed before the single new span is set, so
        // one span of this type covers the whole range.
        removeSpan(type, text, start, end2, true);

        // createTag reuses the Tag already open for this type, if any, and otherwise creates one
        // and stores it in mTagSet.
        Tag mTag = createTag(type);
        mTag.mStart = start;
        // inclusive flags so that characters typed at the span edges
        // fall within the span range.
        text.setSpan(mTag.mSpan, start, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The Tag object is itself attached as a span, so its range follows edits; endTextSpan
        // removes it again.
        text.setSpan(mTag, start, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Closes the open Tag of this type, merges it with touching spans of the same type and
     * replaces them with one exclusive span.
     */
    public static void endTextSpan(int type, Editable text) {
        Tag mTag = mTagSet[type];

        // The open tag is closed only when its value equals the current parameter, such as the
        // colour in mTextColor; for bold, italic and underline the value is not checked.
        boolean isSame = false;
        if (mTag != null) {
            if (mTag.mSpan instanceof ForegroundColorSpan) {
                if (((ForegroundColorSpan) mTag.mSpan).getForegroundColor()
                        == mTextColor) {
                    isSame = true;
                }
            } else if (mTag.mSpan instanceof BackgroundColorSpan) {
                if(((BackgroundColorSpan) mTag.mSpan).getBackgroundColor()
                        == mTextBgColor) {
                    isSame = true;
                }
            } else if (mTag.mSpan instanceof RelativeSizeSpan) {
                if (((RelativeSizeSpan) mTag.mSpan).getSizeChange()
                        == mTextSize) {
                    isSame = true;
                }
            } else if (mTag.mSpan instanceof URLSpan) {
                if (((URLSpan) mTag.mSpan).getURL().equals(mUrl)) {
                    isSame = true;
                }
            } else if (mTag.mSpan instanceof AlignmentSpan.Standard) {
                if (((AlignmentSpan.Standard) mTag.mSpan).getAlignment() ==
                        mAlign) {
                    isSame = true;
                }
            } else {
                isSame = true;
            }
        }

        // With no open tag, or a value that differs from the current parameter, nothing is
        // changed.
        if (mTag != null && isSame) {
            // The end is read from the live span, which may have grown while text was typed at its
            // inclusive edge.
            int end = text.getSpanEnd(mTag.mSpan);

            // The same neighbour merge as in startTextSpan, but anchored at the open tag's
            // recorded start.
            int start = mTag.mStart - 1;
            int end2 = end + 1;
            Object spanObj = getStartSpan(type, text, start, mTag.mStart);
            if(spanObj != null) {
                start = text.getSpanStart(spanObj);
                if(mTag.mStart < start) {
                    start = mTag.mStart;
                }
            } else {
                start = mTag.mStart;
            }

            spanObj = getEndSpan(type, text, end, end2);
            if(spanObj != null) {
                end2 = text.getSpanEnd(spanObj);
                if(end2 < end) {
                    end2 = end;
                }
            } else {
                end2 = end;
            }
            removeSpan(type, text, start, end2, true);
            // The Tag marker span is dropped together with the inclusive spans.
            text.removeSpan(mTag);

            // make new span over the merged range
            if (end2 > 0 && start < end2) {
                // The replacement span is exclusive, so text typed later at either edge is no
                // longer styled; an empty range or an end of 0 creates no span.
                Tag tag = createTag(type);
                text.setSpan(tag.mSpan, start, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Emptying the slot makes the next createTag for this type build a new Tag with the
            // current parameter.
            mTagSet[type] = null;
        }
    }

    private static Tag createTag(int type) {
        // An open Tag is returned as it is, even if the matching parameter has changed since it
        // was created.
        Tag mTag = mTagSet[type];
        if (mTag == null) {
            switch (type) {
            case 0:
                mTag = Bold.createTag();
                break;
            case 1:
                mTag = Italic.createTag();
                break;
            case 2:
                mTag = Underline.createTag();
                break;
            case 3:
                mTag = TextForgroundColor.createTag(mTextColor);
                break;
            case 4:
                mTag = TextBackgroundColor.createTag(mTextBgColor);
                break;
            case 6:
                mTag = Size.createTag(mTextSize);
                break;
            case 7:
                mTag = Url.createTag(mUrl);
                break;
            case 8:
                mTag = Align.createTag(mAlign);
                break;
            // Type 5 (image) and any index not listed leave mTag null, so null is stored and
            // returned.
            default:
                break;
            }

            mTagSet[type] = mTag;
        }

        return mTag;
    }

    /**
     * get Span Controller
     *
     * @param type
     * @param text
     * @param srt
     * @param end
     * @return Object span
     */
    public static Object getStartSpan(int type, Editable text, int srt, int end) {
        // Dispatches to the helper for each type; colour, size, URL and alignment helpers also
        // receive the current controller value. Type 5 and unlisted types return null.
        Object span = null;
        switch (type) {
        case 0:
            span = Bold.getStartSpan(text, srt, end);
            break;
        case 1:
            span = Italic.getStartSpan(text, srt, end);
            break;
        case 2:
            span = Underline.getStartSpan(text, srt, end);
            break;
        case 3:
            span = TextForgroundColor.getStartSpan(text, srt, end, mTextColor);
            break;
        case 4:
            span = TextBackgroundColor
                    .getStartSpan(text, srt, end, mTextBgColor);
            break;
        case 6:
            span = Size.getStartSpan(text, srt, end, mTextSize);
            break;
        case 7:
            span = Url.getStartSpan(text, srt, end, mUrl);
            break;
        case 8:
            span = Align.getStartSpan(text, srt, end, mAlign);
            break;
        default:
            break;
        }
        return span;
    }

    /**
     * get Span Controller
     *
     * @param type
     * @param text
     * @param start
     * @param end
     * @return Object span
     */
    public static Object getEndSpan(int type, Editable text, int start, int end) {
        // Mirror of getStartSpan for the span on the right-hand side of a position, with the same
        // dispatch and null cases.
        Object span = null;
        switch (type) {
        case 0:
            span = Bold.getEndSpan(text, start, end);
            break;
        case 1:
            span = Italic.getEndSpan(text, start, end);
            break;
        case 2:
            span = Underline.getEndSpan(text, start, end);
            break;
        case 3:
            span = TextForgroundColor.getEndSpan(text, start, end, mTextColor);
            break;
        case 4:
            span = TextBackgroundColor.getEndSpan(text, start, end, mTextBgColor);
            break;
        case 6:
            span = Size.getEndSpan(text, start, end, mTextSize);
            break;
        case 7:
            span = Url.getEndSpan(text, start, end, mUrl);
            break;
        case 8:
            span = Align.getEndSpan(text, start, end, mAlign);
            break;
        default:
            break;
        }
        return span;
    }

    /**
     * remove Span Controller
     *
     * @param type
     * @param text
     * @param srt
     * @param end
     */
    public static void removeSpan(int type, Editable text, int srt, int end, boolean flag) {
        StackTraceElement[] stackTraceArray = (new Throwable())
                .getStackTrace();
        if (stackTraceArray.length >= 1) {
            StackTraceElement ste = stackTraceArray[0];
        }
        // Each helper receives the flag, and the typed helpers also receive the current parameter;
        // images (type 5) are removed without either.
        switch (type) {
        case 0:
            Bold.removeSpan(text, srt, end, flag);
            break;
        case 1:
            Italic.removeSpan(text, srt, end, flag);
            break;
        case 2:
            Underline.removeSpan(text, srt, end, flag);
            break;
        case 3:
            TextForgroundColor.removeSpan(text, srt, end, flag, mTextColor);
            break;
        case 4:
            TextBackgroundColor.removeSpan(text, srt, end, flag, mTextBgColor);
            break;
        case 6:
            Size.removeSpan(text, srt, end, flag, mTextSize);
            break;
        case 7:
            Url.removeSpan(text, srt, end, flag, mUrl);
            break;
        case 8:
            Align.removeSpan(text, srt, end, flag, mAlign);
            break;
        case 5:
            Image.removeSpan(text, srt, end);
            break;
        default:
            break;
        }
    }

    /**
     * Dispatches a split at start to the helper for the type, passing the current parameter for
     * typed spans; type 5 and unlisted types do nothing.
     */
    public static void divideSpan(int type, Editable text, int start, Object span) {
        switch(type) {
        case 0:
            Bold.divideSpan(text, start, span);
            break;
        case 1:
            Italic.divideSpan(text, start, span);
            break;
        case 2:
            Underline.divideSpan(text, start, span);
            break;
        case 3:
            TextForgroundColor.divideSpan(text, start, span, mTextColor);
            break;
        case 4:
            TextBackgroundColor.divideSpan(text, start, span, mTextBgColor);
            break;
        case 6:
            Size.divideSpan(text, start, span, mTextSize);
            break;
        case 7:
            Url.divideSpan(text, start, span, mUrl);
            break;
        case 8:
            Align.divideSpan(text, start, span, mAlign);
            break;
        default:
            break;
        }
    }

    public static void divideAllSpan(Editable text, int start) {
        // Every span covering the position is split there, whatever its type.
        Object[] spanList = text.getSpans(start, start, Object.class);
        for(Object span : spanList) {
            // A StyleSpan whose style is neither bold nor italic is skipped.
            if(span instanceof StyleSpan) {
                if(Typeface.BOLD == ((StyleSpan)span).getStyle()) {
                    Bold.divideSpan(text, start, span);
                } else if(Typeface.ITALIC == ((StyleSpan)span).getStyle()) {
                    Italic.divideSpan(text, start, span);
                }
            } else if(span instanceof UnderlineSpan) {
                Underline.divideSpan(text, start, span);
            } else if(span instanceof ForegroundColorSpan) {
                // The parameter is set from the span itself before splitting, so the split uses
                // that span's own value; afterwards the parameters hold the values of the last
                // spans handled.
                mTextColor = ((ForegroundColorSpan) span).getForegroundColor();
                TextForgroundColor.divideSpan(text, start, span, mTextColor);
            } else if(span instanceof BackgroundColorSpan) {
                mTextBgColor = ((BackgroundColorSpan) span).getBackgroundColor();
                TextBackgroundColor.divideSpan(text, start, span, mTextBgColor);
            } else if(span instanceof RelativeSizeSpan) {
                mTextSize = ((RelativeSizeSpan) span).getSizeChange();
                Size.divideSpan(text, start, span, mTextSize);
            } else if(span instanceof URLSpan) {
                mUrl = ((URLSpan) span).getURL();
                Url.divideSpan(text, start, span, mUrl);
            } else if(span instanceof AlignmentSpan.Standard) {
                mAlign = ((AlignmentSpan.Standard) span).getAlignment();
                Align.divideSpan(text, start, span, mAlign);
            }
        }
    }

    /**
     * Initialize the controller
     */
    public static void initController() {
        // Parameter of a method to control span
        mTextColor = Color.BLACK;
        mTextBgColor = Color.WHITE;
        mTextSize = 1f;
        mUrl = "";
        mAlign = Alignment.ALIGN_NORMAL;

        // Every open tag is dropped without being closed, so spans already in the text are not
        // touched.
        for (int i = 0; i < mTagSet.length; i++) {
            mTagSet[i] = null;
        }

        // Math.random() * 99999 + 1 truncates to 1..99999, padded to five digits, for example
        // "00042".
        mUniqueId = String.format("%05d", (int) (Math.random() * 99999 + 1));
        mImageCount = 0;
        // A new map per session drops all tags and flags from the previous one, and the counter
        // restarts at zero.
        mImageMap = new HashMap<String, ImageMap>();
        mImageMap.clear();
    }

    /**
     * Removes the style of one menu type from the caret or selection, then closes its open tag.
     */
    public static void unsetMenuSpan(int menuType, Editable text, int start, int end) {
        Object[] spanObjectList;
        Object span;
        int s;
        int e;

        // With a caret, only the span found at the caret is handled, and its value is copied into
        // the parameters so the following calls match it.
        if (start == end) {

            span = getStartSpan(menuType, text, start, end);
            if (span != null) {

                if (menuType == 3
                        && span instanceof ForegroundColorSpan) {
                    mTextColor = ((ForegroundColorSpan) span).getForegroundColor();
                } else if (menuType == 4
                        && span instanceof BackgroundColorSpan) {
                    mTextBgColor = ((BackgroundColorSpan) span).getBackgroundColor();
                } else if (menuType == 6
                        && span instanceof RelativeSizeSpan) {
                    mTextSize = ((RelativeSizeSpan) span).getSizeChange();
                } else if (menuType == 7
                        && span instanceof URLSpan) {
                    mUrl = ((URLSpan) span).getURL();
                } else if (menuType == 8
                        && span instanceof AlignmentSpan.Standard) {
                    mAlign = ((AlignmentSpan.Standard) span).getAlignment();
                }

                // The span is split only when the caret is at neither edge; at an edge there is
                // nothing to split off.
                if ( start != text.getSpanStart(span) && end != text.getSpanEnd(span)) {
                    // disconnect span at caret.
                    divideSpan(menuType, text, start, span);
                }
                // Closing here ends the open tag only when its value equals the parameter just
                // read from the span.
                endTextSpan(menuType, text);
            }
        } else {
            // With a selection, every span overlapping it is examined and only those of this menu
            // type are removed.
            spanObjectList = text.getSpans(start, end, Object.class);
            for (Object obj : spanObjectList) {
                span = null;
                if (obj instanceof StyleSpan) {
                    if (Typeface.BOLD == ((StyleSpan) obj).getStyle()) {
                        if (0 == menuType) {
                            span = obj;
                        }
                    } else if (Typeface.ITALIC == ((StyleSpan) obj).getStyle()) {
                        if (1 == menuType) {
                            span = obj;
                        }
                    } else {
                        // A StyleSpan whose style is neither bold nor italic is selected
                        // regardless of menuType.
                        span = obj;
                    }
                } else if (obj instanceof UnderlineSpan
                        && 2 == menuType) {
                    span = obj;
                } else if (obj instanceof ForegroundColorSpan
                        && 3 == menuType) {
                    span = obj;
                    mTextColor = ((ForegroundColorSpan) obj).getForegroundColor();
                } else if (obj instanceof BackgroundColorSpan
                        && 4 == menuType) {
                    span = obj;
                    mTextBgColor = ((BackgroundColorSpan) obj).getBackgroundColor();
                } else if (obj instanceof RelativeSizeSpan
                        && 6 == menuType) {
                    span = obj;
                    mTextSize = ((RelativeSizeSpan) obj).getSizeChange();
                } else if (obj instanceof URLSpan
                        && 7 == menuType) {
                    span = obj;
                    mUrl = ((URLSpan) obj).getURL();
                } else if (obj instanceof AlignmentSpan.Standard
                        && 8 == menuType) {
                    span = obj;
                    mAlign = ((AlignmentSpan.Standard) obj).getAlignment();
                }
                if (span != null) {
                    s = text.getSpanStart(span);
                    e = text.getSpanEnd(span);
                    // Only the part of the span inside the selection is removed, given by the
                    // clamped bounds; the false flag is passed through to the helper.
                    removeSpan(menuType, text, Math.max(s, start), Math.min(e, end), false);
                    endTextSpan(menuType, text);
                }
            }
        }

    }

    public static void setMenuSpan(int menuType, Editable text, int start, int end, Object prop) {
        Object removeSpan;

        // With a caret after the first character, the span just before it is checked; an underline
        // carrying SPAN_COMPOSING is an input-method composing mark and is dropped rather than
        // treated as user underline.
        if (start == end && start != 0) {
            removeSpan = getStartSpan(menuType, text, start - 1, end -1);
            if (menuType == 2
                    && removeSpan != null
                    && (text.getSpanFlags(removeSpan) & Spannable.SPAN_COMPOSING) != 0) {
                // it's composing control code.
                text.removeSpan(removeSpan);
            }
        }

        // must call unsetMenuSpan before overwriting property...
        unsetMenuSpan(menuType, text, start, end);

        // set new value to controller property
        if (menuType == 3 ) {
            // The old value has been cleared by then, because unsetMenuSpan looks up spans using
            // the current parameters; prop must be an Integer for types 3 and 4, a Float for 6, a
            // String for 7 and an Alignment for 8, or the cast throws ClassCastException, and it
            // is ignored for 0 to 2.
            mTextColor = (Integer) prop;
        }  else if (menuType == 4 ) {
            mTextBgColor = (Integer) prop;
        } else if (menuType == 6 ) {
            mTextSize = (Float) prop;
        } else if (menuType == 7 ) {
            mUrl = (String) prop;
        }else if (menuType == 8 ) {
            mAlign = (Alignment) prop;
        }

        // start textSpan after unsetMenuSpan
        startTextSpan(menuType, text, start, end);
    }

    /**
     * Remove all spans in the section.
     *
     * @param text
     */
    public static void removeAllSpanInSection( Editable text, int start, int end) {
        // Strips every style and image span from the range, type by type.
        Object[] spanObjectList = text.getSpans(start, end, Object.class);

        int menuType;
        Object span;
        int s;
        int e;

        // For each span the type is resolved and the matching parameter is copied from it, so
        // removeSpan and endTextSpan act on that span's value.
        for (Object obj: spanObjectList) {
            span = null;
            menuType = -1;
            if (obj instanceof StyleSpan) {
                if (Typeface.BOLD == ((StyleSpan) obj).getStyle()) {
                    menuType = 0;
                } else if (Typeface.ITALIC == ((StyleSpan) obj).getStyle()) {
                    menuType = 1;
                }
            } else if (obj instanceof UnderlineSpan) {
                menuType = 2;
            } else if (obj instanceof Image) {
                // Images are matched before the colour checks, so an Image span is always handled
                // as type 5.
                menuType = 5;
            } else if (obj instanceof ForegroundColorSpan ) {
                menuType = 3;
                mTextColor = ((ForegroundColorSpan) obj).getForegroundColor();
            } else if (obj instanceof BackgroundColorSpan ) {
                menuType = 4;
                mTextBgColor = ((BackgroundColorSpan) obj).getBackgroundColor();
            } else if (obj instanceof RelativeSizeSpan ) {
                menuType = 6;
                mTextSize = ((RelativeSizeSpan) obj).getSizeChange();
            } else if (obj instanceof URLSpan ) {
                menuType = 7;
                mUrl = ((URLSpan) obj).getURL();
            } else if(obj instanceof AlignmentSpan.Standard ) {
                menuType = 8;
                mAlign = ((AlignmentSpan.Standard) obj).getAlignment();
            } else {
                // Spans of any other class are skipped.
                continue;
            }

            // A StyleSpan that is neither bold nor italic keeps menuType -1 and is skipped here.
            if (menuType != -1) {
                span = obj;
                s = text.getSpanStart(span);
                e = text.getSpanEnd(span);
                removeSpan(menuType, text, Math.max(s, start), Math.min(e, end), false);
                // For type 5 mTagSet never holds a Tag, so this call changes nothing for images.
                endTextSpan(menuType, text);
            }
        }
    }

    /**
     * Closes the open tag of each type present in the range; for typed spans the parameter is
     * first set from the span, so an open tag closes only if its value equals that span's.
     */
    public static void closeAllSpan( Editable text, int start, int end ) {
        Object[] spanObjectList = text.getSpans(start, end, Object.class);
        for (Object obj: spanObjectList) {
            if (obj instanceof StyleSpan) {
                if (Typeface.BOLD == ((StyleSpan) obj).getStyle()) {
                    endTextSpan(0, text);
                } else if (Typeface.ITALIC == ((StyleSpan) obj).getStyle()) {
                    endTextSpan(1, text);
                }
            } else if (obj instanceof UnderlineSpan) {
                endTextSpan(2, text);
            } else if (obj instanceof ForegroundColorSpan ) {
                mTextColor = ((ForegroundColorSpan) obj).getForegroundColor();
                endTextSpan(3, text);
            } else if (obj instanceof BackgroundColorSpan ) {
                mTextBgColor = ((BackgroundColorSpan) obj).getBackgroundColor();
                endTextSpan(4, text);
            } else if (obj instanceof RelativeSizeSpan ) {
                mTextSize = ((RelativeSizeSpan) obj).getSizeChange();
                endTextSpan(6, text);
            } else if (obj instanceof URLSpan ) {
                mUrl = ((URLSpan) obj).getURL();
                endTextSpan(7, text);
            } else if(obj instanceof AlignmentSpan.Standard ) {
                mAlign = ((AlignmentSpan.Standard) obj).getAlignment();
                endTextSpan(8, text);
            }
        }
    }

    /**
     * Syncs the controller to a new caret or selection and returns the style state there, indexed
     * by menu type.
     */
    public static Object[] adjustSpanFromLeft(Editable text, int exStart, int exEnd,
            int start, int end) {
        Object[] spans = null;
        Object obj;
        int s;
        int e;

        // Same composing-underline cleanup as in setMenuSpan, looking from the character before
        // the caret to the caret.
        if (start == end && start != 0) {
            obj = getStartSpan(2, text, start-1, end);
            if (obj != null && (text.getSpanFlags(obj) & Spannable.SPAN_COMPOSING) != 0) {
                // remove composing from underline span
                text.removeSpan(obj);
            }
        }

        // An exStart or exEnd of -1 means there is no previous selection whose spans need closing.
        if(exStart != -1 && exEnd != -1) {
            closeAllSpan(text, exStart, exEnd);
        }

        // The array must have at least nine slots. Slots 0 to 2 hold 1f when the style is present,
        // 3 and 4 hold Integer colours, 6 a Float size, 7 a String URL and 8 an Alignment; absent
        // styles stay null.
        spans = new Object[Menus.getMaxMenuCount()];
        // Alignment defaults to ALIGN_NORMAL; for a selection this is the only slot filled.
        spans[8] = Alignment.ALIGN_NORMAL;
        if (start == end) {
            // The state comes from the character before the caret, or from the first character
            // when the caret is at 0.
            int hasPrevChar = start != 0 ? 1 : 0;
            int targetPosition = hasPrevChar != 0 ? start-1 : 0;
            Object[] spanObjectList = text.getSpans(targetPosition,
                    targetPosition + 1, Object.class);

            for (Object obj2 : spanObjectList) {
                int menuType = -1;
                obj = obj2;
                s = text.getSpanStart(obj);
                e = text.getSpanEnd(obj);

                if (obj instanceof StyleSpan) {
                    if (Typeface.BOLD == ((StyleSpan) obj).getStyle()) {
                        menuType = 0;
                        spans[0] = 1f;
                    } else if (Typeface.ITALIC == ((StyleSpan) obj).getStyle()) {
                        menuType = 1;
                        spans[1] = 1f;
                    }
                } else if (obj instanceof UnderlineSpan) {
                    menuType = 2;
                    spans[2] = 1f;
                } else if (obj instanceof ForegroundColorSpan ) {
                    menuType = 3;
                    spans[3] =
                        ((ForegroundColorSpan) obj).getForegroundColor();
                    mTextColor = (Integer) spans[3];
                } else if (obj instanceof BackgroundColorSpan ) {
                    menuType = 4;
                    spans[4] =
                        ((BackgroundColorSpan) obj).getBackgroundColor();
                    mTextBgColor = (Integer) spans[4];
                } else if (obj instanceof RelativeSizeSpan ) {
                    menuType = 6;
                    spans[6] =
                        ((RelativeSizeSpan) obj).getSizeChange();
                    mTextSize = (Float) spans[6];
                } else if (obj instanceof URLSpan ) {
                    // With start == end this test means the URL span must contain the caret
                    // strictly inside it; a caret at either edge does not report or continue the
                    // link.
                    if (s < end && start < e) {
                        menuType = 7;
                        spans[7] = ((URLSpan) obj).getURL();
                        mUrl = (String) spans[7];
                    } else {
                        // URL Span not change here.
                        menuType = -1;
                    }
                } else if(obj instanceof AlignmentSpan.Standard) {
                    menuType = 8;
                    spans[8] =
                        ((AlignmentSpan.Standard) obj).getAlignment();
                    mAlign = (Alignment) spans[8];
                } else {
                    menuType = -1; // do nothing
                }

                // The span is reopened only when the caret sits at its end (after a character) or
                // at its start (at position 0), so typing there keeps extending the style.
                if(menuType != -1
                        && ((hasPrevChar != 0 && start == e)
                        || (hasPrevChar == 0 && start == s))) {
                    // restart the span when the caret is at its edge
                    startTextSpan(menuType, text, s, e);
                }
            }
        }

        // The parameters now hold the values of the last spans found, ready for the next styled
        // input.
        return spans;
    }

    /**
     * Returns {url, start, end} for a URL span in the range, or three nulls when none qualifies.
     */
    public static Object[] getUrlInfo(Editable text, int start, int end) {
        Object[] spans;
        URLSpan[] urlSpanList;
        URLSpan tmpSpan;
        URLSpan uSpan = null;
        int s;
        int e;
        String url = null;

        // s starts at end, so only spans starting before end can win, and each later candidate
        // must start earlier still.
        s = end;
        e = end;

        spans = new Object[3]; // expect URL, Start and End
        urlSpanList = text.getSpans(start, end, URLSpan.class);
        for (int i = 0, len = urlSpanList.length; i < len; i++) {
            tmpSpan = urlSpanList[i];
            int dest_s = text.getSpanStart(tmpSpan);
            int dest_e = text.getSpanEnd(tmpSpan);
            // Spans ending exactly at start or starting exactly at end only touch the range and
            // are ignored.
            if ((dest_s != -1) && (dest_e != start)) {
                // The span with the smallest start wins. Example: spans [2, 6) and [4, 9) with
                // range [5, 7) give [2, 6).
                if (end != dest_s && dest_s < s) {
                    uSpan = tmpSpan;
                    s = dest_s;
                    e = dest_e;
                }
            }
        }

        if (uSpan != null) {
            url = uSpan.getURL();
            spans[0] = url;
            spans[1] = s;
            spans[2] = e;
        }

        return spans;
    }

    /**
     * Returns the alignment shared by every alignment span found in the range, or null if they
     * differ or none is found.
     */
    public static Alignment getAlignInfo(Editable text, int start, int end) {
        Alignment ret = null;
        AlignmentSpan.Standard[] spans;
        int aStart;

        // treat 0 value as 1 so the first character is queried
        if (end == 0) {
            // Example: for a caret at 0, end becomes 1 so the first character is queried.
            end++;
        }
        if (start != 0 && text.charAt(start - 1) == '\n' && start != text.length()) {
            // selection starts right after a line break: use the next position
            start++;
        }
        spans = text.getSpans(start, end, AlignmentSpan.Standard.class);
        for (AlignmentSpan.Standard span : spans) {
            aStart = text.getSpanStart(span);
            if (aStart == -1) {
                continue;
            }

            if (ret == null) {
                ret = span.getAlignment();
            }
            // Alignment is an enum, so the identity comparison is enough. Example: spans CENTER
            // and CENTER give CENTER, while CENTER and NORMAL give null.
            if (ret != span.getAlignment()) {
                ret = null;
                break;
            }
        }
        return ret;
    }

    /**
     * Unlike initController, this keeps the parameters, session id and counter, so later tags keep
     * numbering from where they were.
     */
    public static void clear() {
        int i;

        for (i = 0; i < mTagSet.length; i++) {
            mTagSet[i] = null;
        }

        // Requires initController to have created the map; every image entry and its flags are
        // dropped.
        mImageMap.clear();
    }
}
