// Stand-in for the base of the repackaged jutf7 library (see Base64Util): decodes bytes to characters; a base64 run
// is read six bits a byte, sixteen bits a character. The program's decoder reads the private members by name.
package com.rallefen.jutf7;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

class UTF7StyleCharsetDecoder extends CharsetDecoder {
    private final Base64Util base64;
    private final byte shift;
    private final byte unshift;
    private final boolean strict;
    private boolean base64mode;
    private boolean justShifted;
    private int bitsRead;
    private int tempChar;

    UTF7StyleCharsetDecoder(UTF7StyleCharset cs, Base64Util base64, boolean strict) {
        super(cs, 0.6f, 1.0f);
        this.base64 = base64;
        this.strict = strict;
        this.shift = cs.shift();
        this.unshift = cs.unshift();
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        while (in.hasRemaining()) {
            if (!out.hasRemaining()) {
                return CoderResult.OVERFLOW;
            }
            byte b = in.get();
            if (base64mode) {
                if (b == unshift) {
                    if (base64bitsWaiting()) {
                        return malformed(in);
                    }
                    if (justShifted) {
                        out.put((char) shift);
                    }
                    setUnshifted();
                } else {
                    CoderResult result = handleBase64(in, out, b);
                    if (result != null) {
                        return result;
                    }
                }
                justShifted = false;
            } else if (b == shift) {
                base64mode = true;
                justShifted = true;
            } else {
                out.put((char) b);
            }
        }
        return CoderResult.UNDERFLOW;
    }

    /** Reads one byte of a base64 run; null when it is read, else the error. A non-strict run ends at any other byte. */
    private CoderResult handleBase64(ByteBuffer in, CharBuffer out, byte b) {
        int sextet = base64.getSextet(b);
        if (sextet < 0) {
            if (strict || base64bitsWaiting()) {
                return malformed(in);
            }
            setUnshifted();
            out.put((char) b);
            return null;
        }
        tempChar = (tempChar << 6) | sextet;
        bitsRead += 6;
        if (bitsRead >= 16) {
            bitsRead -= 16;
            out.put((char) (tempChar >> bitsRead));
            tempChar &= (1 << bitsRead) - 1;
        }
        return null;
    }

    /** A started character, or left-over bits that are not zero. */
    private boolean base64bitsWaiting() {
        return tempChar != 0 || bitsRead >= 6;
    }

    private void setUnshifted() {
        base64mode = false;
        bitsRead = 0;
        tempChar = 0;
    }

    private CoderResult malformed(ByteBuffer in) {
        in.position(in.position() - 1);
        return CoderResult.malformedForLength(1);
    }

    @Override
    protected void implReset() {
        setUnshifted();
        justShifted = false;
    }
}
