/*
 * Callback that ClickableSpinner stores; its presence decides whether a tap starts a click.
 */
package com.talletia.zmail.htmleditor;

public interface ClickListener {
    void onClick();
}
