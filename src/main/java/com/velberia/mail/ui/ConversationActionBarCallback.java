/*
 * Declares the actions a conversation's action bar can call, the support checks that gate some of
 * them and the conversation they act on.
 */
package com.velberia.mail.ui;

import com.email.sdk.api.Conversation;

public interface ConversationActionBarCallback {
  /** 收藏 */
  void star();

  /**
   * 标记已读|标记未读
   */
  void markUnRead();

  /** 打印 */
  void print();

  /** 移动到 */
  void moveTo();

  void pdf();

  /** 分享 */
  void share();

  /** 删除 */
  void delete();

  /** 移动到垃圾邮件 */
  void spam();

  /** 不是垃圾邮件 */
  void unSpam();

  /** 自动创建文件夹分类规则 */
  void createFilterRule();

  /** 是否支持收藏 */
  boolean supportsStar();

  boolean supportSpam();

  boolean supportCreateFilterRule();

  /**
   * 快速翻译
   */
  void quickTranslate();

  Conversation getCurrentConversation();
}
