/*
 * Parses a JSON array of objects with "cid" and "contentUri" fields into WebSubPart entries and
 * hands the list to the result callback. The list is never null: a parse error stops at the
 * failing element and delivers whatever was built so far, possibly nothing.
 */
package com.android.email.htmleditor;

import android.webkit.ValueCallback;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebSubPartListValueCallback implements ValueCallback<String> {
	HtmlEditingView.CallBackResult cbResult = null;
	/**
	 * Needed to construct the inner WebSubPart class; it must be set whenever the array is
	 * non-empty.
	 */
	HtmlEditingView htmlEditingView = null;

	@Override
	public void onReceiveValue(String jsonResult) {
		Vector<HtmlEditingView.WebSubPart> result = new Vector<HtmlEditingView.WebSubPart>();
		
		try {
			JSONArray jsonWebSubPartList = new JSONArray(jsonResult);
			
			final int lengthOfSubPartList = jsonWebSubPartList.length();
			for (int i = 0; i < lengthOfSubPartList; i++) {
				JSONObject jsonWebSubPart = jsonWebSubPartList.getJSONObject(i);
				String cid = jsonWebSubPart.getString("cid");
				String contentUri = jsonWebSubPart.getString("contentUri");
				// Only the cid and content URI come from the reply; the three other object fields
				// are null and the long is 0.
				HtmlEditingView.WebSubPart webSubPart = htmlEditingView.new WebSubPart(cid, contentUri, null, null, null, 0L);
				result.add(webSubPart);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (cbResult != null) {
			// Always reported with code 0, even after a parse error.
			cbResult.onResult(result, 0);
		}
	}
};
