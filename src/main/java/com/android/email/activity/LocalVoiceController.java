/*
 * Holds a single shared controller, created on first request, that reuses the base class's
 * registration and mode tracking. It also keeps a static map of eight Korean phrases to five
 * command codes, 0 to 4. Codes 0, 3 and 4 each have two phrases, and codes 1 and 2 have one.
 */
package com.android.email.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LocalVoiceController extends InteractionController {
    /**
     * Capacity 8 matches the eight entries added in the static block.
     */
    static final Map<String, Integer> LOCAL_VOICE_STRINGS = new HashMap<String, Integer>(8);
    static {
        LOCAL_VOICE_STRINGS.put("새로고침",    0);
        LOCAL_VOICE_STRINGS.put("업데이트",    0);
        LOCAL_VOICE_STRINGS.put("이전",       1);
        LOCAL_VOICE_STRINGS.put("다음",       2);
        LOCAL_VOICE_STRINGS.put("축소",       3);
        LOCAL_VOICE_STRINGS.put("너비", 3);
        LOCAL_VOICE_STRINGS.put("확대", 4);
        LOCAL_VOICE_STRINGS.put("높이", 4);
    }

    private LocalVoiceController(){
        super();
    }

    private static LocalVoiceController mLocalVoiceController = null;

    /**
     * The instance is built lazily, so every caller after the first gets the same object with
     * whatever registration it currently holds.
     */
    public static LocalVoiceController getInstance(){
        if(mLocalVoiceController == null){
            mLocalVoiceController = new LocalVoiceController();
        }
        return mLocalVoiceController;
    }
    @Override
    public void register(UIControllerBase uiContr, Activity activity){
        super.register(uiContr,activity);
    }
    @Override
    public void unRegister(){
        if(mActivity != null){
        }
        super.unRegister();
    }
}
