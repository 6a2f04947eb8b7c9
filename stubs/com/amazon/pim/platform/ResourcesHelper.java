// Stand-in for the Amazon PIM platform's ResourcesHelper (the device platform's fonts, served by no registry): a host
// without the device's own fonts, so each kind of typeface is the platform's default family in that style.
package com.amazon.pim.platform;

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
}
