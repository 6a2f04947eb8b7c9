/*
 * Mutable holder shared between the editor view and its page bridge.
 */
package com.huawei.mail.compose;

public class HtmlContent {
    public String mHtml = null;
    public boolean mChanged = false;
}
