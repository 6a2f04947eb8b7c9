/*
 * Wraps a native text page built from a reflowed PDF page and answers selection queries on it:
 * hit-testing a point to a character index, widening that hit to a word, and fetching rects and
 * text for a character range. Each query passes both the parent page handle and this object's own
 * handle to native code, so the parent must stay open while this object is in use, and close()
 * comes last. Display matrices for each sub-page, and their inverses, are built on first request
 * and cached. Word bounds come from isSplitChar, which counts a fixed set of characters and
 * Unicode blocks as breaks, along with any character whose rect lies off the hit character's line.
 */
package cn.norvavio.moffice.pdf.core.select;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.lang.Character.UnicodeBlock;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.reflow.PDFPageReflow;
import cn.norvavio.moffice.pdf.core.util.PDFUtil;

public class PDFReflowTextPage {
    /**
     * Rect of the first character probed in the current word search. getCPRangeAtPoint clears it
     * and isFirstLine sets it, so every later probe in that search is judged against the same
     * line.
     */
    private RectF mFirstRect = null;
    private PDFPageReflow mParent;
    /**
     * Native text-page handle from native_new; close() sets it to 0.
     */
    private long mHandle;
    /**
     * Caches with one slot per sub-page, sized at construction; a null slot is filled on first
     * request. mDevicesToPageMatrix holds the inverse of mDisplayMatrix at the same index.
     */
    private Matrix[] mDisplayMatrix;
    private Matrix[] mDevicesToPageMatrix;

    public PDFReflowTextPage(PDFPageReflow iPage) {
        mParent = iPage;
        mHandle = native_new(mParent.getHandle());

        // The array length is fixed here, so in the matrix getters an index at or above the
        // sub-page count at this moment throws ArrayIndexOutOfBoundsException.
        int childPageCount = mParent.getSubPageCount();
        mDisplayMatrix = new Matrix[childPageCount];
        mDevicesToPageMatrix = new Matrix[childPageCount];
    }

    public void close() {
        // Frees the native text page. The debug asserts in the query methods check only the parent
        // handle, so they do not catch a call made after this.
        native_delete(mHandle);
        mHandle = 0;
    }

    public Matrix getDisplayMatrix(int index) {
        // Either getter fills both slots for an index, so the display matrix and its inverse
        // always appear together.
        if (mDisplayMatrix[index] == null) {
            creatMatrix(index);
        }
        return mDisplayMatrix[index];
    }

    /**
     * Uses the parent's current display rect and stores the inverse next to the matrix. Each index
     * is computed once and kept for this object's life, even if the display rect changes later.
     */
    private void creatMatrix(int index) {
        Rect rect = mParent.getDispRect();
        mDisplayMatrix[index] = mParent.getDisplayMatrix(index, rect, 0);

        mDevicesToPageMatrix[index] = new Matrix();
        mDisplayMatrix[index].invert(mDevicesToPageMatrix[index]);
    }

    public Matrix getDeviceToPageMatrix(int index) {
        if (mDevicesToPageMatrix[index] == null) {
            creatMatrix(index);
        }
        return mDevicesToPageMatrix[index];
    }

