/*
 * Static entry points that each build an Event and hand it to the shared StatDispatcher. Type 1
 * events are counters: either a bare event id, or the fixed id "wpsmail_data" with one property
 * set to 1 for login or send success or failure. Type 2 events carry named properties: body size
 * and load time, SSL key changes, folder-name decode errors, article views and clicks, and a
 * button click. The mail domain in the body-load and article events comes from Utils.getDomain.
 * For articles it is taken from the dispatcher's current address at call time.
 */
package com.velberia.email.statistics;

import com.velberia.email.statistics.event.Event;
import com.velberia.email.statistics.stat.StatDispatcher;
import com.velberia.mail.utils.Utils;

public class KingsoftAgent {

    public static final String TAG = "KingsoftAgent";

    public static final int CID = 6;
    public static final String SUB_CID = "OEM_MAIL";

    /**
     * Shared id for the four login and send counters; the property key, not the id, tells them
     * apart.
     */
    private static final String TYPE_MAIL = "wpsmail_data";
    // 登录成功量
    private static final String KEY_LOGIN_SUCCESS = "login_success";
    // 登录失败量
    private static final String KEY_LOGIN_FAIL = "login_fail";
    // 发送成功量
    private static final String KEY_SEND_SUCCESS = "send_success";
    // 发送失败量
    private static final String KEY_SEND_FAIL = "send_fail";

    // 帐号列表页施工重启点击量
    public static final String KEY_RESTART_CONVERSATION = "page_click_button_restart";

    // 密码错误提示页施工忘记密码点击量
    public static final String KEY_FORGET_PASSWORD = "page_click_button_forgetpw";

    public static void onEventHappened(String eventID) {
        Event event = new Event.Builder().withId(eventID).withType(1).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    public static void onEventHappened(String eventID, String group) {
        // The group string goes into the event's email field through withEmail.
        Event event = new Event.Builder().withId(eventID).withType(1).withEmail(group).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * 发现页曝光和点击量
     */
    public enum ArticleAction {
        SHOW,
        CLICK;
    }

    /**
     * 哪里的发现内容
     */
    public enum PageName {
        MAIL_LIST,
        NEWS_LIST;
    }

    /**
     * 登录成功
     */
    public static void recordLoginSuccess() {
        Event event = new Event.Builder().withId(TYPE_MAIL).withType(1).withProperty(KEY_LOGIN_SUCCESS, 1).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * 登录失败
     */
    public static void recordLoginFail() {
        Event event = new Event.Builder().withId(TYPE_MAIL).withType(1).withProperty(KEY_LOGIN_FAIL, 1).build();
        StatDispatcher.getInstance().dispatch(event);

    }

    /**
     * 发送邮件成功
     */
    public static void recordSendSuccess() {
        Event event = new Event.Builder().withId(TYPE_MAIL).withType(1).withProperty(KEY_SEND_SUCCESS, 1).build();
        StatDispatcher.getInstance().dispatch(event);

    }

    /**
     * 发送邮件失败
     */
    public static void recordSendFail() {
        Event event = new Event.Builder().withId(TYPE_MAIL).withType(1).withProperty(KEY_SEND_FAIL, 1).build();
        StatDispatcher.getInstance().dispatch(event);

    }

    public static void loadBodyTime(String emailAddress, int bodySize, long loadTime) {
        // Size and time are converted to strings before being attached. loadTime is passed through
        // unchanged, in whatever unit the caller measured it.
        Event event = new Event.Builder().withId("body_load_time").withType(2)
                .withProperty("body_size", Integer.toString(bodySize)).withProperty("body_load_time", Long.toString(loadTime))
                .withProperty("mail_domain", Utils.getDomain(emailAddress)).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    public static void sslChangeRecord(String serviceAddr, String protocol) {
        Event event = new Event.Builder().withId("ssl_key_changed").withType(2)
                .withProperty("service_addr", serviceAddr).withProperty("mail_protocol", protocol).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * 记录文件夹名称编码崩溃
     */
    public static void folderDecodeNameError(String domain, String protocol, String errorStr) {
        // The protocol key here is upper-case "MAIL_PROTOCOL", while sslChangeRecord uses
        // "mail_protocol", so the two events store it under different keys.
        Event event = new Event.Builder().withId("decode_foldername_crash").withType(2)
                .withProperty("mail_domain", domain).withProperty("MAIL_PROTOCOL", protocol)
                .withProperty("error_str", errorStr).build();
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * 发现页文章的点击和展示
     */
    public static void foundArticleDisplay(String articleId, ArticleAction action, PageName pageName) {
        // action and pageName are sent by their enum names, such as SHOW and MAIL_LIST, so
        // renaming an enum constant changes the uploaded value.
        Event event = new Event.Builder().withId("found_article").withType(2)
                .withProperty("Id", articleId).withProperty("Action", action.toString()).withProperty("PageName", pageName.toString())
                .withProperty("mail_domain", Utils.getDomain(StatDispatcher.getInstance().getCurrentEmailAddress()))
                .build();
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * 记录点击消息列表页展开按钮
     */
    public static void recordPageClickUnfold() {
        // Carries no properties; the event id alone records the click.
        Event event = new Event.Builder().withId("page_click_button_unfold")
                .withType(2).build();
        StatDispatcher.getInstance().dispatch(event);
    }

}
