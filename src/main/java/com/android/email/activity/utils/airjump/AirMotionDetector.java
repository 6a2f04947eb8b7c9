/*
 * Turns the platform gesture service's sweep events into simple direction callbacks for an email
 * screen. The constructor fixes which system setting governs enablement, while
 * setAirMotionLintener either drops the listener and unregisters, or, when settings allow, lazily
 * creates a GestureManager, stores the listener and motion type and registers. Because the service
 * connects asynchronously, registration happens either at once when connected or in
 * onServiceConnected, both choosing the scroll, clip or plain variant from the stored type.
 * onGestureEvent forwards up, down, left and right sweeps to the current listener, and a
 * disconnect drops the listener so the caller must set it again.
 */
package com.android.email.activity.utils.airjump;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.android.email.Log;
import com.samsung.android.service.gesture.GestureEvent;
import com.samsung.android.service.gesture.GestureListener;
import com.samsung.android.service.gesture.GestureManager;

public class AirMotionDetector implements GestureListener, GestureManager.ServiceConnectionListener {

    private final String AIR_MOTION_PROVIDER = "ir_provider";

    private AirMotionListener mAirMotionListener = null;
    /**
     * Set only by the two service callbacks; it decides whether registering or unregistering can
     * be attempted now.
     */
    private boolean mConnected = false;
    private Context mContext = null;
    /**
     * Created on the first enabled registration and kept afterwards; null means nothing was ever
     * registered.
     */
    private GestureManager mGestureManager;
    private AirMotionSettings mAirMotionSettings;
    /**
     * Chooses the registration variant only; enablement is checked against the motion type given
     * to the constructor, not this one.
     */
    private int mMotionType = 0;

    public interface IAirMotionListener {
    }

    /**
     * Empty default methods let a caller override just the directions it handles.
     */
    public static class AirMotionListener implements IAirMotionListener {
        public void onLeft() {}

        public void onRight() {}

        public void onUp() {}

        public void onDown() {}
    }

    public AirMotionDetector(Context context, int motionType) {
        mContext = context;
        mAirMotionSettings = new AirMotionSettings(mContext, motionType);

    }

    /**
     * A null listener ignores motionType. When a non-null listener is refused by the settings,
     * destoryAirMotionDetector re-enters here with null, which takes the first branch and ends the
     * recursion after one step.
     */
    public void setAirMotionLintener(AirMotionListener airMotionListener, int motionType) {
         Log.i("AirMotionDetector"," setAirMotionLintener. listner "+ airMotionListener+ ",motionType:"+motionType);
         if (airMotionListener == null) {
             mAirMotionListener = null;
             if (mConnected) {
                 mGestureManager.unregisterListener(this, AIR_MOTION_PROVIDER);
             }
         } else if (mAirMotionSettings.checkAirMotionEnabled()) {
             if(mGestureManager == null){
                 mGestureManager = new GestureManager(mContext.getApplicationContext(), this);
             }
             mAirMotionListener = airMotionListener;
             mMotionType = motionType;
             // Before the service connects, registration happens in onServiceConnected()
             if (mConnected) {
                    if (mMotionType == AirMotionSettings.SCROLL_TYPE) {
                        mGestureManager.registerListener(this, AIR_MOTION_PROVIDER,
                                "air_motion_scroll");
                    } else if (mMotionType == AirMotionSettings.CLIP_TYPE) {
                        mGestureManager.registerListener(this, AIR_MOTION_PROVIDER,
                                "air_motion_clip");
                    }else{
                        mGestureManager.registerListener(this, AIR_MOTION_PROVIDER);
                    }
             }
         }else{
             destoryAirMotionDetector();
         }
    }

    /**
     * Does nothing if no GestureManager was created; otherwise it clears the listener and
     * unregisters when connected, but keeps the manager object.
     */
    public void destoryAirMotionDetector() {
        Log.i("AirMotionDetector","Destory AirMotionDetector.");
        if (mGestureManager != null) {
            setAirMotionLintener(null, AirMotionSettings.ALL_TYPE);
        }
    }

