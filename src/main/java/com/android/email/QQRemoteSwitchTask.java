/*
 * Fetches a remote on/off flag in the background. It posts device, system and client details as
 * HTTP headers, and on a 200 reply parses the body as JSON and stores whether its value field
 * equals 1 under the qq_remote_switch preference. The activity passed in supplies the context for
 * every lookup and for the preferences. Every failure is only printed, and the stored flag keeps
 * its earlier value.
 */
package com.android.email;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.emailcommon.Device;
import com.android.emailcommon.utility.EmailAsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QQRemoteSwitchTask extends
		EmailAsyncTask<Void, Void, Void> {

	private Activity activity;

	public QQRemoteSwitchTask(Activity activity) {
		super(null);
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			String url = "http://switch.example/email/doswitch.do";
			HttpPost httpPost = new HttpPost(url);
			// Device id and serial are Base64-encoded with NO_WRAP, so no line break ends up
			// inside a header value.
			httpPost.addHeader("i",
					Base64.encodeToString(Device.getDeviceId(activity).getBytes(), Base64.NO_WRAP));
			httpPost.addHeader(
					"s",
					Base64.encodeToString(Build.SERIAL.getBytes(), Base64.NO_WRAP));
			httpPost.addHeader("phv", Build.PRODUCT);
			httpPost.addHeader("aos", Build.VERSION.RELEASE);
			httpPost.addHeader("osv", Build.DISPLAY);
			httpPost.addHeader("cv", Device.getVersionName(activity));
			httpPost.addHeader("cvc", Device.getVersionCode(activity));
			httpPost.addHeader("nt", Device.getNetworkType(activity));
			httpPost.addHeader("op", Device.getOperator(activity));
			String language = activity.getResources().getConfiguration().locale
					.getLanguage();
			httpPost.addHeader("lang", language);
			HttpResponse response = null;
			// The inner try makes sure the connection manager is shut down whether the request
			// succeeds, gets another status or throws.
			try {
				response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int code = statusLine.getStatusCode();
				// Any status other than 200 leaves the stored preference untouched.
				if (code == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String responseStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(responseStr);
					// getInt throws if value is missing or not numeric, and the catch then skips
					// the write. For example, {"value":1} stores true, while {"value":0} or
					// {"value":2} stores false.
					int value = jsonObject.getInt("value");
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(activity);
					// commit writes synchronously, which is acceptable here because this runs off
					// the main thread.
					sp.edit().putBoolean("qq_remote_switch", value == 1)
							.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			// This catches failures while building the headers, such as a null device id failing
			// on getBytes.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);
	}
}
