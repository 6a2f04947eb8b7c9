/*
 * Hands out one shared instance that maps an account name to a contact color through a palette
 * picker. Both the instance and the picker are created lazily on first use, and the picker reads
 * the application context's resources.
 */
package com.android.email.contact;

import com.android.email.bitmap.ColorPicker;
import com.android.email.utils.ResourcesUtils;

/**
 * 所有联系人颜色选择使用该类对象获得
 */
public class ContactColorUtils {
    private static ContactColorUtils instance;

    private static ColorPicker colorPicker = null;

    public static ContactColorUtils getInstance() {
        if (instance == null) {
            instance = new ContactColorUtils();
        }
        return instance;
    }

    private ColorPicker getColorPicker() {
        if (colorPicker == null) {
            colorPicker = new ColorPicker.PaletteColorPicker(
                    ResourcesUtils.getApplicationContext().getResources());
        }
        return colorPicker;
    }

    /**
     * 获得颜色
     */
    public int getColor(String accountName) {
        return getColorPicker().pickColor(accountName);
    }
}
