// Stand-in for the Amazon PIM platform's ResourcesHelper (the device platform's fonts, served by no registry): a host
// without the device's own fonts, so each kind of typeface is the platform's default family in that style.
package com.amazon.pim.platform;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.amazon.pim.platform.api.ResourcesInterface;

public final class ResourcesHelper implements ResourcesInterface {
    private static final ResourcesHelper INSTANCE = new ResourcesHelper();

    private ResourcesHelper() {
    }

    public static ResourcesInterface getInstance() {
        return INSTANCE;
    }

    @Override
    public Typeface getTypeface(TypefaceType type) {
        return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }

    @Override
    public Typeface getDefaultTypeface(int style) {
        return Typeface.defaultFromStyle(style);
    }

    /** Bold is the default family in bold, light the platform's light sans-serif, italic as above. */
    @Override
    public void setTypeface(android.widget.TextView view, TypefaceType type) {
        if (type == TypefaceType.Bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (type == TypefaceType.Light) {
            view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        } else {
            view.setTypeface(getTypeface(type));
        }
    }

    /** Whether the light font (the platform's light sans-serif here) has a glyph for each letter. */
    public static boolean supportsLightFont(String text) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)
                    && !paint.hasGlyph(new String(Character.toChars(codePoint)))) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
