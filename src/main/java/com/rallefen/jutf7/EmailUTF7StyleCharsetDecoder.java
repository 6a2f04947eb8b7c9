/*
 * Decodes a UTF-7 style byte stream into chars, reading and driving the base64 state of
 * UTF7StyleCharsetDecoder through reflected members and adding its own handling of the shift byte.
 * decodeLoop reads one byte at a time. Outside base64 mode a byte maps straight to a char, and the
 * shift byte enters base64 mode. In base64 mode bytes go to the superclass handleBase64 until the
 * unshift byte ends the run. afterShiftChar, sawShiftEnd and lastByte carry state between bytes
 * and between calls.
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

class EmailUTF7StyleCharsetDecoder extends UTF7StyleCharsetDecoder {

	/**
	 * 通过反射访问父类UTF7StyleCharsetDecoder的私有成员
	 */
	private static class RefUTF7StyleCharsetDecoder {
		@MethodName(name = "handleBase64", params = {ByteBuffer.class, CharBuffer.class, byte.class})
		public static RefMethod<CoderResult> handleBase64Method;

		@MethodName(name = "base64bitsWaiting", params = {})
		public static RefMethod<Boolean> base64BitsWaitingMethod;

		@Keep
		public static RefBoolean base64mode;
		@MethodName(name = "setUnshifted", params = {})
		public static RefMethod<Void> setUnshiftedMethod;

		static {
			try {
				// A failure here is only logged, so any mirror field may stay null; every wrapper
				// below checks for null and falls back to a default.
				RefClass.load(RefUTF7StyleCharsetDecoder.class, UTF7StyleCharsetDecoder.class);
			} catch (Throwable e) {
				LogUtils.errorThrowable("EmailUTF7StyleCharsetDecoder", e, "failed to mirror UTF7StyleCharsetDecoder");
			}
		}
	}

	/**
	 * Holds cs.shift(), the byte that opens a base64 run; it is compared with each input byte and
	 * is also written out as a char for the shift-then-unshift pair.
	 */
	private final byte isBase64Mode;
	private final byte unshiftByte;
	/**
	 * Holds cs.strict; when set, a shift byte that reopens base64 after a run closed by unshift is
	 * checked against the byte before it.
	 */
	private final boolean isBase64BitsWaiting;

	/** 上一个字节是否为进入base64模式的shift字节 */
	private boolean afterShiftChar = false;
	/** 是否刚以unshift字节结束过一段base64编码 */
	private boolean sawShiftEnd = false;
	/** 上一次读取的字节，跨缓冲区保留 */
	private byte lastByte = 0;

	EmailUTF7StyleCharsetDecoder(final UTF7StyleCharset cs, final Base64Util base64Util,
		final boolean directlyEncoded) {
		super(cs, base64Util, directlyEncoded);
		this.isBase64BitsWaiting = cs.strict;
		this.isBase64Mode = cs.shift();
		this.unshiftByte = cs.unshift();
	}

	/**
	 * A missing mirror is logged and read as not in base64 mode, so decodeLoop then handles bytes
	 * as direct chars.
	 */
	private static boolean readBase64Mode(EmailUTF7StyleCharsetDecoder target) {
		RefBoolean base64Mode = RefUTF7StyleCharsetDecoder.base64mode;
		if (base64Mode == null) {
			LogUtils.error("EmailUTF7StyleCharsetDecoder", "failed to mirror base64mode");
			return false;
		}
		return base64Mode.getWithDefault(target, false);
	}

	private static void setBase64Mode(EmailUTF7StyleCharsetDecoder target, boolean mode) {
		RefBoolean base64Mode = RefUTF7StyleCharsetDecoder.base64mode;
		if (base64Mode == null) {
			LogUtils.error("EmailUTF7StyleCharsetDecoder", "failed to mirror base64mode");
			return;
		}
		base64Mode.set(target, mode);
	}

	/**
	 * A missing mirror yields false, which lets an unshift byte close the base64 run without a
	 * malformed result.
	 */
	private static boolean base64BitsWaiting(EmailUTF7StyleCharsetDecoder target) {
		RefMethod<Boolean> method = RefUTF7StyleCharsetDecoder.base64BitsWaitingMethod;
		if (method == null) {
			LogUtils.error("EmailUTF7StyleCharsetDecoder", "failed to mirror method base64bitsWaiting");
			return false;
		}
		return method.callWithDefault(target, false);
	}

	private static void setUnshiftedState(EmailUTF7StyleCharsetDecoder target) {
		RefMethod<Void> method = RefUTF7StyleCharsetDecoder.setUnshiftedMethod;
		if (method == null) {
			LogUtils.error("EmailUTF7StyleCharsetDecoder", "failed to mirror method setUnshifted");
			return;
		}
		method.call(target);
	}

	/**
	 * Returns the superclass handleBase64 result; null, which is also returned when the mirror is
	 * missing, tells decodeLoop to go on with the next byte.
	 */
	private static CoderResult delegateBase64(EmailUTF7StyleCharsetDecoder target, ByteBuffer src,
		CharBuffer dst, byte sb) {
		RefMethod<CoderResult> method = RefUTF7StyleCharsetDecoder.handleBase64Method;
		if (method == null) {
			LogUtils.error("EmailUTF7StyleCharsetDecoder", "failed to mirror method handleBase64");
			return null;
		}
		return method.call(target, src, dst, sb);
	}

	@Override
	protected void implReset() {
		super.implReset();
		sawShiftEnd = false;
		// Clearing lastByte makes previousByte give 0 at the start of the next input, so no byte
		// read before the reset counts as preceding.
		lastByte = 0;
	}

	/**
	 * Looks inside the current buffer: at position 0 this gives the last byte read from an earlier
	 * buffer, or 0 if none was read since the last reset.
	 */
	private byte previousByte(ByteBuffer src) {
		final int position = src.position();
		if (position > 0) {
			return src.get(position - 1);
		} else {
			return lastByte;
		}
	}

	/**
	 * Steps back over the byte just read, so the position points at the single bad byte that
	 * malformedForLength(1) reports.
	 */
	private CoderResult malformed(final ByteBuffer src) {
		src.position(src.position() - 1);
		return CoderResult.malformedForLength(1);
	}

	/**
	 * Steps back so the unwritten byte is read again once the caller has made room in dst.
	 */
	private CoderResult overflow(final ByteBuffer src) {
		src.position(src.position() - 1);
		return CoderResult.OVERFLOW;
	}

	@Override
	protected CoderResult decodeLoop(final ByteBuffer src, final CharBuffer dst) {
		while (src.hasRemaining()) {

			// preceding must be taken before get() moves the position; at position 0 it comes from
			// lastByte, saved by the previous call.
			final byte preceding = previousByte(src);
			final byte sb = src.get();
			lastByte = sb;

			if (readBase64Mode(this)) {
				if (sb == unshiftByte) {
					// Unshift while base64 bits are still pending means the run ended partway
					// through a char, which is reported as malformed.
					if (base64BitsWaiting(this)) {
						return malformed(src);
					}

					// shift字节后紧跟unshift字节，表示shift字符本身
					if (afterShiftChar) {
						// Example: shift byte S followed by unshift byte U decodes to the single
						// char S; with no room in dst, U is stepped back and read again later.
						if (!dst.hasRemaining()) {
							return overflow(src);
						}
						dst.put((char) isBase64Mode);
					} else {
						// A run that held data and ended with unshift is remembered, so a
						// following shift byte can be checked.
						sawShiftEnd = true;
					}
					setUnshiftedState(this);
				} else {
					// Room is checked before delegating, so handleBase64 is only called when at
					// least one char can be written.
					if (!dst.hasRemaining()) {
						return overflow(src);
					}
					CoderResult result = delegateBase64(this, src, dst, sb);
					if (result != null) {
						return result;
					}
				}
				// Any byte read in base64 mode, the closing unshift included, ends the
				// just-after-shift state.
				afterShiftChar = false;
			} else if (sb == isBase64Mode) {
				// Base64 mode is set before the check below, so a malformed result leaves the
				// decoder in base64 mode with the shift byte stepped back.
				setBase64Mode(this, true);
				// With isBase64BitsWaiting set, a shift byte after a closed run is malformed
				// unless the byte right before it is unshift; a direct char in between clears
				// sawShiftEnd first.
				if (sawShiftEnd && isBase64BitsWaiting && preceding != unshiftByte) {
					return malformed(src);
				}
				afterShiftChar = true;
			} else {
				if (!dst.hasRemaining()) {
					return overflow(src);
				}
				// The byte becomes a char of the same value; the cast sign-extends, so bytes from
				// 0x80 up become chars from U+FF80 up.
				dst.put((char) sb);
				sawShiftEnd = false;
			}

		}
		// Once src is used up, state for a run still open stays in these fields and in the
		// superclass for the next call.
		return CoderResult.UNDERFLOW;
	}
}
