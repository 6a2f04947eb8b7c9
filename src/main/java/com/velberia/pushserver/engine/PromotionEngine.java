package com.velberia.pushserver.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velberia.pushserver.serverinter.PromotionInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionEngine {
    private static PromotionInterface mPromotionCallback;
    private static PromotionEngine mPromotionEngine;
    private Context mContext;

    private PromotionEngine(Context context, PromotionInterface callback) {
        mContext = context;
        mPromotionCallback = callback;
    }

    public static PromotionEngine getInstance(Context context, PromotionInterface callback) {
        if (mPromotionEngine == null) {
            mPromotionEngine = new PromotionEngine(context, callback);
        }
        return mPromotionEngine;
    }


    public JSONObject parseEntity(JSONObject entity) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("entity", entity.toString());
        msg.setData(b);
        MainEngine.mPromotionHandler.sendMessage(msg);
        return entity;
    }

    public static class PromotionHandler extends Handler {
        private Context mContext;

        public PromotionHandler(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle b = msg.getData();
            String entity = b.getString("entity");
            try {
                JSONObject jsonEntity = new JSONObject(entity);
                int cmd = jsonEntity.getInt("fc");
                switch (cmd) {
                    case 1:
                        int isNewMsg = jsonEntity.getInt("nfm");
                        mPromotionCallback.setNewMessageOfMrMail(isNewMsg ==  1);
                        break;
                        default:
                            break;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }catch (Throwable e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    }
}
