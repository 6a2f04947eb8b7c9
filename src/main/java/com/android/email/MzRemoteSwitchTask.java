/*
 * Fetches two remote on/off switches in the background and stores them as booleans in the default
 * shared preferences. The fetch runs only after the permission dialog is complete, and no sooner
 * than 24 hours after the last successful fetch. doInBackground checks those gates and sends a
 * body-less POST built by createSwitchRequest. It then parses the JSON reply and writes both flags
 * together with the new fetch time. A non-200 status or any exception leaves the stored flags and
 * timestamp untouched, so the next run tries again.
 */
package com.android.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.emailcommon.Device;
import com.android.emailcommon.utility.EmailAsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MzRemoteSwitchTask extends EmailAsyncTask<Void, Void, Void>{

	private Context context;
	/**
	 * When null, both switches are written; "login" or "recognize" limits the update to that one
	 * switch.
	 */
	private String updateType = null;
	
	public MzRemoteSwitchTask(Context context) {
		super(null);
		// The application context is kept so the background task does not hold on to a caller's
		// Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean dialogComplete = MzUtility.isPermissionDialogComplete(context);
			long latestUpdateTime = prefs.getLong("remote_switch_update_time", 0);
			long now = System.currentTimeMillis();
			// The stored time defaults to 0, so the first run passes the time gate. With a stored
			// 1,000 and now 86,401,000 the difference is exactly 86,400,000, so the fetch is
			// skipped; one millisecond later it proceeds.
			if(!dialogComplete ||  now - latestUpdateTime <= 86400000 /* 24 hours */)
				return null;

			HttpPost post = createSwitchRequest(context);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(post);
	        // The connection is shut down here because the finally below only guards the parsing
	        // stage.
	        if(resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	client.getConnectionManager().shutdown();
	        	return null;
	        }
	        // get result
	        HttpEntity entity = resp.getEntity();
	        try {
	        	String jsonStr = EntityUtils.toString(entity);
	        	JSONObject content = new JSONObject(jsonStr);
	        	// A value of 1 turns a switch on and any other integer turns it off. A missing key
	        	// throws JSONException before commit, so nothing is saved.
	        	JSONObject value = content.getJSONObject("value");
	        	SharedPreferences.Editor editor = prefs.edit();
	        	if(updateType == null || updateType.equals("login"))
	        		editor.putBoolean("qq_remote_switch", value.getInt("login") == 1);
	        	if(updateType == null || updateType.equals("recognize"))
	        		editor.putBoolean("auto_sync_recipient_remote", value.getInt("recognize") == 1);
	        	// The timestamp goes into the same edit as the flags, so it only advances when
	        	// parsing succeeded.
	        	editor.putLong("remote_switch_update_time", now);
	        	editor.commit();
	        } finally {
				try {
					if (entity != null) {
						entity.consumeContent();
					}
				} finally {
					// Nested in a finally so the connection manager is shut down even if
					// consumeContent throws.
					client.getConnectionManager().shutdown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return null;
	}

	private static HttpPost createSwitchRequest(Context context) throws java.io.IOException {
		HttpPost post = new HttpPost("https://config.example/email/switch.do");
		// All data travels in headers. Base64 NO_WRAP keeps the encoded device id and serial free
		// of line breaks, which a header value cannot hold.
		post.addHeader("i", Base64.encodeToString(Device.getDeviceId(context).getBytes(), Base64.NO_WRAP));
		post.addHeader("s", Base64.encodeToString(Build.SERIAL.getBytes(), Base64.NO_WRAP));
		post.addHeader("phv", Build.PRODUCT);
	    post.addHeader("aos", Build.VERSION.RELEASE);
	    post.addHeader("osv", Build.DISPLAY);
	    post.addHeader("cv", Device.getVersionName(context));
	    post.addHeader("cvc",Device.getVersionCode(context));
	    post.addHeader("nt", Device.getNetworkType(context));
	    post.addHeader("op", Device.getOperator(context));
	    post.addHeader("lang", context.getResources().getConfiguration().locale.getLanguage());
        return post;
	}
}
