/*
 * Extracts the "bodyText" string from a JSON reply and passes it to the result callback, or passes
 * null if the reply can't be parsed or lacks that field.
 */
package com.android.email.htmleditor;

import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BodyTextValueCallback implements ValueCallback<String> {
	HtmlEditingView.CallBackResult cbResult = null;

	@Override
	public void onReceiveValue(String jsonResult) {
		String result = null;
		
		try {
			JSONObject jsonBodyText = new JSONObject(jsonResult);
			String bodyText = jsonBodyText.getString("bodyText");
			result = bodyText;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A null result is delivered too, always with code 0.
		if (cbResult != null) {
			cbResult.onResult(result, 0);
		}
	}
};
