/*
 * Static tables that tie toolbar type indices to view ids: a position in sMenuIds is the type Menu
 * uses, and sCustomMenuIds lists alternate ids in the same order. getMenuTypeById maps an id back
 * to its type, searching sMenuIds before sCustomMenuIds and returning -1 for an unknown id.
 * getMaxMenuCount bounds both loops and equals the 12 entries of each id array.
 */
package com.android.email.activity.composer.view;

import com.android.email.R;

public class Menus {
    private static final int sIconIds[] = {
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark
    };
    private static final int sIconIds_JS[] = {
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
        R.drawable.spinner_background_holo_dark,
    };

    public static final int sMenuIds[] = {
        R.id.bt_spinner_bold,
        R.id.bt_spinner_italic,
        R.id.bt_spinner_underline,
        R.id.bt_spinner_background,
        R.id.bt_spinner_color,
        R.id.bt_spinner_bg_image,
        R.id.bt_spinner_alignment,
        R.id.bt_spinner_checked_list,
        R.id.bt_spinner_unordered_list,
        R.id.bt_spinner_ordered_list,
        R.id.bt_spinner_comment,
        R.id.bt_spinner_new_line
    };

    public static final int sCustomMenuIds[] = {
        R.id.bt_spinner_bold_1,
        R.id.bt_spinner_italic_1,
        R.id.bt_spinner_underline_1,
        R.id.bt_spinner_background_1,
        R.id.bt_spinner_color_1,
        R.id.bt_spinner_bg_image_1,
        R.id.bt_spinner_alignment_1,
        R.id.bt_spinner_checked_list_1,
        R.id.bt_spinner_unordered_list_1,
        R.id.bt_spinner_ordered_list_1,
        R.id.bt_spinner_comment_1,
        R.id.bt_spinner_new_line_1,
    };

    /**
     * Example: bt_spinner_color_1 misses every entry of sMenuIds, then matches index 4 of
     * sCustomMenuIds, giving the same type as bt_spinner_color.
     */
    public static int getMenuTypeById(int id) {
        int i;
        for (i = 0 ; i < getMaxMenuCount() ; i++)
            if (id == sMenuIds[i]) return i;
        for (i = 0 ; i < getMaxMenuCount() ; i++)
            if (id == sCustomMenuIds[i])
                return i;
        return -1;
    }

    /**
     * Callers index sMenuIds and sCustomMenuIds up to this count, so it has to stay equal to both
     * array lengths.
     */
    public static int getMaxMenuCount() {
        return 12;
    }
}
