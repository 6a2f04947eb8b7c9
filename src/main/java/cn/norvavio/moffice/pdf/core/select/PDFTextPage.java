/*
 * Wraps a native text layer for one PDF page and answers selection queries on it: which character
 * index lies under a screen point, the word around that point, the rectangles covering a character
 * range, and the text of a range. The constructor flags and parses the parent page and then
 * creates the native handle, and close deletes that handle and clears the flag. Screen points are
 * mapped into page space with the parent's device-to-page matrix before hit testing, while
 * rectangles from native code are mapped back out with the page matrix. Word bounds come from
 * isSplitChar, which tests each character against a fixed list of separator characters and a list
 * of Unicode blocks chosen by platform level.
 */
package cn.norvavio.moffice.pdf.core.select;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build.VERSION;

import java.lang.Character.UnicodeBlock;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.std.PDFPage;

public class PDFTextPage {
    public static final int BLANK = -1;
    private static final char[] SPLIT_LATIN_CHARS = new char[]{' ', 12288, '\n', '\r', '\t', ',', '.', '\'', '\"', ';', ':', '<', '>', '?', '\\', '|', '[', '{', ']', '}', '`', '~', '!', '@', '#', '$', '/', '^', '&', '*', '(', ')', '=', '+'};
    /**
     * Filled once by the static block at the end of the class; isSplitChar depends on it being
     * set.
     */
    private static Character.UnicodeBlock[] SPLIT_UNICODE_BLOCKS = null;
    /**
     * Native text page created in the constructor and deleted by close.
     */
    private long mHandle;
    private PDFPage mParent;
    /**
     * Scratch buffer reused by every point query, so no array is allocated per call.
     */
    private float[] mPoint;
    /**
     * Guards getRangeRects so one caller's count call and its per-index reads stay together.
     */
    private Object mRectsLock = new Object();
    /**
     * Maps screen points into page space before hit testing.
     */
    private Matrix mDeviceToPage;
    /**
     * Maps page-space rectangles from native code into display coordinates.
     */
    private Matrix mDisplayMatrix;

    /**
     * Sets flag 16 on the parent, the same flag close resets. The page is parsed before native_new
     * reads the parent's handle.
     */
    public PDFTextPage(PDFPage pdfPage) {
        this.mPoint = new float[2];
        this.mParent = pdfPage;
        this.mParent.refFlagSet(16);
        this.mParent.parsePage(true);
        this.mHandle = native_new(this.mParent.getHandle());
        this.mDisplayMatrix = this.mParent.getPageMatrix();
        this.mDeviceToPage = this.mParent.getDeviceToPageMatrix();
    }

    public void close() {
        native_delete(this.mHandle);
        this.mParent.refFlagReset(16);
    }

    /**
     * Returns the character index under a screen point, or a negative value on a miss, which
     * getCPRangeAtPoint treats as no hit. With needExtendRange the search box sent to native code
     * is the full page width and height; without it the box is 0 wide and 10 tall.
     */
    public int getCPAtPoint(float x, float y, boolean needExtendRange) {
        float[] point = this.mPoint;
        point[0] = x;
        point[1] = y;
        // Maps in place, so the page-space result is read back from mPoint.
        this.mDeviceToPage.mapPoints(point);
        return native_getCPAtPoint(this.mHandle, this.mPoint[0], this.mPoint[1], needExtendRange ? this.mParent.getWidth() : 0.0f, needExtendRange ? this.mParent.getHeight() : 10.0f);
    }

    // Returns the range of characters around the point, bounded by split characters.
    public int[] getCPRangeAtPoint(float x, float y, boolean needExtendRange) {
        int cp;
        float[] point = this.mPoint;
        point[0] = x;
        point[1] = y;
        this.mDeviceToPage.mapPoints(point);
        cp = native_getCPAtPoint(this.mHandle, this.mPoint[0], this.mPoint[1], needExtendRange ? this.mParent.getWidth() : 0.0f, needExtendRange ? this.mParent.getHeight() : 10.0f);
        if (cp < 0) {
            return null;
        }
        // Set to cp + 1 here so a split character can be returned as the single-character range
        // {cp, cp + 1}.
        int start = cp + 1;
        // A point on a space or punctuation mark selects just that character.
        if (isSplitChar(cp)) {
            return new int[]{cp, start};
        }
        // end starts one past cp and is exclusive.
        int end = start;
        int charCount = getCharCount();
        start = cp;
        // The start >= 0 test stops the scan at index 0, so isSplitChar is never asked for index
        // -1.
        while (start >= 0 && !isSplitChar(start)) {
            start--;
        }
        // The scan stopped on a split character or at -1, so the word begins one after it.
        cp = start + 1;
        while (end < charCount && !isSplitChar(end)) {
            end++;
        }
        // Example with text "ab cd" and cp 3: the left scan stops at the space at 2, giving 3, and
        // the right scan runs from 4 to charCount 5, so the result is {3, 5}.
        return new int[]{cp, end};
    }

