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
	int getPriority();

	String getType();

	void cancelAll(Context context);

	Intent buildIntent(Context context, JSONObject params);

	/**
	 * The priority here is passed per call, apart from getPriority().
	 */
	void showMessage(Context context, String title,
			String desc, boolean isShowWindows, boolean audioOn,
			boolean vibrateOn,String img,Intent intent,boolean cancelable,int priority);

	void showNotification(Context context, int requestCode,
                          boolean silent, String filter,String title, String description,
						  String ringName, String vibrateName);

	void processMessage(Context paramContext, String msg);
}
