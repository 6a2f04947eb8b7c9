/*
 * Encodes chars into UTF-7 style bytes on top of UTF7StyleCharsetEncoder, reading its base64mode
 * flag and calling its encodeBase64 and unshift methods through reflected mirrors. encodeLoop
 * takes one char at a time. A char the charset can encode directly is written as one byte after
 * unshift is called, and most other chars go to encodeBase64. The shift char itself is written as
 * the shift byte followed by the unshift byte, after any open base64 run has been closed.
 */
package com.rallefen.jutf7;

import androidx.annotation.Keep;

import com.android.email.utils.LogUtils;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefBoolean;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

class EmailUTF7StyleCharsetEncoder extends UTF7StyleCharsetEncoder {

	/**
	 * 通过反射访问父类UTF7StyleCharsetEncoder的私有成员
	 */
	private static class RefUTF7StyleCharsetEncoder {
		@MethodName(name = "encodeBase64", params = {char.class, ByteBuffer.class})
		public static RefMethod<Void> encodeBase64Method;

		@Keep
		public static RefBoolean base64mode;

		@MethodName(name = "unshift", params = {ByteBuffer.class, char.class})
		public static RefMethod<Void> unshiftMethod;

		static {
			try {
				// A failed load is only logged; each wrapper below then finds its mirror null and
				// either does nothing or returns false.
				RefClass.load(RefUTF7StyleCharsetEncoder.class, UTF7StyleCharsetEncoder.class);
			} catch (Throwable e) {
				LogUtils.errorThrowable("EmailUTF7StyleCharsetEncoder", e, "failed to mirror UTF7StyleCharsetEncoder");
			}
		}
	}

	private final UTF7StyleCharset charset;
	private final byte shiftByte;
	private final byte unshiftByte;

	EmailUTF7StyleCharsetEncoder(final UTF7StyleCharset charset, final Base64Util base64Util,
		final boolean directlyEncoded) {
		super(charset, base64Util, directlyEncoded);
		this.charset = charset;
		this.shiftByte = charset.shift();
		this.unshiftByte = charset.unshift();
	}

	/**
	 * With no mirror this reports false, so a shift char is then written as shift plus unshift
	 * without unshift being called first.
	 */
	private static boolean isBase64Mode(EmailUTF7StyleCharsetEncoder target) {
		RefBoolean base64mode = RefUTF7StyleCharsetEncoder.base64mode;
		if (base64mode == null) {
			LogUtils.error("EmailUTF7StyleCharsetEncoder", "failed to mirror base64mode");
			return false;
		}
		return base64mode.getWithDefault(target, false);
	}

	private static void encodeBase64Char(EmailUTF7StyleCharsetEncoder target, char ch, ByteBuffer dst) {
		RefMethod<Void> method = RefUTF7StyleCharsetEncoder.encodeBase64Method;
		if (method == null) {
			LogUtils.error("EmailUTF7StyleCharsetEncoder", "failed to mirror method encodeBase64");
			return;
		}
		method.call(target, ch, dst);
	}

	private static void unshiftChar(EmailUTF7StyleCharsetEncoder target, ByteBuffer dst, char ch) {
		RefMethod<Void> method = RefUTF7StyleCharsetEncoder.unshiftMethod;
		if (method == null) {
			LogUtils.error("EmailUTF7StyleCharsetEncoder", "failed to mirror method unshift");
			return;
		}
		method.call(target, dst, ch);
	}

	@Override
	protected CoderResult encodeLoop(final CharBuffer src, final ByteBuffer dst) {
		while (src.hasRemaining()) {
			// The check comes before get(), so on OVERFLOW the current char is still unread and is
			// taken again on the next call.
			if (dst.remaining() < 4) {
				return CoderResult.OVERFLOW;
			}
			final char ch = src.get();
			// The mode is read before any call below can change it; the shift-char branches depend
			// on the state before this char.
			final boolean wasBase64Mode = isBase64Mode(this);

			// When charset.canEncodeDirectly(ch) holds, unshift is called first, then ch goes out as a single
			// byte.
			if (charset.canEncodeDirectly(ch)) {
				unshiftChar(this, dst, ch);
				dst.put((byte) ch);
			} else if (wasBase64Mode || ch != shiftByte) {
				if (wasBase64Mode && ch == shiftByte) {
					// 先结束base64编码，再以shift+unshift输出shift字符本身
					unshiftChar(this, dst, ch);
					dst.put(shiftByte);
					dst.put(unshiftByte);
				} else {
					// Any char that cannot be encoded directly and is not the shift char outside
					// base64 mode goes to encodeBase64.
					encodeBase64Char(this, ch, dst);
				}
			} else {
				// Outside base64 mode the shift char becomes the shift byte then the unshift byte
				// without entering base64 mode; the decoder in this package turns that pair back
				// into the shift char.
				dst.put(shiftByte);
				dst.put(unshiftByte);
			}
		}
		return CoderResult.UNDERFLOW;
	}
}
