// Stand-in for the Amazon PIM platform's ResourcesInterface (the device platform's API, served by no registry): the
// device's typefaces, by kind.
package com.amazon.pim.platform.api;

import android.graphics.Typeface;

public interface ResourcesInterface {
    enum TypefaceType {
        Italic,
    }

    Typeface getTypeface(TypefaceType type);
}
