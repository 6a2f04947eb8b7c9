/*
 * Supplies fixed event id strings for statistics events, such as the mailStatus and mailType ids
 * read by the event classes. Outside code can read only the public ids and cannot reassign any of
 * them.
 */
package com.email.sdk.mail.statistics

object EventId {
    //账号添加
    private var setAccount: String = "set_account"

    //app启动与切换
    private var appStart: String = "app_start"

    //登陆状态
    var loginStatus: String = "login_status"
        /**
         * The private setter means only this object can change the id that events report.
         */
        private set

    //收发邮件
    var mailStatus: String = "mail_status"
        private set

    //附件下载
    var attStatus: String = "att_status"
        private set

    //邮件类型
    var mailType: String = "mail_type"
        private set

    var empty: String = ""
        private set

    //进入方式
    interface START {}

    //参照对象
    interface REFERER {}

    //状态参数
    interface STATUS {}

    //协议类型
    interface MODE {}

    //登录结果
    interface LOGIN_STATU {}

    //剥离登录失败原因
    interface FAIL_REASON {}

    interface URL {}

    interface PUBLIC_CUSTOM_EVENT {}
}
