/*
 * Builds the spoken descriptions for the color picker: position names for colors, descriptions for
 * color cells, and one for the whole dialog. The four resource strings are read on first use and
 * cached in static fields for the life of the process. Later calls therefore get the text from the
 * Resources passed the first time.
 */
package com.android.email.settings;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.email.R;

import java.util.Set;

public class ColorPickerAccessibility {

    private static final String DEFAULT_NAME = "";

    private static String sTemplate;
    private static String sTitle;
    private static String sChecked;
    private static String sUnchecked;

    public static String getPositionName(Resources res, int position) {
        // Positions are 0-based but names are 1-based, so position 0 is formatted with 1.
        return String.format(getTemplate(res), (position + 1));
    }

    public static String getColorName(Resources res, int color) {
        String name = null;
        int[] colors = ColorPickerColors.getColors(res);
        // The loop does not stop at a match, so a color listed twice gets its last position. A
        // color not in the palette gets DEFAULT_NAME.
        for (int i = 0; i < colors.length; i++) {
            if (color == colors[i]) {
                name = ColorPickerAccessibility.getPositionName(res, i);
            }
        }
        return (name == null) ? DEFAULT_NAME : name;
    }

    public static String getDialogContentDescription(Resources res, int color, ViewGroup buttons,
            Set<Button> controls) {
        StringBuilder description = new StringBuilder(getTitle(res));
        description.append(", ");

        // Adds the text of each child of buttons that is also in controls, in layout order, each
        // followed by a comma.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View view = buttons.getChildAt(i);
            if (controls.contains(view)) {
                description.append(((Button)view).getText()).append(", ");
            }
        }

        String name = getColorName(res, color);
        // The current color is always described as checked.
        description.append(getColorContentDescription(res, name, true));
        return description.toString();
    }

    public static String getColorContentDescription(Resources res, String name, boolean selected) {
        StringBuilder description = new StringBuilder(name);
        description.append(", ");

        description.append((selected) ? getChecked(res) : getUnchecked(res));
        return description.toString();
    }

    private static String getTemplate(Resources res) {
        if (sTemplate == null) {
            sTemplate = res.getString(R.string.tte_color_picker_color);
        }
        return sTemplate;
    }

    private static String getTitle(Resources res) {
        if (sTitle == null) {
            sTitle = res.getString(R.string.tte_color_picker);
        }
        return sTitle;
    }

    private static String getChecked(Resources res) {
        if (sChecked == null) {
            sChecked = res.getString(R.string.tte_checked);
        }
        return sChecked;
    }

    private static String getUnchecked(Resources res) {
        if (sUnchecked == null) {
            sUnchecked = res.getString(R.string.tte_unchecked);
        }
        return sUnchecked;
    }
}
