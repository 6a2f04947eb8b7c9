/*
 * Holds global switches for attachment features as static fields; the one-key download switch is a
 * compile-time constant, while the others are mutable and can be changed at run time by any
 * caller.
 */
package com.velberia.email.mail.attachment;

public class AttachmentOffOn {
    /**
     *  是否关闭以MD5做附件关键字
     */
    public static boolean isFileMd5Off = true;

    /**
     * 附件一键下载开关
     */
    public static final boolean isAttDownloadViaOneKeyEnable = true;

    /**
     * 是否支持本地模糊搜索
     */
    public static boolean isLocalSearchEabled = true;

    /**
     * 是否支持恢复回退到一键全部下载或者全部取消排序状态
     */
    public static boolean isRestoreSortStateEabled = false;

    /**
     * 一键下载默认查询附件属性
     */
    public static boolean  sDownloadAll  = true;

    }
