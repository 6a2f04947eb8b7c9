package cn.evledex.automail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.automail.core.AutomailController;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.manager.ActivationTrigger;
import cn.evledex.automail.manager.SdkStateManager;
import cn.evledex.automail.net.interfaces.RequestCallback;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.utils.EmailClientUtils;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.NetworkUtil;
import cn.evledex.automail.utils.ResourceUtil;
import cn.evledex.automail.utils.SimUtil;

import java.lang.reflect.Field;

/**
 * Entry screen that asks for permissions, checks the SIM, network and account, then opens the
 * floating window and the email client. Its state is shown in one layout with a loading mode and
 * an error mode.
 */
public class PrepareActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "PrepareActivity";
    /**
     * Set in onCreate. onClick compares the shown message against it to choose which retry path to
     * take.
     */
    private static String permissionTip;

    /**
     * 启动该Activity，进行必要的服务请求、权限申请和用户交互操作
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PrepareActivity.class);
        // NEW_TASK is needed because the caller may pass a non-Activity context.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Starts true. Each outcome overwrites it, and finish() reports the last value to
     * SdkStateManager.
     */
    private boolean permissionGranted = true;
    /**
     * Set once the float window flow starts, so onResume does not start it twice.
     */
    private boolean floatWindowShown = false;

    /**
     * 加载中进度条动画
     */
    private RotateAnimation rotateAnimation;

    private ImageView progressImage;
    private TextView progressNumText;
    private ImageView warningIcon;
    private TextView infoText;
    private TextView warningInfoText;
    private Button retryButton;
    private int retryBtnId;
    private Button cancelButton;
    private int cancelBtnId;

    private void setUp(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG + " onCreate");
        setUp(this);
        // Resolved by name through ResourceUtil, like every resource in this screen.
        permissionTip = getString(ResourceUtil.getResourceId(this,"permission_tip", ResourceUtil.ResourceType.String));

        // Must run before setContentView, or the platform rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId(this, "automailsdk_float_window", ResourceUtil.ResourceType.Layout));

        initViews(this);

        // 检测权限
        if (!GrantPermissionUtil.requestReadPhoneStatePermission(this) && !GrantPermissionUtil.requestSendSmsPermission(this)) {
            // An activated device skips the overlay prompt and goes straight to the server check.
            if (!AutomailController.getInstance().isActivated(this)) {
                // 没激活，需要申请悬浮窗权限
                if (GrantPermissionUtil.canDrawOverlays(getApplicationContext())) {
                    showFloatWindow(this);
                } else {
                    GrantPermissionUtil.requestOverlayPermission(this,
                            new GrantPermissionUtil.OnConfirmResult() {
                                @Override
                                public void confirmResult(boolean confirmed) {
                                    if (confirmed) {
                                        try {
                                            // The action is read by reflection instead of as a
                                            // constant. On a platform without the field, the
                                            // exception is logged and no settings screen opens.
                                            Class clazz = Settings.class;
                                            Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                                            Intent intent = new Intent(field.get(null).toString());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The package URI opens the overlay setting for this
                                            // app only. onResume shows the window when the user
                                            // comes back with the permission.
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Logger.log(Log.getStackTraceString(e));
                                        }
                                    } else {
                                        Logger.log("user manually refuse OVERLAY_PERMISSION");
                                        // Error mode exposes retry and cancel. Retry with this
                                        // message goes through checkAndRequest.
                                        showErrorState(getString(ResourceUtil.getResourceId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                    }
                                }
                            });
                }
            } else {
                checkAndRequest(this);
            }
        } else if (!GrantPermissionUtil.requestReadPhoneStatePermission(this)) {
            GrantPermissionUtil.requestSendSmsPermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 自动唤醒浮窗
        if (GrantPermissionUtil.canDrawOverlays(getApplicationContext()) && !floatWindowShown) {
            showFloatWindow(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Result of the phone state request. On a grant it chains to the SMS request, and if
            // that needs no prompt it continues as in onCreate.
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 继续申请短信权限
                    if (!GrantPermissionUtil.requestSendSmsPermission(this)) {
                        permissionGranted = true;
                        if (!AutomailController.getInstance().isActivated(this)) {
                            if (GrantPermissionUtil.canDrawOverlays(getApplicationContext())) {
                                showFloatWindow(this);
                            } else {
                                GrantPermissionUtil.requestOverlayPermission(this,
                                        new GrantPermissionUtil.OnConfirmResult() {
                                            @Override
                                            public void confirmResult(boolean confirmed) {
                                                if (confirmed) {
                                                    try {
                                                        Class clazz = Settings.class;
                                                        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                                                        Intent intent = new Intent(field.get(null).toString());
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        Logger.log(Log.getStackTraceString(e));
                                                    }
                                                } else {
                                                    Logger.log("user manually refuse OVERLAY_PERMISSION");
                                                    showErrorState(getString(ResourceUtil.getResourceId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                                }
                                            }
                                        });
                            }
                        } else {
                            checkAndRequest(this);
                        }
                    }
                } else {
                    // Showing permissionTip makes the retry button ask for permissions again
                    // instead of rechecking.
                    permissionGranted = false;
                    showErrorState(permissionTip);
                }
                break;
            // Here the float window is shown without checking overlay permission first.
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    if (!AutomailController.getInstance().isActivated(this)) {
                        showFloatWindow(this);
                    } else {
                        checkAndRequest(this);
                    }
                } else {
                    permissionGranted = false;
                    showErrorState(permissionTip);
                }
                break;
            default:
                break;
        }
    }

    private void initViews(Context context) {
        progressImage = (ImageView) findViewById(ResourceUtil.getResourceId(this, "auto_mail_filling_progress", ResourceUtil.ResourceType.Id));
        progressNumText = (TextView) findViewById(ResourceUtil.getResourceId(this, "auto_mail_filling_progress_num", ResourceUtil.ResourceType.Id));
        warningIcon = (ImageView) findViewById(ResourceUtil.getResourceId(this, "auto_mail_filling_warning_icon", ResourceUtil.ResourceType.Id));
        infoText = (TextView) findViewById(ResourceUtil.getResourceId(this, "auto_mail_filling_info", ResourceUtil.ResourceType.Id));
        warningInfoText = (TextView) findViewById(ResourceUtil.getResourceId(this, "auto_mail_filling_warning_info", ResourceUtil.ResourceType.Id));
        retryBtnId = ResourceUtil.getResourceId(this, "auto_mail_filling_retry_btn", ResourceUtil.ResourceType.Id);
        retryButton = (Button) findViewById(retryBtnId);
        retryButton.setOnClickListener(this);
        cancelBtnId = ResourceUtil.getResourceId(this, "auto_mail_filling_cancel_btn", ResourceUtil.ResourceType.Id);
        cancelButton = (Button) findViewById(cancelBtnId);
        cancelButton.setOnClickListener(this);

        // The screen always opens in loading mode, whatever the permission outcome.
        showLoadingState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == retryBtnId) {
            showLoadingState();
            permissionGranted = true;
            // The current message, not a stored flag, decides the retry path. Any text other than
            // permissionTip leads to the server check.
            if (infoText.getText().toString().trim().equals(permissionTip)) {
                if (!GrantPermissionUtil.requestReadPhoneStatePermission(this)) {
                    GrantPermissionUtil.requestSendSmsPermission(this);
                }
            } else {
                checkAndRequest(this);
            }
            AutomailController.getInstance().reportEvent(this, 17);
        } else if (id == cancelBtnId) {
            // Set before finish() so cancelling reports that permission was not granted.
            permissionGranted = false;
            AutomailController.getInstance().reportEvent(this, 18);
            finish();
        }
    }

    /**
     * Resets the cached credentials when the SIM changed, then asks the server to check after 500
     * ms. On success it shows the float window or asks for overlay permission.
     */
    private void checkAndRequest(final Context context) {
        String imsi = SimUtil.getInstance(this).getImsi();
        // An unreadable IMSI, such as no SIM, skips the comparison and keeps the stored
        // credentials.
        if (!TextUtils.isEmpty(imsi)) {
            String localImsi = ActivationTrigger.getInstance().getLocalImsi(this);
            if (!imsi.equals(localImsi)) {
                Logger.log("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = " + imsi + "  localIMSI = " + localImsi);
                ActivationTrigger.getInstance().saveImsi(this, imsi);
                // Empty strings clear the credentials tied to the previous SIM.
                ActivationTrigger.getInstance().saveCredentials(this, "", "", "");
            }
        }

        // Without a network, no request is made and the screen stays in error mode until retry.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showErrorState(getString(ResourceUtil.getResourceId(this, "network_tip", ResourceUtil.ResourceType.String)));
            permissionGranted = false;
            return;
        }

        permissionGranted = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutomailController.getInstance().requestCheck(context, new RequestCallback() {
                    @Override
                    public void onCallback(boolean success, String statusCode, String desc, Object... response) {
                        if (success) {
                            if (GrantPermissionUtil.canDrawOverlays(getApplicationContext())) {
                                showFloatWindow(PrepareActivity.this);
                            } else {
                                // The overlay dialog is posted to the UI thread because this
                                // callback is not assumed to arrive on it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GrantPermissionUtil.requestOverlayPermission(PrepareActivity.this, new GrantPermissionUtil.OnConfirmResult() {
                                            @Override
                                            public void confirmResult(boolean confirmed) {
                                                if (confirmed) {
                                                    try {
                                                        Class clazz = Settings.class;
                                                        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                                                        Intent intent = new Intent(field.get(null).toString());
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        Logger.log(Log.getStackTraceString(e));
                                                    }
                                                } else {
                                                    Logger.log("user manually refuse OVERLAY_PERMISSION");
                                                    showErrorState(getString(ResourceUtil.getResourceId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            AutomailController.getInstance().reportEvent(context, 16);
                            permissionGranted = false;

                            // The error view is updated through the handler for the same thread
                            // reason.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorState(getString(ResourceUtil.getResourceId(PrepareActivity.this, "sms_tip", ResourceUtil.ResourceType.String)));
                                }
                            });
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Needs a network and a ready SDK state. Otherwise nothing opens and the screen keeps its
     * current mode.
     */
    private void showFloatWindow(final Context context) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showErrorState(getString(ResourceUtil.getResourceId(PrepareActivity.this, "network_tip", ResourceUtil.ResourceType.String)));
            permissionGranted = false;
            return;
        }

        permissionGranted = true;
        // Marked before the readiness check, so onResume will not try again even if nothing
        // opened.
        floatWindowShown = true;

        boolean isCheckingTransferedEmail = SdkStateManager.getInstance().isReady(getApplicationContext());
        if (isCheckingTransferedEmail) {
            FloatWindowService.openFloatWindow(getApplicationContext(), EmailClientUtils.getEmailPackageName(getApplicationContext()));
            // After 1000 ms the email client is opened and this screen closes, leaving the float
            // window over the client.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EmailClientUtils.openEmailClient(context);
                    finish();
                }
            }, 1000);
        }
    }

    private void showLoadingState() {
        warningIcon.setVisibility(View.GONE);
        infoText.setText(getString(ResourceUtil.getResourceId(this, "float_window_title", ResourceUtil.ResourceType.String)));
        warningInfoText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        progressNumText.setText(0 + "");
        // Cancels any running spin before starting a new one, so repeated retries do not stack
        // animations.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Spins around the image centre, one turn per 1500 ms, repeating until cancelled. That is
        // 360 degrees in 1.5 s, or 240 degrees per second.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setStartOffset(0);
        progressImage.startAnimation(rotateAnimation);
    }

    private void showErrorState(String errorMsg) {
        warningIcon.setVisibility(View.VISIBLE);
        // A null or empty message shows blank text rather than failing.
        infoText.setText(TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
        warningInfoText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressNumText.setText(0 + "");
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    public void finish() {
        // Runs on every exit path, including the delayed finish after opening the email client, so
        // the result is always recorded.
        SdkStateManager.getInstance().setPermissionResult(getApplicationContext(), permissionGranted);
        super.finish();

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
