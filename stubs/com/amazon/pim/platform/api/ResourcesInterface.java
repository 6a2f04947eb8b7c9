// Stand-in for the Amazon PIM platform's ResourcesInterface (the device platform's API, served by no registry): the
// device's typefaces, by kind.
package com.amazon.pim.platform.api;

import android.graphics.Typeface;

public interface ResourcesInterface {
    enum TypefaceType {
        Italic,
        Bold,
        Light,
    }

    Typeface getTypeface(TypefaceType type);

    /** The platform's default family in the style (a {@link Typeface} style constant). */
    Typeface getDefaultTypeface(int style);

    /** Sets the kind of typeface on the text view. */
    void setTypeface(android.widget.TextView view, TypefaceType type);
}
