/*
 * Acts as the single screen-capture listener for MDM policy changes. When it is told that capture
 * is allowed or blocked, it gets the application's current fragment activity and posts a runnable
 * to that activity's UI thread. The runnable clears or adds FLAG_SECURE on the window. Only that
 * one activity's window changes; other windows keep their current flags.
 */
package com.huawei.emailmdm;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;

public class ScreenCaptureController implements MdmPolicyManager.IAllowScreenCapture {
    private static ScreenCaptureController sInstance;
    
    private ScreenCaptureController(){}    

    /**
     * The lazy singleton is created under the class lock, so concurrent first calls still share
     * one instance.
     */
    public synchronized static ScreenCaptureController getInstance() {
        if(sInstance == null) {
            sInstance = new ScreenCaptureController();
        }
        return sInstance;
    }

    @Override
    public void onAllowScreenCaptureChanged(boolean allow) {
        LogUtils.i("HwEmailMDM->ScreenCaptureController->", " onAllowScreenCaptureChanged allow ="+
                allow) ;
        // If the application has no current fragment activity, this is null and
        // setScreenCaptureState returns without changing any window.
        Activity activity = EmailApplication.getApplication().getFragmentActivity();
        setScreenCaptureState(activity, allow);
    }
    
    /**
     * use to set screen capture state
     */
    public static void setScreenCaptureState(Activity activity, boolean allow) {
        if(activity == null) {
        	LogUtils.w("HwEmailMDM->ScreenCaptureController->", "setScreenCaptureState return");
        	return;
        }
        // Window flags have to be changed on the UI thread. runOnUiThread runs the runnable at
        // once when the caller is already on that thread, and posts it otherwise.
        activity.runOnUiThread(new FlagSecureRunable(activity, allow));
    }
    
    private static class FlagSecureRunable implements Runnable {
        private Activity mActivity;
        private boolean mIsAllow;
        public FlagSecureRunable(Activity activity, boolean allow) {
            mActivity = activity;
        	mIsAllow = allow;
        }
    	@Override
    	public void run() {
        	LogUtils.i("HwEmailMDM->ScreenCaptureController->", 
        			" setScreenCaptureState mIsAllowScreenCapture = "+MdmPolicyManager.isAllowScreenCapture());
        	
    		Window window = mActivity.getWindow();
            // With FLAG_SECURE set, the window cannot appear in screenshots or on non-secure
            // displays. Clearing the flag allows capture again.
            if(mIsAllow) {
            	LogUtils.d("HwEmailMDM->ScreenCaptureController->", " allow ScreenCapture");
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else {
            	LogUtils.d("HwEmailMDM->ScreenCaptureController->", " not allow ScreenCapture");
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
    	}

    };
    
}
