/*
 * Reports spam support only on builds whose international flag is false.
 */
package com.velberia.contact.ui;

import miui.os.Build;

public class BContactCons {
    /*MIUI国际版 miui.os.Build.IS_INTERNATIONAL_BUILD=true*/
    public static boolean isSupportSpam() {
        return !Build.IS_INTERNATIONAL_BUILD;
    }
}
