package com.velberia.pushserver.engine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velberia.pushserver.beans.RegBean;
import com.velberia.pushserver.constant.MIPushConstant;
import com.velberia.pushserver.serverinter.InfoInterface;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEngine {

    private static InfoInterface mInfoCallback;
    private static InfoEngine mInfoEngine;
    private Context mContext;

    private static final String TAG = "InfoEngine";

    private InfoEngine(Context context, InfoInterface callback) {
        mContext = context;
        mInfoCallback = callback;
    }

    public static InfoEngine getInstance(Context context, InfoInterface callback) {
        if (mInfoEngine == null) {
            mInfoEngine = new InfoEngine(context, callback);
        }
        return mInfoEngine;
    }

    public JSONObject parseEntity(JSONObject entity, int cmd) {
        Message msg = new Message();
        msg.what = cmd;
        Bundle b = new Bundle();
        b.putString("entity", entity.toString());
        msg.setData(b);
        MainEngine.mInfoHandler.sendMessage(msg);
        return entity;
    }

    private static final String PKG_TAOBAO     = "com.taobao.taobao";
    private static final String PKG_TMALL      = "com.tmall.wireless";
    private static final String PKG_DANGDANG   = "com.dangdang.buy2";
    private static final String PKG_JINGDONG   = "com.jingdong.app.mall";


    public static boolean isPkgInstalled(Context context, String pkg){
        PackageInfo packageInfo = null ;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo !=null ;

    }


    private static void handleNotifyMessage(Context context, JSONObject jsonObj) {

        Intent intent = null;
        boolean forService = false;
        boolean forActivity = true;

        int notifyId = mInfoCallback.getNextNotifyId();

        try {
            // the command may be carried by a nested "ck" object; display fields stay on the outer one
            JSONObject cmdObj = jsonObj;
            if(jsonObj.has("ck")){
                cmdObj = jsonObj.getJSONObject("ck");
            }
            int cmd = getJSONInteger(cmdObj, MIPushConstant.COMMAND, -1);
            switch(cmd){

                case -1: {
                    intent = new Intent();
                    intent.setAction(mInfoCallback.getServiceClassName());
                    intent.setPackage(context.getPackageName());
                    forActivity = false;
                } break;
                case 6:
                case 7:
                case 11:
                case 10:
                {
                    if (cmdObj != null) {
                        intent = new Intent();
                        intent.setAction(mInfoCallback.getServiceClassName());
                        intent.putExtra(MIPushConstant.COMMAND, cmd);
                        intent.putExtra(MIPushConstant.BEAN_CLASS, cmdObj.getString(MIPushConstant.BEAN_CLASS));
                        intent.putExtra("notify_id", notifyId);
                        intent.setPackage(context.getPackageName());
                        forService = true;
                        forActivity = false;
                    }
                } break;
                case 13: {
                    intent = mInfoCallback.getCircleIntent(context, jsonObj);
                    if (null == intent)
                        return;
                }
                break;
                case 8: {
                    JSONObject bean = cmdObj.getJSONObject(MIPushConstant.BEAN_CLASS);
                    if (bean != null) {
                        Uri uri = Uri.parse(bean.getString("url"));
                        intent = new Intent(Intent.ACTION_VIEW, uri);

                        String pkgName = null;
                        if ("taobao".equalsIgnoreCase(uri.getScheme())) {
                            pkgName = PKG_TAOBAO;
                        } else if ("tmall".equalsIgnoreCase(uri.getScheme())) {
                            pkgName = PKG_TMALL;
                        } else if ("dangdang".equalsIgnoreCase(uri.getScheme())) {
                            pkgName = PKG_DANGDANG;
                        } else if ("openjd".equalsIgnoreCase(uri.getScheme()) || "openApp.jdMobile".equalsIgnoreCase(uri.getScheme())) {
                            pkgName = PKG_JINGDONG;
                        }

                        if (!TextUtils.isEmpty(pkgName) && isPkgInstalled(context,pkgName)) {
                            intent.setPackage(pkgName);
                        } else {
                            if (bean.has("reserve")) {
                                Uri reserveUri = Uri.parse(bean.getString("reserve"));
                                intent = new Intent(Intent.ACTION_VIEW, reserveUri);
                            }
                        }
                        if (!TextUtils.isEmpty(pkgName)) {
                            intent.putExtra("pkg", pkgName);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } break;
                case 9:{
                    JSONObject bean = cmdObj.getJSONObject(MIPushConstant.BEAN_CLASS);
                    if (bean != null) {
                        intent = context.getPackageManager().getLaunchIntentForPackage(bean.getString("pkg"));
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                } break;
                case 14: {
                    String str = getJSONString(cmdObj, MIPushConstant.BEAN_DATA, null);
                    if (TextUtils.isEmpty(str)) {
                        Log.w(TAG, "custom intent cmd needs param:" + MIPushConstant.BEAN_DATA);
                        return;
                    }else {
                        try {
                            intent = Intent.parseUri(str, 0);
                        } catch (Exception e) {
                            Log.w(TAG, "custom intent cmd needs param:" + MIPushConstant.BEAN_DATA);
                        }
                        if (intent == null)
                            return;
                        restrictToBrowsable(intent);
                    }
                } break;

                default:
                    ;
            }

            if (intent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            mInfoCallback.showNotify(
                    context,
                    getJSONString(jsonObj, "ti", ""),
                    getJSONString(jsonObj, "ct", ""),
                    getJSONInteger(jsonObj, "s1", 0) == 1,
                    getJSONInteger(jsonObj, "v1", 0) == 1,
                    getJSONInteger(jsonObj, "l1", 0) == 1,
                    getJSONString(jsonObj, "i1", ""),
                    intent, forActivity,notifyId);
            if(forService && !forActivity) {
                RegBean.getInstance().addNotifyIntent(notifyId, intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    private static Integer getJSONInteger(JSONObject jsonObj, String key, int defValue) throws JSONException {
        return jsonObj.has(key) ? jsonObj.getInt(key) : defValue;
    }

    private static String getJSONString(JSONObject jsonObj, String key, String defValue) throws JSONException {
        return jsonObj.has(key) ? jsonObj.getString(key) : defValue;
    }


    public static class InfoHandler extends Handler {

        private Context mContext;

        public InfoHandler(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            Bundle b = msg.getData();
            String entity = b.getString("entity");
            try {
                JSONObject jsonEntity = new JSONObject(entity);
                Intent i;
                switch (what) {
                    case 1: {
                        InfoEngine.handleNotifyMessage(mContext, jsonEntity);
                    }break;
                    case 6: {
                        mInfoCallback.showToast(mContext, jsonEntity.getString("msg"));
                    }break;
                    case 7: {
                        boolean isActivity = true;
                        if (jsonEntity.has("ia")) {
                            isActivity = jsonEntity.getBoolean("ia");
                        }

                        mInfoCallback.showDialog(
                                mContext,
                                jsonEntity.getInt("tp"),
                                isActivity,
                                getJSONString(jsonEntity, "ti", null),
                                getJSONString(jsonEntity, "ct", null),
                                getJSONString(jsonEntity, "url", null),
                                getJSONString(jsonEntity, "ok", null),
                                getJSONString(jsonEntity, "cancel", null));
                    }break;
                    case 8: {
                        Uri uri = Uri.parse(jsonEntity.getString("url"));
                        i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }break;
                    case 9: {
                        i = mContext.getPackageManager().getLaunchIntentForPackage(jsonEntity.getString("pkg"));
                        if (i != null) {
                            i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i);
                        }
                    }break;
                    case 14: {
                        String str = jsonEntity.getString(MIPushConstant.BEAN_DATA);
                        if (TextUtils.isEmpty(str)) {
                            Log.w(TAG, "custom intent cmd needs param:" + MIPushConstant.BEAN_DATA);
                            return;
                        }else {
                            try {
                                i = Intent.parseUri(str, 0);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                i = null;
                            }
                            if (i == null)
                                return;
                            restrictToBrowsable(i);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mContext.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }break;
                    case 502:{
                        mInfoCallback.showToastBar(mContext);
                    } break;
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    }
}