    @Override
    public void onServiceConnected() {
        Log.i("AirMotionDetector"," Service is connected");
        mConnected = true;
        if(mAirMotionListener!= null) {
            if (mMotionType == AirMotionSettings.SCROLL_TYPE) {
                mGestureManager.registerListener(this, AIR_MOTION_PROVIDER,
                        "air_motion_scroll");
            } else if (mMotionType == AirMotionSettings.CLIP_TYPE) {
                mGestureManager.registerListener(this, AIR_MOTION_PROVIDER,
                        "air_motion_clip");
            }else {
                mGestureManager.registerListener(this, AIR_MOTION_PROVIDER);
            }
        }
    }

    @Override
    public void onServiceDisconnected() {
        Log.i("AirMotionDetector"," Service is disconnected");
        // The listener is dropped too, so a later reconnect registers nothing until
        // setAirMotionLintener is called again.
        mGestureManager.unregisterListener(this, AIR_MOTION_PROVIDER);
        mAirMotionListener = null;
        mConnected = false;
    }

    @Override
    public void onGestureEvent(GestureEvent event) {
       // Codes 0, 1, 3 and 4 map to the directions named in their log lines; 5 is only logged and
       // any other code is ignored. Each call checks for null because the listener is cleared by
       // unregistering and by a disconnect.
       switch(event.getEvent()) {
           case 0:
               Log.i("AirMotionDetector"," GESTURE_EVENT_SWEEP_RIGHT");
               if (mAirMotionListener != null)
                   mAirMotionListener.onRight();
               break;
           case 1:
               Log.i("AirMotionDetector"," GESTURE_EVENT_SWEEP_LEFT");
               if (mAirMotionListener != null)
                   mAirMotionListener.onLeft();
               break;
           case 4:
               Log.i("AirMotionDetector"," GESTURE_EVENT_SWEEP_DOWN");
               if (mAirMotionListener !=null)
                   mAirMotionListener.onDown();
               break;
           case 3:
               Log.i("AirMotionDetector"," GESTURE_EVENT_SWEEP_UP");
               if (mAirMotionListener != null)
                   mAirMotionListener.onUp();
               break;
           case 5:
               Log.i("AirMotionDetector"," GESTURE_EVENT_HOVER");
               break;
        }
    }

    /**
     * Non-static inner class created by the detector's constructor, so it holds the constructor's
     * motion type for the whole detector lifetime.
     */
    private class AirMotionSettings{
        public static final int ALL_TYPE = 3;
        public static final int SCROLL_TYPE = 0;
        public static final int CLIP_TYPE = 1;

        private ContentResolver mSettingsContentResolver;
        private int mMotionType = 0;

        public AirMotionSettings(Context context, int motionType) {
            mSettingsContentResolver = context.getContentResolver();
            mMotionType = motionType;
        }

        /**
         * Needs a non-zero "air_motion_engine" value and then the per-type key equal to 1; for
         * example an engine value of 1 with "air_motion_scroll" at 1 enables SCROLL_TYPE, while
         * ALL_TYPE or any other type has no case and returns false.
         */
        public boolean checkAirMotionEnabled() {
            boolean motionEnabled = false;
            int value = Settings.System.getInt(mSettingsContentResolver, "air_motion_engine", 0);
            if(value != 0) {
                switch(mMotionType) {
                    case SCROLL_TYPE:
                        motionEnabled = checkAirScrollEnalbed();
                        break;
                    case CLIP_TYPE:
                        motionEnabled = checkAIRPINEnalbed();
                        break;
               }
            }
            return motionEnabled;
        }

        public boolean checkAirScrollEnalbed() {
            int value = Settings.System.getInt(mSettingsContentResolver, "air_motion_scroll", 0);
            // Only exactly 1 counts as enabled; a missing key reads as 0.
            return (value == 1);
        }

        public boolean checkAIRPINEnalbed() {
            int value =  Settings.System.getInt(mSettingsContentResolver, "air_motion_clip", 0);
            if(value == 1) {
                Log.i("AirMotionDetector"," Air Pin Enables  in Settings");
                return true;
            } else {
                Log.i("AirMotionDetector"," Air Pin disables in Settings");
                return false;
            }
        }
    }
}
