package com.android.email.widget.richtext;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.amazon.pim.platform.ResourcesHelper;
import com.amazon.pim.platform.api.ResourcesInterface;
import com.amazon.pim.platform.api.ResourcesInterface.TypefaceType;

/**
 * This class groups styling elements available in rich text editor.
 */
public interface PimSpan {

    /**
     * A wrapper class indicating a background color span.
     */
    public static final class PimBackgroundColorSpan extends BackgroundColorSpan implements
            PimSpan {
        /**
         * Draws the given color behind the text.
         */
        public PimBackgroundColorSpan(int color) {
            super(color);
        }

        /**
         * Rebuilds the span from a Parcel written by BackgroundColorSpan.
         */
        public PimBackgroundColorSpan(Parcel src) {
            super(src);
        }
    }

    /**
     * A wrapper class indicating a foreground color span.
     */
    public static final class PimForegroundColorSpan extends ForegroundColorSpan implements
            PimSpan {
        public PimForegroundColorSpan(int color) {
            super(color);
        }

        /**
         * Rebuilds the span from a Parcel written by ForegroundColorSpan.
         */
        public PimForegroundColorSpan(Parcel src) {
            super(src);
        }
    }

    /**
     * A wrapper class indicating an absolute text size span.
     */
    public static final class PimAbsoluteSizeSpan extends AbsoluteSizeSpan implements
            PimSpan {
        /**
         * dip true reads size as density-independent pixels, and false reads it as pixels.
         */
        public PimAbsoluteSizeSpan(int size, boolean dip) {
            super(size, dip);

        }

        /**
         * The size is in pixels.
         */
        public PimAbsoluteSizeSpan(int size) {
            super(size);

        }

        public PimAbsoluteSizeSpan(Parcel src) {
            super(src);
        }
    }

    /**
     * A wrapper class indicating a strike through style span.
     */
    public static final class PimStrikethroughSpan extends StrikethroughSpan implements
            PimSpan {
    }

    /**
     * A wrapper class indicating an underline style span.
     */
    public static final class PimUnderlineSpan extends UnderlineSpan implements PimSpan {
    }

    /**
     * A wrapper class indicating an italic style span.
     */
    public static final class PimItalicSpan extends StyleSpan implements PimSpan {
        public PimItalicSpan() {
            super(Typeface.ITALIC);
        }

        public PimItalicSpan(Parcel src) {
            super(src);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets the italic typeface from the shared resources helper before super applies the
            // ITALIC style to the paint's current face. Reversing the order would replace the
            // styled result.
            ResourcesInterface res = ResourcesHelper.getInstance();
            TypefaceType type = TypefaceType.Italic;
            Typeface face = res.getTypeface(type);
            ds.setTypeface(face);
            super.updateDrawState(ds);
        }
    }

    /**
     * A wrapper class indicating a bold style span.
     */
    public static final class PimBoldSpan extends StyleSpan implements PimSpan {
        /**
         * Bold uses StyleSpan drawing unchanged, with no custom typeface.
         */
        public PimBoldSpan() {
            super(Typeface.BOLD);
        }

        public PimBoldSpan(Parcel src) {
            super(src);
        }
    }

}
