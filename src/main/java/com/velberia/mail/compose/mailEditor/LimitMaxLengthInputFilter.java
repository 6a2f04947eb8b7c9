/*
 * Input filter that caps the edited text at 100000 characters and shows a toast whenever an
 * insertion is cut short or rejected.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.android.email.R;
import com.velberia.emailcommon.utility.Utility;

public class LimitMaxLengthInputFilter implements InputFilter {
	private Context mContext;
	private final static int MAX_LIMIT_LENGTH = 100000;
	
	public LimitMaxLengthInputFilter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		/** 剩余长度 */
		int remain = LimitMaxLengthInputFilter.MAX_LIMIT_LENGTH - (dest.length() - (dend - dstart));
		/** 待输入长度 */
		int sourceLength = end - start;
		if (remain < sourceLength) {
			// 提示文本
			Utility.showToast(R.string.editor_max_length_limit_hint, Toast.LENGTH_SHORT);
		}
		/**如果字符串长度超出限制*/
		if (remain <= 0) {
			return "";
		}
		/**如果不超出最大长度*/
		if (remain >= sourceLength) {
			return source;
		}
		// Example: dest holds 99,990 characters, nothing is replaced and 25 are pasted, so remain
		// is 10. The toast shows and only the first 10 source characters are kept.
		return source.subSequence(start, start + remain);
	}

}
