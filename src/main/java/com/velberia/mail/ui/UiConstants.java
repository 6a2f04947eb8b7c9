/*
 * Holds one shared constant, a fixed sender address string.
 */
package com.velberia.mail.ui;

public class UiConstants {

    // 邮件合并 发件人
    public static final String MERGED_AD_SENDER = "merged_ad_sender@norvavio.cn";
}
