/*
 * Shows a push-driven dialog with a title, content and OK and Cancel buttons. onCreate reads
 * either a serialized push message under key_message, whose JSON must have primary key 7 and a
 * nested secondary object, or plain extras set by NotifyService. In both cases, type 2 builds the
 * dialog. Each button's action string is JSON that buildIntent turns into an intent only for
 * primary key 11. A click hands that intent to a scheduled NotifyService job and then finishes the
 * activity. If type is still at the Integer.MAX_VALUE sentinel after parsing, the activity
 * finishes at once.
 */
package com.velberia.pushmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.utils.JobSchedulerUtils;
import com.velberia.pushserver.constant.MIPushConstant;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示消息弹出框的Activity
 * 
 */
public class NotifyDialogActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Dialog type read from the push data. 0x7FFFFFFF is the sentinel for "nothing accepted",
     * which makes onCreate call finish.
     */
    int type = 0x7FFFFFFF;
    String url;

    /**
     * 获取json对象的数据字符串，如果没有返回默认字符串
     */
    private static String getOptString(JSONObject json, String key, String defaultString) throws JSONException {
        // A missing key returns the caller's default. Here that default is null, so absent fields
        // stay null rather than becoming empty strings.
        if (json.has(key)) {
            return json.getString(key);
        }
        return defaultString;
    }

    /**
     * 生成点击消息弹窗按钮后打开的Intent
     */
    private Intent buildIntent(String data) {
        // Returns null for null input, for text that is not JSON, and for any primary key other
        // than 0xB (11). For example, JSON whose primary-key field is 11 and whose secondary-key
        // field is a string gives an intent whose action is NotifyService's class name, limited to
        // this package.
        if (data == null) return null;
        Intent notifyIntent = null;
        try {
            JSONObject json = new JSONObject(data);
            int primaryKey = json.getInt(MIPushConstant.primaryKey);
            if (primaryKey == 0xB) {
            notifyIntent = new Intent();
            notifyIntent.setAction(NotifyService.class.getName());
            notifyIntent.setPackage(getPackageName());
            notifyIntent.putExtra(MIPushConstant.primaryKey, primaryKey);
            // If the secondary-key string is missing, the exception is thrown after the intent was
            // created. A non-null intent without that extra is then returned, and NotifyService
            // skips any action when its extras string is null.
            notifyIntent.putExtra(MIPushConstant.secondaryKey, json.getString(MIPushConstant.secondaryKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notifyIntent;
    }

    private void setDialogWidth(float rate) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        // The width is rate times the shorter screen side, so it is the same in portrait and
        // landscape. For example, a 1080x2340 display with rate 0.8 gives 864 px. The height wraps
        // the content and both offsets are reset to 0.
        int width = d.getWidth() < d.getHeight() ? d.getWidth() : d.getHeight();
        lp.width = (int) (width * rate);
        lp.x = 0;
        lp.y = 0;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * 点击消息弹出框按钮的处理方法
     */
    private void handleNotifyClick(Intent notifyIntent) {

        // Reads the same extras NotifyService reads: the primary key defaults to -1 and notify_id
        // defaults to the 0x7FFFFFFF sentinel. buildIntent never sets notify_id, so the sentinel
        // is what gets scheduled, and no stored notification is removed.
        int initialActionId = notifyIntent.getIntExtra(MIPushConstant.primaryKey, -1);
        String initialExtras = notifyIntent.getStringExtra(MIPushConstant.secondaryKey);
        int notifyId = notifyIntent.getIntExtra("notify_id",0x7FFFFFFF);
        ComponentName serviceName = new ComponentName(this, NotifyService.class);
        JobSchedulerUtils.scheduleNotifyService(getApplicationContext(), initialActionId, initialExtras, notifyId, serviceName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent notifyIntent = getIntent();
        if (notifyIntent != null) {
            // First path: the SDK's serialized message. Its content must be JSON with primary key
            // 7, and the dialog fields sit in the nested secondary object.
            MiPushMessage message = (MiPushMessage)notifyIntent.getSerializableExtra("key_message");

            if (message != null) {
                String msg = message.getContent();
                if (msg != null)
                {
                    try
                    {
                        JSONObject jo = new JSONObject(msg);
                        int i = jo.getInt(MIPushConstant.primaryKey);
                        JSONObject ji = jo.getJSONObject(MIPushConstant.secondaryKey);
                        String title = null;
                        String content = null;
                        String actionOk = null;
                        String actionCancel = null;
                        // Any other primary key leaves type at the sentinel, so the activity
                        // finishes below.
                        if (i == 7)
                        {
                            // tp is required here. If it is missing, getInt throws before the
                            // assignment, the exception is caught, and type keeps the sentinel.
                            this.type = ji.getInt("tp");
                            switch (this.type) {
                            case 2:
                                // Missing fields become null. A null title hides the title bar in
                                // showDialog.
                                title = getOptString(ji, "ti", null);
                                content = getOptString(ji, "ct", null);
                                actionOk = getOptString(ji,"ok", null);
                                actionCancel = getOptString(ji, "cancel", null);
                                Intent notifyOK = buildIntent(actionOk);
                                Intent notifyCancel = buildIntent(actionCancel);
                                showDialog(title, content, notifyOK, notifyCancel);
                                break;
                            case 3:
                                break;
                            default:
                                break;

                            }

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
            }
            else {

                // Second path: extras put by NotifyService for action 7. A missing tp gives -1,
                // which falls to the default branch.
                this.type = notifyIntent.getIntExtra("tp", -1);
                switch (this.type) {
                case 2:
                    String title = notifyIntent.getStringExtra("ti");
                    String content = notifyIntent.getStringExtra("ct");
                    String actionOk = notifyIntent.getStringExtra("ok");
                    String actionCancel = notifyIntent.getStringExtra("cancel");
                    Intent notifyOK = buildIntent(actionOk);
                    Intent notifyCancel = buildIntent(actionCancel);
                    showDialog(title, content, notifyOK, notifyCancel);
                    break;
                // Type 3 shows no dialog and keeps the activity open. onWindowFocusChanged loads a
                // page for it only when webView and url are both set.
                case 3:
                    break;
                default:
                    // Resetting to the sentinel makes every unknown type, including -1, finish the
                    // activity below.
                    this.type = 0x7FFFFFFF;
                    break;
                }
            }

        }

        // This also covers a null intent, since type then keeps its initial sentinel.
        if (this.type == 0x7FFFFFFF) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回、Home、菜单键，防止对话框被关闭
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return false;
        case KeyEvent.KEYCODE_HOME:
            return false;
        case KeyEvent.KEYCODE_MENU:
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if ((hasFocus) && (this.type == 3) && (this.webView != null) && (this.url != null)) {
            this.webView.loadUrl(this.url);
        }
    }

    /**
     * 定义的消息弹出框显示方法
     */
    public void showDialog(String title, String content, final Intent intent, final Intent intentCancel) {
        // The layout must contain mention_message. title_layout and both buttons are null-checked
        // and may be absent.
        setContentView(R.layout.mipush_msg_dialog);

        View v = findViewById(R.id.title_layout);
        if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.legacy_title);
            if (title != null) {
                tv.setText(title);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        TextView tc = (TextView) findViewById(R.id.mention_message);
        tc.setText(content);

        final Button cancel = (Button) findViewById(R.id.dialog_button_cancel);
        Button ok = (Button) findViewById(R.id.dialog_button_ok);

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both buttons finish the activity even when their intent is null, so a dialog
                    // with no actions still closes on either click.
                    if (intentCancel != null) {
                        handleNotifyClick(intentCancel);
                    }
                    finish();
                }
            });
        }

        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (intent != null) {
                        handleNotifyClick(intent);
                    }
                    finish();
                }
            });
        }

        // Outside touches do not finish the activity. The dialog is then sized to 80% of the
        // shorter screen side.
        setFinishOnTouchOutside(false);
        setDialogWidth(0.8F);
    }

}
