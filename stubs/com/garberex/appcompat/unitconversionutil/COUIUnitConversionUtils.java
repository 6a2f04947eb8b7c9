// Stand-in for COUI's COUIUnitConversionUtils (vendor UI library, served by no registry): byte sizes as text.
package com.garberex.appcompat.unitconversionutil;

import android.content.Context;
import android.text.format.Formatter;

public class COUIUnitConversionUtils {
    private final Context context;

    public COUIUnitConversionUtils(Context context) {
        this.context = context;
    }

    public String getUnitValue(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