    /**
     * In debug builds the asserts require 0 <= startCP <= endCP <= getCharCount(); release builds
     * pass the values on unchecked.
     */
    public RectF[] getRangeRects(int startCP, int endCP) {
        if (Config.DEBUG) {
            Assert.assertTrue("start cp > end cp", startCP <= endCP);
            Assert.assertTrue("end cp > char count", endCP <= getCharCount());
            Assert.assertTrue("start cp < 0", startCP >= 0);
        }
        synchronized (this.mRectsLock) {
            // Native code counts the rectangles for the range first; native_getRect then fetches
            // them by index 0 to countRects - 1.
            int countRects = native_countRects(this.mHandle, startCP, endCP);
            RectF[] rects = new RectF[countRects];
            int i = 0;
            while (i < countRects) {
                rects[i] = new RectF();
                native_getRect(this.mHandle, i, rects[i]);
                // Turns the page-space rectangle into display coordinates in place.
                this.mDisplayMatrix.mapRect(rects[i]);
                i++;
            }
            return rects;
        }
    }

    /**
     * Unlike the point queries, these coordinates reach native code without the device-to-page
     * mapping.
     */
    public int getCharRangeIndex(float startX, float startY, float endX, float endY, int[] rangeCP) {
        return native_getCharRangeIndex(this.mHandle, startX, startY, endX, endY, rangeCP);
    }

    public String getRangeText(int startCP, int endCP) {
        return native_getText(this.mHandle, startCP, endCP);
    }

    public int getCharCount() {
        return native_getCharCount(this.mHandle);
    }

    public int getPageNumber() {
        return this.mParent.getPageNumber();
    }

    public PDFPage getParent() {
        return this.mParent;
    }

    /**
     * Looks up the code point through native code; a negative result counts as no split, so
     * neither word scan stops there.
     */
    private boolean isSplitChar(int cp) {
        cp = native_getUnicode(this.mHandle, cp);
        if (cp < 0) {
            return false;
        }
        for (int i = 0; i < SPLIT_LATIN_CHARS.length; i++) {
            if (cp == SPLIT_LATIN_CHARS[i]) {
                return true;
            }
        }
        // UnicodeBlock.of returns null for unassigned code points, which matches no entry and
        // gives false. Because LATIN_1_SUPPLEMENT is listed, accented letters such as é also end a
        // word.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        int blockIndex = 0;
        while (blockIndex < SPLIT_UNICODE_BLOCKS.length) {
            if (block != SPLIT_UNICODE_BLOCKS[blockIndex]) {
                blockIndex++;
            } else {
                return true;
            }
        }
        return false;
    }

    private native int native_countRects(long handle, int startCP, int endCP);

    private native void native_delete(long handle);

    /**
     * rangeWidth and rangeHeight are the search extents chosen in getCPAtPoint: the page size, or
     * 0 by 10.
     */
    private native int native_getCPAtPoint(long handle, float x, float y, float rangeWidth, float rangeHeight);

    private native int native_getCharCount(long handle);

    private native int native_getCharRangeIndex(long handle, float startX, float startY, float endX, float endY, int[] rangeCP);

    private native void native_getRect(long handle, int index, RectF rect);

    private native String native_getText(long handle, int startCP, int endCP);

    private native int native_getUnicode(long handle, int cp);

    private native long native_new(long pageHandle);

