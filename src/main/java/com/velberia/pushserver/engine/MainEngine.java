package com.velberia.pushserver.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velberia.pushserver.beans.RegBean;
import com.velberia.pushserver.constant.MIPushConstant;
import com.velberia.pushserver.serverimpl.MainEngineCallback;
import com.velberia.pushserver.serverinter.InfoInterface;
import com.velberia.pushserver.serverinter.PromotionInterface;
import com.velberia.pushserver.serverinter.SettingsInterface;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainEngine implements MainEngineCallback {

    private static MainEngine mMainEngine;

    private Context mContext;

    private InfoEngine mInfoEngine;
    private SettingsEngine mSettingsEngine;
    public static PromotionEngine mPromotionEngine;

    public static InfoEngine.InfoHandler mInfoHandler;
    public static SettingsEngine.SettingHandler mSettingHandler;
    public static PromotionEngine.PromotionHandler mPromotionHandler;

    public static void initHandler(Context context) {
        mInfoHandler = new InfoEngine.InfoHandler(context);
        mSettingHandler = new SettingsEngine.SettingHandler(context);

        mPromotionHandler = new PromotionEngine.PromotionHandler(context);
    }

    private MainEngine(Context context, InfoInterface info, SettingsInterface setting, PromotionInterface promotion) {
        mContext = context;
        mInfoEngine = InfoEngine.getInstance(context, info);
        mSettingsEngine = SettingsEngine.getInstance(mContext, setting);
        mPromotionEngine = PromotionEngine.getInstance(mContext, promotion);
    }

    static public MainEngine createInstance(Context context, InfoInterface info, SettingsInterface setting, PromotionInterface promotion) {
        if (mMainEngine == null) {
            mMainEngine = new MainEngine(context, info, setting,promotion);
        }
        return mMainEngine;
    }

    static public MainEngine getInstance() {
        return mMainEngine;
    }

    static public boolean hasInstance() {
        return mMainEngine != null;
    }

    public void parse(String json) throws JSONException {
        JSONObject mainJson = parseRoot(json);
        parseBean(mainJson);
    }

    public JSONObject parseRoot(String json) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
            if (jo.has(MIPushConstant.BEAN_DATA)) {
                JSONObject dt = jo.getJSONObject(MIPushConstant.BEAN_DATA);
                Iterator it = dt.keys();
                jo.remove(MIPushConstant.BEAN_DATA);
                json  = jo.toString();
                String key ;
                String value;
                while (it.hasNext()) {
                    key = (String) it.next();
                    value = dt.getString(key);
                    json = json.replace("'" + key + "'", key);
                    json = json.replace("\"" + key + "\"", key);
                    json = json.replace(key, value);
                }
                jo = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    public JSONObject parseBean(JSONObject jo) {
        try {
            JSONObject bean = jo.getJSONObject(MIPushConstant.BEAN_CLASS);

            int cmd = jo.getInt(MIPushConstant.COMMAND);
            switch (cmd) {

                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                {
                    mInfoEngine.parseEntity(bean, cmd);
                }
                break;
                case 12: {
                    mPromotionEngine.parseEntity(bean);
                }
                break;
                case 3: {
                    mSettingsEngine.parseEntity(bean);
                }
                break;
                case 501:{
                    String json;
                    if(RegBean.getInstance().isAppRunningTop()){
                        json = bean.getString("rtp");
                    }else{
                        json = bean.getString("rbd");
                    }
                    if(json != null){
                        parse(json);
                    }
                } break;
                case 502:{
                    mInfoEngine.parseEntity(bean, cmd);
                } break;
            }

            return bean;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class MainHandler extends Handler {

        private Context mContext;

        public MainHandler(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            super.handleMessage(msg);
        }
    }


}
