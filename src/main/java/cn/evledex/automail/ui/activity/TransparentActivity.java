package cn.evledex.automail.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.core.AutomailController;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.manager.ActivationTrigger;
import cn.evledex.automail.callback.CheckConfigEmailCallback;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.ResourceUtil;
import cn.evledex.automail.utils.SimUtil;

/**
 * Invisible entry point that reads the SIM after getting phone state permission, then checks the
 * configured account.
 */
public class TransparentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId(this, "automailsdk_activity_transparent", ResourceUtil.ResourceType.Layout));
        // A false return is taken as already granted. Otherwise the check waits for request code
        // 1001.
        if (!GrantPermissionUtil.requestReadPhoneStatePermission(this)) {
            checkSimAndAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("onRequestPermissionsResult()");
        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSimAndAccount();
                } else {
                    Logger.log("READ_PHONE_STATE permission denied");
                    // Denial closes the screen without checking the account.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取SIM卡IMSI和账号列表
     */
    private void checkSimAndAccount() {
        Logger.log("READ_PHONE_STATE permission has granted and read IMSI");
        String imsi = SimUtil.getInstance(this).getImsi();
        if (!TextUtils.isEmpty(imsi)) {// 手机卡可以读取到
            String localImsi = ActivationTrigger.getInstance().getLocalImsi(this);
            if (!imsi.equals(localImsi)) {
                ActivationTrigger.getInstance().saveImsi(this, imsi);
                ActivationTrigger.getInstance().saveCredentials(this, "", "", "");// 保存新的imsi，清空原先缓存
            }
            // Called whenever an IMSI is readable, not only when it differs from the stored one.
            AutomailController.getInstance().onSimChanged(this);
        }
        // 测试激活账号可用性
        NativeMailActivationSDK.checkAccount(this, new CheckConfigEmailCallback() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc) {
                Logger.info("success is " + success + ", errorCode is " + errorCode + ", desc is " + desc);
                if (success) {
                    Intent intent = new Intent(TransparentActivity.this, AlertActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK. The alert becomes the
                    // root of a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Only error code "004" gets a message. Other failures close silently.
                    if (errorCode.equals("004")) {
                        //要求用户插入SIM卡
                        Toast.makeText(TransparentActivity.this, "请插入中国移动手机卡", Toast.LENGTH_SHORT).show();
                    }
                }
                // Finishes on both success and failure.
                finish();
            }
        });
    }
}