    // Newer platforms know additional Unicode blocks.
    static {
        // SDK_INT is read once when the class loads. The longer list is the shorter one followed
        // by the blocks from ANCIENT_GREEK_MUSICAL_NOTATION on, so those constants are referenced
        // only on this branch.
        if (VERSION.SDK_INT >= 19) {
            SPLIT_UNICODE_BLOCKS = new UnicodeBlock[]{UnicodeBlock.IPA_EXTENSIONS, UnicodeBlock.SPACING_MODIFIER_LETTERS, UnicodeBlock.COMBINING_DIACRITICAL_MARKS, UnicodeBlock.GENERAL_PUNCTUATION, UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS, UnicodeBlock.CURRENCY_SYMBOLS, UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS, UnicodeBlock.LETTERLIKE_SYMBOLS, UnicodeBlock.NUMBER_FORMS, UnicodeBlock.ARROWS, UnicodeBlock.LATIN_1_SUPPLEMENT, UnicodeBlock.MATHEMATICAL_OPERATORS, UnicodeBlock.MISCELLANEOUS_TECHNICAL, UnicodeBlock.CONTROL_PICTURES, UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION, UnicodeBlock.ENCLOSED_ALPHANUMERICS, UnicodeBlock.BOX_DRAWING, UnicodeBlock.BLOCK_ELEMENTS, UnicodeBlock.GEOMETRIC_SHAPES, UnicodeBlock.MISCELLANEOUS_SYMBOLS, UnicodeBlock.DINGBATS, UnicodeBlock.BRAILLE_PATTERNS, UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS, UnicodeBlock.HIGH_SURROGATES, UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES, UnicodeBlock.LOW_SURROGATES, UnicodeBlock.PRIVATE_USE_AREA, UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS, UnicodeBlock.ARABIC_PRESENTATION_FORMS_A, UnicodeBlock.COMBINING_HALF_MARKS, UnicodeBlock.CJK_COMPATIBILITY_FORMS, UnicodeBlock.SMALL_FORM_VARIANTS, UnicodeBlock.ARABIC_PRESENTATION_FORMS_B, UnicodeBlock.SPECIALS, UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS, UnicodeBlock.DESERET, UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS, UnicodeBlock.MUSICAL_SYMBOLS, UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS, UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT, UnicodeBlock.TAGS, UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A, UnicodeBlock.SUPPLEMENTAL_ARROWS_A, UnicodeBlock.SUPPLEMENTAL_ARROWS_B, UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B, UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS, UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS, UnicodeBlock.VARIATION_SELECTORS, UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_A, UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B, UnicodeBlock.KHMER_SYMBOLS, UnicodeBlock.PHONETIC_EXTENSIONS, UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS, UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS, UnicodeBlock.TAI_XUAN_JING_SYMBOLS, UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT, UnicodeBlock.ANCIENT_GREEK_MUSICAL_NOTATION, UnicodeBlock.COMBINING_DIACRITICAL_MARKS_SUPPLEMENT, UnicodeBlock.MODIFIER_TONE_LETTERS, UnicodeBlock.SUPPLEMENTAL_PUNCTUATION, UnicodeBlock.VERTICAL_FORMS, UnicodeBlock.CUNEIFORM_NUMBERS_AND_PUNCTUATION, UnicodeBlock.COUNTING_ROD_NUMERALS, UnicodeBlock.ANCIENT_SYMBOLS, UnicodeBlock.PHAISTOS_DISC, UnicodeBlock.MAHJONG_TILES, UnicodeBlock.DOMINO_TILES, UnicodeBlock.COMMON_INDIC_NUMBER_FORMS, UnicodeBlock.RUMI_NUMERAL_SYMBOLS, UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT, UnicodeBlock.ENCLOSED_IDEOGRAPHIC_SUPPLEMENT, UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS, UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS, UnicodeBlock.ALCHEMICAL_SYMBOLS};
        } else {
            // Characters in blocks missing from this shorter list are not treated as word
            // separators, so word ranges can be longer on older platforms.
            SPLIT_UNICODE_BLOCKS = new UnicodeBlock[]{UnicodeBlock.IPA_EXTENSIONS, UnicodeBlock.SPACING_MODIFIER_LETTERS, UnicodeBlock.COMBINING_DIACRITICAL_MARKS, UnicodeBlock.GENERAL_PUNCTUATION, UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS, UnicodeBlock.CURRENCY_SYMBOLS, UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS, UnicodeBlock.LETTERLIKE_SYMBOLS, UnicodeBlock.NUMBER_FORMS, UnicodeBlock.ARROWS, UnicodeBlock.LATIN_1_SUPPLEMENT, UnicodeBlock.MATHEMATICAL_OPERATORS, UnicodeBlock.MISCELLANEOUS_TECHNICAL, UnicodeBlock.CONTROL_PICTURES, UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION, UnicodeBlock.ENCLOSED_ALPHANUMERICS, UnicodeBlock.BOX_DRAWING, UnicodeBlock.BLOCK_ELEMENTS, UnicodeBlock.GEOMETRIC_SHAPES, UnicodeBlock.MISCELLANEOUS_SYMBOLS, UnicodeBlock.DINGBATS, UnicodeBlock.BRAILLE_PATTERNS, UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS, UnicodeBlock.HIGH_SURROGATES, UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES, UnicodeBlock.LOW_SURROGATES, UnicodeBlock.PRIVATE_USE_AREA, UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS, UnicodeBlock.ARABIC_PRESENTATION_FORMS_A, UnicodeBlock.COMBINING_HALF_MARKS, UnicodeBlock.CJK_COMPATIBILITY_FORMS, UnicodeBlock.SMALL_FORM_VARIANTS, UnicodeBlock.ARABIC_PRESENTATION_FORMS_B, UnicodeBlock.SPECIALS, UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS, UnicodeBlock.DESERET, UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS, UnicodeBlock.MUSICAL_SYMBOLS, UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS, UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT, UnicodeBlock.TAGS, UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A, UnicodeBlock.SUPPLEMENTAL_ARROWS_A, UnicodeBlock.SUPPLEMENTAL_ARROWS_B, UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B, UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS, UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS, UnicodeBlock.VARIATION_SELECTORS, UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_A, UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B, UnicodeBlock.KHMER_SYMBOLS, UnicodeBlock.PHONETIC_EXTENSIONS, UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS, UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS, UnicodeBlock.TAI_XUAN_JING_SYMBOLS, UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT};
        }
    }
}
