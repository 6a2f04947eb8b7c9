package com.android.email.activity.composer.htmlspancontroller;

import android.text.style.BulletSpan;

/**
 * The HTML editor's bullet of a chosen symbol (the index in the symbol list the editor offers): every symbol is
 * drawn as the platform's bullet.
 */
public class CustomBulletSpan extends BulletSpan {

    public CustomBulletSpan(int symbol) {
        super();
    }
}
