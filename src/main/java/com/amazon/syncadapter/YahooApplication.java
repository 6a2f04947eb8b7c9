/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package com.amazon.syncadapter;

import android.app.Application;

public class YahooApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
