/*
 * Turns a JSON reply carrying a "bodyHTML" field into a complete HTML document string and hands it
 * to the registered result callback.
 */
package com.android.email.htmleditor;

import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BodyHtmlValueCallback implements ValueCallback<String> {
	/**
	 * Must be set before the reply arrives; while it is null the parsed result is simply dropped.
	 */
	HtmlEditingView.CallBackResult cbResult = null;

	@Override
	public void onReceiveValue(String jsonResult) {
		String result = null;
		try {
			JSONObject jsonBodyHTML = new JSONObject(jsonResult);
			String bodyHTML = jsonBodyHTML.getString("bodyHTML");
			if (bodyHTML != null) {
				// The fragment is wrapped in html, head and body tags, with a meta tag declaring
				// UTF-8 as the content type.
				bodyHTML = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>"
						+ bodyHTML + "</body></html>";
			}
			result = bodyHTML;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// After a parse failure or a missing field, result is still null and is delivered as null
		// with code 0.
		if (cbResult != null) {
			cbResult.onResult(result, 0);
		}
	}
};
