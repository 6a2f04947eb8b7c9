package com.android.email.activity.setup;

/**
 * The constants for qq mail
 *
 */
public final class QQMailConstants {
    // QQ security page url
    public static final String AUTHENTICATION_URL =
            "https://aq.qq.com";

    // the phone you should send sms to
    public static final String SEND_MESSAGE_PHONE = "1069070069";

    // text you should send
    public static final String SEND_MESSAGE_TEXT = "配置邮件客户端";

    // user agent
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Macintosh: Intrl "
            + "Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987."
            + "133 Safari/537.36";

    // the qq mail settings page
    public static final String IMAP_PAGE_URL =
            "https://wx.mail.qq.com/home/index%s#/setting";
}
