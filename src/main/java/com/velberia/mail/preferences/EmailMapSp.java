/*
 * Gives each email address a string holding the millisecond time it was first seen, and keeps
 * these pairs both in a private preferences file and in an in-memory map. The constructor copies
 * every stored pair into the map, so lookups read only memory while new pairs are written to both.
 * The singleton is cached only when the application object exists and the preferences could be
 * opened. mailToStamps is the one-call entry: look up, create if absent, return.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.email.EmailApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Des: 邮箱的哈希值sp存储获取类
 *
 */
public class EmailMapSp {

    /**
     * Stays null until EmailApplication has an instance; getSp retries on each call until it
     * succeeds.
     */
    private  SharedPreferences mSharePrefs = null;

    private  static final String EMAIL_MAP_SP = "email_map_sp";

    private static EmailMapSp mInstance;


    //考虑并发场景,这里初始化的时候,得把里面所有的邮箱映射初始完
    private volatile HashMap<String, String> mailMapSp = new HashMap<>();


    private EmailMapSp(){
        loadSpMap();//读文件是为了预热
    }

    private SharedPreferences getSp(){
        if(mSharePrefs != null){
            return mSharePrefs;
        }
        if(EmailApplication.getInstance() != null){
            mSharePrefs = EmailApplication.getInstance().getSharedPreferences(EMAIL_MAP_SP, Context.MODE_PRIVATE);
        }
        return mSharePrefs;
    }

    //这里把文件中所有的结果全部预热到内存中来
    private void loadSpMap(){
        if(getSp() == null){
            return;
        }

        Map<String, ?> allEntries = getSp().getAll();
        if(!allEntries.isEmpty()){
            for (String key: allEntries.keySet()){
                // Each stored value is cast to String, so the file must hold only string values.
                mailMapSp.put(key, (String)allEntries.get(key));
            }
        }
    }

    public static EmailMapSp getInstance(){
        EmailMapSp instance = mInstance;
        if(instance == null){
            synchronized (EmailMapSp.class){
                instance = mInstance;
                if(instance == null){
                    instance = new EmailMapSp();
                    // If preferences could not be opened, the instance is returned but not cached,
                    // so the next call builds a new one and retries.
                    if(instance.mSharePrefs != null){
                        mInstance = instance;
                    }
                }
            }
        }
        return instance;
    }

    //是否包含此邮箱的映射数据
    public synchronized boolean hasKey(String email){
        return  mailMapSp.containsKey(email);
    }

    //生成邮箱-时间戳的映射关系
    public boolean generateMap(String email){
        if(getSp() == null){
            // Drops the cached singleton so that the next getInstance builds a fresh one.
            mInstance = null;
            return false;
        }
        if(!hasKey(email)){
            synchronized (this){
                if(!hasKey(email)){ //双次判断
                    String value = String.valueOf(System.currentTimeMillis());//当前时间戳是当前毫秒的
                    //这里通过key，value的形式存储至mailMapSp和sp文件
                    mailMapSp.put(email,value);
                    getSp().edit().putString(email,value).apply();
                }
                // Also true when another thread stored the key between the two checks.
                return true;
            }

        }else{
            return false;
        }
    }

    //获取邮箱的时间戳哈希值
    public synchronized String getValue(String email){
        if(hasKey(email)){
            return mailMapSp.get(email);
        }
        // An empty string means no mapping, as when preferences were unavailable and generateMap
        // returned false.
        return "";
    }

    public static String mailToStamps(String email){
        EmailMapSp instance;
        instance = EmailMapSp.getInstance();
        if(!instance.hasKey(email)){
            instance.generateMap(email);
        }
        return instance.getValue(email);
    }
}
