// Stand-in for the base of the repackaged jutf7 library (see Base64Util): encodes characters to bytes; the ones the
// charset can't write directly go into a base64 run of their UTF-16 bits. The program's encoder reads the private
// members by name.
package com.rallefen.jutf7;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

class UTF7StyleCharsetEncoder extends CharsetEncoder {
    private final UTF7StyleCharset cs;
    private final Base64Util base64;
    private final byte shift;
    private final byte unshift;
    private final boolean strict;
    private boolean base64mode;
    private int bitsToOutput;
    private int pendingBits;

    UTF7StyleCharsetEncoder(UTF7StyleCharset cs, Base64Util base64, boolean strict) {
        super(cs, 1.5f, 5.0f);
        this.cs = cs;
        this.base64 = base64;
        this.strict = strict;
        this.shift = cs.shift();
        this.unshift = cs.unshift();
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (in.hasRemaining()) {
            if (out.remaining() < 4) {
                return CoderResult.OVERFLOW;
            }
            char ch = in.get();
            if (cs.canEncodeDirectly(ch)) {
                unshift(out, ch);
                out.put((byte) ch);
            } else if (!base64mode && ch == shift) {
                out.put(shift);
                out.put(unshift);
            } else {
                encodeBase64(ch, out);
            }
        }
        return CoderResult.UNDERFLOW;
    }

    /** Ends an open base64 run before ch; the unshift byte is written when strict or when ch could be misread. */
    private void unshift(ByteBuffer out, char ch) {
        if (!base64mode) {
            return;
        }
        if (bitsToOutput > 0) {
            out.put(base64.getChar((pendingBits << (6 - bitsToOutput)) & 0x3F));
        }
        if (strict || ch == unshift || base64.contains(ch)) {
            out.put(unshift);
        }
        base64mode = false;
        bitsToOutput = 0;
        pendingBits = 0;
    }

    private void encodeBase64(char ch, ByteBuffer out) {
        if (!base64mode) {
            out.put(shift);
            base64mode = true;
        }
        pendingBits = (pendingBits << 16) | ch;
        bitsToOutput += 16;
        while (bitsToOutput >= 6) {
            bitsToOutput -= 6;
            out.put(base64.getChar((pendingBits >> bitsToOutput) & 0x3F));
        }
        pendingBits &= (1 << bitsToOutput) - 1;
    }

    @Override
    protected CoderResult implFlush(ByteBuffer out) {
        if (base64mode) {
            if (out.remaining() < 2) {
                return CoderResult.OVERFLOW;
            }
            unshift(out, (char) unshift);
        }
        return CoderResult.UNDERFLOW;
    }

    @Override
    protected void implReset() {
        base64mode = false;
        bitsToOutput = 0;
        pendingBits = 0;
    }
}
