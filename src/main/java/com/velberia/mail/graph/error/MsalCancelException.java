package com.velberia.mail.graph.error;

/**
 * @desc： 当用户中断操作时返回此异常，例如取消登录
 */
public class MsalCancelException extends RuntimeException {

}
