package com.android.email.activity.messagelist;

import android.graphics.Typeface;

/**
 * for typeface
 *
 */
public class EmailTypeFace {
    /**
     * create roboto light typeface
     * @return roboto light typeface
     */
    public static Typeface createRobotoLight(){
        // Requests a font family by name. Typeface.create falls back to the default family when
        // the name is unknown.
        return Typeface.create("sec-roboto-light", Typeface.NORMAL);
    }

    /**
     * create roboto regular typeface
     * @return roboto regular typeface
     */
    public static Typeface createRobotoRegular(){
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
