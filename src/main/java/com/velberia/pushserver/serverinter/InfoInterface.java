package com.velberia.pushserver.serverinter;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * 消息接口
 * 
 */
public interface InfoInterface {
	/**
	 * One message kind. getType() identifies it, and buildIntent() turns JSON params into an
	 * Intent.
	 */
	default int getPriority() {
        return 0;
    }

	default String getType() {
        return null;
    }

	default void cancelAll(Context context) {
    }

	default Intent buildIntent(Context context, JSONObject params) {
        return null;
    }

	/**
	 * The priority here is passed per call, apart from getPriority().
	 */
	default void showMessage(Context context, String title,
			String desc, boolean isShowWindows, boolean audioOn,
			boolean vibrateOn,String img,Intent intent,boolean cancelable,int priority) {
    }

	default void showNotification(Context context, int requestCode,
                          boolean silent, String filter,String title, String description,
						  String ringName, String vibrateName) {
    }

	default void processMessage(Context paramContext, String msg) {
    }

    /*
     * What the push engine (InfoEngine) asks of the application for a message: a toast, a dialog, a notification
     * (its id and the notification service's class), the toast bar, and the intent of a circle message.
     */
    void showToast(Context context, String msg);

    void showDialog(Context context, int type, boolean isActivity, String title, String content, String url,
            String ok, String cancel);

    void showNotify(Context context, String title, String creator, boolean shock, boolean voice, boolean circle,
            String ticker, Intent intent, boolean forActivity, int notifyId);

    void showToastBar(Context context);

    String getServiceClassName();

    int getNextNotifyId();

    Intent getCircleIntent(Context context, JSONObject jsonObject);
}
