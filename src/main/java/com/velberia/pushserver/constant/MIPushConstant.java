package com.velberia.pushserver.constant;

/**
 * primaryKey, secondaryKey and dataKey name payload fields. The nested interfaces declare no
 * members; each one is only a type tag for the category in its comment.
 */
public abstract class MIPushConstant {
    /**
     * 默认key
     */
    public static String primaryKey = "c1";
    /**
     * 次级key
     */
    public static String secondaryKey = "c2";
    /**
     * 默认VALUE Key
     */
    public static String dataKey = "data";
    /** A push command's number and its bean (the payload's class): the keys that NotifyService reads, primaryKey and secondaryKey. */
    public static final String COMMAND = primaryKey;
    public static final String BEAN_CLASS = secondaryKey;
    /** The key of a command's data object. */
    public static final String BEAN_DATA = dataKey;
    /**
     * 链接交互
     */
    public interface WebClass {

    }

    /**
     * Declares nothing; like the other empty interfaces, it carries only its type.
     */
    public interface RuleClass {

    }
    /**
     * 只显示于状态栏通知
     */
    public interface NotifyClass {

    }
    /**
     * Toast消息
     */
    public interface ToastClass {

    }

    public interface CustomIntentClass {

    }
    /**
     * 横条通知
     */
    public interface ToastBarClass {

    }

    public interface ComponentClass {

    }

    /**
     * 弹出对话框
     */
    public interface DialogClass {

    }

    /**
     * 升级相关
     */
    public interface DownloadClass {

    }

    public interface MessageControlClass {

    }

    /**
     * 富文本
     */
    public interface RichTextClass {

    }

    /**
     * 弹窗设置
     */
    public interface SettingClass {

    }

    /**
     * 开关控制
     */
    public interface SwitchClass {

    }

    /**
     * 动态圈
     */
    public interface CircleClass {

    }

    /**
     * 万能推广
     */
    public interface PromotionClass {

    }

    /**
     * 只传递消息内容
     */
    public interface NoneClass {
    }

    /**
     * 通用应用调用类
     */
    public interface ApplicationClass {
    }

}
