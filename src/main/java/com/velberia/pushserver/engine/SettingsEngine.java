/*
 * Turns settings entities pushed from the server into SettingsInterface calls on the handler's
 * thread. parseEntity puts the JSON entity into a Message bundle as a string and posts it to
 * MainEngine.mSettingHandler. SettingHandler parses it back and uses the integer "fc" to pick
 * which callback to invoke. The callback sits in a static field, so getInstance must have run
 * before any message is handled.
 */
package com.velberia.pushserver.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velberia.pushserver.serverinter.SettingsInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsEngine {
	private Context mContext;
	/**
	 * Static so the nested static SettingHandler can reach it; the first getInstance call sets it.
	 */
	private static SettingsInterface mSettingsCallback;
	private static SettingsEngine mSettingsEngine;

	private SettingsEngine(Context c, SettingsInterface callback) {
		mContext = c;
		mSettingsCallback = callback;
	}

	/**
	 * Only the first call creates the instance, so only its context and callback are kept; later
	 * arguments are ignored.
	 */
	public static SettingsEngine getInstance(Context c, SettingsInterface sf) {
		if (mSettingsEngine == null) {
			mSettingsEngine = new SettingsEngine(c, sf);
		}
		return mSettingsEngine;
	}

	/**
	 * The entity travels as its toString() form under the key "entity" and is parsed again in
	 * handleMessage; the same object is returned unchanged.
	 */
	public JSONObject parseEntity(JSONObject entity) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("entity", entity.toString());
		msg.setData(b);
		MainEngine.mSettingHandler.sendMessage(msg);
		return entity;
	}

	public static class SettingHandler extends Handler {
		private Context mContext;

		public SettingHandler(Context c) {
			this.mContext = c;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("entity");
			try {
				JSONObject entity = new JSONObject(result);
				int fc = entity.getInt("fc");
				// A missing required key such as "tp" or "vl" throws JSONException, and no
				// callback runs. Optional keys take defaults: "fe" becomes false and "dm", "pr",
				// "ex" become null. An "fc" with no matching case does nothing.
				switch (fc) {
				case 1: // common settings
					mSettingsCallback.changeCommonSet(entity.getInt("tp"),
							entity.getInt("vl"),
							entity.has("fe") ? entity.getBoolean("fe") : false);
					break;
				case 2: // account settings
					mSettingsCallback.changeAccountSet(entity.getInt("tp"),
							entity.has("dm") ? entity.getString("dm") : null,
							entity.has("pr") ? entity.getString("pr") : null,
							entity.getInt("vl"),
							entity.has("fe") ? entity.getBoolean("fe") : false);
					break;
				case 3: // extended settings
					mSettingsCallback.changeExtense(entity.getInt("tp"),
							entity.has("dm") ? entity.getString("dm") : null,
							entity.has("pr") ? entity.getString("pr") : null,
							entity.has("ex") ? entity.getString("ex") : null,
							entity.getInt("vl"),
							entity.has("fe") ? entity.getBoolean("fe") : false);
					break;
				case 4: // hidden settings
					mSettingsCallback.changeHiddenSet(entity.getInt("tp"),
							entity.has("dm") ? entity.getString("dm") : null,
							entity.has("pr") ? entity.getString("pr") : null,
							entity.has("ex") ? entity.getString("ex") : null,
							entity.getInt("vl"),
							entity.has("fe") ? entity.getBoolean("fe") : false);
					break;
				case 5: // refresh gmail proxy
					mSettingsCallback.refreshGmailProxy();
					break;
				case 6: // switch set from server
					// Cases 6, 8 and 9 ignore entities without "vl"; any value above zero means
					// on, so vl=1 gives true and vl=0 gives false.
					if (!entity.has("vl")) {
						break;
					}
					if (entity.has("vt")) {
						mSettingsCallback.setSwitchFromServer(entity.getInt("vl") > 0,
								entity.getInt("vt"));
					} else {
						mSettingsCallback.setSwitchFromServer(entity.getInt("vl") > 0);
					}
					break;
				case 7: // MI push mail reminder
					mSettingsCallback.receiveMIPushmailRemind(entity.has("ea") ? entity.getString("ea") : null);
					break;
				case 8: // ads switch
					if (!entity.has("vl")) {
						break;
					}

					mSettingsCallback.setMobAdsSwitch(entity.getInt("vl") > 0);
					break;
				case 9: // ads aggregation
					if (!entity.has("vl")) {
						break;
					}

					mSettingsCallback.setMobAdsUseAgg(entity.getInt("vl") > 0);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	}
}
