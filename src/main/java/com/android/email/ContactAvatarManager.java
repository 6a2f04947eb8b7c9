/*
 * Builds contact avatar drawables through an AvastarManager and passes in a cached copy of a
 * global avatar style setting. A content observer refreshes that copy when the setting changes and
 * calls the callback only when the value actually flips. Call unregisterStyleObserver when done so
 * the observer stops.
 */
package com.android.email;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.meizu.commonwidget.avastar.AvastarManager;

public class ContactAvatarManager {
	public interface AvatarSettingModeChangeCallback{
		void onModeChanged();
	}

	private AvatarSettingModeChangeCallback callback;

	private AvastarManager avatarManager;

	private Context context;

	/**
	 * True when the global setting equals 1; an absent setting reads as 0, meaning off.
	 */
	private boolean avatarStyleEnabled =false;

	public ContactAvatarManager(Context context, AvatarSettingModeChangeCallback callback) {
		this.callback = callback;
		init(context);
	}

	private void init(Context context){
		this.context = context;
		avatarStyleEnabled = isFlymeAvatarStyle();
		avatarManager = new AvastarManager();
		avatarManager.loadRules(this.context);
		registerStyleObserver();
	}

	private boolean isFlymeAvatarStyle(){
		return Settings.Global.getInt(context.getContentResolver(), "flyme_avatar_style", 0) == 1;
	}

	/**
	 * Watches the system avatar style setting and notifies the callback when it changes.
	 */
	private void registerStyleObserver() {
		Uri uri = Settings.Global.getUriFor("flyme_avatar_style");
		context.getContentResolver().registerContentObserver(uri, false, styleObserver);
	}

	public void unregisterStyleObserver(){
		context.getContentResolver().unregisterContentObserver(styleObserver);
	}

	/**
	 * The Handler binds to the constructing thread's Looper, so this manager must be created on a
	 * thread that has one, and onChange runs on that thread.
	 */
	private ContentObserver styleObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			boolean change = isFlymeAvatarStyle();
			if (avatarStyleEnabled != change) {
				avatarStyleEnabled = change;

				if (callback != null) {
					callback.onModeChanged();
				}
			}
		}
	};

	public Drawable getAvatar(String address){
		return avatarManager.createAvatar(address, avatarStyleEnabled, true);
	}
}