    /**
     * @param withWidth, when 'x' is near a character and in the width else
     *            out; if withWidth is false, only return accurate character at
     *            ('x','y').
     * @return returns a character index if the point (x, y) has intersection
     *         with a character, and return negative if there is no character on
     *         the point.
     */
    public int getCPAtPoint(float x, float y, boolean withWidth) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        // withWidth passes the parent's width as the first margin argument to native hit-testing,
        // and false passes 0; the second margin is always 10.
        return native_getCPAtPoint(mParent.getHandle(), mHandle, x, y, withWidth ? mParent.getWidth() : 0,
                10);
    }

    /**
     * @return the start and end character index of the word at the point
     *         (x, y), or null if there is no character on the point.
     */
    public int[] getCPRangeAtPoint(float x, float y, boolean withWidth) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        // Resets the line reference so the first isSplitChar call below, on the hit character,
        // records that character's line. Without the reset, the line from an earlier search would
        // be reused.
        mFirstRect = null;
        int centerIndex = native_getCPAtPoint(mParent.getHandle(), mHandle, x, y,
                withWidth ? mParent.getWidth() : 0, 10);
        if (centerIndex < 0) {
            return null;
        }

        // End indexes are exclusive throughout.
        int endIndex = centerIndex + 1;
        // A hit on a break character selects just that character, e.g. a space at index 2 gives
        // {2, 3}.
        if (isSplitChar(centerIndex)) {
            return new int[] { centerIndex, endIndex };
        }

        int count = native_getCharCount(mParent.getHandle(), mHandle);
        int startIndex = centerIndex;
        // Walks left to the nearest break, or to -1, then steps right one so start is the first
        // word character. Characters on another line count as breaks, so the word never spans
        // lines.
        while (startIndex >= 0 && !isSplitChar(startIndex)) {
            startIndex--;
        }
        startIndex++;

        // Walks right to the next break or to the character count. Example: for text "ab cd" hit
        // at 3 ('c'), start stops at the space at 2 and becomes 3, and end runs to 5, giving {3,
        // 5}.
        while (endIndex < count && !isSplitChar(endIndex)) {
            endIndex++;
        }
        return new int[] { startIndex, endIndex };
    }

    /**
     * @param startCP
     * @param endCP
     * @return the rects covering the range
     */
    public synchronized RectF[] getRangeRects(int startCP, int endCP) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        // native_getRect takes no range, so it depends on the range set by the native_countRects
        // call just before it. The method is synchronized so that isFirstLine's own
        // count-then-fetch pair cannot run in between.
        RectF[] rectList = PDFUtil.createRects(native_countRects(mParent.getHandle(), mHandle, startCP, endCP));
        native_getRect(mParent.getHandle(), mHandle, rectList);
        return rectList;
    }

    /**
     * @param startCP
     * @param endCP
     * @return the range text
     */
    public String getRangeText(int startCP, int endCP) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        return native_getText(mParent.getHandle(), mHandle, startCP, endCP);
    }

    /**
     * @param subpageIndex
     * @return The starting character index for the specified sub-page.
     */
    public int getStartCPAtSubage(int subpageIndex) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        return native_getStartCPAtSubage(mParent.getHandle(), mHandle, subpageIndex);
    }

    /**
     * @param subpageIndex
     * @return The ending character index for the specified sub-page.
     */
    public int getEndCPAtSubpage(int subpageIndex) {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        return native_getEndCPAtSubpage(mParent.getHandle(), mHandle, subpageIndex);
    }

    public int getPageNumber() {
        if (Config.DEBUG) {
            Assert.assertTrue(mParent.getHandle() != 0);
        }
        return mParent.getPageNumber();
    }

    public PDFPageReflow getParent() {
        return mParent;
    }

    private boolean isSplitChar(int index) {
        // A character whose rect is off the hit character's line ends the word, whatever the
        // character is.
        if (!isFirstLine(index)) {
            return true;
        }

        int cp = native_getUnicode(mParent.getHandle(), mHandle, index);
        // A negative code from native code is treated as a word character, not a break.
        if (cp < 0) {
            return false;
        }

        for (int i = 0; i < SPLIT_LATIN_CHARS.length; i++) {
            if (cp == SPLIT_LATIN_CHARS[i]) {
                return true;
            }
        }

        // UnicodeBlock.of returns null for code points outside any block; null matches no entry,
        // so such a character counts as a word character.
        Character.UnicodeBlock c = Character.UnicodeBlock.of(cp);
        for (int i = 0; i < SPLIT_UNICODE_BLOCKS.length; i++) {
            if (c == SPLIT_UNICODE_BLOCKS[i]) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean isFirstLine(int index) {
        // Counts rects for the single character at index, then fetches one. This count-then-fetch
        // pair is why the method is synchronized.
        int countRects = native_countRects(mParent.getHandle(), mHandle, index, index);
        // If native code reports no rect, the character is treated as on the line. mFirstRect
        // stays unset, so the next probe that has a rect defines the line.
        if (countRects < 1) { // protect.
            return true;
        }
        RectF[] rectList = PDFUtil.createRects(1);
        native_getRect(mParent.getHandle(), mHandle, rectList);
        // The first probe after a reset defines the line.
        if (mFirstRect == null) {
            mFirstRect = rectList[0];
            return true;
        }

        // Same line means an exactly equal bottom edge; any difference, however small, ends the
        // word.
        if (Float.compare(mFirstRect.bottom, rectList[0].bottom) != 0) {
            return false;
        }
        return true;
    }

    private native long native_new(long reflowPageHandle);

    private native long native_delete(long textPageHandle);

    private native int native_getCPAtPoint(long reflowPageHandle, long textPageHandle, float fx, float fy, float tmarg,
            float bmarg);

    private native int native_getCharCount(long reflowPageHandle, long textPageHandle);

    private native int native_countRects(long reflowPageHandle, long textPageHandle, int start, int count);

    private native void native_getRect(long reflowPageHandle, long textPageHandle, RectF[] rectList);

    private native String native_getText(long reflowPageHandle, long textPageHandle, int start,
            int count);

    private native int native_getStartCPAtSubage(long reflowPageHandle, long textPageHandle, int subpageIndex);

    private native int native_getEndCPAtSubpage(long reflowPageHandle, long textPageHandle, int subpageIndex);

    private native int native_getUnicode(long reflowPageHandle, long textPageHandle, int charIndex);

    /**
     * Break characters: ASCII whitespace and most ASCII punctuation, plus a full-width space.
     * isSplitChar compares each one to the code point after widening it to int.
     */
    private static final char[] SPLIT_LATIN_CHARS = new char[] { ' ', '　', '\n', '\r', '\t', ',', '.', '\'',
            '"', ';', ':', '<', '>', '?', '\\', '|', '[', '{', ']', '}', '`', '~', '!', '@', '#',
            '$', '/', '^', '&', '*', '(', ')', '=', '+', };

    /**
     * Unicode blocks whose characters all count as breaks; the static block below picks the list
     * once, by API level.
     */
    private static UnicodeBlock[] SPLIT_UNICODE_BLOCKS = null;

    static {
        // API 19 and above use the same list extended with further blocks; below that the list
        // stops at VARIATION_SELECTORS_SUPPLEMENT.
        if (Build.VERSION.SDK_INT >= 19) {
            SPLIT_UNICODE_BLOCKS = new UnicodeBlock[] {
                    UnicodeBlock.IPA_EXTENSIONS,
                    UnicodeBlock.SPACING_MODIFIER_LETTERS,
                    UnicodeBlock.COMBINING_DIACRITICAL_MARKS,
                    UnicodeBlock.GENERAL_PUNCTUATION,
                    UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS,
                    UnicodeBlock.CURRENCY_SYMBOLS,
                    UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS,
                    UnicodeBlock.LETTERLIKE_SYMBOLS,
                    UnicodeBlock.NUMBER_FORMS,
                    UnicodeBlock.ARROWS,
                    UnicodeBlock.LATIN_1_SUPPLEMENT,
                    UnicodeBlock.MATHEMATICAL_OPERATORS,
                    UnicodeBlock.MISCELLANEOUS_TECHNICAL,
                    UnicodeBlock.CONTROL_PICTURES,
                    UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION,
                    UnicodeBlock.ENCLOSED_ALPHANUMERICS,
                    UnicodeBlock.BOX_DRAWING,
                    UnicodeBlock.BLOCK_ELEMENTS,
                    UnicodeBlock.GEOMETRIC_SHAPES,
                    UnicodeBlock.MISCELLANEOUS_SYMBOLS,
                    UnicodeBlock.DINGBATS,
                    UnicodeBlock.BRAILLE_PATTERNS,
                    UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
                    UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS,
                    UnicodeBlock.HIGH_SURROGATES,
                    UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES,
                    UnicodeBlock.LOW_SURROGATES,
                    UnicodeBlock.PRIVATE_USE_AREA,
                    UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS,
                    UnicodeBlock.ARABIC_PRESENTATION_FORMS_A,
                    UnicodeBlock.COMBINING_HALF_MARKS,
                    UnicodeBlock.CJK_COMPATIBILITY_FORMS,
                    UnicodeBlock.SMALL_FORM_VARIANTS,
                    UnicodeBlock.ARABIC_PRESENTATION_FORMS_B,
                    UnicodeBlock.SPECIALS,
                    UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS,
                    UnicodeBlock.DESERET,
                    UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS,
                    UnicodeBlock.MUSICAL_SYMBOLS,
                    UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS,
                    UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
                    UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
                    UnicodeBlock.TAGS,
                    UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A,
                    UnicodeBlock.SUPPLEMENTAL_ARROWS_A,
                    UnicodeBlock.SUPPLEMENTAL_ARROWS_B,
                    UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B,
                    UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS,
                    UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
                    UnicodeBlock.VARIATION_SELECTORS,
                    UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_A,
                    UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B,
                    UnicodeBlock.KHMER_SYMBOLS,
                    UnicodeBlock.PHONETIC_EXTENSIONS,
                    UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS,
                    UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS,
                    UnicodeBlock.TAI_XUAN_JING_SYMBOLS,
                    UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT,
                    UnicodeBlock.ANCIENT_GREEK_MUSICAL_NOTATION,
                    UnicodeBlock.COMBINING_DIACRITICAL_MARKS_SUPPLEMENT,
                    UnicodeBlock.MODIFIER_TONE_LETTERS,
                    UnicodeBlock.SUPPLEMENTAL_PUNCTUATION,
                    UnicodeBlock.VERTICAL_FORMS,
                    UnicodeBlock.CUNEIFORM_NUMBERS_AND_PUNCTUATION,
                    UnicodeBlock.COUNTING_ROD_NUMERALS,
                    UnicodeBlock.ANCIENT_SYMBOLS,
                    UnicodeBlock.PHAISTOS_DISC,
                    UnicodeBlock.MAHJONG_TILES,
                    UnicodeBlock.DOMINO_TILES,
                    UnicodeBlock.COMMON_INDIC_NUMBER_FORMS,
                    UnicodeBlock.RUMI_NUMERAL_SYMBOLS,
                    UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT,
                    UnicodeBlock.ENCLOSED_IDEOGRAPHIC_SUPPLEMENT,
                    UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS,
                    UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS,
                    UnicodeBlock.ALCHEMICAL_SYMBOLS, };
        } else {
            SPLIT_UNICODE_BLOCKS = new UnicodeBlock[] {
                    UnicodeBlock.IPA_EXTENSIONS,
                    UnicodeBlock.SPACING_MODIFIER_LETTERS,
                    UnicodeBlock.COMBINING_DIACRITICAL_MARKS,
                    UnicodeBlock.GENERAL_PUNCTUATION,
                    UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS,
                    UnicodeBlock.CURRENCY_SYMBOLS,
                    UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS,
                    UnicodeBlock.LETTERLIKE_SYMBOLS,
                    UnicodeBlock.NUMBER_FORMS,
                    UnicodeBlock.ARROWS,
                    UnicodeBlock.LATIN_1_SUPPLEMENT,
                    UnicodeBlock.MATHEMATICAL_OPERATORS,
                    UnicodeBlock.MISCELLANEOUS_TECHNICAL,
                    UnicodeBlock.CONTROL_PICTURES,
                    UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION,
                    UnicodeBlock.ENCLOSED_ALPHANUMERICS,
                    UnicodeBlock.BOX_DRAWING,
                    UnicodeBlock.BLOCK_ELEMENTS,
                    UnicodeBlock.GEOMETRIC_SHAPES,
                    UnicodeBlock.MISCELLANEOUS_SYMBOLS,
                    UnicodeBlock.DINGBATS,
                    UnicodeBlock.BRAILLE_PATTERNS,
                    UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
                    UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS,
                    UnicodeBlock.HIGH_SURROGATES,
                    UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES,
                    UnicodeBlock.LOW_SURROGATES,
                    UnicodeBlock.PRIVATE_USE_AREA,
                    UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS,
                    UnicodeBlock.ARABIC_PRESENTATION_FORMS_A,
                    UnicodeBlock.COMBINING_HALF_MARKS,
                    UnicodeBlock.CJK_COMPATIBILITY_FORMS,
                    UnicodeBlock.SMALL_FORM_VARIANTS,
                    UnicodeBlock.ARABIC_PRESENTATION_FORMS_B,
                    UnicodeBlock.SPECIALS,
                    UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS,
                    UnicodeBlock.DESERET,
                    UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS,
                    UnicodeBlock.MUSICAL_SYMBOLS,
                    UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS,
                    UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
                    UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
                    UnicodeBlock.TAGS,
                    UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A,
                    UnicodeBlock.SUPPLEMENTAL_ARROWS_A,
                    UnicodeBlock.SUPPLEMENTAL_ARROWS_B,
                    UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B,
                    UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS,
                    UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
                    UnicodeBlock.VARIATION_SELECTORS,
                    UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_A,
                    UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B,
                    UnicodeBlock.KHMER_SYMBOLS,
                    UnicodeBlock.PHONETIC_EXTENSIONS,
                    UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS,
                    UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS,
                    UnicodeBlock.TAI_XUAN_JING_SYMBOLS,
                    UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT,
                    };
        }
    }
}
