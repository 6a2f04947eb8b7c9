/*
 * Singleton entry point for the SDK. checkAccount runs its eligibility checks in a fixed order and
 * returns at the first failure with that check's code. When every check passes, it starts
 * activation and then reports success. startConfig139Email opens TransparentActivity in a new,
 * cleared task.
 */
package cn.evledex.automail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.evledex.automail.callback.CheckConfigEmailCallback;
import cn.evledex.automail.core.AutomailController;
import cn.evledex.automail.manager.ActivationTrigger;
import cn.evledex.automail.core.IpPushConfig;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.automail.utils.EmailClientUtils;
import cn.evledex.automail.utils.NetworkUtil;
import cn.evledex.automail.utils.VersionUtils;

/**
 * @Description : 139邮箱Native激活
 */
public class NativeMailActivationSDK {

    /**
     * A static, public switch shared by the whole process and set by enableLog.
     */
    public static boolean debug = false;

    private static final String TAG = "NativeMailActivationSDK";

    private static NativeMailActivationSDK instance;

    private NativeMailActivationSDK() {
    }

    /**
     * 获取 单一实例
     */
    public static NativeMailActivationSDK getInstance() {
        // The instance is created on the first call, and later calls return the same object.
        if (instance == null) {
            instance = new NativeMailActivationSDK();
        }
        return instance;
    }

    public static void enableLog(boolean enable) {
        debug = enable;
    }

    public void init() {
        Logger.info(TAG + " init, version is 1.1.25");
        Logger.info("BRAND : " + android.os.Build.BRAND
                + " MODEL : " + android.os.Build.MODEL
                + " SDK_INT : " + android.os.Build.VERSION.SDK_INT);
    }

    /**
     * 检测是否支持139邮箱激活，结果通过回调返回
     *
     * @param context  上下文
     * @param callback 检测结果回调
     */
    public static void checkAccount(Context context, CheckConfigEmailCallback callback) {
        boolean isVersionMatch = VersionUtils.isJellyBeanMR2();
        Logger.info("isJellyBeanMR2 is " + isVersionMatch);
        // Only this failure is also reported through AutomailController, as event type 1 with a
        // string of brand, model and OS version. The other failures only call back.
        if (!isVersionMatch) {
            String androidVersion = "brand: " + Build.BRAND + "  model: " + Build.MODEL + " version: "
                    + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
            //android系统版本不符
            AutomailController.getInstance().reportEvent(context, 1, androidVersion);
            callback.onCallback(false, "001", "android系统版本不符");
            return;
        }

        boolean isEmailPackageEmpty = TextUtils.isEmpty(EmailClientUtils.getEmailPackageName(context));
        Logger.info("isEmailPackage is " + isEmailPackageEmpty);
        if (isEmailPackageEmpty) {
            //本地邮件客户端不存在
            callback.onCallback(false, "002", "本地邮件客户端不存在");
            return;
        }

        boolean isSIMAvailable = NetworkUtil.isSimAvailable(context);
        Logger.info("isSIMAvailable is " + isSIMAvailable);
        if (!isSIMAvailable) {
            //不是中国移动手机卡或飞行模式
            callback.onCallback(false, "004", "不是中国移动手机卡或飞行模式");
            return;
        }

        // The IP push configuration is loaded from the context before its flag is read.
        boolean isIpPush = IpPushConfig.getInstance().load(context).isIpPushAllowed();
        Logger.info("isIpPush is " + isIpPush);
        if (!isIpPush) {
            //IP push触发不允许
            callback.onCallback(false, "005", "IP push触发不允许");
            return;
        }

        //符合配置条件
        ActivationTrigger.getInstance().startActivation(context);

        // Success is sent only after startActivation has been called. Failure codes follow the
        // check order: 001, 002, 004, 005.
        callback.onCallback(true, "000", "符合配置条件");
    }

    /**
     * 启动139邮箱Native模式
     */
    public void startConfig139Email(Context context) {
        Intent intent = new Intent(context.getApplicationContext(),
                TransparentActivity.class);
        // CLEAR_TASK only works together with NEW_TASK, which is added next, so any existing task
        // is cleared before the activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //从非Activity的Context启动Activity必须加这个标记
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the application context, so the launch does not depend on the caller being an
        // activity.
        context.getApplicationContext().startActivity(intent);
    }
}
