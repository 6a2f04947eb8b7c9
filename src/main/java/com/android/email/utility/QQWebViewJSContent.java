/*
 * Supplies JavaScript for a login WebView: a settings script read from an asset, and a snippet
 * that puts an escaped name into the element with id u.
 */
package com.android.email.utility;

import android.content.Context;

import com.android.emailcommon.utility.Utility;

import java.util.Locale;

public class QQWebViewJSContent {

	public static String loadSettingScript(Context context) {
		
		return Utility.readAsset(context, "qq_mail_setting.js");
	}

	public static final String fillInputScript(String qqName) {
		// String.valueOf turns a null name into the text null, and a space follows the name inside
		// the quotes.
		return "  javascript: var inputTextView = document.getElementById('u');  if(inputTextView){      inputTextView.value = '"
				+ escapeJsString(String.valueOf(qqName)) + " ';} ";
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '@' || c == '.'
					|| c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
